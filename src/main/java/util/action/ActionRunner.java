/*
 * Runs an Action, a no-argument callback returning an Object result.
 */
package util.action;

public interface ActionRunner {
    public Object run(Action action);

    public static interface Action {
        public Object execute();
    }
}
