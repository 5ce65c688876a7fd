package com.jalronor.android.model;

import com.belnovio.android.plugin.IParseSource;

import java.util.ArrayList;

/**
 * Resolving the pages of a play item into play URLs goes through the parser plugin; this holds
 * what a play item must tell about itself for that.
 */
public class WebVideoUrlParserManager {
	/**
	 * A play item whose sources are pages to parse, with the catalogue ids it is played under.
	 */
	public interface IUrlParserManagerSource {
		int getWebVideoId();

		int getCollectionId();

		int getEpisodeId();

		int getEpisode();

		String getVideoTitle();

		ArrayList<IParseSource> getIParseSources();
	}
}
