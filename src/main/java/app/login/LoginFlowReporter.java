/*
 * Tracks one login flow at a time and reports it as analytics events: login_start, login_page_view
 * and login_end, each carrying the flow id and entry. startFlow issues the id, and every other
 * method ignores calls when no flow is active (flowId 0) or when the given id is stale. setError
 * keeps the latest sanitized error, which finishFlowDetailed attaches to login_end before clearing
 * all per-flow state. Ids come from a static counter shared by all instances, so they keep
 * increasing even for flows started in the same millisecond.
 */
package app.login;

import java.util.HashMap;

import org.telegram.messenger.BuildVars;
import org.telegram.messenger.FileLog;

import app.analytics.FirebaseEventLogger;

public final class LoginFlowReporter {
    /**
     * Error prefixes that sanitizeError accepts when followed by 1 to 8 digits whose value is at
     * most 24*60*60*365.
     */
    private static final String[] floodPrefixes = new String[]{"FLOOD_WAIT_", "FLOOD_PREMIUM_WAIT_", "2FA_CONFIRM_WAIT_"};
    /**
     * Last id handed out by any instance; startFlow uses it to keep ids strictly increasing.
     */
    private static long lastFlowTime;

    private long flowId;
    private String entry;
    private String page;
    private String lastError;
    private String lastErrorStep;
    private Integer lastErrorCode;

    /**
     * Returns the error unchanged only if it is in the list below or is a flood prefix with a
     * valid numeric suffix; null and everything else become UNKNOWN_ERROR, so no other string
     * reaches the event parameters.
     */
    private static String sanitizeError(String error) {
        if (error == null) {
            return "UNKNOWN_ERROR";
        }
        switch (error) {
            case "SEND_CODE_UNAVAILABLE":
            case "PHONE_PASSWORD_PROTECTED":
            case "PHONE_PASSWORD_FLOOD":
            case "PASSWORD_HASH_INVALID":
            case "PHONE_CODE_INVALID":
            case "PHONE_CODE_EXPIRED":
            case "PHONE_CODE_EMPTY":
            case "PHONE_CODE_HASH_EMPTY":
            case "PHONE_HASH_EXPIRED":
            case "PHONE_NUMBER_BANNED":
            case "PHONE_NUMBER_INVALID":
            case "PHONE_NUMBER_UNOCCUPIED":
            case "PHONE_NUMBER_OCCUPIED":
            case "PHONE_NUMBER_FLOOD":
            case "PHONE_NUMBER_APP_SIGNUP_FORBIDDEN":
            case "AUTH_RESTART":
            case "AUTH_TOKEN_EXPIRED":
            case "AUTH_TOKEN_INVALID":
            case "AUTH_TOKEN_ALREADY_ACCEPTED":
            case "CODE_EMPTY":
            case "CODE_INVALID":
            case "API_ID_INVALID":
            case "API_ID_PUBLISHED_FLOOD":
            case "SIGN_IN_FAILED":
            case "EMAIL_INVALID":
            case "EMAIL_NOT_ALLOWED":
            case "EMAIL_NOT_SETUP":
            case "EMAIL_VERIFY_EXPIRED":
            case "ALGO_INVALID":
            case "SRP_PASSWORD_CHANGED":
            case "UPDATE_APP_TO_LOGIN":
            case "SMS_CODE_CREATE_FAILED":
            case "FIRSTNAME_INVALID":
            case "LASTNAME_INVALID":
            case "NEW_SETTINGS_INVALID":
                return error;
        }
        // Example: FLOOD_WAIT_30 has a 2-digit suffix parsing to 30, within the cap, so it is
        // kept; FLOOD_WAIT_ alone has length 0, breaks out and becomes UNKNOWN_ERROR. The first
        // matching prefix decides.
        for (String prefix : floodPrefixes) {
            if (error.startsWith(prefix)) {
                int len = error.length() - prefix.length();
                // At most 8 digits keeps time below 100,000,000, so the int accumulation cannot
                // overflow.
                if (len >= 1 && len <= 8) {
                    int time = 0;
                    for (int i = prefix.length(); i < error.length(); i++) {
                        char c = error.charAt(i);
                        if (c < '0' || c > '9') {
                            return "UNKNOWN_ERROR";
                        }
                        time = time * 10 + (c - '0');
                    }
                    if (time > 24 * 60 * 60 * 365) {
                        return "UNKNOWN_ERROR";
                    }
                    return error;
                }
                break;
            }
        }
        return "UNKNOWN_ERROR";
    }

    /**
     * Every event starts from a fresh map holding flow_id and entry; callers add their own keys.
     */
    private HashMap buildParams() {
        HashMap<String, Object> params = new HashMap<>(7);
        params.put("flow_id", flowId);
        params.put("entry", entry);
        return params;
    }

    /**
     * Exceptions from logging are caught here, so an analytics failure never propagates into the
     * login code; params go to the file log only when LOGS_ENABLED.
     */
    private static void logEvent(String event, HashMap params) {
        try {
            if (BuildVars.LOGS_ENABLED) {
                FileLog.e("Run login report: " + event + " " + params);
            }
            FirebaseEventLogger.INSTANCE.logEventWithParams(event, params);
        } catch (Exception err) {
            FileLog.e("Login flow analytics failed");
        }
    }

    public long getFlowId() {
        return flowId;
    }

    public String getPage() {
        return page;
    }

    public void finishFlow(long flowId, String result, String exitPage) {
        finishFlowDetailed(flowId, result, exitPage, false);
    }

    public void setError(long flowId, String step, String error, int code) {
        // A later error overwrites an earlier one, so login_end reports only the most recent.
        if (this.flowId == 0 || this.flowId != flowId) {
            return;
        }
        lastError = sanitizeError(error);
        lastErrorStep = step == null ? "unknown" : step;
        lastErrorCode = code;
    }

    public void finishFlowDetailed(long flowId, String result, String exitPage, boolean isRegistered) {
        if (this.flowId == 0 || this.flowId != flowId) {
            return;
        }

        HashMap<String, Object> params = buildParams();
        params.put("result", result);
        params.put("is_registered", isRegistered);
        // exit_page is sent only for non-success results that have a page.
        if (!"success".equals(result) && exitPage != null) {
            params.put("exit_page", exitPage);
        }
        if (lastError != null) {
            params.put("last_error", lastError);
            params.put("last_error_step", lastErrorStep);
            if (lastErrorCode != null) {
                params.put("error_code", lastErrorCode);
            }
        }

        // State is cleared so the id becomes stale: a second finish call with the same id is
        // ignored and logs nothing.
        this.flowId = 0;
        this.entry = null;
        this.page = null;
        lastError = null;
        lastErrorStep = null;
        lastErrorCode = null;

        logEvent("login_end", params);
    }

    public void logPageView(long flowId, String page) {
        if (this.flowId == 0 || this.flowId != flowId) {
            return;
        }
        // Repeating the current page sends nothing, so a page is logged once per visit.
        if (page == null || page.equals(this.page)) {
            return;
        }

        this.page = page;

        HashMap<String, Object> params = buildParams();
        params.put("page", page);

        logEvent("login_page_view", params);
    }

    /**
     * Records the page without sending an event; it becomes the exit page and suppresses a
     * following logPageView for the same page.
     */
    public void setPage(long flowId, String page) {
        if (this.flowId == 0 || this.flowId != flowId) {
            return;
        }
        if (page == null) {
            return;
        }
        this.page = page;
    }

    public long startFlow(String entry) {
        // A still-open flow is closed as exit; if no page was seen and its entry was phone, the
        // exit page defaults to phone_input.
        if (flowId != 0) {
            String exitPage = page;
            if (exitPage == null && "phone".equals(this.entry)) {
                exitPage = "phone_input";
            }
            finishFlow(flowId, "exit", exitPage);
        }

        // If the previous id was t and the clock still reads t, the new id is t + 1.
        flowId = Math.max(System.currentTimeMillis(), lastFlowTime + 1);
        lastFlowTime = flowId;
        this.entry = entry;
        page = null;
        lastError = null;
        lastErrorStep = null;
        lastErrorCode = null;

        HashMap<String, Object> params = buildParams();

        logEvent("login_start", params);

        return flowId;
    }
}
