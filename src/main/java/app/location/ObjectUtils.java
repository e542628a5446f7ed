/*
 * Equality that accepts nulls: the same reference, or a non-null a whose equals accepts b.
 */
package app.location;

public abstract class ObjectUtils extends BaseObject {
    public static boolean equal(Object a, Object b) {
        return a == b || a != null && a.equals(b);
    }
}
