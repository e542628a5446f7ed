package org.telegram.ui.Components;

/**
 * The clear-history sheet (clear all, or auto-delete after a time). Only its delegate contract is
 * here: the sheet is not built yet (AlertsCreator.createClearDaysDialogAlert asks instead), and
 * the delegate's default answers come from ClearHistoryCallbacks.
 */
public class ClearHistoryAlert {

    public interface ClearHistoryAlertDelegate {
        /** The history was cleared (or its auto-delete period set) with these values. */
        default void onHistoryCleared(int value, int period) {
            ClearHistoryCallbacks.onHistoryCleared(this, value, period);
        }

        /** The "also for the other side" choice changed. */
        default void onHistoryClearChanged(boolean forAll) {
            ClearHistoryCallbacks.onHistoryClearChanged(this, forAll);
        }
    }
}
