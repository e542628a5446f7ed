/*
 * Caches one long SharedPreferences entry. The first getCachedValue reads the key from the store,
 * falling back to defaultValue if the key is absent. Later calls return the cached copy without
 * touching the preferences.
 */
package app.measurement;

import android.content.SharedPreferences;

import api.client.Preconditions;

import java.util.Objects;

// loaded, cachedValue, store, key, defaultValue
public final class LongPreference {

    public boolean loaded;
    public final PreferenceStore store;
    public final String key;
    public final long defaultValue;
    public long cachedValue;

    public LongPreference(PreferenceStore store, String key, long defaultValue) {
        this.store = Objects.requireNonNull(store);
        // The key must be non-empty. The store must be non-null.
        Preconditions.checkNotEmpty(key);
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final long getCachedValue() {
        if (!this.loaded) {
            this.loaded = true;


            PreferenceStore preferenceStore = this.store;
            long fallback = defaultValue;
            String prefKey = key;
            SharedPreferences prefs = preferenceStore.getPreferences();
            cachedValue = prefs.getLong(prefKey, fallback);
        }
        return cachedValue;
    }

    /**
     * Writes through with apply and updates the cache. loaded is not set here, so an earlier set
     * followed by a first get still reads the preferences. apply updates the in-memory
     * SharedPreferences at once, so that read returns the value just written.
     */
    public final void setCachedValue(long value) {
        PreferenceStore preferenceStore = this.store;
        String prefKey = key;
        SharedPreferences prefs = preferenceStore.getPreferences();
        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong(prefKey, value);
        edit.apply();
        cachedValue = value;
    }
}
