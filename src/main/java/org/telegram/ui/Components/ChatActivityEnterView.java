package org.telegram.ui.Components;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.telegram.tgnet.TLRPC;

/**
 * The chat's input panel while it edits a business chat link's prepared message: the field's text
 * against the link's saved message. The chat screen builds its own composer; ChatActivityEnterViewDelegate
 * is the contract between the composer and its chat that the record sheet
 * (com.lanmerex.record.RecordBottomDialog) reports to.
 */
public class ChatActivityEnterView extends FrameLayout {

    private final EditTextBoldCursor messageEditText;
    private TLRPC.TL_businessChatLink businessLink;

    public ChatActivityEnterView(Context context) {
        super(context);
        messageEditText = new EditTextBoldCursor(context);
        addView(messageEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    /** Edits this link's message: the field starts with it. */
    public void setBusinessLink(TLRPC.TL_businessChatLink link) {
        businessLink = link;
        messageEditText.setText(link == null ? "" : link.message);
    }

    /** Whether the field differs from the link's saved message. */
    public boolean businessLinkHasChanges() {
        if (businessLink == null) {
            return false;
        }
        String saved = businessLink.message == null ? "" : businessLink.message;
        CharSequence text = messageEditText.getText();
        return !TextUtils.equals(saved, text == null ? "" : text.toString());
    }

    public interface ChatActivityEnterViewDelegate {
        /** A message (text or voice) went out from the composer; the chat clears its input and reply. */
        void onMessageSend(CharSequence message, boolean notify, int scheduleDate);

        /** Whether a voice message may be sent as view-once in this chat. */
        default boolean onceVoiceAvailable() {
            return false;
        }
    }
}
