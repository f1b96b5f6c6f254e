/*
 * Keeps values in memory under string keys, each stamped with its creation time, and treats an
 * entry as gone once its age reaches the time-to-live. Single values go in through put and come
 * out through get, while lists use putList and getList; both kinds share one map. Every method
 * locks on that map, so callers from several threads see one consistent view. An expired entry is
 * only dropped when a getter reads it.
 */
package com.ce.android.base.app.util.cache;

import java.util.HashMap;
import java.util.List;

public class SimpleCacheManager {

    private HashMap<String, Object> cacheMap;
    private long timeToLive;
    private int maxLength;

    public SimpleCacheManager(long timeToLive, int length) {
        // The time-to-live is given in seconds and kept in milliseconds to match
        // System.currentTimeMillis, so 60 becomes 60000.
        this.timeToLive = timeToLive * 1000;
        this.maxLength = length;

        // The length is used only as the map's initial capacity; no method limits the number of
        // entries.
        cacheMap = new HashMap<>(maxLength);
    }

    public void put(String key, Object value)
    {
        synchronized (cacheMap) {
            cacheMap.put(key, new SimpleCacheObject(value));
        }
    }

    public void putList(String key, List<?> value)
    {
        synchronized (cacheMap) {
            cacheMap.put(key, new SimpleCacheArray(value));
        }
    }

    public boolean contains(String key)
    {
        synchronized (cacheMap) {
            // Expiry is not checked here, so this can return true for an expired entry whose get
            // then returns null.
            return cacheMap.containsKey(key);
        }
    }

    public Object get(String key)
    {
        synchronized (cacheMap) {
            Object out = null;

            // The cast expects an entry stored by put; reading a key stored by putList throws
            // ClassCastException.
            SimpleCacheObject simpleCacheObject = (SimpleCacheObject) cacheMap.get(key);

            if (simpleCacheObject != null) {
                // An entry made at time 1000 with a 60000 ms time-to-live is returned until time
                // 60999 and removed from time 61000 on.
                if (simpleCacheObject.createdOn + timeToLive > System.currentTimeMillis()) {
                    out = simpleCacheObject.cacheValue;
                } else {
                    // remove takes the same lock again, which Java allows because monitors are
                    // reentrant.
                    remove(key);
                }
            }

            return out;
        }
    }

    public List<?> getList(String key)
    {
        synchronized (cacheMap) {
            List<?> out = null;

            // The cast expects an entry stored by putList; a key stored by put throws
            // ClassCastException.
            SimpleCacheArray simpleCacheArray = (SimpleCacheArray) cacheMap.get(key);

            if (simpleCacheArray != null) {
                if (simpleCacheArray.createdOn + timeToLive > System.currentTimeMillis()) {
                    out = simpleCacheArray.cacheList;
                } else {
                    remove(key);
                }
            }

            return out;
        }
    }

    public void remove(String key)
    {
        synchronized (cacheMap) {
            cacheMap.remove(key);
        }
    }

    public int size()
    {
        synchronized (cacheMap) {
            return cacheMap.size();
        }
    }

    public void cleanupCache()
    {
        synchronized (cacheMap) {
            cacheMap.clear();
        }
    }

    protected class SimpleCacheArray {

        public long createdOn;
        public List<?> cacheList;

        public SimpleCacheArray(List<?> value) {
            this.createdOn = System.currentTimeMillis();
            this.cacheList = value;
        }

    }

    protected class SimpleCacheObject {

        public long createdOn;
        public Object cacheValue;

        public SimpleCacheObject(Object value) {
            this.createdOn = System.currentTimeMillis();
            this.cacheValue = value;
        }

    }

}
