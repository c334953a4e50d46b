/*
 * Abstract base that stores three name-keyed caches: two map to Method and one to Class. The
 * constructor keeps the given maps by reference, so instances built from the same maps see each
 * other's entries. Subclasses supply the keyed block operations and the slicing.
 */
package parcel.block;

import java.lang.reflect.Method;

import parcel.collection.CacheMap;

/**
 * Keyed blocks in a parcel: a writer opens and closes blocks by key, a reader seeks a key and
 * slices the rest of the range. The caches are shared with every slice.
 */
public abstract class ParcelBase {
    public final CacheMap<String, Method> readMethodCache;
    public final CacheMap<String, Method> writeMethodCache;
    public final CacheMap<String, Class> classCache;

    public ParcelBase(CacheMap<String, Method> readMethodCache,
                      CacheMap<String, Method> writeMethodCache,
                      CacheMap<String, Class> classCache) {
        this.readMethodCache = readMethodCache;
        this.writeMethodCache = writeMethodCache;
        this.classCache = classCache;
    }

    public abstract void startBlock(int key);

    public abstract void endBlock();

    public abstract boolean seekKey(int key);

    public abstract ParcelBase slice();

    public abstract String readName();
}
