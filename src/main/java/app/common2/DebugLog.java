/*
 * Exposes a static log method whose body is empty, so any message passed in is dropped.
 */
package app.common2;

public abstract class DebugLog {
    public static void log(String message) {
    }
}
