/*
 * Ties a bitmap cache to one Activity's lifetime. Bitmaps are held through soft references, and
 * bitmaps leaving the cache are recycled. onDestroy empties the cache and drops the activity,
 * after which every put, get and remove returns without effect.
 */
package com.belnovio.android.context;

import android.app.Activity;
import android.graphics.Bitmap;

import com.belnovio.android.util.LruCache;
import com.belnovio.android.util.Utility;

import java.lang.ref.SoftReference;

public class BaseActivityContext extends BaseContext{
	private final String LOG_TAG = "BaseActivityContext";
	private Activity mActivity = null;
	public BaseActivityContext(Activity activity){
		this.mActivity = activity;
		// Each non-null entry reports a size of 1, so cacheSize (50) counts entries, not bytes.
		// cacheSize is already set here because field initializers run before the constructor
		// body.
		mLruCache = new LruCache(cacheSize) {
			@Override
			protected final int sizeOf(Object object) {
				return object != null ? 1 : 0;
			}
			@Override
			protected final void entryRemoved(Object object) {
				// The bitmap is recycled unless its soft reference was already cleared or it was
				// recycled before, so a bitmap must not be drawn after it leaves the cache.
				SoftReference<Bitmap> reference = (SoftReference<Bitmap>)object;
				if(reference != null && reference.get() != null && !reference.get().isRecycled()) {
					reference.get().recycle();
				}
			}
		};
	}
	
	protected void onCreate() {
		Utility.LogD(LOG_TAG, "onCreate");
	}
	protected void onStart() {
		Utility.LogD(LOG_TAG, "onStart");
	}
	protected void onRestart() {
		Utility.LogD(LOG_TAG, "onRestart");
	}
	protected void onResume() {
		Utility.LogD(LOG_TAG, "onResume");
	}
	protected void onPause() {
		Utility.LogD(LOG_TAG, "onPause");
	}
	protected void onStop() {
		Utility.LogD(LOG_TAG, "onStop");
	}
	protected void onDestroy() {
		Utility.LogD(LOG_TAG, "onDestroy");
		// Clearing first releases the cached bitmaps; nulling the activity afterwards is what
		// makes isDestroyed return true.
		clear();
		mActivity = null;
	}
	public boolean isDestroyed() {
		return mActivity == null;
	}
	private int cacheSize = 50;
	private LruCache<String, SoftReference<Bitmap>> mLruCache = null;
	public Activity getActivity(){
		return mActivity;
	}
	public void putToLruCache(String key, Bitmap bitmap) {
		if(Utility.stringIsEmpty(key) || bitmap == null)
			return;
		if(mLruCache == null)
			return;
		// The first bitmap stored under a key wins while it lives; a later put with the same key is
		// ignored unless the garbage collector has cleared the first one.
		if(getLruCache(key) == null) {
			mLruCache.put(key, new SoftReference<Bitmap>(bitmap));
		}
	}
	public void removeLruCache(String key) {
		if(Utility.stringIsEmpty(key))
			return;
		if(mLruCache == null)
			return;
		mLruCache.remove(key);
	}
	public Bitmap getLruCache(String key) {
		if(Utility.stringIsEmpty(key))
			return null;
		if(mLruCache == null)
			return null;
		// Returns null both for an absent key and when the garbage collector has cleared the soft
		// reference.
		return mLruCache.get(key) != null ? mLruCache.get(key).get() : null;
	}
	@Override
	public void clear() {
		super.clear();
		if(mLruCache != null) {
			mLruCache.evictAll();
			mLruCache = null;
		}
	}
}
