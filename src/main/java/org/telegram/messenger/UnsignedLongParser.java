/*
 * Parses a whole string as an unsigned long in a radix.
 */
package org.telegram.messenger;

public abstract class UnsignedLongParser {
    public static long parseUnsignedLongRadix(String string, int value) {
        return Long.parseUnsignedLong(string, 0, string.length(), value);
    }
}
