/*
 * Compares two references for equality, treating two nulls as equal and null against non-null as
 * unequal.
 */
package app.mlkit.encoders;

public abstract class NullSafeEquals extends Helper {
    public static boolean equalsNullSafe(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a != null) {
            return a.equals(b);
        }
        return false;
    }
}
