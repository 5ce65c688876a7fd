/*
 * Holds the ids read from one page. All start empty except uid, a random UUID as 32 uppercase hex
 * characters without dashes.
 */
package com.belnovio.videoparser;

import java.util.UUID;

final class TangdouVideoInfo {
	final TangdouParser owner;
	String siteId;
	String vid;
	String pid;
	String uid;
	String videoAddUrl;

	public TangdouVideoInfo(TangdouParser parser) {
		this.owner = parser;
		siteId = "";
		vid = "";
		pid = "";
		uid = UUID.randomUUID().toString().trim().replaceAll("-", "")
				.toUpperCase();
		videoAddUrl = "";
	}
}
