package com.belnovio.android.plugin;

/**
 * The entry of the video_parser plugin (DefaultVideoParser.jar).
 */
public interface IVideoParser {
	int getVersion();
}
