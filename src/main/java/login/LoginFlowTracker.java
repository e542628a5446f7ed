/*
 * Tracks one login flow at a time and reports it as analytics events for the tracked account:
 * login_start when a flow begins, login_page_view on each new page and login_end with the result
 * and last recorded error. Every per-flow call must pass the id returned by startFlow; calls with
 * a stale or zero id are ignored, and finishing resets the tracker to no flow (flowId 0). Error
 * strings go through sanitizeError so only listed codes or well-formed wait codes reach
 * last_error.
 */
package login;

import java.util.HashMap;

import app.analytics4.EventLogger;

import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;

public final class LoginFlowTracker {
    public static final String[] FLOOD_PREFIXES = new String[] {
            "FLOOD_WAIT_",
            "FLOOD_PREMIUM_WAIT_",
            "2FA_CONFIRM_WAIT_"
    };

    /**
     * Shared by all instances so flow ids stay strictly increasing across trackers within the
     * process.
     */
    public static long lastFlowTime;

    public long flowId;
    public String entry;
    public String page;
    /**
     * Defaults to the account selected when the tracker is created; setAccountId redirects later
     * events.
     */
    public int accountId = UserConfig.selectedAccount;
    public String lastError;
    public String lastErrorStep;
    public Integer errorCode;
    public String errorType;

    /**
     * Returns error unchanged when it is one of the listed codes or a valid wait code, otherwise
     * UNKNOWN_ERROR; null also maps to UNKNOWN_ERROR.
     */
    public static String sanitizeError(String error) {
        if (error == null) {
            return "UNKNOWN_ERROR";
        }
        switch (error) {
            case "PHONE_NUMBER_FLOOD":
            case "PHONE_PASSWORD_FLOOD":
            case "PHONE_NUMBER_BANNED":
            case "PHONE_NUMBER_INVALID":
            case "PHONE_CODE_INVALID":
            case "PHONE_CODE_EXPIRED":
            case "PHONE_CODE_EMPTY":
            case "PHONE_HASH_EXPIRED":
            case "PASSWORD_HASH_INVALID":
            case "SRP_PASSWORD_CHANGED":
            case "API_ID_INVALID":
            case "API_ID_PUBLISHED_FLOOD":
            case "CODE_INVALID":
            case "FIRSTNAME_INVALID":
            case "LASTNAME_INVALID":
            case "AUTH_RESTART":
            case "NEW_SETTINGS_INVALID":
            case "CODE_EMPTY":
            case "PHONE_NUMBER_UNOCCUPIED":
            case "PHONE_NUMBER_OCCUPIED":
            case "PHONE_PASSWORD_PROTECTED":
            case "AUTH_TOKEN_EXPIRED":
            case "AUTH_TOKEN_INVALID":
            case "AUTH_TOKEN_ALREADY_ACCEPTED":
            case "ALGO_INVALID":
            case "PHONE_NUMBER_APP_SIGNUP_FORBIDDEN":
            case "PHONE_CODE_HASH_EMPTY":
            case "SEND_CODE_UNAVAILABLE":
            case "UPDATE_APP_TO_LOGIN":
            case "EMAIL_INVALID":
            case "EMAIL_NOT_ALLOWED":
            case "EMAIL_NOT_SETUP":
            case "EMAIL_VERIFY_EXPIRED":
            case "SIGN_IN_FAILED":
            case "SMS_CODE_CREATE_FAILED":
                return error;
            default:
                break;
        }
        if (matchesFloodPrefix(error)) {
            return error;
        }
        return "UNKNOWN_ERROR";
    }

    /**
     * The first prefix that matches decides: FLOOD_WAIT_300 has three digits worth 300, within the
     * limit, so it passes, while FLOOD_WAIT_ with no digits or FLOOD_WAIT_12a fails. Capping at
     * eight digits keeps value below 100000000, so the int cannot overflow.
     */
    private static boolean matchesFloodPrefix(String error) {
        for (String prefix : FLOOD_PREFIXES) {
            if (error.startsWith(prefix)) {
                int digits = error.length() - prefix.length();
                // The suffix must be 1 to 8 decimal digits.
                if (digits < 1 || digits > 8) {
                    return false;
                }
                int value = 0;
                for (int i = prefix.length(); i < error.length(); i++) {
                    char ch = error.charAt(i);
                    if (ch < '0' || ch > '9') {
                        return false;
                    }
                    value = value * 10 + (ch - '0');
                }
                // At most 31536000 (one year in seconds).
                return value <= 31_536_000;
            }
        }
        return false;
    }

    public void setAccountId(int account) {
        accountId = account;
    }

    public long startFlow(String entry) {
        // Finish a flow that is still open; without a reported page, a phone entry exits at phone_input.
        if (flowId != 0) {
            String restPage = page != null ? page : ("phone".equals(this.entry) ? "phone_input" : page);
            finish(flowId, "exit", restPage);
        }
        long now = System.currentTimeMillis();
        // Two flows started in the same millisecond get ids t and t + 1, keeping ids unique and
        // nonzero.
        flowId = lastFlowTime = Math.max(now, lastFlowTime + 1);
        this.entry = entry;
        // Clears the previous flow's page and error so they cannot carry into this flow's
        // login_end.
        page = null;
        lastError = null;
        lastErrorStep = null;
        errorCode = null;
        errorType = null;
        trackEvent("login_start", baseParams());
        return flowId;
    }

    public void updatePage(long expectedFlowId, String pageName) {
        if (flowId == 0 || flowId != expectedFlowId || pageName == null) {
            return;
        }
        // Updates the current page without logging an event.
        page = pageName;
    }

    public void recordPage(long expectedFlowId, String pageName) {
        // Unlike updatePage, this logs a page view, and skips a repeat of the current page.
        if (flowId == 0 || flowId != expectedFlowId || pageName == null || pageName.equals(page)) {
            return;
        }
        page = pageName;
        HashMap<String, Object> params = baseParams();
        params.put("page", pageName);
        trackEvent("login_page_view", params);
    }

    public long getFlowId() {
        return flowId;
    }

    public String getPage() {
        return page;
    }

    public void recordError(long expectedFlowId, String step, String errorType, int errorCode) {
        if (flowId == 0 || flowId != expectedFlowId) {
            return;
        }
        // lastError holds the sanitized value while errorType keeps the string as passed; both are
        // reported on finish.
        lastError = sanitizeError(errorType);
        lastErrorStep = step != null ? step : "unknown";
        this.errorCode = errorCode;
        this.errorType = errorType;
    }

    public void finish(long expectedFlowId, String result, String exitPage) {
        finishWithResult(expectedFlowId, result, exitPage, false);
    }

    public void finishWithResult(long expectedFlowId, String result, String exitPage, boolean isRegistered) {
        if (flowId == 0 || flowId != expectedFlowId) {
            return;
        }
        // Params are built before the fields are cleared below, so the event still carries this
        // flow's id, entry and error.
        HashMap<String, Object> params = baseParams();
        params.put("result", result);
        params.put("is_registered", isRegistered);
        // Only results other than success carry exit_page.
        if (!"success".equals(result) && exitPage != null) {
            params.put("exit_page", exitPage);
        }
        if (lastError != null) {
            params.put("last_error", lastError);
            params.put("last_error_step", lastErrorStep);
            // error_code is added only alongside last_error, and error_type only when the passed
            // type was non-null.
            if (errorCode != null) {
                params.put("error_code", errorCode);
                if (errorType != null) {
                    params.put("error_type", errorType);
                }
            }
        }
        flowId = 0;
        entry = null;
        page = null;
        lastError = null;
        lastErrorStep = null;
        errorCode = null;
        errorType = null;
        trackEvent("login_end", params);
    }

    public final HashMap<String, Object> baseParams() {
        HashMap<String, Object> params = new HashMap<>(7);
        params.put("flow_id", flowId);
        params.put("entry", entry);
        return params;
    }

    public final void trackEvent(String eventName, HashMap<String, Object> params) {
        // An Exception from the logger is written to FileLog rather than propagated into the login
        // code.
        try {
            EventLogger.INSTANCE.logEventForAccount(eventName, params, accountId);
        } catch (Exception ignored) {
            FileLog.e("Login flow analytics failed");
        }
    }
}
