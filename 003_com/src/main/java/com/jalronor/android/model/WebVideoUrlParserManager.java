package com.jalronor.android.model;

import android.net.Uri;

import com.belnovio.android.model.VideoDefinition;
import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.plugin.ParserException;
import com.belnovio.android.plugin.PluginFactory;
import com.belnovio.android.util.Utility;
import com.belnovio.videoparser.DefaultVideoParser;
import com.belnovio.videoparser.VideoParser;

import java.util.ArrayList;
import java.util.HashMap;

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

	/**
	 * Turns the pages of item (a PlayItem that is an IUrlParserManagerSource) into its sources: for
	 * each page, the play URLs that its site's parser finds, best definition first, then the media
	 * already known for the page; the first source is selected. When no source comes of it, the
	 * last parser failure is thrown (7 when no parser takes a page).
	 */
	public static void parse(PlayItem item) {
		ParserException failure = null;
		for (IParseSource parseSource : ((IUrlParserManagerSource) item).getIParseSources()) {
			UrlParserItem page = (UrlParserItem) parseSource;
			try {
				if (page.mNeedParse)
					addParsedSources(item, page);
			} catch (ParserException e) {
				failure = e;
			}
			for (WebVideoSource source : page.getWebVideoSourceItems()) {
				if (!Utility.stringIsEmpty(source.url))
					item.addSource(source);
			}
		}
		item.setSourceIndex(0);
		if (item.getCurrentSource() == null && failure != null)
			throw failure;
	}

	private static void addParsedSources(PlayItem item, UrlParserItem page) {
		Uri uri = Uri.parse(page.mPageUrl);
		VideoParser parser = ((DefaultVideoParser) PluginFactory.single().getParserPlugin().getParser()).getParserByUrl(uri);
		if (parser == null)
			throw new ParserException(7, "can not find parser for parsing " + page.mPageUrl);
		HashMap<?, ?> urls = parser.parse(uri);
		VideoDefinition[] definitions = VideoDefinition.values();
		for (int vd = definitions.length - 1; vd >= 0; vd--) {
			Object url = urls.get(definitions[vd]);
			if (url != null) {
				WebVideoSource source = new WebVideoSource(page.mPageUrl, (String) url, page.mSiteName, page.mSiteUrl, 0, vd, 0);
				source.title = page.mTitle;
				item.addSource(source);
			}
		}
	}
}
