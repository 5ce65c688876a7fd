package com.belnovio.android.common;

/**
 * The release channel of the build.
 */
public enum BuildType {
	Official,
	Beta,
	Dev
}
