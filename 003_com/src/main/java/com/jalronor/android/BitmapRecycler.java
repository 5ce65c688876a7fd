package com.jalronor.android;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the bitmaps each owner (a screen, a view) has shown, and recycles them when the owner is
 * released, so that large images don't outlive what shows them.
 */
public final class BitmapRecycler {
	private static final Map<Object, List<Bitmap>> bitmaps = new WeakHashMap<Object, List<Bitmap>>();

	private BitmapRecycler() {
	}

	public static void add(Object owner, Bitmap bitmap) {
		if (owner == null || bitmap == null) return;
		synchronized (bitmaps) {
			List<Bitmap> list = bitmaps.get(owner);
			if (list == null) {
				list = new ArrayList<Bitmap>();
				bitmaps.put(owner, list);
			}
			if (!list.contains(bitmap)) list.add(bitmap);
		}
	}

	/** Recycles the owner's bitmaps and forgets the owner. */
	public static void recycle(Object owner) {
		List<Bitmap> list;
		synchronized (bitmaps) {
			list = bitmaps.remove(owner);
		}
		if (list == null) return;
		for (Bitmap bitmap : list) {
			if (!bitmap.isRecycled()) bitmap.recycle();
		}
	}

	public static void clear() {
		List<Object> owners;
		synchronized (bitmaps) {
			owners = new ArrayList<Object>(bitmaps.keySet());
		}
		for (Object owner : owners) {
			recycle(owner);
		}
	}
}
