package org.telegram.ui.Components;

import java.util.ArrayList;

/**
 * The attach menu's file page. Only its delegate contract and the send of the files picked
 * (handleCallbackResult, which DocumentLayoutCallback runs) are here: nothing opens the page yet,
 * and the delegate's default answers come from DocumentSelectDelegateHelper.
 */
public class ChatAttachAlertDocumentLayout {

    final ChatAttachAlert parentAlert;

    public ChatAttachAlertDocumentLayout(ChatAttachAlert alert) {
        parentAlert = alert;
    }

    /**
     * The paid-message price is settled (stars per message; the stand-in server charges none, as
     * for the contact page): the files at paths go to the chat, the caption with the first, and the
     * attach menu closes. The page picks no other kinds of item, so the other two lists stay unsent.
     */
    public static void handleCallbackResult(ChatAttachAlertDocumentLayout layout, ArrayList paths, String caption, ArrayList secondList, ArrayList thirdList, boolean notify, int scheduleDate, long effectId, boolean invertMedia, Long price) {
        layout.parentAlert.dismiss();
        layout.parentAlert.sendFiles(paths, caption, notify, scheduleDate);
    }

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
