package com.jalronor.android;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app in Robolectric, its host here (TvHost), as a TV would:
 * the manifest's Application, then the launcher activity, and each activity that is started after
 * it. It sends the key presses of -Dkeys (e.g. DOWN,DOWN,ENTER,BACK) one by one to the focused
 * window, and after the start and after each key prints the top activity and the views of its
 * windows, and saves them as target/start-N.png. The app's http calls go to the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class StartApp {
	@Test
	public void run() throws Exception {
		TvHost host = TvHost.start();
		try {
			host.report(0, "start");
			int step = 1;
			for (String key : System.getProperty("keys", "").split(",")) {
				if (key.trim().isEmpty()) continue;
				host.press(key.trim().toUpperCase());
				host.report(step++, key.trim());
			}
		} finally {
			host.stop();
		}
	}

}
