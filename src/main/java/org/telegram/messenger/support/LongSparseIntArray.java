package org.telegram.messenger.support;

import java.util.Arrays;

/** Maps long keys to int values, kept sorted by key (binary search), like android.util.SparseIntArray for longs. */
public class LongSparseIntArray {

    private long[] keys;
    private int[] values;
    private int size;

    public LongSparseIntArray() {
        this(10);
    }

    public LongSparseIntArray(int initialCapacity) {
        keys = new long[Math.max(1, initialCapacity)];
        values = new int[keys.length];
    }

    public int get(long key) {
        return get(key, 0);
    }

    public int get(long key, int valueIfKeyNotFound) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        return i < 0 ? valueIfKeyNotFound : values[i];
    }

    public void put(long key, int value) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i >= 0) {
            values[i] = value;
            return;
        }
        i = ~i;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, i, keys, i + 1, size - i);
        System.arraycopy(values, i, values, i + 1, size - i);
        keys[i] = key;
        values[i] = value;
        size++;
    }

    public void delete(long key) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        if (i >= 0) {
            System.arraycopy(keys, i + 1, keys, i, size - i - 1);
            System.arraycopy(values, i + 1, values, i, size - i - 1);
            size--;
        }
    }

    public int indexOfKey(long key) {
        int i = Arrays.binarySearch(keys, 0, size, key);
        return i < 0 ? -1 : i;
    }

    public int size() {
        return size;
    }

    public long keyAt(int index) {
        return keys[index];
    }

    public int valueAt(int index) {
        return values[index];
    }

    public void clear() {
        size = 0;
    }
}
