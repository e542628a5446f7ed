/*
 * Static default bodies for ClearHistoryAlert delegate events; both ignore their arguments and do
 * nothing.
 */
package org.telegram.ui.Components;

public abstract class ClearHistoryCallbacks {
    public static void onHistoryCleared(ClearHistoryAlert.ClearHistoryAlertDelegate _this, int value, int period) {
    }

    public static void onHistoryClearChanged(ClearHistoryAlert.ClearHistoryAlertDelegate _this, boolean forAll) {
    }
}
