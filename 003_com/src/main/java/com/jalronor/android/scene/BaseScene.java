/*
 * Base for scenes driven by a native scene layer reached through SceneManager.instance: it holds a
 * scene id, lifecycle state and the activity, and relays callbacks between both sides. Work for
 * the native side goes through activity.runOnGLThread, Android work through activity.MainHandler
 * or the UI thread. handleAction type 20 advances the lifecycle; reaching EnterDidFinish runs
 * onStart once and onResume each time, dispatching any queued TransferData and replaying
 * pendingData after a delay. Image and data results are forwarded only for item ids that loadImage
 * recorded, and onDestroy clears the activity so most methods then do nothing.
 */
package com.jalronor.android.scene;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.belnovio.android.util.CacheManager;
import com.belnovio.android.util.ImageLoader;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.activity.Cocos2dRootActivity;
import com.jalronor.android.activity.PayHistoryActivity;
import com.jalronor.android.activity.UserActivity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.MListItemData;
import com.jalronor.android.model.TileData;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.model.WebVideoCollection;
import com.jalronor.android.model.WebVideoContext;
import com.jalronor.android.model.WebVideoInfo;
import com.jalronor.android.model.WebVideoItem;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class BaseScene {
	private String sceneName;
	protected int sceneType;
	protected boolean paused = false;
	protected Cocos2dRootActivity activity;
	protected int sceneId = -1;
	protected boolean firstStart = true;
	protected boolean waiting = false;
	/**
	 * Item ids passed to loadImage; onImageReady and onDataLoaded forward only results whose id is
	 * listed here.
	 */
	protected ArrayList<Integer> requestedImageIds = new ArrayList<Integer>();
	/**
	 * Transfer stored by handleTransfer before entering has finished, and dispatched and cleared
	 * by onStart.
	 */
	protected TransferData transferData;
	protected LifecycleState lifecycleState;
	/**
	 * Set by onStart when a transfer was waiting; onPause turns it into resumePending, which lets
	 * applyPending replay pendingData after the next resume.
	 */
	protected boolean hasStartData = false;
	protected boolean resumePending = false;
	protected PendingData pendingData = null;
	/**
	 * Arguments of one loadImage call, kept so applyPending can repeat it later on the GL thread.
	 */
	public final class PendingData {
		public long sessionId;
		public int itemId;
		public int collectionIndex;
		public int dataType;
		public int index;
		public int flags;
		public String imageUrl;
		public PendingData(long sessionId, int itemId, int collectionIndex, int dataType, int index, int flags, String imageUrl) {
			this.sessionId = sessionId;
			this.itemId = itemId;
			this.collectionIndex = collectionIndex;
			this.dataType = dataType;
			this.index = index;
			this.flags = flags;
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * Posted 300 ms after onResume and removed on pause or a new resume, so only the last of quick
	 * resumes runs it; it clears resumePending first and drops pendingData after one use.
	 */
	private Runnable applyPending = new Runnable() {
		@Override
		public void run() {
			if (activity != null && !paused && resumePending && pendingData != null) {
				resumePending = false;
				activity.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						if (pendingData != null) {
							loadImage(pendingData.sessionId, pendingData.itemId, pendingData.collectionIndex, pendingData.dataType, pendingData.index, pendingData.flags, pendingData.imageUrl);
							pendingData = null;
						}
					}
				});
			}
		}
	};

	/**
	 * Maps sceneType 0 to 10 to a type name that handleListData passes on; any other value gives
	 * an empty string.
	 */
	public final String getSceneTypeName() {
		switch (sceneType) {
		case 0:
			return "IndexScene";
		case 1:
			return "WebVideoListScene";
		case 2:
			return "SearchScene";
		case 3:
			return "LocalRecordVideoListScene";
		case 4:
			return "WebVideoInfoScene";
		case 5:
			return "StarInfoScene";
		case 6:
			return "TopicContentListScene";
		case 7:
			return "TopicListScene";
		case 8:
			return "VodPlayListScene";
		case 9:
			return "PlayerScene";
		case 10:
			return "TVParserScene";
		default:
			return "";
		}
	}

	public final Cocos2dRootActivity getActivity() {
		return this.activity;
	}

	public final String getSceneName() {
		return sceneName;
	}

	public final int getSceneId() {
		return sceneId;
	}

	public final boolean isWaiting() {
		return waiting;
	}

	public final void clearWaiting() {
		waiting = false;
	}
	
	public final void finishScene(){
		// Closing is delegated only when SceneManager reports a version code of at least
		// 201605260; below that the call does nothing.
		if (SceneManager.instance.getVersionCode() >= 201605260) {
			SceneManager.instance.closeScene(sceneId);
		}
	}
	
	public final void showWaiting(){
		if (SceneManager.instance.getVersionCode() >= 201605260) {
			SceneManager.instance.showWaitingView(sceneId, 1);
		}
	}

	public BaseScene(Cocos2dRootActivity activity, String sceneName, int sceneType) {
		this.activity = activity;
		this.sceneName = sceneName;
		this.sceneType = sceneType;
		String transfer = null;
		if (!Utility.stringIsEmpty(null)) {
			transferData = new TransferData(transfer);
			if (!transferData.isValid()) {
				transferData = null;
			}
		}
		// Starts from the clock in milliseconds modulo 100000, so 0 to 99999, and steps down while
		// SceneManager already has that id; e.g. a clock ending in 12345 gives 12345, or 12344 if
		// 12345 is taken.
		sceneId = (int)(System.currentTimeMillis() % 100000);
		while (SceneManager.instance.getScene(sceneId) != null) {
			sceneId--;
		}
		waiting = false;
	}
	
	public void onInit() {}

	public void notifyIndexReady() {
		if (activity != null) {
			activity.onIndexReady();
		}
	}

	public void onStart() {
		Utility.LogD("test", "Scene onStart");
		if (transferData != null) {
			hasStartData = true;
		}
		if (activity != null && activity.MainHandler != null) {
			activity.MainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (transferData != null) {
						TransferDispatcher.dispatchWithSource(activity, transferData, "start", null);
						transferData = null;
					}
				}
			});
		}
	}

	public void onPause() {
		paused = true;
		if (activity != null && activity.MainHandler != null) {
			activity.MainHandler.removeCallbacks(applyPending);
		}
		// A start that carried a transfer arms one pending replay for the next resume.
		if (hasStartData) {
			hasStartData = false;
			resumePending = true;
		}
	}

	public void onResume() {
		paused = false;
		if (activity != null) {
			if (activity.MainHandler != null) {
				activity.MainHandler.removeCallbacks(applyPending);
				// Removing before posting keeps at most one applyPending queued.
				activity.MainHandler.postDelayed(applyPending, 300);
			}
		}
	}

	public final void handleTransfer(Bundle bundle) {
		TransferData transfer = new TransferData(bundle);
		if (transfer.isValid()) {
			if (activity != null && activity.MainHandler != null) {
				// Once entering has finished the transfer is dispatched ahead of other queued
				// messages; before that it is stored for onStart. Without an activity or main
				// handler it is dropped.
				if (isEnterFinished()) {
					activity.MainHandler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							TransferDispatcher.dispatchWithSource(activity, transfer, "start", null);
						}
					});
				} else {
					transferData = transfer;
				}
			}
		}
	}

	public void onDestroy() {
		requestedImageIds.clear();
		transferData = null;
		activity = null;
	}

	public final boolean isDetached() {
		return activity == null;
	}

	public final boolean isEnterFinished() {
		return lifecycleState == LifecycleState.EnterDidFinish;
	}

	public void loadImage(final long sessionId, final int itemId, final int collectionIndex, final int dataType, final int index, final int flags, final String imageUrl) {
		if (activity != null) {
			// The id is recorded even when no image is fetched, so later data for this item passes
			// the filter in onDataLoaded.
			if (!requestedImageIds.contains(itemId)) {
				requestedImageIds.add(itemId);
			}
			// Types 3, 9, 23, 24, 25, 29 and 30 fetch an image; only 3 and 9 fall back to the
			// default image for index when the URL is empty, the others then skip the fetch.
			switch (dataType) {
			case 3:
			case 9:
			case 23:
			case 24:
			case 25:
			case 29:
			case 30:
				String url = imageUrl;
				if (Utility.stringIsEmpty(url) && (dataType == 9 || dataType == 3)) {
					url = AppConfig.getDefaultImageUrl(index);
				}
				if (!Utility.stringIsEmpty(url)) {
					String cacheFile = Utility.stringIsEmpty(url) ? "" : CacheManager.getCacheFile(url, CacheManager.CacheType.Image);
					// An expired cached copy is deleted first, so the loader fetches the image
					// again.
					CacheManager.deleteExpiredCache(cacheFile, CacheManager.CacheType.Image);
					ImageLoader.getInstance().loadImage(url, cacheFile, new ImageLoader.ImageLoadListener() {
						@Override
						public void onSuccess(String path) {
							onImageReady(sessionId, itemId, collectionIndex, dataType, index, flags, path);
						}
						@Override
						public void onError() {}
					});
				}
				break;
			// Type 21 loads no image; it dispatches a WebVideo transfer built from imageUrl and
			// then falls into the default break.
			case 21:
				TransferDispatcher.dispatchWithSource(activity, new TransferData(TileData.TileDataType.WebVideo.ordinal(), -93, null, imageUrl), null, null);
			default:
				break;
			}
		}
	}

	public void onImageReady(final long sessionId, final int itemId, final int collectionIndex, final int dataType, final int index, final int flags, final String imageUrl) {
		if (activity != null) {
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					// Rechecked on the GL thread because the scene may be destroyed before this
					// runnable executes.
					if (activity != null && imageUrl != null) {
						if (requestedImageIds.contains(itemId)) {
							SceneManager.instance.ImageReady(itemId, collectionIndex, dataType, index, imageUrl);
						}
					}
				}
			});
		}
	}

	public void onDataLoaded(final String cacheKey, final long sessionId, final int itemId, final int collectionIndex, 
			final int dataType, final String data, final boolean hasMore, final boolean fromCache, final int timeout) {
		if (activity != null) {
			if (fromCache) {
				DimenUtil.onCachedDataLoaded(timeout);
			}
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if (activity != null && data != null) {
						if (requestedImageIds.contains(itemId)) {
							int result = SceneManager.instance.DataReady(sessionId, itemId, collectionIndex, dataType, data, hasMore ? 1 : 0);
							// Only fresh data is checked afterwards: DataReadyTask gets the code
							// DataReady returned and may evict the cache entry.
							if (!fromCache) {
								Utility.runInBackgroundAsync(new DataReadyTask(BaseScene.this, result, cacheKey, dataType));
							}
						}
					}
				}
			});
		}
	}

	public final void openScene(final String tile, final int categoryType) {
		if (activity != null) {
			activity.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if(activity != null && activity.MainHandler != null) {
						boolean ret = false;
						// An empty tile opens the scene plainly; otherwise categoryType 0 uses the
						// tile variant, and any other category tries the category variant, falling
						// back to the tile variant if it throws.
						if (Utility.stringIsEmpty(tile)) {
							try{
								ret = SceneManager.instance.OpenScene(getSceneName(), sceneId);
							}catch (Throwable e) {
							}
						} else {
							if (categoryType == 0) {
								try{
									ret = SceneManager.instance.OpenSceneWithTile(getSceneName(), tile, sceneId);
								}catch (Throwable e) {
								}
							} else {
								try{
									ret = SceneManager.instance.OpenSceneWithTitleAndCategoryType(getSceneName(), tile, categoryType, sceneId);
								}catch (Throwable e) {
									ret = SceneManager.instance.OpenSceneWithTile(getSceneName(), tile, sceneId);
								}
							}
						}
						// A scene the native side refused to open is removed from SceneManager on
						// the main thread.
						if (!ret) {
							activity.MainHandler.post(new Runnable() {
								@Override
								public void run() {
									try{
										SceneManager.instance.removeScene(BaseScene.this);
									}catch (Throwable e) {
									}
								}
							});
						}
					} else {
						// With the activity or its handler gone, the scene is removed through the
						// UI thread instead.
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								try{
									SceneManager.instance.removeScene(BaseScene.this);
								}catch (Throwable e) {
								}
							}
						});
					}
				}
			});
		}
	}

	public final boolean handleListData(int type, int dataType, String data) {
		if (activity == null) return false;
		// Type 22 maps dataType to a list type: 1 gives 5; 0, 3, 4 and 8 give 3; 2, 7 and 10 give
		// 6; 6 gives 1; 5 keeps 2; anything else gives 0. It returns true even when data is not
		// valid JSON.
		if (type == 22) {
			int listType = 2;
			if (dataType == 1) {
				listType = 5;
			} else if (dataType == 0 || dataType == 8 || dataType == 3 || dataType == 4) {
				listType = 3;
			} else if (dataType == 2 || dataType == 7 || dataType == 10) {
				listType = 6;
			} else if (dataType == 6) {
				listType = 1;
			} else if (dataType != 5) {
				listType = 0;
			}
			JSONObject json = JsonUtil.getJsonObject(data);
			if (json != null) {
				Object listId = null;
				// Only these three scene classes supply a list id; other scenes pass null.
				if (this instanceof FlipListScene) {
					FlipListScene scene = (FlipListScene)this;
					listId = scene.getListId();
				} else if (this instanceof WebVideoListScene) {
					WebVideoListScene scene = (WebVideoListScene)this;
					listId = scene.getListId();
				} else if (this instanceof WebVideoScene) {
					WebVideoScene scene = (WebVideoScene)this;
					listId = scene.getListId();
				}
				MListItemData listData = new MListItemData(json, listType);
				listData.handleData(activity, getSceneTypeName(), listId);
			}
			return true;
		}
		return false;
	}

	public boolean handleAction(int type, int arg1, int arg2) {
		if (activity == null) return false;
		if (type == 20) {
			// arg1 is read as a LifecycleState ordinal and must be 1 to 4, so None and
			// out-of-range values change nothing.
			if (arg1 > LifecycleState.None.ordinal() && arg1 < LifecycleState.values().length) {
				lifecycleState = LifecycleState.values()[arg1];
				if (lifecycleState == LifecycleState.Enter) {
					notifyIndexReady();
				}
				else if (lifecycleState == LifecycleState.EnterDidFinish) {
					// onStart runs only on the first completed entry, onResume on every one.
					if (firstStart) {
						firstStart = false;
						onStart();
					}
					onResume();
				}
				else if (lifecycleState == LifecycleState.ExitDidStart) {

				}
				else if (lifecycleState == LifecycleState.Exit) {

				}
			}
		} else if (type == 3) {
			TransferDispatcher.dispatch(activity, new TransferData(TileData.TileDataType.WebVideoInfo.ordinal(), arg1));
		} else if (type == 4) {
			TransferDispatcher.dispatch(activity, new TransferData(TileData.TileDataType.WebVideo.ordinal(), -93));
		} else if (type == 9) {
			TransferDispatcher.dispatch(activity, new TransferData(TileData.TileDataType.Star.ordinal(), arg1));
		} else if (type == 5) {
			// Type 5 cancels a scheduled image refresh and resets the loader; type 6 reschedules
			// it 500 ms out, so a burst of type 6 actions yields one ShowVideoListImages call once
			// they stop.
			if (activity.MainHandler != null) {
				activity.MainHandler.removeCallbacks(showVideoListImagesTask);
				ImageLoader.getInstance().reset();
			}
			return true;
		} else if (type == 6) {
			if (activity.MainHandler != null) {
				activity.MainHandler.removeCallbacks(showVideoListImagesTask);
				activity.MainHandler.postDelayed(showVideoListImagesTask, 500);
			}
			return true;
		} else if (type == 8) {
			int msgId;
			if (Utility.isTV()) {
				msgId = R.string.toast_listloadcomplete;
			} else {
				msgId = R.string.toast_listloadcomplete_phone;
			}
			activity.showMessage(activity.getString(msgId), 80);
			return true;
		} else if (type == 10) {
			TransferDispatcher.dispatch(activity, new TransferData(TileData.TileDataType.Topic.ordinal(), arg1));
		} else if (type == 13) {
			// Type 13 picks an episode: arg1 -1 means the next item to play, -2 the last updated
			// episode with its collection, any other value the episode with that number.
			WebVideo webVideo = WebVideoContext.shareInstance.getCurrentWebVideo();
			if (webVideo != null && webVideo.getVideoInfo() != null) {
				WebVideoInfo videoInfo = webVideo.getVideoInfo();
				if (videoInfo.isVideoOffline()) {
					String message = videoInfo.getVideoOfflineMessage();
					activity.showMessage(message, 80);
					// An offline video only shows its message and chooses no episode.
					return false;
				}
				WebVideoItem item = null;
				WebVideoCollection collection = null;
				if (arg1 == -1) {
					item = videoInfo.getNextPlayItemCocos2d(false);
					if (item != null) {
						collection = videoInfo.getNavById(item.collectionId);
					}
				} else if (arg1 == -2) {
					if (videoInfo.lastUpdateEpisode != null) {
						item = videoInfo.lastUpdateEpisode;
						collection = videoInfo.getLastEpisodeWebVideoCollection();
					} else {
						item = null;
					}
				} else {
					item = videoInfo.getItemByNumber(arg1);
					collection = videoInfo.getWebVideoCollection();
				}
				// The current item is set even when it is null.
				videoInfo.setCurrentItem(item);
				if (item != null) {
					// A single video gets an empty episode title; only other videos copy a
					// non-empty collection title.
					if (videoInfo.isSingle()) item.title = "";
					item.setVideoTitle(videoInfo.title);
					item.videoId = videoInfo.id;
					if (collection != null) {
						item.collectionId = collection.getCollectionId();
						String collectionTitle = collection.getTitle();
						if (!videoInfo.isSingle() && !Utility.stringIsEmpty(collectionTitle)) {
							item.collectionTitle = collectionTitle;
						}
					}
					TransferDispatcher.dispatch(activity, new TransferData(TileData.TileDataType.Episode.ordinal(), item));
				}
			}
		} else if (type == 21) {
			activity.startActivity(new Intent(activity, UserActivity.class));
		} else if (type == 27) {
			activity.startActivity(new Intent(activity, PayHistoryActivity.class));
		}
		// Only types 5, 6 and 8 return true; every other path returns false, including ones that
		// dispatched.
		return false;
	}
	
	public boolean handleKey(int keycode, int keyaction) {
		if (activity == null) return false;
		// keyaction 1 is KeyEvent.ACTION_UP and 0 is ACTION_DOWN: releasing a D-pad direction
		// sends 100 and consumes the key, while pressing centre or Enter sends 102 but returns
		// false.
		if (keyaction == 1 && (keycode == KeyEvent.KEYCODE_DPAD_DOWN || keycode == KeyEvent.KEYCODE_DPAD_UP || keycode == KeyEvent.KEYCODE_DPAD_LEFT || keycode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
			SceneManager.instance.KeyActionUp(100);
			return true;
		} else if (keyaction == 0 && (keycode == KeyEvent.KEYCODE_DPAD_CENTER || keycode == KeyEvent.KEYCODE_ENTER)) {
			SceneManager.instance.KeyActionUp(102);
		}
		return false;
	}

	public int getSortMode(int sortResult) {
		return 0;
	}

	public boolean handlesBackKey() {
		return false;
	}

    private final Runnable showVideoListImagesTask = new Runnable() {
        @Override
        public void run() {
            if (activity != null) {
                activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                    	SceneManager.instance.ShowVideoListImages();
                    }
                });
            }
        }
    };

	/**
	 * handleAction reads arg1 as an ordinal of this enum, so reordering or inserting values
	 * changes which state each native code selects.
	 */
	public enum LifecycleState {
		None,
		Enter,
		EnterDidFinish,
		ExitDidStart,
		Exit
	}
}
