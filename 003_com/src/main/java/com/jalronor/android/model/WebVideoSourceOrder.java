package com.jalronor.android.model;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

/**
 * Chooses among the sources of a web video. Sites are ranked in the order they were first met;
 * within the choice, the site and the definition asked for win.
 */
public class WebVideoSourceOrder {
	private static final ArrayList<String> siteOrder = new ArrayList<String>();

	public static synchronized int getSiteIndex(String siteName) {
		if (Utility.stringIsEmpty(siteName))
			return Integer.MAX_VALUE;
		if (!siteOrder.contains(siteName))
			siteOrder.add(siteName);
		return siteOrder.indexOf(siteName);
	}

	private static boolean isSite(PlaySource source, String siteName) {
		return source instanceof WebVideoSource && siteName != null && siteName.equals(((WebVideoSource) source).getSiteName());
	}

	/**
	 * A source with exactly the definition vd, of the site when it has one; null when no source has
	 * that definition.
	 */
	public static PlaySource getPlaySourceWithVD(ArrayList<PlaySource> sources, String siteName, int vd) {
		PlaySource found = null;
		for (PlaySource source : sources) {
			if (source.vd == vd) {
				if (isSite(source, siteName))
					return source;
				if (found == null)
					found = source;
			}
		}
		return found;
	}

	/**
	 * A source of the site, the one of definition vd when there is one; null when the site has
	 * none.
	 */
	public static PlaySource getPlaySourceWithSiteName(ArrayList<PlaySource> sources, String siteName, int vd) {
		PlaySource found = null;
		for (PlaySource source : sources) {
			if (isSite(source, siteName)) {
				if (source.vd == vd)
					return source;
				if (found == null)
					found = source;
			}
		}
		return found;
	}

	/**
	 * The first source that has a media URL, of the site when it has one; null when none has.
	 */
	public static PlaySource getPlaySourceWithValid(ArrayList<PlaySource> sources, String siteName, int vd) {
		PlaySource found = null;
		for (PlaySource source : sources) {
			if (!Utility.stringIsEmpty(source.url)) {
				if (isSite(source, siteName))
					return source;
				if (found == null)
					found = source;
			}
		}
		return found;
	}

	/**
	 * The site's source of definition vd, else any of the site, else any of definition vd, else
	 * the first; null only for no sources.
	 */
	public static PlaySource getPlaySource(ArrayList<PlaySource> sources, String siteName, int vd) {
		PlaySource source = getPlaySourceWithSiteName(sources, siteName, vd);
		if (source == null)
			source = getPlaySourceWithVD(sources, siteName, vd);
		if (source == null && sources.size() > 0)
			source = sources.get(0);
		return source;
	}
}
