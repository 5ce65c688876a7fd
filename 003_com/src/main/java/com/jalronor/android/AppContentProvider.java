package com.jalronor.android;

import android.app.Activity;

import com.belnovio.android.ad.action.AdActionFactory;
import com.belnovio.android.common.BaseContentProvider;
import com.belnovio.android.util.Database;
import com.jalronor.android.ad.AdDataFactory;
import com.jalronor.android.localdb.LocalDatabase;

/**
 * What the app hands to the base library: its ad action factory (with the app's own actions) and
 * its database. It also keeps the screen in front and, once the network is back, asks for fresh
 * data.
 */
public final class AppContentProvider extends BaseContentProvider {
	private Activity activity = null;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	public AdActionFactory getCustomAdActionFactory() {
		return AdDataFactory.getInstance();
	}

	@Override
	public Database getDB() {
		return LocalDatabase.openDefault();
	}

	/** The network is back: fetch what went stale while it was down. */
	public void refresh() {
		RefreshThread.sendRefresh(true);
	}
}
