/*
 * Static empty fallbacks for DocumentSelectActivityDelegate. Each ignores every argument,
 * including the file list, and returns at once.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

// Default implementations for ChatAttachAlertDocumentLayout.DocumentSelectActivityDelegate.
public abstract class DocumentSelectDelegateHelper {
    /**
     * The files and send settings are dropped, so nothing is sent unless this is overridden.
     */
    public static void didSelectFiles(ChatAttachAlertDocumentLayout.DocumentSelectActivityDelegate delegateFactory, ArrayList files, boolean isScheduled, int notify, int scheduleDate, long sendPaidMessagesStars) {

    }

    public static void startDocumentSelectActivity(ChatAttachAlertDocumentLayout.DocumentSelectActivityDelegate delegateFactory) {

    }

    public static void didSelectPhotos(ChatAttachAlertDocumentLayout.DocumentSelectActivityDelegate delegateFactory) {

    }

}
