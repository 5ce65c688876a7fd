/*
 * Shows a category screen on a TV or phone: a left column of navigation conditions, a paged grid
 * of program items, and an optional banner head view above the grid. After the window attaches, a
 * nav request for the intent's category is sent. RequestComplete parses it, stores special ids and
 * hands it to applyNavCondition, which builds the column and selects an item. A selection calls
 * loadItems, which builds the list URL on a background thread and records the request in
 * currentListRequest. Responses reach parseListResponse, which drops stale ones, fills the head
 * view and appends items through showItems. Filter popup callbacks update conditionMap and reload
 * from page 1.
 */
package com.jalronor.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.DomainStats;
import com.jalronor.android.ApiClient;
import com.jalronor.android.adapter.ProgramListAdapter;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.adapter.GridAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.FilterCondition;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.NavCondition;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.ImageScrollView;
import com.jalronor.android.view.NavigationView;
import com.jalronor.android.view.ProgramsListView;
import com.jalronor.android.view.WebVideoFilterConditionItemView;
import com.jalronor.android.view.WebVideoFilterConditionView;
import com.jalronor.android.view.widget.PopupPanel;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.view.widget.SearchFocusRelativeLayout;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts both as the network callback for every request it sends (the Pair tag comes back as
 * userGuid) and as the listener for the filter condition popup.
 */
public class ProgramListActivity extends MRBaseActivity implements 
	AsyncRequest, WebVideoFilterConditionItemView.ConditionSelectionListener{
	
	/**
	 * Request codes travel as the first element of each request's Pair tag. RequestComplete and
	 * RequestError branch on them, and requestMoreCode marks any list page after the first.
	 */
	private final int requestNavCode = 1001;
	private final int requestListCode = 1002;
	private final int requestMoreCode = 1003;
	
	/**
	 * This is the latest list or next-page request. Responses to earlier ones are dropped.
	 */
	private volatile Pair<Integer, String> currentListRequest;
	
	private TextView navBarTitleView;
	private ImageView backImageView;
	private TextView listTitleView;
	
	NavigationView navigationView;
	ImageScrollView headView;
	ProgramsListView programsListView;
	SearchFocusRelativeLayout programsContainerView;
	private SearchFocusRelativeLayout listLeftContentView;
	
	/**
	 * Item type from the intent, restored on page 1 whenever the chosen condition's paramValue is
	 * not in specialIds.
	 */
	private int defaultItemType;
	
	/**
	 * Map key for the condition picked in the navigation column; filter conditions from the popup
	 * are stored under their own paramName instead.
	 */
	private final String conditionKeyName = "jalronor_condition_key";
	private HashMap<String, WebVideoCondition> conditionMap;
	int channelId;
	private int categoryId;
	
	/**
	 * Page to request next. A new condition resets it to 1, and parseListResponse increments it
	 * only after a non-empty page, so a first page with items moves it to 2.
	 */
	private int pageIndex = 1;
	private int lastNavId = -1;
	/**
	 * Both counts are reset on page 1. totalCount is read from the first page's "total" and
	 * loadedCount sums the items of every page; the scroll listener compares them to decide when
	 * to show the end-of-list toast.
	 */
	private int totalCount;
	private int loadedCount;
	/**
	 * When not empty, added to web video list URLs as an encoded time-label parameter; every new
	 * selection clears it.
	 */
	private String timeLabel;

	/**
	 * True only while the head view holds a non-empty image list from the current first page.
	 */
	boolean headShown = false;
	private int itemType = ProgramsAdapter.ProgramType.WebVideos.ordinal();
	private String navValue = "";
	/**
	 * Filled from the nav response; a condition whose paramValue is listed here switches the grid
	 * to the Albums type.
	 */
	private ArrayList<String> specialIds = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_list_activity);
		navValue = getIntent().getStringExtra("navValue");
		// Falls back to WebVideos when the intent carries no item type.
		itemType = getIntent().getIntExtra("itemType", ProgramsAdapter.ProgramType.WebVideos.ordinal());
		defaultItemType = itemType;
		
		listTitleView = (TextView)findViewById(R.id.ListTopTitle);
		navBarTitleView = (TextView)findViewById(R.id.NavBarTitle);
		backImageView = (ImageView)findViewById(R.id.BackImageView);
		// The on-screen back button appears only off TV.
		backImageView.setVisibility(Utility.isTV() ? View.GONE : View.VISIBLE);
		navigationView = (NavigationView)findViewById(R.id.NavigationLayout);
		navigationView.setItemLayout(getDimenPixels(R.dimen.dp_196), getDimenPixels(R.dimen.dp_40), 
				getDimenPixels(R.dimen.dp_60), getDimenPixels(R.dimen.dp_68),
				getDimenPixels(R.dimen.dp_4), getDimenPixels(R.dimen.dp_4), getDimenPixels(R.dimen.dp_4));
		headView = (ImageScrollView)findViewById(R.id.ProgramsHeadView);
		programsContainerView = (SearchFocusRelativeLayout)findViewById(R.id.ProgramsContainerView);
		
		listLeftContentView = (SearchFocusRelativeLayout)findViewById(R.id.ListLeftContentView);
		programsListView = (ProgramsListView)findViewById(R.id.ProgramsListView);
		// All listeners below, including the back button's click handler, are attached only when
		// the list view and its adapter exist at this point.
		if(programsListView != null && programsListView.getAdapter() != null) {
			
			programsListView.getAdapter().setItemFocusListener(new MoliRecyclerView.ItemFocusListener() {
				
				@Override
				public void onItemFocused(View view,int position) {
					if(programsListView.getAdapter().getRealItemCount() >= 0)
					{
						Object obj = programsListView.getAdapter().getItemAt(position);
						if(obj != null && obj instanceof MListItemData){
							MListItemData item = (MListItemData)obj;
							// Merely focusing an item runs its handleData with the current
							// channelId.
							item.handleData(ProgramListActivity.this, "ProgramListActivity", channelId);
						}
					}
				}
			});
			programsListView.getAdapter().setOnAdapterGetViewListener(new GridAdapter.OnAdapterGetViewListener() {
				
				@Override
				public void onAdapterGetView(int lastItemPos) {
					// Example: 5 columns, 40 items, last drawn position 22 gives 40 - 22 = 18 <
					// 25, so the next page is requested; lists of 10 items or fewer never trigger
					// this.
					int itemCount = programsListView.getAdapter().getRealItemCount();
					// load the next page when fewer than five rows remain
					if (itemCount > 10 && (itemCount - lastItemPos < programsListView.getAdapter().getSpanCount() * 5)) {
						// No-op while a next-page request is in flight or no condition is stored.
						showLoadingPopup();
					}
				}
			});
			if(programsListView.getRecyclerView() != null)
				programsListView.getRecyclerView().setScrollListener(scrollListener);
			listLeftContentView.setFocusSearchInterceptor(new SearchFocusRelativeLayout.FocusSearchInterceptor() {
				
				@Override
				public View search(View focused, int direction) {
					// Moving right out of the navigation column goes to the head view if it is
					// shown and expanded. Otherwise, once items are loaded, focus is moved to the
					// grid by a posted request, and this method returns null.
					if(DimenUtil.containsView(navigationView, focused) && direction == View.FOCUS_RIGHT)
					{
						if(headShown && headExpanded)
							return headView;
						else
						{
							if(programsListView.getAdapter() != null &&programsListView.getAdapter().getRealItemCount() > 0 && hasLoadedItems) {
								programsListView.post(new Runnable() {
									
									@Override
									public void run() {
										// Checked again because the list may be reset between
										// posting and running.
										if(programsListView.getRecyclerView() != null && programsListView.getAdapter() != null && programsListView.getAdapter().getRealItemCount() > 0)
											programsListView.getRecyclerView().requestFocus();
									}
								});
							}
						}
					}
					
					return null;
				}
			});
			
			programsContainerView.setFocusSearchInterceptor(new SearchFocusRelativeLayout.FocusSearchInterceptor() {
				
				@Override
				public View search(View focused, int direction) {
					// Starts from the default search result and overrides it only for the head
					// view and grid cases below.
					View v = programsContainerView.superFocusSearch(focused, direction);
					if(direction == View.FOCUS_UP)
					{
						if(programsListView.getRecyclerView() != null && programsListView.getRecyclerView() == focused && headView != null && headView == v && headShown)
						{
							// Moving up from the grid into the head view expands the head first.
							toggleHeadView(true);
							v = headView;
						}
					}
					else if(direction == View.FOCUS_DOWN)
					{
						if(headView != null && headView == focused && programsListView.getRecyclerView() != null && programsListView.getRecyclerView() == v && headShown)
						{
							// Moving down from the head view into the grid collapses the head.
							toggleHeadView(false);
						}
						else if(programsListView.getRecyclerView() != null && programsListView.getRecyclerView() == focused) {
							// Keeps a downward move from the grid inside this container; a target
							// outside it becomes null.
							if(!DimenUtil.containsView(programsContainerView, v))
								v = null;
						}
					}
					
					return v;
				}
			});
			backImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		}
	}
	
	private int getDimenPixels(int resId){
		return getResources().getDimensionPixelSize(resId);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(handler != null){
			// Posted so the nav request starts after attachment; it resets the selected conditions
			// and shows the loading indicator first.
			handler.post(new Runnable(){

				@Override
				public void run() {
					conditionMap = new HashMap<String, WebVideoCondition>();
					showLoading();
					categoryId = getIntent().getIntExtra("categoryId", 1);
					String url = null;
					// These two category ids are sent through the special nav URL, with the id
					// passed as both arguments.
					if(categoryId == -89 || categoryId == -83){
						url = AppConfig.getSpecialNavUrl(categoryId, categoryId);
					}else{
						url = AppConfig.getNavUrl(categoryId);
					}
					// Cleared before the request because RequestComplete appends the ids of the
					// new response.
					specialIds.clear();
					ApiClient.requestStringCache(url, ProgramListActivity.this, 
							new Pair<Integer, String>(requestNavCode, url), true);
				}});
		}
	}
	
	@Override
	protected void onDestroy() {
		// The loading popup is dismissed before the base class tears the activity down.
		dismissLoadingPopup();
		super.onDestroy();
		if(conditionMap != null){
			conditionMap.clear();
			conditionMap = null;
		}
		
		if(specialIds!=null){
			specialIds.clear();
			specialIds = null;
		}
		this.navBarTitleView = null;
		navigationView = null;
		// The head view is released so its animation and auto-scroll stop with the activity.
		if(headView != null){
			headView.clearAnimation();
			headView.release();
			headView = null;
		}
	}
	
	/**
	 * Runs on the UI thread. A null nav, which RequestError passes on failure, hides the column
	 * and shows the empty message.
	 */
	private void applyNavCondition(final NavCondition nav){
		Utility.runInUIThread(new Runnable(){

			@Override
			public void run() {
				// channelId is later used in the web video list URL and in every item's handleData
				// call.
				if(nav != null)
					channelId = nav.channelId;
				if(navBarTitleView != null && nav != null){
					navBarTitleView.setText(Utility.checkNullString(nav.name));
				}
				if(navigationView != null && nav != null && nav.getConditionItems() != null && nav.getConditionItems().size() > 0){
					findViewById(R.id.emptyMessage).setVisibility(View.GONE);
					navigationView.setVisibility(View.VISIBLE);
					int size = nav.getConditionItems().size();
					WebVideoCondition c = null;
					int lastIndex = 0;
					ArrayList<String> titles = new ArrayList<String>();
					ArrayList<Object> tags = new ArrayList<Object>();
					for(int i = 0; i < size; i++){
						c = (WebVideoCondition)nav.getConditionItems().get(i);
						if(c != null){
							titles.add(c.name);
							tags.add(c);
							// Picks the item whose paramValue equals the intent's navValue; if
							// several match, the last one wins, and with no match item 0 stays
							// selected.
							if(!Utility.stringIsEmpty(navValue) && navValue.equals(c.paramValue)){
								lastIndex = i;
							}
						}
					}
					
					navigationView.setFocusSearchInterceptor(new NavigationView.ItemTagListener() {
						
						@Override
						public void onTagSelected(Object tag) {
							if(tag != null && tag instanceof WebVideoCondition){
								WebVideoCondition condition = (WebVideoCondition)tag;
								if(conditionMap == null) conditionMap = new HashMap<String, WebVideoCondition>();
								// Computed before the put below, so picking a condition that is
								// already stored does not reload the list.
								boolean contains =  conditionMap.containsValue(condition);
								conditionMap.get(conditionKeyName);
								// Search and purchase history open other screens, so they neither
								// replace the stored condition nor reset paging.
								if(!"sou_suo".equals(condition.paramValue) && !"purchase_record".equals(condition.paramValue)) {
									pageIndex = 1;
									conditionMap.put(conditionKeyName, condition);
								}
								// The condition's own handleData is tried first; the screen
								// handles it only when that returns false.
								if(!condition.handleData(ProgramListActivity.this)) {
									if("purchase_record".equals(condition.paramValue)) {
										Intent purchaseActivity = new Intent(ProgramListActivity.this, PayHistoryActivity.class);
									    startActivity(purchaseActivity);
									} else if("sou_suo".equals(condition.paramValue)) {
										Intent searchActivity = new Intent(ProgramListActivity.this, SearchActivity.class);
										startActivity(searchActivity);
									} else if("shai_xuan".equals(condition.paramValue)) {
										// Filter conditions cached for this category are shown at
										// once; otherwise they are fetched first.
										ArrayList<FilterCondition> filterConditions = WebVideoContext.shareInstance.getCurrentFilterCondition(categoryId);
										if (filterConditions != null && filterConditions.size() > 0) {
											if(!isActivityDestroyed()) 
											{
												WebVideoFilterConditionView webVideoFilterConditionView = (WebVideoFilterConditionView) LayoutInflater.from(ProgramListActivity.this).inflate(R.layout.webvideofiltercondition_layout, null);
												PopupPanel filterPopup =  new PopupPanel(ProgramListActivity.this,webVideoFilterConditionView,0,PopupPanel.PopupMode.Bottom);
												filterPopup.getContainer().setBackgroundColor(0);
												filterPopup.show();
												webVideoFilterConditionView.setConditions(filterConditions, ProgramListActivity.this);
											}
										}
										else{
											WebVideoContext.shareInstance.getTvFilterList(categoryId, new com.jalronor.android.model.WebVideoContext.OnLoadContextListener() {
												@Override
												public void OnLoadSuccess(final Object data) {
													// Checked both before and after switching to the UI
													// thread, since the activity may be destroyed in
													// between.
													if (!isActivityDestroyed()) {
														Utility.runInUIThread(new Runnable() {
															@Override
															public void run() {
																if (!isActivityDestroyed()) {
																	WebVideoFilterConditionView webVideoFilterConditionView = (WebVideoFilterConditionView) LayoutInflater.from(ProgramListActivity.this).inflate(R.layout.webvideofiltercondition_layout, null);
																	PopupPanel filterPopup =  new PopupPanel(ProgramListActivity.this,webVideoFilterConditionView,0,PopupPanel.PopupMode.Bottom);
																	filterPopup.getContainer().setBackgroundColor(0);
																	filterPopup.show();
																	webVideoFilterConditionView.setConditions((ArrayList) data, ProgramListActivity.this);
																}
															}
														});
													}
												}

												@Override
												public void OnLoadError(int errorCode, String info) {
													// On failure the popup still opens, with no
													// conditions and a fixed height, unless
													// handleRequestError reports that it handled the
													// code itself.
													if (!isActivityDestroyed() && !DimenUtil.handleRequestError(errorCode)) {
														Utility.runInUIThread(new Runnable() {
															@Override
															public void run() {
																if (!isActivityDestroyed()) 
																{
																	WebVideoFilterConditionView webVideoFilterConditionView = (WebVideoFilterConditionView) LayoutInflater.from(ProgramListActivity.this).inflate(R.layout.webvideofiltercondition_layout, null);
																	PopupPanel filterPopup =  new PopupPanel(ProgramListActivity.this,webVideoFilterConditionView,
																			(int)getResources().getDimension(R.dimen.dp_328),PopupPanel.PopupMode.Bottom);
																	filterPopup.getContainer().setBackgroundColor(0);
																	filterPopup.show();
																	webVideoFilterConditionView.setConditions(null, ProgramListActivity.this);
																}
															}
														});
													}
												}

											});
										}
									}
									else if (!contains)
									{
										// A plain, newly selected condition starts a fresh list
										// from page 1 with the loading indicator.
										timeLabel = "";
										pageIndex = 1;
										findViewById(R.id.emptyMessage).setVisibility(View.GONE);
										loadItems(condition, true);
									}
								}
							}
						}
					});
					// Items are shown with the tags that onTagSelected receives, and lastIndex
					// marks the preselected one.
					navigationView.setItemsWithTags(titles, tags, lastIndex);
					navigationView.post(new Runnable() {
						
						@Override
						public void run() {
							if(navigationView.getScrollView() != null)
								navigationView.getScrollView().requestFocus();
						}
					});

					// Asks the navigation view to act on the preselected item after the listener
					// and items are in place.
					if(navigationView != null && titles.size() > 0)
						navigationView.clickSelectedItem();
				}else{
					navigationView.setVisibility(View.GONE);
					findViewById(R.id.emptyMessage).setVisibility(View.VISIBLE);
					// No list load follows this branch, so the loading indicator is cleared here.
					hideLoading();
				}
			}});
	}
	
	/**
	 * Guards against duplicate next-page requests. RequestComplete and RequestError clear it on
	 * any response, including the nav one.
	 */
	private boolean loadingMore = false;
	
	/**
	 * Requests the next page for the stored condition. When the stored navigation condition is the
	 * filter entry, every stored condition is sent together as a list.
	 */
	public final void showLoadingPopup()
	{
        if (this.conditionMap == null || this.conditionMap.size() == 0 || this.loadingMore) {
            return;
        }
        this.loadingMore = true;
        WebVideoCondition localConditon = this.conditionMap.get(this.conditionKeyName);
        if(localConditon != null){
        	if("shai_xuan".equals(localConditon.paramValue))
        		loadItems(new ArrayList(conditionMap.values()), false);
        	else
        		loadItems(localConditon, false);
        }
	}
	
	/**
	 * obj is a single WebVideoCondition or an ArrayList of them. On page 1 the grid type, layout,
	 * head view and counters are reset before the request is built.
	 */
	private void loadItems(final Object obj, boolean showLoading){
		if(obj == null || programsListView == null) return;
		if(pageIndex == 1) {
			if(obj instanceof WebVideoCondition){
				WebVideoCondition condition = (WebVideoCondition)obj;
				// A condition listed in specialIds switches the grid to Albums; any other
				// condition restores the intent's type.
				if(specialIds != null && specialIds.size() > 0 && condition != null && specialIds.contains(condition.paramValue)){
					this.itemType = ProgramsAdapter.ProgramType.Albums.ordinal();
				}else{
					this.itemType = defaultItemType;
				}
			}
			if(handler != null){
				// Drops runnables still queued on the handler, such as a pending addData from an
				// earlier list, before setSource resets the grid.
				handler.removeCallbacksAndMessages(null);
				handler.post(new Runnable(){

					@Override
					public void run() {
						// The second argument is 5 for web videos, 3 for albums and topics, and 1
						// for any other type.
						programsListView.setSource(itemType, itemType == ProgramsAdapter.ProgramType.WebVideos.ordinal() ? 5 : (itemType == ProgramsAdapter.ProgramType.Albums.ordinal() || itemType == ProgramsAdapter.ProgramType.Topic.ordinal() ? 3 : 1));
					}});
			}
			// Copied into a final local so the posted runnable uses the type chosen for this load.
			final int listType = this.itemType;
			if(programsListView.getRecyclerView() != null && programsListView != null && handler != null)
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()){
							programsListView.setRecyclerMargins(getResources().getDimensionPixelSize(R.dimen.dp_30)
									, getResources().getDimensionPixelSize(R.dimen.dp_42));
						}else if(listType == ProgramsAdapter.ProgramType.Albums.ordinal() || listType == ProgramsAdapter.ProgramType.Topic.ordinal()){
							programsListView.setRecyclerMargins(getResources().getDimensionPixelSize(R.dimen.dp_19)
									, getResources().getDimensionPixelSize(R.dimen.dp_31));
						}
					}
				});
			// The head view stays hidden until the first page's image_list decides whether to show
			// it.
			if(headView != null){
				headView.clearAnimation();
				headView.setVisibility(View.GONE);
				headShown = false;
				headExpanded = false;
			}
			loadedCount = 0;
			totalCount = 0;
			hasLoadedItems = false;
		}
		
		if(showLoading){
			showLoading();
		}
		// Query building and the request run off the UI thread; only the title update is posted
		// back.
		Utility.runInBackgroundOnNewCachedThreadPool(new Runnable(){

			@Override
			public void run() {
				if(obj != null){
					String title = "";
					String params = "";
					if(obj instanceof WebVideoCondition){
						WebVideoCondition c = (WebVideoCondition)obj;
						title = c.name;
						params = WebVideoCondition.getQueryString(c);
					}else if(obj instanceof ArrayList<?>){
						ArrayList<WebVideoCondition> conditions = (ArrayList<WebVideoCondition>)obj;
						// The list is sorted before the title and query string are built from it.
						WebVideoCondition.sortWebVideoCondition(conditions, true);
						title = WebVideoCondition.getQueryValueString(conditions);
						params = WebVideoCondition.getQueryString(conditions);
					}
					
					if(handler != null){
						final String titleText = title;
						handler.post(new Runnable(){

							@Override
							public void run() {
								if(listTitleView != null){
									listTitleView.setText(titleText);
								}
							}});
					}
					String condition=null;
					// Web video lists use their own URL builder, which also takes channelId and
					// categoryId.
					if(itemType != ProgramsAdapter.ProgramType.WebVideos.ordinal()){
						condition = AppConfig.getListUrl(pageIndex, AppConfig.getListBaseUrl(), params);
					}else{
						condition = AppConfig.getWebVideoListUrl(pageIndex, AppConfig.getWebVideoListBaseUrl(), params, channelId,categoryId);
						if(!Utility.stringIsEmpty(timeLabel)){
							condition = String.format("%s%s%s", condition, "&time-label=",Utility.encode(timeLabel));
						}
					}
					// Each call creates a new Pair, so even a repeated URL gets a distinct tag. It
					// is stored before the request is sent so that parseListResponse, which
					// compares by reference, ignores answers to older tags.
					Pair<Integer, String> listRequest = new Pair<Integer, String>(pageIndex == 1 ? requestListCode : requestMoreCode, condition);
					currentListRequest = listRequest;
					ApiClient.requestStringCache(condition, 
							ProgramListActivity.this, listRequest, true);
				}
			}});
	}

	@Override
	public void RequestComplete(Object userGuid, Object response) {
		if(isActivityDestroyed()) return;
		// Cleared on every response, so the next scroll near the end can request another page.
		loadingMore = false;
		Pair<Integer, String> pair = (Pair<Integer, String>)userGuid;
		if(response != null){
			int requestCode = pair.first;
			if(requestNavCode == requestCode){
				JSONObject j = JsonUtil.getJsonObject((String)response);
				// Gives the data plugin a chance to transform the parsed nav JSON before it is
				// parsed into a NavCondition.
				j = DataPluginHelper.handleJSONObjectData(10002, j, pair.second);
				NavCondition nav = NavCondition.parseJson(j);
				if(nav != null){

					ArrayList<String> ids = nav.getSpecilPkList();
					if(ids != null && ids.size() > 0){
						// Collected before applyNavCondition so the first selection's loadItems
						// already sees them.
						specialIds.addAll(ids);
					}
					applyNavCondition(nav);
				}
			}
			else if(requestListCode == requestCode || requestMoreCode == requestCode){
				parseListResponse((String)response, pair);
			}
		}else{
			RequestError(userGuid, 0, null);
		}
	}

	@Override
	public void RequestError(Object userGuid, int statusCode, String responseString) {
		if(isActivityDestroyed()) return;
		loadingMore = false;
		DimenUtil.handleRequestError(statusCode);
		Pair<Integer, String> pair = (Pair<Integer, String>)userGuid;
		int requestCode = pair.first;
		if(requestNavCode == requestCode){
			applyNavCondition((NavCondition)null);
		}else if(requestListCode == requestCode || requestMoreCode == requestCode){
			parseListResponse(null, pair);
		}
	}
	
	/**
	 * Works only for the latest list request; any other tag returns at once.
	 */
	private void parseListResponse(String response, final Pair<Integer, String> pair){
		if(pair != currentListRequest) return;
		JSONObject j = JsonUtil.getJsonObject(response);
		j = DataPluginHelper.handleJSONObjectData(10003, j, pair.second);
		// A first page without JSON shows an empty grid and ends the load.
		if(j == null && pageIndex == 1)
		{
			showItems((List<MListItemData>)null);
			return;
		}
		List<MListItemData> sources = null;
		int defaultImageType = 6;
		if(itemType == ProgramsAdapter.ProgramType.WebVideos.ordinal()){
			defaultImageType = 3;
		}
		JSONArray items = null;
		if(j != null){
			// Items are read from video_list.videos, videos or list, in that order; if none
			// exists, items stays null.
			if(j.has("video_list"))
			{
				JSONObject videoList = JsonUtil.getJsonObject(j, "video_list");
				items =  JsonUtil.getJsonArray(videoList, "videos");
			}
			else if(j.has("videos"))
				items = JsonUtil.getJsonArray(j, "videos");
			else if(j.has("list"))
				items = JsonUtil.getJsonArray(j, "list");
		}
		sources = MListItemData.parseMListItemData(items, defaultImageType);
		if (sources != null) {
			this.loadedCount += sources.size();
		}
		// pageIndex is still 1 here because it is incremented further down; j is non-null at this
		// point since a null first page returned above.
		if(pageIndex == 1){
			totalCount = JsonUtil.getJsonInt(j, "total", 0);
			List<MListItemData> headSources = MListItemData.parseMListItemData(JsonUtil.getJsonArray( j, "image_list"), defaultImageType);
			if(headView != null){
				final List<MListItemData> list = headSources;

				Utility.runInUIThread(new Runnable(){
				
				@Override
				public void run() {
					// A non-empty image_list shows and expands the head view and wires its click
					// handler; otherwise the head view is released and hidden.
					if (list != null && list.size() > 0) {
						headShown = true;
						headView.setData(list, DimenUtil.scaleSize(1416), 
								DimenUtil.scaleSize(468), DimenUtil.scaleSize(690), 
								DimenUtil.scaleSize(468), DimenUtil.scaleSize(363),
								DimenUtil.scaleSize(-417), DimenUtil.scaleSize(-1059));
						headView.setVisibility(View.VISIBLE);
						headExpanded = true;
						
						headView.setFlipClickListener(new ImageScrollView.FlipClickListener() {
							@Override
							public void onFlipClicked(Object obj) {
								if(obj != null && obj instanceof MListItemData)
								{
									MListItemData data = (MListItemData)obj;
									if(data != null){
										// Logged as dataType and id joined by an underscore, for
										// example 2 and 57 give "2_57".
										DomainStats.trackWithType("FlipClicked", String.format("%d_%d", data.dataType,data.id));
										data.handleData(ProgramListActivity.this, "headview", channelId);
									}
								}
							}
						});
					}
					else
					{
						headView.release();
						headView.setVisibility(View.GONE);
						headShown = false;
						headExpanded = false;
					}
				}});
			}
		}
		
		int requestCode = pair.first;
		// An empty first page shows the empty state. An empty later page changes neither pageIndex
		// nor the grid.
		if(requestListCode == requestCode){
			if(sources == null || sources.size() == 0){
				showItems((List<MListItemData>)null);
			}else{
				pageIndex ++;
				showItems(sources);
			}
		}else if(requestMoreCode == requestCode){
			if(sources != null && sources.size() > 0){
				pageIndex ++;
				showItems(sources);
			}
		}
	}
	
	/**
	 * Set once items are appended and reset on each page 1; focus moves right into the grid only
	 * after this is true.
	 */
	boolean hasLoadedItems = false;
	
	/**
	 * Hides the loading indicator at once and appends on the handler; null stands for an empty
	 * result.
	 */
	private void showItems(final List<MListItemData> sources){
		hideLoading();
		if(handler != null){
			handler.post(new Runnable(){

				@Override
				public void run() {
					if(programsListView != null){
						programsListView.addData(sources);
					}
					hasLoadedItems = true;
				}});
		}
	}

	@Override
	public final void onConditionSelected(WebVideoCondition condition) {
		if(condition != null)
		{
			if(conditionMap == null) conditionMap = new HashMap<String, WebVideoCondition>();
			condition.isInit = false;
			this.timeLabel = "";
			conditionMap.put(condition.paramName, condition);
			if(conditionMap != null && conditionMap.size() > 0)
			{
				pageIndex = 1;
				loadItems(new ArrayList<WebVideoCondition>(conditionMap.values()), true);
			}
		}
	}

	@Override
	public final HashMap<String, WebVideoCondition> getSelectedConditions() {
		return this.conditionMap;
	}

	@Override
	public final void addDefaultCondition(WebVideoCondition selectedCondition) {
		if(selectedCondition != null)
		{
			if(conditionMap == null) conditionMap = new HashMap<String, WebVideoCondition>();
			selectedCondition.isInit = Utility.stringIsEmpty(selectedCondition.paramValue);
			conditionMap.put(selectedCondition.paramName, selectedCondition);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		// On TV, when the navigation column is visible but does not hold focus, back first moves
		// focus there; a second back press leaves the screen.
		if(navigationView != null && navigationView.getVisibility() == View.VISIBLE && 
				navigationView.findFocus() == null && navigationView.getScrollView() != null && Utility.isTV())
		{
			navigationView.getScrollView().requestFocus();
		}
		else
			super.onBackPressed();
	}

	@Override
	public final void onConditionsReady() {
		if(conditionMap != null)
		{
			this.timeLabel = "";
			pageIndex = 1;
			loadItems(new ArrayList<WebVideoCondition>(conditionMap.values()), true);
		}
	}
	
	private MoliRecyclerView.ScrollListener scrollListener = new MoliRecyclerView.ScrollListener() {
		
		 // 1 = scrolling down (collapse head view), 2 = scrolling up at the top (expand head view)
		 private int direction = 0;
		 // Records a head toggle already made during the current gesture, so onScrolled does not
		 // toggle again until a state change resets it to 0.
		 private int directionSuspend = 0;
		
		@Override
		public void onScrolled(MoliRecyclerView recyclerView, int dy) {
			if(headShown){
				// Any downward scroll counts; an upward scroll counts only while the first item is
				// visible.
				if(dy > 0)
					direction = 1;
				else if(dy < 0 && recyclerView.getFirstVisiblePosition() == 0)
					direction = 2;
				else
					direction = 0;
				if(direction == 1 && directionSuspend == 0)
				{
					toggleHeadView(false);
					directionSuspend = 1;
				}
				else if(direction == 2 && directionSuspend == 0)
				{
					toggleHeadView(true);
					directionSuspend = 2;
				}
			}
		}
		
		@Override
		public void onScrollStateChanged(MoliRecyclerView recyclerView, int scrollState) {
			Utility.LogD("Debug", "scrollState = " + scrollState);
            // States 1 and 2 pause image loading; state 0 sets the visible range and resumes it.
            switch (scrollState) {
                case 1:
                case 2:
                    ImageLoader2.getInstance().pause();
                    break;
                case 0:
					ImageLoader2.getInstance().setVisibleRange(recyclerView.getFirstVisiblePosition(), recyclerView.getLastVisiblePosition());
					ImageLoader2.getInstance().resume();
					// Off TV, the end-of-list toast needs every loaded item in the adapter and no
					// more items expected, for example total 38 with 40 loaded.
					if(!Utility.isTV())
					{
						if(programsListView != null && programsListView.getRecyclerView() != null && programsListView.getAdapter() != null 
								&& loadedCount > 0 && programsListView.getAdapter().getRealItemCount() == loadedCount && totalCount <= loadedCount)
						{
							GridLayoutManager llayout = (GridLayoutManager)programsListView.getRecyclerView().getLayoutManager();
							int pos = llayout.findLastVisibleItemPosition();
							
							if(Utility.isTV() && pos == loadedCount - 1 && programsListView.getRecyclerView().getSelectedPosition() > loadedCount - programsListView.getAdapter().getSpanCount()
								|| !Utility.isTV() && pos == loadedCount)
							{
								DimenUtil.showToast(ProgramListActivity.this, getResources().getString(Utility.isTV() ? R.string.toast_listloadcomplete :R.string.toast_listloadcomplete_phone));
							}
						}
					}
					if(programsListView.getAdapter() != null){
						// Runs only in state 0, after the visible range is updated.
						programsListView.getAdapter().recycleHolders();
					}
					break;
				default:
					break;
            }
            // If a toggle already ran during the gesture, only a final direction that differs from
            // it is applied, and the record is reset; otherwise the last direction is applied.
            if((scrollState == 0 ||scrollState == 2) && headShown){
            	if(directionSuspend != 0){
            		if(directionSuspend != direction)
            		{
            			if(direction == 1){
            				toggleHeadView(false);
            			}
            			else if(direction == 2)
            				toggleHeadView(true);
            		}
            		directionSuspend = 0;
            	}
            	else {
            			if(direction == 1)
            				toggleHeadView(false);
            			else if(direction == 2)
            				toggleHeadView(true);
            	}
            }
		}
		
		@Override
		public void onScrollIdle() {
			if(!Utility.isTV()) return;
			if(programsListView != null && programsListView.getRecyclerView() != null && programsListView.getAdapter() != null 
					&& loadedCount > 0 && programsListView.getAdapter().getRealItemCount() == loadedCount && totalCount <= loadedCount)
			{
				GridLayoutManager llayout = (GridLayoutManager)programsListView.getRecyclerView().getLayoutManager();
				int pos = llayout.findLastVisibleItemPosition();
				if(Utility.isTV() && pos == loadedCount - 1 && programsListView.getRecyclerView().getSelectedPosition() > loadedCount - programsListView.getAdapter().getSpanCount()
					|| !Utility.isTV() && pos == loadedCount)
				{
					DimenUtil.showToast(ProgramListActivity.this, getResources().getString(Utility.isTV() ? R.string.toast_listloadcomplete :R.string.toast_listloadcomplete_phone));
				}
			}
		}
	};
	
	boolean headExpanded = false;
	/**
	 * Does nothing when the head view is hidden or already in the requested state. It animates the
	 * top margin over 100 ms: opening goes from -height to 0, closing from 0 to -height. For
	 * example, with a height of 468, opening at time 0.5 gives a margin of -234.
	 */
	private void toggleHeadView(boolean open){
		if(headView == null || headExpanded == open || headView.getVisibility() != View.VISIBLE) return;
		headView.clearAnimation();
		final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)headView.getLayoutParams();
		final int offset = open ? params.height : -params.height;
		Animation animation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)headView.getLayoutParams();
				int marginTop = offset > 0 ? -(int)(offset - offset*interpolatedTime) : (int)(offset * interpolatedTime);
				p.setMargins(p.leftMargin, marginTop, p.rightMargin, p.bottomMargin);
				headView.setLayoutParams(p);
			}
		};
		animation.setFillAfter(true);
		animation.setDuration(100);
		headView.startAnimation(animation);
		// Set when the animation starts rather than when it ends, so repeated calls during the
		// animation return early.
		headExpanded = open;
		if(headExpanded)
			headView.startAutoScroll();
		else
			headView.stopAutoScroll();
	}

	/**
	 * Set on every pause; onResume restarts auto-scroll only while the head view is also expanded,
	 * and only then clears the flag.
	 */
	private boolean pausedWhileExpanded = false;
	@Override
	protected void onPause() {
		pausedWhileExpanded = true;
		if(headView != null)
			headView.stopAutoScroll();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if(pausedWhileExpanded && headView != null && headExpanded)
		{
			pausedWhileExpanded = false;
			headView.startAutoScroll();
		}
		super.onResume();
	}
}
