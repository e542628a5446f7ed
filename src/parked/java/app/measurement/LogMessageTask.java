/*
 * Formats one log message and writes it to the preference store's sink. Before formatting, it
 * fills in the logger's log character and start time if they are unset. It then builds a line of a
 * fixed '2', a level character, the log character, the start time, a colon and the formatted
 * message, capped at 1024 characters. If the preference store is not ready, nothing is formatted;
 * a single error-priority platform log line reports this instead.
 */
package app.measurement;

import android.util.Log;

import java.util.Objects;

public final class LogMessageTask implements Runnable {
    public final int level;
    public final String template;
    public final Object arg1;
    public final Object arg2;
    public final Object arg3;
    public final Logger2 logger;

    public LogMessageTask(Logger2 logger,
                          int level,
                          String template,
                          Object arg1,
                          Object arg2,
                          Object arg3) {
        this.level = level;
        this.template = template;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.logger = Objects.requireNonNull(logger);
    }

    @Override
    public void run() {
        Logger2 logger = this.logger;
        PreferenceStore prefs = logger.owner.getPreferenceStore();
        if (prefs.isReady()) {
            // A log character of 0 means unset. It is filled once, after owner.checkState, with
            // 'C' in debug mode and 'c' otherwise.
            if (logger.getLogChar() == 0) {
                MeasurementContext owner = logger.owner;
                if (owner.getConfig().isDebugMode()) {
                    owner.checkState();
                    logger.setLogChar('C');
                } else {
                    owner.checkState();
                    logger.setLogChar('c');
                }
            }
            // A negative start time means unset; the config reconnects and the start time is then
            // fixed at 161000.
            if (logger.getStartTime() < 0L) {
                logger.owner.getConfig().reconnect();
                logger.setStartTime(161000L);
            }
            int level = this.level;
            char c = logger.getLogChar();
            long l = logger.getStartTime();
            String template = this.template;
            Object arg1 = this.arg1;
            Object arg2 = this.arg2;
            Object arg3 = this.arg3;
            String log9 = "01VDIWEA?";
            // level indexes a nine-character string, so it must be 0 to 8; any other value throws
            // StringIndexOutOfBoundsException.
            char c1 = log9.charAt(level);
            String formatMessage = Logger2.formatMessage(true,
                    template,
                    arg1,
                    arg2,
                    arg3);
            // This is only a capacity hint. For example, start time 161000 (six digits) and a
            // 10-character message give 1+1+1+6+1+10 = 20.
            int len = 1 + String.valueOf(c1).length()
                    + String.valueOf(c).length()
                    + String.valueOf(l).length()
                    + 1
                    + formatMessage.length();
            final char firstChar = '2';
            StringBuilder sb = new StringBuilder(len).append(firstChar)
                    .append(c1)
                    .append(c)
                    .append(l).append(":").append(formatMessage);
            String LogConsole = sb.toString();
            // For example, a 1500-character line keeps only its first 1024 characters.
            if (LogConsole.length() > 1024) {
                LogConsole = LogConsole.substring(0, 1024);
            }

            // When there is no sink, the finished line is dropped without any report.
            LogSink sink = prefs.sink;
            if (sink != null) {
                sink.log(LogConsole, 1L);
            }
            return;
        }
        // Priority 6 is Log.ERROR in the Android log API.
        Log.println(6, logger.getTag(),
                "Persisted config not initialized. Not logging error/warn");
    }
}
