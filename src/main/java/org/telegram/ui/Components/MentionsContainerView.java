package org.telegram.ui.Components;

import org.telegram.tgnet.TLRPC;

/**
 * The chat's mention, hashtag and inline-bot suggestions over the input. Only its delegate contract
 * is here: the view is not built yet, and the delegate's default answers come from
 * MentionsDelegateDefaults.
 */
public class MentionsContainerView {

    public interface Delegate {
        default void onMentionDocumentSelected(TLRPC.TL_document document, String query, Object parent) {
            MentionsDelegateDefaults.onMentionDocumentSelected(this, document, query, parent);
        }

        default void onMentionResultSelected(TLRPC.BotInlineResult result, boolean userSelect, int startLength) {
            MentionsDelegateDefaults.onMentionResultSelected(this, result, userSelect, startLength);
        }

        default void onMentionTextChanged(String text) {
            MentionsDelegateDefaults.onMentionTextChanged(this, text);
        }
    }
}
