/*
 * No-op fallbacks for MentionsContainerView.Delegate. Document selection, inline bot result
 * selection and text changes are accepted and ignored, so a delegate that relies on them reacts to
 * none of these events.
 */
package org.telegram.ui.Components;

import org.telegram.tgnet.TLRPC;

public abstract class MentionsDelegateDefaults {
    public static void onMentionDocumentSelected(MentionsContainerView.Delegate receiver, TLRPC.TL_document tL_document, String query, Object jsonParser) {
    }

    public static void onMentionResultSelected(MentionsContainerView.Delegate receiver, TLRPC.BotInlineResult resultSelected, boolean userSelect, int startLength) {
    }

    public static void onMentionTextChanged(MentionsContainerView.Delegate receiver, String text) {
    }
}
