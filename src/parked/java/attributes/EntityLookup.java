/*
 * Resolves named character references to their characters through a shared map that is loaded once
 * at class load. containsName tests whether a name exists, and codepointsFor copies the characters
 * into a caller-supplied array and returns how many there are.
 */
package attributes;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

public abstract class EntityLookup {
    public static final Map NAMED_CHARS;

    public static boolean containsName(String name) {
        return NAMED_CHARS.containsKey(name);
    }

    /**
     * arr must have room for two entries; only the first two chars are copied, but the full length
     * is returned, and an unknown name returns 0 and leaves arr untouched.
     */
    public static int codepointsFor(String name, int[] arr) {
        String chars = (String) NAMED_CHARS.get(name);
        if (chars == null) {
            return 0;
        }
        int len = chars.length();
        if (len == 1) {
            arr[0] = chars.charAt(0);
        } else {
            arr[0] = chars.charAt(0);
            arr[1] = chars.charAt(1);
        }
        return len;
    }

    static {
        Map map;
        // Reads the entity table reflectively; falls back to an empty map on failure.
        try {
            Field entities = app.entities.EntityTable.class.getDeclaredField("OooO00o");
            entities.setAccessible(true);
            map = (Map) entities.get(null);
        } catch (Throwable th) {
            // Any failure leaves NAMED_CHARS as an empty map rather than null, so lookups return
            // false or 0 instead of throwing.
            map = Collections.EMPTY_MAP;
            th.printStackTrace();
        }
        NAMED_CHARS = map;
    }
}
