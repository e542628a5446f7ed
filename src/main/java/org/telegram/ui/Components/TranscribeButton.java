package org.telegram.ui.Components;

import org.telegram.messenger.MessageObject;

/** The voice message's transcribe button; here only the state the chat code reads. */
public class TranscribeButton {

    /** A transcription is shown for the message but the recognizer has not finished it yet. */
    public static boolean isTranscribing(MessageObject messageObject) {
        return messageObject != null && messageObject.messageOwner != null
                && messageObject.messageOwner.voiceTranscriptionOpen
                && !messageObject.messageOwner.voiceTranscriptionFinal;
    }
}
