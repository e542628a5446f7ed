/*
 * Pairs a tag with the writer that its factory created for that tag, and forwards level-specific
 * calls to that writer. create uses the default factory with an empty tag. The tagged methods pass
 * their own tag to the writer with each call.
 */
package app.log;

public final class Logger {
    final LogFactory factory;
    private final String tag;
    private final LogFactory.LogWriter writer;

    Logger(String tag, LogFactory factory, LogFactory.LogWriter writer) {
        this.tag = tag;
        this.factory = factory;
        this.writer = writer;
    }

    public static Logger create() {
        return forTag(LoggerFactories.defaultFactory(), "");
    }

    public static Logger forTag(LogFactory factory, String tag) {
        // The writer is created once here, from the same tag, and reused for every later call.
        return new Logger(tag, factory, factory.createWriter(tag));
    }

    public void debug(Object message) {
        writer.log(LogLevel.DEBUG, message);
    }

    public void debugTagged(String tag, Object message) {
        writer.logTagged(LogLevel.DEBUG, tag, message);
    }

    public void infoTagged(String tag, Object message) {
        writer.logTagged(LogLevel.INFO, tag, message);
    }

    public void warnTagged(String tag, Object message) {
        writer.logTagged(LogLevel.WARN, tag, message);
    }
}
