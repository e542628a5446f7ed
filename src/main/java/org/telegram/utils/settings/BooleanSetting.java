/*
 * Caches one boolean preference and loads it from the shared settings store on first read. Once
 * loaded is set, readers skip the lock. Loading and writing happen under the object's lock, and a
 * write updates the cache before it queues the store write.
 */
package org.telegram.utils.settings;

import android.content.SharedPreferences;

public final class BooleanSetting {

    private final String name;
    private final boolean defaultValue;

    private volatile boolean loaded;
    private volatile boolean present;
    private volatile boolean value;

    private BooleanSetting(String name, boolean defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static BooleanSetting of(String name, boolean defaultValue) {
        return new BooleanSetting(name, defaultValue);
    }

    public boolean get() {
        ensureLoaded();
        return value;
    }

    public boolean isSet() {
        ensureLoaded();
        return present;
    }

    public synchronized void set(boolean nextValue) {
        setLocked(nextValue);
    }

    public synchronized boolean toggle() {
        loadLocked();
        // Loading first makes a toggle on an unread setting flip the stored or default value, not
        // the field's initial false.
        boolean nextValue = !value;
        setLocked(nextValue);
        return nextValue;
    }

    private void ensureLoaded() {
        if (loaded) {
            return;
        }
        synchronized (this) {
            loadLocked();
        }
    }

    private void loadLocked() {
        if (loaded) {
            return;
        }
        SharedPreferences preferences = SettingsPreferences.get();
        // This is checked separately because getBoolean cannot tell a stored default from a
        // missing key.
        present = preferences.contains(name);
        value = preferences.getBoolean(name, defaultValue);
        loaded = true;
    }

    private void setLocked(boolean nextValue) {
        value = nextValue;
        present = true;
        loaded = true;
        SettingsPreferences.get().edit().putBoolean(name, nextValue).apply();
    }
}
