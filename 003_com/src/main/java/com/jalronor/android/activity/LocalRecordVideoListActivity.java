package com.jalronor.android.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.util.ImageLoader2;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.adapter.ProgramListAdapter;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.MyFavorite;
import com.jalronor.android.model.NavCondition;
import com.jalronor.android.model.VideoDataType;
import com.jalronor.android.model.VodPlayListHistory;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCondition;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.NavigationView;
import com.jalronor.android.view.ProgramsListView;
import com.jalronor.android.view.TempFocusableView;
import com.jalronor.android.view.widget.MoliRecyclerView;
import com.jalronor.android.view.widget.SearchFocusRelativeLayout;
import com.jalronor.android.view.widget.DialogBuilder;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists locally recorded play history or favorites, selected by categoryId and split into tabs by
 * navigation conditions. The list is reloaded when play position, favorites or single-video data
 * change.
 */
public class LocalRecordVideoListActivity extends MRBaseActivity implements MRObserver {
    //用于区分是显示刚进入列表时‘播放历史’还是‘我的收藏’的数据，categoryId为-99表示‘播放历史’,-98表示‘我的收藏’
    int categoryId;
    private TextView categoryTitleView;
    private ImageView backImageView;

    private TextView hintInfoView;
    private TempFocusableView recordTempFocusView;
    private SearchFocusRelativeLayout leftContentView;

    NavigationView navigationView;
    private int initialCategoryId = -1;


    WebVideoCondition currentCondition = null;
    ProgramsListView videosListView ;


    /**
     * Web videos are the list type until a condition with paramValue "2" selects albums.
     */
    private int listType = ProgramsAdapter.ProgramType.WebVideos.ordinal();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.localrecordvideolist_activity);
        hintInfoView = (TextView) findViewById(R.id.HintInfoView);
        categoryTitleView = (TextView) findViewById(R.id.CategoryTitleView);
        navigationView = (NavigationView) findViewById(R.id.NavigationLayout);
        navigationView.setItemLayout(getDimensionPixel(R.dimen.dp_196), getDimensionPixel(R.dimen.dp_40), getDimensionPixel(R.dimen.dp_60), getDimensionPixel(R.dimen.dp_68), getDimensionPixel(R.dimen.dp_4),getDimensionPixel(R.dimen.dp_4),getDimensionPixel(R.dimen.dp_4));
        videosListView  = (ProgramsListView) findViewById(R.id.VideosListView);
        recordTempFocusView = (TempFocusableView) findViewById(R.id.RecordTempFocusView);
        backImageView = (ImageView) findViewById(R.id.BackImageView);
        leftContentView = (SearchFocusRelativeLayout) findViewById(R.id.LeftContentView);
        // The on-screen back button is shown only on non-TV devices.
        backImageView.setVisibility(Utility.isTV() ? View.GONE : View.VISIBLE);

        // Every listener here, including the back button and the focus interceptor, is attached
        // only if the adapter already exists at creation time.
        if (videosListView != null && videosListView.getAdapter() != null) {
            videosListView.getAdapter().setItemFocusListener(new MoliRecyclerView.ItemFocusListener() {
                @Override
                public void onItemFocused(View view, int position) {
                    if (videosListView.getAdapter() != null && videosListView.getAdapter().getItemCount() >= 0) {
                        Object itemData = videosListView.getAdapter().getItemAt(position);
                        if (itemData != null && itemData instanceof MListItemData) {
                            ((MListItemData) itemData).handleData(LocalRecordVideoListActivity.this, "LocalRecordVideoListActivity", null);
                        }
                    }
                }
            });
            videosListView.getAdapter().setLongClickFilter(new MoliRecyclerView.PositionFilter() {
                @Override
                public boolean accept(int position) {
                    // Long-click opens the item menu only on non-TV devices; on TV the MENU key in
                    // dispatchKeyEvent opens it.
                    if (videosListView != null && videosListView.getAdapter() != null
                            && videosListView.getAdapter().getItemCount() > 0 && !Utility.isTV()) {
                        Object data = videosListView.getAdapter().getItemAt(position);
                        if (data != null && data instanceof MListItemData) {
                            showItemMenu(((MListItemData)data));
                            return true;
                        }
                    }
                    return false;
                }
            });
            videosListView.getRecyclerView().setScrollListener(new MoliRecyclerView.ScrollListener() {

                @Override
                public void onScrollStateChanged(MoliRecyclerView view, int scrollState) {
                    Utility.LogD("Debug", "scrollState = " + scrollState);
                    switch (scrollState) {
                        // Event tracking is paused while the list moves. On idle the visible range
                        // is tracked before tracking resumes.
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            ImageLoader2.getInstance().pause();
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            ImageLoader2.getInstance().setVisibleRange(view.getFirstVisiblePosition(), view.getLastVisiblePosition());
                            ImageLoader2.getInstance().resume();
                            // Phones check for the end-of-list toast on the idle scroll state; TV
                            // checks it in onScrollIdle below.
                            if (!Utility.isTV()) {
                                showLoadingPopup();
                            }
                            if (videosListView.getAdapter() != null) {
                                videosListView.getAdapter().recycleHolders();
                            }
                            break;
                        default:
                            break;
                    }
                }
                @Override
                public void onScrolled(MoliRecyclerView view, int dy) {

                }

                @Override
                public void onScrollIdle() {

                    if (Utility.isTV()) {
                        showLoadingPopup();
                    }
                }
            });

            backImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            leftContentView.setFocusSearchInterceptor(new SearchFocusRelativeLayout.FocusSearchInterceptor() {
                @Override
                public View search(View currentView, int direction) {
                    // Focus is pushed into the list only when moving right out of the navigation
                    // and the list is loaded and non-empty. The request is posted and rechecked,
                    // and the interceptor returns null in every case.
                    if (DimenUtil.isChildOf(navigationView, currentView) && direction == View.FOCUS_RIGHT) {
                        if (videosListView.getAdapter() != null && videosListView.getAdapter().getItemCount() > 0 && listLoaded) {
                            videosListView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (videosListView.getRecyclerView() != null && videosListView.getAdapter() != null
                                            && videosListView.getAdapter().getItemCount() > 0) {
                                        videosListView.getRecyclerView().requestFocus();
                                    }
                                }
                            });
                        }
                    }
                    return null;
                }
            });
        }
    }


    protected final void showLoadingPopup() {
        int itemCount =videosListView.getRecyclerView().getAdapter().getItemCount();
        if (videosListView != null && videosListView.getRecyclerView() != null && videosListView.getAdapter() != null
                && itemCount >= 0) {
            GridLayoutManager lmn = (GridLayoutManager)videosListView.getRecyclerView().getLayoutManager();
            int lastVisibleItemPosition = lmn.findLastVisibleItemPosition();

            // The operator && binds tighter than ||, so this reads (TV and near the end) or (phone
            // and last item visible). On TV the selected position must be at or past itemCount -
            // columnCount - 1, and the last visible item must be one of the final two. For
            // example, with 20 items and 5 columns the selection must be 14 or more and the last
            // visible position 18 or 19. On a phone only the last visible position counts, and it
            // must be 19.
            if ((Utility.isTV() && videosListView.getRecyclerView().getSelectedPosition() >= itemCount - videosListView.getAdapter().getSpanCount() - 1)
                    && (lastVisibleItemPosition == itemCount - 2 || lastVisibleItemPosition == itemCount - 1)
                    || !Utility.isTV() && lastVisibleItemPosition == itemCount - 1) {

                DimenUtil.showToast(
                        this,
                        getResources().getString(
                                Utility.isTV() ? R.string.toast_listloadcomplete : R.string.toast_listloadcomplete_phone));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    // categoryId is read here rather than in onCreate, so it stays 0 until this
                    // posted runnable runs. notify() ignores 0, and the observers below are only
                    // added after this assignment.
                    categoryId = getIntent().getIntExtra("categoryId", 0);
                    categoryTitleView.setText(getIntent().getStringExtra("categoryTitle"));

                    String hintText = "";
                    if (categoryId == -99) {
                        hintText = getResources().getString(Utility.isTV() ? R.string.delete_item_byclickmenu : R.string.delete_item_bylongclick);
                    } else if (categoryId == -98) {
                        hintText = getResources().getString(Utility.isTV() ? R.string.cancel_collect_byclickmenu : R.string.cancel_collect_bylongclick);
                    }
                    if (!Utility.stringIsEmpty(hintText) && hintInfoView != null) {
                        if (Utility.isTV()) {
                            SpannableString spanableInfo = new SpannableString(hintText);
                            // Colours characters 2 and 3 of the hint, since the end index 4 is
                            // exclusive. setSpan throws if the localized hint text is shorter than
                            // 4 characters, so the TV hint strings must keep at least that length.
                            spanableInfo.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue)), 2,4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                            hintInfoView.setText(spanableInfo);
                        } else {
                            hintInfoView.setText(hintText);
                        }
                    }

                    // Navigation conditions come from the user_nav_json string resource. Each
                    // non-null one becomes a tab whose tag is the condition itself.
                    final NavCondition navCondition = NavCondition.parseJson(JsonUtil.getJsonObject(
                            getResources().getString(R.string.user_nav_json)));

                    Utility.runInUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (navigationView != null && navCondition != null && navCondition.getConditionItems() != null && navCondition.getConditionItems().size() > 0) {
                                View emptyView = findViewById(R.id.emptyMessage);
                                emptyView.bringToFront();
                                emptyView.setVisibility(View.GONE);
                                navigationView.setVisibility(View.VISIBLE);
                                int conditionSize = navCondition.getConditionItems().size();
                                List<String> conditionNames = new ArrayList<String>();
                                List<Object> conditionTags = new ArrayList<Object>();
                                for (int i=0; i<conditionSize; i++) {
                                    WebVideoCondition condition = (WebVideoCondition) navCondition.getConditionItems().get(i);
                                    if (condition != null) {
                                        conditionNames.add(condition.name);
                                        conditionTags.add(condition);
                                    }
                                }
                                navigationView.setFocusSearchInterceptor(new NavigationView.ItemTagListener() {
                                    @Override
                                    public void onTagSelected(Object data) {
                                        // Re-selecting the condition already shown does nothing;
                                        // only a different condition triggers a reload with
                                        // loading shown and a network refresh.
                                        if (data != null && data instanceof WebVideoCondition
                                                && (currentCondition == null || !currentCondition.equals((WebVideoCondition)data))) {
                                            View emptyView = findViewById(R.id.emptyMessage);
                                            emptyView.bringToFront();
                                            emptyView.setVisibility(View.GONE);
                                            reloadList(categoryId, (WebVideoCondition) data, true, true);
                                            return;
                                        }
                                    }
                                });
                                navigationView.setItemsWithTags(new ArrayList<String>(conditionNames), new ArrayList<Object>(conditionTags), 0);
                                navigationView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (navigationView.getScrollView() != null) {
                                            navigationView.getScrollView().requestFocus();
                                        }
                                    }
                                });
                                if (navigationView != null && conditionNames.size() > 0) {
                                    // During setup, the first list load comes from this click
                                    // through the tag listener. reloadList is not called anywhere
                                    // else on this path.
                                    navigationView.clickSelectedItem();
                                }
                            } else {
                                // With no conditions, the navigation is hidden, the empty message
                                // is shown, and loading is hidden because no reload will run.
                                navigationView.setVisibility(View.GONE);
                                View emptyView = findViewById(R.id.emptyMessage);
                                emptyView.bringToFront();
                                emptyView.setVisibility(View.VISIBLE);
                                hideLoading();
                            }
                        }
                    });


                    // All four observers are registered only after categoryId and the navigation
                    // are set up. They are removed together in onDestroy.
                    ObserverManager.getInstance().addObserver("notify_myfavorite_changed", LocalRecordVideoListActivity.this);
                    ObserverManager.getInstance().addObserver("notify_webvideoplayposition_changed", LocalRecordVideoListActivity.this);
                    ObserverManager.getInstance().addObserver("notify_singlewebvideo_changed", LocalRecordVideoListActivity.this);
                    ObserverManager.getInstance().addObserver("notify_fliptopic_playitem_recent", LocalRecordVideoListActivity.this);
                }
            });
        }
    }
    /**
     * Read by the navigation focus interceptor to tell whether the list is ready to receive focus.
     */
    boolean listLoaded = false;
    final synchronized void reloadList(final int categoryId, final WebVideoCondition condition, boolean showLoading, final boolean needRefreshNet) {
        if (videosListView == null) {
            return;
        }

        if (showLoading) {
            showLoading();
        }

        Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
                // When focus is to be restored after a reload, the temporary focus target is reset
                // first.
                if (needsFocusRestore ) {
                    recordTempFocusView.focusOn(null);
                }
                // listLoaded stays false from the start of a reload until data is posted to the
                // adapter. While false, moving right from the navigation does not push focus into
                // the list.
                listLoaded = false;
                if (condition != null && (currentCondition == null || !currentCondition.equals(condition))) {
                    currentCondition = condition;
                    // paramValue "2" selects the album list and any other value selects web
                    // videos. listType only changes when the condition differs from
                    // currentCondition.
                    if ("2".equals(condition.paramValue)) {
                        listType = ProgramsAdapter.ProgramType.Albums.ordinal();
                    } else {
                        listType = ProgramsAdapter.ProgramType.WebVideos.ordinal();
                    }
                }
                if (handler != null) {
                    // This drops every pending callback on the shared handler. Queued setSource or
                    // addData posts from an earlier reload are discarded, but so is anything else
                    // still waiting on this handler.
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Column count per list type: WebVideos use 5, Albums and Topic use 3,
                            // and any other type uses 1.
                            videosListView.setSource(listType, listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()? 5: (listType == ProgramsAdapter.ProgramType.Albums.ordinal() || listType  == ProgramsAdapter.ProgramType.Topic.ordinal())? 3: 1);
                        }
                    });
                }
                // This snapshot is taken for the margin runnable and the background loader below.
                // The setSource runnable above reads the listType field itself when it runs.
                final int fListType  = listType;
                if (videosListView != null && handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (fListType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                                videosListView.setRecyclerMargins(getDimensionPixel(R.dimen.dp_30), getDimensionPixel(R.dimen.dp_42));
                            } else if (fListType == ProgramsAdapter.ProgramType.Albums.ordinal() || fListType == ProgramsAdapter.ProgramType.Topic.ordinal()) {
                                videosListView.setRecyclerMargins(getDimensionPixel(R.dimen.dp_19), getResources().getDimensionPixelSize(R.dimen.dp_31));
                            }
                        }
                    });
                }
                Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        String webLiveData = "";
                        if (fListType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                            webLiveData = WebVideoPlayList.getLocalRecordWebVideoData(categoryId);
                        } else {
                            webLiveData = WebVideo.getLocalRecordWebVideoData(categoryId);
                        }

                        if (!Utility.stringIsEmpty(webLiveData)) {
                            JSONArray jsonVideos = null;
                            int dataCount = 0;
                            if (fListType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                                // Web videos pass 3 and albums pass 6 as the second argument to
                                // parseMListItemData. Any other list type passes 0.
                                dataCount = 3;
                            } else if (fListType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                                dataCount = 6;
                            }
                            JSONObject jsonObject =  JsonUtil.getJsonObject(webLiveData);
                            if (jsonObject != null) {
                                // Three JSON shapes are accepted: video_list.videos, a top-level
                                // videos array, or a top-level list array. Anything else leaves
                                // jsonVideos null.
                                if (jsonObject.has("video_list")) {
                                    jsonObject = JsonUtil.getJsonObject(jsonObject, "video_list");
                                    jsonVideos = JsonUtil.getJsonArray(jsonObject, "videos");
                                }else if (jsonObject.has("videos")) {
                                    jsonVideos = JsonUtil.getJsonArray(jsonObject, "videos");
                                } else if (jsonObject.has("list")) {
                                    jsonVideos = JsonUtil.getJsonArray(jsonObject, "list");
                                }
                            }
                            final List<MListItemData> mData = MListItemData.parseMListItemData(jsonVideos, dataCount);
                            if (mData != null && mData.size() != 0) {
                                hideLoading();
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videosListView != null && videosListView.getAdapter() != null) {
                                                videosListView.addData(mData);
                                                listLoaded = true;
                                                if (needsFocusRestore && videosListView.getRecyclerView() != null && handler != null) {
                                                    // The 30 ms delay lets addData lay out before focus
                                                    // moves. Focus goes to the first item when data
                                                    // arrived, otherwise back to the navigation.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mData != null && mData.size() > 0) {
                                                                videosListView.getRecyclerView().setSelectedPosition(0);
                                                                videosListView.getRecyclerView().requestFocus();
                                                            } else if (navigationView != null && navigationView.getScrollView() != null){
                                                                navigationView.getScrollView().requestFocus();
                                                            }
                                                        }
                                                    }, 30);
                                                }
                                            }
                                            // The flag is cleared even when the adapter is
                                            // missing, so a later reload does not restore focus
                                            // unless the flag is set again.
                                            needsFocusRestore = false;
                                        }
                                    });
                                }

                            } else {
                                hideLoading();
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (videosListView != null && videosListView.getAdapter() != null) {
                                                videosListView.addData(null);
                                                listLoaded = true;
                                                if (needsFocusRestore && videosListView.getRecyclerView() != null && handler != null) {
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mData != null && mData.size() > 0) {
                                                                videosListView.getRecyclerView().setSelectedPosition(0);
                                                                videosListView.getRecyclerView().requestFocus();
                                                            } else if (navigationView != null && navigationView.getScrollView() != null){
                                                                navigationView.getScrollView().requestFocus();
                                                            }
                                                        }
                                                    }, 30);
                                                }
                                            }
                                            needsFocusRestore = false;
                                        }
                                    });
                                }

                            }

                            //播放历史记录，刷新数据
                            if (categoryId == -99) {
                                // The network refresh runs only when the caller asked for it and
                                // local data is non-empty. Only tab selection passes true; every
                                // reload triggered by notify() or the item menu passes false.
                                if (needRefreshNet &&  mData != null && mData.size() > 0 ) {
                                    Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            ArrayList<Integer> videoIds = WebVideo.getRecentlyWebVideoIds();
                                            // Only the first 20 ids are sent. With 35 ids the
                                            // sublist is 0..19; with 5 ids all five are sent, and
                                            // an empty list sends an empty sublist. The
                                            // notification name passed here is the one handled in
                                            // notify() to patch label and image in place.
                                            WebVideoContext.shareInstance.getUpgradeAttentionAndRecentlyVideoList(videoIds.subList(0, Math.min(20,videoIds.size())), null,
                                                    "notify_singlewebvideo_changed");
                                        }
                                    });
                                }
                            } else if (categoryId == -98) {
                                if (needRefreshNet && mData != null && mData.size() > 0) {
                                    Utility.runInBackgroundOnNewCachedThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            ArrayList<Integer> videoIds = WebVideo.getMyFavoriteWebVideoIds();
                                            WebVideoContext.shareInstance.getUpgradeAttentionAndRecentlyVideoList(videoIds.subList(0, Math.min(20,videoIds.size())), null,
                                                    "notify_singlewebvideo_changed");
                                        }
                                    });
                                }
                            }
                        } else {
                            hideLoading();
                            if (handler != null) {
                                // mData is always null in this branch, so the delayed focus step
                                // always falls through to the navigation scroll view.
                                final List<MListItemData> mData = null;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (videosListView != null && videosListView.getAdapter() != null) {
                                            videosListView.addData(mData);
                                            listLoaded = true;
                                            if (needsFocusRestore && videosListView.getRecyclerView() != null && handler != null) {
                                                handler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mData != null && mData.size() > 0) {
                                                            videosListView.getRecyclerView().setSelectedPosition(0);
                                                            videosListView.getRecyclerView().requestFocus();
                                                        } else if (navigationView != null && navigationView.getScrollView() != null){
                                                            navigationView.getScrollView().requestFocus();
                                                        }
                                                    }
                                                }, 30);
                                            }
                                        }
                                        needsFocusRestore = false;
                                    }
                                });
                            }

                        }
                    }
                });
            }
        });
    }


    @Override
    protected void onDestroy() {
        ObserverManager.getInstance().removeObserver(this);
        dismissLoadingPopup();
        super.onDestroy();
    }

    /**
     * Set to true by notify() and the item menu just before a reload. Only the data-applied step
     * in reloadList clears it again.
     */
    boolean needsFocusRestore = false;
    @Override
    public void notify(String name, Object sender, Object param) {
        // Notifications are ignored once the activity is destroyed or has no handler.
        if (isActivityDestroyed() || handler == null) return;
        if ("notify_myfavorite_changed".equals(name)) {
            if (categoryId == -98) {
                needsFocusRestore = true;
                reloadList(-98, currentCondition, false, false);
            }
        } else if("notify_webvideoplayposition_changed".equals(name)) {//播放历史发生变化
            // Play-history reloads here apply only to the WebVideos list and only when the sender
            // is not "notifyed". The album list is reloaded through
            // notify_fliptopic_playitem_recent instead.
            if (categoryId == -99 && !"notifyed".equals(sender) && listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                needsFocusRestore = true;
                reloadList(-99, currentCondition, false, false);
            }
        } else if("notify_singlewebvideo_changed".equals(name)) {
            if (videosListView != null && videosListView.getAdapter() != null && videosListView.getAdapter().getItemCount() > 0) {
                // Only the first item whose id matches is updated. Its fields are changed and the
                // row refreshed on the handler's thread.
                if (param == null || !(param instanceof WebVideo)) return;
                List webs = videosListView.getAdapter().getItems();
                final WebVideo webVideo = (WebVideo) param;
                if (webs == null || webs.size() <= 0) return;
                for(int i=0; i< webs.size(); i++) {
                    if (webs.get(i) != null && webs.get(i) instanceof MListItemData) {
                        final MListItemData temp = (MListItemData)webs.get(i);
                        if (temp.id == webVideo.id) {
                            if (handler != null) {
                                final int position = i;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        temp.label = webVideo.label;
                                        temp.imgUrl = webVideo.icon;
                                        videosListView.getAdapter().notifyItemChanged(position);
                                    }
                                });
                            }
                            break;
                        }
                    }
                }
            }
        } else if ("notify_fliptopic_playitem_recent".equals(name)) {
            // Only the album view of play history reloads on this notification.
            if (categoryId == -99 && listType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                needsFocusRestore = true;
                reloadList(-99, currentCondition, false, false);
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // MENU is handled on key up only while the list itself holds focus and has items. The
        // event is consumed even when the selected item is not an MListItemData.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            if (videosListView != null && videosListView.getAdapter() != null
                    && videosListView.getAdapter().getItemCount() > 0 && videosListView.getRecyclerView() != null &&  videosListView.getRecyclerView().isFocused()) {
                int position = videosListView.getRecyclerView().getSelectedPosition();
                Object data = videosListView.getAdapter().getItemAt(position);
                if (data != null  && data instanceof MListItemData) {
                    showItemMenu((MListItemData) data);
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Only play history (-99) and favorites (-98) have an item menu; other categories show
     * nothing.
     */
    private void showItemMenu(final MListItemData item) {
        if (item == null || handler == null) return;
        if (categoryId == -99) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed()) return;
                    try {
                        new DialogBuilder(
                                LocalRecordVideoListActivity.this, R.layout.dialog_simple_layout)
                                .setTitle(item.title)
                                .setButton(R.id.DialogButton1,
                                        listType == ProgramsAdapter.ProgramType.Albums.ordinal()? R.string.user_deletevodplaylist: R.string.user_deletevideoitem, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The deletion and reload request run on a new
                                                // thread; reloadList itself hands its UI work back
                                                // to the UI thread.
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                                                            WebPlayHistory.deletePlayHistory(item.id);
                                                            WebVideo.checkWebVideo(item.id);
                                                        } else if (listType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                                                            VodPlayListHistory.deleteHistory(item.id);
                                                            WebVideoPlayList.checkVodPlayList(item.id);
                                                        }
                                                        if (listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()
                                                                || listType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                                                                needsFocusRestore = true;
                                                                reloadList(categoryId, currentCondition, true, false);
                                                        }
                                                            // This notification is sent for every list type,
                                                            // including types that do not reload above.
                                                            ObserverManager.getInstance().notify(
                                                                    "notify_webvideoplayhistory_changed", null, null);

                                                    }
                                                }.start();
                                            }
                                        })
                                .setButton(R.id.DialogButton2, R.string.user_deleteallvideos, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                if (listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                                                    // The history is read before it is cleared, so the
                                                    // ids are still known for the checkWebVideo pass
                                                    // afterwards. Reversing the two calls would leave
                                                    // nothing to check.
                                                    ArrayList<WebVideo> history = WebVideo.getRecentWebVideo();
                                                    WebPlayHistory.clearHistory();
                                                    if (history!= null && history.size() >0) {
                                                        for(WebVideo item: history) {
                                                            if (item != null) {
                                                                WebVideo.checkWebVideo(item.id);
                                                            }
                                                        }
                                                    }
                                                } else if (listType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                                                    // The same order applies here: the playlists are
                                                    // fetched before VodPlayListHistory is cleared, so
                                                    // their ids can still be checked.
                                                    ArrayList<WebVideoPlayList> playlist = WebVideoPlayList.getLocalWebVideoPlayList(-99);
                                                    VodPlayListHistory.clearHistory();
                                                    if (playlist != null) {
                                                        for(WebVideoPlayList item: playlist) {
                                                            WebVideoPlayList.checkVodPlayList(item.getId());
                                                        }
                                                    }
                                                }
                                                if (listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()
                                                        || listType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                                                    needsFocusRestore = true;
                                                    reloadList(categoryId, currentCondition, true, false);
                                                }
                                                ObserverManager.getInstance().notify(
                                                        "notify_webvideoplayhistory_changed", null, null);

                                            }
                                        }.start();
                                    }
                                })
                                .createDialog((View.OnClickListener) null).show();
                    } catch (Throwable e) {
                    }
                }
            });

        } else if (categoryId == -98) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed()) return;
                    try {
                        new DialogBuilder(
                                LocalRecordVideoListActivity.this, R.layout.dialog_simple_layout)
                                .setTitle(item.title)
                                .setButton(R.id.DialogButton1,
                                        R.string.user_cancel_attention, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                new Thread() {
                                                    @Override
                                                    public void run() {
                                                        if (listType == ProgramsAdapter.ProgramType.WebVideos.ordinal()) {
                                                            MyFavorite.deleteFavorite(item.id, VideoDataType.WebVideo);
                                                            WebVideo.checkWebVideo(item.id);
                                                        } else if (listType == ProgramsAdapter.ProgramType.Albums.ordinal()) {
                                                            MyFavorite.deleteFavorite(item.id, VideoDataType.VodPlayList);//取消专辑收藏
                                                            WebVideoPlayList.checkVodPlayList(item.id);
                                                        }
                                                        // The sender "notifyed" is what notify() tests to
                                                        // skip play-position reloads. For favorites, this
                                                        // activity's own notify() handler performs the
                                                        // reload when categoryId is -98, so no reloadList
                                                        // call is made here.
                                                        ObserverManager.getInstance().notify(
                                                                "notify_myfavorite_changed","notifyed", null);
                                                    }
                                                }.start();
                                            }
                                        })
                                .setButton(R.id.DialogButton2, R.string.back, null)
                                .createDialog((View.OnClickListener) null).show();
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    private int getDimensionPixel(int id) {
        return getResources().getDimensionPixelSize(id);
    }
}
