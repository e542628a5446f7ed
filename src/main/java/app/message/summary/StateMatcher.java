package app.message.summary;

/**
 * Static predicate over a state tuple.
 */
public abstract class StateMatcher {
    /**
     * Delegates unchanged to matchesState.
     */
    public static final boolean matches(boolean excluded, long id, long otherId, boolean firstCondition, boolean secondCondition) {
        return matchesState(excluded, id, otherId, firstCondition, secondCondition);
    }

    /**
     * True only when not excluded, the ids are equal and both conditions hold. For example,
     * (false, 5, 5, true, true) gives true; changing any one argument gives false.
     */
    public static final boolean matchesState(boolean excluded, long id, long otherId, boolean firstCondition, boolean secondCondition) {
        return !excluded && id == otherId && firstCondition && secondCondition;
    }
}
