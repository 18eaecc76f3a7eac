/*
 * LinkedHashMap in access order that backs ImageLoader's memory cache and never holds more than 10
 * bitmaps.
 */
package com.appnext.appnextsdk;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class LruBitmapCache extends LinkedHashMap {

    final ImageLoader owner;

    LruBitmapCache(ImageLoader owner) {
        super(5, 0.75f, true);
        this.owner = owner;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        boolean result = false;
        // Only cache 10 elements; evicted ones move to the soft cache.
        if (size() > 10) {
            // Because the map was built with access order true, the eldest entry is the one read
            // or written least recently, so an 11th distinct put pushes out the entry untouched
            // longest.
            ImageLoader.softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
            result = true;
        }
        return result;
    }
}
