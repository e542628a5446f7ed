/*
 * Field-free singleton whose INSTANCE is passed to each AggregatedLogTask.
 */
package imagelabeling.internal;

public final class LoggerHolder {
    public static final LoggerHolder INSTANCE = new LoggerHolder();
}
