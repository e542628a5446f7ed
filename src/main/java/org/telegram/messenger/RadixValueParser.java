/*
 * Empty input, a minus sign or a bad digit throws NumberFormatException.
 */
package org.telegram.messenger;

public abstract class RadixValueParser {
    public static long parseUnsignedLong(String string, int radix) {
        return Long.parseUnsignedLong(string, 0, string.length(), radix);
    }
}
