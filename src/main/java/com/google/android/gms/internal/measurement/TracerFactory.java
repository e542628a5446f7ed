/*
 * Factory that ignores the given class and returns a new TracerFactory.
 */
package com.google.android.gms.internal.measurement;

public final class TracerFactory {
    public static TracerFactory create(Class<?> cls) {
        return new TracerFactory();
    }
}
