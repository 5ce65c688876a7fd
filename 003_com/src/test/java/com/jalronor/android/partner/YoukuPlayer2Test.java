package com.jalronor.android.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import com.belnovio.android.util.MRObserver;
import com.belnovio.android.util.ObserverManager;
import com.belnovio.android.util.Utility;
import com.jalronor.android.model.PlayItem;
import com.jalronor.android.model.PlaySource;
import com.jalronor.android.view.player.PlayerCallback;
import com.jalronor.android.view.player.PlayerController;
import com.jalronor.android.view.player.PlayerController2;
import com.jalronor.android.view.player.PlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A partner source (type 5) plays through the SDK player adapter over the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YoukuPlayer2Test {
	private final List<Integer> events = new ArrayList<Integer>();

	@Test
	public void partnerSourcePlaysPausesAndSeeksThroughTheSdk() {
		Application app = RuntimeEnvironment.getApplication();
		Utility.setContext(app);
		YoukuPartner.init(app);
		MRObserver observer = new MRObserver() {
			public void notify(String key, Object sender, Object data) {
				events.add(((Message) data).arg1);
			}
		};
		ObserverManager.getInstance().addObserver("notify_playevent", observer);
		PlayItem item = new PlayItem();
		item.title = "episode";
		item.position = 95500;
		item.addSource(new PlaySource() {
			{
				playerType = 5;
				exInfo = new HashMap<String, String>();
				exInfo.put("vid", "XMTIz");
			}
		});
		item.setSourceIndex(0);
		PlayerView view = new PlayerView(app);
		PlayerController controls = new PlayerController(app, null);
		PlayerController2 presenter = new PlayerController2(app, new PlayerCallback() { }, view);
		controls.setPlayer(presenter);
		presenter.setPlaySource(item, controls);
		presenter.onWindowFocused();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(5, presenter.getSourceType());
		assertTrue(presenter.getCurrentSource() instanceof YoukuPlayer2);
		assertEquals("the SDK's screen is shown", 1, view.getChildCount());
		assertTrue(events.toString(), events.contains(315) && events.contains(317));
		assertEquals("started at whole seconds", 95000, presenter.getCurrentPosition());
		presenter.pause();
		assertFalse(presenter.isPlaying());
		presenter.seekTo(120000);
		assertTrue(events.contains(310));
		assertEquals(120000, presenter.getCurrentPosition());
		presenter.release();
		assertTrue(events.contains(301));
		ObserverManager.getInstance().removeObserver(observer);
	}
}
