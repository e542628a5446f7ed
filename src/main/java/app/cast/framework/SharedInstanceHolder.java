/*
 * Holds one eagerly created shared instance in INSTANCE and has no state or behavior of its own.
 */
package app.cast.framework;

public final class SharedInstanceHolder {
    public static final SharedInstanceHolder INSTANCE = new SharedInstanceHolder();
}
