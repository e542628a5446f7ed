/*
 * Strategy for testing, matching and combining two list items; applyDefault gives implementers a
 * fallback apply that always returns null.
 */
package app.list.diff;

public interface PairHandler {
    boolean accepts(Object lhs, Object rhs);
    boolean matches(Object lhs, Object rhs);
    Object apply(Object lhs, Object rhs);

    abstract class PairHandlerDefaults {
        public static Object applyDefault(PairHandler self, Object lhs, Object rhs) {
            return null;
        }
    }
}
