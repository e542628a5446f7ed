/*
 * Lowercases text under fixed English rules, independent of device locale; null becomes an empty
 * string.
 */
package app.text.locale;

import java.util.Locale;

public abstract class LowerCaseUtils {
    public static String toLowerCase(String text) {
        if (text != null) {
            return text.toLowerCase(Locale.ENGLISH);
        } else {
            return "";
        }
    }
}
