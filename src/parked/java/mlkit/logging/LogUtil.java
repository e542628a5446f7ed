/*
 * Holds a logger named after this class, a DefaultLogger created once at class load, and a
 * null-or-empty string test.
 */
package mlkit.logging;

import java.util.logging.Logger;

public abstract class LogUtil {
    public static final Logger LOGGER = Logger.getLogger(LogUtil.class.getName());
    public static final DefaultLogger DEFAULT_INSTANCE = new DefaultLogger(null);

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
