package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Loads the settings files the first screens read ("mainconfig", "themeconfig", "Notifications")
 * from disk at launch, off the main thread, so the screens' first reads do not wait on the disk.
 */
public class SharedPrefsHelper {

    private static final String[] PRELOADED = {"mainconfig", "themeconfig", "Notifications"};

    private static volatile boolean initialized;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        for (String name : PRELOADED) {
            SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
            // getAll waits until the file is read into memory.
            preferences.getAll();
        }
    }
}
