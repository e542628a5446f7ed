package org.telegram.messenger;

import androidx.collection.LongSparseArray;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The forum topics of one account's forum groups. Each forum's list is kept in the order the
 * server pages it (latest activity first), read first from MessagesStorage and then paged in from
 * the server (channels.getForumTopics); every change is written back to storage and announced with
 * NotificationCenter.topicsDidLoaded (chatId, true).
 */
public class TopicsController extends BaseController {

    public static final int TOPICS_PAGE_SIZE = 20;

    private final LongSparseArray<ArrayList<TLRPC.TL_forumTopic>> topicsByChatId = new LongSparseArray<>();
    private final LongSparseArray<LongSparseArray<TLRPC.TL_forumTopic>> topicsMapByChatId = new LongSparseArray<>();
    private final HashSet<Long> endReached = new HashSet<>();
    private final HashSet<Long> loading = new HashSet<>();
    private final HashSet<Long> cacheRead = new HashSet<>();

    public TopicsController(int num) {
        super(num);
    }

    private TLRPC.InputChannel inputChannel(long chatId) {
        TLRPC.TL_inputChannel input = new TLRPC.TL_inputChannel();
        input.channel_id = chatId;
        TLRPC.Chat chat = getMessagesController().getChat(chatId);
        if (chat != null) {
            input.access_hash = chat.access_hash;
        }
        return input;
    }

    /** The forum's topics loaded so far, or null before any were. */
    public ArrayList<TLRPC.TL_forumTopic> getTopics(long chatId) {
        return topicsByChatId.get(chatId);
    }

    /** A loaded topic of the forum, or null. */
    public TLRPC.TL_forumTopic findTopic(long chatId, long topicId) {
        LongSparseArray<TLRPC.TL_forumTopic> map = topicsMapByChatId.get(chatId);
        return map == null ? null : map.get(topicId);
    }

    /** True once the server said there are no more topics than those loaded. */
    public boolean endIsReached(long chatId) {
        return endReached.contains(chatId);
    }

    public boolean isLoading(long chatId) {
        return loading.contains(chatId);
    }

    /** Loads the next page of the forum's topics: the stored ones first, then from the server. */
    public void loadTopics(long chatId) {
        loadTopics(chatId, true, TOPICS_PAGE_SIZE);
    }

    public void loadTopics(long chatId, boolean fromCache, int count) {
        if (loading.contains(chatId)) {
            return;
        }
        if (fromCache && !cacheRead.contains(chatId)) {
            loading.add(chatId);
            cacheRead.add(chatId);
            getMessagesStorage().loadTopics(-chatId, new TopicsListConsumer(this, chatId, true, count));
            return;
        }
        loadTopicsFromServer(chatId, count);
    }

    private void loadTopicsFromServer(long chatId, int count) {
        if (endReached.contains(chatId)) {
            return;
        }
        loading.add(chatId);
        ArrayList<TLRPC.TL_forumTopic> loaded = topicsByChatId.get(chatId);
        // The first page from the server replaces what storage held; later pages go on after the last loaded topic.
        boolean reset = !serverPaged.contains(chatId);
        TLRPC.TL_channels_getForumTopics req = new TLRPC.TL_channels_getForumTopics();
        req.channel = inputChannel(chatId);
        req.limit = count;
        if (!reset && loaded != null && !loaded.isEmpty()) {
            TLRPC.TL_forumTopic last = loaded.get(loaded.size() - 1);
            req.offset_topic = last.id;
            req.offset_id = last.top_message;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (!(response instanceof TLRPC.TL_messages_forumTopics)) {
                AndroidUtilities.runOnUIThread(() -> loading.remove(chatId));
                return;
            }
            TLRPC.TL_messages_forumTopics res = (TLRPC.TL_messages_forumTopics) response;
            attachTopMessages(res);
            AndroidUtilities.runOnUIThread(() -> {
                getMessagesController().putUsers(res.users, false);
                getMessagesController().putChats(res.chats, false);
                serverPaged.add(chatId);
                getMessagesStorage().saveTopics(-chatId, res.topics, reset, new TopicsUpdateConsumer(this, chatId, reset, res.count));
            });
        });
    }

    private final HashSet<Long> serverPaged = new HashSet<>();

    private static void attachTopMessages(TLRPC.TL_messages_forumTopics res) {
        for (TLRPC.TL_forumTopic topic : res.topics) {
            for (TLRPC.Message message : res.messages) {
                if (message.id == topic.top_message) {
                    topic.topMessage = message;
                }
            }
        }
    }

    /**
     * The forum's stored topics have been read (TopicsListConsumer). They are shown at once; the
     * server is asked for a fresh first page of count topics when forceRefresh is set or storage
     * held none.
     */
    public static void loadTopics(TopicsController controller, long chatId, boolean forceRefresh, int count, ArrayList<TLRPC.TL_forumTopic> cached) {
        AndroidUtilities.runOnUIThread(() -> {
            controller.loading.remove(chatId);
            if (cached != null && !cached.isEmpty()) {
                controller.setTopics(chatId, cached);
                controller.getNotificationCenter().postNotificationName(NotificationCenter.topicsDidLoaded, chatId, true);
            }
            if (forceRefresh || cached == null || cached.isEmpty()) {
                controller.loadTopicsFromServer(chatId, count);
            }
        });
    }

    /**
     * Storage has taken a page from the server (TopicsUpdateConsumer) and hands back every stored
     * topic of the forum; totalCount is how many the server has, so the end is reached once that
     * many are held.
     */
    public static void onTopicsUpdated(TopicsController controller, long chatId, boolean reset, int totalCount, ArrayList<TLRPC.TL_forumTopic> stored) {
        AndroidUtilities.runOnUIThread(() -> {
            controller.loading.remove(chatId);
            ArrayList<TLRPC.TL_forumTopic> list = stored != null ? stored : new ArrayList<>();
            controller.setTopics(chatId, list);
            if (list.size() >= totalCount) {
                controller.endReached.add(chatId);
            } else {
                controller.endReached.remove(chatId);
            }
            controller.getNotificationCenter().postNotificationName(NotificationCenter.topicsDidLoaded, chatId, true);
        });
    }

    private void setTopics(long chatId, ArrayList<TLRPC.TL_forumTopic> topics) {
        ArrayList<TLRPC.TL_forumTopic> list = new ArrayList<>(topics);
        LongSparseArray<TLRPC.TL_forumTopic> map = new LongSparseArray<>();
        for (TLRPC.TL_forumTopic topic : list) {
            map.put(topic.id, topic);
        }
        topicsByChatId.put(chatId, list);
        topicsMapByChatId.put(chatId, map);
    }

    /**
     * Makes one topic of the forum available, then runs onLoaded on the UI thread: from memory,
     * else from storage, else from the server (channels.getForumTopicsByID).
     */
    public void loadTopic(long chatId, long topicId, Runnable onLoaded) {
        if (findTopic(chatId, topicId) != null) {
            if (onLoaded != null) {
                AndroidUtilities.runOnUIThread(onLoaded);
            }
            return;
        }
        getMessagesStorage().loadTopics(-chatId, new TopicsLoadConsumer(this, chatId, topicId, onLoaded));
    }

    /** The stored topics of the forum, read for loadTopic (TopicsLoadConsumer). */
    public static void onTopicsLoaded(TopicsController controller, long chatId, long topicId, Runnable onLoaded, ArrayList<TLRPC.TL_forumTopic> stored) {
        AndroidUtilities.runOnUIThread(() -> {
            if (stored != null && !stored.isEmpty() && controller.topicsByChatId.get(chatId) == null) {
                controller.setTopics(chatId, stored);
            }
            if (controller.findTopic(chatId, topicId) == null && stored != null) {
                for (TLRPC.TL_forumTopic topic : stored) {
                    if (topic.id == topicId) {
                        controller.addTopic(chatId, topic);
                    }
                }
            }
            if (controller.findTopic(chatId, topicId) != null) {
                if (onLoaded != null) {
                    onLoaded.run();
                }
                return;
            }
            TLRPC.TL_channels_getForumTopicsByID req = new TLRPC.TL_channels_getForumTopicsByID();
            req.channel = controller.inputChannel(chatId);
            req.topics.add((int) topicId);
            ConnectionsManager.getInstance(controller.currentAccount).sendRequest(req, (response, error) -> {
                ArrayList<TLRPC.TL_forumTopic> found = new ArrayList<>();
                if (response instanceof TLRPC.TL_messages_forumTopics) {
                    attachTopMessages((TLRPC.TL_messages_forumTopics) response);
                    found.addAll(((TLRPC.TL_messages_forumTopics) response).topics);
                }
                controller.getMessagesStorage().saveTopics(-chatId, found, false, new TopicsCallbackConsumer(controller, chatId, topicId, onLoaded));
            });
        });
    }

    /**
     * A topic asked for by loadTopic came from the server and was stored (TopicsCallbackConsumer):
     * it joins the loaded topics and onLoaded runs, also when the server had no such topic.
     */
    public static void loadTopicsCallback(TopicsController controller, long chatId, long topicId, Runnable onLoaded, ArrayList<TLRPC.TL_forumTopic> stored) {
        AndroidUtilities.runOnUIThread(() -> {
            if (stored != null) {
                for (TLRPC.TL_forumTopic topic : stored) {
                    if (topic.id == topicId && controller.findTopic(chatId, topicId) == null) {
                        controller.addTopic(chatId, topic);
                        controller.getNotificationCenter().postNotificationName(NotificationCenter.topicsDidLoaded, chatId, true);
                    }
                }
            }
            if (onLoaded != null) {
                onLoaded.run();
            }
        });
    }

    private void addTopic(long chatId, TLRPC.TL_forumTopic topic) {
        ArrayList<TLRPC.TL_forumTopic> list = topicsByChatId.get(chatId);
        if (list == null) {
            topicsByChatId.put(chatId, list = new ArrayList<>());
            topicsMapByChatId.put(chatId, new LongSparseArray<>());
        }
        list.add(topic);
        topicsMapByChatId.get(chatId).put(topic.id, topic);
    }

    /**
     * Finds the forum's topics whose title holds query on the server; onResult gets them on the UI
     * thread (empty on failure). Returns the request id, for cancelRequest.
     */
    public int searchTopics(long chatId, String query, Utilities.Callback<ArrayList<TLRPC.TL_forumTopic>> onResult) {
        TLRPC.TL_channels_getForumTopics req = new TLRPC.TL_channels_getForumTopics();
        req.channel = inputChannel(chatId);
        req.q = query;
        req.flags |= 1;
        req.limit = TOPICS_PAGE_SIZE;
        return ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            ArrayList<TLRPC.TL_forumTopic> topics = new ArrayList<>();
            if (response instanceof TLRPC.TL_messages_forumTopics) {
                TLRPC.TL_messages_forumTopics res = (TLRPC.TL_messages_forumTopics) response;
                attachTopMessages(res);
                topics.addAll(res.topics);
            }
            AndroidUtilities.runOnUIThread(() -> onResult.run(topics));
        });
    }

    /**
     * Opens a new topic in the forum (channels.createForumTopic). The topic, made from the service
     * message that opened it, goes first in the loaded list and into storage, topicsDidLoaded is
     * posted and onCreated gets it on the UI thread (null on failure).
     */
    public void createTopic(long chatId, String title, int iconColor, long iconEmojiId, Utilities.Callback<TLRPC.TL_forumTopic> onCreated) {
        TLRPC.TL_channels_createForumTopic req = new TLRPC.TL_channels_createForumTopic();
        req.channel = inputChannel(chatId);
        req.title = title;
        req.icon_color = iconColor;
        req.icon_emoji_id = iconEmojiId;
        req.random_id = Utilities.random.nextLong();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            TLRPC.TL_forumTopic created = null;
            if (response instanceof TLRPC.Updates) {
                TLRPC.Updates updates = (TLRPC.Updates) response;
                for (TLRPC.Update update : updates.updates) {
                    TLRPC.Message message = update.message;
                    if (message != null && message.action instanceof TLRPC.TL_messageActionTopicCreate) {
                        TLRPC.TL_messageActionTopicCreate action = (TLRPC.TL_messageActionTopicCreate) message.action;
                        created = new TLRPC.TL_forumTopic();
                        created.id = message.id;
                        created.date = message.date;
                        created.title = action.title;
                        created.icon_color = action.icon_color;
                        created.icon_emoji_id = action.icon_emoji_id;
                        created.from_id = message.from_id;
                        created.top_message = message.id;
                        created.topMessage = message;
                    }
                }
                getMessagesController().processUpdates(updates, false);
            }
            TLRPC.TL_forumTopic topic = created;
            AndroidUtilities.runOnUIThread(() -> {
                if (topic != null) {
                    ArrayList<TLRPC.TL_forumTopic> list = topicsByChatId.get(chatId);
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    ArrayList<TLRPC.TL_forumTopic> updated = new ArrayList<>(list);
                    updated.add(0, topic);
                    setTopics(chatId, updated);
                    ArrayList<TLRPC.TL_forumTopic> one = new ArrayList<>();
                    one.add(topic);
                    getMessagesStorage().saveTopics(-chatId, one, false, null);
                    getNotificationCenter().postNotificationName(NotificationCenter.topicsDidLoaded, chatId, true);
                }
                if (onCreated != null) {
                    onCreated.run(topic);
                }
            });
        });
    }

    /** Shows a forum as one chat of messages (true) or as its topics list, kept per forum. */
    public void toggleViewForumAsMessages(long chatId, boolean asMessages) {
        MessagesController.getMainSettings(currentAccount).edit().putBoolean("forumAsMessages_" + chatId, asMessages).apply();
    }

    /** Closes (or reopens) a topic (channels.editForumTopic closed); the loaded topic follows. */
    public void toggleCloseTopic(long chatId, long topicId, boolean close) {
        TLRPC.TL_forumTopic topic = findTopic(chatId, topicId);
        boolean wasClosed = topic != null && topic.closed;
        if (topic != null) {
            topic.closed = close;
            saveTopicState(chatId, topic);
        }
        TLRPC.TL_channels_editForumTopic req = new TLRPC.TL_channels_editForumTopic();
        req.channel = getMessagesController().getInputChannel(chatId);
        req.topic_id = (int) topicId;
        req.closed = close;
        req.flags |= 4;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                getMessagesController().processUpdates((TLRPC.Updates) response, false);
            } else if (error != null && topic != null) {
                AndroidUtilities.runOnUIThread(() -> {
                    if (topic.closed == close) {
                        topic.closed = wasClosed;
                        saveTopicState(chatId, topic);
                    }
                });
            }
        });
    }

    private void saveTopicState(long chatId, TLRPC.TL_forumTopic topic) {
        ArrayList<TLRPC.TL_forumTopic> one = new ArrayList<>();
        one.add(topic);
        getMessagesStorage().saveTopics(-chatId, one, false, null);
        getNotificationCenter().postNotificationName(NotificationCenter.topicsDidLoaded, chatId, true);
    }
}
