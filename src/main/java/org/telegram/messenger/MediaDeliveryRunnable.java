/*
 * Packages everything needed to send a recorded audio message so the send can run wherever this
 * Runnable is executed. The constructor captures the controller, account, duration, target dialog
 * and thread ids, suggestion parameters, the reply message and reply top message, a story item,
 * and the quick-reply shortcut name and id. run passes them unchanged to
 * MediaController.sendRecordedAudio.
 */
package org.telegram.messenger;

import org.telegram.tgnet.tl.TL_stories;

public final class MediaDeliveryRunnable implements Runnable {
    public final MediaController controller;
    public final int account;
    public final int duration;
    public final long dialogId;
    public final long threadId;
    public final MessageSuggestionParams suggestionParams;
    public final MessageObject replyToMessage;
    public final MessageObject replyToTopMessage;
    public final TL_stories.StoryItem storyItem;
    public final String quickReplyShortcut;
    public final int quickReplyShortcutId;

    public MediaDeliveryRunnable(MediaController mediaController, int account, int duration, long dialogId, long threadId, MessageSuggestionParams messageSuggestionParams, MessageObject replyToMessage, MessageObject replyToTopMessage, TL_stories.StoryItem storyItem, String quickReplyShortcut, int quickReplyShortcutId) {
        this.controller = mediaController;
        this.account = account;
        this.duration = duration;
        this.dialogId = dialogId;
        this.threadId = threadId;
        this.suggestionParams = messageSuggestionParams;
        this.replyToMessage = replyToMessage;
        this.replyToTopMessage = replyToTopMessage;
        this.storyItem = storyItem;
        this.quickReplyShortcut = quickReplyShortcut;
        this.quickReplyShortcutId = quickReplyShortcutId;
    }

    @Override
    public final void run() {
        // Because the fields are final, the call uses the values captured at construction even if
        // the caller's variables change later. Object fields such as the reply messages are
        // references, though, so changes made to those objects are seen.
        MediaController.sendRecordedAudio(this.controller, this.account, this.duration, this.dialogId, this.threadId, this.suggestionParams, this.replyToMessage, this.replyToTopMessage, this.storyItem, this.quickReplyShortcut, this.quickReplyShortcutId);
    }
}
