package vision.detector.events;

public abstract class Equality extends ObjectBase {
    // Null-safe equality: two nulls are equal, null never equals a non-null value
    public static boolean equal(Object o, Object obj) {
        boolean result = true;
        // The same reference, including two nulls, returns true without calling equals.
        if (o != obj) {
            if (o != null) {
                if (!o.equals(obj)) {
                    return false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }
}
