/*
 * Provides array membership checks that accept null, plus a factory for a fresh ArrayList. A null
 * array always answers false.
 */
package app.build;

import java.util.ArrayList;

import api.client.ObjectUtils;

public abstract class ArrayUtils {
    public static boolean contains(int[] values, int value) {
        if (values == null) {
            return false;
        }
        for (int element : values) {
            if (element == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean contains(Object[] array, Object target) {
        // A null array counts as length zero. Elements are compared with ObjectUtils.objectsEqual,
        // and the first match returns true.
        int length = array != null ? array.length : 0;
        for (int i = 0; i < length; i++) {
            if (ObjectUtils.objectsEqual(array[i], target)) {
                return i >= 0;
            }
        }
        return false;
    }

    public static <E> ArrayList<E> newArrayList() {
        return new ArrayList<>();
    }
}
