/*
 * Stand-in for Firebase Analytics (served only from Google's own repository, and its measurement
 * service needs Play services). Events and user properties are recorded locally: kept in memory
 * and written to the log. Only getInstance, logEvent, setUserProperty and setUserId are called.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    /** One logged event: its name and parameters. */
    public static final class Event {
        public final String name;
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static FirebaseAnalytics instance;

    private final List<Event> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private String userId;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (events) {
            events.add(new Event(name, params == null ? null : new Bundle(params)));
        }
        Log.i("FirebaseAnalytics", "event " + name + " " + params);
    }

    public void setUserProperty(String name, String value) {
        synchronized (userProperties) {
            userProperties.put(name, value);
        }
    }

    public void setUserId(String id) {
        userId = id;
    }

    /** What was logged so far (the stand-in's record). */
    public List<Event> getLoggedEvents() {
        synchronized (events) {
            return Collections.unmodifiableList(new ArrayList<>(events));
        }
    }

    public String getUserProperty(String name) {
        synchronized (userProperties) {
            return userProperties.get(name);
        }
    }

    private boolean collectionEnabled = true;
    private String appInstanceId;

    /** The collection switch the app sets at start (the stand-in keeps it for reading). */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public boolean isAnalyticsCollectionEnabled() {
        return collectionEnabled;
    }

    /** This installation's analytics id, made once and kept for the process. */
    public synchronized com.google.android.gms.tasks.Task<String> getAppInstanceId() {
        if (appInstanceId == null) {
            appInstanceId = java.util.UUID.randomUUID().toString().replace("-", "");
        }
        return com.google.android.gms.tasks.Tasks.forResult(appInstanceId);
    }
}
