/*
 * Stand-in for Firebase Remote Config's FirebaseRemoteConfigValue (firebase-config is not served
 * from Maven Central): one value with the source it came from (static, in-app default or remote).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigValue {

    private final String value;
    private final int source;

    FirebaseRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String asString() {
        return value;
    }

    public int getSource() {
        return source;
    }
}
