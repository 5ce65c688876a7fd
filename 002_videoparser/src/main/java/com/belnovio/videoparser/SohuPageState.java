/*
 * Paging cursor for the album lookup. total holds the placeholder 200 until the first API reply
 * replaces it.
 */
package com.belnovio.videoparser;

public final class SohuPageState {
	final SohuParser parser;
	public int total;
	public int page;
	public int fetched;
	public String cid;
	public String vid;
	public String playlistId;
	
	public SohuPageState(SohuParser aParser)
	{
		this.parser = aParser;
		total = 200;
		page = 1;
		fetched = 0;
		vid = "";
		playlistId = "";
		cid = "";
	}
}
