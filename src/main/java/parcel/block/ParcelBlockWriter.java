/*
 * Writes and reads a Parcel as a run of keyed blocks, each an int length, an int key, then the
 * payload. startBlock closes any open block and writes a zero length placeholder whose position is
 * kept per key. endBlock seeks back and fills in the block size, counted from the length field
 * itself. seekKey walks those headers forward from readPos and needs keys in ascending order, and
 * slice makes a nested reader that shares the parcel and caches.
 */
package parcel.block;

import android.os.Parcel;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import parcel.collection.CacheMap;

public class ParcelBlockWriter extends ParcelBase {
    public final Parcel paramParcel;
    public final SparseIntArray lengthPositions = new SparseIntArray();
    /**
     * This is the key of the open block, or -1 before the first startBlock.
     */
    public int blockStart = -1;
    public final int startPos, endPos;
    public int readPos = 0;
    /**
     * This is the key of the last header read by seekKey, or -1 before any.
     */
    public int currentKey = -1;
    public final String name;

    @Override
    public void startBlock(int key) {
        endBlock();

        blockStart = key;

        // Remember where the length placeholder is written so endBlock can fill it in.
        lengthPositions.put(key, paramParcel.dataPosition());

        paramParcel.writeInt(0);
        paramParcel.writeInt(key);
    }

    @Override
    public void endBlock() {
        if (blockStart >= 0) {
            int startBlockPos = lengthPositions.get(blockStart);
            int curPos = paramParcel.dataPosition();

            paramParcel.setDataPosition(startBlockPos);
            // For example, a placeholder at 40 and a current position of 72 give 32, which covers
            // both header ints and 24 payload bytes.
            paramParcel.writeInt(curPos - startBlockPos);

            // The write position is restored so later writes continue after the block.
            paramParcel.setDataPosition(curPos);
        }
    }

    public ParcelBlockWriter(Parcel paramParcel) {
        // Covers the parcel from its current position to its data size, with new empty caches.
        this(paramParcel, paramParcel.dataPosition(), paramParcel.dataSize(), "",
                new CacheMap<>(), new CacheMap<>(), new CacheMap<>());
    }

    public ParcelBlockWriter(Parcel paramParcel, int startPos, int endPos, String name,
                             CacheMap<String, Method> readMethodCache,
                             CacheMap<String, Method> writeMethodCache,
                             CacheMap<String, Class> classCache) {
        super(readMethodCache, writeMethodCache, classCache);
        this.paramParcel = paramParcel;
        this.startPos = startPos;
        this.endPos = endPos;
        this.readPos = this.startPos;
        this.name = name;
    }

    // Skips block by block (each starts with its length and key) until the key is found
    // or a larger key shows it is missing.
    @Override
    public boolean seekKey(int key) {
        while (true) {
            if (readPos < endPos) {
                if (currentKey == key) {
                    return true;
                } else if (currentKey > key) {
                    return false;
                } else {
                    paramParcel.setDataPosition(readPos);
                    int len = paramParcel.readInt();
                    currentKey = paramParcel.readInt();
                    // Because len spans from this header to the block's end, readPos lands on the
                    // next header.
                    readPos += len;
                }
            } else {
                // Past the end, only the last header read can still match.
                return currentKey == key;
            }
        }
    }

    @Override
    public ParcelBase slice() {
        int newEnd;
        // Before any seek the slice spans the whole range; after one, it ends at readPos, the end
        // of the last block read.
        if (readPos == startPos) {
            newEnd = endPos;
        } else {
            newEnd = readPos;
        }
        // The slice starts at the current data position, and two spaces are added to its name.
        return new ParcelBlockWriter(
                paramParcel,
                paramParcel.dataPosition(), newEnd, name + "  ", readMethodCache, writeMethodCache, classCache
        );
    }

    @Override
    public String readName() {
        return paramParcel.readString();
    }
}
