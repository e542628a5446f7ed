package org.telegram.ui;

import java.util.ArrayList;

import org.telegram.tgnet.TLRPC;

/**
 * The list of a forum's topics whose notifications differ from the forum's (a topic's row opens
 * ProfileNotificationsActivity with TopicNotifyExceptionDelegate). Only the list and the handler of
 * a new exception are written yet; nothing opens it so far.
 */
public class TopicsNotifySettingsFragments2 {

    /** The ids of the topics with their own notification settings, in the order they were made. */
    public final ArrayList<Integer> exceptionTopicIds = new ArrayList<>();

    /** A topic got its own notification settings: it joins the list once. */
    public static void onExceptionCreated(TopicsNotifySettingsFragments2 owner, TLRPC.TL_forumTopic topic, NotificationsSettingsActivity.NotificationException exception) {
        if (topic != null && !owner.exceptionTopicIds.contains(topic.id)) {
            owner.exceptionTopicIds.add(topic.id);
        }
    }
}
