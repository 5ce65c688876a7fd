package com.belnovio.android.plugin;

/**
 * A failed parse, with its code (6 no result, 7 no parser, 8 page/id, 9 API/JSON, 10 API content).
 */
public class ParserException extends RuntimeException {
	private final int code;

	public ParserException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
