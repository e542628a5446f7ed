/*
 * Reads a serializable map from a Bundle and returns an unmodifiable Integer-to-Integer copy of
 * it.
 */
package com.google.android.gms.internal.cast;

import android.os.Bundle;

import java.util.Collections;

import java.util.HashMap;
import java.util.Map;

public abstract class OooO {
    public static Map OooO00o(Bundle bundle, String str) {
        Map<Object, Object> map = (Map) bundle.getSerializable(str);
        // A missing key or a null value returns o000000_2.OooO0o0() in place of a copy.
        if (map == null) {
            return o000000_2.OooO0o0();
        }
        HashMap hashMap = new HashMap();
        for (Map.Entry<Object, Object> entry : map.entrySet()) {
            // Entries with a null key or null value are skipped. A non-Integer key or value throws
            // ClassCastException here.
            if (!(entry == null || entry.getKey() == null || entry.getValue() == null)) {
                hashMap.put((Integer) entry.getKey(), (Integer) entry.getValue());
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }
}
