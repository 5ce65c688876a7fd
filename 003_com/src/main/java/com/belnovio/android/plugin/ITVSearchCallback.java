package com.belnovio.android.plugin;

/**
 * Answer of a TV search.
 */
public interface ITVSearchCallback {
	void parseSuccess(ITVSearchSource source, ITVSearchResult result, boolean hasNext);

	void parseFailed(ITVSearchSource source, ParserException exception);
}
