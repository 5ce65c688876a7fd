package com.jalronor.android.statistic;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the view-count report that FunTvParser sends to the video site after a parse
 * (params url, config, mediaid, videoid, hashid): the report's address and format are not in this
 * tree, so nothing is sent.
 */
public class FunsionStatistic {

	public FunsionStatistic(Context context, Map params) {
	}

	public void vvReport() {
	}
}
