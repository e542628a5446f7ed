/*
 * Handles the dialog picker opened from a keyboard button. Once dialogs are chosen, the captured
 * enter view, message and button go with the picker's arguments to
 * ChatActivityEnterView.onKeyboardButtonDialogsSelected, whose result is returned to the picker.
 * Story selection checks use DialogsDelegateDefaults.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

// DialogsActivityDelegate expressed as a lambda.
public final class ChatEnterViewDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final ChatActivityEnterView view;
    public final MessageObject messageObject;
    public final TLRPC.KeyboardButton button;

    public ChatEnterViewDialogsDelegate(ChatActivityEnterView view, MessageObject messageObject, TLRPC.KeyboardButton button) {
        this.view = view;
        this.messageObject = messageObject;
        this.button = button;
    }

    @Override
    public boolean canSelectStories() {
        return DialogsDelegateDefaults.canSelectStories(this);
    }

    @Override
    public boolean didSelectStories(DialogsActivity dialogsActivity) {
        return DialogsDelegateDefaults.didSelectStories(this, dialogsActivity);
    }

    /**
     * The message and button passed on are the ones captured at construction, not read from the
     * view at selection time; the picker's eight arguments follow them unchanged.
     */
    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList arrayList, CharSequence charSequence, boolean param, boolean notify, int topicId, int scheduleDate, TopicsFragment topicsFragment) {
        return ChatActivityEnterView.onKeyboardButtonDialogsSelected(view, messageObject, button, dialogsActivity, arrayList, charSequence, param, notify, topicId, scheduleDate, topicsFragment);
    }
}
