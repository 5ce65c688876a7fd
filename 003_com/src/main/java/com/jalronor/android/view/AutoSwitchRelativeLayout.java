package com.jalronor.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.common.BuildType;
import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

public class AutoSwitchRelativeLayout extends RelativeLayout {
  /**
   * Each text stays 10 s after its slide-in ends, plus 200 ms per slide.
   */
  private final long switchInterval = 10000;
  private final long animDuration = 200;
  private final int slideIn = 0;
  private final int slideOut = 1;

  private TextView firstText;
  private TextView secondText;
  private View currentView;
  /**
   * Vertical offsets in multiples of the view's own height: slide-in goes from 1 to 0, slide-out
   * from 0 to -1.
   */
  private float[] slideOffsets = new float[] { 1f, 0f, -1f };
  private Runnable switchRunnable = new Runnable() {
    @Override
    public void run() {
      // Does nothing after release or when either text is missing.
      if (firstText == null || secondText == null)
        return;
      if (firstText.getVisibility() == View.VISIBLE) {
        slideView(slideOut, firstText, true);
        if (secondText.getVisibility() != View.VISIBLE) // 未知情况下，直接从上滑动显示
          slideView(slideIn, secondText, true);
      } else if (secondText.getVisibility() == View.VISIBLE) {
        slideView(slideOut, secondText, true);
        if (firstText.getVisibility() != View.VISIBLE)
          slideView(slideIn, firstText, true);
      }

    }
  };

  public AutoSwitchRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AutoSwitchRelativeLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AutoSwitchRelativeLayout(Context context) {
    super(context);
  }

  @Override
  protected void onFinishInflate() {
    firstText = (TextView) findViewById(R.id.DescribeTextView1);

    String text = "";
    BuildType buildType = AppConfig.getBuildType();
    if (buildType == BuildType.Official)
      text = getResources().getString(R.string.tip_version5);
    else if (buildType == BuildType.Beta)
      text = getResources().getString(R.string.tip_version2);
    else if (buildType == BuildType.Dev)
      text = getResources().getString(R.string.tip_version3);
    // Build types other than the three leave the text empty.
    firstText.setText(String.format(text, Utility.getVersionName()));

    secondText = (TextView) findViewById(R.id.DescribeTextView2);
    secondText.setText(getResources().getString(R.string.wechat));
    super.onFinishInflate();
  }

  @Override
  protected void onAttachedToWindow() {
    showCurrentView();
    super.onAttachedToWindow();
  }

  @Override
  protected void onDetachedFromWindow() {
    stopAnimations();
    super.onDetachedFromWindow();
  }

  private void slideView(final int direction, final View target, boolean anim) {
    // Every slide cancels the pending switch; only a finished slide-in schedules the next, so one
    // timer chain exists.
    removeCallbacks(switchRunnable);

    if (target == null)
      return;
    float fromValue = 0;
    float toValue = 0;
    if (direction == slideIn) {
      fromValue = slideOffsets[slideIn];
      toValue = slideOffsets[0 + 1];
    } else if (direction == slideOut) {
      fromValue = slideOffsets[slideIn + 1];
      toValue = slideOffsets[slideOut + 1];
    }

    TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
        TranslateAnimation.RELATIVE_TO_SELF, fromValue, TranslateAnimation.RELATIVE_TO_SELF, toValue);
    // Keeps the view at its end offset; a slid-out view stays at -1 and is also made invisible.
    translateAnim.setFillAfter(true);
    // Zero duration places the view at once, used when showing it after attach or resume.
    translateAnim.setDuration(anim ? animDuration : 0);
    target.startAnimation(translateAnim);
    translateAnim.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        if (direction == slideIn) {
          if (target.getVisibility() != View.VISIBLE) {
            target.setVisibility(View.VISIBLE);
            // currentView changes only when a hidden view is slid in, so resume shows the text
            // that was last brought in.
            currentView = target;
          }
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (direction == slideOut) {
          if (target.getVisibility() == View.VISIBLE)
            target.setVisibility(View.INVISIBLE);
        } else {
          postDelayed(switchRunnable, switchInterval);
        }
      }
    });

  }

  private void showCurrentView() {
    if (currentView == null) {
      // Defaults to the first text before any switch.
      currentView = firstText;
    }
    if (currentView == firstText && firstText != null) {
      secondText.setVisibility(INVISIBLE);
    } else if (currentView == secondText && firstText != null) {
      firstText.setVisibility(INVISIBLE);
    }
    slideView(slideIn, currentView, false);
  }

  private void stopAnimations() {
    removeCallbacks(switchRunnable);
    if (firstText != null)
      firstText.clearAnimation();
    if (secondText != null)
      secondText.clearAnimation();
  }

  public final void show() {
    setVisibility(VISIBLE);
  }

  public final void cancelSwitch() {
    // Stops further switching but leaves the current text in place; resume restarts it.
    removeCallbacks(switchRunnable);
  }

  public final void resume() {
    showCurrentView();
  }

  public final void release() {
    stopAnimations();
    switchRunnable = null;
    firstText = null;
    secondText = null;
    currentView = null;
    slideOffsets = null;
  }
}
