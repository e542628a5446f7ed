/*
 * Maps ordinal 0, 1 or 2 to 1, 2 or 3; any other ordinal, such as -1 or 5, yields 1.
 */
package app.play.services;

public abstract class ValueMapper {
    public static int fromOrdinal(int ordinal) {
        for (int value : new int[]{1, 2, 3}) {
            if (value - 1 == ordinal) {
                return value;
            }
        }
        return 1;
    }
}
