/*
 * Plays a sequence of video and image ads over a player view and tells a callback when the
 * sequence runs out. loadAds gets the playlist in one of three ways: it is already set, it is read
 * as JSON from a UrlSource, or it is parsed from an ad-server query. It then starts a PollThread
 * and prefetches image files in the background, and the prefetch ends by calling start() on the UI
 * thread. playAdAt steps through the list, creating a BasePlayer for videos and showing an
 * ImageView for images, while PollThread samples progress every 500 ms. Player events arrive
 * through the listener methods and handleMessage, which retry with the other decoder or move on.
 * release tears everything down and sets released, which every pending task checks.
 */
package com.jalronor.android.view.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belnovio.android.ad.action.AdImageResource;
import com.belnovio.android.ad.action.AdResource;
import com.belnovio.android.ad.action.AdSlot;
import com.belnovio.android.ad.action.AdVideoResource;
import com.belnovio.android.common.BuildType;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.net.util.Reachability;
import com.belnovio.android.player.Anchor3JNILib;
import com.belnovio.android.player.BasePlayer;
import com.belnovio.android.player.M4KEPlayer;
import com.belnovio.android.player.OnPlayerEventListener;
import com.belnovio.android.player.PlayerConst;
import com.belnovio.android.player.SystemPlayer;
import com.belnovio.android.util.ImageDownloader;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ad.AdResponseParser;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

import java.net.InetAddress;
import java.util.ArrayList;

import org.json.JSONObject;

public final class AdPlayerController implements OnPlayerEventListener {
    /**
     * Called from playAdAt when the index passes the end of the playlist, just before release, so
     * it fires at most once.
     */
    public interface AdCallback {
        void onAdsFinished();
    }

    private BasePlayer player = null;
    private AdCallback callback = null;
    /**
     * Written from background threads in loadAds and read by PollThread and UI-thread tasks; it is
     * null before loading and after release.
     */
    AdSlot adPlaylist = null;
    private PlayerView playerView = null;
    private AdPlayerUI adPlayerView = null;
    private Context context = null;
    private PollThread pollThread = null;
    /**
     * Only ever set to true, as the last step of release; background and posted tasks check it so
     * they stop after teardown.
     */
    boolean released = false;
    /**
     * Stays -1 until start; playNext moves it forward by one, and playAdAt resets lastPosition
     * whenever it changes.
     */
    int currentIndex = -1;
    private boolean liveReconnectPending = false;
    /**
     * Last position in ms sampled for the current ad; it is passed as the start offset to
     * BasePlayer.Create, so a retry on the same index resumes there.
     */
    private int lastPosition = 0;
    /**
     * Selects the layout rule in updateVideoAspect: 2 fits the view while keeping the video ratio,
     * 3 fills the view, and 1 uses the video's own pixel size.
     */
    private int aspectMode = 2;
    /**
     * Set only on the ad-server path of loadAds; release uses it to choose which closing log to
     * send.
     */
    private boolean checkingPremium = false;
    private ImageView imageView = null;
    /**
     * The controller's own pause flag: PollThread skips sampling while it is set, and the image
     * timer returns without advancing.
     */
    boolean paused = false;
    /**
     * Wall-clock ms at which the current image appeared, or 0 when none is showing; PollThread
     * derives the image position from it, and loadAds treats a value above 0 as an image in
     * progress.
     */
    long imageStartTime = 0;
    private Anchor3JNILib anchorLib;
    private UrlSource urlSource;
    
    /**
     * Posted 5 s after a video player is created; PollThread removes it as soon as the position
     * changes, so only a video that never reports progress gets skipped by it.
     */
    private Runnable fallbackTask = new Runnable() {
        public void run() {
            playNext();
        }
    };

    /**
     * Posted at the ad's duration plus 5 s, so a video that stalls or overruns is still skipped;
     * for a 15000 ms ad it fires at 20000 ms.
     */
    private Runnable durationTask = new Runnable() {
        public void run() {
            playNext();
        }
    };
    
    /**
     * playerView must already sit in a ViewGroup, because the overlay is added to that parent at
     * full size (-1, -1) on top of the video.
     */
    public AdPlayerController(Context context, PlayerView playerView, AdCallback callback, UrlSource urlSource) {
        this.context = context;
        this.playerView = playerView;
        this.urlSource = urlSource;
        adPlayerView = (AdPlayerUI) LayoutInflater.from(this.context).inflate(R.layout.ad_player_video_layout, null);
        ((ViewGroup)playerView.getParent()).addView(adPlayerView, -1, -1);
        this.callback = callback;
        adPlayerView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Copies the playlist and index into locals and range-checks the index, so a click
                // before start (index -1) or after the end does nothing.
                if (adPlaylist != null) {
                    AdSlot playlist = adPlaylist;
                    int index = currentIndex;
                    if (index >= 0 && index < playlist.resources.size()) {
                        AdResource resource = playlist.resources.get(index);
                        if (resource.clickAction != null) {
                            resource.clickAction.execute();
                        }
                    }
                }
            }
        });
    }
    
    /**
     * Without a UrlSource, loadAds falls back to querying the ad server.
     */
    public AdPlayerController(Context context, PlayerView playerView, AdCallback callback) {
        this(context, playerView, callback, null);
    }
    
    /**
     * Call this before loadAds to skip fetching; loadAds then goes straight to polling and
     * prefetch.
     */
    public final void setPlaylist(AdSlot playlist) {
        adPlaylist = playlist;
    }
    
    public final void loadAds() {
        if (adPlaylist == null) {
            if (urlSource != null) {
                // The fetch and filtering run off the UI thread; playback itself begins later,
                // when prefetchImageAds posts start().
                Utility.runInBackground(new Runnable() {
                    public void run() {
                        if (isReleased()) {
                            return;
                        }
                        // A null JSON result leaves adPlaylist unset; the prefetch still runs, and
                        // start() then ends the sequence at once.
                        JSONObject jsObj = JsonUtil.getJsonObject(urlSource.getUrl());
                        if (jsObj != null) {
                            AdSlot playlist = new AdSlot(jsObj);
                            if (playlist.resources.size() > 0) {
                                // keep only video and image ads
                                ArrayList<AdResource> removeList = new ArrayList<AdResource>();
                                // Removals are collected first and applied after the loop, because
                                // removing from the list while iterating over it would throw
                                // ConcurrentModificationException.
                                for (AdResource resource : playlist.resources) {
                                    if (!(resource instanceof AdVideoResource) && !(resource instanceof AdImageResource)) {
                                        removeList.add(resource);
                                    }
                                }
                                for (AdResource resource : removeList) {
                                    playlist.resources.remove(resource);
                                }
                                // A playlist with nothing playable is dropped. adPlaylist then
                                // stays null, so start() reaches the end branch of playAdAt, fires
                                // onAdsFinished and releases.
                                if (playlist.resources.size() > 0) {
                                    adPlaylist = playlist;
                                }
                            }
                        }
                        if (adPlaylist != null) {
                            if (pollThread == null) {
                                pollThread = new PollThread();
                                pollThread.start();
                            }
                        }
                        prefetchImageAds();
                    }
                });
                
            } else {
                checkingPremium = true;
                Utility.runInBackground(new Runnable() {

                    @Override
                    public void run() {
                        if (isReleased()) {
                            return;
                        }
                        // Official builds query the production host, and every other build type
                        // queries the test host.
                        String url = AppConfig.getBuildType() == BuildType.Official
                                ? "http://adserver.example/prem.php"
                                : "http://adserver-test.example/prem.php";
                        url += "?";
                        String androidid, nm, os;
                        InetAddress addr = Utility.getCurrentIp();
                        String ip = (addr == null) ? "" : addr.getHostAddress();
                        String imsi = Utility.getIMSI();
                        // Only a 15-character IMSI contributes its first five characters; any
                        // other length sends an empty value.
                        String mpn = (imsi.length() == 15) ? imsi.substring(0, 5) : "";
                        nm = "";
                        Reachability.NetworkStatus ns = Reachability.getNetworkStatus();
                        // Gives the nm label. GPRS, CDMA and EDGE map to 2g, LTE maps to 4g, and
                        // any other mobile type maps to 3g. Without a recognised network the label
                        // stays empty.
                        if (ns == Reachability.NetworkStatus.WiFi) {
                            nm = "wifi";
                        } else if (ns == Reachability.NetworkStatus.Ethernet) {
                            nm = "ethernet";
                        } else if (ns == Reachability.NetworkStatus.WWAN) {
                            int wwanNetwork = Utility.getWWANNetworkType();
                            if (wwanNetwork == TelephonyManager.NETWORK_TYPE_GPRS 
                                    || wwanNetwork == TelephonyManager.NETWORK_TYPE_CDMA 
                                    || wwanNetwork == TelephonyManager.NETWORK_TYPE_EDGE) {
                                nm = "2g";
                            } else if (wwanNetwork == TelephonyManager.NETWORK_TYPE_LTE) {
                                nm = "4g";
                            } else {
                                nm = "3g";
                            }
                        }
                        // The identifiers, OS version and model are URL-encoded before formatting;
                        // ip, nm and mpn are inserted as they are.
                        androidid = Utility.getAndroidId();
                        androidid = Utility.encode(androidid);
                        os = Utility.encode(Build.VERSION.RELEASE);
                        String mt = Utility.encode(Build.MODEL);
                        String imei = Utility.encode(Utility.getIMEI());
                        url += String.format("androidid=%s&ip=%s&placementid=%s&imei=%s&device=%s&os=%s&nm=%s&mpn=%s&edition=%s&pb=u",
                                androidid, ip, "YOUR_PLACEMENT_ID", imei, mt, os, nm, mpn, Utility.getVersionName());
                        // A blocking request, acceptable here only because this Runnable runs in
                        // the background.
                        String resp = HttpRequest.httpRequestString(url);
                        // Re-checked because setPlaylist may have supplied a playlist while the
                        // request was in flight; in that case the response is ignored.
                        if (adPlaylist == null) {
                            adPlaylist = AdResponseParser.parseAdResponse(resp);
                            if (pollThread == null) {
                                pollThread = new PollThread();
                                pollThread.start();
                            }
                            prefetchImageAds();                            
                        }
                    }
                });
            }
        } else {
            // With a playlist already present, an existing player is simply played again. With no
            // player and no image showing, polling and prefetch restart, and prefetch then calls
            // start() from index 0. While an image is showing, nothing happens.
            if (player != null) {
                startPlayback();
            } else if (imageStartTime <= 0) {
                if (pollThread == null) {
                    pollThread = new PollThread();
                    pollThread.start();
                }
                prefetchImageAds();
            }
        }
    }
    
    /**
     * Does nothing unless pause was called first; it unpauses polling and goes back through
     * loadAds to resume playback.
     */
    public final void resume() {
        if (paused) {
            paused = false;
            if (pollThread !=null) {
                pollThread.setPaused(false);
            }
            loadAds();
        }
    }
    
    /**
     * Pauses the video and the polling. An image timer that fires during the pause returns without
     * advancing.
     */
    public final void pause() {
        paused = true;
        if (player != null) {
            player.Pause();
        }
        if (pollThread != null) {
            pollThread.setPaused(true);
        }
    }
    
    public final void start() {
        playAdAt(0, -1);
    }
    
    // playerType: 1 forces the system player, 2 forces M4KE, anything else follows the ad
    private void playAdAt(int index, int playerType) {
        // Clears image timing and both pending timeouts, so timers left from the previous ad
        // cannot skip this one.
        imageStartTime = 0;
        if (playerView != null) {
            playerView.removeCallbacks(fallbackTask);
            playerView.removeCallbacks(durationTask);
        }
        // After release, context is null, so this also works as a released guard.
        if (context == null) {
            return;
        }
        // Calling again with the same index keeps lastPosition, so a retry with another decoder
        // resumes where the failed player stopped.
        if (currentIndex != index) {
            lastPosition = 0;
            currentIndex = index;            
        }
        // When the index runs past the end, or there is no playlist, control goes to the finish
        // branch below.
        if (adPlaylist != null && currentIndex < adPlaylist.resources.size()) {
            AdResource resource = adPlaylist.resources.get(currentIndex);
            // Unplayable resource types are skipped by recursing through playNext.
            if (!(resource instanceof AdVideoResource) && !(resource instanceof AdImageResource)) {
                playNext();
            } else if (resource instanceof AdVideoResource) {
                AdVideoResource videoResource = (AdVideoResource)resource;
                anchorLib = Anchor3JNILib.getInstance();
                // Decoder type 1 in AppConfig makes M4KE the default before the overrides below.
                boolean useM4KE = AppConfig.getDecoderType() == 1;
                // an explicit player type wins over the ad's own mode
                if (playerType == 1) {
                    useM4KE = false;
                } else if (playerType == 2) {
                    useM4KE = true;
                } else if (videoResource.mode == 1) {
                    useM4KE = false;
                } else if (videoResource.mode == 2) {
                    useM4KE = true;
                }
                LogUtil.sendAdLog(videoResource.log, false);
                Utility.LogD("Trace", "PlayerManager createPlayer");
                // Closing the previous player also pauses polling; polling is unpaused again once
                // the new player exists.
                stopCurrentPlayer();
                if (context != null) {
                    // M4KE is also chosen whenever the system player is unavailable.
                    player = BasePlayer.Create(context, videoResource.url, "", lastPosition, false,
                            useM4KE || SystemPlayer.isUnavailable(), this, false, 1, false,
                            AppConfig.getTempPath(), false, null);
                    if (pollThread != null) {
                        pollThread.setPaused(false);
                    }
                }
                if (playerView != null) {
                    playerView.removeCallbacks(fallbackTask);
                    playerView.removeCallbacks(durationTask);
                    playerView.postDelayed(fallbackTask, 5000);
                    playerView.postDelayed(durationTask, videoResource.duration + 5000);
                }
            } else if (resource instanceof AdImageResource) {                
                final AdImageResource imageResource = (AdImageResource)resource;
                LogUtil.sendAdLog(imageResource.log, false);
                stopCurrentPlayer();
                if (playerView != null) {
                    try {
                        // Reads the file that prepare() stored at localPath during prefetch. A
                        // null bitmap or a thrown error falls through to playNext, so a broken
                        // image is skipped.
                        Bitmap bitmap = ImageDownloader.getBitmap(imageResource.localPath, 1, null);
                        if (bitmap != null) {
                            // The ImageView is created once and reused; it is removed when a video
                            // surface arrives or on release.
                            if (imageView == null) {
                                imageView = new ImageView(context);
                                playerView.addView(imageView, -1, -1);
                            }
                            imageView.setImageBitmap(bitmap);
                            imageStartTime = System.currentTimeMillis();
                            if (pollThread != null) {
                                pollThread.setPaused(false);
                            }
                            // The identity check stops an old timer from advancing the list after
                            // that image was already replaced, for example by PollThread skipping
                            // it first. Storing the full duration as its position drops its share
                            // of the countdown to zero.
                            imageView.postDelayed(new Runnable() {
                                public void run() {
                                    if (adPlaylist == null || released || paused) {
                                        return;
                                    }
                                    imageStartTime = 0;
                                    AdResource cur = adPlaylist.getResource(currentIndex);
                                    if (cur == imageResource) {
                                        adPlaylist.setResourcePosition(currentIndex, cur.duration);
                                        playNext();
                                    }
                                }
                            }, imageResource.duration);
                            // Returning here skips the playNext fallback below.
                            return;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                playNext();
            }
        } else {
            // The released check stops onAdsFinished from firing twice.
            if (!released) {
                stopCurrentPlayer();
                if (callback != null)
                    callback.onAdsFinished();
                release();
            }
        }
        
    }
    
    /**
     * Prepares image ads one at a time on a background thread, checking released between items so
     * that a release during downloads stops the loop. It then posts start() to the UI thread only
     * when no player exists yet.
     */
    private void prefetchImageAds() {
        Utility.runInBackground(new Runnable() {

            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (adPlaylist != null && adPlaylist.resources != null) {
                    for (AdResource resource : adPlaylist.resources) {
                        if (released) {
                            return;
                        }
                        if (resource instanceof AdImageResource) {
                            AdImageResource imageResource = (AdImageResource) resource;
                            imageResource.prepare();
                        }
                    }
                }
                if (released) {
                    return;
                }
                Utility.runInUIThread(new Runnable() {
                    public void run() {
                        if (player == null) {
                            if (!released) {
                                start();
                            }
                        }
                    }
                });
            }
        });
    }

    public void release() {
        // Teardown order: the player stops first, then polling halts, then the closing log is sent
        // while adPlaylist is still available, and only then are references and views cleared.
        stopCurrentPlayer();

        if (pollThread != null) {
            pollThread.halt();
            pollThread = null;
        }
        // On the ad-server path, the log lists the resId of every resource whose position is above
        // 0, comma-joined; for example, a and c started gives "a,c". If none started, url stays
        // null and null is logged.
        if (checkingPremium) {
            String url = null;
            if (adPlaylist != null) {
                String vids = null;
                for (AdResource resource : adPlaylist.resources) {
                    if (resource.position > 0) {
                        if (vids == null) {
                            vids = resource.resId;
                        } else {
                            vids += "," +resource.resId;                            
                        }
                    }
                }
                if (vids != null) {
                    url = (AppConfig.getBuildType() == BuildType.Official
                            ? "http://adserver.example/isprem.php"
                            : "http://adserver-test.example/isprem.php") + "?";
                    String androidid = Utility.encode(Utility.getAndroidId());
                    url += String.format("androidid=%s&vids=%s&placementid=%s", androidid, Utility.encode(vids), "YOUR_PLACEMENT_ID");
                }
            }
            LogUtil.sendAdLog(url, false);
        } else {
            if (adPlaylist != null) {
                LogUtil.sendAdLog(adPlaylist.log, false);
            }
        }
        // Clearing context makes any later playAdAt return at once.
        callback = null;
        urlSource = null;
        adPlaylist = null;
        context = null;
        if (playerView != null) {
            if (imageView != null) {
                playerView.removeView(imageView);
                imageView = null;
            }
            playerView.removeCallbacks(fallbackTask);
            playerView.removeCallbacks(durationTask);
            playerView = null;
        }
        // The overlay is detached from whatever parent it was added to in the constructor.
        if (adPlayerView != null) {
            ((ViewGroup)adPlayerView.getParent()).removeView(adPlayerView);
            adPlayerView = null;
        }

        anchorLib = null;
        // Set last, so tasks already running see released only after the teardown is complete.
        released = true;
    }

    public boolean isReleased() {
        return released;
    }
    /**
     * After release this does nothing; otherwise it moves to the next index, and past the end that
     * finishes the sequence.
     */
    final void playNext() {
        if (!released) {
            playAdAt(currentIndex + 1, -1);
        }
    }
    
    private void stopCurrentPlayer() {
        // Clears imageStartTime and pauses polling, so no samples are taken between one ad and the
        // next.
        imageStartTime = 0;
        if (pollThread != null) {
            pollThread.setPaused(true);
        }
        try {
            if (player != null) {
                player.Close();
            }
            player = null;
        } catch (Exception e) {
        }
    }

    /**
     * Samples the current ad's position every 500 ms after an initial 500 ms delay, and checks
     * every 10 ms while paused. halt ends the loop at the next check.
     */
    private final class PollThread extends Thread {
        private volatile boolean running = true;
        private boolean paused = false;
        
        public final void halt() {
            running = false;
        }
        
        public final void setPaused(boolean value) {
            paused = value;
        }
        
        @Override
        public final void run() {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            while (running) {
                if (paused) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    // Sampling needs both the thread's own flag and the controller's pause flag to
                    // be clear.
                    if (adPlaylist != null && !AdPlayerController.this.paused) {
                        int position = 0;
                        int duration = 0;
                        if (player != null) {
                            position = player.GetPos();
                            duration = player.GetDuration();
                        } else if (imageStartTime > 0) {
                            position = (int) (System.currentTimeMillis() - imageStartTime);
                            duration = Integer.MAX_VALUE;
                        } else {
                            // A value of -1 means nothing is playing and fails the range check
                            // below.
                            position = -1;
                        }
                        // Only positions from 0 up to one hour (3,600,000 ms) are accepted.
                        if (position >= 0 && position <= 60*60*1000) {
                            // Acts only when the position has changed; any change proves the video
                            // started, so the 5 s fallback is cancelled.
                            if (lastPosition != position) {
                                lastPosition = position;
                                if (playerView != null) {
                                    playerView.removeCallbacks(fallbackTask);
                                }
                                adPlaylist.setResourcePosition(currentIndex, lastPosition);

                                // skip to the next ad once the current one has run past its length
                                AdResource resource = adPlaylist.getResource(currentIndex);
                                // A video is skipped once it passes its declared length, but only
                                // if the player's length exceeds that by more than 2 s. With 15000
                                // declared and a 30000 file, it is skipped at 15500; with a 16000
                                // file, the video ends naturally. A null resource also advances.
                                if (resource == null || (resource.duration < lastPosition && duration > resource.duration + 2000)) {
                                    Utility.postInUIThread(new Runnable() {
                                        public void run() {
                                            playNext();
                                        }
                                    }, 0);
                                }

                                if (adPlayerView != null) {
                                    // Sums duration minus position over all ads and shows whole
                                    // seconds; ads of 15000 and 10000 ms with 5000 played on the
                                    // first show 20.
                                    int totalTime = 0;
                                    for (AdResource ad : adPlaylist.resources) {
                                        totalTime += ad.duration - ad.position;
                                    }
                                    adPlayerView.setCountdown(totalTime / 1000);
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                
                
                if (!running) {
                    break;
                }
                
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void onPlayerPlay(BasePlayer player, String filename) {
    }

    public void onPlayerClose() {
        if (playerView != null)
            playerView.removeSurfaceView();
    }

    /**
     * A video surface replaces any image still shown. Playback is posted rather than started
     * directly, so it runs on the UI thread after the surface is added.
     */
    public void onCreateSurfaceView(SurfaceView surfaceView) {
        if (playerView != null) {
            if (imageView != null) {
                playerView.removeView(imageView);
                imageView = null;
            }
            playerView.addSurfaceView(surfaceView);
        }
        Utility.postInUIThread(new Runnable() {
            public void run() {
                startPlayback();
            }
        }, 0);
    }

    public void onPlayerPause() {
    }

    public void onSetVideoAspect(BasePlayer player) {
        updateVideoAspect();
    }
    
    /**
     * In mode 2 the surface is letterboxed. A 1920x1080 view (ratio about 1.78) with a 4:3 video
     * at SAR 1 gets 1440x1080. An unmeasured view retries every 500 ms, and SDK 8 or lower with
     * the system player is left unchanged.
     */
    public final void updateVideoAspect() {
        if (player != null && player._videosurface != null && playerView != null
                && player._videoWidth > 0 && player._videoHeight > 0) {
            LinearLayout.LayoutParams layoutParams = null;
            int videoWidth = player._videoWidth;
            int videoHeight = player._videoHeight;
            int width = playerView.getWidth();
            int height = playerView.getHeight();

            if (width > 0 && height > 0) {
                if (Build.VERSION.SDK_INT <= 8 && player instanceof SystemPlayer)
                    return;

                switch (aspectMode) {
                case 2:
                    float surfaceRatio = (float) width / height;
                    double videoAspectRatio = 0.0;
                    if (player._videoHeight > 0)
                        videoAspectRatio = (double) ((player._videoWidth * player._videoSAR) / player._videoHeight);
                    if (surfaceRatio > videoAspectRatio) {
                        layoutParams = new LinearLayout.LayoutParams((int) (videoAspectRatio * height), height);
                    } else {
                        layoutParams = new LinearLayout.LayoutParams(width, (int) (width / videoAspectRatio));
                    }
                    break;
                case 3:
                    layoutParams = new LinearLayout.LayoutParams(width, height);
                    break;
                case 1:
                    layoutParams = new LinearLayout.LayoutParams((int) (videoWidth * player._videoSAR), videoHeight);
                    break;
                }
                if (player._videosurface != null && layoutParams != null)
                {
                    player._videosurface.setLayoutParams(layoutParams);
                }
            } else {
                playerView.postDelayed(new Runnable() { @Override
                    public void run() { updateVideoAspect(); }}, 500);
            }
        }
    }

    /**
     * Works as a retry ladder on the UI thread: a failed system player retries the same ad with
     * M4KE (type 2) from lastPosition, and a failed M4KE player skips to the next ad.
     */
    public void onPlayerError(int errorCode) {
        Utility.runInUIThread(new Runnable() {
            public void run() {
                if (!released) {
                    boolean wasM4KE = player instanceof M4KEPlayer;
                    stopCurrentPlayer();
                    if (wasM4KE) {
                        playNext();
                    } else {
                        playAdAt(currentIndex, 2);
                    }
                }
            }
        });
    }

    public void startPlayback() {
        if (player != null) {
            player.setPlayer(player);
            player.Play();
        }
    }

    /**
     * Accepts only messages meant for the current player, then acts on the event code in arg1;
     * codes not listed are ignored.
     */
    public void handleMessage(Object message) {
        if (message != null && message instanceof android.os.Message) {
            android.os.Message msg = (android.os.Message)message;
            
            boolean getFromGA = false;
            // While the player has no media handle yet, the native library resolves the message's
            // handle to a filename. A match with the player's real filename accepts the message,
            // and so does a missing native library (UnsatisfiedLinkError).
            if (msg.obj != null && player != null && msg.obj instanceof Integer && player.getMediaHandle() == 0 && anchorLib != null) {
                int handle = (Integer)msg.obj;
                byte[] bytes = null;
                try {
                    if (handle != 0)
                        bytes = anchorLib.GetFilename(handle);
                } catch (Throwable e) {
                    if (e instanceof UnsatisfiedLinkError)
                        getFromGA = true;
                }
                String msgFilename = null;
                if (bytes != null) {
                    msgFilename = Utility.bytesToString(bytes);
                }
                String filename = player.getRealFilename();
                if (msgFilename != null && filename != null && filename.equals(msgFilename)) {
                    getFromGA = true;
                }
            }

            // An Integer obj that differs from the current media handle (0 when there is no
            // player) drops the message unless the check above accepted it.
            if (msg.obj != null && msg.obj instanceof Integer
                    && !((Integer)msg.obj).equals(player == null ? 0 : player.getMediaHandle())
                    && !getFromGA)
                return;
            
            if (Utility.DEBUG)
                ObserverManager.getInstance().notify("notify_playerlog", null, "notify_playevent arg1=" + PlayerConst.getPlayerEventString(msg.arg1) + " arg2=" + String.valueOf(msg.arg2));
            
            if (msg.arg1 == 306 || msg.arg1 == 308
                    || msg.arg1 == 311 || msg.arg1 == 316
                    || msg.arg1 == 300 || msg.arg1 == 509) {
                // ignored
            } else if (msg.arg1 == 315) {
                // arg2 is passed to the player as its preloading handle.
                int mediaHandle = msg.arg2;
                if (player != null)
                    player.SetPreloadingHandle(mediaHandle);
            } else if (msg.arg1 == 317) {
                // ignored
            } else if (msg.arg1 == 503) {
                Utility.postInUIThread(new Runnable() {
                   public void run() {
                       playNext();
                   }
                }, 0);
            } else if (msg.arg1 == 504) {
                Utility.postInUIThread(new Runnable() {
                    public void run() {
                        if (!released) {
                            // Retries the same ad with the same kind of player as the current one;
                            // without a player, the kind follows the configured decoder type.
                            boolean isM4KE = player != null ? player instanceof M4KEPlayer : AppConfig.getDecoderType() == 1;
                            stopCurrentPlayer();
                            playAdAt(currentIndex, isM4KE ? 2 : 1);
                        }
                    }
                }, 0);
            } else if (msg.arg1 == 305) {
                Utility.postInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        playNext();
                    }
                }, 0);
            } else if (msg.arg1 == 304) {
                Utility.postInUIThread(new Runnable() {
                    @Override
                    public void run() {
                        playNext();
                    }
                }, 0);
            } else if (msg.arg1 == 506 || msg.arg1 == 310) {
                // ignored
            } else if (msg.arg1 == 507) {
                if (player != null && player instanceof M4KEPlayer) {
                    // Code 508 arms this flag for an M4KE player, and the next 507 reconnects once
                    // and clears it.
                    if (liveReconnectPending) {
                        player.newReconnectLiveSource();
                    }
                    liveReconnectPending = false;
                }
            } else if (msg.arg1 == 508) {
                if (player != null && player instanceof M4KEPlayer) {
                    liveReconnectPending = true;
                }
            }
        }
    }
    
    /**
     * getUrl is called on a background thread during loadAds, and its result is read as a JSON
     * playlist.
     */
    public static interface UrlSource {
        String getUrl();
    }
}
