package com.jalronor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.belnovio.android.net.remote.ServerManager;
import com.jalronor.android.activity.HomeActivity;
import com.jalronor.android.activity.WebVideoActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The LAN remote of the service that the home starts: a phone's keys act as pressed keys; HOME opens the app anew. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class LanRemoteTest {
	@Test
	public void phoneKeysMoveTheFocusOpenTheTileGoBackAndHome() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the boot question; then the phone goes down to the tiles, right to the second and opens it
			host.press("ENTER");
			phone(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER);
			host.press(TvHost.WAIT);
			assertEquals(WebVideoActivity.class, host.top().getClass());
			assertEquals(201, host.top().getIntent().getIntExtra("webVideoId", 0));
			phone(KeyEvent.KEYCODE_BACK);
			host.press(TvHost.WAIT);
			assertEquals(HomeActivity.class, host.top().getClass());
			// HOME closes the app's screens and opens it again from the launcher: a new home
			Activity home = host.top();
			phone(KeyEvent.KEYCODE_HOME);
			host.press(TvHost.WAIT);
			assertTrue(home.isFinishing());
			assertEquals(HomeActivity.class, host.top().getClass());
		} finally {
			host.stop();
		}
	}

	/** A phone on the LAN says Hello to the TV's remote server, then presses the keys (down, then up) a second apart. */
	private static void phone(int... codes) {
		new Thread(() -> {
			try (Socket remote = new Socket("127.0.0.1", ServerManager.PORT)) {
				Writer writer = new OutputStreamWriter(remote.getOutputStream(), "UTF-8");
				writer.write("{\"type\":\"Hello\",\"model\":\"Phone\"}\n");
				for (int code : codes) {
					writer.write("{\"type\":\"KeyEvent\",\"code\":" + code + ",\"action\":0}\n{\"type\":\"KeyEvent\",\"code\":" + code + ",\"action\":1}\n");
					writer.flush();
					Thread.sleep(1000);
				}
			} catch (IOException | InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}).start();
	}
}
