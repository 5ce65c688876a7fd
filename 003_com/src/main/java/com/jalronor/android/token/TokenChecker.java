/*
 * Makes sure a request has a valid token before its callback continues. start skips the check when
 * none is needed, uses a cached token that is valid, or else shows a full-screen popup and polls
 * the token URL every 5 seconds. Polling stops when a valid token is saved, after more than 30
 * tries, or when the popup is dismissed. Every path ends in finish, which stops polling and
 * reports the token (null if none was found) to the callback.
 */
package com.jalronor.android.token;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.v2.R;

public final class TokenChecker {
  public static interface TokenCallback {
    void onResult(Token token);
  }

  private Token token;
  PopupWindow popup;
  RequestInfo request;
  /**
   * Set by finish; pending and in-flight polls check it and stop.
   */
  private boolean cancelled = false;
  private TokenCallback callback;
  /**
   * Incremented before each request, so the 31st poll makes the last request and the next one
   * dismisses without a token.
   */
  private int retryCount = 0;

  /**
   * Runs on the main handler and moves the HTTP request to a background thread; an invalid result
   * reposts this task.
   */
  private Runnable pollTask = new Runnable() {
    @Override
    public final void run() {
      if (!cancelled) {
        Utility.runInBackground(new Runnable() {
          @Override
          public final void run() {
            // Checked again because finish may run between scheduling and the background thread
            // starting.
            if (!cancelled) {
              if (retryCount > 30) {
                Utility.runInUIThread(new Runnable() {
                  @Override
                  public final void run() {
                    dismiss();
                  }
                });
              } else {
                retryCount++;
                String string = HttpRequest.httpRequestString(request.getTokenUrl());
                Token token = new Token(request.getId(), JsonUtil.getJsonObject(string));
                if (token.isValid()) {
                  TokenChecker.this.token = token;
                  // The valid token is saved so a later start finds it through
                  // ThreadTools2.getToken.
                  ThreadTools2.saveToken(TokenChecker.this.token);
                  Utility.runInUIThread(new Runnable() {
                    @Override
                    public final void run() {
                      dismiss();
                    }
                  });
                } else {
                  // An invalid token schedules the next attempt 5 seconds later.
                  Utility.getMainHandler().postDelayed(pollTask, 5000);
                }
              }
            }
          }
        });
      }
    }
  };

  public TokenChecker(RequestInfo request, final TokenCallback callback) {
    this.request = request;
    this.callback = callback;
  }

  /**
   * 开始处理
   */
  public final void start(Activity activity) {
    // No request, no id or no token requirement finishes at once with a null token.
    if (request == null || Utility.stringIsEmpty(request.getId())
        || !request.isTokenRequired()) {
      dismiss();
    } else {
      Token token = ThreadTools2.getToken(request.getId());
      if (token != null && token.isValid()) {
        this.token = token;
        dismiss();
      } else {
        View view = LayoutInflater.from(activity)
            .inflate(R.layout.token_window_layout, null);
        popup = new PopupWindow(view, LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setOnDismissListener(new OnDismissListener() {
          @Override
          public final void onDismiss() {
            // Dismissing through dismiss() also fires this listener, so finish runs twice; the
            // second call only removes callbacks again, because callback is already null.
            popup = null;
            finish();
          }
        });
        View root = activity.findViewById(android.R.id.content)
            .getRootView();
        popup.showAtLocation(root, Gravity.CENTER, 0, 0);

        Utility.runInBackground(new TokenPollTask(this));
        // The first scheduled poll runs 5 seconds after the popup appears.
        Utility.getMainHandler().postDelayed(pollTask, 5000);
      }
    }
  }

  /**
   * 关闭token界面
   */
  public final void dismiss() {
    // Safe to call when no popup was shown; it still reports the result through finish.
    if (popup != null && popup.isShowing()) {
      popup.dismiss();
    }
    popup = null;
    finish();
  }

  /**
   * 回调给调用者
   */
  final void finish() {
    // removeCallbacks drops only pending posts; a poll already running is stopped by the cancelled
    // flag.
    Utility.getMainHandler().removeCallbacks(pollTask);
    cancelled = true;
    if (callback != null) {
      callback.onResult(token);
    }
    // Cleared so the callback is called at most once.
    callback = null;
  }
}
