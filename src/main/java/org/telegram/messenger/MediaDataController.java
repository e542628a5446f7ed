package org.telegram.messenger;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * An account's media lists and message formatting: the shared media of a dialog by kind
 * (messages.search with a filter, posted as mediaDidLoad), the people the user talks to most
 * (hints, from contacts.getTopPeers, posted as reloadHints) and the markdown that turns typed
 * text into message entities.
 */
public class MediaDataController extends BaseController {

    public static final int MEDIA_PHOTOVIDEO = 0;
    public static final int MEDIA_FILE = 1;
    public static final int MEDIA_AUDIO = 2;
    public static final int MEDIA_URL = 3;
    public static final int MEDIA_MUSIC = 4;
    public static final int MEDIA_GIF = 5;
    public static final int MEDIA_PHOTOS_ONLY = 6;
    public static final int MEDIA_VIDEOS_ONLY = 7;

    private static final MediaDataController[] Instance = new MediaDataController[UserConfig.MAX_ACCOUNT_COUNT];

    public static MediaDataController getInstance(int num) {
        MediaDataController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MediaDataController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MediaDataController(num);
                }
            }
        }
        return localInstance;
    }

    /** The users the account writes with most, best first, as last loaded by loadHints. */
    public ArrayList<TLRPC.TL_topPeer> hints = new ArrayList<>();
    public boolean loaded;
    public boolean loading;

    public MediaDataController(int num) {
        super(num);
    }

    /**
     * Loads the top correspondents into hints and posts reloadHints. With cache set, hints that
     * were loaded already are kept and just announced again.
     */
    public void loadHints(boolean cache) {
        if (loading) {
            return;
        }
        if (cache && loaded) {
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.reloadHints));
            return;
        }
        loading = true;
        TLRPC.TL_contacts_getTopPeers req = new TLRPC.TL_contacts_getTopPeers();
        req.correspondents = true;
        req.limit = 20;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loading = false;
            if (!(response instanceof TLRPC.TL_contacts_topPeers)) {
                return;
            }
            TLRPC.TL_contacts_topPeers res = (TLRPC.TL_contacts_topPeers) response;
            getMessagesController().putUsers(res.users, false);
            getMessagesController().putChats(res.chats, false);
            ArrayList<TLRPC.TL_topPeer> peers = new ArrayList<>();
            for (TLRPC.TL_topPeerCategoryPeers category : res.categories) {
                if (category.category instanceof TLRPC.TL_topPeerCategoryCorrespondents) {
                    peers.addAll(category.peers);
                }
            }
            peers.sort((a, b) -> Double.compare(b.rating, a.rating));
            hints = peers;
            loaded = true;
            getNotificationCenter().postNotificationName(NotificationCenter.reloadHints);
        }));
    }

    private static TLRPC.MessagesFilter filterOf(int type) {
        switch (type) {
            case MEDIA_PHOTOVIDEO:
                return new TLRPC.TL_inputMessagesFilterPhotoVideo();
            case MEDIA_FILE:
                return new TLRPC.TL_inputMessagesFilterDocument();
            case MEDIA_AUDIO:
                return new TLRPC.TL_inputMessagesFilterRoundVoice();
            case MEDIA_URL:
                return new TLRPC.TL_inputMessagesFilterUrl();
            case MEDIA_MUSIC:
                return new TLRPC.TL_inputMessagesFilterMusic();
            case MEDIA_GIF:
                return new TLRPC.TL_inputMessagesFilterGif();
            case MEDIA_PHOTOS_ONLY:
                return new TLRPC.TL_inputMessagesFilterPhotos();
            case MEDIA_VIDEOS_ONLY:
                return new TLRPC.TL_inputMessagesFilterVideo();
            default:
                return new TLRPC.TL_inputMessagesFilterEmpty();
        }
    }

    /**
     * Loads one page of count messages of a dialog's shared media of the given type (MEDIA_*),
     * older than max_id (newest when 0) or, with min_id, newer than it; topicId limits it to a
     * forum topic, query to messages holding that text. The page is posted as mediaDidLoad
     * (dialogId, total count, messages, classGuid, type, end reached, min_id, requestIndex). This
     * account keeps no media on disk, so fromCache is only passed through.
     */
    public void loadMedia(long dialogId, int count, int max_id, int min_id, int type, long topicId, int fromCache, int classGuid, int requestIndex, TLRPC.Reaction tag, String query) {
        TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.limit = count;
        req.max_id = max_id;
        req.min_id = min_id;
        req.offset_id = max_id;
        if (min_id != 0) {
            // Newer than min_id: the page just above it.
            req.offset_id = min_id + 1;
            req.add_offset = -count;
        }
        req.filter = filterOf(type);
        req.q = query == null ? "" : query;
        if (topicId != 0) {
            req.top_msg_id = (int) topicId;
            req.flags |= 2;
        }
        boolean isChannel = req.peer instanceof TLRPC.TL_inputPeerChannel;
        int reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req,
                new MediaRequestDelegate(this, dialogId, count, max_id, min_id, type, topicId, classGuid, isChannel, requestIndex));
        ConnectionsManager.getInstance(currentAccount).bindRequestToGuid(reqId, classGuid);
    }

    /**
     * The answer to loadMedia's search, with the values it was sent with (MediaRequestDelegate's
     * order). Turns the page into MessageObjects and posts mediaDidLoad on the UI thread; a failed
     * search posts an empty, ended page so a waiting list stops waiting.
     */
    public static void onMediaResponse(MediaDataController controller, long dialogId, int count, int max_id, int min_id, int type, long topicId, int classGuid,
                                       boolean isChannel, int requestIndex, TLObject response, TLRPC.TL_error error) {
        ArrayList<MessageObject> objects = new ArrayList<>();
        int total = 0;
        boolean endReached = true;
        ArrayList<TLRPC.User> users = new ArrayList<>();
        ArrayList<TLRPC.Chat> chats = new ArrayList<>();
        if (error == null && response instanceof TLRPC.messages_Messages) {
            TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
            users = res.users;
            chats = res.chats;
            for (TLRPC.Message message : res.messages) {
                objects.add(new MessageObject(controller.currentAccount, message, false));
            }
            total = res.count != 0 ? res.count : res.messages.size();
            endReached = res.messages.size() < count;
        }
        ArrayList<TLRPC.User> finalUsers = users;
        ArrayList<TLRPC.Chat> finalChats = chats;
        int finalTotal = total;
        boolean finalEnd = endReached;
        AndroidUtilities.runOnUIThread(() -> {
            controller.getMessagesController().putUsers(finalUsers, false);
            controller.getMessagesController().putChats(finalChats, false);
            controller.getNotificationCenter().postNotificationName(NotificationCenter.mediaDidLoad, dialogId, finalTotal, objects, classGuid, type, finalEnd, min_id, requestIndex);
        });
    }

    private static final class Marker {
        final String token;
        final int kind;

        Marker(String token, int kind) {
            this.token = token;
            this.kind = kind;
        }
    }

    private static final int KIND_PRE = 0;
    private static final int KIND_CODE = 1;
    private static final int KIND_BOLD = 2;
    private static final int KIND_ITALIC = 3;
    private static final int KIND_STRIKE = 4;
    private static final int KIND_SPOILER = 5;

    /**
     * Turns markdown in message[0] into entities: ```pre``` (a word right after the opening marks
     * names the language when a line break follows it), `code`, **bold**, __italic__, ~~strike~~
     * (only with allowStrike) and ||spoiler||. The markers are taken out of message[0], and the
     * entities' offsets count in the text that is left. Marks inside code stay as typed; a marker
     * without its closing partner stays too. Never null.
     */
    public ArrayList<TLRPC.MessageEntity> getEntities(CharSequence[] message, boolean allowStrike) {
        ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        if (message == null || message[0] == null) {
            return entities;
        }
        Marker[] markers = {
                new Marker("```", KIND_PRE), new Marker("`", KIND_CODE), new Marker("**", KIND_BOLD), new Marker("__", KIND_ITALIC),
                new Marker("~~", KIND_STRIKE), new Marker("||", KIND_SPOILER)
        };
        String text = message[0].toString();
        StringBuilder out = new StringBuilder();
        int i = 0;
        while (i < text.length()) {
            Marker found = null;
            int close = -1;
            for (Marker m : markers) {
                if (m.kind == KIND_STRIKE && !allowStrike) {
                    continue;
                }
                if (text.startsWith(m.token, i)) {
                    int end = text.indexOf(m.token, i + m.token.length());
                    if (end > i + m.token.length()) {
                        found = m;
                        close = end;
                    }
                    break;
                }
            }
            if (found == null) {
                out.append(text.charAt(i));
                i++;
                continue;
            }
            String inner = text.substring(i + found.token.length(), close);
            TLRPC.MessageEntity entity;
            if (found.kind == KIND_PRE) {
                TLRPC.TL_messageEntityPre pre = new TLRPC.TL_messageEntityPre();
                pre.language = "";
                int lineBreak = inner.indexOf('\n');
                if (lineBreak > 0 && inner.substring(0, lineBreak).matches("[A-Za-z0-9+#_-]+")) {
                    pre.language = inner.substring(0, lineBreak);
                    inner = inner.substring(lineBreak + 1);
                }
                entity = pre;
            } else if (found.kind == KIND_CODE) {
                entity = new TLRPC.TL_messageEntityCode();
            } else {
                // The marked text may hold other marks; they are read the same way.
                CharSequence[] nested = {inner};
                ArrayList<TLRPC.MessageEntity> inside = getEntities(nested, allowStrike);
                inner = nested[0].toString();
                for (TLRPC.MessageEntity e : inside) {
                    e.offset += out.length();
                    entities.add(e);
                }
                entity = found.kind == KIND_BOLD ? new TLRPC.TL_messageEntityBold()
                        : found.kind == KIND_ITALIC ? new TLRPC.TL_messageEntityItalic()
                        : found.kind == KIND_STRIKE ? new TLRPC.TL_messageEntityStrike()
                        : new TLRPC.TL_messageEntitySpoiler();
            }
            entity.offset = out.length();
            entity.length = inner.length();
            out.append(inner);
            if (entity.length > 0) {
                entities.add(entity);
            }
            i = close + found.token.length();
        }
        if (!entities.isEmpty()) {
            message[0] = out.toString();
            entities.sort((a, b) -> a.offset != b.offset ? Integer.compare(a.offset, b.offset) : Integer.compare(b.length, a.length));
        }
        return entities;
    }
    /** The results of the last in-chat search, newest first, and where the user is among them. */
    public final ArrayList<MessageObject> searchResultMessages = new ArrayList<>();
    private String lastSearchQuery;
    private int lastSearchGuid;
    private long lastSearchDialogId;
    private int lastReturnedNum;
    private int messagesSearchCount;
    private boolean messagesSearchEndReached;
    private int searchRequestId;

    public String getLastSearchQuery() {
        return lastSearchQuery;
    }

    public int getSearchResultIndex() {
        return lastReturnedNum;
    }

    /**
     * Searches a dialog's messages holding query (sent by user when given; within topicId when
     * not 0) and moves among the results: direction 0 starts a new search and jumps to the newest
     * result, 1 goes to the next older result (loading more from the server at the end of those
     * loaded), 2 to the next newer one. Each move is posted as chatSearchResultsAvailable.
     */
    public void searchMessagesInChat(String query, long dialogId, long mergeDialogId, int guid, int direction, long topicId, TLRPC.User user, TLRPC.Chat chat) {
        if (direction != 0 && dialogId == lastSearchDialogId && guid == lastSearchGuid && !searchResultMessages.isEmpty()) {
            if (direction == 1) {
                if (lastReturnedNum + 1 < searchResultMessages.size()) {
                    lastReturnedNum++;
                    postSearchResult();
                    return;
                }
                if (messagesSearchEndReached) {
                    postSearchResult();
                    return;
                }
            } else {
                if (lastReturnedNum > 0) {
                    lastReturnedNum--;
                }
                postSearchResult();
                return;
            }
        } else if (direction != 0) {
            return;
        }
        boolean firstQuery = direction == 0;
        if (firstQuery) {
            if (searchRequestId != 0) {
                ConnectionsManager.getInstance(currentAccount).cancelRequest(searchRequestId, true);
            }
            searchResultMessages.clear();
            lastReturnedNum = 0;
            messagesSearchCount = 0;
            messagesSearchEndReached = false;
            lastSearchQuery = query;
            lastSearchGuid = guid;
            lastSearchDialogId = dialogId;
        }
        TLRPC.TL_messages_search req = new TLRPC.TL_messages_search();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.q = query == null ? "" : query;
        req.limit = 20;
        req.filter = new TLRPC.TL_inputMessagesFilterEmpty();
        if (user != null) {
            req.from_id = getMessagesController().getInputPeer(user.id);
            req.flags |= 1;
        }
        if (topicId != 0) {
            req.top_msg_id = (int) topicId;
            req.flags |= 2;
        }
        if (!firstQuery) {
            req.offset_id = searchResultMessages.get(searchResultMessages.size() - 1).getId();
        }
        searchRequestId = ConnectionsManager.getInstance(currentAccount).sendRequest(req,
                new MessagesSearchDelegate(this, req, firstQuery, query, true, guid, !firstQuery, dialogId, mergeDialogId, direction, topicId, 0, user, chat));
    }

    /**
     * The answer to searchMessagesInChat (MessagesSearchDelegate's order). An answer to a search
     * that was replaced meanwhile is dropped; otherwise the page becomes MessageObjects and is
     * applied on the UI thread by SearchMessagesTask.
     */
    public static void processMessagesSearchResponse(MediaDataController controller, TLRPC.TL_messages_search req, boolean firstQuery, String query, boolean jumpToMessage, int guid,
                                                     boolean loadMore, long dialogId, long mergeDialogId, int direction, long topicId, long savedDialogId,
                                                     TLRPC.User user, TLRPC.Chat chat, TLObject response, TLRPC.TL_error error) {
        TLRPC.messages_Messages res = response instanceof TLRPC.messages_Messages ? (TLRPC.messages_Messages) response : new TLRPC.TL_messages_messages();
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (TLRPC.Message message : res.messages) {
            objects.add(new MessageObject(controller.currentAccount, message, false));
        }
        AndroidUtilities.runOnUIThread(() -> {
            if (guid != controller.lastSearchGuid || dialogId != controller.lastSearchDialogId || !java.util.Objects.equals(query, controller.lastSearchQuery)) {
                return;
            }
            new SearchMessagesTask(controller, req, dialogId, mergeDialogId, direction, res, objects, false, false, req.min_date, req.max_date, user, chat).run();
        });
    }

    /**
     * Takes a page of in-chat search results (SearchMessagesTask) into searchResultMessages: a
     * first page starts at the newest result, a further page moves on to its first result.
     */
    public static void searchMessages(MediaDataController controller, TLRPC.TL_messages_search req, long dialogId, long mergeDialogId, int direction,
                                      TLRPC.messages_Messages res, ArrayList<MessageObject> objects, boolean fromCache, boolean reverseOrder,
                                      long minDate, long maxDate, TLRPC.User user, TLRPC.Chat chat) {
        controller.searchRequestId = 0;
        controller.getMessagesController().putUsers(res.users, fromCache);
        controller.getMessagesController().putChats(res.chats, fromCache);
        boolean more = req.offset_id != 0;
        int before = controller.searchResultMessages.size();
        for (MessageObject object : objects) {
            if (reverseOrder) {
                controller.searchResultMessages.add(0, object);
            } else {
                controller.searchResultMessages.add(object);
            }
        }
        controller.messagesSearchCount = Math.max(res.count, controller.searchResultMessages.size());
        controller.messagesSearchEndReached = objects.size() < req.limit || controller.searchResultMessages.size() >= controller.messagesSearchCount;
        if (more && controller.searchResultMessages.size() > before) {
            controller.lastReturnedNum = before;
        }
        controller.postSearchResult();
    }

    private void postSearchResult() {
        MessageObject current = lastReturnedNum < searchResultMessages.size() ? searchResultMessages.get(lastReturnedNum) : null;
        getNotificationCenter().postNotificationName(NotificationCenter.chatSearchResultsAvailable, lastSearchGuid, current != null ? current.getId() : 0,
                lastReturnedNum, messagesSearchCount, lastSearchDialogId, messagesSearchEndReached);
    }

    /**
     * Takes a page of one dialog's shared media of the given type (MEDIA_*) that a search loaded
     * itself: keeps its users and chats, stores the messages in media_v4 under the dialog and type,
     * and records in media_holes_v2 what is still missing below the page (start 0, end the lowest
     * id loaded; the row goes when topReached says nothing older exists). Then posts mediaDidLoad
     * like loadMedia's answer.
     */
    public void processLoadedMedia(TLRPC.messages_Messages res, long dialogId, int count, int max_id, int min_id, int type, long topicId,
                                   int fromCache, int classGuid, boolean isChannel, boolean topReached, int requestIndex) {
        if (res == null) {
            return;
        }
        ArrayList<TLRPC.Message> messages = new ArrayList<>(res.messages);
        MessagesStorage storage = getMessagesStorage();
        storage.putUsersAndChats(res.users, res.chats, true, true);
        storage.getStorageQueue().postRunnable(() -> {
            org.telegram.SQLite.SQLiteDatabase db = storage.getDatabase();
            try {
                db.beginTransaction();
                org.telegram.SQLite.SQLitePreparedStatement state = db.executeFast("REPLACE INTO media_v4 VALUES(?, ?, ?, ?, ?)");
                int lowest = 0;
                for (TLRPC.Message message : messages) {
                    org.telegram.tgnet.NativeByteBuffer data = new org.telegram.tgnet.NativeByteBuffer(message.getObjectSize());
                    message.serializeToStream(data);
                    state.requery();
                    state.bindInteger(1, message.id);
                    state.bindLong(2, dialogId);
                    state.bindInteger(3, message.date);
                    state.bindInteger(4, type);
                    state.bindByteBuffer(5, data);
                    state.step();
                    data.reuse();
                    if (lowest == 0 || message.id < lowest) {
                        lowest = message.id;
                    }
                }
                state.dispose();
                if (topReached) {
                    db.executeFast(String.format(java.util.Locale.US, "DELETE FROM media_holes_v2 WHERE uid = %d AND type = %d", dialogId, type)).stepThis().dispose();
                } else if (lowest != 0) {
                    org.telegram.SQLite.SQLitePreparedStatement hole = db.executeFast("REPLACE INTO media_holes_v2 VALUES(?, ?, ?, ?)");
                    hole.requery();
                    hole.bindLong(1, dialogId);
                    hole.bindInteger(2, type);
                    hole.bindInteger(3, 0);
                    hole.bindInteger(4, lowest);
                    hole.step();
                    hole.dispose();
                }
            } catch (Exception e) {
                storage.checkSQLException(e);
            } finally {
                db.commitTransaction();
            }
        });
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (TLRPC.Message message : messages) {
            objects.add(new MessageObject(currentAccount, message, false));
        }
        int total = res.count != 0 ? res.count : messages.size();
        AndroidUtilities.runOnUIThread(() -> {
            getMessagesController().putUsers(res.users, false);
            getMessagesController().putChats(res.chats, false);
            getNotificationCenter().postNotificationName(NotificationCenter.mediaDidLoad, dialogId, total, objects, classGuid, type, topReached, min_id, requestIndex);
        });
    }

    private final java.util.HashMap<String, TLRPC.TL_messages_stickerSet> stickerSetsByName = new java.util.HashMap<>();

    /**
     * A sticker set this account has loaded, found by its short name or, for the dice sets, by
     * the dice emoji; null when it is not loaded.
     */
    public TLRPC.TL_messages_stickerSet getStickerSetByEmojiOrName(String emojiOrName) {
        if (emojiOrName == null) {
            return null;
        }
        TLRPC.TL_messages_stickerSet set = stickerSetsByName.get(emojiOrName);
        return set != null ? set : stickerSetsByName.get(emojiOrName.toLowerCase(java.util.Locale.ROOT));
    }

    /** A loaded sticker set found by its short name only; null when it is not loaded. */
    public TLRPC.TL_messages_stickerSet getStickerSetByName(String name) {
        return name == null ? null : stickerSetsByName.get(name);
    }

    private final java.util.HashSet<String> loadingStickerSetNames = new java.util.HashSet<>();

    /**
     * Loads a sticker set by its short name (or emoji) from the server into the cache that
     * getStickerSetByEmojiOrName reads, then posts stickersDidLoad. isEmoji marks an emoji set;
     * force sends the request even if the set is already cached. One request a name at a time.
     */
    public void loadStickersByEmojiOrName(String name, boolean isEmoji, boolean force) {
        if (name == null || (!force && stickerSetsByName.containsKey(name)) || !loadingStickerSetNames.add(name)) {
            return;
        }
        TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
        TLRPC.TL_inputStickerSetShortName input = new TLRPC.TL_inputStickerSetShortName();
        input.short_name = name;
        req.stickerset = input;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingStickerSetNames.remove(name);
            if (response instanceof TLRPC.TL_messages_stickerSet) {
                TLRPC.TL_messages_stickerSet set = (TLRPC.TL_messages_stickerSet) response;
                stickerSetsByName.put(name, set);
                if (set.set != null && set.set.short_name != null) {
                    stickerSetsByName.put(set.set.short_name.toLowerCase(java.util.Locale.ROOT), set);
                }
                getNotificationCenter().postNotificationName(NotificationCenter.stickersDidLoad, isEmoji ? 5 : 0, true);
            }
        }));
    }

    /**
     * A sticker to greet with in an empty chat: one of the waving-hand stickers of the sticker
     * sets this account has loaded, picked at random; null when no loaded set has one.
     */
    public TLRPC.Document getGreetingsSticker() {
        ArrayList<TLRPC.Document> greetings = new ArrayList<>();
        for (TLRPC.TL_messages_stickerSet set : new java.util.LinkedHashSet<>(stickerSetsByName.values())) {
            for (TLRPC.TL_stickerPack pack : set.packs) {
                if (pack.emoticon == null || !pack.emoticon.startsWith("\uD83D\uDC4B")) {
                    continue;
                }
                for (TLRPC.Document document : set.documents) {
                    if (document != null && pack.documents.contains(document.id) && !greetings.contains(document)) {
                        greetings.add(document);
                    }
                }
            }
        }
        return greetings.isEmpty() ? null : greetings.get(Utilities.random.nextInt(greetings.size()));
    }

    public static final int SHORTCUT_TYPE_USER_OR_CHAT = 0;

    /**
     * Adds a sticker message's document to the recent stickers (type 2: favorites), newest first,
     * kept in the account's settings by document id; remove takes it off instead.
     */
    public void addRecentSticker(int type, Object parentObject, TLRPC.Document document, int date, boolean remove) {
        if (document == null) {
            return;
        }
        android.content.SharedPreferences prefs = MessagesController.getMainSettings(currentAccount);
        String key = "recentStickers" + type;
        ArrayList<String> ids = new ArrayList<>(java.util.Arrays.asList(prefs.getString(key, "").split(",")));
        ids.remove("");
        ids.remove(String.valueOf(document.id));
        if (!remove) {
            ids.add(0, String.valueOf(document.id));
        }
        prefs.edit().putString(key, android.text.TextUtils.join(",", ids)).apply();
    }

    /**
     * Puts a shortcut to a chat on the home screen: a pinned launcher shortcut where the launcher
     * takes them, else the install-shortcut broadcast. Opening it opens the chat (tg://openmessage).
     */
    public void installShortcut(long dialogId, int type) {
        android.content.Context context = ApplicationLoader.applicationContext;
        String name;
        if (dialogId > 0) {
            TLRPC.User user = getMessagesController().getUser(dialogId);
            if (user == null) {
                return;
            }
            name = UserObject.getUserName(user);
        } else {
            TLRPC.Chat chat = getMessagesController().getChat(-dialogId);
            if (chat == null) {
                return;
            }
            name = chat.title;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("tg://openmessage?" + (dialogId > 0 ? "user_id=" + dialogId : "chat_id=" + -dialogId)));
        intent.setPackage(context.getPackageName());
        androidx.core.content.pm.ShortcutInfoCompat info = new androidx.core.content.pm.ShortcutInfoCompat.Builder(context, "sdid_" + dialogId)
                .setShortLabel(name)
                .setIntent(intent)
                                .build();
        androidx.core.content.pm.ShortcutManagerCompat.requestPinShortcut(context, info, null);
    }

    /** The sticker type of custom emoji packs (stickersDidLoad carries it for emoji sets). */
    public static final int TYPE_EMOJIPACKS = 5;

    /** The loaded sets of a type: the emoji packs for TYPE_EMOJIPACKS, the plain sticker sets otherwise. */
    public ArrayList<TLRPC.TL_messages_stickerSet> getStickerSets(int type) {
        ArrayList<TLRPC.TL_messages_stickerSet> result = new ArrayList<>();
        for (TLRPC.TL_messages_stickerSet set : new java.util.LinkedHashSet<>(stickerSetsByName.values())) {
            if (set.set != null && set.set.emojis == (type == TYPE_EMOJIPACKS)) {
                result.add(set);
            }
        }
        return result;
    }

    /**
     * A sticker set by its short name: the cached one at once (and null when none is cached),
     * else it is loaded from the server unless cacheOnly, and onResponse gets it or null.
     */
    public TLRPC.TL_messages_stickerSet getStickerSet(TLRPC.InputStickerSet input, Integer hash, boolean cacheOnly, boolean force, Utilities.Callback<TLRPC.TL_messages_stickerSet> onResponse) {
        TLRPC.TL_messages_stickerSet cached = input == null ? null : getStickerSetByName(input.short_name);
        if (cached != null || cacheOnly || input == null) {
            if (onResponse != null) {
                onResponse.run(cached);
            }
            return cached;
        }
        TLRPC.TL_messages_getStickerSet req = new TLRPC.TL_messages_getStickerSet();
        req.stickerset = input;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            TLRPC.TL_messages_stickerSet set = response instanceof TLRPC.TL_messages_stickerSet ? (TLRPC.TL_messages_stickerSet) response : null;
            if (set != null && input.short_name != null) {
                stickerSetsByName.put(input.short_name, set);
            }
            if (onResponse != null) {
                onResponse.run(set);
            }
        }));
        return null;
    }

    public static final int TYPE_IMAGE = 0;

    private final java.util.HashSet<Integer> loadingStickerTypes = new java.util.HashSet<>();

    /**
     * Loads the installed sticker sets of a type: messages.getAllStickers names them, then each
     * set's stickers come with messages.getStickerSet (StickerSetRequestDelegate). When every set
     * has answered, the loaded ones are kept by short name (so getGreetingsSticker sees them), and stickersDidLoad(type, true) is posted.
     */
    public void loadStickers(int type) {
        if (!loadingStickerTypes.add(type)) {
            return;
        }
        TLRPC.TL_messages_getAllStickers req = new TLRPC.TL_messages_getAllStickers();
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (!(response instanceof TLRPC.TL_messages_allStickers)) {
                loadingStickerTypes.remove(type);
                return;
            }
            TLRPC.TL_messages_allStickers res = (TLRPC.TL_messages_allStickers) response;
            ArrayList<TLRPC.TL_messages_stickerSet> newStickerArray = new ArrayList<>();
            androidx.collection.LongSparseArray<TLRPC.TL_messages_stickerSet> newStickerSets = new androidx.collection.LongSparseArray<>();
            for (int a = 0; a < res.sets.size(); a++) {
                newStickerArray.add(null);
            }
            if (res.sets.isEmpty()) {
                processLoadedStickers(type, newStickerArray);
                return;
            }
            for (int a = 0; a < res.sets.size(); a++) {
                TLRPC.StickerSet stickerSet = res.sets.get(a);
                TLRPC.TL_messages_getStickerSet setReq = new TLRPC.TL_messages_getStickerSet();
                TLRPC.TL_inputStickerSetID input = new TLRPC.TL_inputStickerSetID();
                input.id = stickerSet.id;
                input.access_hash = stickerSet.access_hash;
                setReq.stickerset = input;
                ConnectionsManager.getInstance(currentAccount).sendRequest(setReq,
                        new StickerSetRequestDelegate(this, newStickerArray, a, newStickerSets, stickerSet, res, type));
            }
        }));
    }

    /**
     * One set's answer to loadStickers: it takes its place (index) in the list; a failed set stays
     * empty and is left out. The last answer of the batch hands the list on.
     */
    public static void onStickerSetResponse(MediaDataController controller, ArrayList newStickerArray, int index, androidx.collection.LongSparseArray newStickerSets,
                                            TLRPC.StickerSet stickerSet, TLRPC.TL_messages_allStickers res, int type, TLObject response, TLRPC.TL_error error) {
        AndroidUtilities.runOnUIThread(() -> {
            TLRPC.TL_messages_stickerSet set = response instanceof TLRPC.TL_messages_stickerSet ? (TLRPC.TL_messages_stickerSet) response : null;
            newStickerArray.set(index, set);
            newStickerSets.put(stickerSet.id, set);
            if (newStickerSets.size() == res.sets.size()) {
                ArrayList<TLRPC.TL_messages_stickerSet> loaded = new ArrayList<>();
                for (Object o : newStickerArray) {
                    if (o != null) {
                        loaded.add((TLRPC.TL_messages_stickerSet) o);
                    }
                }
                controller.processLoadedStickers(type, loaded);
            }
        });
    }

    private void processLoadedStickers(int type, ArrayList<TLRPC.TL_messages_stickerSet> sets) {
        loadingStickerTypes.remove(type);
        for (TLRPC.TL_messages_stickerSet set : sets) {
            if (set.set != null) {
                installedStickerSetIds.add(set.set.id);
            }
            if (set.set != null && set.set.short_name != null) {
                stickerSetsByName.put(set.set.short_name, set);
                stickerSetsByName.put(set.set.short_name.toLowerCase(java.util.Locale.ROOT), set);
            }
        }
        getNotificationCenter().postNotificationName(NotificationCenter.stickersDidLoad, type, true);
    }

    private final java.util.HashSet<Long> installedStickerSetIds = new java.util.HashSet<>();

    /** Whether the account has this sticker set among its sets (loadStickers found it, or it was added here). */
    public boolean isStickerPackInstalled(long id) {
        return installedStickerSetIds.contains(id);
    }

    /**
     * Adds a sticker set to the account's sets (messages.installStickerSet).
     * installing[0] is true until the answer is handled (runStickerInstall on the UI thread); the
     * bulletin that tells of it shows in container, else over fragment.
     */
    public void installStickerSet(android.content.Context context, TLRPC.TL_messages_stickerSet set, org.telegram.ui.ActionBar.BaseFragment fragment,
                                  android.widget.FrameLayout container, boolean[] installing) {
        if (set == null || set.set == null || installing[0]) {
            return;
        }
        installing[0] = true;
        TLRPC.TL_messages_installStickerSet req = new TLRPC.TL_messages_installStickerSet();
        TLRPC.TL_inputStickerSetID input = new TLRPC.TL_inputStickerSetID();
        input.id = set.set.id;
        input.access_hash = set.set.access_hash;
        input.short_name = set.set.short_name;
        req.stickerset = input;
        int type = set.set.emojis ? TYPE_EMOJIPACKS : TYPE_IMAGE;
        TLRPC.Document first = set.documents.isEmpty() ? null : set.documents.get(0);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(
                new StickerInstallRunnable(this, installing, context, type, fragment, container, true, response, set.set, first, 0)));
    }

    /**
     * The answer to installStickerSet: a success brings the set's stickers in (StickerSetLoadRunnable,
     * from the cache when the set was shown, else from the server) and then, with showBulletin, says
     * the set was added; an error ends the install with an error bulletin.
     */
    public static void runStickerInstall(MediaDataController controller, boolean[] installing, android.content.Context context, int type,
                                         org.telegram.ui.ActionBar.BaseFragment fragment, android.widget.FrameLayout container, boolean showBulletin,
                                         TLObject response, TLRPC.StickerSet stickerSet, TLRPC.Document sticker, int position) {
        org.telegram.ui.Components.BulletinFactory factory = container != null ? org.telegram.ui.Components.BulletinFactory.of(container, null)
                : fragment != null ? org.telegram.ui.Components.BulletinFactory.of(fragment) : org.telegram.ui.Components.BulletinFactory.global();
        if (!(response instanceof TLRPC.TL_messages_stickerSetInstallResultSuccess)) {
            installing[0] = false;
            if (factory != null) {
                factory.createErrorBulletin(LocaleController.getString(R.string.ErrorOccurred)).show();
            }
            return;
        }
        Runnable onDone = showBulletin && factory != null
                ? () -> factory.createSimpleBulletin(0, LocaleController.formatString(R.string.AddStickersInstalled, stickerSet.title)).show() : null;
        TLRPC.TL_messages_stickerSet cached = controller.getStickerSetByName(stickerSet.short_name);
        if (cached != null) {
            new StickerSetLoadRunnable(controller, installing, stickerSet, type, position, cached, onDone).run();
            return;
        }
        TLRPC.TL_inputStickerSetShortName input = new TLRPC.TL_inputStickerSetShortName();
        input.short_name = stickerSet.short_name;
        controller.getStickerSet(input, null, false, true, set -> new StickerSetLoadRunnable(controller, installing, stickerSet, type, position, set, onDone).run());
    }

    /**
     * An added set's stickers (null when they could not be had): the set counts as installed, takes
     * its place among the loaded sets and stickersDidLoad(type, true) is posted; the install ends
     * (installing[0] false) and onDone runs.
     */
    public static void runStickerSetLoad(MediaDataController controller, boolean[] installing, TLRPC.StickerSet stickerSet, int type, int position,
                                         TLRPC.TL_messages_stickerSet set, Runnable onDone) {
        installing[0] = false;
        controller.installedStickerSetIds.add(stickerSet.id);
        if (set != null) {
            ArrayList<TLRPC.TL_messages_stickerSet> sets = new ArrayList<>();
            sets.add(set);
            controller.processLoadedStickers(type, sets);
        }
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * The scheduled messages of each dialog (key) of messagesByDialog: a dialog with messages listed
     * is asked which of them are still scheduled (messages.getScheduledMessages with their ids), one
     * with an empty list for its whole scheduled list (messages.getScheduledHistory), in topicId only
     * those of that topic. Each answer replaces the dialog's list with MessageObjects marked scheduled;
     * a failed request leaves it as it was. When all have answered (a Timer logs their times), onDone
     * runs on the UI thread.
     */
    public void loadScheduledMessages(androidx.collection.LongSparseArray<ArrayList<MessageObject>> messagesByDialog, long topicId, Runnable onDone) {
        Timer timer = new Timer("scheduled messages");
        java.util.concurrent.atomic.AtomicInteger pendingCount = new java.util.concurrent.atomic.AtomicInteger(messagesByDialog.size());
        if (messagesByDialog.size() == 0) {
            timer.finish();
            AndroidUtilities.runOnUIThread(onDone);
            return;
        }
        for (int a = 0; a < messagesByDialog.size(); a++) {
            long dialogId = messagesByDialog.keyAt(a);
            Timer.Task task = timer.start("dialog " + dialogId);
            if (!messagesByDialog.valueAt(a).isEmpty()) {
                TLRPC.TL_messages_getScheduledMessages req = new TLRPC.TL_messages_getScheduledMessages();
                req.peer = getMessagesController().getInputPeer(dialogId);
                for (MessageObject messageObject : messagesByDialog.valueAt(a)) {
                    req.id.add(messageObject.getId());
                }
                getConnectionsManager().sendRequest(req, new ScheduledMessagesDelegate(this, task, req, dialogId, topicId, messagesByDialog, true, timer, pendingCount, onDone));
            } else {
                TLRPC.TL_messages_getScheduledHistory req = new TLRPC.TL_messages_getScheduledHistory();
                req.peer = getMessagesController().getInputPeer(dialogId);
                getConnectionsManager().sendRequest(req, topicId != 0 ? new TimedMessagesDelegate(this, task, dialogId, topicId, messagesByDialog, true, timer, pendingCount, onDone)
                        : new TimedMediaRequestDelegate(this, task, dialogId, messagesByDialog, true, timer, pendingCount, onDone));
            }
        }
    }

    /** The answer to loadScheduledMessages' ids request (ScheduledMessagesDelegate): only the asked ids count. */
    @SuppressWarnings("rawtypes")
    public static void processScheduledMessagesResponse(MediaDataController controller, Timer.Task task, TLRPC.TL_messages_getScheduledMessages request, long dialogId, long topicId,
                                                        androidx.collection.LongSparseArray messagesByDialog, boolean scheduled, Timer timer,
                                                        java.util.concurrent.atomic.AtomicInteger pendingCount, Runnable onDone, TLObject response, TLRPC.TL_error error) {
        controller.onScheduledMessages(task, request.id, dialogId, topicId, messagesByDialog, scheduled, timer, pendingCount, onDone, response);
    }

    /** The answer to loadScheduledMessages' list request in a topic (TimedMessagesDelegate). */
    @SuppressWarnings("rawtypes")
    public static void processTimedMessagesResponse(MediaDataController controller, Timer.Task task, long dialogId, long topicId, androidx.collection.LongSparseArray messagesByDialog,
                                                    boolean scheduled, Timer timer, java.util.concurrent.atomic.AtomicInteger pendingCount, Runnable onDone,
                                                    TLObject response, TLRPC.TL_error error) {
        controller.onScheduledMessages(task, null, dialogId, topicId, messagesByDialog, scheduled, timer, pendingCount, onDone, response);
    }

    /** The answer to loadScheduledMessages' list request outside topics (TimedMediaRequestDelegate). */
    @SuppressWarnings("rawtypes")
    public static void onTimedMediaResponse(MediaDataController controller, Timer.Task task, long dialogId, androidx.collection.LongSparseArray messagesByDialog, boolean scheduled,
                                            Timer timer, java.util.concurrent.atomic.AtomicInteger pendingCount, Runnable onDone, TLObject response, TLRPC.TL_error error) {
        controller.onScheduledMessages(task, null, dialogId, 0, messagesByDialog, scheduled, timer, pendingCount, onDone, response);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void onScheduledMessages(Timer.Task task, ArrayList<Integer> asked, long dialogId, long topicId, androidx.collection.LongSparseArray messagesByDialog, boolean scheduled,
                                     Timer timer, java.util.concurrent.atomic.AtomicInteger pendingCount, Runnable onDone, TLObject response) {
        task.done();
        TLRPC.messages_Messages res = response instanceof TLRPC.messages_Messages ? (TLRPC.messages_Messages) response : null;
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (int a = 0; res != null && a < res.messages.size(); a++) {
            TLRPC.Message message = res.messages.get(a);
            if ((asked == null || asked.contains(message.id)) && (topicId == 0 || MessageObject.getTopicId(currentAccount, message, true) == topicId)) {
                message.dialog_id = dialogId;
                MessageObject messageObject = new MessageObject(currentAccount, message, true);
                messageObject.scheduled = scheduled;
                objects.add(messageObject);
            }
        }
        AndroidUtilities.runOnUIThread(() -> {
            if (res != null) {
                getMessagesController().putUsers(res.users, false);
                getMessagesController().putChats(res.chats, false);
                messagesByDialog.put(dialogId, objects);
            }
            if (pendingCount.decrementAndGet() == 0) {
                timer.finish();
                onDone.run();
            }
        });
    }
}
