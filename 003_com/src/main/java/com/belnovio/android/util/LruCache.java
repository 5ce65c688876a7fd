package com.belnovio.android.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A cache that holds up to maxSize units (sizeOf, 1 per entry by default) and drops the least
 * recently used entries beyond it. entryRemoved is told of each value that is evicted, removed or
 * replaced.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<K, V>(0, 0.75f, true);
    private final int maxSize;
    private int size;

    public LruCache(int maxSize) {
        this.maxSize = maxSize;
    }

    public final V get(K key) {
        synchronized (this) {
            return map.get(key);
        }
    }

    public final V put(K key, V value) {
        V previous;
        synchronized (this) {
            size += sizeOf(value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(previous);
            }
        }
        if (previous != null) {
            entryRemoved(previous);
        }
        trimToSize(maxSize);
        return previous;
    }

    public final V remove(K key) {
        V previous;
        synchronized (this) {
            previous = map.remove(key);
            if (previous != null) {
                size -= sizeOf(previous);
            }
        }
        if (previous != null) {
            entryRemoved(previous);
        }
        return previous;
    }

    public final void evictAll() {
        trimToSize(-1);
    }

    private void trimToSize(int limit) {
        ArrayList<V> evicted = new ArrayList<V>();
        synchronized (this) {
            while (size > limit && !map.isEmpty()) {
                Map.Entry<K, V> eldest = map.entrySet().iterator().next();
                map.remove(eldest.getKey());
                size -= sizeOf(eldest.getValue());
                evicted.add(eldest.getValue());
            }
        }
        for (V value : evicted) {
            entryRemoved(value);
        }
    }

    protected int sizeOf(V value) {
        return 1;
    }

    protected void entryRemoved(V value) {
    }
}
