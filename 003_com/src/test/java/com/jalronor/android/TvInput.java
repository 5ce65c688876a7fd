package com.jalronor.android;

import android.hardware.input.InputManagerGlobal;
import android.os.Handler;
import android.os.Looper;
import android.view.InputEvent;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.concurrent.FutureTask;

/**
 * The TV's input dispatcher: a key that the app injects (Instrumentation.sendKeySync, as the LAN
 * remote's keys come in) goes to the focused window on the main thread as a pressed key does
 * (TvHost), and the injection waits until it is handled.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class TvInput extends ShadowInputManagerGlobal {
	@Implementation
	protected boolean injectInputEvent(InputEvent event, int mode) {
		if (!(event instanceof KeyEvent)) return false;
		FutureTask<Boolean> dispatch = new FutureTask<Boolean>(() -> TvHost.inject((KeyEvent) event));
		new Handler(Looper.getMainLooper()).post(dispatch);
		try {
			return dispatch.get();
		} catch (Exception e) {
			return false;
		}
	}
}
