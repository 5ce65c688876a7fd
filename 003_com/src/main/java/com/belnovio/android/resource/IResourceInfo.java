package com.belnovio.android.resource;

/**
 * A downloadable resource package: where it is and which version it holds.
 */
public interface IResourceInfo {
	String getUrl();

	long getVersion();
}
