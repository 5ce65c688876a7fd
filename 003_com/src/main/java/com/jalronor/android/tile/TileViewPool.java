/*
 * Keeps recycled TileView wrappers in one list per layout id and inflates a new layout only when
 * that id's list is empty. A single shared instance serves all callers.
 */
package com.jalronor.android.tile;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import com.belnovio.android.util.Utility;

import java.util.ArrayList;

public final class TileViewPool {

    private static TileViewPool instance = new TileViewPool();

    public static TileViewPool getInstance() {
        return instance;
    }

    /**
     * Counts inflations since the last clear, not pooled entries.
     */
    private int cacheSize = 0;
    private SparseArray<ArrayList<TileView>> pool;

    private TileViewPool() {
        pool = new SparseArray<ArrayList<TileView>>();
    }

    public final TileView obtain(Context context, int layoutId) {
        ArrayList<TileView> array = pool.get(layoutId);
        TileView tileView;

        // New views are inflated with the caller's context, which TileView needs to be an
        // Activity.
        if (array == null || array.isEmpty()) {
            ++cacheSize;
            Utility.LogD("Debug", "TileViewCache size=" + cacheSize);

            View itemView = LayoutInflater.from(context).inflate(layoutId, null);
            tileView = new TileView(itemView);

        } else {
            tileView = array.remove(0);
        }

        return tileView;
    }

    public final void recycle(int layoutId, TileView tileView) {
        tileView.recycle();

        ArrayList<TileView> array = pool.get(layoutId);
        if (array == null) {
            array = new ArrayList<TileView>();
            pool.put(layoutId, array);
        }

        // Prevents one tile from being pooled twice and handed out to two owners.
        if (!array.contains(tileView)) {
            array.add(tileView);
        }
    }

    public final void clear() {
        pool.clear();
        cacheSize = 0;
    }

}
