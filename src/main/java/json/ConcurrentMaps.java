/*
 * Factory returning a ConcurrentHashMap with the given initial capacity.
 */
package json;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;

public abstract class ConcurrentMaps {

    public static final Map create(int i) {
        return new ConcurrentHashMap(i);
    }
}
