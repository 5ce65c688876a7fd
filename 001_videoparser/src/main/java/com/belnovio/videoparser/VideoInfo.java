package com.belnovio.videoparser;

/**
 * The ids FunTvParser collects for one page: media, video, episode and the hash of its play info.
 */
final class VideoInfo {
	public String url;
	public String mediaId;
	public String videoId;
	public String episode;
	public String hashId;
	public String config;
	final FunTvParser parser;

	VideoInfo(FunTvParser parser) {
		this.parser = parser;
		this.url = "";
		this.mediaId = "";
		this.videoId = "";
		this.episode = "";
		this.hashId = "";
		this.config = "";
	}
}
