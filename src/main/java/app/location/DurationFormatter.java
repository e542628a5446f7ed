/*
 * Formats a millisecond duration as compact units, largest first, for example 1d2h3m4s5ms, leaving
 * out zero units. formatDuration reuses one shared StringBuilder under its lock, so concurrent
 * callers take turns, while appendDuration writes straight into a builder the caller supplies.
 */
package app.location;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class DurationFormatter {
    public static final SimpleDateFormat MILLIS_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.ROOT);
    public static final SimpleDateFormat SECOND_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.ROOT);
    public static final StringBuilder BUILDER = new StringBuilder(33);

    public static String formatDuration(long duration) {
        StringBuilder builder = BUILDER;
        synchronized (builder) {
            // The shared builder is reset so text from an earlier call is not included.
            builder.setLength(0);
            appendDuration(duration, builder);
            return builder.toString();
        }
    }

    public static void appendDuration(long duration, StringBuilder builder) {
        long value = duration;
        if (duration == 0L) {
            // Zero prints 0s; every other value prints only its nonzero units.
            builder.append("0s");
        } else {
            // Reserves room for the longest output so appends don't regrow the builder.
            builder.ensureCapacity(builder.length() + 27);
            boolean wasMinValue = false;
            if (duration < 0L) {
                builder.append("-");
                // Negating Long.MIN_VALUE overflows back to itself; Long.MAX_VALUE has the same
                // day count, 106751991167, so only the remainder needs adjusting below.
                if (duration != Long.MIN_VALUE) {
                    value = -duration;
                } else {
                    value = Long.MAX_VALUE;
                    wasMinValue = true;
                }
            }

            // Example 90061001: 1d leaves 3661001, then 1h leaves 61001, 1m leaves 1001, 1s leaves
            // 1, giving 1d1h1m1s1ms.
            if (value >= 86400000L) {
                builder.append(value / 86400000L);
                builder.append("d");
                value %= 86400000L;
            }

            // Long.MIN_VALUE cannot be negated; use its exact remainder below one day
            if (true == wasMinValue) {
                value = 25975808L;
            }

            if (value >= 3600000L) {
                builder.append(value / 3600000L);
                builder.append("h");
                value %= 3600000L;
            }

            if (value >= 60000L) {
                builder.append(value / 60000L);
                builder.append("m");
                value %= 60000L;
            }

            if (value >= 1000L) {
                builder.append(value / 1000L);
                builder.append("s");
                value %= 1000L;
            }

            // A zero remainder adds nothing, so 60000 prints just 1m.
            if (value > 0L) {
                builder.append(value);
                builder.append("ms");
            }

        }
    }
}
