/*
 * Helpers for chats of a forum opened in one of its topics.
 */
package org.telegram.ui.Components.Forum;

import org.telegram.messenger.MessagesStorage;
import org.telegram.ui.ChatActivity;

public class ForumUtilities {

    /** Opens the chat in the topic the key names: what the chat then sends (its forward panel) goes to that topic. */
    public static void applyTopic(ChatActivity chatActivity, MessagesStorage.TopicKey topicKey) {
        chatActivity.topicId = topicKey.topicId;
    }

    /** A topic's icon without an emoji: a bubble in the topic's colour (isDialog: the same in chat-list size). */
    public static android.graphics.drawable.Drawable createTopicDrawable(org.telegram.tgnet.TLRPC.TL_forumTopic topic, boolean isDialog) {
        return new ForumBubbleDrawable(topic == null ? 0 : topic.icon_color);
    }
}
