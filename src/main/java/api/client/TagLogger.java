/*
 * Thin wrapper over android.util.Log that checks the level against one fixed tag and prepends an
 * optional message prefix. The constructor rejects null tags and tags longer than 23 characters,
 * and it treats an empty prefix as none.
 */
package api.client;

import android.util.Log;

public final class TagLogger {
    public final String tag;
    public final String messagePrefix;

    public TagLogger(String tag) {
        this(tag, null);
    }

    public boolean isLoggable(int level) {
        return Log.isLoggable(this.tag, level);
    }

    /**
     * this.tag decides whether to log, but the line is written under the tag argument, which may
     * differ.
     */
    public void debug(String tag, String message) {
        // The levels 3, 6, 5 and 2 used here and below are the Log.DEBUG, ERROR, WARN and VERBOSE
        // constants.
        if (isLoggable(3)) {
            Log.d(tag, withPrefix(message));
        }
    }

    public void error(String tag, String message) {
        if (isLoggable(6)) {
            Log.e(tag, withPrefix(message));
        }
    }

    public void errorWithThrowable(String tag, String message, Throwable throwable) {
        if (isLoggable(6)) {
            Log.e(tag, withPrefix(message), throwable);
        }
    }

    public void warn(String tag, String message) {
        if (isLoggable(5)) {
            Log.w(tag, withPrefix(message));
        }
    }

    public void verbose(String tag, String message) {
        if (isLoggable(2)) {
            Log.v(tag, withPrefix(message));
        }
    }

    /**
     * With prefix "Sync: " and message "done" this returns "Sync: done"; without a prefix the
     * message comes back as is.
     */
    public final String withPrefix(String message) {
        String prefix = this.messagePrefix;
        if (prefix == null) {
            return message;
        }
        return prefix.concat(message);
    }

    public TagLogger(String tag, String prefix) {
        Preconditions.requireNonNullWithObject(tag, "log tag cannot be null");
        Preconditions.checkArgumentWithFormat(tag.length() <= 23, "tag \"%s\" is longer than the %d character maximum", tag, 23);
        this.tag = tag;
        this.messagePrefix = (prefix == null || prefix.length() <= 0) ? null : prefix;
    }
}
