package com.jalronor.android.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.Utility;
import com.jalronor.android.activity.AccountBindAcitvity;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

import org.json.JSONObject;

public class AccountBindView extends RelativeLayout {
  private TextView captchaText = null;
  TextView captchaExpireTips = null;
  private TextView domainText = null;
  private Button playButton = null;
  private Button rebindButton = null;

  private int mode;
  Runnable countdownRunnable = null;
  int countdown = 0;
  private int countdownTotal = 0;

  public AccountBindView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public AccountBindView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AccountBindView(Context context) {
    super(context);
  }

  /**
   * Modes 1 to 5 pick a layout; any other mode returns null. The layout root must be an
   * AccountBindView or the cast fails.
   */
  public static AccountBindView create(Context context, int mode) {
    int resId = -1;
    if (mode == 1)
      resId = R.layout.accountbindstart_layout;
    else if (mode == 2)
      resId = R.layout.accountbindsuccess_layout;
    else if (mode == 3)
      resId = R.layout.accountbindsynchronous_layout;
    else if (mode == 4)
      resId = R.layout.accountbindsynchronoussuccess_layout;
    else if (mode == 5)
      resId = R.layout.accountbindsynchronousfailed_layout;

    AccountBindView accountBindView = null;
    if (resId > 0) {
      LayoutInflater inflater = LayoutInflater.from(context);
      accountBindView = (AccountBindView) inflater.inflate(resId, null);
      accountBindView.mode = mode;
    }
    return accountBindView;
  }

  public final void setupStep() {
    if (mode == 1) {
      // Seconds a code stays valid, 300 when not configured.
      countdownTotal = AppConfig.getConfigInt("config_accountbind_check_expiretime", 300);
      // Stays hidden until a code has been fetched and shown.
      setVisibility(INVISIBLE);
      if (captchaText != null) {
        captchaText.getPaint().setFakeBoldText(true);
      }
      if (domainText != null) {
        domainText.setText("http://" + AppConfig.getBindDomain());
      }
      fetchCaptcha(true);
    } else if (mode == 4) {
      if (playButton != null) {
        // The button takes focus so key navigation starts on it.
        requestFocus();
        playButton.requestFocus();
        playButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            ((AccountBindAcitvity) getContext()).synchronousPlay();
          }
        });
      }
    } else if (mode == 5) {
      if (rebindButton != null) {
        requestFocus();
        rebindButton.requestFocus();
        rebindButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) {
            ((AccountBindAcitvity) getContext()).finish();
          }
        });
      }
    }
  }

  /**
   * Fetches a code in the background. Success needs status 0 and a non-empty code; otherwise the
   * activity is finished with a toast.
   */
  public final void fetchCaptcha(final boolean showLoading) {
    if (showLoading)
      DimenUtil.showLoading(getContext());
    Utility.runInBackground(new Runnable() {
      @Override
      public void run() {
        String url = AppConfig.getBindCodeUrl();
        JSONObject jsonObj = HttpRequest.httpRequestJSONObject(url);
        // Stays -1 when there is no JSON or status fails to parse, which selects the network error
        // toast.
        int stateCode = -1;
        String captcha = "";
        try {
          if (jsonObj != null) {
            stateCode = Utility.parseInt(jsonObj.get("status"));
            captcha = jsonObj.getString("code");
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        if (showLoading) {
          DimenUtil.hideLoading(getContext());
        }
        if (stateCode == 0 && !TextUtils.isEmpty(captcha)) {
          ((AccountBindAcitvity) getContext()).setCaptcha(captcha);
          final String cap = captcha;
          Utility.runInUIThread(new Runnable() {
            @Override
            public void run() {
              setVisibility(VISIBLE);
              // captchaText is null after detach, so a code arriving then starts no countdown.
              if (captchaText != null) {
                captchaText.setText(cap);
                // With a total of 300 the first tick shows 299 and the code is refetched on the
                // tick after showing 1, about 299 s later. A total of 1 refetches on the first
                // tick; 0 or less never reaches 1.
                countdown = countdownTotal;
                // One runnable is kept and reused across refetches.
                if (countdownRunnable == null)
                  countdownRunnable = new Runnable() {
                    @Override
                    public void run() {
                      // Once bound, the loop stops and is not posted again.
                      if (((AccountBindAcitvity) getContext()).isBound()) {
                        removeCallbacks(countdownRunnable);
                        countdownRunnable = null;
                      } else if (countdown == 1) {
                        // Refetch without the loading dialog; the fetch resets countdown and
                        // reposts this runnable.
                        fetchCaptcha(false);
                      } else {
                        countdown--;
                        Utility.runInUIThread(new Runnable() {
                          @Override
                          public void run() {
                            if (captchaExpireTips != null)
                              captchaExpireTips.setText(String.format(getContext().getString(R.string.accountbind_start_tip2), countdown));
                          }
                        });

                        postDelayed(countdownRunnable, 1000);
                      }
                    }
                  };

                // Removing first keeps a single tick chain when a refetch arrives while a tick is
                // pending.
                removeCallbacks(countdownRunnable);
                post(countdownRunnable);
              }
            }
          });
        } else {
          ((Activity) getContext()).finish();
          DimenUtil.showToast(getContext(), getContext().getString(stateCode == -1 ? R.string.network_connecterror : R.string.accountbind_title_getcodeerror_tip));
        }
      }
    });
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    if (!isInEditMode()) {
      captchaText = (TextView) findViewById(R.id.accountbindview_captcha);
      playButton = (Button) findViewById(R.id.accountbind_synchronoussuccessplay);
      captchaExpireTips = (TextView) findViewById(R.id.accountbindview_captchaexpirtips);
      rebindButton = (Button) findViewById(R.id.accountbind_rebind);
      domainText = (TextView) findViewById(R.id.domain);
    }
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    captchaText = null;
    playButton = null;
    if (countdownRunnable != null) {
      // Stops the tick loop so no refetch happens after the view leaves the window.
      removeCallbacks(countdownRunnable);
      countdownRunnable = null;
    }
    captchaExpireTips = null;
    rebindButton = null;
    domainText = null;
  }
}
