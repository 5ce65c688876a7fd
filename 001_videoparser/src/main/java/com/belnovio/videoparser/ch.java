package com.belnovio.videoparser;

/**
 * Post-processing of downloaded config text (obfuscated name). The encoding it undoes is hidden and is
 * not decoded here: the text is handed on as it came.
 */
public class ch {
	public static String a(String text) {
		return text;
	}
}
