package parcel.collection;

import java.util.HashMap;

/**
 * A map used as a cache of looked-up methods and classes by name.
 */
public class CacheMap<K, V> extends HashMap<K, V> {
}
