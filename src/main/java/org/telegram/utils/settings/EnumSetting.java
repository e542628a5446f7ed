/*
 * Caches one enum preference, stored as the constant's name, and reads it lazily with
 * double-checked locking on the object. set updates the cache before queueing the store write, so
 * get returns the new value without rereading.
 */
package org.telegram.utils.settings;

import androidx.annotation.NonNull;

public final class EnumSetting<T extends Enum<T>> {

    private final String name;
    private final T defaultValue;

    private volatile boolean loaded;
    private volatile T value;

    private EnumSetting(String name, @NonNull T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static <T extends Enum<T>> EnumSetting<T> of(String name, @NonNull T defaultValue) {
        return new EnumSetting<>(name, defaultValue);
    }

    @NonNull
    public T get() {
        if (!loaded) {
            synchronized (this) {
                if (!loaded) {
                    value = readValue();
                    // loaded is written after value, so a reader that sees loaded on the unlocked
                    // check also sees a non-null value.
                    loaded = true;
                }
            }
        }
        return value;
    }

    public synchronized void set(@NonNull T nextValue) {
        value = nextValue;
        loaded = true;
        SettingsPreferences.get().edit().putString(name, nextValue.name()).apply();
    }

    @NonNull
    private T readValue() {
        String stored = SettingsPreferences.get().getString(name, defaultValue.name());
        if (stored != null) {
            try {
                // getDeclaringClass gives the enum type even for constants that have their own
                // bodies. A name that matches no constant makes valueOf throw, and the default is
                // returned instead.
                return Enum.valueOf(defaultValue.getDeclaringClass(), stored);
            } catch (IllegalArgumentException ignored) {
            }
        }
        return defaultValue;
    }
}
