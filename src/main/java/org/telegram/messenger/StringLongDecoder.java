/*
 * Wraps Long.parseUnsignedLong over the full string: "ff" in radix 16 yields 255, and 2^64-1 in
 * radix 10 yields -1.
 */
package org.telegram.messenger;

public abstract class StringLongDecoder {
    /**
     * Parses an unsigned long value from the whole {@link String} in the given radix.
     *
     * @param value   The value that should be parsed.
     * @param radix   Radix supplied by the caller.
     * @return        The parsed unsigned long.
     */
    public static long parseUnsignedLong(String value, int radix) {
        return Long.parseUnsignedLong(value, 0, value.length(), radix);
    }

}
