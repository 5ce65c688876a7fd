/*
 * Turns a TransferData record into a screen change or a playback start. dispatchWithSource first
 * tries the record's "goto" string as a MoliUri through ActivityNavigator. Only when that does not
 * navigate does it log the click and switch on the TileDataType whose ordinal is td.type. Each
 * case starts an activity, shows a scene, drives the PlayerController2 singleton, or posts
 * "notify_playactivity_begin" through ObserverManager. canOpen runs largely the same type tests to
 * report whether a record leads somewhere, without acting on it, and getPlaylistId is shared by
 * both to decide when a record stands for a playlist. playEpisode is the common route for episode
 * playback; state reaches other screens through intent extras and static fields such as
 * PlayerLauncher.launching and WebVideoUrlParserActivity.webVideoItem.
 */
package com.jalronor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.belnovio.android.stat.EventType;
import com.belnovio.android.stat.ResultCode;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.QueryParser;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.AccountBindAcitvity;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.FlipTopicActivity;
import com.jalronor.android.activity.HomeActivity;
import com.jalronor.android.activity.LocalAppActivity;
import com.jalronor.android.activity.LocalRecordVideoListActivity;
import com.jalronor.android.activity.MetroActivity;
import com.jalronor.android.activity.NetworkTestActivity;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.activity.ProgramListActivity;
import com.jalronor.android.activity.SearchActivity;
import com.jalronor.android.activity.SettingActivity;
import com.jalronor.android.activity.StarInfoActivity;
import com.jalronor.android.activity.TopicContentListActivity;
import com.jalronor.android.activity.WebVideoActivity;
import com.jalronor.android.activity.WebVideoUrlParserActivity;
import com.jalronor.android.adapter.ProgramsAdapter;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.link.ActivityNavigator;
import com.jalronor.android.link.MoliUri;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.LiveChannelManager;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.TileData.TileDataType;
import com.jalronor.android.model.Topic;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.UrlParserItem;
import com.jalronor.android.model.WebPlayHistory;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.model.WebVideoItemCollection;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.scene.SceneManager;
import com.jalronor.android.scene.WebVideoListScene;
import com.jalronor.android.scene.PlayScene;
import com.jalronor.android.view.player.PlayerController2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * 根据TransferData调度跳转页面等相关操作的公共类
 */
public final class TransferDispatcher {
	/**
	 * 根据TransferData，调用相应的界面跳转操作
	 */
	public static void dispatch(final Context context, TransferData td) {
		// Passing null for from and fromValue means the FlipTopicActivity and WebVideoActivity
		// intents get an empty "fromvalue" extra.
		dispatchWithSource(context, td, null, null);
	}
	/**
	 * 判断TransferData是否表示唯一跳转页面的操作
	 */
	public static boolean canOpen(TransferData td) {
		// A null record can never be opened.
		if (td == null) return false;
		// Any non-empty "goto" string counts as openable without asking ActivityNavigator, while
		// dispatchWithSource falls back to the type switch when navigation is refused.
		if (!Utility.stringIsEmpty(td.getStringValue("goto"))) {
			return true;
		} else if (td.type >= 0 && td.type < TileDataType.values().length) {
			if (td.type == TileDataType.Topic.ordinal()) {
				// Because of the || order, getPlaylistId is consulted only when the value parses
				// to zero; its content id is then zero, so its plugin query is skipped and only a
				// positive "playlistId" value can make it succeed.
				return (Utility.parseInt(td.value) != 0
					|| getPlaylistId(td) > 0);
			} else if (td.type == TileDataType.WebVideoInfo.ordinal()) {
				// && binds tighter than ||, so this reads as either a loaded WebVideo object or a
				// value that parses to a positive id.
				return (td.value != null && td.value instanceof WebVideo
						|| Utility.parseInt(td.value) > 0);
			} else if (td.type == TileDataType.Episode.ordinal()
					|| td.type == TileDataType.PlayEpisode.ordinal()) {
				// Either a ready WebVideoItem or a positive video id is accepted for both episode
				// types.
				return (td.value != null && td.value instanceof WebVideoItem 
						|| Utility.parseInt(td.value) > 0);
			} else if (td.type == TileDataType.WebVideo.ordinal()) {
				return (Utility.parseInt(td.value) != 0);
			} else if (td.type == TileDataType.Live.ordinal()) {
				// Live reports true without looking up the channel; dispatchWithSource decides
				// later whether one exists.
				return true;
			} else if (td.type == TileDataType.User.ordinal()) {
				int id = Utility.parseInt(td.value);
				// Only the three User ids that dispatchWithSource has branches for are openable.
				return (id == -98 
						|| id == -99
						|| id == -84);
			} else if (td.type == TileDataType.Setting.ordinal()) {
				int id = Utility.parseInt(td.value);
				// Exactly the four Setting ids handled in dispatchWithSource are accepted.
				return (id == -95
						|| id == -94
						|| id == -87
						|| id == -86);
			} else if (td.type == TileDataType.LiveChannel.ordinal()) {
				return true;
			} else if (td.type == TileDataType.Star.ordinal()) {
				return (Utility.parseInt(td.value) != 0);
			} else if (td.type == TileDataType.MediaUrl.ordinal()) {
				return (Utility.parseInt(td.value) != 0);
			} else if (td.type == TileDataType.PageUrl.ordinal()) {
				// Any non-null value is enough because dispatchWithSource hands it unchanged to
				// WebVideoUrlParserActivity.parseSource.
				return (td.value != null);
			} else if (td.type == TileDataType.VideoUrl.ordinal()) {
				// Only a non-empty String passes; any other value type is turned into null before
				// the emptiness test.
				return (!Utility.stringIsEmpty(td.value instanceof String ? (String)td.value : null));
			} else if (td.type == TileDataType.LiveUrl.ordinal()) {
				return (!Utility.stringIsEmpty(td.value instanceof String ? (String)td.value : null));
			} else if (td.type == TileDataType.App.ordinal()) {
				return true;
			} else if (td.type == TileDataType.VodPlayList.ordinal()) {
				return (Utility.parseInt(td.value) != 0);
			} else if (td.type == TileDataType.Activity.ordinal()) {
				return true;
			} else if (td.type == TileDataType.Game.ordinal()) {
				return false;
			} else if (td.type == TileDataType.VodPlayListInfo.ordinal()) {
				// For this type getPlaylistId simply parses the value, so a positive number is
				// required.
				return (getPlaylistId(td) > 0);
			}
		}
		// Enum types with no branch above, including Metro, PlayItem and Finish, report false.
		return false;
	}

	/**
	 * Yields a positive playlist id when the record stands for a playlist, otherwise -1 or a
	 * non-positive value. For a Topic, a positive "playlistId" extra marks a playlist, but a
	 * positive topic value takes precedence: value "12" with playlistId 30 gives 12, value "0"
	 * with playlistId 30 gives 30. Without that extra, a topicType of VodPlayList or a true answer
	 * from plugin query 10006 makes the content id the playlist id.
	 */
	private static int getPlaylistId(TransferData td) {
		// -1 is the "not a playlist" result; callers test for > 0.
		if (td == null) return -1;
		int contentId = -1;
		int playlistId = -1;
		if (td.type == TileDataType.Topic.ordinal()) {
			contentId = Utility.parseInt(td.value);
			playlistId = Utility.parseInt(td.getValue("playlistId"));
			int topicType = Utility.parseInt(td.getValue("topicType"));
			if (playlistId > 0) {
				topicType = Topic.TopicType.VodPlayList.ordinal();
				if (contentId > 0) playlistId = contentId;
			} else if (topicType == Topic.TopicType.VodPlayList.ordinal() && contentId > 0) {
				playlistId = contentId;
			}
			// The plugin is asked only when nothing so far produced a playlist and the content id
			// is positive; getData returns its answer directly, so the query runs on the caller's
			// thread, including from canOpen.
			if (playlistId <= 0 && contentId > 0) {
				IDataPlugin plugin = PluginFactory.single().getDataPlugin();
				if (plugin != null) {
					Map<String, Object> paramsMap = new ArrayMap<String, Object>();
					paramsMap.put("id", contentId);
					Object r = plugin.getData(10006, paramsMap);
					// Only a Boolean true turns the topic into a playlist; null or any other type
					// leaves it a plain topic.
					if (r != null && r instanceof Boolean && (Boolean)r) {
						playlistId = contentId;
						topicType = Topic.TopicType.VodPlayList.ordinal();
					}
				}
			}
			// For any other topic type the computed playlistId is discarded and -1 returned.
			if (topicType == Topic.TopicType.VodPlayList.ordinal()) {
				return playlistId;
			}
		} else if (td.type == TileDataType.VodPlayListInfo.ordinal()) {
			return Utility.parseInt(td.value);
		}
		return -1;
	}
	/**
	 * Three routes, tried in order. If the shared player is alive, PlayerActivity is brought up
	 * and the episode is played within the current list or as a new one-item list. Otherwise, in
	 * scene mode inside Cocos2dRootActivity, a full PlayList is built and shown in a PlayScene.
	 * Otherwise the item goes to WebVideoUrlParserActivity through a static field.
	 */
	private static void playEpisode(Context context, WebVideoItem webVideoItem, int requestId) {
		if (context == null || webVideoItem == null) return;
		//没有影片剧集信息时，需要访问接口得到剧集列表
		boolean needRequestEpisodeList = true;
		// The player counts as usable only when an instance exists and is neither released nor
		// closing.
		if(PlayerController2.getInstance() != null && !PlayerController2.getInstance().isReleased() && !PlayerController2.getInstance().isClosing()) {
			// The activity is started before play is called, so PlayerActivity comes forward while
			// the controller switches content.
			DimenUtil.startActivity(context, new Intent(context, PlayerActivity.class), requestId);
			
			WebVideo currentWebVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			PlayItem currentPlayItem = PlayerController2.getInstance().getPlayItem();
			// The current playlist is reused only for the same video id while the player is on a
			// WebVideoPlayItem.
			if(currentWebVideo != null && currentWebVideo.id == webVideoItem.videoId
					&& PlayerController2.getInstance().getPlayList() != null
					&& currentPlayItem != null 
					&& currentPlayItem instanceof WebVideoPlayItem) {
				// The cast relies on getPlayList returning a PlayList; when the episode id is not
				// in it (pos -1) nothing changes and the current item keeps playing.
				int pos = ((PlayList)PlayerController2.getInstance().getPlayList()).getPosByEid(webVideoItem.episodeId);
				if (pos != -1)
					PlayerController2.getInstance().playAt(pos);
			}else {
				// A different video replaces the queue with a one-item list holding just the
				// requested episode.
				WebVideoPlayItem pitem = new WebVideoPlayItem(webVideoItem);
				PlayList playList = new PlayList();
				playList.add(0, pitem);
				
				PlayerController2.getInstance().play(playList);
			}
		} else if (AppConfig.isSceneMode() && context != null && context instanceof Cocos2dRootActivity) {
			WebVideoPlayItem pitem = null;
			PlayList playList = new PlayList();
			WebVideoInfo videoInfo = null;
			WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			// The loaded episode list is reused only when the cached current video has the same id
			// and its info is present.
			if (webVideo != null && webVideo.id == webVideoItem.videoId && (videoInfo = webVideo.getVideoInfo()) != null) {
				WebVideoItemCollection nav = videoInfo.getWebVideoItemCollection(webVideoItem.collectionId);
				if (nav != null && nav.getItems() != null && nav.getItems().size() > 0) {
					needRequestEpisodeList = false;
					ArrayList<WebVideoItem> webVideoItems = nav.getItems();
					// Each loaded episode is stamped with the requested item's video and
					// collection ids and titles; videoTitle is taken from the requested item's
					// title field.
					for (WebVideoItem aVideoItem : webVideoItems) {
						aVideoItem.videoId = webVideoItem.videoId;
						aVideoItem.collectionId = webVideoItem.collectionId;
						aVideoItem.videoTitle = webVideoItem.title;
						aVideoItem.collectionTitle = webVideoItem.collectionTitle;
					}
					// When the collection's order is 0, items are added last to first; for example
					// items numbered [3, 2, 1] give a playlist 1, 2, 3, and asking for number 2
					// selects index 1.
					if (nav.getOrder() == 0) {
						for (int i = webVideoItems.size() - 1; i >= 0; i--) {
							WebVideoItem aVideoItem = webVideoItems.get(i);
							WebVideoPlayItem aPlayItem = new WebVideoPlayItem(aVideoItem);
							playList.add(aPlayItem);
							// Matching is by episode number, so with duplicate numbers the last
							// one visited becomes the start item.
							if (aVideoItem.number == webVideoItem.number)
								pitem = aPlayItem;
						}
					} else {
						for (WebVideoItem aVideoItem : webVideoItems) {
							if (aVideoItem == null) continue;
							WebVideoPlayItem aPlayItem = new WebVideoPlayItem(aVideoItem);
							playList.add(aPlayItem);
							if (aVideoItem.number == webVideoItem.number)
								pitem = aPlayItem;
						}
					}
				}
			}
			
			// With no loaded list, or no number match, the requested item alone is inserted at the
			// front.
			if (pitem == null) {
				pitem = new WebVideoPlayItem(webVideoItem);
				playList.add(0, pitem);
			}
			//取出播放记录
			WebPlayHistory history = WebPlayHistory.getHistory(webVideoItem.videoId, webVideoItem.collectionId, webVideoItem.number);
			if (history != null) {
				pitem.position = history.position;
				pitem.duration = history.duration;
			}
			pitem.needRequestEpisodeList = needRequestEpisodeList;
			// The start position is the chosen item's index in the list; with the fallback insert
			// it is 0.
			playList.setStartPos(playList.indexOf(pitem));
			SceneManager.instance.showScene(new PlayScene((Cocos2dRootActivity)context, playList));
		} else if (context != null && webVideoItem != null) {
			// The item is placed in the static field before startActivity so the parser activity
			// finds it when it starts.
			Intent urlParserIntent = new Intent(context, WebVideoUrlParserActivity.class);
			WebVideoUrlParserActivity.webVideoItem = webVideoItem;
			DimenUtil.startActivity(context, urlParserIntent, requestId);
		}
	}
	/**
	 * 根据TransferData，调用相应的界面跳转操作
	 */
	public static void dispatchWithSource(final Context context, TransferData td, String from, Object fromValue) {
		// Returns silently on a null context or record.
		if (context == null || td == null) return;
		
		String strUrl = td.getStringValue("goto");
		if (!Utility.stringIsEmpty(strUrl)) {
			// The goto link has priority; only when ActivityNavigator reports it did not navigate
			// does control reach the type switch.
			MoliUri uri = new MoliUri(strUrl);
			if(ActivityNavigator.navigate(context, uri)) {
				return;
			}
		}
		
		// The click log is sent only on the type-based path, never when the goto link navigated.
		LogUtil.sendAdLog(td.log_click);
		if (td.type >= 0 && td.type < TileDataType.values().length) {
			Cocos2dRootActivity rootActivity = null;
			// rootActivity is non-null only when the context is a Cocos2dRootActivity; the
			// scene-mode branches pass it to PlayScene.
			if (context instanceof Cocos2dRootActivity) rootActivity = (Cocos2dRootActivity)context;
			TileDataType tileDataType = TileDataType.values()[td.type];
			switch (tileDataType) {
			case Topic:{
					int id = Utility.parseInt(td.value);
					String nav = (String)td.getValue("nav");
					
					// These two topic ids go straight to ProgramListActivity; the itemType extra
					// lists topics for -89 and albums for -83.
					if (id == -89 || id == -83) {
						Intent intent = new Intent(context, ProgramListActivity.class);
						intent.putExtra("categoryId", id);
						intent.putExtra("navValue", nav != null ? nav : "");
						intent.putExtra("itemType", id == -89 ? 
								ProgramsAdapter.ProgramType.Topic.ordinal() : ProgramsAdapter.ProgramType.Albums.ordinal());
						DimenUtil.startActivity(context, intent, td.requestId);
						break;
					}
					// May run the synchronous plugin query; a positive result means the topic is
					// treated as a playlist.
					int playlistId = getPlaylistId(td);
					Intent intent = null;
					if (playlistId > 0) {
						// Scene mode, then "mode" 1, then FlipTopicActivity: the first that
						// applies handles the playlist.
						if (AppConfig.isSceneMode()) {
							SceneManager.instance.showScene(new PlayScene(rootActivity, playlistId, 1));
							break;
						}
						if (Utility.parseInt(td.getValue("mode"), 0) == 1) {
							PlayerLauncher.getInstance().playPlaylist(context, playlistId, td.isRoot);
							break;
						}
						intent = new Intent(context, FlipTopicActivity.class);
						intent.putExtra("playlistId", playlistId);
						if (td.isRoot) intent.putExtra("isRoot", 1);
						if (SceneManager.instance.getCurrentScene() instanceof WebVideoListScene) {
							intent.putExtra("fromSearch", true);
						}
						intent.putExtra("from", Utility.checkNullString(from));
						intent.putExtra("fromvalue", fromValue == null ? "" : String.valueOf(fromValue));
					} else {
						// Non-playlist topics open TopicContentListActivity; the enum itself is
						// put as the "topictype" extra, stored as a Serializable.
						intent = new Intent(context, TopicContentListActivity.class);
						intent.putExtra("topic", id);
						intent.putExtra("topictype", tileDataType);
						if (!Utility.stringIsEmpty(td.arg)) intent.putExtra("arg", td.arg);
					}					
					DimenUtil.startActivity(context, intent, td.requestId);
					break;
				}
			case WebVideoInfo: {
					// An open player is stopped and finished first, so the detail page does not
					// open over running playback.
					if (PlayerActivity.getInstance() != null && !PlayerActivity.getInstance().isFinishing()) {
						PlayerActivity.getInstance().stopPlayback();
						PlayerActivity.getInstance().finish();
					}
					int videoId = 0;
					// A WebVideo object becomes the shared current video; for a plain id the
					// current video is cleared, so the id checks in playEpisode do not match an
					// older video.
					if (td.value != null && td.value instanceof WebVideo) {
						WebVideoContext.shareInstance.setCurrentWebVideo((WebVideo)td.value);
						videoId = ((WebVideo)td.value).id;
					} else {
						WebVideoContext.shareInstance.setCurrentWebVideo(null);
						videoId = Utility.parseInt(td.value);
					}
					if (SceneManager.instance.getCurrentScene() instanceof WebVideoListScene) {
						// The id is handed to setVideoIdFromSearch only while a WebVideoListScene
						// is current.
						WebVideoContext.shareInstance.setVideoIdFromSearch(videoId);
					}
					SceneManager.instance.getCurrentScene();
					Intent intent = new Intent(context, WebVideoActivity.class);
					intent.putExtra("webVideoId", videoId);
					intent.putExtra("from", Utility.checkNullString(from));
					intent.putExtra("fromvalue", fromValue == null ? "" : String.valueOf(fromValue));
					Object autoPlay = td.getValue("autoPlay");
					if (autoPlay != null) {
						// autoPlay is passed as a string whatever type it had in the record.
						intent.putExtra("autoPlay", String.valueOf(autoPlay));
					}
					if (td.isRoot) intent.putExtra("isRoot", 1);
					if (!Utility.stringIsEmpty(td.arg)) intent.putExtra("arg", td.arg);

					DimenUtil.startActivity(context, intent, td.requestId);
					break;
				}
			case Episode:
			case PlayEpisode: {
					// An episode is found in one of four ways: a ready WebVideoItem, "cid" and
					// "eid" values, a query string in arg, or else a network lookup by video id.
					if (td.value != null && td.value instanceof WebVideoItem) {
						// launching is set from isRoot just before each playEpisode call.
						PlayerLauncher.launching = td.isRoot;
						playEpisode(context, (WebVideoItem)td.value, td.requestId);
					} else {
						int vid = Utility.parseInt(td.value);
						// Both "cid" and "eid" must be present; "number" and the title values are
						// optional.
						if (td.getValue("cid") != null && td.getValue("eid") != null) {
							PlayerLauncher.launching = td.isRoot;
							playEpisode(context, new WebVideoItem(vid, Utility.parseInt(td.getValue("cid")), 
									Utility.parseInt(td.getValue("eid")), Utility.parseInt(td.getValue("number")), 
									td.title != null ? td.title : "",
									td.getValue("collectiontitle") != null ? (String)td.getValue("collectiontitle") : "",
									td.getValue("episodetitle") != null ? (String)td.getValue("episodetitle") : "",
									null, null), td.requestId);
							break;
						}
						if (!Utility.stringIsEmpty(td.arg)) {
							Map<String, String> params = null;
							try {
								// If parsing fails params stays null and nothing plays, while the
								// break below still skips the network lookup.
								params = QueryParser.parse(td.arg, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
							if (params != null) {
								// Here isRoot comes from the arg query rather than td.isRoot; "s"
								// fills the collection id, "e" the episode number, and the episode
								// id is 0.
								PlayerLauncher.launching = Utility.parseInt(params.get("isRoot")) == 1;
								playEpisode(context, new WebVideoItem(vid, Utility.parseInt(params.get("s")), 0, 
										Utility.parseInt(params.get("e")), 
										td.title != null ? td.title : "",
										null, null, null, null), td.requestId);
							}
							break;
						}
			        	// Last resort: the server is asked for the episode and the callback plays
			        	// it later, using the captured context and td; RequestError does nothing,
			        	// so a failed lookup plays nothing.
			        	ApiClient.requestWebVideoEpisode(AppConfig.getEpisodeUrl(vid), new AsyncRequest() {
				        
							@Override
							public void RequestComplete(Object startObject, Object result) {
								if (result == null || !(result instanceof WebVideoItem)) return;
								WebVideoItem webVideoItem = (WebVideoItem)result;
								WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
							    // When the cached video matches, its current collection and item
							    // are updated and the titles filled in before playback.
							    if (webVideo != null 
							    		&& webVideo.id == webVideoItem.videoId 
							    		&& webVideo.getVideoInfo() != null) {
							    	WebVideoCollection collection = webVideo.getVideoInfo().getNavById(webVideoItem.collectionId);
							    	String collectionTitle = null;
							    	if (collection != null) {
							    		collectionTitle = collection.getTitle();
							    		// An empty collection title is turned into null.
							    		if (Utility.stringIsEmpty(collectionTitle)) collectionTitle = null;
							    		webVideo.getVideoInfo().setCurrentNavById(webVideoItem.collectionId);
							    	}
							    	webVideo.getVideoInfo().setCurrentItem(webVideoItem);
							    	webVideoItem.setVideoTitle(webVideo.name).setCollectionTitle(collectionTitle);
							    }
							    PlayerLauncher.launching = td.isRoot;
							    playEpisode(context, webVideoItem, td.requestId);
							}					
							@Override
							public void RequestError(Object startObject, int errorCode, String error) {
							}
						}, 0);
					}
					break;
				}
			case WebVideo: {
					int categoryId = Utility.parseInt(td.value);
					String nav = (String)td.getValue("nav");
					if (categoryId == -93) {//	搜索
						// In scene mode the search id does nothing here.
						if (!AppConfig.isSceneMode()) {
							Intent intent = new Intent(context, SearchActivity.class);
							DimenUtil.startActivity(context, intent, td.requestId);
						}
						break;
					}
					Intent intent = null;
					// Positive ids open ProgramListActivity; zero and negative ids other than the
					// search id open LocalRecordVideoListActivity.
					if (categoryId > 0) { 
						intent= new Intent(context, ProgramListActivity.class);
					} else { //	本地自定义数据
						intent = new Intent(context, LocalRecordVideoListActivity.class);
					}
					intent.putExtra("categoryId", categoryId);
					intent.putExtra("categoryTitle", td.title != null ? td.title : "");
					intent.putExtra("navValue", nav != null ? nav : "");
					intent.putExtra("itemType", ProgramsAdapter.ProgramType.WebVideos.ordinal());
					DimenUtil.startActivity(context, intent, td.requestId);
					break;
				}
			case Live: {
					int r = Utility.parseInt(td.value);
					LiveChannel channel = LiveChannelManager.getInstance().getFirstChannel(r);
					// A channel whose cid is -91 but that is not listed in category -91 has its
					// category reset before playing.
					if (channel != null && channel.cid == -91 && !channel.isInCateogry(-91)) {
						channel.resetCategory();
					}
					// Without a channel a random UUID still gives the stats events a session id,
					// so the WillPlay and quit events share it.
					String sessionId = channel == null ? UUID.randomUUID().toString() : channel.getSessionId();
					DomainStats.trackPlaySession(sessionId, EventType.WillPlay, ResultCode.Play_Live, channel, null);
					if (channel != null) {
						PlayerLauncher.launching = td.isRoot;
						// From HomeActivity any running playback is stopped first.
						if (PlayerController2.getInstance() != null && context instanceof HomeActivity) {
							PlayerController2.getInstance().stop();
						}
						// With a usable player, PlayerActivity is started and the channel's
						// playlist played directly; otherwise a notification carries the parsed
						// number and playlist for a listener to start playback.
						if(PlayerController2.getInstance() != null && !PlayerController2.getInstance().isReleased() && !PlayerController2.getInstance().isClosing()) {
							DimenUtil.startActivity(context, new Intent(context, PlayerActivity.class), td.requestId);
							PlayerController2.getInstance().play(LiveChannelManager.getInstance().getPlayList(channel));
						} else {
							ObserverManager.getInstance().notify("notify_playactivity_begin", r, LiveChannelManager.getInstance().getPlayList(channel));
						}
					} else {
						DomainStats.trackPlaySession(sessionId, EventType.Quit_WillPlay_Live_NoChannel, ResultCode.Play_Live, channel, null);
					}
					break;
				}
			case User: {
					int id = Utility.parseInt(td.value);
					// -98 and -99 open local record lists; -84 tries an app supplied by the data
					// plugin and falls back to LocalAppActivity.
					if (id == -98 || id == -99) {
						Intent intent = new Intent(context, LocalRecordVideoListActivity.class);
						intent.putExtra("categoryId", id);
						intent.putExtra("categoryTitle", td.title != null ? td.title : "");
						DimenUtil.startActivity(context, intent, td.requestId);
					} else if (id == -84) {
						boolean isStarted = false;
						IDataPlugin plugin = PluginFactory.single().getDataPlugin();
						if (plugin != null) {
							// The plugin's answer may be a String or a Map; any other type yields
							// no app.
							Object data = plugin.getData(10001, null);
							if (data != null) {
								final AppItem app = data instanceof String ? new AppItem((String)data) : 
										(data instanceof Map ? new AppItem((Map)data) : null);
								if (app != null && app.isValid()) {
									// Opening is posted to the UI thread, and isStarted is set at
									// once, before the app has actually opened.
									Utility.runInUIThread(new Runnable() {
										
										@Override
										public void run() {
											AppInstaller.openApp(context, app);
										}
									});
									isStarted = true;
								}
							}
						}
						if (!isStarted) {
							DimenUtil.startActivity(context, new Intent(context, LocalAppActivity.class), td.requestId);
						}
					}
					break;
				}
			case Setting: {
					int id = Utility.parseInt(td.value);
					// -94 and -87 both open SettingActivity and differ only in the "index" extra,
					// 0 or 1.
					if (id == -95) {
						DimenUtil.startActivity(context, new Intent(context, NetworkTestActivity.class), td.requestId);
					} else if (id == -94) {
						Intent intent = new Intent(context, SettingActivity.class);
						intent.putExtra("title", td.title != null ? td.title : "");
						intent.putExtra("index", 0);
						DimenUtil.startActivity(context, intent, td.requestId);
					} else if (id == -87) {
						Intent intent = new Intent(context, SettingActivity.class);
						intent.putExtra("title", td.title != null ? td.title : "");
						intent.putExtra("index", 1);
						DimenUtil.startActivity(context, intent, td.requestId);
					} else if (id == -86) {
						// -86 needs a working network; otherwise a network error is shown instead
						// of the bind screen.
						if (Utility.checkRealNetwork()) {
							DimenUtil.startActivity(context, new Intent(context, AccountBindAcitvity.class), td.requestId);
						} else {
							DimenUtil.showNetworkError();
						}
					} 
					break;
				}
			case LiveChannel: {
					// The value is looked up as a channel id string; an unknown id falls back to
					// the default channel.
					LiveChannel channel = LiveChannelManager.getInstance().getLiveChannel(String.valueOf(td.value));
					if (channel == null) {
						channel = LiveChannelManager.getInstance().getDefaultChannel();
					}
					String sessionId = channel == null ? UUID.randomUUID().toString() : channel.getSessionId();
					DomainStats.trackPlaySession(sessionId, EventType.WillPlay, ResultCode.Play_Live, channel, null);
					if (channel != null) {
						PlayerLauncher.launching = td.isRoot;
						if (PlayerController2.getInstance() != null && context instanceof HomeActivity) {
							PlayerController2.getInstance().stop();
						}
						if(PlayerController2.getInstance() != null && !PlayerController2.getInstance().isReleased() && !PlayerController2.getInstance().isClosing()) {
							DimenUtil.startActivity(context, new Intent(context, PlayerActivity.class), td.requestId);
							PlayerController2.getInstance().play(LiveChannelManager.getInstance().getPlayList(channel));
						} else {
							// Unlike the Live case, the notification carries td.value itself
							// rather than a parsed number.
							ObserverManager.getInstance().notify("notify_playactivity_begin", td.value, LiveChannelManager.getInstance().getPlayList(channel));
						}
					} else {
						DomainStats.trackPlaySession(sessionId, EventType.Quit_WillPlay_Live_NoChannel, ResultCode.Play_Live, channel, null);
					}
					break;
				}
			case Star: {
					int r = Utility.parseInt(td.value);
					Intent intent = new Intent(context, StarInfoActivity.class);
					intent.putExtra("starId", r);
					DimenUtil.startActivity(context, intent, td.requestId);
					break;
				}
			case MediaUrl: {
					int aid = Utility.parseInt(td.value);
		        	// The parser page opens only after the media request returns an UrlParserItem;
		        	// errors are ignored.
		        	ApiClient.requestMediaUrl(AppConfig.getMediaUrl(aid), new AsyncRequest() {
				        
						@Override
						public void RequestComplete(Object startObject, Object result) {
							if (result == null || !(result instanceof UrlParserItem)) return;
							UrlParserItem item = (UrlParserItem)result;
							//跳转到网页媒体播放
		        			Intent intent = new Intent(context, WebVideoUrlParserActivity.class);
		        			intent.putExtra("mediaUrl", 1);
		        			WebVideoItem webVideoItem = new WebVideoItem();
		        			webVideoItem.videoTitle = td.title != null ? td.title : "";
		        			// Both static fields are set before startActivity so the activity can
		        			// read them when it starts.
		        			WebVideoUrlParserActivity.webVideoItem = webVideoItem;
		        			WebVideoUrlParserActivity.parseSource = item;
							DimenUtil.startActivity(context, intent, td.requestId);
						}					
						@Override
						public void RequestError(Object startObject, int errorCode, String error) {
						}
					}, 0);
					break;
				}
			case PageUrl: {
					//跳转到网页视频播放
					Intent intent = new Intent(context, WebVideoUrlParserActivity.class);
					intent.putExtra("pageUrl", 1);
					WebVideoItem webVideoItem = new WebVideoItem();
					webVideoItem.videoTitle = td.title != null ? td.title : "";
					WebVideoUrlParserActivity.webVideoItem = webVideoItem;
					// Player and stereo types are forwarded only when "playerType" parses to a
					// positive number.
					if (Utility.parseInt(td.getValue("playerType")) > 0) {
						intent.putExtra("playerType", Utility.parseInt(td.getValue("playerType")));
						intent.putExtra("stereoType", Utility.parseInt(td.getValue("stereoType")));
					}
					// The raw value, whatever its type, becomes the parse source.
					WebVideoUrlParserActivity.parseSource = td.value;
					DimenUtil.startActivity(context, intent, td.requestId);
					break;
				}
			case VideoUrl: {
					String url = td.value instanceof String ? (String)td.value : null;
					if (!Utility.stringIsEmpty(url)) {
						PlayerLauncher.launching = td.isRoot;
						// Builds a one-source PlayItem whose original and playable URLs are the
						// same, then asks a listener to start playback.
						PlayItem item = new PlayItem();
			            item.title = td.title;
			            PlaySource source = new PlaySource();
			            source.title = td.title;
			            source.originalUrl = url;
			            source.url = url;
			            item.addSource(source);
			            item.setSourceIndex(0);
			            ObserverManager.getInstance().notify("notify_playactivity_begin", null, item);
					}
					break;
				}
			case LiveUrl: {
					String url = td.value instanceof String ? (String)td.value : null;
					if (!Utility.stringIsEmpty(url)) {
						PlayerLauncher.launching = td.isRoot;
			            // The channel gets an empty id and the URL goes into videoPath.
			            LiveChannel item = new LiveChannel();
			            item.channelId = "";
			            item.title = td.title;
			            item.videoPath = url;
						// The running player is reused only when it is already on a LiveChannel;
						// otherwise playback starts through the notification.
						if(PlayerController2.getInstance() != null && 
								!PlayerController2.getInstance().isReleased() && 
								!PlayerController2.getInstance().isClosing() &&
								PlayerController2.getInstance().getPlayItem() instanceof LiveChannel) {
							PlayList playList = new PlayList();
							playList.add(item);
							playList.setCurrentPos(0);
							
				            PlayerController2.getInstance().play(playList);
						} else {
				            ObserverManager.getInstance().notify("notify_playactivity_begin", null, item);
						}
					}
					break;
				}
			case App: {
					// An AppItem value is used as it is; otherwise the item is built from the
					// whole record.
					final AppItem app = (td.value != null && td.value instanceof AppItem) ? (AppItem)td.value : new AppItem(td);
					Utility.runInUIThread(new Runnable() {
						
						@Override
						public void run() {
							// STYLE_PUSH items go to pushApps as a one-element list; all other
							// styles are opened directly.
							if (app.style == AppItem.STYLE_PUSH) {
								ArrayList<AppItem> appList = new ArrayList<AppItem>();
								appList.add(app);
								AppInstaller.pushApps(appList);
							} else {
								AppInstaller.openApp(context, app);
							}
						}
					});
					break;
				}
			case VodPlayList: {
					int r = Utility.parseInt(td.value);
					String nav = (String)td.getValue("nav");
					// The value is used as a category id for ProgramListActivity in album mode.
					Intent intent = new Intent(context, ProgramListActivity.class);
					intent.putExtra("categoryId", r);
					intent.putExtra("navValue", nav != null ? nav : "");
					intent.putExtra("itemType", ProgramsAdapter.ProgramType.Albums.ordinal());
					DimenUtil.startActivity(context, intent, td.requestId);
					break;
				}
			case Activity: {
					// The outer catch takes any Throwable, including ClassNotFoundException from
					// Class.forName, so a bad class name only prints a stack trace.
					try {
						Intent intent = null;
						Map<String, String> params = null;
						try {
							// Values come from the arg query first; only when that gives no
							// activity name are they read from the record, each record value
							// replacing the query's only when present.
							params = QueryParser.parse(td.arg, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						String activity = null;
						String extras = null;
						String data = null;
						String type = null;
						if (params != null) {
							activity = params.get("activity");
							extras = params.get("extras");
							data = params.get("intentdata");
							type = params.get("intentdatatype");
						}
						if (Utility.stringIsEmpty(activity)) {
							if (td.getValue("activity") != null) activity = String.valueOf(td.getValue("activity"));
							if (td.getValue("extras") != null) extras = String.valueOf(td.getValue("extras"));
							if (td.getValue("intentdata") != null) data = String.valueOf(td.getValue("intentdata"));
							if (td.getValue("intentdatatype") != null) type = String.valueOf(td.getValue("intentdatatype"));
						}
						if (!Utility.stringIsEmpty(activity)) {
							// The activity value must be a fully qualified class name loadable in
							// this app.
							intent = new Intent(context, Class.forName(activity));
							if (!Utility.stringIsEmpty(extras)) {
								// Extras are parsed by AppItem.parseBundle; a null or empty bundle
								// adds nothing.
								Bundle bundle = AppItem.parseBundle(extras);
								if (bundle != null && !bundle.isEmpty()) {
									intent.putExtras(bundle);
								}
							}
							Uri uri = Utility.stringIsEmpty(data) ? 
									null : Uri.parse(data);
							// An empty type becomes null, so no MIME type is set with the data
							// URI.
							if (Utility.stringIsEmpty(type)) {
								type = null;
							}
							// Data and type are applied only when a URI exists; a type without
							// data is dropped.
							if (uri != null) {
								intent.setDataAndType(uri, type);
							}
						}
						if (intent != null) {
							DimenUtil.startActivity(context, intent, td.requestId);
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
					break;
				}
			case VodPlayListInfo: {
					// No > 0 check is made here; canOpen is where a non-positive id is rejected.
					int playlistId = getPlaylistId(td);
					if (AppConfig.isSceneMode()) {
						SceneManager.instance.showScene(new PlayScene(rootActivity, playlistId, 1));
					} else if (Utility.parseInt(td.getValue("mode"), 0) == 1) {
						PlayerLauncher.getInstance().playPlaylist(context, playlistId, td.isRoot);
					} else {
						Intent intent = new Intent(context, FlipTopicActivity.class);
						intent.putExtra("playlistId", playlistId);
						if (td.isRoot) intent.putExtra("isRoot", 1);
						if (SceneManager.instance.getCurrentScene() instanceof WebVideoListScene) {
							intent.putExtra("fromSearch", true);
						}
						intent.putExtra("from", Utility.checkNullString(from));
						intent.putExtra("fromvalue", fromValue == null ? "" : String.valueOf(fromValue));
						DimenUtil.startActivity(context, intent, td.requestId);
					}
					break;
				}
			case Metro: {
					Intent intent = new Intent(context, MetroActivity.class);
					DimenUtil.startActivity(context, intent, td.requestId);
					break;
				}
			case PlayItem: {
					if (td.value != null) {
						// A single PlayItem or a PlayListProvider is accepted; the provider's
						// start item is used for stats, while the notification carries the
						// original value.
						if ((td.value instanceof PlayItem 
								|| td.value instanceof PlayListProvider)) {
							PlayItem item = null;
							PlayListProvider listProvider = null;
							if (td.value instanceof PlayItem) {
								item = (PlayItem)td.value;
							} else if (td.value instanceof PlayListProvider) {
								listProvider = (PlayListProvider) td.value;
								item = listProvider.getStartItem();
							}
							// With no start item nothing is tracked and no playback is requested.
							if (item != null) {
								DomainStats.trackPlaySession(item.getSessionId(), EventType.WillPlay, ResultCode.Play_Other, item, listProvider);
								ObserverManager.getInstance().notify("notify_playactivity_begin", null, td.value);
							}
						}
					}
					break;
				}
			case Finish: {
					// Finish closes the calling activity; any other context is left unchanged.
					if (context instanceof Activity) {
						((Activity)context).finish();
					}
					break;
				}
			default:
				break;
			}
		}
	}
}
