/*
 * Singleton that turns a play request, either a single PlayItem or a PlayListProvider, into a
 * running PlayerActivity. launchPlay runs a chain of stages, and any of them can consume or abort
 * the request: decoder availability, an already running player (finished and retried every 30 ms),
 * the data plugin, the partner dispatcher, an app-install offer, the network check and subtitle
 * selection. It ends in PlayLaunchCallback. The fields playerStarted, launchData and
 * selectedSubtitleIndex are shared with the callback and listener classes. Observer notifications
 * for player begin and end drive relaunches and clear the started state.
 */
package com.jalronor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.plugin.IDataPlugin;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.PlayerActivity;
import com.jalronor.android.localdb.VideoFileDao;
import com.jalronor.android.model.AppItem;
import com.jalronor.android.model.FileItem;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.PlayListProvider;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.partner.PartnerDispatcher;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.widget.DialogBuilder;

import java.util.HashMap;
import java.util.Map;

public final class PlayerLauncher implements MRObserver {
    /**
     * Cleared by several aborting branches of launchPlay and by reset. PlayLaunchCallback reads it
     * to decide whether to add isRoot.
     */
    public static boolean launching = false;
    private static PlayerLauncher instance = null;
    /**
     * Lazily creates the instance under the class lock, so the constructor's observer registration
     * happens once.
     */
    @SuppressWarnings("static-access")
	public static synchronized PlayerLauncher getInstance() {
        if (instance == null) {
            instance = new PlayerLauncher();
        }
        return instance;
    }
    /**
     * Registers for the two notifications handled in notify.
     */
    private PlayerLauncher() {
        ObserverManager.getInstance().addObserver("notify_playactivity_begin", this);
        ObserverManager.getInstance().addObserver("notify_playactivity_end", this);
    }

    public interface LaunchCallback {
        void execute();
    }

    /**
     * Request held while an old player activity finishes. retryLaunchTask reads it, and each
     * launchPlay call clears it first.
     */
    private Object pendingItem;

    // Waits until the old player activity has finished, then launches the pending item.
    private Runnable retryLaunchTask = new Runnable() {
        public final void run() {
            // While the old player is still finishing, the task re-posts itself every 30 ms. If
            // the main handler is null the chain stops and the pending item is never launched.
            if (PlayerActivity.getInstance() != null && PlayerActivity.getInstance().isFinishing()) {
                if (Utility.getMainHandler() != null)
                    Utility.getMainHandler().postDelayed(retryLaunchTask, 30);

            } else
                getInstance().launchPlay(pendingItem);
        }
    };

    /**
     * Holds the first argument of the last begin notification; reset clears it.
     */
    private Object currentPlayData = null;
    /**
     * Entry point for playback. Requests that fail a guard return early, deferred requests are
     * retried through retryLaunchTask, and the rest end in PlayLaunchCallback or the subtitle
     * picker.
     */
    @SuppressWarnings("static-access")
    public final void launchPlay(Object item) {
        final Context context = Utility.getContext();
        // Without an application context nothing happens and launching keeps its value.
        if (context == null)
            return;
        // Dropping any earlier pending item and cancelling its retry ensures only the newest
        // request is launched.
        pendingItem = null;
        if (Utility.getMainHandler() != null)
            Utility.getMainHandler().removeCallbacks(retryLaunchTask);

        // When FfmpegState reports unavailable, the dialog picks the downloading title and message
        // unless isNotDownloading is true, then the launch aborts.
        if (FfmpegState.isUnavailable()) {
        	
        	Utility.postInUIThread(new Runnable() {
                public void run() {
                	if(Utility.getContext() != null)
	        			Utility.showDialog(new DialogBuilder(Utility.getContext(), R.layout.dialog_simple_layout)
	                            .setTitle((!FfmpegState.isNotDownloading()) ? R.string.dialog_downloadingffmpeg_title : R.string.dialog_unloadffmpeg_title)
	                            .setContent((!FfmpegState.isNotDownloading()) ? R.string.dialog_downloadingffmpeg_msg : R.string.dialog_unloadffmpeg_msg)
	                    		.setPositiveButton(R.string.ok, null)
	                            .createDialog(null));
                }
            }, 0);
		
            launching = false;
            return;
        }

        final PlayerActivity activity = PlayerActivity.getInstance();

        // The request is dropped, not deferred. playerStarted is cleared only by the end
        // notification.
        if (this.playerStarted && activity == null) {// the previous player not
            // finished yet
            launching = false;
            return;
        }

        // A live player is finished first and the item is parked in pendingItem. retryLaunchTask
        // re-enters launchPlay once the old activity is gone.
        if (activity != null) {
            if (!activity.isFinishing())
                activity.finish();
            pendingItem = item;
            if (Utility.getMainHandler() != null)
                Utility.getMainHandler().postDelayed(retryLaunchTask, 30);

            return;
        }
        
        // Hand-off stage where other handlers can take over playback. Any Throwable here is
        // swallowed and the normal launch continues below.
        try {

        	PlayItem playItem = null;
        	if(item instanceof PlayItem) {
        		playItem = (PlayItem) item;
        	} else if(item instanceof PlayListProvider) {
        		playItem = ((PlayListProvider) item).getStartItem();
        	}
             
        	PlaySource source = null;
        	if(playItem != null ) {
        		source = playItem.getCurrentSource();
        	}

        	// If the helper's answer parses as true (default false), the plugin has consumed the
        	// request and nothing else happens.
        	boolean processed = Utility.parseBoolean(DataPluginHelper.handleData(4, source), false);
        	if(processed)
        		return;
        	
        	// The partner dispatcher gets the next chance to handle the item and source.
        	boolean processed2 = PartnerDispatcher.tryPlay(playItem, source);
        	if(processed2)
        		return;

            IDataPlugin plugin = PluginFactory.single().getDataPlugin();
            if (plugin != null) {
            	// Keys depend on the item type: live channels send clid, web videos send vid, cid,
            	// eid and episode, and other or null items send an empty map.
            	HashMap<String, Object> hashMap = new HashMap<String, Object>();
            	if(playItem != null) {
            		if(playItem instanceof LiveChannel) {
            			hashMap.put("clid", ((LiveChannel)playItem).channelId);
            		} else if(playItem instanceof WebVideoPlayItem){
            			hashMap.put("vid", ((WebVideoPlayItem)playItem).getWebVideoId());
            			hashMap.put("cid", ((WebVideoPlayItem)playItem).getCollectionId());
            			hashMap.put("eid", ((WebVideoPlayItem)playItem).getEpisodeId());
            			hashMap.put("episode", ((WebVideoPlayItem)playItem).getEpisode());
            		}
            	}
            	
            	// A Map reply describes an app. When it has a download URL and a package name that
            	// is not installed, the app is offered instead of playback.
            	Object object = plugin.getData(10011, hashMap);
            	if(object != null && object instanceof Map) {
            		final AppItem appItem = new AppItem((Map<String, Object>)object);
            		final String dialogTitle = (String)((Map<String, Object>)object).get("dialogTitle");
                    final String dialogMsg = (String)((Map<String, Object>)object).get("dialogMsg");
            		if(!Utility.stringIsEmpty(appItem.downloadUrl) && !Utility.stringIsEmpty(appItem.packageName) && !Utility.isAppInstalled(appItem.packageName)) {
            			Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								// With neither title nor message the install starts without
								// asking; otherwise a cancel/OK dialog shows whichever texts are
								// present.
								if(Utility.stringIsEmpty(dialogTitle) && Utility.stringIsEmpty(dialogMsg)) {
									//直接安装
									AppInstaller.install(appItem, true, true, null);
								} else {
									//弹出对话框
									DialogBuilder builder = new DialogBuilder(Utility.getCurrentContext());
									if(!Utility.stringIsEmpty(dialogTitle))
										builder.setTitle(dialogTitle);
									if(!Utility.stringIsEmpty(dialogMsg))
										builder.setContent(dialogMsg);
									builder.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok, new View.OnClickListener() {
										@Override
										public void onClick(View arg0) {
											AppInstaller.install(appItem, true, true, null);
										}
									});
									Utility.showDialog(builder.createDialog(null));
								}
							}
            			});
                        // Playback stops here whether or not the user installs, and launching is
                        // left unchanged.
                        return;
            		}
            	}
            }
        	
        } catch (Throwable th) {}

        PlayListProvider provider;
        // A lone PlayItem is wrapped in a one-entry PlayList positioned at 0, so later code only
        // deals with providers. Any other type aborts.
        if (item instanceof PlayItem) {
            PlayList list = new PlayList();
            list.add((PlayItem) item);
            list.setCurrentPos(0);
            provider = list;
        } else if (item instanceof PlayListProvider) {
            provider = (PlayListProvider) item;
        } else {
            launching = false;
            return;
        }
        // An empty provider aborts the launch.
        if (provider == null || provider.getPlayCount() == 0) {
            launching = false;
            return;
        }
        PlayItem startItem = provider.getStartItem();
        // Only URL start items need the network. When checkNetwork fails, NetworkDialogTask
        // explains if checkRealNetwork still passes; otherwise the no-network notice shows.
        if (startItem != null && startItem.isURL()) {
            if (!Utility.checkNetwork())
            {
            	if( Utility.checkRealNetwork() )
            	{
                    Utility.postInUIThread(new NetworkDialogTask(this), 0);
            	}
            	else
            	{
            		DimenUtil.showNoNetwork();
            	}

                launching = false;
                return;
            }
        }
        // Each remaining path either runs this callback directly or hands it to the subtitle
        // confirm button.
        LaunchCallback callback = new PlayLaunchCallback(this, context, provider);
        // Without a start item there is nothing to attach subtitles to, so the launch goes ahead
        // directly.
        if (startItem == null) {
            callback.execute();
            return;
        }

        // A subtitle is already set: launch directly.
        if (!Utility.stringIsEmpty(startItem.subTitle)) {
            callback.execute();
            return;
        }

        // URL items ask the provider, keyed by the decoded path. A local file already in
        // VideoFileDao reuses its stored subtitle and skips the picker. Other local files are
        // scanned, with the setting_subtitle_title label passed as an extra entry.
        String[] subTitles = null;
        FileItem file = null;
        if (startItem.isURL()) {
            subTitles = provider == null ? null : provider.getSubTitles(Utility.decode(startItem.videoPath));
        } else if (startItem.isLocal()) {
            file = VideoFileDao.findRecentVideoFile(startItem.videoPath);
            if( file == null )
            {
            	subTitles = Utility.getSubTitles(startItem.videoPath, context.getString(R.string.setting_subtitle_title));
            }
            else
            {
            	// Marking the subtitle ready forces the check below into the direct-launch branch.
            	startItem.isSubTitleReady = true;
            	subTitles = null;
            }
        }
        // Direct launch happens when there is no candidate or the subtitle is already settled. A
        // known local file first copies its stored subtitle onto the item.
        if (subTitles == null || subTitles.length <= 0 || startItem.isSubTitleReady) {
            if( file != null)
            {
            	startItem.subTitle = file.subtitle;
            }
            String s = startItem.subTitle;
            callback.execute();
            return;
        }
        // Reset to 0 so that pressing OK without tapping a row picks the first entry.
        selectedSubtitleIndex = 0;
        // Only two or more candidates open the picker. A single candidate launches without setting
        // a subtitle.
        if (subTitles.length >= 2) {
            Utility.showDialog(new DialogBuilder(context)
                    .setTitle(R.string.settingview_subtitle_title)
                    .setItems(subTitles, new SubtitleSelectListener(this))
                    .setPositiveButton(R.string.ok, new SubtitleConfirmListener(this, subTitles, startItem, callback))
                    .createDialog(null));
        } else {
            callback.execute();
        }
    }

    /**
     * Set by PlayLaunchCallback and playPlaylist, cleared by the end notification. While it is
     * true and no activity exists, launchPlay drops requests.
     */
    boolean playerStarted;

    /**
     * Written by SubtitleSelectListener when a row is tapped and read by SubtitleConfirmListener
     * on OK.
     */
    int selectedSubtitleIndex;

    /**
     * Starts the player by playlist id, bypassing launchPlay's stages. It is ignored while
     * playerStarted is true. launchData is cleared, so getLaunchData returns null for this launch.
     */
    public final void playPlaylist(Context context, int playlistId, boolean isroot) {
        if (playerStarted) return;
        playerStarted = true;

        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("playlistId", playlistId);
        if (isroot)
            intent.putExtra("isRoot", 1);
        launchData = null;

        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    /**
     * Provider set by PlayLaunchCallback for the player to fetch. reset, playPlaylist and the end
     * notification clear it.
     */
    Object launchData = null;
    public final Object getLaunchData(){
        return launchData;
    }

    public final void reset(){
        launchData = null;
        currentPlayData = null;
        launching = false;
    }


    // Observer
    @Override
    public final void notify(String name, Object arg0, final Object arg1) {
    	// The begin notification stores arg0 and relaunches arg1 on the UI thread. The end
    	// notification clears launchData and playerStarted, which lets new launches through.
    	if(name.equals("notify_playactivity_begin")){
	        currentPlayData = arg0;
	
	        Utility.runInUIThread(new Runnable() {
				@Override
				public void run() {
					getInstance().launchPlay(arg1);
				}
			});

    	}
    	else if ( name.equals("notify_playactivity_end") )
    	{
	        PlayerLauncher.getInstance().launchData = null;
	        PlayerLauncher.getInstance().playerStarted = false;
    	}
    }
}
