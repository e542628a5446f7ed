package org.telegram.ui.Components;

import java.util.ArrayList;

/**
 * The attach menu's file page. Only its delegate contract is here: the page is not built yet, and
 * the delegate's default answers come from DocumentSelectDelegateHelper.
 */
public class ChatAttachAlertDocumentLayout {

    public interface DocumentSelectActivityDelegate {
        /** Files picked to send (scheduled or not, notify, schedule date, stars paid per message). */
        default void didSelectFiles(ArrayList files, boolean isScheduled, int notify, int scheduleDate, long sendPaidMessagesStars) {
            DocumentSelectDelegateHelper.didSelectFiles(this, files, isScheduled, notify, scheduleDate, sendPaidMessagesStars);
        }

        default void startDocumentSelectActivity() {
            DocumentSelectDelegateHelper.startDocumentSelectActivity(this);
        }

        default void didSelectPhotos() {
            DocumentSelectDelegateHelper.didSelectPhotos(this);
        }
    }
}
