/*
 * Logs under the tag "Vision" at verbose, debug, info or error level, and only when Log.isLoggable
 * allows that level. The String.format call runs only after the check passes, so arguments are not
 * formatted when logging is off. Each method returns what the Log call returns, or 0 when nothing
 * was logged.
 */
package vision;

import android.util.Log;

public abstract class Logger2 {
	public static int logDebug(final String s, final Object... args) {
		int n;
		if (Log.isLoggable("Vision", 3)) {
			n = Log.d("Vision", String.format(s, args));
		} else {
			n = 0;
		}
		return n;
	}

	public static int logError(final String s, final Object... args) {
		int n;
		if (Log.isLoggable("Vision", 6)) {
			n = Log.e("Vision", String.format(s, args));
		} else {
			n = 0;
		}
		return n;
	}

	public static int logInfo(final String s, final Object... args) {
		int n;
		if (Log.isLoggable("Vision", 4)) {
			n = Log.i("Vision", String.format(s, args));
		} else {
			n = 0;
		}
		return n;
	}

	public static int logThrowable(final Throwable tr, final String s, final Object... args) {
		if (Log.isLoggable("Vision", 6)) {
			// The full stack trace is attached only when debug logging is also on; otherwise just
			// the throwable's string form is appended after ": ".
			if (Log.isLoggable("Vision", 3)) {
				return Log.e("Vision", String.format(s, args), tr);
			}

			final String format = String.format(s, args);
			final String valueOf = String.valueOf(tr);
			final StringBuilder sb = new StringBuilder(2 + format.length() + valueOf.length());
			sb.append(format);
			sb.append(": ");
			sb.append(valueOf);
			return Log.e("Vision", sb.toString());
		}
		return 0;
	}

	public static int logVerbose(final String s, final Object... args) {
		int n;
		if (Log.isLoggable("Vision", 2)) {
			n = Log.v("Vision", String.format(s, args));
		} else {
			n = 0;
		}
		return n;
	}
}
