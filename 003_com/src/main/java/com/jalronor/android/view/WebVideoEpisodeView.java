/*
 * Shows a video's episodes in a grid, optionally beside a list of collections that decides which
 * episodes the grid holds. setVideoInfo, called after inflation, creates the episode adapter,
 * picks the current collection, and either shows its cached items or loads them through
 * WebVideoContext. Choosing an episode by click or by the center/enter key stamps it with the
 * video and collection ids and titles, records it as the video's current item, and dispatches it
 * as an Episode transfer. The sort button keeps the shown item collection in its tag and flips the
 * order of every collection. While attached, the view follows play-position notices to move the
 * grid selection.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.EpisodeAdapter;
import com.jalronor.android.adapter.CollectionAdapter;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.WebVideoInfoActivity;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.BounceListView;
import com.jalronor.android.view.widget.MRArrowGridView;
import com.jalronor.android.view.widget.MRArrowListView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

public class WebVideoEpisodeView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener, MRObserver {
	private WebVideoInfo videoInfo;
	/**
	 * The collection whose episodes the grid shows. loadEpisodes compares against it to drop
	 * results that arrive after the user has switched collections.
	 */
	private WebVideoCollection currentCollection;
	private WebVideoItem currentItem;
	private Button sortButton;
	private EpisodeAdapter episodeAdapter;
	private BounceListView leftList;
	private GridView rightGrid;
	
	public WebVideoEpisodeView(Context context) {
		super(context);
	}
	
	public WebVideoEpisodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    	if (!isInEditMode()) {   		
    		// The list lives inside an arrow wrapper, so the wrapper is found by id and its inner
    		// list is taken.
    		leftList = (BounceListView)((MRArrowListView)findViewById(R.id.leftView)).getListView();
    		leftList.setOnItemClickListener(this);
    		leftList.disableBounce();
    		leftList.setSelectionTopOffset((int)getResources().getDimension(R.dimen.dp_66));
    		leftList.setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Center/enter on the collection list selects the highlighted collection on
					// key down. On key down and key up it sets and clears the pressed state
					// through post, so a key press looks like a touch. Both actions are consumed
					// when a row is selected.
					if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ) {
						final ListView listView = (ListView)v;
						final View selectedView = listView.getSelectedView();
						if (selectedView != null) {
							if (event.getAction() == KeyEvent.ACTION_DOWN) {
								selectedView.post(new Runnable() {
									public final void run() {
										selectedView.setPressed(true);
									}
								});
								// selectCollection ignores this if the highlighted collection has
								// the same id as the current one.
								selectCollection(listView.getSelectedItemPosition(), (CollectionAdapter)listView.getAdapter(), (WebVideoCollection)listView.getSelectedItem(), selectedView);
							} else if (event.getAction() == KeyEvent.ACTION_UP) {
								selectedView.post(new Runnable() {
									public final void run() {
										selectedView.setPressed(false);
									}
								});
							}
							return true;
						}
					}
					return false;
				}
			});
    		
    		rightGrid = ((MRArrowGridView)findViewById(R.id.rightView)).getGridView();
    		rightGrid.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Only key down starts playback. Key up of center/enter returns false and is
					// not consumed.
					if (( keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER ) && event.getAction() == KeyEvent.ACTION_DOWN) {
						if (rightGrid != null) {
							int position = rightGrid.getSelectedItemPosition();
							// Same steps as the item-click listener below. The key path uses the
							// grid's selected position instead of the clicked one.
							WebVideoItem item = (WebVideoItem)episodeAdapter.getItem(position);
							if (item != null && videoInfo != null) {
								// The item object in the adapter is changed in place, so the
								// stamped ids and titles stay on it.
								item.videoId = videoInfo.id;
								item.videoTitle = videoInfo.title;
								if (currentCollection != null) {
									item.collectionId = currentCollection.getCollectionId();
									String collectionTitle = currentCollection.getTitle();
									if (!Utility.stringIsEmpty(collectionTitle))
										item.collectionTitle = collectionTitle;
								}
								currentItem = item;
								if (currentCollection != null)
									videoInfo.setCurrentNavById(currentCollection.getCollectionId());
								videoInfo.setCurrentItem(currentItem);
								TransferDispatcher.dispatch(getContext(), new TransferData(TileData.TileDataType.Episode.ordinal(), item));
							}
						}
						
						return true;
					}	
					return false;
				}				
			});
    		rightGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					WebVideoItem item = (WebVideoItem)episodeAdapter.getItem(position);
					if (item != null && videoInfo != null) {
						item.videoId = videoInfo.id;
						item.videoTitle = videoInfo.title;
						if (currentCollection != null) {
							item.collectionId = currentCollection.getCollectionId();
							String collectionTitle = currentCollection.getTitle();
							if (!Utility.stringIsEmpty(collectionTitle))
								item.collectionTitle = collectionTitle;
						}
						currentItem = item;
						if (currentCollection != null)
							videoInfo.setCurrentNavById(currentCollection.getCollectionId());
						videoInfo.setCurrentItem(currentItem);
						TransferDispatcher.dispatch(getContext(), new TransferData(TileData.TileDataType.Episode.ordinal(), item));
					}					
				}
			});
    		
    		sortButton = ((Button)findViewById(R.id.sortBtn));
    		sortButton.setOnClickListener(this);
    	}
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    	// Registered on every attach and removed in detach. The key string must match the one
    	// checked in notify.
    	ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", this);
    	// Posted so focus is set after layout. Focus goes to the collection list when the video
    	// has navs, otherwise to the grid, and the sort button becomes focusable only once video
    	// info exists.
    	post(new Runnable() { 
			@Override 
			public void run() { 
				requestFocus();
				if (videoInfo != null) {
					if (videoInfo.hasNav()) {
						if (leftList != null)
							leftList.requestFocus();
					} else {
						if (rightGrid != null)
							rightGrid.requestFocus();
					}
					if (sortButton != null)
						sortButton.setFocusable(true);
				}
			}
		});
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	ObserverManager.getInstance().removeObserver(this);
    	super.onDetachedFromWindow();
		if (episodeAdapter != null) {
			episodeAdapter.release();
			episodeAdapter = null;
		}
		// Tells a WebVideoInfoActivity host that this view is gone.
		Context context = getContext();
		if (context instanceof WebVideoInfoActivity) {
			((WebVideoInfoActivity)context).onEpisodeViewDetached();
		}
		leftList = null;
		rightGrid = null;
		videoInfo = null;
		currentCollection = null;
		currentItem = null;
		sortButton = null;
    }
    
    /**
     * A null argument leaves the view unchanged. The grid adapter and the collection list are set
     * up only if onFinishInflate has already found those views.
     */
    public final void setVideoInfo(WebVideoInfo videoInfo) {
    	if (videoInfo == null)
    		return;
    	this.videoInfo = videoInfo;
    	if (rightGrid != null) {
    		episodeAdapter = new EpisodeAdapter();
    		episodeAdapter.setVideoId(this.videoInfo.id);
			rightGrid.setAdapter(episodeAdapter);
		}
		currentCollection = this.videoInfo.getWebVideoCollection();
    	if (this.videoInfo.hasNav()) {
    		if (leftList != null) {
        		// Index 0 is used when there is no current collection.
        		int selectedIndex = 0;		
    			if (currentCollection != null)
    				selectedIndex = this.videoInfo.getWebVideoCollections().indexOf(currentCollection);
                CollectionAdapter adapter = new CollectionAdapter(selectedIndex);
                leftList.setAdapter(adapter);
                // The adapter gets its own copy of the collection list.
                adapter.setData(new ArrayList<WebVideoCollection>(videoInfo.getWebVideoCollections()));
    			leftList.requestFocus();
                leftList.setCurrentPosition(selectedIndex);
        		if (currentCollection != null) {
        			// Cached items are shown at once. A null or empty item list starts a load
        			// instead.
        			if (currentCollection.getItems() != null && currentCollection.getItems().size() != 0) {
            			showEpisodes(currentCollection.getCollection());
        			} else {
        				loadEpisodes();
        			}
        		}
    		}
    	} else {
    		// Without navs, the list's parent and the divider are hidden, leaving only the grid.
    		if (leftList != null) {
    			((View)leftList.getParent()).setVisibility(View.GONE);
    		}
    		View spilt = findViewById(R.id.spilt);
    		if(spilt != null){
    			spilt.setVisibility(View.GONE);
    		}
    		if (rightGrid != null)
    			rightGrid.requestFocus();
    		WebVideoItemCollection itemCollection = this.videoInfo.getCurrentWebVideoItemCollection();
    		if (itemCollection != null && itemCollection.getItems() != null && itemCollection.getItems().size() != 0) {
    			showEpisodes(itemCollection);
    		} else {
    			loadEpisodes();
    		}
    	}
    }
    
    private void loadEpisodes() {
    	if (videoInfo != null) {
    		final Context context = getContext();
    		DimenUtil.showLoading(context);
    		// A refresh is requested unless a WebVideoInfoActivity host reports the episode list
    		// as already loaded. Any other host always gets a refresh.
    		boolean needRefresh = context instanceof WebVideoInfoActivity ? !((WebVideoInfoActivity)context).isEpisodeListLoaded() : true;
    		// Captured so the callbacks can tell whether the user switched collections during the
    		// load.
    		final WebVideoCollection requestedCollection = currentCollection;
    		WebVideoContext.shareInstance.getEpisodeList(videoInfo, currentCollection, new WebVideoContext.OnLoadContextListener() { 								
				@Override
				public void OnLoadSuccess(Object data) {
					// The host context is assumed to be an MRBaseActivity. Nothing is shown once
					// it is destroyed.
					if (!((MRBaseActivity)context).isActivityDestroyed()) {
						DimenUtil.hideLoading(context);
						// Results for a collection that is no longer current are dropped.
						if (requestedCollection == currentCollection)
							showEpisodes(data);
					}
				}									
				@Override
				public void OnLoadError(int code, String message) {
					if (!((MRBaseActivity)context).isActivityDestroyed()) {
						// On error the grid is emptied through showEpisodes(null), but only if the
						// collection is still current.
						DimenUtil.showError(code);
						DimenUtil.hideLoading(context);
						if (requestedCollection == currentCollection)
							showEpisodes(null);
					}
				}
			}, needRefresh);
    	}
    }
    
    /**
     * Accepts a WebVideoItemCollection or null. Null clears the grid and leaves the sort button as
     * it was. Otherwise the grid moves back to the first item, the adapter gets the current
     * collection id (0 without one), the collection goes into the sort button's tag, and a copy of
     * its items becomes the adapter data. The work runs through Utility.runInUIThread.
     */
    private void showEpisodes(final Object items) {    	
    	Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {				
				if (episodeAdapter != null) {
					if (items == null) {
						episodeAdapter.setData(null);
					} else {							
						if (rightGrid != null)
							rightGrid.setSelection(0);
						episodeAdapter.setCollectionId(currentCollection != null ? currentCollection.getCollectionId() : 0);
						WebVideoItemCollection itemCollection = (WebVideoItemCollection)items;
						if (sortButton != null) {
							sortButton.setTag(itemCollection);
							updateSortButton();
						}
						if (itemCollection.getItems() != null)
							episodeAdapter.setData(new ArrayList<WebVideoItem>(itemCollection.getItems()));
						else
							episodeAdapter.setData(null);
						episodeAdapter.notifyDataSetInvalidated();
					}
				}
			}
		});
    }
    
    /**
     * Order 1 shows the ascending label and icon, and any other order the descending ones. With no
     * collection in the tag, only the ascending label is set and the icon stays as it was.
     */
    public final void updateSortButton() {
    	if (sortButton != null) {
    		Object tag = sortButton.getTag();
    		if (tag != null && tag instanceof WebVideoItemCollection) {
    			int order = ((WebVideoItemCollection)tag).getOrder();
    			sortButton.setText(order == 1 ? R.string.webvideoinfo_option_episode_ascsort : R.string.webvideoinfo_option_episode_dessort);
    			sortButton.setCompoundDrawablesWithIntrinsicBounds(order == 1 ? R.drawable.icon_ordebtn_asc : R.drawable.icon_ordebtn_des, 0, 0, 0);
    		} else {
    			sortButton.setText(R.string.webvideoinfo_option_episode_ascsort);
    		}
    	}
    }
    
    @Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Touch selection takes the same path as the center/enter key on the list.
    	selectCollection(position, (CollectionAdapter)parent.getAdapter(), (WebVideoCollection)parent.getItemAtPosition(position), view);
	}

	/**
	 * Does nothing when the selected collection is null or has the same id as the current one, so
	 * re-selecting the shown collection does not reload it.
	 */
	private void selectCollection(int position, CollectionAdapter adapter, WebVideoCollection selectedCollection, View selectedView) {
		if (selectedCollection != null && (currentCollection == null || selectedCollection == null || currentCollection.getCollectionId() != selectedCollection.getCollectionId())) {
			if (adapter != null) {
				adapter.setSelectedIndex(position);
				if (leftList != null) {
					leftList.setCurrentPosition(position);
	    			int visibleItemCount = leftList.getChildCount();
	    			// On non-TV devices with more than four visible rows, a selected row cut off
	    			// at the top is pushed down by one row height. A row cut off at the bottom is
	    			// placed (visible rows − 2) row heights from the top; for example, 6 rows of
	    			// 60 px put it at 240 px.
	    			if (!Utility.isTV() && selectedView != null && visibleItemCount > 4) {
	    				if (position == leftList.getFirstVisiblePosition() 
	    						&& selectedView.getY() < 0)
	    					leftList.setSelectionFromTop(position, selectedView.getHeight());
	    				else if (position == leftList.getLastVisiblePosition() 
	    						&& selectedView.getY() + selectedView.getHeight() > leftList.getHeight())
	    					leftList.setSelectionFromTop(position, (visibleItemCount - 2) * selectedView.getHeight());
	    			}
				}
			}
			// The episode adapter is reset before currentCollection changes, so the new collection
			// starts from a clean adapter.
			if (episodeAdapter != null)
				episodeAdapter.reset();
			currentCollection = selectedCollection;
			if (currentCollection.getItems() == null || currentCollection.getItems().size() == 0)
				loadEpisodes();
			else
				showEpisodes(currentCollection.getCollection());		
		}
	}
	
	@Override
	public void onClick(View v) {	
		//order episodes
		if (sortButton != null && sortButton.getTag() != null && 
				sortButton.getTag() instanceof WebVideoItemCollection) {
			WebVideoItemCollection itemCollection = (WebVideoItemCollection)sortButton.getTag();
			// Order 0 becomes 1 and any other value becomes 0.
			int order = itemCollection.getOrder() == 0 ? 1 : 0;
			itemCollection.setOrder(order);
			if (videoInfo != null) {
				ArrayList<WebVideoCollection> webVideoCollections = videoInfo.getWebVideoCollections();
				if (webVideoCollections != null && webVideoCollections.size() > 0) {
					// Every other collection gets the same order, so switching collections keeps
					// the chosen sort.
					for (WebVideoCollection tempCollection : webVideoCollections) {
						if (tempCollection != null && tempCollection.getCollection() != null && tempCollection.getCollection() != itemCollection) {
							tempCollection.getCollection().setOrder(order);
						}
					}					
				}
			}
			// Showing the collection again reapplies the new order, moves the grid to the first
			// item and updates the button.
			showEpisodes(itemCollection);						
		}
	}
	
	@Override
	public void notify(String key, Object sender, Object object) {
		// The object is an episode position. It is ignored unless it is an Integer from 0 to count
		// − 1 and the sort button holds a collection.
		if ("notify_webvideoplayposition_changed".equals(key)) {
			if (episodeAdapter == null)
				return;
			Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					if (episodeAdapter != null) {
						episodeAdapter.notifyDataSetChanged();
						if (sortButton != null && sortButton.getTag() != null && 
								sortButton.getTag() instanceof WebVideoItemCollection 
								&& rightGrid != null && object != null && object instanceof Integer && (Integer)object >= 0 && (Integer)object < episodeAdapter.getCount()) {	
							int position = (Integer)object;
							int order = ((WebVideoItemCollection)(sortButton.getTag())).getOrder();
							// order 0 lists the episodes in reverse
							if(order == 0){								
								// For example, with 20 episodes, position 3 maps to grid position
								// 16.
								position = episodeAdapter.getCount() - 1 - position;
							}
							rightGrid.setSelection(position);
						}
					}
				}
			});
		}
	}
}
