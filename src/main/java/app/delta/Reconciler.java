package app.delta;

public interface Reconciler {

    boolean isEquivalent(Object a, Object b);

    boolean canMerge(Object a, Object b);

    /**
     * Merges `a` and `b`.
     */
    Object merge(Object a, Object b);


    /**
     * Default implementation of {@link Reconciler#merge}; always yields null.
     */
    static abstract class Defaults {
        /**
         * Ignores every argument and returns null, so callers must handle a null merge result.
         */
        public static Object merge(Reconciler reconciler, Object a, Object b) {
            return null;
        }
    }
}
