package com.jalronor.android.model;

import com.belnovio.android.player.BasePlaySource;

/**
 * One stream of a play item: its media URL (url), the URL it was resolved from (originalUrl) and
 * how well it has played so far (mExperence).
 */
public class PlaySource extends BasePlaySource {
	public String title;
	public String originalUrl;
	public Experience mExperence = new Experience();

	public PlaySource() {
	}

	/**
	 * The decoder this source asks for; -1 leaves it to the item or the settings.
	 */
	public int getDecodeType() {
		return -1;
	}

	/**
	 * Play record of a source; a source whose score is above 10 has played well and is picked
	 * first.
	 */
	public static class Experience {
		public long score;

		public long getScore() {
			return score;
		}
	}
}
