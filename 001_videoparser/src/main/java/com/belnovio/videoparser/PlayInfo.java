package com.belnovio.videoparser;

/**
 * One definition of a FunTvParser video: its clarity code, file and the current and previous
 * hash/token pairs that its play URL is built from.
 */
final class PlayInfo {
	public String clarity;
	public String fileName;
	public String vf;
	public String hash;
	public String token;
	public String hashPrev;
	public String tokenPrev;
	final FunTvParser parser;

	PlayInfo(FunTvParser parser) {
		this.parser = parser;
		this.clarity = "";
		this.fileName = "";
		this.vf = "";
		this.hash = "";
		this.token = "";
		this.hashPrev = "";
		this.tokenPrev = "";
	}
}
