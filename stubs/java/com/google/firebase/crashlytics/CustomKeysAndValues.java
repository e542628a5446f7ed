/*
 * Stand-in for Firebase Crashlytics' CustomKeysAndValues (firebase-crashlytics is not served from
 * Maven Central): the keys attached to one recorded non-fatal, kept in the order they were put.
 */
package com.google.firebase.crashlytics;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomKeysAndValues {

    final Map<String, String> keysAndValues;

    CustomKeysAndValues(Builder builder) {
        keysAndValues = Collections.unmodifiableMap(new LinkedHashMap<>(builder.keysAndValues));
    }

    public static class Builder {
        private final Map<String, String> keysAndValues = new LinkedHashMap<>();

        public Builder putString(String key, String value) {
            keysAndValues.put(key, value);
            return this;
        }

        public Builder putLong(String key, long value) {
            keysAndValues.put(key, Long.toString(value));
            return this;
        }

        public Builder putInt(String key, int value) {
            keysAndValues.put(key, Integer.toString(value));
            return this;
        }

        public CustomKeysAndValues build() {
            return new CustomKeysAndValues(this);
        }
    }
}
