package com.belnovio.videoparser;

/**
 * Stand-in for the decoder of the hashes and tokens that the video site sends encoded: the
 * encoding is not in this tree, so values are handed on as they came (the site replacement sends
 * them plain) and lastError stays empty.
 */
final class HashDecoder {
	/** What the last failed decode reported. */
	static String lastError = "";

	static String decode(String value) {
		return value;
	}
}
