/*
 * A process-wide pool of TileView holders keyed by layout resource id. obtain reuses a pooled
 * holder or inflates a new one, and recycle clears a holder and returns it to the pool.
 */
package com.jalronor.android.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

public final class TileViewCache {

	private static TileViewCache instance = new TileViewCache();

	public static TileViewCache getInstance() {
		return instance;
	}

	/**
	 * Counts inflations since the last clear; it is used only for the debug log.
	 */
	private int createdCount = 0;

	private SparseArray<ArrayList<TileView>> pool = new SparseArray<ArrayList<TileView>>();

	private TileViewCache() {
	}

	public final TileView obtain(Context context, int layoutId) {
		TileView view;
		ArrayList<TileView> viewList = pool.get(layoutId);
		if (viewList != null && !viewList.isEmpty()) {
			// Pooled holders are not tied to a context, so a holder inflated for one Activity can
			// be handed to another.
			view = viewList.remove(0);
		} else {
			++createdCount;
			Utility.LogD("Debug", "TileViewCache size=" + createdCount);
			view = new TileView(LayoutInflater.from(context).inflate(layoutId, null));
		}
		return view;
	}

	public final void recycle(int layoutId, TileView view) {
		view.clear();
		ArrayList<TileView> viewList;
		viewList = pool.get(layoutId);
		if (viewList == null) {
			viewList = new ArrayList<TileView>();
			pool.put(layoutId, viewList);
		}
		// The contains check stops a double recycle from pooling the same holder twice; clear has
		// already run either way.
		if (!viewList.contains(view))
			viewList.add(view);
	}

	public final void clear() {
		// Drops the pooled holders only; holders still in use can be recycled later and repopulate
		// the pool.
		pool.clear();
		this.createdCount = 0;
	}
}
