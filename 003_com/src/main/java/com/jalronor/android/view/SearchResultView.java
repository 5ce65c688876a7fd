/*
 * Shows search results in a focus-aware layout with three tabs (web videos, albums, related
 * videos) and a column of related keywords, with separate paths for TV remote and touch input.
 * setKeyword resets state and starts a search. SearchTask, loadWebVideos and searchRelatedVideos
 * fetch data in the background, and their callbacks reach onSearchResult, either through
 * showSearchResult or directly, which updates the list on the UI thread. The fields keyword, page,
 * searchType and loading are shared by all these paths, and each callback drops its response when
 * the keyword or page has changed since the request. Paging is driven by the adapter's get-view
 * callback calling loadNextPage, while tab titles and keywords are refreshed through setTabTitle
 * and showResults.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.ITVSearchCallback;
import com.belnovio.android.plugin.ITVSearchResult;
import com.belnovio.android.plugin.ITVSearchResultItem;
import com.belnovio.android.plugin.ITVSearchSource;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.plugin.TVSearchManager;
import com.belnovio.android.plugin.VideoParserPluginManager;
import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.activity.MRBaseActivity;
import com.jalronor.android.activity.WebVideoUrlParserActivity;
import com.jalronor.android.adapter.ProgramListAdapter;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.adapter.GridAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MData;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.SearchKeyword;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoSource;
import com.jalronor.android.model.WebpageVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.view.widget.SearchFocusRelativeLayout;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the click, focus-change and recycler item-focus callbacks itself, so one instance is
 * the listener for the tabs, the generated keyword views and the result adapter.
 */
public class SearchResultView extends SearchFocusRelativeLayout
	implements View.OnClickListener, View.OnFocusChangeListener, MoliRecyclerView.ItemFocusListener, MoliRecyclerView.SelectionListener {

	/**
	 * Runs one keyword search request off the UI thread. Its searchType is a request code (0/2
	 * plain, 1/3 chinese, -1/4 cast, 5 album), not the ProgramType ordinal kept in the outer
	 * field. When page is 1, codes 2, 3 and 4 also fetch the album count and the related videos.
	 */
	final class SearchTask extends AsyncTask<Void, Void, Void> {
		int page;
		int searchType;
		private String keyword;
		/**
		 * Set on the first run so one task instance never issues its requests twice.
		 */
		private boolean started = false;

		public SearchTask(String keyword, int page, int searchType) {
			Utility.LogD("Debug", "searchType=" + searchType);
			this.keyword = keyword;
			this.page = page;
			this.searchType = searchType;
		}

		@Override
		protected final Void doInBackground(Void... params) {
			// Skips the request when the view has since moved to another page or keyword, so a
			// task queued behind newer input does nothing.
			if (SearchResultView.this.getContext() != null && !started
					&& page == SearchResultView.this.page
					&& !Utility.stringIsEmpty(keyword) && keyword.equals(SearchResultView.this.keyword)) {
				started = true;
				final String url;
				// 0/2: plain search, 1/3: chinese search, -1/4: cast search, 5: album search
				if (searchType == 0 || searchType == 2)
                    url = AppConfig.getSearchUrl(keyword, page, AppConfig.getCommonParams());
                else if (searchType == 1 || searchType == 3)
                    url = AppConfig.getTypedSearchUrl(keyword, "chinese", page, AppConfig.getCommonParams());
				else if (searchType == -1 || searchType == 4)
                    url = AppConfig.getTypedSearchUrl(keyword, "cast", page, AppConfig.getCommonParams());
				else if (searchType == 5)
					url = AppConfig.getTypedSearchUrl(keyword, "plsearch", page, AppConfig.getCommonParams());
				else
					url = null;
				// The request tag is keyword + page, so "cats" on page 2 gives "cats2". Both
				// callbacks compare it with the view's current keyword + page and drop responses
				// that belong to an older search. On error, the cached copy of the same URL is
				// shown instead.
				ApiClient.requestStringCache(url, new AsyncRequest() {

					@Override
					public void RequestError(Object tag, int errorCode, String message) {
						if (tag.equals(SearchResultView.this.keyword + SearchResultView.this.page) && getContext() != null) {
							String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
							showSearchResult(result, page, searchType);
						}
					}

					@Override
					public void RequestComplete(Object tag, Object data) {
						if (tag.equals(SearchResultView.this.keyword + SearchResultView.this.page) && getContext() != null) {
							String result = (String) data;
							showSearchResult(result, page, searchType);
						}
					}
				}, keyword + page, true);

				// Only first pages with codes 2, 3 or 4 refresh the album tab count and the
				// related-video tab. Later pages (code 0) and the album search (code 5) skip this.
				if (page == 1 && (searchType == 2 || searchType == 3 || searchType == 4)) {
					final String albumUrl = AppConfig.getTypedSearchUrl(keyword, "plsearch", page, AppConfig.getCommonParams());
					// Only the "total" field of the album search is read, with 0 as the default
					// when it is absent.
					ApiClient.requestStringCache(albumUrl, new AsyncRequest() {

						@Override
						public void RequestError(Object tag, int errorCode, String message) {
							if (tag.equals(SearchResultView.this.keyword + SearchResultView.this.page) && getContext() != null) {
								String result = CacheManager.loadCache(albumUrl, CacheManager.CacheType.WebVideoData, false);
								JSONObject resultJson = JsonUtil.getJsonObject(result);
								int totle = JsonUtil.getJsonInt(resultJson, "total", 0);
								setAlbumCount(totle);
							}
						}

						@Override
						public void RequestComplete(Object tag, Object data) {
							if (tag.equals(SearchResultView.this.keyword + SearchResultView.this.page) && getContext() != null) {
								String result = (String) data;
								JSONObject resultJson = JsonUtil.getJsonObject(result);
								int totle = JsonUtil.getJsonInt(resultJson, "total", 0);
								setAlbumCount(totle);
							}
						}
					}, keyword + page, true);
					// Passing false updates the related tab title and keywords without replacing
					// the list that is shown.
					if (page == 1) {
						searchRelatedVideos(false);
					}
				}
			}
			return null;
		}

	}

	/**
	 * Resource ids of the tab text colors: dim for idle tabs, dimmest for tabs disabled by an
	 * empty keyword, selected for the active tab, and focused for the tab under focus.
	 */
	private int colorDim = R.color.color_white_alpha_alpha30;
	private int colorSelected = R.color.current_folder_color;
	private int colorDimmest = R.color.color_white_alpha_alpha10;
	private int colorFocused = R.color.color_white_real;
	private RelativeLayout resultContainer;
	ProgramsListView resultList;
	private TextView tipText;
	private TextView webVideoTab;
	private TextView albumTab;
	private TextView relatedTab;
	private TextView selectedTab;
	private TextView emptyView;
	private LinearLayout keywordsContainer;
	private LinearLayout relatedKeyContainer;
	private TempFocusableView tempFocusableView;
	private TextView canFindVideoText;

	/**
	 * Current search text. Null or empty means the recommendation list is shown instead of search
	 * results.
	 */
	String keyword = null;
	/**
	 * One-based page of the current list. loadNextPage increments it before requesting, and
	 * responses are matched against it.
	 */
	int page;
	private final int keywordLimit = 8;
	/**
	 * Items per related-video page. getPageNumber in searchRelatedVideos also steps by 24, so the
	 * two values must change together.
	 */
	private final int pageSize = 24;
	/**
	 * True while a next page is loading. It suppresses the loading indicator and the searching
	 * tip, and it blocks further loadNextPage calls until onSearchResult clears it.
	 */
	private boolean loading = false;

	/**
	 * ProgramsAdapter.ProgramType ordinal of the active tab (WebVideos, SearchAlbums or
	 * ShortVideos). It is distinct from the request codes passed to startSearch.
	 */
	int searchType;
    private SearchTask searchTask;
    private InputCharView.InputCharListener inputCharListener;
	/**
	 * Total result count as text. It is shown in the tip and compared with the loaded count to
	 * decide on the end-of-list toast.
	 */
	String totalText = "0";
	ProgramListAdapter resultAdapter;
	/**
	 * Loaded item count, cached by the get-view callback and read by showLoadCompleteToast.
	 */
	int itemCount;
	public SearchResultView(Context context) {
		super(context);
	}

	public SearchResultView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchResultView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Receives the text of a clicked related keyword from onClick.
	 */
	public final void setCharInputListener(InputCharView.InputCharListener inputCharListener) {
		this.inputCharListener = inputCharListener;
	}

	@Override
	protected void onFinishInflate() {
		// In the layout editor only the plain layout is drawn, and no views are wired.
		if(isInEditMode()) return;
		resultContainer = (RelativeLayout) findViewById(R.id.SearchResultContainer);
		resultList = (ProgramsListView) findViewById(R.id.SearchResultRecyclerView);
		tipText = (TextView) findViewById(R.id.SearchResultTextView);
		webVideoTab = (TextView) findViewById(R.id.WebVideo);
		albumTab = (TextView) findViewById(R.id.AlbumVideo);
		relatedTab = (TextView) findViewById(R.id.RelatedVideo);
		keywordsContainer = (LinearLayout) findViewById(R.id.SearchKeywordsContainer);
		relatedKeyContainer = (LinearLayout) findViewById(R.id.SearchRelatedKeyContainer);
		tempFocusableView = (TempFocusableView) findViewById(R.id.TempFocusableView);
		emptyView = (TextView) findViewById(R.id.EmptyMessage);
		canFindVideoText = (TextView) findViewById(R.id.CanFindVideo);
		canFindVideoText.setPadding(DimenUtil.scaleSize(20), DimenUtil.scaleSize(0), DimenUtil.scaleSize(20), DimenUtil.scaleSize(0));

		// The tabs and scroll handling are wired only when both the list and its adapter exist.
		if (resultList != null) {
			resultAdapter = resultList.getAdapter();
			if (resultAdapter != null) {
				resultAdapter.setItemFocusListener(this);
				resultAdapter.setOnAdapterGetViewListener(new GridAdapter.OnAdapterGetViewListener() {

					@Override
					public void onAdapterGetView(int position) {
						if (resultList == null || resultList.getRecyclerView() == null) return;
						itemCount = resultAdapter.getRealItemCount();
						int firstVisiblePos = ((GridLayoutManager) resultList.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition();
						// load the next page when the position gets within 10 items of the end
						if (firstVisiblePos > 0 && itemCount > 10) {
							// Example: with 48 items loaded, binding position 40 gives 8 < 10 and
							// requests the next page, and the loading flag keeps repeated bindings
							// from asking again. The list must also be scrolled past its first
							// item.
							if (itemCount - position < 10) {
								loadNextPage();
							}
						}
					}

				});
				if (webVideoTab != null) {
					webVideoTab.setOnClickListener(this);
					webVideoTab.setOnFocusChangeListener(this);
					webVideoTab.setOnTouchListener(touchListener);
				}
				if (albumTab != null) {
					albumTab.setOnClickListener(this);
					albumTab.setOnFocusChangeListener(this);
					albumTab.setOnTouchListener(touchListener);
				}
				if (relatedTab != null) {
					relatedTab.setOnClickListener(this);
					relatedTab.setOnFocusChangeListener(this);
					relatedTab.setOnTouchListener(touchListener);
				}
				resultList.getRecyclerView().setScrollListener(new MoliRecyclerView.ScrollListener() {

					@Override
					public void onScrolled(MoliRecyclerView recyclerView, int value) {
					}

					@Override
					public void onScrollStateChanged(MoliRecyclerView recyclerView, int state) {
						Utility.LogD("Debug", "scrollState = " + state);
						// States 1 and 2 pause image loading while the list moves. On state 0 the
						// loader is given the visible range and then resumed.
						switch (state) {
						case 1:
						case 2:
						    ImageLoader2.getInstance().pause();
							break;

						case 0:
						    int screenStart = recyclerView.getFirstVisiblePosition();
						    int screenEnd = recyclerView.getLastVisiblePosition();
							ImageLoader2.getInstance().setVisibleRange(screenStart, screenEnd);
							ImageLoader2.getInstance().resume();
							// Phones get the end-of-list toast when scrolling stops. TV gets it
							// from onScrollIdle, so each platform sees it from one place only.
							if (!Utility.isTV()) {
								showLoadCompleteToast();
							}
							if(resultAdapter!=null) resultAdapter.onScrollIdle();
							break;

						default:
							break;
						}
					}

					@Override
					public void onScrollIdle() {
						if (Utility.isTV()) {
							showLoadCompleteToast();
						}
					}

				});
			}
		}
		super.onFinishInflate();
	}

	protected final void showLoadCompleteToast() {
	    if (resultList == null || resultList.getRecyclerView() == null || resultList.getAdapter() == null || itemCount < 0)
	        return;
	    // No toast while the total is above the loaded count, because more pages remain to load.
	    if (resultList.getAdapter() == null || resultList.getAdapter().getRealItemCount() <= 0 || Utility.parseInt(totalText) > resultList.getAdapter().getRealItemCount())
	        return;
	    GridLayoutManager layoutManager = (GridLayoutManager) resultList.getRecyclerView().getLayoutManager();
	    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
	    // On TV the selection must be in the last row: with 30 items and 6 columns, the selected
	    // position must be at least 24. On phones, the last visible position must equal itemCount.
	    if ((Utility.isTV() && lastVisiblePosition >= itemCount - 1 && resultList.getRecyclerView().getSelectedPosition() >= (itemCount - resultList.getAdapter().getSpanCount()))
	            || !Utility.isTV() && lastVisiblePosition == itemCount) {
            String toastString = getResources().getString(Utility.isTV()? R.string.toast_listloadcomplete : R.string.toast_listloadcomplete_phone);
            DimenUtil.showToast(getContext(), toastString);
	    }
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	private View lastFocusedView = null;
	/**
	 * Does nothing when the keyword is unchanged. Otherwise it resets paging, the total and the
	 * remembered focus, selects the web-video tab and starts page 1. An empty keyword leaves the
	 * album and related tabs disabled and dimmest, and search then loads recommendations.
	 */
	public final void setKeyword(String newKeyword) {
		if(keyword == null || !keyword.equals(newKeyword)) {
			keyword = newKeyword;
			searchType = ProgramsAdapter.ProgramType.WebVideos.ordinal();
			totalText = "0";
			lastFocusedView = null;
			page = 1;
			loading = false;
			// Tab styling is reset only when all three tabs were found in the layout.
			if (albumTab != null && webVideoTab != null && relatedTab != null) {
				webVideoTab.setTextColor(getResources().getColor(colorSelected));
				selectedTab = webVideoTab;
				webVideoTab.setSelected(false);
				webVideoTab.setFocusable(true);
				boolean isArgEmpty = Utility.stringIsEmpty(newKeyword);
				albumTab.setFocusable(!isArgEmpty); albumTab.setEnabled(!isArgEmpty);
				albumTab.setTextColor(getResources().getColor(isArgEmpty ? colorDimmest : colorDim));
				albumTab.setSelected(false);
				relatedTab.setFocusable(!isArgEmpty); relatedTab.setEnabled(!isArgEmpty);
				relatedTab.setTextColor(getResources().getColor(isArgEmpty ? colorDimmest : colorDim));
				relatedTab.setSelected(false);
				if (getContext() != null) {
					setTabTitle(getContext().getString(R.string.searchscene_tab_video), 0);
					setTabTitle(getContext().getString(R.string.searchscene_tab_relatedvideo), 2);
					setTabTitle(getContext().getString(R.string.searchscene_tab_relatedalbum), 1);
				}
			}
			// Request code 3 (chinese) when the last character is a CJK ideograph, otherwise 2
			// (plain). On page 1 both codes also refresh the album and related counts.
			search(endsWithChinese(keyword) ? 3 : 2);
		}
	}

	/**
	 * An empty keyword loads the recommendation feed instead and ignores searchType.
	 */
	private void search(int searchType) {
		if (Utility.stringIsEmpty(keyword)) {
			loadWebVideos();
		}
		else {
			startSearch(keyword, page, searchType);
		}
	}

	/**
	 * Tests only the last character against the CJK Unified Ideographs range U+4E00 to U+9FA5. A
	 * single-character string is matched whole, and null or empty gives false.
	 */
	private static boolean endsWithChinese(String text) {
		if (!Utility.stringIsEmpty(text)) {
			String endChar = text;
			if (text.length() != 1)
				 endChar = text.substring(text.length() - 1);
			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
			Matcher m = p.matcher(endChar);
			return m.matches();
		}
		return false;
	}

	/**
	 * Cancels any task still referenced, then runs a new SearchTask on the shared cached thread
	 * pool; executeOnExecutor exists from API 11, and older systems use execute. The loading
	 * indicator and the searching tip appear only for a first page, because loadNextPage sets
	 * loading before calling here.
	 */
	private void startSearch(String keyword, int page, int searchType) {
		if (searchTask != null) {
			searchTask.cancel(true);
		}
		searchTask = null;
		searchTask = new SearchTask(keyword, page, searchType);
		if (!loading)
			((MRBaseActivity) getContext()).showLoading();
		if (tipText != null) {
			if(!loading){
				tipText.setText(R.string.searchresult_searching);
			}
		}
		if (Build.VERSION.SDK_INT >= 11) {
			searchTask.executeOnExecutor(Utility.getCachedThreadPool(), new Void[0]);
		}
		else {
			searchTask.execute();
		}
		searchTask = null;
	}

	/**
	 * Fetches the recommendation list for the current page when no keyword is set. Responses are
	 * used only if the keyword is still empty, so a search typed in the meantime wins. On error,
	 * the error code is reported and the cached copy is shown.
	 */
	private void loadWebVideos() {
		if (getContext() != null) {
			if (getContext() instanceof MRBaseActivity && !loading)
				((MRBaseActivity) getContext()).showLoading();
			final String url = AppConfig.getRecommendUrl(page, AppConfig.getCommonParams());
			Utility.runInBackground(new Runnable() {
				public void run() {
					ApiClient.requestStringCache(url, new AsyncRequest() {
						@Override
						public void RequestError(Object tag, int errorCode, String message) {
							DimenUtil.handleErrorCode(errorCode);
							if (Utility.stringIsEmpty(keyword) && getContext() != null) {
								String result = CacheManager.loadCache(url, CacheManager.CacheType.WebVideoData, false);
								// -2 marks the list shown while no keyword is set
								showSearchResult(result, page, -2);
							}
						}

						@Override
						public void RequestComplete(Object tag, Object data) {
							if (Utility.stringIsEmpty(keyword) && getContext() != null) {
								String result = (String) data;
								showSearchResult(result, page, -2);
							}
						}
					}, 0, true);
				}
			});
		}
	}

	/**
	 * Accepts three response shapes: videos nested in video_list, a top-level videos array, or a
	 * top-level list array. Any other shape leaves results null.
	 */
	private void showSearchResult(String result, int thisPage, int thisSearchType) {
			JSONObject resultJson = JsonUtil.getJsonObject(result);
			JSONArray results = null;
			if (resultJson != null) {
				if (resultJson.has("video_list")) {
					JSONObject videoList = JsonUtil.getJsonObject(resultJson, "video_list");
					results = JsonUtil.getJsonArray(videoList, "videos");
				}
				else if (resultJson.has("videos")) {
					results = JsonUtil.getJsonArray(resultJson, "videos");
				}
				else if (resultJson.has("list")) {
					results = JsonUtil.getJsonArray(resultJson, "list");
				}
			}
			// The parse mode follows the active tab field, not thisSearchType: 3 for WebVideos, 6
			// for SearchAlbums, 0 otherwise.
			List<MListItemData> searchedItems = MListItemData.parseMListItemData(results, searchType == ProgramsAdapter.ProgramType.WebVideos.ordinal() ? 3 : ((searchType == ProgramsAdapter.ProgramType.SearchAlbums.ordinal()) ? 6 : 0));
			int total = JsonUtil.getJsonInt(resultJson, "total", 0);
			totalText = String.valueOf(total);
			// For the recommendation list (-2) on page 1, this call fills the keyword column. The
			// next branch then also runs for -2, with updateKey false, and sets the video tab
			// title. Codes 2, 3 and 4 do both in one call, while 0, 1 and -1 only set the title.
			if (thisPage == 1 && thisSearchType == -2) {
				showResults(searchedItems, total, true, false);
			}
			if (thisPage == 1 && thisSearchType != 5){
				showResults(searchedItems, total, thisSearchType == 2 || thisSearchType == 3 || thisSearchType == 4, true);
			}
			else if (thisPage == 1)
				setAlbumCount(total);
			// Null and empty lists both reach onSearchResult as null, which shows the empty view
			// on page 1.
			if (searchedItems == null || searchedItems.size() == 0)
				onSearchResult(null);
			else {
				onSearchResult(searchedItems);
			}
	}

	/**
	 * Each call advances page once and sets loading, which stays set until onSearchResult handles
	 * the result, so extra calls from list binding are ignored. Web-video pages after the first
	 * use plain search (code 0) even when page 1 used code 3, and album pages use code 5.
	 */
	public final void loadNextPage() {
		if (!loading) {
			loading = true;
			++page;
			if (Utility.stringIsEmpty(keyword)) {
				loadWebVideos();
			}
			else if (searchType == ProgramsAdapter.ProgramType.ShortVideos.ordinal()) {
				searchRelatedVideos(true);
			}
			else if (searchType == ProgramsAdapter.ProgramType.WebVideos.ordinal())
                startSearch(keyword, page, 0);
			else if (searchType == ProgramsAdapter.ProgramType.SearchAlbums.ordinal())
				startSearch(keyword, page, 5);
		}
	}

	/**
	 * Hides the loading indicator, then updates the views on the UI thread. Page 1 sets the list
	 * source and layout mode (3 for related and web videos, 2 for album-like types, 1 otherwise)
	 * and posts the margins to the container's message queue.
	 */
	private void onSearchResult(final Object result) {
		if (getContext() instanceof MRBaseActivity) {
			((MRBaseActivity) getContext()).hideLoading();
		}
		Utility.runInUIThread(new Runnable() {
			public void run() {
				if (page == 1 && resultList != null) {
					resultList.setSource(searchType, searchType == ProgramsAdapter.ProgramType.ShortVideos.ordinal() || searchType == ProgramsAdapter.ProgramType.WebVideos.ordinal() ? 3 : (searchType == ProgramsAdapter.ProgramType.Albums.ordinal() || searchType == ProgramsAdapter.ProgramType.Topic.ordinal() || searchType == ProgramsAdapter.ProgramType.SearchAlbums.ordinal() ? 2 : 1));
					if (resultContainer != null && resultList != null) {
						resultContainer.post(new Runnable() {
							
							@Override
							public void run() {
								if (searchType == ProgramsAdapter.ProgramType.ShortVideos.ordinal()) {
									resultList.setRecyclerMargins(getResources().getDimensionPixelSize(R.dimen.dp_17), getResources().getDimensionPixelSize(R.dimen.dp_17));
								}
								else if (searchType == ProgramsAdapter.ProgramType.SearchAlbums.ordinal()) {
									resultList.setRecyclerMargins(getResources().getDimensionPixelSize(R.dimen.dp_24), getResources().getDimensionPixelSize(R.dimen.dp_24));
								}
								else if (searchType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
									resultList.setRecyclerMargins(getResources().getDimensionPixelSize(R.dimen.dp_14), getResources().getDimensionPixelSize(R.dimen.dp_14));
								}
							}
						});
					}
				}
				showEmpty(false);
				// The tip changes only on page 1, and a null result forces its total to 0.
				if (tipText != null && page == 1) {
					if (!Utility.stringIsEmpty(keyword)) {
						if (result == null)
							totalText = "0";
						tipText.setText(getContext().getString(R.string.searchresult_tip1, totalText));
					}
					else {
						tipText.setText(R.string.tab_recommend);
					}
				}
				// A non-empty list is appended. A null or empty result on a later page only clears
				// loading and keeps the items already shown, while on page 1 it shows the empty
				// view.
				if (result != null && result instanceof List && ((List) result).size() > 0 || page != 1) {
					if (loading) {
						loading = false;
					}
					if (resultList != null && result != null && result instanceof List && ((List) result).size() > 0) {
						resultList.addData(result);
					}
				}
				else {
					showEmpty(true);
				}
			}
		});
	}

	private void showEmpty(boolean isEmpty) {
		// Does nothing until both the empty message and the list have been found.
		if (emptyView == null || resultList == null) return;
		if (isEmpty) {
			resultList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
			resultList.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Asks the parser plugin's search manager for related videos of the current keyword and page.
	 * With showList false, as called from SearchTask, only the related tab title and keywords
	 * change; true also feeds the list through onSearchResult. Without a search manager, the
	 * related tab shows 0 and the keyword column stays as it was.
	 */
	private void searchRelatedVideos(final boolean showList) {
		if (getContext() instanceof MRBaseActivity && showList && !loading)
			((MRBaseActivity) getContext()).showLoading();
		VideoParserPluginManager manager = PluginFactory.single().getParserPlugin();
		if (manager != null && manager.getSearchManager() != null) {
			final TVSearchManager searchManager = manager.getSearchManager();
			final ITVSearchSource searchSource = new ITVSearchSource() {

				@Override
				public int getPageNumber() {
					// One-based index of the page's first item: page 1 gives 1, page 3 gives 49.
					return 24 * (page - 1) + 1;
				}

				@Override
				public int getPageCount() {
					return pageSize;
				}

				@Override
				public String getKeyword() {
					return keyword;
				}
			};
			Utility.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					searchManager.asyncGetTVSearchResult(searchSource, new ITVSearchCallback() {

						@Override
						public void parseSuccess(ITVSearchSource source, ITVSearchResult searchResult, boolean hasNext) {
							// Results for any keyword other than the current one are dropped.
							if (source != null && source.getKeyword() != null && source.getKeyword().equals(keyword)) {
								if (searchResult != null) {
									if (page == 1) {
										long total = searchResult.getTotal();
										// Totals of 100 or more show as "99+", so 150 gives "99+"
										// and 37 gives "37".
										String itemTex = String.format(getContext().getString(R.string.searchscene_tab_relatedvideoformat), total >= 100 ? "99+" : "" + total);
										setTabTitle(itemTex, 2);
										if (searchType == ProgramsAdapter.ProgramType.ShortVideos.ordinal()) {
											totalText = "" + total;
										}
									}
								}
								List<ITVSearchResultItem> resultItems = new ArrayList<ITVSearchResultItem>();
								if (searchResult != null && searchResult.getItems() != null) {
									List<ITVSearchResultItem> items = searchResult.getItems();
									if (items.size() > 0) {
										// Takes at most pageSize items starting at getPageNumber()
										// - 1, so the returned list is indexed from the first
										// result overall. Page 2 reads indices 24 to 47, and a
										// shorter list yields fewer items or none.
										for (int i = source.getPageNumber() - 1, end = (int) Math.min(i + pageSize, items.size()); i < end; i++) {
											ITVSearchResultItem item = items.get(i);
											if (item != null) {
												resultItems.add(item);
											}
										}
									}
								}
								// listItems is null here, so this only refreshes the keyword
								// column from the plugin's related results.
								if (page == 1) {
									showResults(null, 0, true, true);
								}
								if (showList) {
									onSearchResult(resultItems);
								}
							}
						}

						@Override
						public void parseFailed(ITVSearchSource source, ParserException exception) {
							// Runs before the keyword check, so any failure resets the total while
							// the related tab is active.
							if (searchType == ProgramsAdapter.ProgramType.ShortVideos.ordinal()) {
								totalText = "0";
							}
							if (getContext() == null) return;
							if (source != null && source.getKeyword() != null && source.getKeyword().equals(keyword)) {
								if (page == 1) {
									String itemTex = String.format(getContext().getString(Utility.stringIsEmpty(keyword) ? R.string.searchscene_tab_relatedvideo : R.string.searchscene_tab_relatedvideoformat), "0");
									setTabTitle(itemTex, 2);
								}
								if (showList) {
									onSearchResult(null);
								}
							}
						}
					});
				}
			});
		}
		else {
			showResults(null, 0, true, false);
			String itemTex = String.format(getContext().getString(Utility.stringIsEmpty(keyword) ? R.string.searchscene_tab_relatedvideo : R.string.searchscene_tab_relatedvideoformat), "0");
			setTabTitle(itemTex, 2);
		}
	}

	/**
	 * Index 0 is the web-video tab, 1 the album tab and 2 the related tab; other values are
	 * ignored. The text is set on the UI thread because the callers include background callbacks.
	 */
	private void setTabTitle(final String title, final int index) {
		if (getContext() == null || title == null || index < 0 || getContext() == null) return;
		Utility.runInUIThread(new Runnable() {
			
			@Override
			public void run() {
				switch (index) {
				case 0:
					if (webVideoTab != null) {
						webVideoTab.setText(title);
					}
					break;
				
				case 1:
					if (albumTab != null) {
						albumTab.setText(title);
					}
					break;
					
				case 2:
					if (relatedTab != null) {
						relatedTab.setText(title);
					}
					break;

				default:
					break;
				}
			}
		});
	}

	/**
	 * Builds up to keywordLimit related keywords and may set the web-video tab title. With
	 * updateMovie and a non-null list, the tab shows the total capped at "99+". With updateKey,
	 * distinct item titles come first (source 1). If there are fewer than 8 and a keyword is set,
	 * plugin related titles fill the rest asynchronously (source 2). Duplicates are filtered by
	 * SearchKeyword equality.
	 */
	final void showResults(List<MListItemData> listItems, final int total, boolean updateKey, boolean updateMovie) {
        if (getContext() == null) return;
        final ArrayList<SearchKeyword> relatedWords = new ArrayList<SearchKeyword>(keywordLimit);
        if (updateMovie&&listItems!=null) {
            String itemTex = String.format(getContext().getString(R.string.searchscene_tab_videoformat), total >= 100 ? "99+" : "" + total);
            setTabTitle(itemTex, 0);
        }
        if (updateKey) {
        	if (listItems != null && listItems.size() > 0)
            for (int i = 0; i < listItems.size(); i++) {
                MListItemData item = listItems.get(i);
                if (item != null) {
                    if (!Utility.stringIsEmpty(item.title)) {
                        SearchKeyword keyWrapper = new SearchKeyword(item.title, 1);
                        if (!relatedWords.contains(keyWrapper)) {
                            relatedWords.add(keyWrapper);
                        }
                    }
                }
                // Example: 12 titles containing 2 repeats stop after the eighth distinct title.
                if (relatedWords.size() == keywordLimit)
                    break;
            }
            if (relatedWords.size() < keywordLimit && !Utility.stringIsEmpty(keyword)) {
            	VideoParserPluginManager manager = PluginFactory.single().getParserPlugin();
            	if (manager == null || manager.getSearchManager() == null) {
                    showKeywords(relatedWords);
                    return;
                }
                // Requests keywordLimit related results, so both page fields return 8.
                ITVSearchSource searchSource = new ITVSearchSource() {
                    @Override
                    public int getPageNumber() {
                        return keywordLimit;
                    }
                    @Override
                    public int getPageCount() {
                        return keywordLimit;
                    }
                    @Override
                    public String getKeyword() {
                        return keyword;
                    }
                };
                ITVSearchCallback callback = new ITVSearchCallback() {
                    @Override
                    public void parseSuccess(ITVSearchSource source, ITVSearchResult result, boolean hasNext) {
                        if (source != null && source.getKeyword() != null && source.getKeyword().equals(keyword)) {
                            if (result != null && result.getItems() != null) {
                                List<ITVSearchResultItem> items = result.getItems();
                                int limit = items.size();
                                if (limit > 0) {
		                            for (int i = 0; i < limit; i++) {
		                                ITVSearchResultItem item = items.get(i);
		                                if (item != null) {
		                                    SearchKeyword relatedKeyword = new SearchKeyword(item.getTitle(), 2);
		                                    if (!relatedWords.contains(relatedKeyword)) {
		                                        relatedWords.add(relatedKeyword);
		                                    }
		                                }
		                                if (relatedWords.size() == keywordLimit)
		                                    break;
		                            }
		                        }
                            }
                            // The keywords are shown even if there are still fewer than eight, but
                            // only when the response matches the current keyword.
                            showKeywords(relatedWords);
                        }
                    }

                    @Override
                    public void parseFailed(ITVSearchSource source, ParserException exception) {
                        if (source != null && source.getKeyword() != null && source.getKeyword().equals(keyword)) {
                            showKeywords(relatedWords);
                        }
                    }
                };
                manager.getSearchManager().asyncGetTVRelatedResult(searchSource, callback);
            }
            else {
            	showKeywords(relatedWords);
            }
        }
    }

	/**
	 * Rebuilds the related keyword column on the UI thread. An empty list returns early and leaves
	 * the old keywords in place.
	 */
	private void showKeywords(final ArrayList<SearchKeyword> keywords) {
        if (keywords == null || keywords.size() == 0 || relatedKeyContainer == null) return;
        Utility.runInUIThread(new Runnable() {

            @Override
            public void run() {
                ArrayList<String> keywordStrings = new ArrayList<String>();
                for (int i = 0; i < keywords.size(); i++) {
                    keywordStrings.add(keywords.get(i).getKeyword());
                }
                // remember the focused keyword so it can be focused again after rebuilding
                String temString = null;
                int relatedCount = relatedKeyContainer.getChildCount();
                // The do-while runs once and serves as a block that break can leave. Focus is
                // moved with tempFocusableView.focusOn before the children are removed, and the
                // matching new view requests focus again below.
                do {
                    if (relatedCount <= 0) break;
                    for (int i = 0; i < relatedCount; i++) {
                        TextView child = (TextView) relatedKeyContainer.getChildAt(i);
                        String tem = child.getText().toString();
                        if (keywordStrings.contains(tem) && child.isSelected() && child.isFocused()) {
                            temString = tem;
                            tempFocusableView.focusOn(null);
                            break;
                        }
                    }
                    break;
                } while (true);
                relatedKeyContainer.removeAllViews();
                for (int i = 0; i < keywordStrings.size(); i++) {
                    final String key = keywordStrings.get(i);
                    TextView keyText = new TextView(getContext());
                    keyText.setText(key);
                    keyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.scaleSize(30));
                    keyText.setPadding(DimenUtil.scaleSize(20), DimenUtil.scaleSize(0), DimenUtil.scaleSize(20), DimenUtil.scaleSize(0));
                    keyText.setTextColor(getResources().getColor(R.color.color_white_alpha_alpha30));
                    // setBackground is used above API 16 and setBackgroundDrawable otherwise.
                    if (Build.VERSION.SDK_INT > 16)
                        keyText.setBackground(getResources().getDrawable(R.drawable.bg_searchresultkeybg));
                    else
                        keyText.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_searchresultkeybg));
                    keyText.setFocusable(true);
                    keyText.setFocusableInTouchMode(true);
                    keyText.setSingleLine();
                    keyText.setEllipsize(TruncateAt.END);
                    keyText.setGravity(Gravity.CENTER_VERTICAL);
                    keyText.setOnClickListener(SearchResultView.this);
                    keyText.setOnFocusChangeListener(SearchResultView.this);
                    keyText.setOnTouchListener(touchListener);
                    // Each keyword fills the container width and is 72 scaled pixels tall.
                    LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimenUtil.scaleSize(72));
                    keyParams.setMargins(DimenUtil.scaleSize(0), DimenUtil.scaleSize(0), DimenUtil.scaleSize(0), 0);
                    if (relatedKeyContainer != null) {
                        relatedKeyContainer.addView(keyText, keyParams);
                        if (temString != null && temString.equals(key)) {
                            keyText.setSelected(true);
                            keyText.requestFocus();
                        }
                        else
                            keyText.setSelected(false);
                    }
                }
            }

        });
    }

	/**
	 * Album count with the same cap, so 250 shows "99+".
	 */
	private void setAlbumCount(int count) {
		if (getContext() != null) {
			String itemTex = String.format(getContext().getString(R.string.searchscene_tab_relatedalbumformat), count >= 100 ? "99+" : "" + count);
			setTabTitle(itemTex, 1);
		}
	}

	/**
	 * Turns touches on keywords and tabs into focus plus click: ACTION_DOWN focuses and presses
	 * the view, and ACTION_UP releases and clicks it. Both are consumed, so the onFocusChange
	 * styling also shows on touch screens. Tabs use requestFocusFromTouch, while keyword views are
	 * focusable in touch mode and use requestFocus. Other actions, such as moves, return false.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (DimenUtil.isChildOf(relatedKeyContainer, v)) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.requestFocus();
					v.setPressed(true);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setPressed(false);
					v.performClick();
					return true;
				}
			}
			else if (v == webVideoTab || v == albumTab || v == relatedTab) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.requestFocusFromTouch();
					v.setPressed(true);
					return true;
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setPressed(false);
					v.performClick();
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public void onClick(View v) {
	    // Paging is reset only when a tab click starts a new search.
		if (v == webVideoTab) {
			// The clicked tab's own color comes from onFocusChange, which gives selectedTab
			// colorSelected when focus leaves it.
			selectedTab = webVideoTab;
			boolean isKeywordEmpty = Utility.stringIsEmpty(keyword);
			albumTab.setTextColor(getResources().getColor(isKeywordEmpty ? colorDimmest : colorDim));
			relatedTab.setTextColor(getResources().getColor(isKeywordEmpty ? colorDimmest : colorDim));
			albumTab.setSelected(false);
			relatedTab.setSelected(false);
			// Clicking the tab that is already active keeps the current list and page.
			if (searchType != ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
				searchType = ProgramsAdapter.ProgramType.WebVideos.ordinal();
				page = 1;
				loading = false;
				String tempKeyword = keyword;
				search(endsWithChinese(keyword) ? 3 : 2);
			}
		}
		else if (v == albumTab) {
			selectedTab = albumTab;
			webVideoTab.setTextColor(getResources().getColor(colorDim));
			relatedTab.setTextColor(getResources().getColor(colorDim));
			webVideoTab.setSelected(false);
			relatedTab.setSelected(false);
			if (searchType != ProgramsAdapter.ProgramType.SearchAlbums.ordinal()) {
				searchType = ProgramsAdapter.ProgramType.SearchAlbums.ordinal();
				page = 1;
				loading = false;
				String tempKeyword = keyword;
				search(5);
			}
		}
		else if (v == relatedTab) {
			selectedTab = relatedTab;
			albumTab.setTextColor(getResources().getColor(colorDim));
			webVideoTab.setTextColor(getResources().getColor(colorDim));
			albumTab.setSelected(false);
			webVideoTab.setSelected(false);
			if (searchType != ProgramsAdapter.ProgramType.ShortVideos.ordinal()) {
				searchType = ProgramsAdapter.ProgramType.ShortVideos.ordinal();
				page = 1;
				loading = false;
				searchRelatedVideos(true);
			}
		}
		else if (v instanceof TextView) {
			if (DimenUtil.isChildOf(relatedKeyContainer, v) && inputCharListener != null) {
				final TextView text = (TextView) v;
				inputCharListener.onCharInput(text.getText());
			}
		}
	}

	@Override
	public void onItemFocused(View view, int position) {
		// Acts on an item the adapter reports. MData items handle themselves with the "Search"
		// source and the keyword, and plugin search items open WebVideoUrlParserActivity. The
		// parser item and the video title are passed through static pending fields that are set
		// before startActivity. Any Throwable along the way is caught and ignored.
		if (resultAdapter != null) {
			Object object = resultAdapter.getItemAt(position);
			if (object instanceof MData) {
				((MData) object).handleData(getContext(), "Search", keyword);
			}
			else if (object instanceof ITVSearchResultItem) {
				ITVSearchResultItem searchItem = (ITVSearchResultItem) object;
				try {
					String srcShortUrlExt = "";
					String srcShortUrl = "";
					JSONObject extraObj = searchItem.getExtraInfo();
					// srcShortUrlExt and srcShortUrl stay empty strings when the extra info lacks
					// them.
					if (extraObj != null && extraObj.length() > 0) {
						if (extraObj.has("srcShortUrlExt")) {
							srcShortUrlExt = extraObj.getString("srcShortUrlExt");
						}
						if (extraObj.has("srcShortUrl"))
							srcShortUrl = extraObj.getString("srcShortUrl");
					}
					final WebpageVideo webPageVideo = new WebpageVideo(searchItem.getUrl(), srcShortUrlExt, srcShortUrl, searchItem.getTitle());
					final UrlParserItem parserItem = new UrlParserItem(webPageVideo.getTitle(), webPageVideo.getPageUrl(), webPageVideo.getSiteName(), webPageVideo.getSiteUrl(), true, -1);
					final ArrayList<WebVideoSource> sourceItems = new ArrayList<WebVideoSource>();
					sourceItems.add(new WebVideoSource(parserItem, -1));
					parserItem.setWebVideoSourceItems(sourceItems);
					Intent intent = new Intent(getContext(), WebVideoUrlParserActivity.class);
					intent.putExtra("mediaUrl", 1);
					intent.putExtra("choiceMethod", 0);
					WebVideoItem data = new WebVideoItem();
					data.videoTitle = parserItem.mTitle == null ? "" : parserItem.mTitle;
					WebVideoUrlParserActivity.pendingVideoItem = data;
					intent.putExtra("statId", -93);
					WebVideoUrlParserActivity.pendingParserItem = parserItem;
					getContext().startActivity(intent);
				} catch (Throwable t) {
					
				}
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Focus gives a tab white text and the selected state. When focus leaves, the active tab
		// keeps colorSelected and the others go dim.
		if (view == webVideoTab || view == albumTab || view == relatedTab) {
			((TextView) view).setSelected(hasFocus);
			if (hasFocus) {
				((TextView) view).setTextColor(getResources().getColor(colorFocused));
			}
			else {
				if (view == selectedTab) {
					((TextView) view).setTextColor(getResources().getColor(colorSelected));
				}
				else {
					((TextView) view).setTextColor(getResources().getColor(colorDim));
				}
			}
		}
		// A focused keyword scrolls its text as a marquee without end (-1). TextView runs a
		// marquee only while selected, hence setSelected(true). Losing focus restores the end
		// ellipsis.
		if (view instanceof TextView && DimenUtil.isChildOf(relatedKeyContainer, view)) {
			TextView focusedTextView = (TextView) view;
			if (hasFocus) {
				focusedTextView.setMarqueeRepeatLimit(-1);
				focusedTextView.setEllipsize(TruncateAt.MARQUEE);
				focusedTextView.setSelected(true);
			}
			else {
				focusedTextView.setEllipsize(TruncateAt.END);
				focusedTextView.setSelected(false);
			}
			focusedTextView.setTextColor(getResources().getColor(hasFocus ? R.color.color_white_real : R.color.color_white_alpha_alpha30));
		}
		// Remembers the last focused view in the keyword area so that focusSearch and
		// getFocusTarget can return to it.
		if (DimenUtil.isChildOf(keywordsContainer, view) && hasFocus) {
			lastFocusedView = view;
		}
	}

    @Override
    public View focusSearch(View focused, int focusDirection) {
        View view = null;
        if (DimenUtil.isChildOf(keywordsContainer, focused)) {
        	// Up and down inside the keyword area block focus from entering the results, so
        	// movement stays in the keyword column. Left or right unblocks the results again.
        	if (focusDirection == View.FOCUS_DOWN || focusDirection == View.FOCUS_UP) {
        		if (resultContainer != null)
        			resultContainer.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        		if (keywordsContainer != null)
        			keywordsContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            	view = super.focusSearch(focused, focusDirection);
				// When moving down from a related keyword leaves relatedKeyContainer, the focused
				// view bounces by 10% of its height for 75 ms and back. The view that the search
				// found is still returned.
				if (!DimenUtil.isChildOf(relatedKeyContainer, view) && DimenUtil.isChildOf(relatedKeyContainer, focused) && focusDirection == View.FOCUS_DOWN) {
		            // short bounce to show that focus cannot move further down
		            focused.clearAnimation();
		            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0.1f);
		            animation.setDuration(75);
		            animation.setRepeatCount(1);
		            animation.setRepeatMode(Animation.REVERSE);
		            animation.setFillAfter(true);
		            focused.startAnimation(animation);
	            }
        	}
        	else {
	        	if (resultContainer != null)
        			resultContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
	        	view = super.focusSearch(focused, focusDirection);
        	}
        	
        } else if (DimenUtil.isChildOf(resultContainer, focused)) {
        	view = super.focusSearch(focused, focusDirection);
        	// Moving up out of the results returns null, so focus stays in the results. Moving
        	// from the results into the keyword area goes to lastFocusedView when one is
        	// remembered.
        	if (focusDirection == View.FOCUS_UP && !DimenUtil.isChildOf(resultContainer, view)) {
        		view = null;
        	} else if (DimenUtil.isChildOf(keywordsContainer, focused) && !DimenUtil.isChildOf(keywordsContainer, view)) {
        		lastFocusedView = focused;
        	} else if (!DimenUtil.isChildOf(keywordsContainer, focused) && DimenUtil.isChildOf(keywordsContainer, view) && lastFocusedView != null) {
        		view = lastFocusedView;
        	}
        } else {
        	view = super.focusSearch(focused, focusDirection);
        }
        return view;
    }

	/**
	 * Picks where focus should enter this view: the last focused keyword-area view, otherwise the
	 * first focusable tab in the order video, album, related. Returns null if none of them
	 * qualifies.
	 */
	public final View getFocusTarget() {
		View lastFocus = null;
		if (lastFocusedView != null)
			lastFocus = lastFocusedView;
		else if (webVideoTab.isFocusable())
			lastFocus = webVideoTab;
		else if (albumTab.isFocusable())
			lastFocus = albumTab;
		else if (relatedTab.isFocusable())
			lastFocus = relatedTab;
		return lastFocus;
	}
}
