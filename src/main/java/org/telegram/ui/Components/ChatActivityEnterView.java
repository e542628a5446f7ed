package org.telegram.ui.Components;

/**
 * The chat's composer. Here the composer's input panel is built by ChatActivity itself; this class
 * holds the contract between the composer and its chat screen that the record sheet
 * (com.lanmerex.record.RecordBottomDialog) reports to.
 */
public class ChatActivityEnterView {

    public interface ChatActivityEnterViewDelegate {
        /** A message (text or voice) went out from the composer; the chat clears its input and reply. */
        void onMessageSend(CharSequence message, boolean notify, int scheduleDate);

        /** Whether a voice message may be sent as view-once in this chat. */
        default boolean onceVoiceAvailable() {
            return false;
        }
    }
}
