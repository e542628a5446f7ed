/*
 * Holds one consent status and converts it to and from a one-character string, using the char
 * mapping in ConsentSettings2 in both directions.
 */
package app.measurement;

import android.text.TextUtils;

public final class FlagValue {
    public final ConsentStatus2 value;

    public FlagValue(ConsentStatus2 value) {
        this.value = value;
    }

    public static FlagValue of(String v) {
        final ConsentStatus2 value;
        // Null, empty or multi-character input gives UNINITIALIZED, so only a single character is
        // ever looked up.
        if (TextUtils.isEmpty(v) || v.length() > 1)
            value = ConsentStatus2.UNINITIALIZED;
        else
            value = ConsentSettings2.statusFromChar(v.charAt(0));
        return new FlagValue(value);
    }

    public final ConsentStatus2 getValue() {
        return this.value;
    }

    public final String asString() {
        return String.valueOf(ConsentSettings2.toChar(this.value));
    }
}
