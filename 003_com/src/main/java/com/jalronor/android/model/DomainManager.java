package com.jalronor.android.model;

import com.belnovio.android.util.Utility;
import com.jalronor.android.config.AppConfig;
import com.jalronor.android.v2.R;

import java.util.ArrayList;

/**
 * The API domains to try in turn: the configured one first, then the other server domains. The
 * domain that last answered moves to the front, so later requests start with it.
 */
public class DomainManager {
	private static DomainManager instance;
	private String preferred;

	public static synchronized DomainManager getInstance() {
		if (instance == null)
			instance = new DomainManager();
		return instance;
	}

	/**
	 * Never empty: entry 0 is the domain to try first.
	 */
	public synchronized ArrayList<String> getDomainList() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(AppConfig.getApiDomain());
		for (String domain : Utility.getContext().getResources().getStringArray(R.array.serverdomain)) {
			if (!list.contains(domain))
				list.add(domain);
		}
		if (preferred != null && list.remove(preferred))
			list.add(0, preferred);
		return list;
	}

	/**
	 * Remembers the domain of a URL that answered, when it is one of the API domains.
	 */
	public synchronized void onUrlSuccess(String url) {
		if (Utility.stringIsEmpty(url))
			return;
		for (String domain : getDomainList()) {
			if (isOf(url, domain)) {
				preferred = domain;
				return;
			}
		}
	}

	/**
	 * Forgets the domain that last answered when a URL of it fails, so later requests start again
	 * with the configured domain.
	 */
	public synchronized void onUrlFailed(String url) {
		if (preferred != null && !Utility.stringIsEmpty(url) && isOf(url, preferred))
			preferred = null;
	}

	private static boolean isOf(String url, String domain) {
		return url.contains("://" + domain + "/") || url.contains("://" + domain + "?") || url.endsWith("://" + domain);
	}
}
