package com.jalronor.android.model;

import com.belnovio.android.plugin.IParseSource;
import com.belnovio.android.util.Utility;
import com.jalronor.android.partner.PaidContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A catalogue episode to play. Its sources are found by parsing the pages it is on; position and
 * duration resume it from the play history.
 */
public class WebVideoPlayItem extends PlayItem implements WebVideoUrlParserManager.IUrlParserManagerSource {
	public String partner;
	public boolean needRequestEpisodeList;
	private WebVideoItem webVideoItem;
	private PaidContent paidContent;
	private final ArrayList<IParseSource> parseSources = new ArrayList<IParseSource>();

	public WebVideoPlayItem(WebVideoItem item) {
		this(item, null);
	}

	public WebVideoPlayItem(WebVideoItem item, PaidContent paidContent) {
		this.paidContent = paidContent;
		setWebVideoItem(item);
	}

	public void setWebVideoItem(WebVideoItem item) {
		this.webVideoItem = item;
		this.title = item.title;
		this.partner = item.partner;
	}

	/**
	 * The video title followed by the episode title.
	 */
	@Override
	public String getTitle() {
		String videoTitle = Utility.checkNullString(webVideoItem.videoTitle);
		String episodeTitle = Utility.checkNullString(webVideoItem.title);
		if (videoTitle.length() == 0 || episodeTitle.length() == 0)
			return videoTitle + episodeTitle;
		return videoTitle + " " + episodeTitle;
	}

	@Override
	public int getWebVideoId() {
		return webVideoItem.videoId;
	}

	@Override
	public int getCollectionId() {
		return webVideoItem.collectionId;
	}

	public String getCollectionTitle() {
		return webVideoItem.collectionTitle;
	}

	@Override
	public int getEpisodeId() {
		return webVideoItem.episodeId;
	}

	@Override
	public int getEpisode() {
		return webVideoItem.number;
	}

	@Override
	public String getVideoTitle() {
		return webVideoItem.videoTitle;
	}

	public void setVideoTitle(String videoTitle) {
		webVideoItem.videoTitle = videoTitle;
	}

	public String getEpisodeTitle() {
		return webVideoItem.title;
	}

	public String getEpisodeDesc() {
		return webVideoItem.desc;
	}

	/**
	 * The paid content this episode is played under, as stored with its play history; "" when
	 * free.
	 */
	public String getPaidContentString() {
		return paidContent == null ? "" : String.valueOf(paidContent);
	}

	@Override
	public ArrayList<IParseSource> getIParseSources() {
		return parseSources;
	}

	/**
	 * Distinct site names of the sources, best ranked site first.
	 */
	public ArrayList<String> getSiteNameArray() {
		ArrayList<String> siteNames = new ArrayList<String>();
		synchronized (sources) {
			for (PlaySource source : sources) {
				if (source instanceof WebVideoSource) {
					String siteName = ((WebVideoSource) source).getSiteName();
					if (!Utility.stringIsEmpty(siteName) && !siteNames.contains(siteName))
						siteNames.add(siteName);
				}
			}
		}
		Collections.sort(siteNames, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				return WebVideoSourceOrder.getSiteIndex(a) - WebVideoSourceOrder.getSiteIndex(b);
			}
		});
		return siteNames;
	}
}
