/*
 * Stand-in for Firebase Remote Config (not served from Maven Central). There is no remote service
 * here and no defaults are set, so every string key answers Remote Config's static default "".
 * Only getInstance and getString are called.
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
}
