package com.jalronor.android.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovio.android.net.util.HttpRequest;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.WxAuthManager;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.TileData.TileDataType;
import com.jalronor.android.model.TransferData;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.AccountBindView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Binds this TV to an account entered on another device: it shows the code (step 1) and asks the
 * server every 3 s whether the code got bound; then it signs in with the bound account (step 2),
 * downloads its favourites and history (step 3) and ends on success (4, play the latest video) or
 * failure (5, rebind).
 */
public class AccountBindAcitvity extends MRBaseActivity {
	private static final int[] STEP_TITLES = {R.string.accountbind_start_title, R.string.accountbind_bindsuccess_title,
			R.string.accountbind_startsync_title, R.string.accountbind_startsyncsuccess_title, R.string.accountbind_startsyncfailed_title};

	private volatile String captcha;
	private volatile boolean bound;
	private boolean polling;

	private final Runnable bindChecker = new Runnable() {
		@Override
		public void run() {
			Utility.runInBackground(new Runnable() {
				@Override
				public void run() {
					JSONObject json = HttpRequest.httpRequestJSONObject(AppConfig.getBindStatusUrl(captcha));
					if (JsonUtil.getJsonInt(json, "status", -1) == 0 && Utility.parseBoolean(JsonUtil.getJsonString(json, "bound"))) {
						bound = true;
						WxAuthManager.updateLoginState(true, JsonUtil.getJsonObject(json, "info"));
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								onBound();
							}
						});
					} else if (!isActivityDestroyed()) {
						handler.postDelayed(bindChecker, 3000);
					}
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountbind_activity);
		showStep(1);
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(bindChecker);
		super.onDestroy();
	}

	/** A new code is shown (called from a background thread); the server is asked about it from now on. */
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!polling) {
					polling = true;
					handler.postDelayed(bindChecker, 3000);
				}
			}
		});
	}

	public boolean isBound() {
		return bound;
	}

	/** Opens the latest video of the downloaded play history. */
	public void synchronousPlay() {
		ArrayList<WebVideo> recent = WebVideo.getRecentWebVideo();
		if (recent != null && !recent.isEmpty())
			TransferDispatcher.dispatch(this, new TransferData(TileDataType.WebVideoInfo.ordinal(), recent.get(0).id));
		finish();
	}

	private void onBound() {
		if (isActivityDestroyed())
			return;
		showStep(2);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isActivityDestroyed())
					return;
				showStep(3);
				UserDataSync.downloadAll(new UserDataSync.ResultCallback() {
					@Override
					public void onResult(final Object result) {
						Utility.runInUIThread(new Runnable() {
							@Override
							public void run() {
								if (!isActivityDestroyed())
									showStep(result instanceof String ? 4 : 5);
							}
						});
					}
				});
			}
		}, 2000);
	}

	private void showStep(int mode) {
		((TextView) findViewById(R.id.accountbind_title)).setText(STEP_TITLES[mode - 1]);
		ViewGroup content = (ViewGroup) findViewById(R.id.accountbind_content);
		content.removeAllViews();
		AccountBindView view = AccountBindView.create(this, mode);
		content.addView(view);
		view.setupStep();
	}
}
