/*
 * Wraps android.util.Base64 so that a null input returns null instead of being encoded or decoded.
 */
package app.build;

import android.util.Base64;

public abstract class Base64Utils {
    public static byte[] decodeUrlSafe(String encoded) {
        if (encoded == null) {
            return null;
        }
        // Uses flag value 11, the same as encodeUrlSafe, so the two form a pair. decode and encode
        // likewise pair on 0.
        return Base64.decode(encoded, 11);
    }

    public static String encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 0);
    }

    public static String encodeUrlSafe(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 11);
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        return Base64.decode(encoded, 0);
    }
}
