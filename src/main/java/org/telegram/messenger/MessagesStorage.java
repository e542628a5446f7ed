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
     * stored under the same ids, in memory and in the users and chats tables of getDatabase().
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
            writeUsersAndChats(u, c);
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

    /** The account's SQLite store; opened (and its tables made) on first use. */
    private org.telegram.SQLite.SQLiteDatabase database;

    /**
     * The account's SQLite database (files/messages.db, files/account{n}/messages.db for the other
     * accounts), opened on first use with the tables the store writes: messages_v2 (one row a
     * message, its TL object in data), randoms_v2, chats, users, dialogs, scheduled_messages_v2, the
     * hole tables, media_v4, enc_tasks_v4 and hashtag_recent_v2.
     */
    public org.telegram.SQLite.SQLiteDatabase getDatabase() {
        synchronized (this) {
            if (database == null) {
                java.io.File dir = ApplicationLoader.applicationContext.getFilesDir();
                if (currentAccount != 0) {
                    dir = new java.io.File(dir, "account" + currentAccount);
                }
                try {
                    database = new org.telegram.SQLite.SQLiteDatabase(new java.io.File(dir, "messages.db").getPath());
                    String[] tables = {
                            "CREATE TABLE IF NOT EXISTS messages_v2(mid INTEGER, uid INTEGER, read_state INTEGER, send_state INTEGER, date INTEGER, data BLOB, ttl INTEGER, media INTEGER, replydata BLOB, imp INTEGER, mention INTEGER, forwards INTEGER, replies_data BLOB, custom_params BLOB, group_id INTEGER, is_channel INTEGER, PRIMARY KEY(mid, uid))",
                            "CREATE INDEX IF NOT EXISTS uid_date_messages_v2 ON messages_v2(uid, date)",
                            "CREATE INDEX IF NOT EXISTS is_channel_date_messages_v2 ON messages_v2(is_channel, date)",
                            "CREATE TABLE IF NOT EXISTS randoms_v2(random_id INTEGER, mid INTEGER, uid INTEGER, PRIMARY KEY(random_id, mid, uid))",
                            "CREATE TABLE IF NOT EXISTS chats(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)",
                            "CREATE TABLE IF NOT EXISTS users(uid INTEGER PRIMARY KEY, name TEXT, data BLOB)",
                            "CREATE TABLE IF NOT EXISTS dialogs(did INTEGER PRIMARY KEY, date INTEGER, last_mid INTEGER)",
                            "CREATE TABLE IF NOT EXISTS scheduled_messages_v2(mid INTEGER, uid INTEGER, date INTEGER, data BLOB, PRIMARY KEY(mid, uid))",
                            "CREATE TABLE IF NOT EXISTS messages_holes(uid INTEGER, start INTEGER, end INTEGER, PRIMARY KEY(uid, start))",
                            "CREATE TABLE IF NOT EXISTS media_holes_v2(uid INTEGER, type INTEGER, start INTEGER, end INTEGER, PRIMARY KEY(uid, type, start))",
                            "CREATE TABLE IF NOT EXISTS media_v4(mid INTEGER, uid INTEGER, date INTEGER, type INTEGER, data BLOB, PRIMARY KEY(mid, uid, type))",
                            "CREATE TABLE IF NOT EXISTS enc_tasks_v4(mid INTEGER, uid INTEGER, date INTEGER, media INTEGER, PRIMARY KEY(mid, uid, media))",
                            "CREATE TABLE IF NOT EXISTS hashtag_recent_v2(id TEXT PRIMARY KEY, date INTEGER)"
                    };
                    for (String sql : tables) {
                        database.executeFast(sql).stepThis().dispose();
                    }
                } catch (org.telegram.SQLite.SQLiteException e) {
                    FileLog.e(e);
                    throw new IllegalStateException(e);
                }
            }
            return database;
        }
    }

    /** Reports a failure of a database read or write; the caller goes on with the next row. */
    public void checkSQLException(Throwable e) {
        FileLog.e(e);
    }

    public UserConfig getUserConfig() {
        return UserConfig.getInstance(currentAccount);
    }

    public AccountInstance getAccountInstance() {
        return AccountInstance.getInstance(currentAccount);
    }

    /** A TL object as the blob the tables keep: its serialized bytes. */
    private static org.telegram.tgnet.NativeByteBuffer toBuffer(org.telegram.tgnet.TLObject object) {
        org.telegram.tgnet.NativeByteBuffer data = new org.telegram.tgnet.NativeByteBuffer(object.getObjectSize());
        object.serializeToStream(data);
        return data;
    }

    /** Writes users and chats into the users and chats tables, replacing rows of the same id. */
    private void writeUsersAndChats(java.util.List<org.telegram.tgnet.TLRPC.User> users, java.util.List<org.telegram.tgnet.TLRPC.Chat> chats) {
        try {
            org.telegram.SQLite.SQLiteDatabase db = getDatabase();
            if (!users.isEmpty()) {
                org.telegram.SQLite.SQLitePreparedStatement state = db.executeFast("REPLACE INTO users VALUES(?, ?, ?)");
                for (org.telegram.tgnet.TLRPC.User user : users) {
                    state.requery();
                    state.bindLong(1, user.id);
                    state.bindString(2, ((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name)).trim().toLowerCase());
                    state.bindByteBuffer(3, toBuffer(user));
                    state.step();
                }
                state.dispose();
            }
            if (!chats.isEmpty()) {
                org.telegram.SQLite.SQLitePreparedStatement state = db.executeFast("REPLACE INTO chats VALUES(?, ?, ?)");
                for (org.telegram.tgnet.TLRPC.Chat chat : chats) {
                    state.requery();
                    state.bindLong(1, chat.id);
                    state.bindString(2, chat.title == null ? "" : chat.title.toLowerCase());
                    state.bindByteBuffer(3, toBuffer(chat));
                    state.step();
                }
                state.dispose();
            }
        } catch (Exception e) {
            checkSQLException(e);
        }
    }

    /**
     * Writes messages of one dialog into messages_v2 (scheduled_messages_v2 when mode is 1),
     * replacing rows of the same id, with their random ids in randoms_v2. A channel's messages carry
     * the channel id in is_channel. With createDialog the dialog's row in dialogs points at its
     * newest message unless it already holds a newer one. Runs on the calling thread.
     */
    private void writeMessages(java.util.List<org.telegram.tgnet.TLRPC.Message> messages, long dialogId, boolean createDialog, int mode) throws org.telegram.SQLite.SQLiteException {
        org.telegram.SQLite.SQLiteDatabase db = getDatabase();
        long clientUserId = getUserConfig().getClientUserId();
        org.telegram.SQLite.SQLitePreparedStatement state = mode == 1
                ? db.executeFast("REPLACE INTO scheduled_messages_v2 VALUES(?, ?, ?, ?)")
                : db.executeFast("REPLACE INTO messages_v2 VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        org.telegram.SQLite.SQLitePreparedStatement randoms = db.executeFast("REPLACE INTO randoms_v2 VALUES(?, ?, ?)");
        org.telegram.tgnet.TLRPC.Message newest = null;
        for (org.telegram.tgnet.TLRPC.Message message : messages) {
            long uid = dialogId != 0 ? dialogId : MessageObject.getDialogId(message);
            org.telegram.tgnet.NativeByteBuffer data = new org.telegram.tgnet.NativeByteBuffer(message.getObjectSize() + 4 + (message.attachPath == null ? 0 : message.attachPath.length() * 4 + 8));
            message.serializeToStream(data);
            if (isOwnMessage(message, clientUserId)) {
                data.writeString(message.attachPath == null ? "" : message.attachPath);
            }
            state.requery();
            state.bindInteger(1, message.id);
            state.bindLong(2, uid);
            if (mode == 1) {
                state.bindInteger(3, message.date);
                state.bindByteBuffer(4, data);
            } else {
                state.bindInteger(3, MessageObject.getUnreadFlags(message));
                state.bindInteger(4, message.send_state);
                state.bindInteger(5, message.date);
                state.bindByteBuffer(6, data);
                state.bindInteger(7, message.ttl);
                state.bindInteger(8, (message.flags & org.telegram.tgnet.TLRPC.MESSAGE_FLAG_HAS_VIEWS) != 0 ? message.views : 0);
                if (message.replyMessage != null) {
                    state.bindByteBuffer(9, toBuffer(message.replyMessage));
                } else {
                    state.bindNull(9);
                }
                state.bindInteger(10, message.stickerVerified == 0 ? 1 : message.stickerVerified == 2 ? 2 : 0);
                state.bindInteger(11, message.mentioned ? 1 : 0);
                state.bindInteger(12, message.forwards);
                if (message.replies != null) {
                    state.bindByteBuffer(13, toBuffer(message.replies));
                } else {
                    state.bindNull(13);
                }
                org.telegram.tgnet.NativeByteBuffer params = MessageCustomParamsHelper.writeLocalParams(message);
                if (params != null) {
                    state.bindByteBuffer(14, params);
                } else {
                    state.bindNull(14);
                }
                state.bindLong(15, message.grouped_id);
                state.bindLong(16, message.peer_id != null ? message.peer_id.channel_id : 0);
            }
            state.step();
            if (message.random_id != 0) {
                randoms.requery();
                randoms.bindLong(1, message.random_id);
                randoms.bindInteger(2, message.id);
                randoms.bindLong(3, uid);
                randoms.step();
            }
            if (newest == null || message.id > newest.id) {
                newest = message;
            }
        }
        state.dispose();
        randoms.dispose();
        if (createDialog && mode != 1 && newest != null) {
            long uid = dialogId != 0 ? dialogId : MessageObject.getDialogId(newest);
            writeDialog(uid, newest.date, newest.id);
        }
    }

    /** Points the dialog's row at (date, lastMid), unless the row already holds a newer message. */
    private void writeDialog(long did, int date, int lastMid) throws org.telegram.SQLite.SQLiteException {
        org.telegram.SQLite.SQLiteDatabase db = getDatabase();
        org.telegram.SQLite.SQLiteCursor cursor = db.queryFinalized("SELECT last_mid FROM dialogs WHERE did = ?", did);
        boolean newer = cursor.next() && cursor.intValue(0) > lastMid;
        cursor.dispose();
        if (!newer) {
            org.telegram.SQLite.SQLitePreparedStatement state = db.executeFast("REPLACE INTO dialogs VALUES(?, ?, ?)");
            state.bindLong(1, did);
            state.bindInteger(2, date);
            state.bindInteger(3, lastMid);
            state.step();
            state.dispose();
        }
    }

    /** A message the account's own user sent: its local attach path is stored after it. */
    private static boolean isOwnMessage(org.telegram.tgnet.TLRPC.Message message, long clientUserId) {
        return message.out || message.from_id != null && message.from_id.user_id != 0 && message.from_id.user_id == clientUserId;
    }

    /**
     * Stores a loaded page of a dialog's history on the storage queue: its users and chats (as
     * putUsersAndChats), then its messages into messages_v2 (scheduled_messages_v2 for mode 1) in
     * one transaction; with createDialog the dialog's row follows its newest message. load_type,
     * max_id and threadMessageId name the page that was asked for; the rows are the same for each.
     */
    public void putMessages(org.telegram.tgnet.TLRPC.messages_Messages messages, long dialogId, int load_type, int max_id, boolean createDialog, int mode, long threadMessageId) {
        if (messages == null) {
            return;
        }
        java.util.ArrayList<org.telegram.tgnet.TLRPC.Message> list = new java.util.ArrayList<>(messages.messages);
        putUsersAndChats(messages.users, messages.chats, true, true);
        storageQueue.postRunnable(() -> {
            org.telegram.SQLite.SQLiteDatabase db = getDatabase();
            try {
                db.beginTransaction();
                writeMessages(list, dialogId, createDialog, mode);
            } catch (Exception e) {
                checkSQLException(e);
            } finally {
                db.commitTransaction();
            }
        });
    }

    /**
     * Stores a dialogs answer on the storage queue: its users and chats, each dialog's row in
     * dialogs (its top message's date and id) and its top messages in messages_v2.
     */
    public void putDialogs(org.telegram.tgnet.TLRPC.messages_Dialogs dialogs) {
        if (dialogs == null) {
            return;
        }
        java.util.ArrayList<org.telegram.tgnet.TLRPC.Dialog> dialogList = new java.util.ArrayList<>(dialogs.dialogs);
        java.util.ArrayList<org.telegram.tgnet.TLRPC.Message> messages = new java.util.ArrayList<>(dialogs.messages);
        putUsersAndChats(dialogs.users, dialogs.chats, true, true);
        storageQueue.postRunnable(() -> {
            org.telegram.SQLite.SQLiteDatabase db = getDatabase();
            try {
                db.beginTransaction();
                writeMessages(messages, 0, false, 0);
                for (org.telegram.tgnet.TLRPC.Dialog dialog : dialogList) {
                    long did = dialog.id != 0 ? dialog.id : DialogObject.getPeerDialogId(dialog.peer);
                    int date = 0;
                    for (org.telegram.tgnet.TLRPC.Message message : messages) {
                        if (message.id == dialog.top_message && MessageObject.getDialogId(message) == did) {
                            date = message.date;
                        }
                    }
                    writeDialog(did, date, dialog.top_message);
                }
            } catch (Exception e) {
                checkSQLException(e);
            } finally {
                db.commitTransaction();
            }
        });
    }

    /**
     * The stored message messageId of dialog dialogId (from messages_v2, its id, date and dialog set
     * from the row), read on the storage queue while the caller waits; null when none is stored.
     */
    public org.telegram.tgnet.TLRPC.Message getMessage(long dialogId, long messageId) {
        java.util.concurrent.atomic.AtomicReference<org.telegram.tgnet.TLRPC.Message> result = new java.util.concurrent.atomic.AtomicReference<>();
        Runnable read = () -> {
            try {
                org.telegram.SQLite.SQLiteCursor cursor = getDatabase().queryFinalized("SELECT data, mid, date, send_state, read_state FROM messages_v2 WHERE uid = ? AND mid = ?", dialogId, messageId);
                if (cursor.next()) {
                    org.telegram.tgnet.NativeByteBuffer data = cursor.byteBufferValue(0);
                    if (data != null) {
                        org.telegram.tgnet.TLRPC.Message message = org.telegram.tgnet.TLRPC.Message.TLdeserialize(data, data.readInt32(false), false);
                        if (message != null) {
                            message.readAttachPath(data, getUserConfig().getClientUserId());
                            message.id = cursor.intValue(1);
                            message.date = cursor.intValue(2);
                            message.send_state = cursor.intValue(3);
                            MessageObject.setUnreadFlags(message, cursor.intValue(4));
                            message.dialog_id = dialogId;
                            result.set(message);
                        }
                    }
                }
                cursor.dispose();
            } catch (Exception e) {
                checkSQLException(e);
            }
        };
        if (Thread.currentThread() == storageQueue) {
            read.run();
        } else {
            java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
            storageQueue.postRunnable(() -> {
                read.run();
                latch.countDown();
            });
            try {
                latch.await();
            } catch (InterruptedException e) {
                FileLog.e(e);
                return null;
            }
        }
        return result.get();
    }

    /**
     * Removes a dialog's stored rows on the storage queue: its messages, random ids, holes and media
     * rows, and (unless messagesOnly is 1) its row in dialogs. The last flag is the caller's and
     * changes nothing in the store.
     */
    public void deleteDialog(long dialogId, int messagesOnly, boolean flag) {
        storageQueue.postRunnable(() -> {
            org.telegram.SQLite.SQLiteDatabase db = getDatabase();
            try {
                db.beginTransaction();
                String[] tables = messagesOnly == 1
                        ? new String[]{"messages_v2", "randoms_v2", "messages_holes", "media_v4", "media_holes_v2", "scheduled_messages_v2", "enc_tasks_v4"}
                        : new String[]{"messages_v2", "randoms_v2", "messages_holes", "media_v4", "media_holes_v2", "scheduled_messages_v2", "enc_tasks_v4", "dialogs"};
                for (String table : tables) {
                    org.telegram.SQLite.SQLitePreparedStatement state = db.executeFast("DELETE FROM " + table + ("dialogs".equals(table) ? " WHERE did = ?" : " WHERE uid = ?"));
                    state.bindLong(1, dialogId);
                    state.step();
                    state.dispose();
                }
            } catch (Exception e) {
                checkSQLException(e);
            } finally {
                db.commitTransaction();
            }
        });
    }

    /** The stored chat with this id (getChatSync), for callers that fall back to storage when MessagesController has none. */
    public org.telegram.tgnet.TLRPC.Chat getChat(long chatId) {
        return getChatSync(chatId);
    }

    /**
     * A message holding only the local params that updateMessageCustomParams kept for messageId of
     * dialogId (languages, translation, summary and their flags; texts without entities); null when
     * none are kept. Runs on the storage queue, after the writes posted there before it.
     */
    public org.telegram.tgnet.TLRPC.Message getMessageWithCustomParamsOnlyInternal(int messageId, long dialogId) {
        String value = ApplicationLoader.applicationContext
                .getSharedPreferences("message_params" + currentAccount, android.content.Context.MODE_PRIVATE)
                .getString(dialogId + "_" + messageId, null);
        if (value == null) {
            return null;
        }
        try {
            org.json.JSONObject params = new org.json.JSONObject(value);
            org.telegram.tgnet.TLRPC.Message message = new org.telegram.tgnet.TLRPC.TL_message();
            message.id = messageId;
            message.dialog_id = dialogId;
            message.originalLanguage = params.isNull("originalLanguage") ? null : params.getString("originalLanguage");
            message.translatedToLanguage = params.isNull("translatedToLanguage") ? null : params.getString("translatedToLanguage");
            message.translatedText = customText(params, "translatedText");
            message.translatedTextFlag = params.optInt("translatedTextFlag");
            message.summarizedOpen = params.optBoolean("summarizedOpen");
            message.summaryText = customText(params, "summaryText");
            message.translatedSummaryText = customText(params, "translatedSummaryText");
            message.translatedSummaryLanguage = params.isNull("translatedSummaryLanguage") ? null : params.getString("translatedSummaryLanguage");
            return message;
        } catch (org.json.JSONException e) {
            FileLog.e(e);
            return null;
        }
    }

    private static org.telegram.tgnet.TLRPC.TL_textWithEntities customText(org.json.JSONObject params, String name) throws org.json.JSONException {
        if (params.isNull(name)) {
            return null;
        }
        org.telegram.tgnet.TLRPC.TL_textWithEntities text = new org.telegram.tgnet.TLRPC.TL_textWithEntities();
        text.text = params.getString(name);
        return text;
    }

    /** The stored full infos of chats and users by id. Touched on the storage queue only. */
    private final java.util.HashMap<Long, org.telegram.tgnet.TLRPC.ChatFull> chatInfos = new java.util.HashMap<>();
    private final java.util.HashMap<Long, org.telegram.tgnet.TLRPC.UserFull> userInfos = new java.util.HashMap<>();

    /** Stores a chat's full info on the storage queue; with ifExist only when one is stored for the chat already. */
    public void updateChatInfo(org.telegram.tgnet.TLRPC.ChatFull info, boolean ifExist) {
        storageQueue.postRunnable(() -> {
            if (!ifExist || chatInfos.containsKey(info.id)) {
                chatInfos.put(info.id, info);
            }
        });
    }

    /** Stores a user's full info on the storage queue; with ifExist only when one is stored for the user already. */
    public void updateUserInfo(org.telegram.tgnet.TLRPC.UserFull info, boolean ifExist) {
        storageQueue.postRunnable(() -> {
            if (!ifExist || userInfos.containsKey(info.id)) {
                userInfos.put(info.id, info);
            }
        });
    }

    /** The stored full infos of these users (read on the storage queue; waits at most five seconds). */
    public java.util.ArrayList<org.telegram.tgnet.TLRPC.UserFull> loadUserInfos(java.util.Set<Long> userIds) {
        java.util.function.Supplier<java.util.ArrayList<org.telegram.tgnet.TLRPC.UserFull>> read = () -> {
            java.util.ArrayList<org.telegram.tgnet.TLRPC.UserFull> list = new java.util.ArrayList<>();
            for (Long id : userIds) {
                org.telegram.tgnet.TLRPC.UserFull info = userInfos.get(id);
                if (info != null) {
                    list.add(info);
                }
            }
            return list;
        };
        if (Thread.currentThread() == storageQueue) {
            return read.get();
        }
        java.util.concurrent.atomic.AtomicReference<java.util.ArrayList<org.telegram.tgnet.TLRPC.UserFull>> result = new java.util.concurrent.atomic.AtomicReference<>();
        java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
        storageQueue.postRunnable(() -> {
            result.set(read.get());
            latch.countDown();
        });
        try {
            latch.await(5, java.util.concurrent.TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        java.util.ArrayList<org.telegram.tgnet.TLRPC.UserFull> found = result.get();
        return found == null ? new java.util.ArrayList<>() : found;
    }

    /**
     * Reads a chat's stored full info on the storage queue and posts chatInfoDidLoad(info) on the
     * UI thread when one is stored; latch, when given, is counted down once it was read.
     */
    public void loadChatInfo(long chatId, boolean isChannel, java.util.concurrent.CountDownLatch latch, boolean force, boolean byChannelUsers) {
        storageQueue.postRunnable(() -> {
            org.telegram.tgnet.TLRPC.ChatFull info = chatInfos.get(chatId);
            if (latch != null) {
                latch.countDown();
            }
            if (info != null) {
                AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.chatInfoDidLoad, info));
            }
        });
    }
}
