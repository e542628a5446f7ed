/*
 * Wraps an int key that must be exactly one set bit below the sign bit; equality compares only
 * keyType.
 */
package com.lanmerex.list;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BinaryListModel$KeyData {
    public final int keyType;
    public BinaryListModel$KeyData(int keyType) {
        // lowest set bit; keyType must consist of exactly this one bit
        int k = keyType & (-keyType);
        // Example: 12 gives k=4 and 12-4=8>0, so it is rejected; 8 gives k=8 and 0, so it passes;
        // 0 and Integer.MIN_VALUE are rejected outright.
        if (k == Integer.MIN_VALUE || k == 0 || keyType - k > 0) {
            throw new RuntimeException("must one bit");
        }
        this.keyType = keyType;
    }


    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof BinaryListModel$KeyData) {
            return ((BinaryListModel$KeyData)obj).keyType == keyType;
        }
        return false;
    }

    @NonNull
    @Override
    public String toString() {
        return "KeyData(" + keyType + ")";
    }
}
