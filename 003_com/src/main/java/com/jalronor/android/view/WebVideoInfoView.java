/*
 * Shows the detail panel for one web video: area, publish time and type rows, an intro, actor and
 * director tag rows, four action buttons and a grid of related videos. onFinishInflate looks up
 * the child views and wires their listeners. bindVideo then fills them from the video's info,
 * starts the related-videos request whose results RecommendRequest and RecommendResultTask place
 * into relatedList, and refreshes the buttons. Clicks are forwarded to the hosting
 * WebVideoActivity when the context is one. While attached, the view observes paid-state
 * notifications, and focusSearch reroutes D-pad moves between the tag rows, the intro, the buttons
 * and the grid.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.activity.WebVideoInfoIntroActivity;
import com.jalronor.android.adapter.WebVideoInfoRelatedAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.MTextData;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.partner.PaidContent2;
import com.jalronor.android.partner.SponsoredContent;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.CustomGridView;
import com.jalronor.android.view.widget.MRHorizontalScrollView;
import com.jalronor.android.view.widget.MoliGridView;
import com.jalronor.android.view.widget.TabHorizontalListView;
import com.jalronor.android.view.widget.WebVideoInfoTextView;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

public class WebVideoInfoView extends RelativeLayout implements MRObserver {

	private TabHorizontalListView actorTags = null;
	private TabHorizontalListView directorTags = null;
	private View directorLayout = null;
	private View actorLayout = null;
	private View labelLayout = null;
	private TextView labelValue = null;
	private WebVideoInfoTextView descView = null;
	private TextView infoLabel = null;
	private View areaLabel = null;
	private TextView areaValue = null;
	private View pubTimeLayout = null;
	private TextView pubTimeValue = null;
	/**
	 * Public because RecommendResultTask writes the related results into it; it stays null until
	 * onFinishInflate runs.
	 */
	public CustomGridView relatedList = null;
	private WebVideoInfoButton playButton = null;
	private WebVideoInfoButton latestButton = null;
	private WebVideoInfoButton episodeButton = null;
	private WebVideoInfoButton favButton = null;
	private View areaLayout = null;

	/**
	 * Set by bindVideo. The refresh methods, the intro and button click handlers and notify all
	 * read it, and each does nothing while it is null.
	 */
	private WebVideo webVideo = null;
	
	/**
	 * Shared by all four action buttons through bindShadow.
	 */
	private ImageView shadowView = null;
	

	public WebVideoInfoView(Context context) {
		super(context);
	}

	public WebVideoInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WebVideoInfoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Every child lookup and listener setup happens here, so bindVideo, setShadowView and the
	 * refresh methods depend on these fields having been set first.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// In the layout editor preview the lookups are skipped, and every field stays null.
		if (isInEditMode())
			return;

		labelLayout = findViewById(R.id.Label);
		labelValue = (TextView) findViewById(R.id.LabelValue);
		descView = (WebVideoInfoTextView) findViewById(R.id.Desc);
		
		areaLayout = findViewById(R.id.AreaLayout);
		areaLabel = findViewById(R.id.Area);
		areaValue = (TextView) findViewById(R.id.AreaValue);
		pubTimeLayout = findViewById(R.id.PubTime);
		pubTimeValue = (TextView) findViewById(R.id.PubTimeValue);

		directorLayout = findViewById(R.id.DirectorLayout);
		actorLayout = findViewById(R.id.ActorLayout);
		
		actorTags = (TabHorizontalListView) findViewById(R.id.ActorTags);
		// Sets the left margin of the actor row's scroll view to the dp_0 dimension and keeps the
		// other margins from the layout.
		MRHorizontalScrollView actorScrollView = actorTags.getScrollView();
		RelativeLayout.LayoutParams lp = (LayoutParams) actorScrollView
				.getLayoutParams();
		lp.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_0),
				lp.topMargin, lp.rightMargin, lp.bottomMargin);
		actorScrollView.setLayoutParams(lp);
		
		// Tapping the intro opens WebVideoInfoIntroActivity, passing the bound video's title,
		// label, publish time, area, type and intro as extras.
		descView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (webVideo != null) {
				WebVideoInfo info = webVideo.getVideoInfo();
				if (info != null) {
					Intent intent = new Intent(getContext(), WebVideoInfoIntroActivity.class);
					intent.putExtra("title", info.title);
					intent.putExtra("label", info.label);
					intent.putExtra("pubtime", info.pubTime);
					intent.putExtra("area", info.area);
					intent.putExtra("type", info.type);
					intent.putExtra("intro", info.intro);
					getContext().startActivity(intent);
				}
				}
			}
		});
		
		// The actor and director rows share the item layout but differ in the third margin: dp_20
		// here, dp_5 for directors.
		actorTags.setItemMargins(getResources().getDimensionPixelSize(R.dimen.dp_5),
				getResources().getDimensionPixelSize(R.dimen.dp_20),
				getResources().getDimensionPixelSize(R.dimen.dp_20),
				R.layout.webvideoinfo_tabitem_view_layout);
		
		actorTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Reads the actors from WebVideoContext's current video, not from the bound
				// webVideo, and ignores any position outside that list.
				WebVideo currentVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
				WebVideoInfo info = currentVideo == null ? null : currentVideo.getVideoInfo();
				if (info != null && info.actors != null && arg2 >= 0 && arg2 < info.actors.size()) {
					MTextData data = info.actors.get(arg2);
					// When handleData returns false, a non-empty name opens the star search in the
					// hosting WebVideoActivity.
					if (!data.handleData(getContext())) {
						if (!Utility.stringIsEmpty(data.text) && getContext() != null && getContext() instanceof WebVideoActivity) {
							WebVideoActivity webVideoActivity = (WebVideoActivity)getContext();
							if (webVideoActivity != null) {
								Utility.LogD("Debug", "searchActor" + data.text);
								webVideoActivity.showSearchStar(data.text);
							}
						}
					}
				}
			}
		});
		
		directorTags = (TabHorizontalListView) findViewById(R.id.DirectorTags);
		MRHorizontalScrollView directorScrollView = directorTags.getScrollView();
		RelativeLayout.LayoutParams lp1 = (LayoutParams) directorScrollView
				.getLayoutParams();
		// The director row's scroll view gets a literal zero left margin instead of a dimension
		// resource.
		lp1.setMargins(0,
				lp1.topMargin, lp1.rightMargin, lp1.bottomMargin);
		directorScrollView.setLayoutParams(lp1);
		
		directorTags.setItemMargins(getResources().getDimensionPixelSize(R.dimen.dp_5),
				getResources().getDimensionPixelSize(R.dimen.dp_20),
				getResources().getDimensionPixelSize(R.dimen.dp_5),
				R.layout.webvideoinfo_tabitem_view_layout);
		
		directorTags.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Works the same way as the actor row, using the directors list; a director name
				// also goes to showSearchStar.
				WebVideo currentVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
				WebVideoInfo info = currentVideo == null ? null : currentVideo.getVideoInfo();
				if (info != null && info.directors != null && arg2 >= 0 && arg2 < info.directors.size()) {
					MTextData data = info.directors.get(arg2);
					if (!data.handleData(getContext())) {
						if (!Utility.stringIsEmpty(data.text) && getContext() != null && getContext() instanceof WebVideoActivity) {
							WebVideoActivity webVideoActivity = (WebVideoActivity)getContext();
							if (webVideoActivity != null) {
								Utility.LogD("Debug", "searchActor" + data.text);
								webVideoActivity.showSearchStar(data.text);
							}
						}
					}
				}
			}
		});
		
		shadowView = (ImageView) findViewById(R.id.WebVideoInfoShadowView);
		playButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoPlayBtn);
		// All four buttons are bound to the same shadow view.
		playButton.bindShadow(shadowView);
		latestButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoLatestBtn);
		latestButton.bindShadow(shadowView);
		episodeButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoEpisodeBtn);
		episodeButton.bindShadow(shadowView);
		favButton = (WebVideoInfoButton) findViewById(R.id.WebVideoInfoFavBtn);
		favButton.bindShadow(shadowView);
		
		relatedList = (CustomGridView) findViewById(R.id.WebVideoInfoRelatedList);
		relatedList.setUpView(playButton);
		
		relatedList
				.setGridLayout(
						getResources().getDimensionPixelSize(R.dimen.dp_152),
						getResources().getDimensionPixelSize(R.dimen.dp_270),
						getResources().getDimensionPixelSize(R.dimen.dp_16),
						getResources().getDimensionPixelSize(R.dimen.dp_132),
						getResources().getDimensionPixelSize(R.dimen.dp_192));

		relatedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				Utility.LogD("Debug", "onItemClick " + arg2);
				// The position is looked up through the grid's own getItem, so it indexes the list
				// last passed to setData.
				MListItemData data = (MListItemData)relatedList.getItem(arg2);
				if (data != null) {
					Context context = getContext();
					WebVideoActivity activity = (context != null && context instanceof WebVideoActivity) ? (WebVideoActivity)context : null;
					if (activity != null)
					{
						// Entries are handled in three ways. A dataType 3 entry with a positive id
						// switches the activity to that video. The entry appended by
						// RecommendResultTask opens the recommend tab. Any other entry handles
						// itself, given the source tag and the current video id.
						if (data.dataType == 3) {
							// A dataType 3 entry whose id is 0 or below does nothing.
							if (data.id > 0)
								activity.switchVideo(data.id, "videoinfo_related");
						} else if (String.valueOf(R.drawable.videoinfo_morevideo).equals(data.imgUrl)) {
							activity.showRecommendTab();
						} else {
							data.handleData(getContext(), "videoinfo_related", activity.getWebVideoId());
						}
					}
				}
			}

		});
		
		relatedList.setEdgeListener(new MoliGridView.OnEdgeListener() {
			
			@Override
			public void onEdge(int scrollState, int direction) {
				Context context = getContext();
				WebVideoActivity activity = (context != null && context instanceof WebVideoActivity) ? (WebVideoActivity)context : null;
				// Only an edge reached with a positive direction asks the activity for the next
				// episode; other directions are ignored.
				if (activity != null && direction > 0) {
					activity.requestNextEpisode();
				}
			}
		});

		// The adapter takes the item width, item height and column count that the grid reports
		// after setGridLayout.
		WebVideoInfoRelatedAdapter adapter = new WebVideoInfoRelatedAdapter(relatedList
				.getItemWidth(), relatedList.getItemHeight(), relatedList.getNumColumns());
		relatedList.setAdapter(adapter);
	}
	
	@Override
	protected void onAttachedToWindow() {
		// Registers for paid-state changes only while attached; on detach, removeObserver drops
		// this view again.
		ObserverManager.getInstance().addObserver("notify_paidstate_changed", this);
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		ObserverManager.getInstance().removeObserver(this);
		super.onDetachedFromWindow();
	}
	
	public final void setShadowView(View view) {
		// Does nothing if it is called before onFinishInflate, while relatedList is still null.
		if (relatedList != null)
			relatedList.setLeftView(view);
	}

	/**
	 * A null video, or one without info, only replaces the stored reference; the child views keep
	 * whatever they showed before.
	 */
	public final void bindVideo(WebVideo webVideo) {
		this.webVideo = webVideo;
		if (webVideo != null && webVideo.getVideoInfo() != null) {
			WebVideoInfo info = webVideo.getVideoInfo();
			int titleOptionCount = 0;

			// Each detail row is hidden when its string is empty.
			areaLabel.setVisibility(Utility.stringIsEmpty(info.area) ? View.GONE : View.VISIBLE);
			areaValue.setText(Utility.checkNullString(info.area));
			
			pubTimeLayout.setVisibility(Utility.stringIsEmpty(info.pubTime) ? View.GONE : View.VISIBLE);
			pubTimeValue.setText(Utility.checkNullString(info.pubTime));
			
			labelLayout.setVisibility(Utility.stringIsEmpty(info.type) ? View.GONE : View.VISIBLE);
			labelValue.setText(Utility.checkNullString(info.type));

			// The whole area block is hidden only when area, publish time and type are all empty.
			areaLayout.setVisibility(Utility.stringIsEmpty(info.area) && Utility.stringIsEmpty(info.pubTime) && Utility.stringIsEmpty(info.type) ? View.GONE : View.VISIBLE);
			
			descView.setVisibility(Utility.stringIsEmpty(info.intro) ? View.GONE : View.VISIBLE);
			descView.setText(info.intro);
			
			if (info.actors != null && info.actors.size() > 0) {
				actorLayout.setVisibility(View.VISIBLE);
				// Only each actor's text becomes a tab; the click handler maps a tab position back
				// to the actors list by the same index.
				ArrayList<String> tags = new ArrayList<String>();
				for (MTextData actor : info.actors) {
					tags.add(actor.text);
				}
				actorTags.setTabs(tags);
			} else
				actorLayout.setVisibility(View.GONE);
			
			if (info.directors != null && info.directors.size() > 0) {
				directorLayout.setVisibility(View.VISIBLE);
				ArrayList<String> tags = new ArrayList<String>();
				for (MTextData director : info.directors) {
					tags.add(director.text);
				}
				directorTags.setTabs(tags);
			} else 
				directorLayout.setVisibility(View.GONE);
			
			// titleOptionCount counts the visible area, actor and director blocks, from 0 to 3,
			// and decides how many intro lines fit.
			if (areaLayout.getVisibility() == View.VISIBLE)
				titleOptionCount ++;
			if (actorLayout.getVisibility() == View.VISIBLE)
				titleOptionCount ++;
			if (directorLayout.getVisibility() == View.VISIBLE)
				titleOptionCount ++;
			
			// Intro lines: 3 blocks give 2 lines, and 2 blocks that include the area give 5 - 2 =
			// 3. Every other case gives 6 minus the count: actors plus directors give 4, one block
			// gives 5, and no blocks give 6.
			if (titleOptionCount == 3)
				descView.setMaxLines(2);
			else if (titleOptionCount == 2 && areaLayout.getVisibility() == View.VISIBLE)
				descView.setMaxLines(5 - titleOptionCount);
			else
				descView.setMaxLines(6 - titleOptionCount);
			{
				// The id is passed both as the request key and to RecommendRequest, which drops
				// any completion whose key differs from it.
				int videoId = this.webVideo.id;
				ApiClient.requestTopicsItemList(AppConfig.getRelatedVideosUrl(videoId, 6),
						new RecommendRequest(this, videoId), videoId, true);
			}
			// Listeners are set on each bind, and the refresh calls below then set each button's
			// content and visibility for the new video.
			playButton.setOnClickListener(clickListener);
			latestButton.setOnClickListener(clickListener);
			episodeButton.setOnClickListener(clickListener);
			favButton.setOnClickListener(clickListener);
			refreshPlayButtons();
			refreshEpisodeButton();
			refreshFavButton();
			
			// After each bind the play button takes focus, unless the activity is showing the star
			// search.
			Context context = getContext();
			WebVideoActivity activity = (context != null && context instanceof WebVideoActivity) ? (WebVideoActivity)context : null;
			if (activity != null && playButton != null 
					&& !activity.isSearchStarShown()) {
				playButton.requestFocus();
			}
		}
	}

	// The button's tag holds the action id passed on to the activity.
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (webVideo != null && webVideo.getVideoInfo() != null) {
				int tag = Utility.parseInt(v.getTag());
				Context context = getContext();
				if (context != null && context instanceof WebVideoActivity) {
					WebVideoActivity activity = (WebVideoActivity)context;
					activity.handleAction(tag);
				}
			}
		}
	};

	View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
		}
	};

	/**
	 * Hidden for single-video info and shown for series; in both cases it gets the episode icon
	 * and label.
	 */
	public final void refreshEpisodeButton() {
		if (webVideo != null && webVideo.getVideoInfo() != null) {
			WebVideoInfo info = webVideo.getVideoInfo();
			episodeButton.setContent(R.drawable.videoinfo_episodebtn, getContext().getString(
					R.string.videoinfo_episode_btn), null, 3);
			episodeButton.setVisibility(info.isSingle() ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Fills the play and latest buttons in one of three cases: an offline video, paid content not
	 * yet bought (which returns early with a buy button), or the normal case.
	 */
	public final void refreshPlayButtons() {
		if (webVideo != null && webVideo.getVideoInfo() != null) {
			WebVideoInfo info = webVideo.getVideoInfo();
			String buttonTitle = null;
			String buttonSubTitle = null;
			String latestTitle = null;
			String latestSubTitle = null;
			
			if (info.isVideoOffline()) {
				// For an offline video the play button shows only the offline label, and
				// latestTitle stays null, so the latest button is hidden below.
				buttonTitle = info.getVideoOfflineLable();
			} else {
				WebVideoItem episode = info.getNextPlayItemCocos2d(true);
				// Paid content not yet bought: the play button becomes a preview, the latest
				// button becomes a visible buy button, and the method returns before the normal
				// layout below.
				if (info.paidContent != null && !info.paidContent.isPaid()) {
					if (info.isSingle()) {
						playButton.setContent(R.drawable.videoinfo_playbtn, getContext().getString(
								R.string.preview), null, 5);
					} else {
						WebPlayHistory history = WebPlayHistory.getHistory(info.id);
						// If there is no history, no episode, or an episode without paid content,
						// the offer falls back to the first episode and then to the recommended
						// one.
						if (history == null || episode == null || episode.paidContent == null) {
							episode = null;
						}
						if (episode == null && info.firstEpisode != null) {
							episode = info.firstEpisode;
						}
						if (episode == null && info.recommond != null) {
							episode = info.recommond;
						}
						buttonTitle = getContext().getString(history != null ? R.string.webvideoinfo_option_lastplaytitle
								: R.string.webvideoinfo_option_toplay);
						WebVideoCollection nav1 = episode != null ? info.getNavById(episode.collectionId) : null;
						// The subtitle joins the collection title and the episode title when the
						// episode's collection is found, and is the episode title alone otherwise;
						// with no episode it is null.
						buttonSubTitle = episode == null ? null : nav1 == null ? Utility.checkNullString(episode.title) : Utility.checkNullString(nav1.getTitle()) + Utility.checkNullString(episode.title);
						playButton.setContent(R.drawable.videoinfo_playbtn, buttonTitle, buttonSubTitle, 5);
					}
					latestButton.setVisibility(View.VISIBLE);
					latestButton.setContent(R.drawable.videoinfo_buy, getContext().getString(
							R.string.buy), null, 6);
					return;
				}
				if (episode != null) {
					WebVideoCollection nav = info.getNavById(episode.collectionId);
					if (!info.isSingle()) {
						// The title reads as a resume when play history exists for this video, and
						// as a first play otherwise.
						WebPlayHistory history = WebPlayHistory.getHistory(info.id);
						buttonSubTitle = Utility.checkNullString(episode.title);
						if (nav != null) {
							// Writes the collection's id back into the episode before it is
							// compared with lastUpdateEpisode below.
							episode.collectionId = nav.getCollectionId();
							buttonSubTitle = Utility.checkNullString(nav.getTitle()) + buttonSubTitle;
						}
						buttonTitle = getContext().getString(
								history != null ? R.string.webvideoinfo_option_lastplaytitle
										: R.string.webvideoinfo_option_toplay);
					}
					else
					{
						// A single video shows a continue label with no subtitle.
						buttonTitle = getContext().getString(R.string.webvideoinfo_option_continuetoplay);
						buttonSubTitle = null;
					}
				} else {
					buttonTitle = getContext().getString(R.string.webvideoinfo_option_toplay);
					buttonSubTitle = null;
				}

				// The latest button appears only for a series whose last updated episode differs
				// from the offered one in collection or number. For example, offering episode 3
				// while episode 5 is the latest shows it, and offering episode 5 hides it.
				if (!info.isSingle() && info.lastUpdateEpisode != null && episode != null 
						&& (episode.collectionId != info.lastUpdateEpisode.collectionId || info.lastUpdateEpisode.number != episode.number)) {
					latestTitle = getContext().getString(
							R.string.webvideoinfo_option_lastupdatetitle);
					WebVideoCollection nav = info.getNavById(info.lastUpdateEpisode.collectionId);
					latestSubTitle = Utility.checkNullString(info.lastUpdateEpisode.title);
					if (nav != null)
						latestSubTitle = Utility.checkNullString(nav.getTitle()) + latestSubTitle;
				} else {
					latestTitle = null;
				}
			}
			playButton.setContent(R.drawable.videoinfo_playbtn, 
					buttonTitle, buttonSubTitle, 1);
			// An empty or null latestTitle hides the latest button.
			if (Utility.stringIsEmpty(latestTitle)) {
				latestButton.setVisibility(View.GONE);
			} else {
				latestButton.setVisibility(View.VISIBLE);
				latestButton
						.setContent(R.drawable.videoinfo_playbtn, latestTitle, latestSubTitle, 2);
			}
		}
	}

	/**
	 * The icon and label follow webVideo.isFavorited. Unlike the other refresh methods, this one
	 * does not need the video info, only the video.
	 */
	public final void refreshFavButton() {
		if (webVideo != null && favButton != null) {
			favButton.setContent(
					webVideo.isFavorited ? R.drawable.videoinfo_favorite_aready
							: R.drawable.videoinfo_favorite,
					getContext().getString(
							webVideo.isFavorited ? R.string.webvideoinfo_cancel_attention
									: R.string.webvideoinfo_add_attention), null, 4);
		}
	}
	
	public final View getPlayButton() {
		return playButton;
	}

	/**
	 * Computes the default target first, then replaces it for particular moves inside this panel;
	 * when no rule matches, the default is returned.
	 */
	@Override
	public View focusSearch(View focused, int direction) {
		View result = super.focusSearch(focused, direction);
		// Moving down from any actor tag goes to the intro.
		if (actorTags != null && actorTags.getFocusedChild() != null
				&& direction == FOCUS_DOWN) {
			return descView;
		}

		// Moving down from a director tag goes to the intro only when the actor row is hidden.
		if (directorTags != null && directorTags.getFocusedChild() != null
				&& direction == FOCUS_DOWN && View.VISIBLE != actorLayout.getVisibility()) {
			return descView;
		}

		// Moving left from either tag row leaves the panel for the activity's left widget when the
		// activity has one.
		if ((actorTags != null && actorTags.getFocusedChild() != null || directorTags != null
				&& directorTags.getFocusedChild() != null)
				&& direction == FOCUS_LEFT) {
			Context context = getContext();
			if (context != null && context instanceof WebVideoActivity) {
				WebVideoActivity frameActivity = (WebVideoActivity) context;
				View leftView = frameActivity.getLeftWidget();
				if (leftView != null) {
					return leftView;
				}
			}
				
		} else {
			// Moving right from a tag row returns null, so focus stays put, when
			// DimenUtil.isDescendant reports that the default target is outside that row.
			if (((actorTags != null && actorTags.getFocusedChild() != null && !DimenUtil.isDescendant(actorTags,
					result)) || (directorTags != null && directorTags.getFocusedChild() != null)
					&& !DimenUtil.isDescendant(directorTags, result)) && direction == FOCUS_RIGHT) {
				return null;
			}
			// Moving down from the intro jumps straight to the play button.
			if (descView != null && focused == descView
					&& direction == FOCUS_DOWN) {
				return playButton;
			}
			// From any visible action button: down goes to the related grid if it has children; up
			// goes to the intro, then the actor tags, then the director tags, whichever is shown
			// first; and left from the play button goes to the left widget.
			if (((playButton != null && playButton.getVisibility() == View.VISIBLE && focused == playButton)
					|| (episodeButton != null && episodeButton.getVisibility() == View.VISIBLE && focused == episodeButton)
					|| (null != latestButton && latestButton.getVisibility() == View.VISIBLE && focused == latestButton)
					|| (null != favButton && favButton.getVisibility() == View.VISIBLE && focused == favButton))) {
				if (null != relatedList
						&& relatedList.getChildCount() > 0
						&& direction == FOCUS_DOWN) {
					return relatedList;
				} else if (direction == FOCUS_UP) {
					if (descView != null
							&& !TextUtils.isEmpty(descView.getText())
							&& descView.getVisibility() == View.VISIBLE) {
						return descView;
					} else if (!actorTags.isEmpty()
							&& actorTags.getVisibility() == View.VISIBLE
							&& actorLayout.getVisibility() == View.VISIBLE) {
						return actorTags;
					} else if (!directorTags.isEmpty()
							&& directorTags.getVisibility() == View.VISIBLE && directorLayout.getVisibility() == View.VISIBLE) {
						return directorTags;
					}
				} else if (direction == FOCUS_LEFT) {
					Context context = getContext();
					WebVideoActivity activity = (context != null && context instanceof WebVideoActivity) ? (WebVideoActivity)context : null;
					if (activity != null && focused == playButton) {
						View leftView = activity.getLeftWidget();
						if (leftView != null) {
							return leftView;
						}
					}
				}
			} else if (direction == FOCUS_LEFT) {
				// This branch is reached only when the play button is hidden; a left move that
				// would land in the related grid goes to the left widget instead.
				if (focused != null && focused == playButton) {
					if (super.focusSearch(focused, direction) == relatedList.getGridView()) {
						return ((WebVideoActivity) getContext()).getLeftWidget();
					}
				}
			}
		}

		return result;
	}

	@Override
	public void notify(String paramString, Object paramObject1,
			Object paramObject2) {
		// Only notify_paidstate_changed is handled, and only while a video is bound.
		if ("notify_paidstate_changed".equals(paramString) && webVideo != null) {
			if (webVideo.getVideoInfo() != null && webVideo.getVideoInfo().paidContent != null) {
				if (webVideo.getVideoInfo().paidContent instanceof PaidContent2) {
					PaidContent2 paidContent = (PaidContent2)webVideo.getVideoInfo().paidContent;
					// For PaidContent2 the second payload is a product id; a match marks the
					// content paid and refreshes the buttons at once.
					String paid = (String)paramObject2;
					if (!Utility.stringIsEmpty(paid) && paid.equals(paidContent.getProductId())) {
						paidContent.setPaid(true);
						playButton.requestFocus();
						refreshPlayButtons();
					}
				} else if (webVideo.getVideoInfo().paidContent instanceof SponsoredContent) {
					final SponsoredContent sponsoredContent = (SponsoredContent)webVideo.getVideoInfo().paidContent;
					if (!sponsoredContent.isPaid()) {
						// For SponsoredContent the paid state is checked again on a background
						// thread, and the buttons are refreshed on the UI thread only if that
						// check reports paid.
						Utility.runInBackground(new Runnable() {
							
							@Override
							public void run() {
								if (sponsoredContent.isPaid()) {
									Utility.runInUIThread(new Runnable() {

										@Override
										public void run() {
											playButton.requestFocus();
											refreshPlayButtons();
										}}
									);
								}
							}
						});
					}
				}
			}
		}
	}
}
