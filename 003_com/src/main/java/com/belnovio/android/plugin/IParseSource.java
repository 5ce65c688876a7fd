package com.belnovio.android.plugin;

/**
 * One page url that the video parser is to turn into play urls.
 */
public interface IParseSource {
}
