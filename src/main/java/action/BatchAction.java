package action;

/**
 * One step applied to each item of a batch (a section's rows, a list of listeners, a picked sheet
 * option): invoke gets the item and returns the step's result, which some callers read as a
 * Boolean "go on".
 */
public interface BatchAction {
    Object invoke(Object item);
}
