/*
 * Stand-in for Firebase Remote Config (not served from Maven Central). There is no remote service
 * here and no defaults are set, so every string key answers Remote Config's static default "".
 * Only getInstance, getString and getLong are called.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return DEFAULT_VALUE_FOR_STRING;
    }

    public static final long DEFAULT_VALUE_FOR_LONG = 0L;

    /** A number key; with no remote value and no defaults, Remote Config's static default 0. */
    public long getLong(String key) {
        return DEFAULT_VALUE_FOR_LONG;
    }
}
