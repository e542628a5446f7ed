/*
 * Captures everything needed to send a saved voice draft and, when run, passes it unchanged to
 * MediaController.sendDraftVoiceMessage. Apart from the DraftVoice object, it carries the same
 * context as the recorded-audio runnable: account, duration, dialog and thread ids, suggestion
 * parameters, reply message and top message, story item, and quick-reply shortcut name and id.
 */
package org.telegram.messenger;

import org.telegram.tgnet.tl.TL_stories;

public final class MediaDraftRunnable implements Runnable {
    public final MediaController controller;
    public final int account;
    /**
     * The draft is stored by reference, not copied, so run sends whatever state that DraftVoice
     * object holds at that moment.
     */
    public final MediaDataController.DraftVoice draftVoice;
    public final int duration;
    public final long dialogId;
    public final long threadId;
    public final MessageSuggestionParams suggestionParams;
    public final MessageObject replyToMessage;
    public final MessageObject replyToTopMessage;
    public final TL_stories.StoryItem storyItem;
    public final String quickReplyShortcut;
    public final int quickReplyShortcutId;

    public MediaDraftRunnable(MediaController mediaController, int account, MediaDataController.DraftVoice draftVoice, int duration, long dialogId, long threadId, MessageSuggestionParams messageSuggestionParams, MessageObject replyToMessage, MessageObject replyToTopMessage, TL_stories.StoryItem storyItem, String quickReplyShortcut, int quickReplyShortcutId) {
        this.controller = mediaController;
        this.account = account;
        this.draftVoice = draftVoice;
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
        MediaController.sendDraftVoiceMessage(this.controller, this.account, this.draftVoice, this.duration, this.dialogId, this.threadId, this.suggestionParams, this.replyToMessage, this.replyToTopMessage, this.storyItem, this.quickReplyShortcut, this.quickReplyShortcutId);
    }
}
