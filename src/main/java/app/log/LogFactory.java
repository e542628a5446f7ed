/*
 * Creates a writer for a tag; the writer logs messages at a level, optionally under a tag given
 * for each call.
 */
package app.log;

public interface LogFactory {
    LogWriter createWriter(String tag);

    interface LogWriter {
        void log(LogLevel level, Object message);

        void logTagged(LogLevel logLevel, String tag, Object message);
    }
}
