package com.jalronor.android.model;

/**
 * A video found on a web page by the search: the page and the site it belongs to.
 */
public class WebpageVideo {
	private String pageUrl;
	private String siteName;
	private String siteUrl;
	private String title;

	public WebpageVideo(String pageUrl, String siteName, String siteUrl, String title) {
		this.pageUrl = pageUrl;
		this.siteName = siteName;
		this.siteUrl = siteUrl;
		this.title = title;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public String getSiteName() {
		return siteName;
	}

	public String getSiteUrl() {
		return siteUrl;
	}

	public String getTitle() {
		return title;
	}
}
