package com.belnovio.videoparser;

import android.net.Uri;

import com.belnovio.android.plugin.IVideoParser;

/**
 * Entry of the video_parser plugin: holds one of each page parser and finds the one for a URL.
 */
public class DefaultVideoParser implements IVideoParser {
	private final VideoParser[] parsers = {new FunTvParser(), new TangdouParser(), new TucaoParser(),
			new PeopleParser(), new SohuParser(), new SokuParser()};

	@Override
	public int getVersion() {
		return 1;
	}

	/**
	 * The first parser that accepts uri, else null.
	 */
	public VideoParser getParserByUrl(Uri uri) {
		for (VideoParser parser : parsers) {
			if (parser.canParse(uri))
				return parser;
		}
		return null;
	}
}
