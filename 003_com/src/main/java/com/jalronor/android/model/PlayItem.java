package com.jalronor.android.model;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Something the player can play: a title, the path being played and the alternative sources it
 * can be played from; sourceIndex is the source in use. Each item has its own session id for the
 * play statistics.
 */
public class PlayItem {
	public static enum PlayItemType {
		Http
	}

	public static enum PlayItemSubType {
		Live
	}

	public String title;
	public String videoPath;
	public String subTitle;
	public boolean isSubTitleReady;
	public int position;
	public int duration;
	public int playerType;
	public int stereoType;
	/** -1: the decoder comes from the source or the settings. */
	public int playDecodeType = -1;
	public PlayItemType playItemType;
	public PlayItemSubType playItemSubType;
	public int sourceIndex = -1;
	protected final ArrayList<PlaySource> playSources = new ArrayList<PlaySource>();
	/** The same list as playSources, under the name the parsed items use. */
	protected final ArrayList<PlaySource> sources = playSources;
	private String sessionId;

	public PlayItem() {
	}

	public String getTitle() {
		return title;
	}

	public synchronized String getSessionId() {
		if (sessionId == null)
			sessionId = UUID.randomUUID().toString();
		return sessionId;
	}

	/** The sources it can be played from. */
	public ArrayList<PlaySource> getSources() {
		return playSources;
	}

	public void addSource(PlaySource source) {
		synchronized (playSources) {
			playSources.add(source);
		}
	}

	public PlaySource getCurrentSource() {
		synchronized (playSources) {
			return sourceIndex >= 0 && sourceIndex < playSources.size() ? playSources.get(sourceIndex) : null;
		}
	}

	/**
	 * Switches to the source at index; the path played becomes its url. An index out of range is
	 * ignored.
	 */
	public void setSourceIndex(int index) {
		synchronized (playSources) {
			if (index >= 0 && index < playSources.size()) {
				sourceIndex = index;
				videoPath = playSources.get(index).url;
			}
		}
	}

	/**
	 * Selects the source whose url is the given one and plays that url.
	 */
	public void setSourceUrl(String url) {
		synchronized (playSources) {
			for (int i = 0; i < playSources.size(); i++) {
				if (url != null && url.equals(playSources.get(i).url)) {
					sourceIndex = i;
					break;
				}
			}
			videoPath = url;
		}
	}

	public int getDecodeType() {
		if (playDecodeType != -1)
			return playDecodeType;
		PlaySource source = getCurrentSource();
		if (source != null && source.getDecodeType() != -1)
			return source.getDecodeType();
		return AppConfig.getDefaultDecodeType();
	}

	public void setDecodeType(int decodeType) {
		this.playDecodeType = decodeType;
	}

	/**
	 * True when the path is a network address (scheme://...) rather than a file.
	 */
	public boolean isURL() {
		return !Utility.stringIsEmpty(videoPath) && videoPath.indexOf("://") > 0 && !videoPath.startsWith("file://");
	}

	public boolean isLocal() {
		return !Utility.stringIsEmpty(videoPath) && (videoPath.startsWith("/") || videoPath.startsWith("file://"));
	}

	public Map<String, Object> toMap() {
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("title", title);
		item.put("videoPath", videoPath);
		item.put("position", position);
		item.put("duration", duration);
		return item;
	}
}
