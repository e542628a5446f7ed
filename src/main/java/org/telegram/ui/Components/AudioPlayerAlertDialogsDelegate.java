/*
 * Carries an AudioPlayerAlert and the list, document and message captured at creation into the
 * dialog picker. When dialogs are chosen, all of these plus the picker's arguments reach
 * AudioPlayerAlert.onForwardDialogsSelected, and its boolean becomes the picker's answer. Story
 * selection queries fall through to DialogsDelegateDefaults.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

import org.telegram.messenger.MessageObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.DialogsDelegateDefaults;
import org.telegram.ui.TopicsFragment;

// DialogsActivityDelegate expressed as a lambda.
public final class AudioPlayerAlertDialogsDelegate implements DialogsActivity.DialogsActivityDelegate {
    public final AudioPlayerAlert alert;
    public final ArrayList list;
    public final TLRPC.TL_document document;
    public final MessageObject messageObject;

    public AudioPlayerAlertDialogsDelegate(AudioPlayerAlert alert, ArrayList list, TLRPC.TL_document document, MessageObject messageObject) {
        this.alert = alert;
        this.list = list;
        this.document = document;
        this.messageObject = messageObject;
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
     * The four captured fields come first, in constructor order, followed by the picker's eight
     * arguments unchanged, including the topic id and schedule date.
     */
    @Override
    public final boolean didSelectDialogs(DialogsActivity dialogsActivity, ArrayList arrayList, CharSequence charSequence, boolean param, boolean notify, int topicId, int scheduleDate, TopicsFragment topicsFragment) {
        return AudioPlayerAlert.onForwardDialogsSelected(alert, list, document, messageObject, dialogsActivity, arrayList, charSequence, param, notify, topicId, scheduleDate, topicsFragment);
    }
}
