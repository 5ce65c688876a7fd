/*
 * Full-screen launch overlay that shows a logo, fetches a startup ad in the background and removes
 * itself once the app is ready. Two flags gate normal removal: onIndexReady sets indexReady, and
 * onCanDismiss sets canDismiss. The fade-out starts only when both are set, or when the 8-second
 * force timer fires. The background fetch, the 2-second timeout and a closed partner ad all go
 * through onAdReady, which posts a SplashAdReadyTask. That task shares this view's package-private
 * fields and decides what to show. Detaching cancels every timer and marks the view dismissed, so
 * late callbacks do nothing.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnovio.android.ad.action.AdImageResource;
import com.belnovio.android.ad.action.AdScene;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.plugin.DataPluginHelper;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.PreferenceHelper;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.ad.AdCache;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.partner.PartnerAd;
import com.jalronor.android.v2.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashView extends FrameLayout
{    
    /**
     * Adds a new splash over the activity's content root, filling it, and returns it so the caller
     * can later call onIndexReady.
     */
    public static SplashView show(Activity activity) {
        SplashView splashView = new SplashView(activity);
        ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
        content.addView(splashView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        return splashView;
    }
    
    /**
     * Static, so it is shared by all splash instances. It stays null until the first construction
     * computes it.
     */
    static Boolean isFirstLaunch = null;
        
    private SplashView(Context context) {
        super(context);
        logoView = new ImageView(getContext());
        String uuidStr = PreferenceHelper.getString(Utility.getContext(), "app", "key_uuid");
        // Only the first construction in the process can count as a first launch: it needs an
        // empty stored uuid or a new user. Every later construction sets the flag to false.
        if (isFirstLaunch == null) {
        	isFirstLaunch = Utility.stringIsEmpty(uuidStr) || AppConfig.isNewUser();
        }
        else {
        	isFirstLaunch = false;
        }
        FrameLayout.LayoutParams flp = null;
        
        // On a first launch the full-screen start image is shown, and canDismiss is set at once,
        // since onAdReady returns early. The splash then waits only for onIndexReady or the force
        // timer.
        if (isFirstLaunch)
        {
            logoView.setImageResource(R.drawable.start);
            logoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            onCanDismiss();
        }
        else
        {
            logoView.setImageResource(R.drawable.qidong_jalronor_logo);
            flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER;
            logoStartTime = System.currentTimeMillis();
        }
        addView(logoView, flp);
        setBackgroundColor(Color.rgb(0x30, 0x33, 0x3a));
        
        // The runnable fields are created by field initializers, which run before this constructor
        // body, so they are non-null here.
        Utility.getMainHandler().removeCallbacks(adTimeoutRunnable);
        Utility.getMainHandler().removeCallbacks(forceDismissRunnable);
        Utility.getMainHandler().removeCallbacks(dismissRunnable);
        // After 2 seconds the ad is treated as ready even if the fetch has not answered. After 8
        // seconds the splash is removed whatever the other flags are.
        Utility.getMainHandler().postDelayed(adTimeoutRunnable, 2000);
        Utility.getMainHandler().postDelayed(forceDismissRunnable, 8000);

        startTime = System.currentTimeMillis();
        Utility.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The fetch is skipped if the view was already detached or dismissed before this
                // thread started.
                if (dismissed)
                    return;
                AppContext.getInstance().prepareApp();
                String requestUrl = String.format("http://%s/getad.aspx?p=%s&%s",
                        AppConfig.getServerHost(), AdScene.Startup.name()
                                .toLowerCase(), AppConfig.getArguments());
                // The URL and then the parsed response pass through DataPluginHelper hooks with
                // codes 10000 and 10011 before use.
                requestUrl = DataPluginHelper.handleStringData(10000, requestUrl);
                String response = HttpRequest.httpRequestString(requestUrl);
                adRequestTime = System.currentTimeMillis();
                adJson = DataPluginHelper.handleJSONObjectData(10011, JsonUtil.getJsonObject(response), requestUrl);
                if (adJson != null) {
                    int adMode = JsonUtil.getJsonInt(adJson, "mode", 0);
                    adLogUrl = JsonUtil.getJsonString(adJson, "log");
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("mode", adMode);
                    // Hook 10020 may veto a partner ad, defaulting to allowing it. Only mode 3 is
                    // passed to onAdReady. Any other mode, or a vetoed mode 3, caches the JSON and
                    // takes the image path.
                    boolean showAd = DataPluginHelper.getDataBoolean(10020, params, true);
                    if (adMode == 3 && showAd) {
                        onAdReady(adMode);
                        return;
                    }
                    AdCache.saveAd(adJson, AdScene.Startup);
                }
                onAdReady(0);
            }
        });
    }
    
    public SplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    
    private boolean attached = false;
    @Override
    protected void onAttachedToWindow() {    	
    	// Set here and cleared on detach. isDetached uses it together with the parent check.
    	attached = true;
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Cancels all three timers, and sets dismissed so that SplashAdReadyTask and dismiss
        // ignore any later signals.
        Utility.getMainHandler().removeCallbacks(adTimeoutRunnable);
        Utility.getMainHandler().removeCallbacks(forceDismissRunnable);
        Utility.getMainHandler().removeCallbacks(dismissRunnable);
        dismissed = true;
        attached = false;
        adJson = null;
        // Posted to the UI thread, so it runs after detachment. Its closing onCanDismiss then
        // finds dismissed already set and does nothing.
        this.reportAdFinish();
        if (adImageView != null) {
            adImageView.setImageDrawable(null);
            adImageView = null;
        }
        if (logoView != null) {
            logoView.setImageDrawable(null);
            logoView = null;
        }
        if (backgroundLayer != null) {
            backgroundLayer.setBackgroundResource(0);
            backgroundLayer = null;
        }
        if (partnerAd != null) {
	        partnerAd.release();
	        partnerAd = null;
        }
        super.onDetachedFromWindow();
        // Releases the bitmaps that SplashAdReadyTask registered under this view, after the image
        // views have dropped their drawables.
        BitmapRecycler.recycle(this);
    }
    
    boolean dismissed = false;
    private long startTime = 0;
    private long adRequestTime = 0;
    long adReadyTime = 0;
    long adShowTime = 0;
    private long adFinishTime = 0;
    boolean adReady = false;
    AdImageResource adData = null;
    /**
     * -1 until a ready task sets it: 0 for the cached image, 2 for immediate close, 3 for a
     * partner ad.
     */
    int adMode = -1;
    private String adLogUrl = null;
    private boolean canDismiss = false;
    private boolean indexReady = false;
    ImageView logoView = null;
    ImageView adImageView = null;
    private FrameLayout backgroundLayer = null;
    /**
     * Time the logo appeared. It stays 0 on a first launch, where onAdReady returns before reading
     * it.
     */
    long logoStartTime = 0;
    JSONObject adJson = null;
    PartnerAd partnerAd = null;
    /**
     * The first call marks the app as ready. The splash closes only if canDismiss is already set;
     * otherwise onCanDismiss closes it later.
     */
    public final void onIndexReady() {
        if (!indexReady) {
            Utility.LogD("Ad", "SplashView onIndexReady");
            indexReady = true;
            dismiss(false);
        }
    }
    
    final void onAdReady(final int adMode) {
        // On a first launch no ad is shown, so ready signals are dropped.
        if (isFirstLaunch)
            return;
        if (!Utility.isInUIThread() && adMode == 0)
        {
            // Keeps the logo up for at least one second before an image ad replaces it. For
            // example, a logo started 400 ms ago makes this background thread sleep 600 ms. Calls
            // made on the UI thread, and partner-ad calls, never sleep.
            long delayTime = System.currentTimeMillis() - logoStartTime;
            // 防止logo页一闪而过
            if (delayTime > 0 && delayTime < 1000)
            {
                try
                {
                    Utility.LogD("Ad", "SplashView sleep " + String.valueOf(1000 - delayTime));
                    Thread.sleep(1000 - delayTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }
        Utility.runInUIThread(new SplashAdReadyTask(this, adMode));
    }
        
    Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            onCanDismiss();
        }
    };
    
    final void onCanDismiss() {
        // Removes any pending image-duration timer, so an early finish does not fire onCanDismiss
        // again later.
        Utility.getMainHandler().removeCallbacks(dismissRunnable);
        if (!canDismiss) {
            Utility.LogD("Ad", "SplashView onCanDismiss");
            canDismiss = true;
            dismiss(false);
        }
    }
    
    private void dismiss(boolean force) {
        // Dismissal needs both indexReady and canDismiss unless forced. Setting dismissed first
        // makes it run at most once.
        if (!dismissed && (force || (indexReady && canDismiss))) {
            Utility.LogD("Ad", "SplashView dismiss");
            dismissed = true;
            AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
            alphaAnimation.setDuration(200);
            // Keeps the view transparent after the 200 ms fade until it is removed in
            // onAnimationEnd.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {

                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {

                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Observers hear "notify_splashview_hide" before the view leaves its parent.
                    ObserverManager.getInstance().notify("notify_splashview_hide", SplashView.this, null);
                    SplashView.this.clearAnimation();
                    ViewGroup parent = (ViewGroup)SplashView.this.getParent();
                    if (parent != null) {
                        parent.removeView(SplashView.this);
                    }
                }
            });
            this.startAnimation(alphaAnimation);
        }
    }
    
    Runnable adTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs off the UI thread because onAdReady may sleep. It caches whatever adJson holds
            // at that moment, which may be null if the fetch has not finished.
            Utility.runInBackground(new Runnable() {
                @Override
                public void run() {
                    AdCache.saveAd(adJson, AdScene.Startup);
                    onAdReady(0);
                }
            });
        }
    };
    
    private Runnable forceDismissRunnable = new Runnable() {
        
        @Override
        public void run() {
            dismiss(true);
        }
    };
    
    final void reportAdFinish() {
        Utility.runInUIThread(new Runnable() {
            
            @Override
            public void run() {
            	Utility.LogD("Ad", "SplashView onAdFinish");
                // Records the finish only once, and only after an ad was actually shown. For
                // example, shown at 1000 ms and finished at 4500 ms gives duration=3500. Modes 1
                // and 3 send that duration to the server's log URL; other modes report through
                // AdCache.
                if (adShowTime > 0 && adFinishTime == 0) {
                    adFinishTime = System.currentTimeMillis();
                    if (adMode == 1) {
                        if (!Utility.stringIsEmpty(adLogUrl)) {
                            long duration = adFinishTime - adShowTime;
                            LogUtil.sendAdLog(Utility.appendUrlQuery(adLogUrl, String.format("duration=%d", duration)));
                        }
                    }
                    else if (adMode == 3) {
                    	if (!Utility.stringIsEmpty(adLogUrl)) {
                            long duration = adFinishTime - adShowTime;
                            LogUtil.sendAdLog(Utility.appendUrlQuery(adLogUrl, String.format("duration=%d&type=externalview&mode=%d", duration, 3)));
                        }
                    }
                    else {
                        AdCache.reportAdDuration(AdScene.Startup);
                    }
                }
                // Runs even when nothing was reported, so finishing or closing an ad always lets
                // the splash close.
                SplashView.this.onCanDismiss();
            }
        });
    }
    
    public final boolean isDetached() {    	
    	// True only when the view is neither attached to a window nor in a parent.
    	return !attached && getParent() == null;
    }
}
