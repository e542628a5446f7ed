package org.telegram.ui.Components;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.telegram.tgnet.TLRPC;

/**
 * The chat's input panel while it edits a business chat link's prepared message: the field's text
 * against the link's saved message.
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
}
