/*
 * Stand-in for Firebase Remote Config (not served from Maven Central). There is no remote service
 * here: the server holds no values (only a test may give it some, setServerValues), so every key
 * the app reads answers its in-app default below (source VALUE_SOURCE_DEFAULT), and any other key
 * answers Remote Config's static default ("", 0, false; source VALUE_SOURCE_STATIC).
 * fetchAndActivate succeeds at once: it activates what the server holds (those keys then answer
 * with source VALUE_SOURCE_REMOTE) and answers whether the active values changed. Values are read
 * as Remote Config reads them: a boolean is true for "1", "true", "t", "yes", "y", "on" (any
 * case), a long parses the string or fails.
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FirebaseRemoteConfig {

    public static final String DEFAULT_VALUE_FOR_STRING = "";
    public static final long DEFAULT_VALUE_FOR_LONG = 0L;
    public static final boolean DEFAULT_VALUE_FOR_BOOLEAN = false;

    public static final int VALUE_SOURCE_STATIC = 0;
    public static final int VALUE_SOURCE_DEFAULT = 1;
    public static final int VALUE_SOURCE_REMOTE = 2;

    private static final Pattern TRUE_REGEX = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE_REGEX = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    /** The keys the app reads, with the values it takes when nothing was fetched. */
    static final Map<String, String> DEFAULTS;

    static {
        Map<String, String> d = new HashMap<>();
        // JSON array of IP addresses for the API host; empty means the system resolver.
        d.put("api_dns", "");
        d.put("download_diagnosis_enabled", "false");
        // JSON {version_code, version_name} of the newest release; none is published here.
        d.put("last_version", "{}");
        // Bit flags of app features (FeatureSwitches).
        d.put("lanmerex_switch_1", "0");
        d.put("showGroupDialog", "false");
        // Only a remote value switches the formatting capture on.
        d.put("dialog_style_capture_timeout_ms", "0");
        DEFAULTS = Collections.unmodifiableMap(d);
    }

    private static final FirebaseRemoteConfig INSTANCE = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return INSTANCE;
    }

    /** What the Remote Config server holds for this app: nothing, unless a test sets it. */
    private static volatile Map<String, String> serverValues = Collections.emptyMap();
    /** The fetched values in force since the last activate. */
    private volatile Map<String, String> activated = Collections.emptyMap();

    /** For tests: the values the (absent) Remote Config server answers a fetch with. */
    public static void setServerValues(Map<String, String> values) {
        serverValues = Collections.unmodifiableMap(new HashMap<>(values));
    }

    public FirebaseRemoteConfigValue getValue(String key) {
        String remote = activated.get(key);
        if (remote != null) {
            return new FirebaseRemoteConfigValue(remote, VALUE_SOURCE_REMOTE);
        }
        String value = DEFAULTS.get(key);
        if (value != null) {
            return new FirebaseRemoteConfigValue(value, VALUE_SOURCE_DEFAULT);
        }
        return new FirebaseRemoteConfigValue(DEFAULT_VALUE_FOR_STRING, VALUE_SOURCE_STATIC);
    }

    public String getString(String key) {
        return getValue(key).asString();
    }

    public boolean getBoolean(String key) {
        FirebaseRemoteConfigValue v = getValue(key);
        if (v.getSource() == VALUE_SOURCE_STATIC) {
            return DEFAULT_VALUE_FOR_BOOLEAN;
        }
        String s = v.asString().trim();
        if (TRUE_REGEX.matcher(s).matches()) {
            return true;
        }
        if (FALSE_REGEX.matcher(s).matches()) {
            return false;
        }
        throw new IllegalArgumentException("[Value: " + s + "] cannot be converted to a boolean.");
    }

    public long getLong(String key) {
        FirebaseRemoteConfigValue v = getValue(key);
        if (v.getSource() == VALUE_SOURCE_STATIC) {
            return DEFAULT_VALUE_FOR_LONG;
        }
        String s = v.asString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("[Value: " + s + "] cannot be converted to a long.", e);
        }
    }

    /** Fetches the server's values and activates them; answers whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        Map<String, String> fetched = serverValues;
        boolean changed = !fetched.equals(activated);
        activated = fetched;
        return Tasks.forResult(changed);
    }
}
