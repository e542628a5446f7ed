/*
 * Long addition that checks for overflow.
 */
package org.telegram.ui.Wallet;

public abstract class SafeMath {
    // Throws when the sum overflows a long.
    public static long addExact(long a, long b) {
        long r = a + b;
        // Both XORs are negative only when r's sign differs from a and b, for example MAX_VALUE
        // plus 1.
        if (((a ^ r) & (b ^ r)) < 0) {
            throw new ArithmeticException();
        }
        return r;
    }
}
