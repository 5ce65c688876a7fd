package com.belnovio.android.plugin;

/**
 * The video_parser plugin (DefaultVideoParser.jar); it is built into the app as well, so its
 * parser loads without a download. The TV search comes with it.
 */
public class VideoParserPluginManager extends PluginManager {
	private final TVSearchManager searchManager = new TVSearchManager();

	VideoParserPluginManager() {
		super("DefaultVideoParser.jar", "com.belnovio.videoparser.DefaultVideoParser");
	}

	public IVideoParser getParser() {
		return plugin instanceof IVideoParser ? (IVideoParser) plugin : null;
	}

	public TVSearchManager getSearchManager() {
		return isLoaded() ? searchManager : null;
	}

	/**
	 * The loaded parser's own version, else the version installed.
	 */
	@Override
	public long getCurrentVersion() {
		IVideoParser parser = getParser();
		return parser != null ? parser.getVersion() : super.getCurrentVersion();
	}
}
