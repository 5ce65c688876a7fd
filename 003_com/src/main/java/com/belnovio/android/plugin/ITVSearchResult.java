package com.belnovio.android.plugin;

import java.util.List;

/**
 * One page of TV search results and the total count.
 */
public interface ITVSearchResult {
	long getTotal();

	List<ITVSearchResultItem> getItems();
}
