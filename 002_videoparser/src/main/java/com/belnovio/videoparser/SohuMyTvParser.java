package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.util.Utility;

import java.util.HashMap;

/**
 * Parser for the my.tv (user video) pages of the Sohu site, which SohuParser hands
 * over: the same page ids and album pages as SohuParser.
 */
public class SohuMyTvParser extends SohuParser {

	@Override
	public HashMap parse(Uri uri) {
		HashMap videoUrls = new HashMap();
		SohuPageState pageState = parsePageInfo(getHttpClient().getContent(uri.toString()));
		if (Utility.stringIsEmpty(pageState.vid) || Utility.stringIsEmpty(pageState.playlistId)) throw new ParserException(8, "can not find video id");
		collectPages(pageState, videoUrls);
		return videoUrls;
	}
}
