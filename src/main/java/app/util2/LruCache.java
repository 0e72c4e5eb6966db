/*
 * Wraps a LinkedHashMap created in access order, so get and put mark entries as recently used;
 * nothing is evicted automatically, and entries leave only through remove.
 */
package app.util2;

import java.util.LinkedHashMap;
import java.util.Set;

public final class LruCache
{
    private final LinkedHashMap map;

    public LruCache(int initialCapacity, float loadFactor) {
        // access order: iteration starts with the least recently used entry
        this.map = new LinkedHashMap(initialCapacity, loadFactor, true);
    }

    public final Object get(Object key) {
        return this.map.get(key);
    }

    /**
     * The returned set is a live view backed by the map, not a copy.
     */
    public final Set getEntries() {
        return this.map.entrySet();
    }

    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    public final Object put(Object key, Object value) {
        return this.map.put(key, value);
    }

    public final Object remove(Object key) {
        return this.map.remove(key);
    }
}
