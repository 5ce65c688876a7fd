/*
 * Shows search results for a name picked from a side navigation list, in two tabs: a video grid
 * filled by a paged "cast" search and an album list filled by a paged "plsearch" search. Picking a
 * navigation item or switching tabs resets the paging fields for that tab, stores a lowercased
 * keyword and calls loadCast or loadStars. Each request runs in the background and is tagged
 * keyword + page number, and a reply is applied on the UI thread only while that tag still matches
 * the current fields. The load methods, the listeners and the tab switch all share keyword, the
 * page counters and the noMoreData, loadingMore and totalCount flags. setTabData must come after
 * onFinishInflate has found the child views, or it returns without doing anything.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.DomainStats;
import com.jalronor.android.ApiClient;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.adapter.WebVideoInfoRelatedAdapter;
import com.jalronor.android.adapter.GridLoadController;
import com.jalronor.android.adapter.RelatedAlbumAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.view.widget.MoliGridView;
import com.jalronor.android.view.widget.TabHorizontalListView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchStarView extends RelativeLayout {
	
	private NavigationView navigationView;
    private ImageView backImageView;

    SearchStarTabRelatedAlbumListView relatedAlbumListView;
    TabHorizontalListView tagTabView;
    CustomGridView videoListView;
	
	TextView titleTextView;
	TextView descTextView;
    private TextView emptyTextView;
    private RelativeLayout listContainerLayout;
	
    /**
     * Album tab paging: pageNo is 1-based and each album page asks for pageSize items. loadStars
     * recomputes pageCount from the size of each reply.
     */
    int pageNo = 1;
    private int pageSize = 30;
    int pageCount = 0;
    private ArrayList<String> tabTitles = new ArrayList<String>();
    /**
     * Index of the tab on show, 0 for the video grid and 1 for the album list. switchTab compares
     * the new position against it to pick the animation direction, and the tab listener acts only
     * when the position differs from it.
     */
    int currentTab = 0;
    RelatedAlbumAdapter relatedAlbumAdapter = null;
    /**
     * 1-based page of the cast search, used in its URL and reply tag. It is reset to 1 whenever a
     * new cast search starts.
     */
    int castPageNo = 1;
    
    /**
     * Lowercased, trimmed search term shared by both loaders. They read it when their background
     * task runs, so a later change also changes the URL and the tag they expect.
     */
    String keyword = null;
    /**
     * The "total" reported by the first cast page. canLoadMore, loadNextPage and the edge toast
     * compare it against castPageNo times the search page size.
     */
    int totalCount = 0;
    /**
     * True from the start of loadCast until its reply is handled on the UI thread. loadNextPage
     * returns early while it is set, so only one cast page request runs at a time.
     */
    boolean loadingMore = false;
    boolean noMoreData = false;
    /**
     * Keyword last sent by loadCast and loadStars. The tab listener checks them to skip reloading
     * a tab that already holds results for the current keyword.
     */
    String castKeyword = null;
    String starKeyword = null;
    
	public SearchStarView(Context context) {
		super(context);
	}
	
	public SearchStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SearchStarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
        // In the layout editor's preview, lookups, sizing and listeners are all skipped.
        if (!isInEditMode()) {
            navigationView = (NavigationView) findViewById(R.id.TabListView);
            getDimenPx(R.dimen.dp_180);
            // getDimenPx turns each dimension resource into whole pixels for the device's density
            // before it is passed on.
            navigationView.setItemLayout(getDimenPx(R.dimen.dp_196),
                    getDimenPx(R.dimen.dp_40),
                    getDimenPx(R.dimen.dp_60), getDimenPx(R.dimen.dp_68),
                    getDimenPx(R.dimen.dp_4), getDimenPx(R.dimen.dp_4),
                    getDimenPx(R.dimen.dp_4));
 
            backImageView = (ImageView) findViewById(R.id.BackImageView);
            // INVISIBLE keeps the button's space in the layout on TV. A click handler is attached
            // only on non-TV devices, further down.
            backImageView.setVisibility(Utility.isTV() ? View.INVISIBLE : View.VISIBLE);

            listContainerLayout = (RelativeLayout) findViewById(R.id.listview_containerlayout);
            tagTabView = (TabHorizontalListView) findViewById(R.id.searchstar_tag_tabview);
            tagTabView.setItemMargins(getDimenPx(R.dimen.dp_190),
                    getDimenPx(R.dimen.dp_116),
                    getDimenPx(R.dimen.dp_190),
                    R.layout.searchstar_tag_tabitem_view_layout);
            
            videoListView = (CustomGridView) findViewById(R.id.VideoListView);
            videoListView.setLeftView(navigationView.getScrollView());
            videoListView.setUpView(tagTabView);
            videoListView.setGridLayout(getDimenPx(R.dimen.dp_186),
                    getDimenPx(R.dimen.dp_312),
                    getDimenPx(R.dimen.dp_16),
                    getDimenPx(R.dimen.dp_164),
                    getDimenPx(R.dimen.dp_240));
            
            relatedAlbumListView = (SearchStarTabRelatedAlbumListView) findViewById(R.id.SearchStarAlbumTagListView);
            // The adapter is created here so that its load-more listener can be attached below
            // before any album data arrives.
            relatedAlbumAdapter = new RelatedAlbumAdapter();
            relatedAlbumListView.setAdapter(relatedAlbumAdapter);

            titleTextView = (TextView) findViewById(R.id.TitleTextView);
            descTextView = (TextView) findViewById(R.id.DescTextView);
            emptyTextView = (TextView) findViewById(R.id.SearchStarEmptyView);

            // Runs the search for the chosen name on whichever tab is selected. The other tab
            // keeps its old results until the user switches to it, and the keyword then differs
            // from castKeyword or starKeyword, so that tab reloads.
            navigationView.setFocusSearchInterceptor(new NavigationView.ItemTagListener() {
				@Override
				public void onTagSelected(Object tag) {
					if (tag != null && tag instanceof String) {
						final String selTag = (String) tag;
		            	if (tagTabView.getSelectedIndex() == 0) {
		        			hideEmptyView();
		            		if (loadStateListener != null) {
		            			loadStateListener.onLoadStart();
		            		}
		        			// With an empty tag no request is sent, and the title and description
		        			// stay as they were.
		        			if (!Utility.stringIsEmpty(selTag)) {
		        				DomainStats.trackCounts("SearchStar", new String[]{"star"}, new String[]{selTag});
		            			if (titleTextView != null) {
		            				titleTextView.setText(selTag);
		            			}
		            			if (descTextView != null) {
		    	            		descTextView.setText(R.string.searchresult_searching);
		    	            	}
		            			// Paging starts over, and the grid is cleared and marked as
		            			// loading before loadCast runs. loadCast reads castPageNo and
		            			// keyword for both the URL and the reply tag. For example, the tag
		            			// " Name " becomes the keyword "name".
		            			castPageNo = 1;
		            			keyword = selTag.toLowerCase().trim();
		            			totalCount = 0;
		                		noMoreData = false;
		            			videoListView.setData((List<MListItemData>) null);
		            			videoListView.setDataLoading(true);
		            			loadCast();
		        			}
		            	} else if (tagTabView.getSelectedIndex() == 1) {
		            		hideEmptyView();
		            		pageNo = 1;
		            		pageCount = 0;
		            		keyword = selTag.toLowerCase().trim();
		            		// The album list is cleared and pageNo is set to 1, so the first reply
		            		// replaces the list instead of appending to it.
		            		relatedAlbumListView.setData((ArrayList<MListItemData>) null);
		        			loadStars();
		            	}
					}
				}
			});
			
            relatedAlbumListView.setItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final Context context = getContext();
					// Clicks do anything only when the view is hosted in a WebVideoActivity.
					if (context != null && context instanceof WebVideoActivity) {
						final WebVideoActivity webVideoActivity = (WebVideoActivity) context;
		            	MListItemData itemData = (MListItemData) relatedAlbumListView.getItem(position);
		                if (itemData != null) {
		                	int data_id = itemData.id;
		                	// The click is counted before the type check, so it is tracked even
		                	// when a type-3 item with an id of 0 or less is ignored.
		                	DomainStats.trackCounts("ViewVodPlayListFromSearchStar", new String[]{"playListId"}, new String[]{String.valueOf(data_id)});
		                	// Items of dataType 3, the type loadCast passes to parseMListItemData,
		                	// switch the current activity to that id. Any other item gets
		                	// handleData with the id of the current web video.
		                	if (itemData.dataType == 3) {
		                		if (data_id > 0) {
		                			webVideoActivity.switchVideo(data_id, "videoinfo_search");
		                		}
		                	} else {
		                		itemData.handleData(webVideoActivity,"videoinfo_search", Integer.valueOf(webVideoActivity.getWebVideoId()));
		                	}
		                }
					}
				}
			});
            
            relatedAlbumAdapter.setOnLoadMoreListener(new RelatedAlbumAdapter.OnLoadMoreListener() {
				@Override
				public void onLoadMore() {
					// The album list reached its edge, so the next page is fetched unless the
					// pages so far came back short of full. pageNo is
					// incremented first because loadStars reads it for the URL, the reply tag and
					// the replace-or-append choice.
					if (relatedAlbumListView.getListAdapter() != null && relatedAlbumListView.getListAdapter().getCount() < pageNo * pageSize) {
						return;
					}
					if (loadStateListener != null) {
						loadStateListener.onLoadStart();
					}
					pageNo++;
					loadStars();
				}
			});
            
            // Decides whether the newly selected tab needs a fresh search, then animates to it.
            // Reselecting the current tab does nothing.
            tagTabView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						final int position, long id) {
					if (currentTab != position) {
						// The keyword is captured before either branch reassigns it, so the tab
						// that is shown next searches for the name the other tab used last.
						final String selTag = keyword;
						if (position == 0) {
							// == compares references. castKeyword is assigned from keyword in
							// loadCast, so this matches only while keyword is the same string
							// object last searched on the cast tab. In that case no request is
							// sent. After 100 ms the load state ends and the empty view is shown
							// only if the grid holds no items.
							if (castKeyword != null && castKeyword == selTag) {
								postDelayed(new Runnable() {
									@Override
									public void run() {
										if (loadStateListener != null) {
					            			loadStateListener.onLoadEnd();
					            		}
										if (videoListView.getAdapter() != null && videoListView.getAdapter().getCount() > 0) {
											hideEmptyView();
										} else {
											showEmptyView();
										}
									}
								}, 100);
							} else {
								hideEmptyView();
			            		if (loadStateListener != null) {
			            			loadStateListener.onLoadStart();
			            		}
			        			if (!Utility.stringIsEmpty(selTag)) {
			        				DomainStats.trackCounts("SearchStar", new String[]{"star"}, new String[]{selTag});
			            			if (titleTextView != null) {
			            				titleTextView.setText(selTag);
			            			}
			            			if (descTextView != null) {
			    	            		descTextView.setText(R.string.searchresult_searching);
			    	            	}
			            			castPageNo = 1;
			            			keyword = selTag.toLowerCase().trim();
			            			totalCount = 0;
			                		noMoreData = false;
			            			videoListView.setData((List<MListItemData>) null);
			            			videoListView.setDataLoading(true);
			            			loadCast();
			        			}
							}
		            	} else if (position == 1) {
		            		// The same short-cut as for the cast tab, checked against starKeyword,
		            		// which loadStars sets. The empty view depends on the album list's
		            		// count instead of the grid's.
		            		if (starKeyword != null && starKeyword == selTag) {
		            			postDelayed(new Runnable() {
									@Override
									public void run() {
										if (loadStateListener != null) {
					            			loadStateListener.onLoadEnd();
					            		}
										if (relatedAlbumListView.getListAdapter() != null && relatedAlbumListView.getListAdapter().getCount() > 0) {
											hideEmptyView();
										} else {
											showEmptyView();
										}
									}
								}, 100);
		            		} else {
		            			hideEmptyView();
			            		pageNo = 1;
			            		pageCount = 0;
			            		keyword = selTag.toLowerCase().trim();
			            		relatedAlbumListView.setData((ArrayList<MListItemData>) null);
			        			loadStars();
		            		}
		            	}
		            	// The request has already been started, so the tab animation and the load
		            	// run together. switchTab updates currentTab, which the check above
		            	// depends on the next time a tab is selected.
		            	switchTab(position);
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
            
            videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					final MListItemData itemData = (MListItemData) videoListView.getItem(position);
					if (itemData != null) {
						final Context context = getContext();
						final WebVideoActivity webVideoActivity = (context != null && context instanceof WebVideoActivity) ? (WebVideoActivity) context : null;
                    	if (webVideoActivity != null) {
                    		int videoId = itemData.id;
                        	if (itemData.dataType == 3) {
                        		if (videoId > 0) {
                        			webVideoActivity.switchVideo(videoId, "videoinfo_search");
                        		}
                        	} else {
                        		itemData.handleData(webVideoActivity,"videoinfo_search", Integer.valueOf(webVideoActivity.getWebVideoId()));
                        	}
                    	}
					}
				}
			});
            
            // When the grid reports an edge with y equal to 1 and no further cast page can load, a
            // "list complete" toast appears, with different text on TV and on phone. For example,
            // with a search page size of 20 and a total of 50, page 3 gives 60, which is not below
            // 50, so the toast shows.
            videoListView.setEdgeListener(new MoliGridView.OnEdgeListener() {
                @Override
                public void onEdge(int x, int y) {
                	if (y == 1) {
                		if (noMoreData || totalCount <= castPageNo * AppConfig.getSearchPageSize()) {
                			DimenUtil.showToast(getContext(), getContext().getString(Utility.isTV() ? R.string.toast_listloadcomplete : R.string.toast_listloadcomplete_phone));
                		}
                	}
                }
            });
            
            if (!Utility.isTV()) {
				backImageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Context context = getContext();
						// The window closes only if the context is an Activity, otherwise the
						// click has no effect.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				});
			}
        }
	}
	
	/**
	 * Time of the last accepted up or down key in the album list. Keys that arrive within 200 ms
	 * of it are consumed without moving the list.
	 */
	private long lastKeyTime = 0;
	@Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
    	// Special handling applies only to key-down events while the album list has focus.
    	// Everything else goes to the default dispatch.
    	if (event.getAction() == KeyEvent.ACTION_DOWN){
			if (relatedAlbumListView.hasFocus()) {
				// Left from the album list jumps to the navigation list. The key is consumed even
				// when there is no scroll view to focus.
				if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
					if (navigationView.getScrollView() != null) {
						navigationView.getScrollView().requestFocus();
					}
					return true;
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
					long currentTime = System.currentTimeMillis();
					// lastKeyTime changes only on keys that are accepted. For example, keys at
					// 1000 ms, 1150 ms and 1210 ms give: accepted, dropped (150 < 200), accepted
					// (210 since 1000).
					if (currentTime - lastKeyTime < 200) {
						return true;
					}
					lastKeyTime = currentTime;
					if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
						// Up on the first album row moves focus to the tab strip. On any other row
						// it goes to the default dispatch, so the list moves up.
						if (relatedAlbumListView.getSelectedPosition() == 0) {
							tagTabView.requestFocus();
							return true;
						}
					}
				}
			}
		}
    	return super.dispatchKeyEvent(event);
	}
    
	@Override
    public View focusSearch(View focused, int direction) {
		if (direction == FOCUS_RIGHT && navigationView.getFocusedChild() != null) {
			View newFocusedView = null;
			if(videoListView.getAdapter() != null && videoListView.getAdapter().getCount() > 0 && videoListView.getVisibility() == View.VISIBLE) {
				newFocusedView = videoListView;
			} else if(relatedAlbumListView.getListAdapter() != null && relatedAlbumListView.getListAdapter().getCount() > 0 && relatedAlbumListView.getVisibility() == View.VISIBLE) {
				newFocusedView = relatedAlbumListView;
			} else if (!tagTabView.isEmpty()) {
				newFocusedView = tagTabView;
			}
			return newFocusedView;
		} else if (direction == FOCUS_LEFT && tagTabView.getFocusedChild() != null) {
			View newFocusedView = null;
			if(navigationView.getScrollView() != null) {
				newFocusedView = navigationView.getScrollView();
			}
			return newFocusedView;
		} else if (direction == FOCUS_UP && videoListView.getFocusedChild() != null) {
			View newFocusedView = null;
			newFocusedView = tagTabView;
			return newFocusedView;
		}else if (direction == FOCUS_DOWN && tagTabView.getFocusedChild() != null) {
			View newFocusedView = null;
			if(videoListView.getAdapter() != null && videoListView.getAdapter().getCount() > 0 && videoListView.getVisibility() == View.VISIBLE) {
				newFocusedView = videoListView;
			} else if(relatedAlbumListView.getListAdapter() != null && relatedAlbumListView.getListAdapter().getCount() > 0 && relatedAlbumListView.getVisibility() == View.VISIBLE) {
				newFocusedView = relatedAlbumListView;
			} else if(navigationView.getScrollView() != null && navigationView.getItemCount() > 0) {
				newFocusedView = navigationView.getScrollView();
			}
			return newFocusedView;
		} else {
			return null;
		}
	}

	/**
	 * getDimensionPixelSize rounds the scaled dimension to a whole pixel count.
	 */
	private int getDimenPx(int resId) {
	    return getResources().getDimensionPixelSize(resId);
	}
	
	/**
	 * Fills the navigation list with the given names, sets up the two result tabs and shows tab 0.
	 * It returns early if onFinishInflate did not find the child views.
	 */
	public final void setTabData(ArrayList<String> data, int activeIndex) {
		if (navigationView == null || videoListView == null || relatedAlbumListView == null) {
			return;
		}
		
		ArrayList<Object> tagList = new ArrayList<Object>();
		// The tags are the same strings as the labels, so the tag listener receives a String and
		// passes its instanceof check.
		tagList.addAll(data);
		navigationView.setItemsWithTags(data, tagList, activeIndex);
		// Posted so that the focus request runs on a later pass of the UI queue, after
		// setItemsWithTags has taken effect.
		navigationView.post(new Runnable() {
	          @Override
	          public void run() {
	  			if (navigationView.getScrollView() != null) {
	  				navigationView.getScrollView().requestFocus();
	  			}
	          }
	      });
		
        // clickSelectedItem is called only when there is at least one name.
        if (navigationView != null && data.size() > 0) {
        	navigationView.clickSelectedItem();
        }
        
        // Each call appends the two tab titles, the search tab first and the related-album tab
        // second, to match positions 0 and 1 in the tab listener.
        if (tabTitles != null) {
			tabTitles.add(getResources().getString(R.string.videoinfo_searchstar));
			tabTitles.add(getResources().getString(R.string.videoinfo_relatedalbum));
        }
		tagTabView.setTabs(tabTitles);
		tagTabView.post(new Runnable() {
          @Override
          public void run() {
        	  // currentTab starts at 0. If selecting item 0 fires the tab listener, the position
        	  // check there stops it from starting a load.
        	  tagTabView.selectItem(0);
        	  videoListView.setVisibility(View.VISIBLE);
          }
	  	});
	}
	
	/**
	 * Animates the list container toward the given tab. A higher position slides right to left and
	 * ends with the album list shown. A lower, non-negative position slides the other way and ends
	 * with the grid shown. An equal position changes nothing. Any running animation is cleared
	 * first. The visibility swap and the entry animation wait until the exit animation ends, so
	 * the old list stays visible while it slides out.
	 */
	public final void switchTab(int position) {
		listContainerLayout.clearAnimation();
		
		if (position > currentTab) {
			currentTab = position;
			
			AnimationSet animationOut = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_right_to_left_out_anim);
			animationOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					Utility.runInUIThread(new Runnable() {
			            @Override
			            public void run() {
							AnimationSet animationIn = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_right_to_left_in_anim);
			            	listContainerLayout.startAnimation(animationIn);
							relatedAlbumListView.setVisibility(View.VISIBLE);
			            	videoListView.setVisibility(View.INVISIBLE);
			            }
					});
				}
			});
			listContainerLayout.startAnimation(animationOut);
		} else if (position >= 0 && position < currentTab) {
			currentTab = position;
			
			AnimationSet animationOut = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_left_to_right_out_anim);
			animationOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					Utility.runInUIThread(new Runnable() {
			            @Override
			            public void run() {
							AnimationSet animationIn = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.fliptopic_listviewcontainer_left_to_right_in_anim);
			            	listContainerLayout.startAnimation(animationIn);
							videoListView.setVisibility(View.VISIBLE);
			            	relatedAlbumListView.setVisibility(View.INVISIBLE);
			            }
					});
				}
			});
			listContainerLayout.startAnimation(animationOut);
		}
	}
	
	/**
	 * Requests one page of album results for keyword at pageNo and starKeyword records the keyword
	 * it used. ApiClient hands the reply back already turned into a list.
	 */
	final void loadStars() {
		if (loadStateListener != null) {
  			loadStateListener.onLoadStart();
  		}
		hideEmptyView();
		starKeyword = keyword;
		Utility.runInBackground(new Runnable() {
	          @Override
	          public void run() {
	        	  // The reply tag is keyword + pageNo as read at this moment. For example, "abc"
	        	  // on page 2 gives "abc2", which RequestComplete checks against the current
	        	  // fields.
	        	  ApiClient.requestTopicsItemList(AppConfig.getSearchUrl(keyword, "plsearch", pageNo, pageSize), new AsyncRequest() {
		    			@Override
		    			public void RequestError(Object userdata, int code, String msg) {
		    				if (loadStateListener != null) {
		              			loadStateListener.onLoadEnd();
		              		}
		    				DimenUtil.showErrorToast(code);
		        			showEmptyView();
		    			}
		    			@Override
		    			public void RequestComplete(Object userdata, Object response) {
		    				if (loadStateListener != null) {
		              			loadStateListener.onLoadEnd();
		              		}
		    				// A reply whose userdata is no longer keyword + pageNo belongs to an
		    				// earlier search or page and is dropped. A missing or malformed reply is
		    				// handled like a failure: an error toast with code 0 and the empty view.
		    				if (!userdata.equals(keyword + pageNo)) {
		    					return;
		    				}
		    				if (response == null || !(response instanceof List)) {
		    					DimenUtil.showErrorToast(0);
			        			showEmptyView();
			        			return;
		    				}
		    				final ArrayList<MListItemData> list = (ArrayList<MListItemData>) response;
		    				// An empty page shows the empty view only on page 1. An empty later
		    				// page leaves the list unchanged.
		    				if (list.size() == 0) {
		    					if (pageNo == 1) {
		    						showEmptyView();
		    					}
			        		} else {
			        			// A ceiling division: 45 items with pageSize 30 give 45 / 30 = 1
			        			// with 15 left over, so 2.
			        			pageCount = (list.size() % pageSize == 0) ? list.size() / pageSize : list.size() / pageSize + 1;
			        			Utility.runInUIThread(new Runnable() {
		    			            @Override
		    			            public void run() {
		    			            	if (relatedAlbumListView != null) {
		    			            		// Page 1 replaces the list and selects the first row.
		    			            		// Later pages append, and resetLoadingMore lets the
		    			            		// adapter ask for another page.
		    			            		if (pageNo == 1) {
		    			            			relatedAlbumListView.setData(list);
		    			            			relatedAlbumListView.selectItem(0);
		    			            		} else {
		    			            			relatedAlbumListView.appendData(list);
		    			            			if (relatedAlbumAdapter != null) {
		    			            				relatedAlbumAdapter.resetLoadingMore();
		    			            			}
		    			            		}
		    			            		// After 100 ms, which leaves time for the list to lay
		    			            		// out the new rows, the visible row range is passed to
		    			            		// ImageLoader2 and it is refreshed.
		    			            		postDelayed(new Runnable() {
												@Override
												public void run() {
													ListView view = relatedAlbumListView.getListView();
													if (view != null) {
														ImageLoader2.getInstance().setVisibleRange(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
														ImageLoader2.getInstance().refresh();
													}
												}
				        			        }, 100);
		    			            	}
		    			            }
		    			    	});
			        		}
		    			}
		    		}, keyword + pageNo, true);
	          }
		});
	}
	
	/**
	 * Requests one page of cast results for keyword at castPageNo, tagged keyword + castPageNo.
	 * loadingMore stays set until the reply is handled. Both callbacks check the tag once where
	 * they run and again after moving to the UI thread, because keyword or castPageNo may change
	 * in between.
	 */
	final void loadCast() {
		loadingMore = true;
		if (loadStateListener != null) {
  			loadStateListener.onLoadStart();
  		}
		hideEmptyView();
	     castKeyword = keyword;
		Utility.runInBackground(new Runnable() {
	          @Override
	          public void run() {
	        	  ApiClient.requestStringCache(AppConfig.getSearchUrl(keyword, "cast", castPageNo, AppConfig.getSearchPageSize()), new AsyncRequest() {
		    			@Override
		    			public void RequestError(Object userdata, final int code, String msg) {
		    				if (userdata.equals(keyword + castPageNo)) {
		    					final String param = (String) userdata;
		    					if (loadStateListener != null) {
		              				loadStateListener.onLoadEnd();
		              			}
		    					Utility.runInUIThread(new Runnable() {
		    						@Override
		    						public void run() {
		    							if (!param.equals(keyword + castPageNo)) {
		    								return;
		    							}
		    							// A failed page sets noMoreData, which stops canLoadMore
		    							// and loadNextPage from asking for further pages until a
		    							// new search resets it.
		    							noMoreData = true;
		    							DimenUtil.showErrorToast(code);
		    		        			showEmptyView();
		    		        			loadingMore = false;
		    		    				videoListView.setDataLoading(false);
		    						}
		    					});
		    				}
		    			}
		    			@Override
		    			public void RequestComplete(Object userdata, Object response) {
		    				if (userdata.equals(keyword + castPageNo)) {
		    					// A response that is not a String yields a null object, so total
		    					// is 0 and no items are found. Videos are read from "video_list"
		    					// then "videos", or else from a top-level "videos" array.
		    					JSONObject jsonObject = JsonUtil.getJsonObject((response != null && response instanceof String) ? (String) response : null);
		    					final int total = JsonUtil.getJsonInt(jsonObject, "total", 0);
		    					JSONArray items = null;
		    					if (jsonObject != null) {
		    						if (jsonObject.has("video_list")) {
		    	    					JSONObject jVideoList = JsonUtil.getJsonObject(jsonObject, "video_list");
		    	    					items = JsonUtil.getJsonArray(jVideoList, "videos");
		    	    				} else if (jsonObject.has("videos")) {
		    	    					items = JsonUtil.getJsonArray(jsonObject, "videos");
		    	    				}
		    					}
		    					final List<MListItemData> list = MListItemData.parseMListItemData(items, 3);
		    					final String param = (String) userdata;
		    					// Error code 0 is used for the toast when the parsed list is null.
		    					final int code = 0;
		    					if (loadStateListener != null) {
		              				loadStateListener.onLoadEnd();
		              			}
		    					Utility.runInUIThread(new Runnable() {
		    						@Override
		    						public void run() {
		    							if (!param.equals(keyword + castPageNo)) {
		    								return;
		    							}
		    							// Both a null and an empty list end paging for this
		    							// search.
		    							noMoreData = (list == null || list.size() == 0);
		    							if (list == null) {
		    								DimenUtil.showErrorToast(code);
		    			        			showEmptyView();
		    			        		} else if (list.size() == 0) {
		    			        			showEmptyView();
		    							} else {
		    								// The grid adapter and its paging callback are created
		    								// on the first reply with items and reused after that.
		    								// The adapter is sized from the grid's item width,
		    								// item height and column count.
		    								if (videoListView.getAdapter() == null) {
		    		            				videoListView.setAdapter(new WebVideoInfoRelatedAdapter(videoListView.getItemWidth(), videoListView.getItemHeight(), videoListView.getNumColumns()));
		    		            				videoListView.setAdapterListener(new GridLoadController.GridLoadCallback() {
		    										@Override
		    										public boolean canLoadMore() {
		    											// For example, with a total of 100 and a page size
		    											// of 30, page 3 gives 90 < 100, so more can load.
		    											// Page 4 gives 120, so no more can load.
		    											return !noMoreData && totalCount > castPageNo * AppConfig.getSearchPageSize();
		    										}
		    										@Override
		    										public boolean isLoadingMore() {
		    											return loadingMore;
		    										}
		    										@Override
		    										public void loadNextPage() {
		    											if (loadingMore) {
		    												return;
		    											}
		    											if (noMoreData || totalCount <= castPageNo * AppConfig.getSearchPageSize()) {
		    												return;
		    											}
		    											// castPageNo is incremented before loadCast because
		    											// loadCast reads it for the URL and the reply tag.
		    											castPageNo++;
		    											loadCast();
		    										}
		    									});
		    		            			}
		    			            		// Only page 1 stores the total and shows the result
		    			            		// count. Later pages append their items. Either way
		    			            		// the items are copied into a new ArrayList first.
		    			            		if (castPageNo == 1) {
		    			            			totalCount = total;
		    			            			if (descTextView != null) {
		    			            				descTextView.setText(getContext().getString(R.string.searchresult_tip, totalCount));
		    			            			}
		    			            			videoListView.setData(list == null ? null : new ArrayList<MListItemData>(list));
		    			            		} else if (list != null && list.size() > 0) {
		    			            			videoListView.appendData(new ArrayList<MListItemData>(list));
		    			            		}
		    							}
		    							// Once the tag check passes, this clears the loading flag
		    							// and indicator for every outcome, including null and
		    							// empty lists.
		    							loadingMore = false;
		    							videoListView.setDataLoading(false);
		    						}
		    					});
		    				}
		    			}
		    		}, keyword + castPageNo, true);
	          }
		});
	}
	
	/**
	 * Told when a search starts and ends. Starts and ends are not paired one to one: the
	 * navigation listener and loadCast both call onLoadStart for the same request. Calls come
	 * straight from the request callbacks, without going through runInUIThread.
	 */
	public static interface LoadStateListener {
		public void onLoadStart();
		public void onLoadEnd();
    }
    private LoadStateListener loadStateListener;
    public final void setLoadStateListener(LoadStateListener loadStateListener) {
    	this.loadStateListener = loadStateListener;
    }
	
	/**
	 * Posted to the UI thread, so request callbacks can call it. The hide below uses INVISIBLE, so
	 * the empty text keeps its space in the layout.
	 */
	final void showEmptyView() {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (emptyTextView != null && emptyTextView.getVisibility() != View.VISIBLE) {
					emptyTextView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	final void hideEmptyView() {
		Utility.runInUIThread(new Runnable() {
			@Override
			public void run() {
				if (emptyTextView != null && emptyTextView.getVisibility() == View.VISIBLE) {
					emptyTextView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
	
}
