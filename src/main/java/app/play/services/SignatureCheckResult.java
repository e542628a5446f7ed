/*
 * Outcome of a check: a success flag, an integer error type, an optional message and an optional
 * cause, all final and built through the static factories. Plain success reuses one shared
 * instance, and logResult writes only failures at debug level, reading the text through getMessage
 * so a subclass can supply it.
 */
package app.play.services;

import android.util.Log;

public class SignatureCheckResult {
    /**
     * Returned by every success() call, so plain successes are this one object; its errorType 3
     * differs from the 1 used by the failure factories.
     */
    public static final SignatureCheckResult SUCCESS = new SignatureCheckResult(true, 3, 1, null, null, -1);

    public final boolean isSuccess;
    public final int errorType;
    public final String errorMessage;
    public final Throwable cause;

    public SignatureCheckResult(boolean isSuccess, int errorType, int code, String errorMessage, Throwable cause, long delay) {
        this.isSuccess = isSuccess;
        this.errorType = errorType;
        this.errorMessage = errorMessage;
        this.cause = cause;
    }

    public static SignatureCheckResult success() {
        return SUCCESS;
    }

    public static SignatureCheckResult failure(String errorMessage) {
        return new SignatureCheckResult(false, 1, 5, errorMessage, null, -1);
    }

    public static SignatureCheckResult failure(String errorMessage, Throwable cause) {
        return new SignatureCheckResult(false, 1, 5, errorMessage, cause, -1);
    }

    public static SignatureCheckResult successWithDelay(int errorType, long delay) {
        return new SignatureCheckResult(true, errorType, 1, null, null, delay);
    }

    public static SignatureCheckResult failureWithCode(int errorType, int code, String errorMessage, Throwable cause) {
        return new SignatureCheckResult(false, errorType, code, errorMessage, cause, -1);
    }

    public String getMessage() {
        return this.errorMessage;
    }

    public final void logResult() {
        // Level 3 is Android's debug level, matching the Log.d calls; successes never log.
        if (!this.isSuccess && Log.isLoggable("GoogleCertificatesRslt", 3)) {
            Throwable th = this.cause;
            if (th != null) {
                // Passing the cause as a third argument makes Log append its stack trace.
                Log.d("GoogleCertificatesRslt", getMessage(), th);
            } else {
                Log.d("GoogleCertificatesRslt", getMessage());
            }
        }
    }

    // Arguments are ignored; subclasses supply the message themselves.
    public SignatureCheckResult(boolean isSuccess, int errorType, int code, String errorMessage, Throwable cause, long delay, byte[] ignored) {
        this(false, 1, 5, null, null, -1);
    }
}
