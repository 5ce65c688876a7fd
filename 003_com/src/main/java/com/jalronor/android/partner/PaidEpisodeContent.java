package com.jalronor.android.partner;

/**
 * One paid episode; its row is drawn locked until it is unlocked.
 */
public final class PaidEpisodeContent extends PaidContent {
	private final String episodeId;
	private final boolean unlocked;

	public PaidEpisodeContent(String episodeId, boolean unlocked) {
		this.episodeId = episodeId;
		this.unlocked = unlocked;
	}

	public boolean isUnlocked() {
		return unlocked;
	}

	@Override
	public boolean isPaid() {
		return unlocked;
	}

	@Override
	public boolean matches(PaidContent other) {
		return other instanceof PaidEpisodeContent && episodeId != null
				&& episodeId.equals(((PaidEpisodeContent) other).episodeId);
	}

	@Override
	public String toString() {
		return episodeId;
	}
}
