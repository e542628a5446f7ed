/*
 * Compares two objects that may be null: the same reference, including both null, counts as equal,
 * and a null left counts as unequal to anything else; otherwise the left object's equals method
 * decides.
 */
package app.encoding;

public abstract class ObjectUtils extends ObjectBase {
    public static boolean objectsEqual(Object left, Object right) {
        if (left == right) {
            return true;
        } else if (left != null) {
            return left.equals(right);
        } else {
            return false;
        }
    }
}
