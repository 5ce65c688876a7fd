package com.belnovio.android.plugin;

/**
 * One TV search request: keyword and page.
 */
public interface ITVSearchSource {
	int getPageNumber();

	int getPageCount();

	String getKeyword();
}
