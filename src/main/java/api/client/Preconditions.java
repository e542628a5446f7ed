/*
 * Static guard helpers that throw when a check fails. Bad arguments raise
 * IllegalArgumentException, bad state or the wrong thread raises IllegalStateException, and null
 * references raise NullPointerException. The non-void variants return their input, so a check can
 * sit inline in an assignment or a constructor call. Messages given as Object go through
 * String.valueOf, so a null message becomes the text "null".
 */
package api.client;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.build.ThreadUtils;
import java.util.Objects;

public abstract class Preconditions {
    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentWithObject(boolean condition, Object errorMessage) {
        if (!condition) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
    }

    /**
     * The args array is built on every call, but String.format runs only when the check fails.
     */
    public static void checkArgumentWithFormat(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalArgumentException(String.format(format, args));
        }
    }

    public static void checkNotOnMainThread() {
        checkNotOnMainThreadWithMessage("Must not be called on the main application thread");
    }

    public static void checkNotOnApiHandlerThread() {
        checkNotOnApiHandlerThreadWithMessage("Must not be called on GoogleApiHandler thread.");
    }

    public static void checkNotOnApiHandlerThreadWithMessage(String message) {
        Looper myLooper = Looper.myLooper();
        // Matches the thread name that ConnectionManager.getHandlerThread gives its shared thread;
        // a thread with no Looper always passes.
        if (myLooper != null && Objects.equals(myLooper.getThread().getName(), "GoogleApiHandler")) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkOnMainThreadWithMessage(String message) {
        if (!ThreadUtils.isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkNotOnMainThreadWithMessage(String message) {
        if (ThreadUtils.isMainThread()) {
            throw new IllegalStateException(message);
        }
    }

    public static void checkHandlerThread(Handler handler) {
        Looper myLooper = Looper.myLooper();
        // Compares Looper identity, so any thread other than the handler's own fails, including
        // one with no Looper.
        if (myLooper != handler.getLooper()) {
            // For a handler on a thread named "worker", a call from a thread without a Looper
            // produces "Must be called on worker thread, but got null current looper."
            String currentName = myLooper != null ? myLooper.getThread().getName() : "null current looper";
            String expectedName = handler.getLooper().getThread().getName();
            // The extra 36 only presizes the builder for the fixed text; the message is the same
            // if the estimate is too small.
            StringBuilder sb = new StringBuilder(currentName.length() + expectedName.length() + 36);
            sb.append("Must be called on ");
            sb.append(expectedName);
            sb.append(" thread, but got ");
            sb.append(currentName);
            sb.append(".");
            throw new IllegalStateException(sb.toString());
        }
    }

    public static void checkHandlerThreadWithMessage(Handler handler, String message) {
        if (Looper.myLooper() != handler.getLooper()) {
            throw new IllegalStateException(message);
        }
    }

    public static Object requireNonNullWithObject(Object reference, Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }

    public static Object checkNotNull(Object reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static String checkNotEmpty(String value) {
        // Null and "" both fail, since TextUtils.isEmpty treats them alike; whitespace-only
        // strings pass.
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        throw new IllegalArgumentException("Given String is empty or null");
    }

    public static String checkNotEmptyWithObject(String value, Object errorMessage) {
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        throw new IllegalArgumentException(String.valueOf(errorMessage));
    }

    public static int checkNonZero(int value) {
        // Only 0 fails; negative values pass.
        if (value != 0) {
            return value;
        }
        throw new IllegalArgumentException("Given Integer is zero");
    }

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkStateWithFormat(boolean condition, String format, Object... args) {
        if (!condition) {
            throw new IllegalStateException(String.format(format, args));
        }
    }

    public static void checkStateWithObject(boolean condition, Object errorMessage) {
        if (!condition) {
            throw new IllegalStateException(String.valueOf(errorMessage));
        }
    }
}
