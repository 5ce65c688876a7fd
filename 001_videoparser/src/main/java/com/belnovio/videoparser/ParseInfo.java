/*
 * Carries the ids one parse extracts, empty until filled, plus a random 32-character uppercase hex
 * token sent as the uu parameter.
 */
package com.belnovio.videoparser;

import java.util.UUID;

final class ParseInfo
{

	final TangdouParser parser;
	String siteId;
	String vid;
	String pid;
	String uuid;
	String videoAdd;

	public ParseInfo(TangdouParser parser)
	{
		this.parser = parser;
		this.siteId = "";
		this.vid = "";
		this.pid = "";
		this.uuid = UUID.randomUUID().toString().trim().replaceAll("-", "").toUpperCase();
		this.videoAdd = "";
	}

}
