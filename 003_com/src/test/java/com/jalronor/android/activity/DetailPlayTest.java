package com.jalronor.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.jalronor.android.TvHost;
import com.jalronor.android.model.WebVideo;
import com.jalronor.android.v2.R;
import com.jalronor.android.view.player.PlayerController2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Play on the detail screen, by keys: the episode's parsed page plays with its season, the media
 * keys go to the next and back to the previous episode, and Play after leaving resumes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class DetailPlayTest {
	@Test
	public void playGoesThroughTheSeasonAndResumesWhereItWasLeft() throws Exception {
		TvHost host = TvHost.start();
		try {
			// the boot-start question, then home's second tile (Quiet Street) and its Play
			host.press("BACK", "DOWN", "RIGHT", "ENTER", "ENTER");
			PlayerController2 player = ((PlayerActivity) host.top()).presenter;
			assertEquals("Quiet Street Spring", player.getPlayItem().getTitle());
			// the first episode's page, parsed: its best definition
			assertEquals("http://api.tv.sohu.com/media/201101_super.mp4?vid=201101&prod=app&sver=5.0.1&cv=5.0.1&pt=8", player.getPlayItem().getCurrentSource().url);
			host.press("MEDIA_NEXT");
			assertEquals("Quiet Street Summer", player.getPlayItem().getTitle());
			assertTrue(player.isPlaying());
			host.press("MEDIA_PREVIOUS");
			assertEquals("Quiet Street Spring", player.getPlayItem().getTitle());

			// 30 s on; BACK hides the bar, BACK asks, BACK leaves
			host.press("RIGHT", "RIGHT", "RIGHT", "BACK", "BACK", "BACK");
			assertEquals("Quiet Street", WebVideo.getWebVideoById(201).name);
			TextView play = (TextView) host.top().findViewById(R.id.WebVideoInfoPlayBtn).findViewById(R.id.TitleTextView);
			assertEquals("Resume", play.getText().toString());
			host.press("ENTER");
			player = ((PlayerActivity) host.top()).presenter;
			assertTrue("resumed at " + player.getCurrentPosition(), player.getCurrentPosition() >= 30000);
		} finally {
			host.stop();
		}
	}
}
