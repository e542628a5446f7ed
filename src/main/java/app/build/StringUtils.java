/*
 * isBlank treats null, empty and whitespace-only text as blank. placeholderPattern lazily captures
 * the name inside each ${name}.
 */
package app.build;

import java.util.regex.Pattern;

public abstract class StringUtils {
    public static final Pattern placeholderPattern = Pattern.compile("\\$\\{(.*?)\\}");

    public static boolean isBlank(String str) {
        return str == null || str.trim().isEmpty();
    }
}
