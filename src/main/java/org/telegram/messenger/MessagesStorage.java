package org.telegram.messenger;

/**
 * The account's local message store. Here only its small callback type, which dialogs use to hand
 * back the button a user chose.
 */
public class MessagesStorage {

    public interface IntCallback {
        void run(int param);
    }

    public interface StringCallback {
        void run(String param);
    }

    public interface BooleanCallback {
        void run(boolean param);
    }

    private static final MessagesStorage[] Instance = new MessagesStorage[UserConfig.MAX_ACCOUNT_COUNT];

    public static MessagesStorage getInstance(int num) {
        MessagesStorage localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesStorage.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesStorage(num);
                }
            }
        }
        return localInstance;
    }

    private final int currentAccount;
    /** The one thread the account's storage work runs on, in order. */
    private final DispatchQueue storageQueue;

    public MessagesStorage(int instance) {
        currentAccount = instance;
        storageQueue = new DispatchQueue("storageQueue_" + instance);
    }

    public DispatchQueue getStorageQueue() {
        return storageQueue;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    /** A dialog, or one forum topic of it (topicId 0 is the dialog itself), as the dialog pickers hand it back. */
    public static class TopicKey {
        public long dialogId;
        public long topicId;

        public static TopicKey of(long dialogId, long topicId) {
            TopicKey key = new TopicKey();
            key.dialogId = dialogId;
            key.topicId = topicId;
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof TopicKey)) {
                return false;
            }
            TopicKey other = (TopicKey) o;
            return dialogId == other.dialogId && topicId == other.topicId;
        }

        @Override
        public int hashCode() {
            return java.util.Objects.hash(dialogId, topicId);
        }
    }
    /** Stored forum topics by dialog id, in list order. Touched on the storage queue only. */
    private final java.util.HashMap<Long, java.util.ArrayList<org.telegram.tgnet.TLRPC.TL_forumTopic>> topicsByDialog = new java.util.HashMap<>();

    /** Reads the forum's stored topics on the storage queue and hands a copy (empty when none) to onLoaded there. */
    public void loadTopics(long dialogId, java.util.function.Consumer<java.util.ArrayList<org.telegram.tgnet.TLRPC.TL_forumTopic>> onLoaded) {
        storageQueue.postRunnable(() -> {
            java.util.ArrayList<org.telegram.tgnet.TLRPC.TL_forumTopic> stored = topicsByDialog.get(dialogId);
            onLoaded.accept(stored == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(stored));
        });
    }

    /**
     * Stores topics of a forum on the storage queue: replace drops what was stored first, otherwise
     * a topic already stored is updated in place and a new one is added at the end. onSaved, if
     * given, then gets a copy of everything stored for the forum.
     */
    public void saveTopics(long dialogId, java.util.ArrayList<org.telegram.tgnet.TLRPC.TL_forumTopic> topics, boolean replace,
                           java.util.function.Consumer<java.util.ArrayList<org.telegram.tgnet.TLRPC.TL_forumTopic>> onSaved) {
        java.util.ArrayList<org.telegram.tgnet.TLRPC.TL_forumTopic> incoming = new java.util.ArrayList<>(topics);
        storageQueue.postRunnable(() -> {
            java.util.ArrayList<org.telegram.tgnet.TLRPC.TL_forumTopic> stored = topicsByDialog.get(dialogId);
            if (stored == null || replace) {
                topicsByDialog.put(dialogId, stored = new java.util.ArrayList<>());
            }
            for (org.telegram.tgnet.TLRPC.TL_forumTopic topic : incoming) {
                int at = -1;
                for (int i = 0; i < stored.size(); i++) {
                    if (stored.get(i).id == topic.id) {
                        at = i;
                        break;
                    }
                }
                if (at >= 0) {
                    stored.set(at, topic);
                } else {
                    stored.add(topic);
                }
            }
            if (onSaved != null) {
                onSaved.accept(new java.util.ArrayList<>(stored));
            }
        });
    }


    /**
     * Keeps the transcription of a voice message (dialogId, messageId) on the storage thread, in the
     * account's own preferences file, so it outlives the message object on screen.
     */
    public void updateMessageVoiceTranscription(long dialogId, int messageId, String text, org.telegram.tgnet.TLRPC.Message message) {
        boolean isFinal = message != null && message.voiceTranscriptionFinal;
        storageQueue.postRunnable(() -> ApplicationLoader.applicationContext
                .getSharedPreferences("voice_transcriptions" + currentAccount, android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(dialogId + "_" + messageId, text)
                .putBoolean(dialogId + "_" + messageId + "_final", isFinal)
                .commit());
    }

    /** Users and chats kept by the store, by id. Touched on the storage queue only. */
    private final java.util.HashMap<Long, org.telegram.tgnet.TLRPC.User> storedUsers = new java.util.HashMap<>();
    private final java.util.HashMap<Long, org.telegram.tgnet.TLRPC.Chat> storedChats = new java.util.HashMap<>();

    /**
     * Stores users and chats (either list may be null) on the storage queue, replacing what was
     * stored under the same ids. The transaction flags of the messenger's SQLite store have no
     * meaning for this in-memory store.
     */
    public void putUsersAndChats(java.util.List<org.telegram.tgnet.TLRPC.User> users, java.util.List<org.telegram.tgnet.TLRPC.Chat> chats,
                                 boolean withTransaction, boolean useQueue) {
        java.util.ArrayList<org.telegram.tgnet.TLRPC.User> u = users == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(users);
        java.util.ArrayList<org.telegram.tgnet.TLRPC.Chat> c = chats == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(chats);
        Runnable store = () -> {
            for (org.telegram.tgnet.TLRPC.User user : u) {
                storedUsers.put(user.id, user);
            }
            for (org.telegram.tgnet.TLRPC.Chat chat : c) {
                storedChats.put(chat.id, chat);
            }
        };
        if (useQueue) {
            storageQueue.postRunnable(store);
        } else {
            store.run();
        }
    }

    /**
     * Keeps the message's local-only params (its detected language and its translation, summary and
     * summary translation, with their languages and flags) on the storage thread, in the account's
     * own preferences file under dialogId_messageId, replacing what was kept for that message.
     */
    public void updateMessageCustomParams(long dialogId, org.telegram.tgnet.TLRPC.Message message) {
        if (message == null) {
            return;
        }
        org.json.JSONObject params = new org.json.JSONObject();
        try {
            params.put("originalLanguage", message.originalLanguage);
            params.put("translatedToLanguage", message.translatedToLanguage);
            params.put("translatedText", message.translatedText != null ? message.translatedText.text : null);
            params.put("translatedTextFlag", message.translatedTextFlag);
            params.put("summarizedOpen", message.summarizedOpen);
            params.put("summaryText", message.summaryText != null ? message.summaryText.text : null);
            params.put("translatedSummaryText", message.translatedSummaryText != null ? message.translatedSummaryText.text : null);
            params.put("translatedSummaryLanguage", message.translatedSummaryLanguage);
        } catch (org.json.JSONException e) {
            FileLog.e(e);
            return;
        }
        String key = dialogId + "_" + message.id;
        String value = params.toString();
        storageQueue.postRunnable(() -> ApplicationLoader.applicationContext
                .getSharedPreferences("message_params" + currentAccount, android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(key, value)
                .commit());
    }

    /**
     * The stored chat with this id, read on the storage queue while the caller waits (at once when
     * the caller is that queue); null when none is stored or the wait is interrupted.
     */
    public org.telegram.tgnet.TLRPC.Chat getChatSync(long chatId) {
        return readSync(() -> storedChats.get(chatId));
    }

    /** Runs the read on the storage queue and waits for it (runs it at once on that queue); null if interrupted. */
    private <T> T readSync(java.util.function.Supplier<T> read) {
        if (Thread.currentThread() == storageQueue) {
            return read.get();
        }
        java.util.concurrent.atomic.AtomicReference<T> result = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        storageQueue.postRunnable(() -> {
            result.set(read.get());
            latch.countDown();
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            FileLog.e(e);
            return null;
        }
        return result.get();
    }

    /** The stored users among these ids (ids with none stored are skipped), read like getChatSync. */
    public java.util.ArrayList<org.telegram.tgnet.TLRPC.User> getUsers(java.util.ArrayList<Long> userIds) {
        java.util.ArrayList<org.telegram.tgnet.TLRPC.User> result = new java.util.ArrayList<>();
        getUsersInternal(userIds, result);
        return result;
    }

    /** Adds the stored users among these ids to result. */
    public void getUsersInternal(java.util.ArrayList<Long> userIds, java.util.ArrayList<org.telegram.tgnet.TLRPC.User> result) {
        java.util.ArrayList<org.telegram.tgnet.TLRPC.User> found = readSync(() -> {
            java.util.ArrayList<org.telegram.tgnet.TLRPC.User> list = new java.util.ArrayList<>();
            for (Long id : userIds) {
                org.telegram.tgnet.TLRPC.User user = id == null ? null : storedUsers.get(id);
                if (user != null) {
                    list.add(user);
                }
            }
            return list;
        });
        if (found != null) {
            result.addAll(found);
        }
    }

    /** The stored chats among these (positive) chat ids. */
    public java.util.ArrayList<org.telegram.tgnet.TLRPC.Chat> getChats(java.util.ArrayList<Long> chatIds) {
        java.util.ArrayList<org.telegram.tgnet.TLRPC.Chat> found = readSync(() -> {
            java.util.ArrayList<org.telegram.tgnet.TLRPC.Chat> list = new java.util.ArrayList<>();
            for (Long id : chatIds) {
                org.telegram.tgnet.TLRPC.Chat chat = id == null ? null : storedChats.get(id);
                if (chat != null) {
                    list.add(chat);
                }
            }
            return list;
        });
        return found == null ? new java.util.ArrayList<>() : found;
    }

    /** Secret chats kept by the store, by id (putEncryptedChat). */
    private final java.util.HashMap<Integer, org.telegram.tgnet.TLRPC.EncryptedChat> storedEncryptedChats = new java.util.HashMap<>();

    public void putEncryptedChat(org.telegram.tgnet.TLRPC.EncryptedChat chat) {
        storageQueue.postRunnable(() -> storedEncryptedChats.put(chat.id, chat));
    }

    /**
     * Adds to result the stored secret chats whose ids are in the comma-separated list, and to
     * usersToLoad the ids of their peers that the store has no user for.
     */
    public void getEncryptedChatsInternal(String ids, java.util.ArrayList<org.telegram.tgnet.TLRPC.EncryptedChat> result,
                                          java.util.ArrayList<Long> usersToLoad) {
        java.util.ArrayList<Object[]> found = readSync(() -> {
            java.util.ArrayList<Object[]> list = new java.util.ArrayList<>();
            for (String part : ids.split(",")) {
                if (part.trim().isEmpty()) {
                    continue;
                }
                org.telegram.tgnet.TLRPC.EncryptedChat chat = storedEncryptedChats.get(Integer.parseInt(part.trim()));
                if (chat != null) {
                    list.add(new Object[]{chat, storedUsers.containsKey(chat.user_id)});
                }
            }
            return list;
        });
        if (found == null) {
            return;
        }
        for (Object[] entry : found) {
            org.telegram.tgnet.TLRPC.EncryptedChat chat = (org.telegram.tgnet.TLRPC.EncryptedChat) entry[0];
            result.add(chat);
            if (!(Boolean) entry[1] && !usersToLoad.contains(chat.user_id)) {
                usersToLoad.add(chat.user_id);
            }
        }
    }
}
