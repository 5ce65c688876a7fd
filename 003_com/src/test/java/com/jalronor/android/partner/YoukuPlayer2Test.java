package com.jalronor.android.partner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalronor.android.TvHost;
import com.jalronor.android.view.player.PlayerController2;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Play on an episode that the player SDK plays (a type-5 source, by its vid), over the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class YoukuPlayer2Test {
	private static void texts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts(((ViewGroup) view).getChildAt(i), texts);
	}

	@Test
	public void playOnAnSdkSourceRunsTheSdkPlayerUnderTheBar() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the boot-start question, then home's first tile (River Run) and its Play
			host.press("BACK", "DOWN", "ENTER", "ENTER");
			PlayerController2 player = PlayerController2.getInstance();
			assertTrue(player.getCurrentSource() instanceof YoukuPlayer2);
			assertEquals("XMTIz", player.getPlayItem().getCurrentSource().getExtraValue("vid"));

			// ENTER pauses and RIGHT seeks in the SDK player; the bar tells
			host.press("ENTER", "RIGHT");
			assertFalse(player.isPlaying());
			List<String> texts = new ArrayList<String>();
			texts(host.window(), texts);
			assertTrue(texts.toString(), texts.contains("River Run") && texts.contains("\u275A\u275A  00:00:10 / 00:00:00"));
		} finally {
			host.stop();
		}
	}
}
