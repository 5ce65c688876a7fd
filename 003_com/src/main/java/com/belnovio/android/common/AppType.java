package com.belnovio.android.common;

/**
 * The app build this process runs as; AppContext sets it from the package name.
 */
public enum AppType {
	JalroNor,
	JalroNorBaby,
	JalroNorBabyHD,
	MoliTVHD,
	MoliTVCIBN
}
