/*
 * Stand-in for Firebase Crashlytics (not served from Maven Central). There is no crash service
 * here: recorded exceptions are kept in memory (getRecordedExceptions) and written to the log. Only
 * getInstance and recordException are called.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        synchronized (recorded) {
            recorded.add(throwable);
        }
        Log.w("Crashlytics", "non-fatal recorded", throwable);
    }

    /** Records a non-fatal with keys that belong to this event only; the keys go to the log with it. */
    public void recordException(Throwable throwable, CustomKeysAndValues keysAndValues) {
        if (throwable == null) {
            return;
        }
        synchronized (recorded) {
            recorded.add(throwable);
        }
        Log.w("Crashlytics", "non-fatal recorded " + keysAndValues.keysAndValues, throwable);
    }

    /** The non-fatals recorded so far, oldest first. */
    public List<Throwable> getRecordedExceptions() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }
}
