/*
 * Fallbacks for ShareAlert.ShareAlertDelegate: dismissal is ignored, and shouldConfirmShare always
 * answers false.
 */
package org.telegram.ui.Components;

public abstract class ShareAlertDelegateDefaults {
    public static void onShareDismissed(ShareAlert.ShareAlertDelegate receiver) {
    }

    public static boolean shouldConfirmShare(ShareAlert.ShareAlertDelegate receiver) {
        return false;
    }
}
