package com.jalronor.android.token;

/**
 * What a token popup asks for: the token's key, the URL polled for it, whether a token is needed
 * at all, and the text the QR code shows.
 */
public interface TokenRequest {
	String getKey();

	String getQueryUrl();

	boolean isEnabled();

	String getQrContent();
}
