package com.jalronor.android.model;

import com.belnovio.android.model.VideoDefinition;

import java.util.Map;

/**
 * A source of a web video: the media URL (url) found on a page (originalUrl) of a site, with its
 * definition. A source made from a page still to be parsed has no url yet.
 */
public class WebVideoSource extends PlaySource {
	private String siteName;
	public int stereoType;

	public WebVideoSource(String pageUrl, String mediaUrl, String siteName, String siteUrl, int playerType, int vd, int stereoType) {
		this.originalUrl = pageUrl;
		this.url = mediaUrl;
		this.siteName = siteName;
		this.playerType = playerType;
		this.vd = vd;
		this.stereoType = stereoType;
	}

	public WebVideoSource(UrlParserItem item, int vd) {
		this(item.mPageUrl, null, item.mSiteName, item.mSiteUrl, 0, vd, 0);
		this.title = item.mTitle;
	}

	/** The partner's ids (pid, vid) that it is played by. */
	public void setExtraValues(Map<String, String> values) {
		this.exInfo = values;
	}

	public VideoDefinition getParseResolution() {
		return VideoDefinition.valueOfInt(vd);
	}

	public String getSiteName() {
		return siteName;
	}
}
