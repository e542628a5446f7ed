/*
 * Produces random request ids that clients stamp on their outgoing calls.
 */
package auth.identity.client;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class RequestIdGenerator {
    public static final SecureRandom random = new SecureRandom();

    public static String createRequestId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        // Flags 11 combine Base64.URL_SAFE (8), NO_WRAP (2) and NO_PADDING (1), so 16 random bytes
        // become a single-line, URL-safe string of 22 characters.
        return Base64.encodeToString(bytes, 11);
    }
}
