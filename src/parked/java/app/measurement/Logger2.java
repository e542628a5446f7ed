/*
 * Provides the measurement component's logging. Fixed LogChannel fields at each Android log
 * priority feed into log(), which prints a formatted line locally when the tag is loggable. For
 * warnings and errors, log() also posts a LogMessageTask to the owner's scheduler. formatMessage
 * builds the line by joining a message with up to three values, each passed through formatValue,
 * which hides numbers and objects when its boolean is true. The tag is read lazily from the
 * owner's config and cached under this object's lock, so the config must supply a non-null tag by
 * the first log call.
 */
package app.measurement;

import android.text.TextUtils;
import android.util.Log;

import api.client.Preconditions;

public final class Logger2 extends InitializableComponent {
    /**
     * Each channel holds this logger, an android.util.Log priority (6 error, 5 warn, 4 info, 3
     * debug, 2 verbose) and two flags. The remote variants set the first flag and the local
     * variants set the second.
     */
    public final LogChannel error = new LogChannel(this, 6, false, false);
    public final LogChannel remoteError = new LogChannel(this, 6, true, false);
    public final LogChannel localError = new LogChannel(this, 6, false, true);

    public final LogChannel warn = new LogChannel(this, 5, false, false);
    public final LogChannel remoteWarn = new LogChannel(this, 5, true, false);
    public final LogChannel localWarn = new LogChannel(this, 5, false, true);

    public final LogChannel info = new LogChannel(this, 4, false, false);

    public final LogChannel debug = new LogChannel(this, 3, false, false);

    public final LogChannel verbose = new LogChannel(this, 2, false, false);

    public char logChar = 0;
    /**
     * Stays -1 until setStartTime runs, so -1 means it was never set.
     */
    public long startTime = -1;

    public String tag;

    public Logger2(MeasurementContext context) {
        super(context);
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    /**
     * formatValue prints a SafeValue's text unchanged even when hiding, so this lets a string
     * through untouched. Null stays null and later formats as an empty string.
     */
    public static Object sanitize(String value) {
        return value == null ? null : new SafeValue(value);
    }

    /**
     * Skips the message and any value that formats as empty. The first kept value follows the
     * message after ": ", and later ones follow after ", ". Example: message "Sent" with values 3,
     * null, true gives "Sent: 3, true"; with a null message the same values give "3, true".
     */
    public static String formatMessage(boolean obfuscate, String message, Object first, Object second, Object third) {
        first = formatValue(obfuscate, first);
        second = formatValue(obfuscate, second);
        third = formatValue(obfuscate, third);
        StringBuilder builder = new StringBuilder();
        String separator = "";
        String prefix;
        if (message == null) {
            prefix = "";
        } else {
            prefix = message;
        }

        if (!TextUtils.isEmpty(prefix)) {
            builder.append(prefix);
            separator = ": ";
        }

        if (!TextUtils.isEmpty((CharSequence) first)) {
            builder.append(separator);
            builder.append((String) first);
            separator = ", ";
        }

        if (!TextUtils.isEmpty((CharSequence) second)) {
            builder.append(separator);
            builder.append((String) second);
            separator = ", ";
        }

        if (!TextUtils.isEmpty((CharSequence) third)) {
            builder.append(separator);
            builder.append((String) third);
        }

        return builder.toString();
    }

    /**
     * Returns everything before the last dot, so "a.b.C" gives "a.b". A name without a dot, or an
     * empty or null name, gives "".
     */
    public static String packageOf(String className) {
        if (TextUtils.isEmpty(className)) {
            return "";
        } else {
            int lastDot = className.lastIndexOf('.');
            if (lastDot == -1) {
                return "";
            } else {
                return className.substring(0, lastDot);
            }
        }
    }

    // When obfuscating, numbers only show their order of magnitude and unknown objects are hidden
    public static String formatValue(boolean obfuscate, Object value) {
        if (value == null) {
            return "";
        } else if (value instanceof Integer) {
            // Integers are widened to long so they follow the same hiding rule.
            return formatValue(obfuscate, ((long) ((Integer) value).intValue()));
        } else if (value instanceof Long) {
            long number = (Long) value;
            if (!obfuscate) {
                return value.toString();
            } else if (Math.abs(number) < 100L) {
                return value.toString();
            } else {
                String sign;
                if (value.toString().charAt(0) == '-') {
                    sign = "-";
                } else {
                    sign = "";
                }

                // Only the digit count survives: 12345 has 5 digits, giving 10^4 and 10^5-1, so
                // "10000...99999". A value of -250 gives "-100...-999".
                String digits = String.valueOf(Math.abs(number));
                long lower = Math.round(Math.pow(10.0, (double) (digits.length() - 1)));
                long upper = Math.round(Math.pow(10.0, (double) digits.length()) + -1.0D);
                return sign + lower + "..." + sign + upper;
            }
        } else {
            // Booleans are never hidden.
            if (value instanceof Boolean) {
                return value.toString();
            }

            boolean isThrowable = value instanceof Throwable;
            int index = 0;
            String text = "-";
            if (isThrowable) {
                Throwable throwable = (Throwable) value;
                StringBuilder builder = new StringBuilder();
                if (obfuscate) {
                    // When hiding, only the exception's class name is kept and its message is
                    // dropped.
                    text = throwable.getClass().getName();
                } else {
                    text = throwable.toString();
                }

                builder.append(text);
                // The package must match exactly, so frames from subpackages don't count. At most
                // one frame is appended, and none if no frame matches.
                String ownPackage = packageOf(MeasurementContext.class.getCanonicalName());
                StackTraceElement[] stackTrace = throwable.getStackTrace();
                int length = stackTrace.length;

                // Append the first non-native frame that belongs to the measurement package
                while (index < length) {
                    StackTraceElement element = stackTrace[index];
                    if (!element.isNativeMethod()) {
                        String className = element.getClassName();
                        if (className != null && packageOf(className).equals(ownPackage)) {
                            builder.append(": ");
                            builder.append(element);
                            break;
                        }
                    }

                    ++index;
                }

                return builder.toString();
            } else if (value instanceof SafeValue) {
                // A SafeValue's text is returned whatever the boolean, which is how sanitize
                // bypasses hiding.
                return ((SafeValue) value).getValue();
            } else {
                String result;
                if (obfuscate) {
                    // Any other object shows as "-" when hiding.
                    result = text;
                } else {
                    result = value.toString();
                }

                return result;
            }
        }
    }

    public final LogChannel getError() {
        return error;
    }

    public final LogChannel getRemoteError() {
        return remoteError;
    }

    public final LogChannel getWarn() {
        return warn;
    }

    public final LogChannel getLocalError() {
        return localError;
    }

    public final LogChannel getRemoteWarn() {
        return remoteWarn;
    }

    public final LogChannel getInfo() {
        return info;
    }

    public final LogChannel getLocalWarn() {
        return localWarn;
    }

    public final LogChannel getDebug() {
        return debug;
    }

    public final LogChannel getVerbose() {
        return verbose;
    }

    /**
     * The lock keeps concurrent first calls from racing. If the config returns null, nothing is
     * cached, the check fails, and the next call reads the config again.
     */
    public final String getTag() {
        synchronized (this) {
            if (this.tag == null) {
                this.tag = owner.getConfig().getLogTag();
            }
            Preconditions.checkNotNull(this.tag);
            return this.tag;
        }
    }

    /**
     * Local output is never hidden and is gated by Log.isLoggable for the tag, so the device's
     * log-level setting decides it. The scheduler path runs for priority 5 and above regardless of
     * that setting.
     */
    public final void log(int level, boolean skipLocal, boolean skipRemote, String message, Object first, Object second, Object third) {
        if (!skipLocal) {
            if (Log.isLoggable(this.getTag(), level)) {
                String formatted = formatMessage(false, message, first, second, third);
                Log.println(level, this.getTag(), formatted);
            }
        }

        // Warnings and errors are also handed to the scheduler
        if (!skipRemote && level >= 5) {
            // A scheduled entry needs a message, so a null message fails here even after local
            // printing succeeded.
            Preconditions.checkNotNull(message);
            EventLogger scheduler = owner.getScheduler();
            if (scheduler == null) {
                // These fallbacks print at error priority directly, without the isLoggable check.
                Log.println(6, this.getTag(), "Scheduler not set. Not logging error/warn");
            } else if (!scheduler.isInitialized()) {
                Log.println(6, this.getTag(), "Scheduler not initialized. Not logging error/warn");
            } else {
                // Priorities above 8 are capped, so 9 is posted as 8.
                if (level >= 9) {
                    level = 8;
                }

                scheduler.post(new LogMessageTask(this, level, message, first, second, third));
            }
        }

    }

    public final char getLogChar() {
        return this.logChar;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void setLogChar(char value) {
        this.logChar = value;
    }

    // Always stores a fixed value; the argument is ignored
    public final void setStartTime(long value) {
        this.startTime = 161000L;
    }
}
