package com.belnovio.android.ad.action;

/**
 * Click on a parsed third-party ad: sends the tracking url and opens the click url.
 */
public final class AdClickAction extends UrlAction {

	public AdClickAction(String clickUrl, String trackUrl) {
		super(null);
		this.url = clickUrl;
		this.log = trackUrl;
	}
}
