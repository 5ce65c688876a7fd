/*
 * Account screen that shows either a login panel or, once signed in, the user's name and head
 * image with buttons to sync, clear local data or log out. On TV-like devices login is by QR code.
 * Request 1000 fetches the code's image URL through RequestComplete, then request 1001 polls the
 * scan status every 5 seconds via qrcodeRefresher until the server reports success or expiry.
 * Other devices call WxAuthManager.login directly. Login and logout arrive as observer
 * notifications in notify, which swaps the visible panels and starts backup, upload or download of
 * user tables. Observers are registered in onCreate and removed in onDestroy, and UI work from
 * callbacks is posted to handler.
 */
package com.jalronor.android.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovio.android.net.util.AsyncRequest;
import com.belnovio.android.util.BitmapUtil;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.ApiClient;
import com.jalronor.android.WxAuthManager;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.model.UserMessage;
import com.jalronor.android.partner.PartnerManager;
import com.jalronor.android.script.ScriptBridge;
import com.jalronor.android.sync.UserDataSync;
import com.jalronor.android.v2.R;
import com.jalronor.android.DimenUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserActivity extends MRBaseActivity implements AsyncRequest,
		MRObserver {
	RelativeLayout userContainer;
	ImageView headImageView;
	TextView nameTextView;
	Button syncDataButton;
	Button clearDataButton;
	Button logoutButton;

	private RelativeLayout loginTvContainer;
	private ImageView qrcodeLoadingView;
	private TextView qrcodeLoadingHint;
	ImageView qrcodeImageView;
	private RelativeLayout loginPhoneContainer;
	Button loginPhoneButton;

	RelativeLayout loginContainer;
	/**
	 * Gate for status polling: requestQrcode sends request 1001 only while this is true and clears
	 * it first, and RequestComplete or RequestError set it back, so a new poll waits for the
	 * previous reply. notify also drops a TV login event while it is false.
	 */
	private boolean canRequestQrcode = true;

	/**
	 * Set once a successful login has been handled in notify so repeated login notifications do
	 * nothing; cleared whenever the login panel is shown again.
	 */
	boolean loginHandled = false;
	/**
	 * True when the screen was started with the fromPay extra. It suppresses toasts, keeps the
	 * panels unchanged after login, finishes the screen after the post-login request and triggers
	 * PartnerManager.onLoginPageClosed on destroy.
	 */
	private boolean fromPay = false;
	boolean isTvMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_layout);
		ObserverManager.getInstance().addObserver(
				"notify_wechat_authorization", this);
		ObserverManager.getInstance().addObserver(
				"notify_user_login_state", this);
		ObserverManager.getInstance().addObserver(
				"notify_user_headimg_ready", this);
		ObserverManager.getInstance().addObserver(
				"NOTIFY_NEW_USERMESSAGE_ARRIVE", this);

		// Without the extra, fromPay keeps its default of false.
		if (getIntent().hasExtra("fromPay")) {
			fromPay = getIntent().getBooleanExtra("fromPay", false);
		}
		// TV devices and the two listed market channels use QR-code login and focus scaling;
		// everything else uses direct phone login.
		if (Utility.isTV()
				|| "Market_PanasonicMagicMirror".equals(AppConfig
						.getMarketChannel())
				|| "Market_PanasonicMagicMirror_V2".equals(AppConfig
						.getMarketChannel())) {
			isTvMode = true;
		} else {
			isTvMode = false;
		}
		userContainer = (RelativeLayout) findViewById(R.id.UserContainer);
		headImageView = (ImageView) findViewById(R.id.UserHeadImageView);
		nameTextView = (TextView) findViewById(R.id.UserNameTextView);
		syncDataButton = (Button) findViewById(R.id.UserSyncData);
		clearDataButton = (Button) findViewById(R.id.UserClearData);
		logoutButton = (Button) findViewById(R.id.UserLogout);

		loginTvContainer = (RelativeLayout) findViewById(R.id.UserLoginTVContainer);
		qrcodeLoadingView = (ImageView) findViewById(R.id.QrcodeLoading);
		qrcodeLoadingHint = (TextView) findViewById(R.id.QrcodeLoadingHint);
		qrcodeImageView = (ImageView) findViewById(R.id.QrcodeImageView);

		loginPhoneContainer = (RelativeLayout) findViewById(R.id.UserLoginPhoneContainer);
		loginPhoneButton = (Button) findViewById(R.id.LoginPhoneButton);

		// Both containers are looked up, but later code only shows or hides the one matching the
		// mode.
		loginContainer = isTvMode ? loginTvContainer : loginPhoneContainer;

		// In TV mode the login button triggers a QR status poll; otherwise it starts
		// WxAuthManager.login.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == logoutButton) {
					WxAuthManager.updateLoginState(false, null);
				} else if (v == loginPhoneButton) {
					if (isTvMode)
						requestQrcode();
					else {
						WxAuthManager.login();
					}
				} else if (v == syncDataButton) {
					syncUserData();
				} else if (v == clearDataButton) {
					UserDataSync.clearLocalData();
				}
			}
		};
		// On focus in TV mode the view grows from 1.0 to 1.1 around its centre in 150 ms. Every
		// other case plays the reverse, so in phone mode gaining focus also plays the shrink.
		// setFillAfter keeps the final size once the animation ends.
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				boolean useEnLargeImg = hasFocus && isTvMode;
				if (v != null) {
					if (useEnLargeImg) {
						v.clearAnimation();
						ScaleAnimation smallScaleAnim = new ScaleAnimation(1.0f,
								1.1f, 1.0f, 1.1f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						smallScaleAnim.setDuration(150);
						smallScaleAnim.setFillAfter(true);
						v.startAnimation(smallScaleAnim);
					} else {
						v.clearAnimation();
						ScaleAnimation smallScaleAnim = new ScaleAnimation(1.1f,
								1.0f, 1.1f, 1.0f, Animation.RELATIVE_TO_SELF,
								0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
						smallScaleAnim.setDuration(150);
						smallScaleAnim.setFillAfter(true);
						v.startAnimation(smallScaleAnim);
					}
				}
				// Views other than the three buttons send an empty status to the script's
				// viewStatus handler.
				if (hasFocus) {
					String statusFlag = "";
					if (v == logoutButton) {
						statusFlag = "userLogoutFocused";
					} else if (v == syncDataButton) {
						statusFlag = "syncDataFocused";
					} else if (v == clearDataButton) {
						statusFlag = "clearDataFocused";
					}

					ScriptBridge.getInstance().callScript(UserActivity.this, "viewStatus", statusFlag);
				}
			}
		};
		// For ENTER or DPAD_CENTER in TV mode, key-down shrinks the button to 1.0 and key-up grows
		// it back to 1.1, giving a press effect; in phone mode both actions grow it. Returning
		// false lets the key continue to default handling, so the click still fires.
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					boolean cancelEnlargeImg = (event.getAction() != KeyEvent.ACTION_DOWN || !isTvMode);
					if (v != null) {
						if (cancelEnlargeImg) {
							v.clearAnimation();
							ScaleAnimation smallScaleAnim = new ScaleAnimation(
									1.0f, 1.1f, 1.0f, 1.1f,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							smallScaleAnim.setDuration(150);
							smallScaleAnim.setFillAfter(true);
							v.startAnimation(smallScaleAnim);
						} else {
							v.clearAnimation();
							ScaleAnimation smallScaleAnim = new ScaleAnimation(
									1.1f, 1.0f, 1.1f, 1.0f,
									Animation.RELATIVE_TO_SELF, 0.5f,
									Animation.RELATIVE_TO_SELF, 0.5f);
							smallScaleAnim.setDuration(150);
							smallScaleAnim.setFillAfter(true);
							v.startAnimation(smallScaleAnim);
						}
					}
				}
				return result;
			}
		};

		// Each button is wired only if the layout contains it. The login button gets no focus or
		// key listener, so it is never scaled.
		if (logoutButton != null) {
			logoutButton.setOnClickListener(clickListener);
			logoutButton.setOnFocusChangeListener(focusListener);
			logoutButton.setOnKeyListener(keyListener);
		}

		if (syncDataButton != null) {
			syncDataButton.setOnClickListener(clickListener);
			syncDataButton.setOnFocusChangeListener(focusListener);
			syncDataButton.setOnKeyListener(keyListener);
		}

		if (clearDataButton != null) {
			clearDataButton.setOnClickListener(clickListener);
			clearDataButton.setOnFocusChangeListener(focusListener);
			clearDataButton.setOnKeyListener(keyListener);
		}

		if (loginPhoneButton != null) {
			loginPhoneButton.setOnClickListener(clickListener);
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Most branches hide the loading indicator. In TV mode without login it stays visible
		// until RequestComplete or RequestError handles request 1000.
		showLoading();
		WxAuthManager.fetchUserInfo(new UserDataSync.ResultCallback() {
			public void onResult(Object result) {
				if (WxAuthManager.isLoggedIn()) {
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								hideLoading();
								if (userContainer != null
										&& loginContainer != null) {
									userContainer.setVisibility(View.VISIBLE);
									if (nameTextView != null) {
										nameTextView.setText(getSharedPreferences(
												"weixin_user", Context.MODE_PRIVATE)
												.getString("name", ""));
									}
									// Moving focus to the sync button gives D-pad navigation a
									// starting point.
									if (isTvMode)
										syncDataButton.requestFocus();
								}
							}
						});
					}
				} else {
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								if (isTvMode) {
									ApiClient.requestString(AppConfig
											.getQrcodeUrl(),
											UserActivity.this,
											1000);
								} else {
									hideLoading();
									loginContainer
											.setVisibility(View.VISIBLE);
								}
								// Reset so that the next login-state notification is processed.
								loginHandled = false;
							}
						});
					}
				}
			}

		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Tells PartnerManager the login page closed when it was opened from the payment flow.
		if (fromPay) {
			fromPay = false;
			PartnerManager.getInstance().onLoginPageClosed(true);
		}
		ObserverManager.getInstance().removeObserver(this);
		hideLoading();
	}

	/**
	 * The result type selects the outcome: null shows a failure toast, an Integer is passed as an
	 * error code to DimenUtil.showError, and a String shows a success toast. Toasts are skipped
	 * when fromPay, but error codes are always shown. Any other type only hides the loading
	 * indicator.
	 */
	final void syncUserData() {
		showLoading();
		if (!fromPay)
			showMessage(getString(R.string.user_data_syncing));
		UserDataSync.downloadAll(new UserDataSync.ResultCallback() {
			public void onResult(Object o) {
				hideLoading();
				if (o == null) {
					if (!fromPay)
						showMessage(getString(R.string.user_data_sync_fail));
				} else if (o instanceof Integer) {
					DimenUtil.showError(((Integer) o).intValue());
				} else if (o instanceof String) {
					if (!fromPay)
						showMessage(getString(R.string.user_data_sync_success));
				}
			}
		});
	}

	// request 1000 fetches the login qrcode, request 1001 polls its scan status
	@Override
	public void RequestComplete(final Object requestType, Object data) {
		// Replies arriving after the screen is destroyed are ignored.
		if (isActivityDestroyed()) {
			return;
		}
		if (data != null) {
			// userSuccess is reported for any non-null payload, even one that later fails to
			// parse.
			ScriptBridge.getInstance().callScript(this, "subThread", "userSuccess");
			if (1000 == ((Integer) requestType)
					.intValue()) {
				hideLoading();
				if (data instanceof String) {
					Object jsonObject = JsonUtil.getJsonObject((String) data);
					if (jsonObject != null
							&& (jsonObject instanceof JSONObject)) {
						JSONObject json = (JSONObject) jsonObject;
						try {
							// status and code are read only to require them: getString throws when
							// a key is missing. The catch then falls through to the RequestError
							// call at the end with code 2.
							json.getString("status");
							final String url = json.getString("url");
							json.getString("code");
							if (handler != null) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										if (loginContainer != null
												&& qrcodeImageView != null) {
											hideLoading();
											loginContainer
													.setVisibility(View.VISIBLE);
											// The spinner stays until loadQrcodeImage decodes the
											// bitmap. Meanwhile one status poll is sent at once,
											// and the refresher repeats it every 5000 ms.
											setQrcodeLoading(true);
											loadQrcodeImage(url,
													qrcodeImageView);
											requestQrcode();
											if (handler != null)
												handler.postDelayed(
														qrcodeRefresher, 5000);
										}
									}

								});
							}
							return;
						} catch (Exception ex) {

						}
					}
				}
			} else if (1001 == ((Integer) requestType)
					.intValue()) {
				// The gate reopens as soon as any status reply arrives, even an unparseable one.
				canRequestQrcode = true;
				if (data instanceof String) {
					Object jsonObject = JsonUtil.getJsonObject((String) data);
					if (jsonObject != null
							&& (jsonObject instanceof JSONObject)) {
						final JSONObject json = (JSONObject) jsonObject;
						try {
							// A missing code becomes -1. Traced: 4002 posts regetQrcode for a
							// fresh code; 4000 or -1 stops polling; 0 logs in with the whole JSON
							// and stops polling; 4007 or any other value leaves polling running.
							int code = JsonUtil.getJsonInt(json, "code", -1);
							code = Utility.parseInt(code);
							if (code == 4002) {
								if (handler != null) {
									handler.post(new Runnable() {

										@Override
										public void run() {
											regetQrcode();
										}

									});
								}
							} else if (code == 4000 || code == -1) {
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {
											handler.removeCallbacks(qrcodeRefresher);
										}
									});
								}
							} else if (code == 4007) {

							} else if (code == 0) {
								if (handler != null) {
									handler.post(new Runnable() {
										@Override
										public void run() {

											if (!fromPay)
												showMessage(getString(R.string.weixin_bind_success));
											WxAuthManager.updateLoginState(true,
													json);
											handler.removeCallbacks(qrcodeRefresher);
										}
									});
								}
							}

							// Returning after a successful parse skips the error path, even for
							// codes that are not recognised.
							return;
						} catch (Exception ex) {

						}
					}
				}
			}
		}

		// Reached when data is null, not a JSON object, or fails to parse. Request 1000 then shows
		// error 2 through RequestError, while request 1001 only reopens the gate so the next
		// refresher tick polls again.
		if (((Integer) requestType).intValue() != 1001) {
			RequestError(requestType, 2, null);
		} else {
			canRequestQrcode = true;
		}
	}

	@Override
	public void RequestError(final Object requestType, final int errorCode, String errorHint) {

		if (isActivityDestroyed()) {
			return;
		}

		// Status-poll errors only reopen the gate; other requests also display their error code.
		if (((Integer) requestType).intValue() == 1001) {
			canRequestQrcode = true;
		}
		ScriptBridge.getInstance().callScript(this, "subThread", "userError");
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					hideLoading();
					if (((Integer) requestType).intValue() != 1001) {
						DimenUtil.showError(errorCode);
					}
				}
			});
		}
	}

	/**
	 * Downloads to one fixed temp file, so each QR load overwrites the last, then decodes it on
	 * the handler thread. A null view or empty URL does nothing. If decoding fails, the spinner
	 * keeps running. An OutOfMemoryError requests a GC and leaves the image unset.
	 */
	public final void loadQrcodeImage(String url, final ImageView imageView) {
		if (imageView == null || Utility.stringIsEmpty(url)) {
			return;
		}
		final String cachePath = AppConfig
				.getTempPath() + "qrcodeimg";
		if (Utility.stringIsEmpty(cachePath)) {
			return;
		}
		final String imgUrl = url;
		Utility.runInBackgroundAsync(new Runnable() {
			@Override
			public void run() {
				try {
					WxAuthManager.downloadFile(imgUrl,
							cachePath);

					// Checked after the blocking download, because the screen may have closed
					// meanwhile.
					if (isActivityDestroyed()) {
						return;
					}

					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								Bitmap bitmap = BitmapUtil.decodeFile(cachePath);

								if (imageView != null && bitmap != null) {
									imageView.setImageBitmap(bitmap);
									setQrcodeLoading(false);
								}
							}
						});
					}

				} catch (OutOfMemoryError ex) {
					System.gc();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}

	/**
	 * The gate is checked and cleared inside the background task, which also sends request 1001.
	 */
	public final void requestQrcode() {

		Utility.runInBackground(new Runnable() {

			@Override
			public void run() {
				if (canRequestQrcode) {
					canRequestQrcode = false;
					ApiClient.requestString(
							AppConfig.getQrcodeStatusUrl(),
							UserActivity.this,
							1001);
				}
			}

		});
	}

	/**
	 * Not gated. Its reply goes through the request-1000 branch of RequestComplete, which shows
	 * the new code and schedules another refresher.
	 */
	public final void regetQrcode() {
		showMessage(getString(R.string.weixin_bind_qrcode_reget));
		ApiClient.requestString(AppConfig.getQrcodeUrl(), UserActivity.this,
				1000);
	}

	/**
	 * Reposts itself every 5000 ms until handler.removeCallbacks is called on success, expiry or
	 * login. Each tick polls only if the gate is open.
	 */
	Runnable qrcodeRefresher = new Runnable() {
		@Override
		public void run() {
			requestQrcode();
			if (handler != null) {
				handler.postDelayed(qrcodeRefresher, 5000);
			}
		}

	};

	/**
	 * When shown, the spinner animation repeats indefinitely with a linear interpolator until the
	 * hide branch clears it.
	 */
	public final void setQrcodeLoading(boolean show) {
		if (show) {
			qrcodeLoadingHint.setVisibility(View.VISIBLE);
			qrcodeLoadingView.setVisibility(View.VISIBLE);
			Animation pushAnim = AnimationUtils.loadAnimation(this,
					R.animator.popup_loading);
			pushAnim.setInterpolator(new LinearInterpolator());
			pushAnim.setRepeatCount(Animation.INFINITE);
			qrcodeLoadingView.startAnimation(pushAnim);
		} else {
			qrcodeLoadingView.clearAnimation();
			qrcodeLoadingView.setVisibility(View.GONE);
			qrcodeLoadingHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void notify(String identifier, Object subIdentifier, Object object) {
		// The Boolean payload is the new login state: true means logged in.
		if ("notify_user_login_state".equals(identifier)
				&& object != null && (object instanceof Boolean)) {
			if (Utility.parseBoolean(object)) {
				if (!loginHandled) {
					if (isTvMode) {
						// A login event is dropped while a status poll is outstanding, without
						// setting loginHandled, so a later notification can still handle it.
						if (!canRequestQrcode) {
							return;
						}
						loginHandled = true;
						if (!fromPay)
							showMessage(getString(R.string.weixin_bind_success));
						if (handler != null) {
							handler.removeCallbacks(qrcodeRefresher);
						}
					}
					if (handler != null) {
						handler.post(new Runnable() {
							public void run() {
								// With fromPay the panels stay unchanged, because the screen
								// finishes after the request below.
								if (!fromPay) {
									if (loginContainer != null) {
										loginContainer.setVisibility(View.INVISIBLE);
									}

									String userName = getSharedPreferences(
												"weixin_user",
												Context.MODE_PRIVATE)
												.getString("name", "");
									if (nameTextView != null)
										nameTextView.setText(userName);
									if (userContainer != null) {
										userContainer.setVisibility(View.VISIBLE);
										if (isTvMode)
											syncDataButton.requestFocus();
									}
								}
							}
						});
					}

					// Tables are backed up before syncing. Existing local data is uploaded;
					// otherwise the server copy is downloaded via syncUserData. On logout the
					// backup is restored.
					UserDataSync.backupTables();
					if (WxAuthManager.hasLocalData()) {
						UserDataSync.uploadAll();
					} else {
						syncUserData();
					}

					// The screen finishes only if this request returns a Boolean and the screen
					// was opened from payment.
					WxAuthManager.request(1001, null, new UserDataSync.ResultCallback() {
						public void onResult(Object data) {
							if (data == null || !(data instanceof Boolean)) {
								return;
							}
							if (fromPay) {
								finish();
							}
						}
					});
				}
			} else {
				// Logout hides the user panel, shows the login panel, fetches a new QR code or
				// starts phone login, and resets loginHandled. Restoring tables and
				// PartnerManager.onLogout run even when handler is null.
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							if (userContainer != null) {
								userContainer.setVisibility(View.GONE);
							}

							if (loginContainer != null) {
								loginContainer.setVisibility(View.VISIBLE);
							}
						}
					});
					if (isTvMode) {
						ApiClient.requestString(AppConfig.getQrcodeUrl(),
								this, 1000);
					} else {
						WxAuthManager.login();
					}
					loginHandled = false;
				}

				UserDataSync.restoreTables();
				PartnerManager.getInstance().onLogout();
			}
		} else if ("notify_user_headimg_ready".equals(identifier)
				&& subIdentifier != null && object != null) {
			if ((subIdentifier instanceof String)
					&& (object instanceof String)) {
				final String imageUrl = (String) object;
				if (handler != null) {
					handler.post(new Runnable() {
						public void run() {
							if (headImageView != null) {
								headImageView.setImageURI(Uri.parse(imageUrl));
							}
						}
					});
				}
			}
		} else if (!"NOTIFY_NEW_USERMESSAGE_ARRIVE"
				.equals(identifier) || object == null
				|| !(object instanceof UserMessage)) {
			if ("notify_wechat_authorization"
					.equals(identifier) && object != null
					&& object instanceof String) {
				// The authorization code string is exchanged for an access token. Loading is
				// hidden on any result.
				showLoading();
				WxAuthManager.requestAccessToken((String) object, new UserDataSync.ResultCallback() {
					@Override
					public void onResult(Object data) {
						hideLoading();
					}

				});
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key action and code are sent to the script. A Boolean true reply consumes the event;
		// anything else continues normal dispatch.
		Map<String, Object> inputParams = new HashMap<String, Object>();
		inputParams.put("action", event.getAction());
		inputParams.put("keyCode", event.getKeyCode());
		Object outputParams = ScriptBridge.getInstance().callScriptWithParams(this, "keyEvent", "user",
				inputParams);
		if (outputParams != null && outputParams instanceof Boolean
				&& (Boolean) outputParams) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The script sees every touch event but cannot consume it, since dispatch always
		// continues.
		ScriptBridge.getInstance().callScriptWithArgs(this, "touchEvent", "user", new String[]{"ev"}, new Object[]{ev});
		return super.dispatchTouchEvent(ev);
	}
}
