package com.belnovio.android.plugin;

/**
 * Stand-in for the video parser plugin's TV search, which searches outside video sites that are
 * not reachable here: every search answers parseFailed (code 6, no result).
 */
public class TVSearchManager {
	public void asyncGetTVSearchResult(ITVSearchSource source, ITVSearchCallback callback) {
		callback.parseFailed(source, new ParserException(6, "TV search not available"));
	}

	public void asyncGetTVRelatedResult(ITVSearchSource source, ITVSearchCallback callback) {
		callback.parseFailed(source, new ParserException(6, "TV search not available"));
	}
}
