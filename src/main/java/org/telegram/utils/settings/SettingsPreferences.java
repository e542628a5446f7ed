/*
 * Gives every setting one shared SharedPreferences file, opened lazily by the holder class's
 * static initializer on the first get, so the application context must exist by then.
 */
package org.telegram.utils.settings;

import android.content.Context;
import android.content.SharedPreferences;

import org.telegram.messenger.ApplicationLoader;

final class SettingsPreferences {

    private SettingsPreferences() {
    }

    public static SharedPreferences get() {
        return Holder.INSTANCE;
    }

    public static final class Holder {

        private static final SharedPreferences INSTANCE = ApplicationLoader.applicationContext
                .getSharedPreferences("mainconfig", Context.MODE_PRIVATE);

        private Holder() {
        }
    }
}
