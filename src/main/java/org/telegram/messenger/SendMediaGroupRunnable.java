/*
 * Holds the inputs of a grouped media send, including photos, documents, poll parameters and
 * per-item lists, so the send can be deferred and run as a Runnable. run() hands all twenty-eight
 * fields, in constructor order, to the static SendMessagesHelper.performSendMediaGroup. Unlike the
 * document and resend tasks, it keeps no SendMessagesHelper instance; an AccountInstance is stored
 * and passed instead.
 */
package org.telegram.messenger;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.util.ArrayList;

import org.telegram.tgnet.tl.TL_stories;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.Components.poll.PollSendParams;

public final class SendMediaGroupRunnable implements Runnable {
    public final long dialogId;
    /**
     * Raw list; the reference is kept rather than copied, so the caller must not change it before
     * run() if the captured contents matter.
     */
    public final ArrayList photos;
    public final String path;
    public final PollSendParams pollParams;
    public final AccountInstance account;
    public final int sendType;
    public final ArrayList documents;
    public final String title;
    public final MessageObject message;
    public final MessageObject groupMessage;
    public final TL_stories.StoryItem storyItem;
    public final ChatActivity.ReplyQuote replyQuote;
    public final ArrayList entities;
    public final MessageObject replyMessage;
    public final boolean silent;
    public final boolean spoiler;
    public final int ttl;
    public final InputContentInfoCompat contentInfo;
    public final String caption;
    public final int scheduleDate;
    public final long topicId;
    public final boolean noForwards;
    public final long groupId;
    /**
     * Passed through untouched; this class never generates or alters the id.
     */
    public final long randomId;
    public final MessageSuggestionParams suggestion;
    /**
     * mediaList, optionList and extraList are three separate raw lists; nothing here checks that
     * their sizes or element types agree.
     */
    public final ArrayList mediaList;
    public final ArrayList optionList;
    public final ArrayList extraList;

    /**
     * Twenty-eight positional arguments with many same-typed neighbours, such as silent and
     * spoiler or topicId, groupId and randomId. A swapped pair compiles and quietly changes what
     * is sent.
     */
    public SendMediaGroupRunnable(long dialogId, ArrayList photos, String path, PollSendParams pollParams, AccountInstance account, int sendType, ArrayList documents, String title, MessageObject message, MessageObject groupMessage, TL_stories.StoryItem storyItem, ChatActivity.ReplyQuote replyQuote, ArrayList entities, MessageObject replyMessage, boolean silent, boolean spoiler, int ttl, InputContentInfoCompat contentInfo, String caption, int scheduleDate, long topicId, boolean noForwards, long groupId, long randomId, MessageSuggestionParams suggestion, ArrayList mediaList, ArrayList optionList, ArrayList extraList) {
        this.dialogId = dialogId;
        this.photos = photos;
        this.path = path;
        this.pollParams = pollParams;
        this.account = account;
        this.sendType = sendType;
        this.documents = documents;
        this.title = title;
        this.message = message;
        this.groupMessage = groupMessage;
        this.storyItem = storyItem;
        this.replyQuote = replyQuote;
        this.entities = entities;
        this.replyMessage = replyMessage;
        this.silent = silent;
        this.spoiler = spoiler;
        this.ttl = ttl;
        this.contentInfo = contentInfo;
        this.caption = caption;
        this.scheduleDate = scheduleDate;
        this.topicId = topicId;
        this.noForwards = noForwards;
        this.groupId = groupId;
        this.randomId = randomId;
        this.suggestion = suggestion;
        this.mediaList = mediaList;
        this.optionList = optionList;
        this.extraList = extraList;
    }

    @Override
    public final void run() {
        // Runs on whatever thread executes the Runnable; the final fields make the constructor's
        // values visible there without extra synchronization.
        SendMessagesHelper.performSendMediaGroup(dialogId, photos, path, pollParams, account, sendType, documents, title, message, groupMessage, storyItem, replyQuote, entities, replyMessage, silent, spoiler, ttl, contentInfo, caption, scheduleDate, topicId, noForwards, groupId, randomId, suggestion, mediaList, optionList, extraList);
    }
}
