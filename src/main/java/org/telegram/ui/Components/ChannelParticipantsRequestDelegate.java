/*
 * Holds the full state of a pending participant lookup and, when the network request completes,
 * passes all of it plus the response and error to AlertsCreator.processParticipantResponse. The
 * twenty fields are only stored here. Arrays such as ids, counts, participants, dialogs and
 * sparseArrays are held by reference, so changes the handler or another holder makes to them are
 * visible to both.
 */
package org.telegram.ui.Components;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.ui.ActionBar.BaseFragment;

// RequestDelegate expressed as a lambda.
public final class ChannelParticipantsRequestDelegate implements RequestDelegate {
    public final int[] ids;
    public final int[] counts;
    public final int index;
    public final org.telegram.tgnet.TLRPC.ChannelParticipant[] participants;
    public final int participantCount;
    public final org.telegram.ui.ActionBar.AlertDialog[] dialogs;
    public final BaseFragment fragment;
    public final org.telegram.tgnet.TLRPC.User user;
    public final org.telegram.tgnet.TLRPC.Chat chat;
    public final org.telegram.tgnet.TLRPC.EncryptedChat encryptedChat;
    public final org.telegram.tgnet.TLRPC.ChatFull chatFull;
    public final long dialogId;
    public final org.telegram.messenger.MessageObject messageObject;
    public final android.util.SparseArray[] sparseArrays;
    public final org.telegram.messenger.MessageObject.GroupedMessages groupedMessages;
    public final int flags;
    public final int mode;
    /**
     * onSuccess and onFailure are never run here; they are only passed on for the handler to use.
     */
    public final Runnable onSuccess;
    public final Runnable onFailure;
    public final org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider;

    /**
     * Arguments map one to one onto the fields in the same order that run passes them on, so a new
     * value must be added to the field list, this constructor and the run call consistently.
     */
    public ChannelParticipantsRequestDelegate(int[] ids, int[] counts, int index, org.telegram.tgnet.TLRPC.ChannelParticipant[] participants, int participantCount, org.telegram.ui.ActionBar.AlertDialog[] dialogs,
                                              BaseFragment fragment, org.telegram.tgnet.TLRPC.User user, org.telegram.tgnet.TLRPC.Chat chat, org.telegram.tgnet.TLRPC.EncryptedChat encryptedChat,
                                              org.telegram.tgnet.TLRPC.ChatFull chatFull, long dialogId, org.telegram.messenger.MessageObject messageObject, android.util.SparseArray[] sparseArrays,
                                              org.telegram.messenger.MessageObject.GroupedMessages groupedMessages, int flags, int mode, Runnable onSuccess, Runnable onFailure,
                                              org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider) {
        this.ids = ids;
        this.counts = counts;
        this.index = index;
        this.participants = participants;
        this.participantCount = participantCount;
        this.dialogs = dialogs;
        this.fragment = fragment;
        this.user = user;
        this.chat = chat;
        this.encryptedChat = encryptedChat;
        this.chatFull = chatFull;
        this.dialogId = dialogId;
        this.messageObject = messageObject;
        this.sparseArrays = sparseArrays;
        this.groupedMessages = groupedMessages;
        this.flags = flags;
        this.mode = mode;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.resourcesProvider = resourcesProvider;
    }

    /**
     * Response and error are forwarded as received and come last in the argument list; any check
     * of which one is set happens in the handler, not here.
     */
    @Override
    public final void run(org.telegram.tgnet.TLObject response, org.telegram.tgnet.TLRPC.TL_error error) {
        AlertsCreator.processParticipantResponse(ids, counts, index, participants, participantCount, dialogs, fragment, user, chat, encryptedChat, chatFull, dialogId, messageObject, sparseArrays, groupedMessages, flags, mode, onSuccess, onFailure, resourcesProvider, response, error);
    }
}
