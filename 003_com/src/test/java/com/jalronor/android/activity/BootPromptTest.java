package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.belnovio.android.util.PreferenceHelper;
import com.jalronor.android.TvHost;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A fresh start from the launcher, by keys: the boot-start question, the exit question, and scene mode at the next launch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class BootPromptTest {
	@Test
	public void theBootQuestionGetsTheKeysAndSceneModeOpensAtTheNextLaunch() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the question's window has the focus: ENTER answers it on OK
			assertNotNull(host.window().findViewById(R.id.DialogButton1));
			host.press("ENTER");
			assertEquals("1", PreferenceHelper.getValue(host.top(), "shared_jalronor", "key_bootstartup"));
			assertEquals(HomeActivity.class, host.top().getClass());

			// a setting that the server changed takes effect when the user quits (BACK asks, OK quits)
			// and opens the app again
			AppConfig.setConfig("config_scene_mode", "1");
			host.press("BACK");
			assertNotNull(host.window().findViewById(R.id.ExitContentLayout));
			host.press("UP", "ENTER");
			assertEquals(null, host.top());
			host.press(TvHost.LAUNCH);
			assertEquals(Cocos2dRootActivity.class, host.top().getClass());
		} finally {
			host.stop();
		}
	}
}
