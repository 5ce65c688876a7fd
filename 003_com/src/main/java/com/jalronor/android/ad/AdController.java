/*
 * Shows timed overlay ads during playback, matched to the playback position. requestAd builds a
 * query from the current play item and fetches an ad list once per reset cycle; a matching
 * response becomes an AdSchedule that maps second positions to AdSlots. Player progress
 * notifications pick a slot near the current second, apply repeat and key-press throttles, prepare
 * its resources on a background thread, and then attach a TipView on the UI thread. That view
 * cycles through its images and is removed after the slot's total duration. OK or back keys, and
 * taps, can open a full-screen TaobaoAdView or dismiss the ad, and finishAd tears down whatever is
 * showing; reset allows a fresh request, while destroy is permanent.
 */
package com.jalronor.android.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnovio.android.ad.action.AdAction;
import com.belnovio.android.ad.action.AdImageResource;
import com.belnovio.android.ad.action.AdResource;
import com.belnovio.android.ad.action.AdScene;
import com.belnovio.android.ad.action.AdSlot;
import com.belnovio.android.ad.action.TaobaoDataAction;
import com.belnovio.android.ad.action.TaobaoImageAction;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.LiveChannel;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlayList;
import com.jalronor.android.model.WebVideoPlayItem;
import com.jalronor.android.model.WebVideoPlayList;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.android.DimenUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdController implements MRObserver {
    /**
     * Set to null by destroy; the UI-thread display step checks it so nothing is attached after
     * teardown.
     */
    Context context = null;
    FrameLayout container = null;
    private boolean destroyed = false;
    private boolean started = false;
    /**
     * Used as a request token. requestAd stores a new boxed value, and reset replaces it with 0L,
     * so a response that arrives after reset no longer matches it.
     */
    private Long requestTime = 0L;
    /**
     * Position in ad.resources of the image being shown; it stays -1 until the first showAd call.
     */
    private int index = -1;
    /**
     * Slot currently selected for display; it is set when a slot is chosen from progress and
     * cleared by finishAd.
     */
    AdSlot ad;
    private AdSchedule schedule;
    TipView tipView;
    TaobaoAdView overlay;
    /**
     * Time of the latest key event of any kind; ads are held back for 10 seconds after it.
     */
    long lastKeyTime = 0L;

    /**
     * Together with lastShowTime, this stops the same slot from being selected again within 15
     * seconds.
     */
    private AdSlot lastAd = null;
    private long lastShowTime = 0L;

    /**
     * Fires after the current image's duration. It raises that resource's weight and moves to the
     * next index, which showAd wraps: with 3 resources and index 2, showAd(3) becomes index 0.
     */
    private Runnable advanceRunnable = new Runnable() {
        public void run() {
            AdResource resource = index < 0 || ad == null || index >= ad.resources.size() ? null
                    : ad.resources.get(index);
            if (resource != null)
                resource.weight++;
            if (ad != null) {
                Utility.LogD("MoliAdLog", "showNext: " + ad.adId);
                showAd(index + 1);
            }
        }
    };

    /**
     * Posted with the slot's total duration, so the whole ad ends on time no matter how far image
     * cycling has got.
     */
    Runnable hideRunnable = new Runnable() {
        public void run() {
            finishAd();
        }
    };

    /**
     * An ad container exists only when the context is an Activity with a content FrameLayout.
     * Otherwise the controller destroys itself at once, so every public entry point returns early
     * and it never registers for progress.
     */
    public AdController(Context context) {
        this.context = context;
        if (this.context instanceof Activity) {
            this.container = (FrameLayout) ((Activity) this.context).findViewById(android.R.id.content);
        }
        if (this.container == null) {
            destroy();
        }
        else {
            ObserverManager.getInstance().addObserver("notify_player_progress_changed", this);
        }
    }

    /**
     * 发送请求获取广告
     *
     * @param playerController2 播放器
     */
    public void requestAd(PlayerController2 playerController2) {
        // Only one request is made per reset cycle.
        if (destroyed || started)
            return;

        // started is set before the play-item checks, so an item that yields no query still blocks
        // further requests until reset.
        started = true;
        requestTime = System.currentTimeMillis();
        PlayItem playItem = playerController2.getPlayItem();
        if (playItem == null)
            return;
        // The query depends on the item type: a live channel id, a web video with a positive id
        // plus its episode, or a web playlist with the current sub-list id (0 when that sub-list
        // is null). Any other item gives an empty query and no request.
        String param = "";
        if (playItem instanceof LiveChannel)
            param = String.format("st=live&cid=%s", ((LiveChannel) playItem).channelId);
        else if (playItem instanceof WebVideoPlayItem && ((WebVideoPlayItem) playItem).getWebVideoId() > 0)
            param = String.format("st=vod&vid=%d&eid=%d", ((WebVideoPlayItem) playItem).getWebVideoId(),
                    ((WebVideoPlayItem) playItem).getEpisodeId());
        else if (playerController2.isWebVideoPlayList()) {
            // The cast relies on isWebVideoPlayList meaning getPlayList returns a
            // WebVideoPlayList.
            WebVideoPlayList playList = (WebVideoPlayList) playerController2.getPlayList();
            PlayList list = playList.getPlayList(playList.getIndex());
            param = String.format("st=vodpl&plid=%d&itemid=%d", playList.getId(), list == null ? 0 : list.getId());
        }
        if (Utility.stringIsEmpty(param))
            return;

        // The URL goes through DataPluginHelper before use, and the scene name is lowercased for
        // the p parameter.
        String url = DataPluginHelper.handleStringData(10000, String.format("http://%s/getad.aspx?p=%s&%s&%s",
                AppConfig.getApiHost(), AdScene.PPos.name().toLowerCase(), param, AppConfig.getArguments()));
        Utility.LogD("MoliAdLog", "request " + url);
        ApiClient.requestString(url, new AsyncRequest() {
            // Errors are ignored: schedule stays null and started stays true, so no ads appear
            // until reset.
            public void RequestError(Object arg0, int arg1, String arg2) {
            }

            public void RequestComplete(Object arg0, Object arg1) {
                // arg0 is compared by reference with the Long now held in requestTime, the same
                // object passed as the last argument below. schedule == null keeps only the first
                // accepted response, and started being false (after reset) rejects late replies.
                if (arg0 == requestTime && arg1 != null && arg1 instanceof String && schedule == null && started) {
                    JSONObject obj = JsonUtil.getJsonObject((String) arg1);
                    obj = DataPluginHelper.handleJSONObjectData(10011, obj,
                            AdScene.PPos.name().toLowerCase());
                    // A missing code reads as -1 and is rejected; only 0 counts as success.
                    if (JsonUtil.getJsonInt(obj, "code", -1) == 0) {
                        JSONArray ads = JsonUtil.getJsonArray(obj, "ads");
                        if (ads != null && ads.length() > 0) {
                            schedule = new AdSchedule(ads);
                        }
                    }
                }
            }
        }, requestTime);
    }

    /**
     * 停止并清除现有广告和状态
     */
    public void reset() {
        // Observer registration is kept, so progress events resume once a new requestAd succeeds.
        if (destroyed)
            return;
        // finishAd runs first so the ending ad's duration is logged before its state is cleared.
        finishAd();
        requestTime = 0L;
        schedule = null;
        started = false;
        lastAd = null;
        lastShowTime = 0L;
    }

    public void finishAd() {
        // Pending callbacks are removed before views are detached, so a queued advance or hide
        // cannot act on a torn-down ad.
        Utility.getMainHandler().removeCallbacks(hideRunnable);
        Utility.getMainHandler().removeCallbacks(advanceRunnable);
        if (tipView != null) {
            tipView.detach();
            tipView = null;
        }
        if (overlay != null) {
            // Detaching the overlay also resumes non-live playback, which was paused when it was
            // attached.
            overlay.detach();
            overlay = null;
        }
        if (ad != null) {
            Utility.LogD("MoliAdLog", "onAdCompleted: " + ad.adId);
            // startTime is set only when the TipView is attached, so a slot that was selected but
            // never displayed sends no log. Example: start 1000, end 16000 gives duration=15000.
            if (ad.startTime > 0) {
                ad.endTime = System.currentTimeMillis();
                LogUtil.sendAdLog(Utility.appendUrlQuery(ad.log, "duration=" + String.valueOf(ad.endTime - ad.startTime)));
            }
            ad = null;
        }
    }

    /*
     * 如果处理了被动触发的事件则返回true, 否则返回false
     */
    public boolean onKeyEvent(KeyEvent event) {
        // Returns true only when the key was consumed by the ad UI.
        if (destroyed)
            return false;

        // Every key counts here, even ones passed through, so browsing the player also holds back
        // ads.
        lastKeyTime = System.currentTimeMillis();
        int keyCode = event.getKeyCode();
        int actionCode = event.getAction();

        // While the tip is shown and the slot has an OK action, OK and back are handled. The DOWN
        // event is consumed too, so the player never sees half of the pair.
        if (tipView != null && tipView.isShown() && ad != null && ad.okAction != null) {
            if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                if (actionCode == KeyEvent.ACTION_UP) {
                    // Timers are stopped so the hide callback does not tear down the overlay about
                    // to open. ad stays set, and its duration is logged when the overlay closes.
                    Utility.getMainHandler().removeCallbacks(hideRunnable);
                    Utility.getMainHandler().removeCallbacks(advanceRunnable);
                    tipView.detach();
                    tipView = null;

                    // Taobao actions get the full-screen overlay (attaching it pauses non-live
                    // playback) before executing. Other actions execute directly and leave no view
                    // showing.
                    if (ad.okAction instanceof TaobaoImageAction || ad.okAction instanceof TaobaoDataAction) {
                        if (overlay == null) {
                            overlay = new TaobaoAdView(context, ad.okAction);
                            overlay.attachTo(container);
                            ad.okAction.execute();
                        }
                    } else
                        ad.okAction.execute();
                }

                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (actionCode == KeyEvent.ACTION_UP) {
                    finishAd();
                }
                return true;
            }
            // Keys other than OK and back pass through to the player while the tip is up.
            return false;
        } else if (overlay != null && overlay.isShown()) {
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (actionCode == KeyEvent.ACTION_UP) {
                    // This local shadows the field. It is the action the overlay was built from,
                    // and its own okAction is the follow-up to run.
                    AdAction ad = overlay.getAd();
                    if (ad.okAction != null) {
                        ad.okAction.execute();
                        finishAd();
                    }
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (actionCode == KeyEvent.ACTION_UP) {
                    finishAd();
                }
                return true;
            }
            return true;
        } else
            return false;
    }

    /**
     * Removing the observer first stops further progress callbacks from selecting a slot during
     * teardown.
     */
    public void destroy() {
        ObserverManager.getInstance().removeObserver(this);
        finishAd();

        schedule = null;

        context = null;
        this.container = null;

        // destroyed is never cleared, so the instance cannot be reused; reset returns early
        // afterwards.
        destroyed = true;
    }

    /**
     * Every call cancels the pending advance first, so only one advance timer exists at a time.
     */
    private void showAd(int index) {
        Utility.getMainHandler().removeCallbacks(advanceRunnable);
        if (ad == null || ad.resources.size() == 0 || context == null)
            return;
        this.index = index;
        // The index is normalized so any int maps into range: negatives become 0 and larger values
        // wrap by modulo.
        if (this.index < 0) {
            this.index = 0;
        }
        if (this.index >= ad.resources.size()) {
            this.index = this.index % ad.resources.size();
        }
        AdResource resource = ad.resources.get(this.index);
        // A resource that is not an image, or whose file is missing, stops the cycle without
        // reposting. The tip keeps its current image until hideRunnable ends the ad.
        if (!(resource instanceof AdImageResource))
            return;

        AdImageResource imageResource = (AdImageResource) resource;
        if (!Utility.isFileExists(imageResource.localPath))
            return;

        // This logs the requested index, before normalization.
        Utility.LogD("MoliAdLog", "show: " + ad.adId + " index: " + index);
        if (tipView != null) {
            tipView.setImageUri(imageResource.localPath);
        }
        // Only this image's own duration decides when the next one appears.
        Utility.getMainHandler().postDelayed(advanceRunnable, imageResource.duration);
    }

    @Override
    public void notify(String key, Object sender, Object data) {
        if (!"notify_player_progress_changed".equals(key))
            return;
        if (data == null || !(data instanceof Integer))
            return;
        final int progress = (Integer) data;
        // The work is posted to the UI thread, so the ad, tipView and timing fields are read and
        // written on one thread here.
        Utility.postInUIThread(new Runnable() {
            public void run() {
                // Progress is divided by 1000 to match the schedule's positions, for example 75400
                // gives 75.
                final int position = progress / 1000;
                if (destroyed || schedule == null || started == false)
                    return;
                final AdSlot adSlot = schedule.findAd(position);
                if (adSlot == null)
                    return;
                // The slot already active is ignored, so repeated progress ticks inside its window
                // do nothing.
                if (adSlot == ad)
                    return;

                // 15秒内不重复显示同一个广告
                if (adSlot == lastAd && System.currentTimeMillis() - lastShowTime <= 15000L) {
                    return;
                }
                // 同一次遥控器按键10秒内不显示广告
                if (System.currentTimeMillis() - lastKeyTime <= 10000L) {
                    return;
                }

                // Any previous ad is finished, and its duration logged, before the new slot takes
                // its place.
                finishAd();
                ad = adSlot;
                lastAd = ad;
                // The time is recorded at selection, not display, so the 15-second guard runs even
                // if preparation later fails.
                lastShowTime = System.currentTimeMillis();

                Utility.LogD("MoliAdLog", "getAd: " + ad.adId);

                // IO线程检查依赖资料后在UI线程显示广告
                Utility.runInBackgroundAsync(new Runnable() {
                    public void run() {
                        if (ad != adSlot) return;
                        adSlot.prepare();
                        if (ad != adSlot) return;
                        AdSlot current = adSlot;
                        // 所有资源和动作都准备好才显示
                        if (current.resources.size() == 0) return;
                        if (current.clickAction != null && !current.clickAction.isReady()) return;
                        if (current.okAction != null && !current.okAction.isReady()) return;
                        for (AdResource resource : current.resources) {
                            if (!resource.isReady()) return;
                        }

                        // 10秒内不显示广告
                        if (System.currentTimeMillis() - lastKeyTime <= 10000L)
                            return;

                        Utility.runInUIThread(new Runnable() {
                            public void run() {
                                // This rechecks on the UI thread: a tip already showing, a cleared
                                // ad, or a destroyed controller (null context or container)
                                // cancels display.
                                if (tipView != null || ad == null || ad.resources.size() == 0 || context == null || container == null)
                                    return;
                                Utility.LogD("MoliAdLog", "show: " + ad.adId);
                                tipView = new TipView(context);
                                tipView.attachTo(container, ad);
                                ad.startTime = System.currentTimeMillis();

                                // Tapping the tip mirrors the OK-key path but uses clickAction
                                // instead of okAction.
                                tipView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View arg0) {
                                        if (ad == null || ad.clickAction == null)
                                            return;

                                        if (ad.clickAction instanceof TaobaoImageAction
                                                || ad.clickAction instanceof TaobaoDataAction) {
                                            if (overlay == null) {
                                                overlay = new TaobaoAdView(context, ad.clickAction);
                                                overlay.attachTo(container);
                                                // The overlay gets its own tap handler only when the
                                                // action has a nested clickAction; that handler runs
                                                // it and ends the ad.
                                                if (ad.clickAction != null && ad.clickAction.clickAction != null) {
                                                    overlay.setOnClickListener(new View.OnClickListener() {
                                                        public void onClick(View arg0) {
                                                            if (overlay == null) return;
                                                            AdAction ad = overlay.getAd();
                                                            if (ad.clickAction != null) {
                                                                ad.clickAction.execute();
                                                                finishAd();
                                                            }
                                                        }
                                                    });
                                                }
                                                ad.clickAction.execute();
                                            }
                                        } else
                                            ad.clickAction.execute();
                                    }
                                });
                                Utility.getMainHandler().postDelayed(hideRunnable, ad.getTotalDuration());

                                showAd(0);
                            }
                        });
                    }
                });
            }
        }, 0);
    }

    /**
     * Keys slots by their position in seconds. Entries with no object, a negative or missing pos,
     * or no resources are skipped, and a later entry with the same pos replaces an earlier one.
     */
    private final class AdSchedule {
        private SparseArray<AdSlot> adsByPosition = new SparseArray<AdSlot>();

        public AdSchedule(JSONArray ads) {
            if (ads != null && ads.length() != 0) {
                for (int i = 0; i < ads.length(); i++) {
                    JSONObject obj = JsonUtil.getJsonObject(ads, i);
                    if (obj == null)
                        continue;
                    int position = JsonUtil.getJsonInt(obj, "pos", -1);
                    if (position < 0)
                        continue;
                    AdSlot ad = new AdSlot(JsonUtil.getJsonObject(obj, "ad"));
                    if (ad.resources.size() <= 0)
                        continue;
                    adsByPosition.put(position, ad);
                }
            }
        }

        /**
         * Scans from position-10 to position+2 and returns the lowest matching key, so a slot at
         * 100 matches playback seconds 98 through 110. Example: slots at 100 and 105 with position
         * 103 give 100; position 112 gives 105.
         */
        public AdSlot findAd(int position) {
            AdSlot ad;
            for (int i = position - 10; i <= position + 2; i++) {
                ad = adsByPosition.get(i);
                if (ad != null)
                    return ad;
            }
            return null;
        }
    }

    /**
     * A small floating image with a hint line. It stays inside the player and takes no key focus
     * itself; onKeyEvent routes OK and back to it.
     */
    private final class TipView {
        private View view;
        private ImageView imageView;
        private TextView textView;
        private boolean shown = false;

        public TipView(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.ad_taobao_layout, null);
            textView = (TextView) view.findViewById(R.id.TipTextView);
            imageView = (ImageView) view.findViewById(R.id.TipImageView);
            // Picks the OK-key hint on TV and the tap hint otherwise.
            textView.setText(Utility.isTV() ? R.string.ad_taobao_tip_ok
                    : R.string.ad_taobao_tip_click);
        }

        public void setImageUri(String uri) {
            if (imageView != null)
                imageView.setImageURI(Uri.parse(uri));
        }

        public void setOnClickListener(View.OnClickListener listener) {
            if (view != null)
                view.setOnClickListener(listener);
        }

        /**
         * The image is sized from the slot's width and height, and the view is placed by its
         * gravity and margins, all scaled through DimenUtil. An early return leaves shown false,
         * so the key branch for the tip is skipped.
         */
        public void attachTo(FrameLayout container, AdSlot ad) {
            if (view == null || imageView == null)
                return;

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            params.width = DimenUtil.scaleSize(ad.width);
            params.height = DimenUtil.scaleSize(ad.height);

            imageView.setLayoutParams(params);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = ad.gravity;
            layoutParams.leftMargin = DimenUtil.scaleSize(ad.left);
            layoutParams.topMargin = DimenUtil.scaleSize(ad.top);
            layoutParams.rightMargin = DimenUtil.scaleSize(ad.right);
            layoutParams.bottomMargin = DimenUtil.scaleSize(ad.bottom);

            container.addView(view, layoutParams);

            shown = true;
        }

        /**
         * Detaching removes the view from whatever parent it has. A second call finds no parent
         * and only clears shown.
         */
        public void detach() {
            if (view != null) {
                FrameLayout parent = (FrameLayout) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }
            shown = false;
        }

        public boolean isShown() {
            return shown;
        }
    }

    /**
     * Full-screen detail for a Taobao image or data action. Other action types inflate nothing, so
     * attachTo returns without showing anything.
     */
    final class TaobaoAdView {
        private View view;
        private boolean shown = false;
        private ImageView image;
        private ImageView qrImage;
        private TextView price1View;
        private TextView price2View;
        private TextView titleView;
        private AdAction ad;

        public TaobaoAdView(Context context, AdAction ad) {
            this.ad = ad;
            if (ad instanceof TaobaoImageAction) {
                view = LayoutInflater.from(context).inflate(R.layout.ad_taobao_ok_layout, null);
                image = (ImageView) view.findViewById(R.id.TaobaoImageView);
            } else if (ad instanceof TaobaoDataAction) {
                view = LayoutInflater.from(context).inflate(R.layout.ad_taobaodata_ok_layout, null);
                image = (ImageView) view.findViewById(R.id.TaobaoImageView);
                qrImage = (ImageView) view.findViewById(R.id.QRImageView);
                price1View = (TextView) view.findViewById(R.id.Price1TextView);
                price2View = (TextView) view.findViewById(R.id.Price2TextView);
                titleView = (TextView) view.findViewById(R.id.TitleTextView);
            }
        }

        public void setOnClickListener(View.OnClickListener listener) {
            if (view != null)
                view.setOnClickListener(listener);
        }

        /**
         * Fills the whole container. An image action is sized to its bitmap's scaled dimensions,
         * and a data action fills in prices, title and a generated QR code.
         */
        public void attachTo(FrameLayout container) {
            if (view == null || image == null || ad == null)
                return;

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);

            container.addView(view, layoutParams);

            if (ad instanceof TaobaoImageAction) {
                Bitmap bitmap = Utility.getBitmap(((TaobaoImageAction) ad).localPath);
                if (bitmap != null) {
                    ViewGroup.LayoutParams params = image.getLayoutParams();
                    params.width = DimenUtil.scaleSize(bitmap.getWidth());
                    params.height = DimenUtil.scaleSize(bitmap.getHeight());

                    image.setLayoutParams(params);
                    image.setImageBitmap(bitmap);
                }
            } else if (ad instanceof TaobaoDataAction) {
                image.setImageURI(Uri.parse(((TaobaoDataAction) ad).localPath));

                price1View.setText(String.valueOf(((TaobaoDataAction) ad).price1));
                price2View.setText(Utility.getContext().getString(R.string.ad_taobao_price) + ((TaobaoDataAction) ad).price2);
                titleView.setText(((TaobaoDataAction) ad).title);
                // The QR bitmap is generated at the size of the dp_200 dimension; when generation
                // returns null, the QR view is left unset.
                Bitmap bitmap = DimenUtil.createQrBitmap(((TaobaoDataAction) ad).qrUrl, Utility.getContext().getResources().getDimensionPixelOffset(R.dimen.dp_200));
                if (bitmap != null)
                    qrImage.setImageBitmap(bitmap);
            }

            // Non-live playback is paused while the detail view is up; detach resumes it.
            if (PlayerController2.getInstance() != null && !PlayerController2.getInstance().isLive()) {
                PlayerController2.getInstance().pause();
            }

            shown = true;
        }

        /**
         * Resuming here is tied to every detach, including the ones finishAd makes.
         */
        public void detach() {
            if (view != null) {
                FrameLayout parent = (FrameLayout) view.getParent();
                if (parent != null)
                    parent.removeView(view);
            }

            if (PlayerController2.getInstance() != null && !PlayerController2.getInstance().isLive()) {
                PlayerController2.getInstance().resume();
            }

            shown = false;
        }

        public boolean isShown() {
            return shown;
        }

        public AdAction getAd() {
            return ad;
        }
    }
}
