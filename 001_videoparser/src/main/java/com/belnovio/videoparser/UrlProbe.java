package com.belnovio.videoparser;

/**
 * Checks on its own thread whether a play URL answers (2xx or 3xx), so that several candidates
 * can be probed at once.
 */
final class UrlProbe implements Runnable {
	private final String url;
	private volatile boolean finished;
	private volatile boolean valid;

	UrlProbe(String url) {
		this.url = url;
	}

	@Override
	public void run() {
		valid = BaseParser.isReachable(url);
		finished = true;
	}

	boolean isFinished() {
		return finished;
	}

	boolean isValid() {
		return valid;
	}

	String result() {
		return url;
	}
}
