package com.belnovio.android.util;

import java.util.Date;

/**
 * A cache similar to {@link LruCache} except that entries also expire after a predefined <em>time-to-live</em> (TTL)
 * in milliseconds.
 * 
 * @param <K>
 *     the cache's key type.
 * 
 * @param <V>
 *     the cache's value type.
 */
public final class ExpiringCache<K, V> {
    /**
     * Size-based LRU eviction works independently of expiry, so an unexpired entry can still be
     * evicted when the cache is full.
     */
    private LruCache<K, Entry<V>> map;

    /**
     * Construct an expiring cache.
     * 
     * @param maxSize
     *     the maximum number of items to keep in the cache at any given time.
     */
    public ExpiringCache(int maxSize) {
        this.map = new LruCache<K, Entry<V>>(maxSize);
    }

    /**
     * Get an entry stored in the cache, if it exists and has not yet expired.
     * 
     * @param key
     *     key whose associated value is to be returned.
     * 
     * @return the value to which the specified key is mapped, or null if the cache contained no entry for key or the
     *         entry has expired.
     * 
     * @throws NullPointerException
     *     if key is null.
     */
    public V get(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        V result = null;

        Entry<V> entry = map.get(key);

        if (entry != null) {
            Date currentTime = new Date();

            // An entry is readable up to and including its expiresAt millisecond. An expired entry
            // is removed only when it is read.
            if (entry.expiresAt >= currentTime.getTime()) {
                result = entry.value;
            }
            else {
                map.remove(key);
            }
        }

        return result;
    }

    /**
     * Stores a value in the cache.
     * 
     * @param key
     *     key under which to store the value. Must not be null.
     * 
     * @param value
     *     value to be stored. Must not be null.
     * 
     * @return the previous value stored in the cache, or null if no entry was previously stored.
     * 
     * @throws NullPointerException
     *     if either key or value are null.
     */
    public V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        // Without a ttl the entry expires at Long.MAX_VALUE, which means never; it can only leave
        // through LRU eviction or remove.
        Entry<V> oldValue = this.map.put(key, new Entry<V>(value));

        return oldValue == null ? null : oldValue.value;
    }

    /**
     * Stores a value in the cache.
     * 
     * @param key
     *     key under which to store the value. Must not be null.
     * 
     * @param value
     *     value to be stored. Must not be null.
     * 
     * @param ttl
     *     time-to-live, as an offset from now, in milliseconds.
     * 
     * @return the previous value stored in the cache, or null if no entry was previously stored.
     * 
     * @throws NullPointerException
     *     if either key or value are null.
     */
    public V putWithTtl(K key, V value, long ttl) {
        if (key == null || value == null) {
            throw new NullPointerException("key == null || value == null");
        }

        // Example: stored at 1000 ms with ttl 500, the entry reads until 1500 and is gone at 1501.
        // A negative ttl stores an already expired entry, and a ttl large enough to overflow the
        // sum wraps negative with the same result.
        long expyTime = new Date().getTime() + ttl; 
        Entry<V> oldValue = map.put(key, new Entry<V>(value, expyTime));

        return oldValue == null ? null : oldValue.value;
    }

    /**
     * Removes the given entry from the cache.
     * 
     * @param key
     *     key whose entry is to be removed.
     * 
     * @return the previous value stored in the cache, or null if the cache contained no entry for the key.
     * 
     * @throws NullPointerException
     *     if key is null.
     */
    public V remove(K key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        Entry<V> oldValue = map.remove(key);

        return oldValue == null ? null : oldValue.value;
    }

    /**
     * Removes all entries from the cache.
     */
    public void clear() {
        map.evictAll();
    }

    private final class Entry<V> {
        public V value;
        public long expiresAt;

        public Entry(V value) {
            this.value = value;
            this.expiresAt = Long.MAX_VALUE;
        }

        public Entry(V value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }
}
