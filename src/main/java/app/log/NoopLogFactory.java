/*
 * A log factory whose writers discard every message. The factory and its writer are both shared
 * static instances.
 */
package app.log;

final class NoopLogFactory implements LogFactory {

    static NoopLogFactory instance = new NoopLogFactory();

    private NoopLogFactory() {
    }

    @Override
    public LogWriter createWriter(String tag) {
        // The tag is ignored, so every logger built from this factory shares the one writer.
        return NoopLogWriter.instance;
    }

    private static final class NoopLogWriter implements LogWriter {

        static NoopLogWriter instance = new NoopLogWriter();

        @Override
        public void log(LogLevel level, Object message) {
        }

        @Override
        public void logTagged(LogLevel logLevel, String tag, Object message) {
        }
    }
}
