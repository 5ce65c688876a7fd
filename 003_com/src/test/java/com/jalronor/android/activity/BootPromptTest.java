package com.jalronor.android.activity;

import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import com.belnovio.android.util.PreferenceHelper;
import com.jalronor.android.StartApp;
import com.jalronor.android.context.AppContext;
import com.jalronor.android.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The boot-start question of a fresh install, which the home screen puts (a JVM of its own: the notices' hub is static). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BootPromptTest {
	@Test
	public void aFreshInstallIsAskedAboutBootStartOnceTheSplashHides() throws Exception {
		StartApp.loadGraphicsOnMainThread();
		AppContext.getInstance().prepareApp();
		HomeActivity activity = HomeActivityTest.open();
		waitUntil(() -> activity.splashView == null);
		ShadowDialog.getLatestDialog().findViewById(R.id.DialogButton1).performClick();
		assertEquals("1", PreferenceHelper.getValue(activity, "shared_jalronor", "key_bootstartup"));
	}
}
