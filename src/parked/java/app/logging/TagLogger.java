/*
 * Wraps android.util.Log for one tag, adding an optional bracketed prefix to each message and
 * formatting any arguments with Locale.US. Only debug output is gated by the level found at
 * construction; info, warning and error messages always go to Log.
 */
package app.logging;

import android.util.Log;

import java.util.Locale;

public class TagLogger {
    public final String tag;
    public final int minLogLevel;
    public final String messagePrefix;
    public final api.client.TagLogHelper tagStrategy;

    public TagLogger(String tag, String... prefixes) {
        this.messagePrefix = (prefixes.length == 0 ? "" : getMessagePrefixFromArray(prefixes));
        this.tag = tag;
        this.tagStrategy = new api.client.TagLogHelper(tag);

        // Scans from VERBOSE (2) up to ASSERT (7) for the lowest level Log.isLoggable allows. If
        // the tag allows INFO but not DEBUG, the scan stops at 4 and logDebug is skipped. If no
        // level is allowed, it ends at 8.
        int currentLevel = 2;
        while (currentLevel <= 7 && !Log.isLoggable(this.tag, currentLevel)) {
            currentLevel++;
        }
        this.minLogLevel = currentLevel;
    }

    private String getMessagePrefixFromArray(String[] prefixes) {
        int i = 0;
        StringBuilder prefixBuilder = new StringBuilder();
        prefixBuilder.append('[');

        for (int arrayLength = prefixes.length; i < arrayLength; i++) {
            String prefix = prefixes[i];
            if (prefixBuilder.length() > 1) {
                prefixBuilder.append(",");
            }
            prefixBuilder.append(prefix);
        }

        // With prefixes a and b the result is "[a,b] "; the trailing space separates the prefix
        // from the message.
        prefixBuilder.append("] ");
        return prefixBuilder.toString();
    }

    public void logDebug(String message, Object... args) {
        if (isLoggable(3))
            Log.d(tag, formatMessage(message, args));
    }

    public void logError(String message, Object... args) {
        Log.e(tag, formatMessage(message, args));
    }

    public String formatMessage(String message, Object... args) {
        // With no args the message is used unchanged, so a literal percent sign is not read as a
        // format specifier.
        if (args != null && args.length > 0)
            message = String.format(Locale.US, message, args);

        return messagePrefix.concat(message);
    }

    public void logInfo(String message, Object... args) {
        Log.i(tag, formatMessage(message, args));
    }

    public void logWarning(String message, Object... args) {
        Log.w(tag, formatMessage(message, args));
    }

    public boolean isLoggable(int level) {
        return minLogLevel <= level;
    }
}
