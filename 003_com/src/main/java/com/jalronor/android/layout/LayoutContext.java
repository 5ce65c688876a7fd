/*
 * Holds per-layout state on top of BaseContext's key/value store: typed accessors for a few keys
 * plus an LRU cache of soft-referenced bitmaps. The cache is built in the constructor, filled by
 * putBitmap and read by getBitmap. After clear it is gone, so puts are ignored and gets return
 * null.
 */
package com.jalronor.android.layout;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.view.View;

import com.belnovio.android.context.BaseContext;
import com.belnovio.android.util.Utility;

import java.lang.ref.SoftReference;

public final class LayoutContext extends BaseContext {
	private int cacheSize = 50;

	public LayoutContext() {
		// Instance initializers, including the one that sets bitmapCache to null, run before the
		// constructor body, so this cache is the one that remains.
		bitmapCache = new LruCache<String, SoftReference<Bitmap>>(cacheSize) {
			@Override
			protected final void entryRemoved(boolean evicted, String key, SoftReference<Bitmap> oldValue,
					SoftReference<Bitmap> newValue) {
				SoftReference<Bitmap> bitmapSoftReference = oldValue;
				// Called on eviction, on replacement and by evictAll, so a bitmap leaving the
				// cache is recycled unless its soft reference was already cleared.
				if (bitmapSoftReference != null && bitmapSoftReference.get() != null && !((Bitmap) bitmapSoftReference.get()).isRecycled()) {
					((Bitmap) bitmapSoftReference.get()).recycle();
				}
			}

			@Override
			protected final int sizeOf(
					String key, SoftReference<Bitmap> value) {
				// Every entry counts as 1, so cacheSize caps the number of keys at 50, not the
				// bitmap bytes.
				return value != null ? 1 : 0;
			}
		};
	}

	public final void setFirstFocusView(View view) {
		setContextValue("firstFocusView", view);
	}
	public final View getFirstFocusView() {
		Object value = getContextValue("firstFocusView");
		return value != null ? ((View) value) : null;
	}

	public final void setPlayerView(PlayerSection playerSection) {
		setContextValue("playerCreaterView", playerSection);
	}
	public final PlayerSection getPlayerView() {
		Object value = getContextValue("playerCreaterView");
		return (PlayerSection) (value != null ? ((PlayerSection) value) : null);
	}

	public final String getBodyId() {
		Object value = getContextValue("bodyId");
		return value != null ? ((String) value) : null;
	}

	private LruCache<String, SoftReference<Bitmap>> bitmapCache = null;
	public final void putBitmap(String key, Bitmap bitmap) {
		if (!Utility.stringIsEmpty(key) && bitmap != null && bitmapCache != null) {
			// The first bitmap stored under a key is kept while its soft reference is uncleared, so
			// a second put never replaces and recycles it.
			SoftReference<Bitmap> cached = bitmapCache.get(key);
			if (cached == null || cached.get() == null) {
				bitmapCache.put(key, new SoftReference<Bitmap>(bitmap));
			}
		}
	}
	public final Bitmap getBitmap(String key) {
		if (!Utility.stringIsEmpty(key) && bitmapCache != null) {
			return bitmapCache.get(key) != null ? bitmapCache.get(key).get() : null;
		}
		return null;
	}

	public final void setKeepScreenOn(boolean keepScreenOn) {
		setContextValue("keepScreenOn", keepScreenOn);
	}
	public final boolean isKeepScreenOn() {
		return Utility.parseBoolean(getContextValue("keepScreenOn"), false);
	}

	@Override
	public final void clear() {
		super.clear();

		if (bitmapCache != null) {
			// evictAll calls entryRemoved for each entry, so the cached bitmaps are recycled
			// before the cache is dropped.
			bitmapCache.evictAll();
			bitmapCache = null;
		}
	}
}
