/*
 * Shows the splash ad once an ad-ready signal reaches the UI thread, choosing how to show it from
 * the mode given by SplashView.onAdReady. Mode 2 lets the splash close at once, and mode 3 hands
 * the view to a PartnerAd. Other modes, and a mode 3 that finds no Activity context, decode the
 * cached startup image into a full-screen ImageView and schedule the splash's dismissRunnable. All
 * state lives in fields of the SplashView, which this task reads and writes directly.
 */
package com.jalronor.android.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belnovio.android.ad.action.AdImageResource;
import com.belnovio.android.ad.action.AdScene;
import com.belnovio.android.util.ImageDecoder;
import com.belnovio.android.util.Utility;
import com.jalronor.android.BitmapRecycler;
import com.jalronor.android.ad.AdCache;
import com.jalronor.android.partner.PartnerAd;
import com.jalronor.android.v2.R;

final class SplashAdReadyTask implements Runnable
{
    final SplashView view;
    final int mode;
    
    SplashAdReadyTask(SplashView s, int m)
    {
        view = s;
        mode = m;
    }

    @Override
    public void run()
    {
        Utility.LogD("Ad", "SplashView onAdReady");
        // A ready signal has arrived, so the pending 2-second timeout must not send a second one.
        Utility.getMainHandler().removeCallbacks(view.adTimeoutRunnable);
        // Only the first ready signal acts. A later one from the fetch or the timeout is ignored
        // unless onAdClosed has reset adReady.
        if (!view.adReady)
        {
            view.adReady = true;
            view.adReadyTime = System.currentTimeMillis();
            if (!view.dismissed)
            {
                boolean adLoaded = false;
                if (mode == 2)
                {
                    adLoaded = true;
                    view.adMode = mode;
                    view.onCanDismiss();
                }
                else if (mode == 1)
                {

                }
                else if (mode == 3 && view.getContext() != null && view.getContext() instanceof Activity)
                {
                    view.partnerAd = new PartnerAd();
                    view.partnerAd.show((Activity) view.getContext(), view, new PartnerAd.Listener()
                    {

                        @Override
                        public void onAdShown()
                        {
                            view.adShowTime = System.currentTimeMillis();
                            view.adMode = 3;
                        }

                        @Override
                        public void onAdFinished()
                        {
                            view.reportAdFinish();
                        }

                        @Override
                        public void onAdClosed()
                        {
                            Utility.runInBackground(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // Clearing adReady lets the onAdReady(0) call pass the guard
                                    // above, so a closed partner ad falls through to the
                                    // cached-image path. It runs in the background because
                                    // onAdReady may sleep.
                                    view.adReady = false;
                                    AdCache.saveAd(view.adJson, AdScene.Startup);
                                    view.onAdReady(0);
                                }
                            });
                        }

                    });
                    adLoaded = true;
                }
                if (!adLoaded)
                {
                    // Default display time in milliseconds, used when there is no decodable ad
                    // image.
                    int duration = 3000;
                    view.adMode = 0;

                    view.adImageView = new ImageView(view.getContext());
                    view.adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    AdImageResource adData = AdCache.loadAdIntoCache(AdScene.Startup);
                    if (adData != null)
                    {
                        Bitmap bitmap = null;
                        try
                        {
                            // Decodes from the cached file with sample size 1 and RGB_565. Any
                            // error is caught so a bad file only leads to the fallback image.
                            bitmap = ImageDecoder.decode(adData.localPath, 1, Bitmap.Config.RGB_565);
                        }
                        catch (Throwable t)
                        {
                            t.printStackTrace();
                        }
                        if (bitmap != null)
                        {
                            view.adData = adData;
                            view.adShowTime = System.currentTimeMillis();
                            view.adImageView.setImageBitmap(bitmap);
                            duration = view.adData.duration;
                            // Registers the bitmap under this view so that
                            // BitmapRecycler.recycle(view), called when the splash detaches, can
                            // release it.
                            BitmapRecycler.add(view, bitmap);
                        }
                    }
                    if (view.adImageView.getDrawable() == null)
                    {
                        // Falls back to the start image when no ad bitmap has been set.
                        view.adImageView.setImageResource(R.drawable.start);
                    }
                    // Replaces the logo added by the SplashView constructor.
                    view.removeAllViews();
                    view.addView(view.adImageView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    if (view.logoView != null)
                    {
                        view.logoView.setImageDrawable(null);
                        view.logoView = null;
                    }
                    // A negative ad duration falls back to the default. For example, a duration of
                    // -1 becomes 3000, so the splash can close after 3 seconds.
                    if (duration < 0)
                    {
                        duration = 3000;
                    }
                    Utility.getMainHandler().postDelayed(view.dismissRunnable, duration);
                }
            }
        }
    }
}
