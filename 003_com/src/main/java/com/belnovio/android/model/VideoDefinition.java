package com.belnovio.android.model;

/**
 * Video definitions in rising quality order; callers sort and compare by ordinal.
 */
public enum VideoDefinition {
	VideoDefinition_None,
	VideoDefinition_SD,
	VideoDefinition_HD,
	VideoDefinition_HD2,
	VideoDefinition_720P,
	VideoDefinition_1080P,
	VideoDefinition_BluRay,
	VideoDefinition_4K;

	/**
	 * Folds definitions that players treat alike into one: 720P into HD2 and 1080P into BluRay.
	 */
	public static VideoDefinition merge(VideoDefinition definition) {
		if (definition == VideoDefinition_720P) return VideoDefinition_HD2;
		if (definition == VideoDefinition_1080P) return VideoDefinition_BluRay;
		return definition;
	}

	public static int merge(int definition) {
		return merge(valueOfInt(definition)).ordinal();
	}

	/**
	 * Out-of-range values give VideoDefinition_None.
	 */
	public static VideoDefinition valueOfInt(int value) {
		VideoDefinition[] values = values();
		return value >= 0 && value < values.length ? values[value] : VideoDefinition_None;
	}
}
