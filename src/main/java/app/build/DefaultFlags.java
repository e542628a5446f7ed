/*
 * Holds one helper whose result is false on every call.
 */
package app.build;

public abstract class DefaultFlags {
    public static boolean alwaysFalse() {
        return false;
    }
}
