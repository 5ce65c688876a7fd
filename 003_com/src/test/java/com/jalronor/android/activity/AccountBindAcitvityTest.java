package com.jalronor.android.activity;

import static com.jalronor.android.activity.SettingScreensTest.myTab;
import static com.jalronor.android.activity.WebVideoActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalronor.android.TvHost;
import com.jalronor.android.WxAuthManager;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Account binding, from the My tab's tile by keys: the code shown is bound on the phone. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class AccountBindAcitvityTest {
	@Test
	public void showsTheCodeAndSignsInOnceThePhoneBindsIt() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.press(myTab("DOWN", "RIGHT", "RIGHT", "RIGHT", "ENTER"));
			final AccountBindAcitvity activity = (AccountBindAcitvity) host.top();
			final TextView captcha = (TextView) activity.findViewById(R.id.accountbindview_captcha);
			waitUntil(() -> captcha.getText().length() > 0);
			assertEquals("http://" + AppConfig.getBindDomain(), ((TextView) activity.findViewById(R.id.domain)).getText().toString());
			try (InputStream in = new URL("http://" + AppConfig.getBindDomain() + "?code=" + captcha.getText()).openStream()) {
				in.readAllBytes();
			}
			final TextView title = (TextView) activity.findViewById(R.id.accountbind_title);
			waitUntil(() -> activity.getString(R.string.accountbind_startsyncsuccess_title).contentEquals(title.getText()));
			assertTrue(activity.isBound());
			assertTrue(WxAuthManager.isLoggedIn());
		} finally {
			host.stop();
		}
	}
}
