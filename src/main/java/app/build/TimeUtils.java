/*
 * Converts milliseconds to whole seconds and keeps -1 as is; 1999 gives 1.
 */
package app.build;

public abstract class TimeUtils {
    public static int millisToSeconds(int millis) {
        if (millis == -1) {
            return -1;
        }
        return millis / 1000;
    }
}
