package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.LongSparseArray;

import org.telegram.messenger.support.LongSparseIntArray;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * One account's view of users, chats and dialogs, and the settings shared by the program. The
 * global settings live in the SharedPreferences file "mainconfig", an account's own in
 * "mainconfig" (account 0) or "mainconfig{N}".
 */
public class MessagesController extends BaseController {

    public static final int UPDATE_MASK_NAME = 1;
    public static final int UPDATE_MASK_AVATAR = 2;
    public static final int UPDATE_MASK_STATUS = 4;
    public static final int UPDATE_MASK_EMOJI_STATUS = 1 << 17;

    public static final int DIALOG_FILTER_FLAG_CONTACTS = 0x00000001;
    public static final int DIALOG_FILTER_FLAG_NON_CONTACTS = 0x00000002;
    public static final int DIALOG_FILTER_FLAG_GROUPS = 0x00000004;
    public static final int DIALOG_FILTER_FLAG_CHANNELS = 0x00000008;
    public static final int DIALOG_FILTER_FLAG_BOTS = 0x00000010;
    public static final int DIALOG_FILTER_FLAG_ALL_CHATS = DIALOG_FILTER_FLAG_CONTACTS | DIALOG_FILTER_FLAG_NON_CONTACTS
            | DIALOG_FILTER_FLAG_GROUPS | DIALOG_FILTER_FLAG_CHANNELS | DIALOG_FILTER_FLAG_BOTS;

    private static final MessagesController[] Instance = new MessagesController[UserConfig.MAX_ACCOUNT_COUNT];

    public static MessagesController getInstance(int num) {
        MessagesController localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (MessagesController.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new MessagesController(num);
                }
            }
        }
        return localInstance;
    }

    public MessagesController(int num) {
        super(num);
    }

    public static SharedPreferences getGlobalMainSettings() {
        return ApplicationLoader.applicationContext.getSharedPreferences("mainconfig", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getMainSettings(int account) {
        String name = account == 0 ? "mainconfig" : "mainconfig" + account;
        return ApplicationLoader.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences getMainSettings() {
        return getMainSettings(currentAccount);
    }

    private final ConcurrentHashMap<Long, TLRPC.User> users = new ConcurrentHashMap<>(100, 1.0f, 2);
    private final ConcurrentHashMap<Long, TLRPC.Chat> chats = new ConcurrentHashMap<>(100, 1.0f, 2);

    public TLRPC.User getUser(Long id) {
        return id == null ? null : users.get(id);
    }

    public TLRPC.Chat getChat(Long id) {
        return id == null ? null : chats.get(id);
    }

    /** The user (positive dialog id) or chat (negative dialog id) with that dialog id. */
    public TLObject getUserOrChat(long dialogId) {
        if (dialogId > 0) {
            return getUser(dialogId);
        }
        return getChat(-dialogId);
    }

    /**
     * Stores or replaces a user. A "min" user (partial data) does not replace a full one already
     * kept. Returns whether the stored user changed. The logged-in user also updates UserConfig.
     */
    public boolean putUser(TLRPC.User user, boolean fromCache) {
        if (user == null) {
            return false;
        }
        TLRPC.User oldUser = users.get(user.id);
        if (user.min && oldUser != null && !oldUser.min) {
            return false;
        }
        users.put(user.id, user);
        if (user.id == getUserConfig().getClientUserId()) {
            getUserConfig().setCurrentUser(user);
        }
        return oldUser != user;
    }

    public void putUsers(ArrayList<TLRPC.User> users, boolean fromCache) {
        if (users == null) {
            return;
        }
        for (int a = 0; a < users.size(); a++) {
            putUser(users.get(a), fromCache);
        }
    }

    public void putChat(TLRPC.Chat chat, boolean fromCache) {
        if (chat == null) {
            return;
        }
        chats.put(chat.id, chat);
    }

    public void putChats(ArrayList<TLRPC.Chat> chats, boolean fromCache) {
        if (chats == null) {
            return;
        }
        for (int a = 0; a < chats.size(); a++) {
            putChat(chats.get(a), fromCache);
        }
    }

    public TLRPC.InputUser getInputUser(TLRPC.User user) {
        if (user == null) {
            return null;
        }
        if (user.id == getUserConfig().getClientUserId()) {
            return new TLRPC.TL_inputUserSelf();
        }
        TLRPC.InputUser inputUser = new TLRPC.TL_inputUser();
        inputUser.user_id = user.id;
        inputUser.access_hash = user.access_hash;
        return inputUser;
    }

    public TLRPC.InputUser getInputUser(long userId) {
        return getInputUser(getUser(userId));
    }

    /** The peer for a dialog id: a user for positive ids, a channel or basic group for negative ones. */
    public TLRPC.InputPeer getInputPeer(long id) {
        TLRPC.InputPeer inputPeer;
        if (id < 0) {
            TLRPC.Chat chat = getChat(-id);
            if (chat instanceof TLRPC.TL_channel) {
                inputPeer = new TLRPC.TL_inputPeerChannel();
                inputPeer.channel_id = -id;
                inputPeer.access_hash = chat.access_hash;
            } else {
                inputPeer = new TLRPC.TL_inputPeerChat();
                inputPeer.chat_id = -id;
            }
        } else {
            TLRPC.User user = getUser(id);
            inputPeer = new TLRPC.TL_inputPeerUser();
            inputPeer.user_id = id;
            if (user != null) {
                inputPeer.access_hash = user.access_hash;
            }
        }
        return inputPeer;
    }

    /** The number of the account's active sessions as last seen, for rows that show it before loading. */
    public int lastKnownSessionsCount;
    /** Dialog ids of the users and chats the account blocked, as loaded by getBlockedPeers. */
    public final java.util.concurrent.ConcurrentHashMap<Long, Integer> blockedPeers = new java.util.concurrent.ConcurrentHashMap<>();
    private boolean loadingBlockedPeers;

    /**
     * Asks the server for the account's blocked peers (contacts.getBlocked), from the start when
     * reset is true, else the next page.
     */
    public void getBlockedPeers(boolean reset) {
        if (!getUserConfig().isClientActivated() || loadingBlockedPeers) {
            return;
        }
        loadingBlockedPeers = true;
        TLRPC.TL_contacts_getBlocked req = new TLRPC.TL_contacts_getBlocked();
        req.offset = reset ? 0 : blockedPeers.size();
        req.limit = reset ? 20 : 100;
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loadingBlockedPeers = false;
            if (response instanceof TLRPC.contacts_Blocked) {
                TLRPC.contacts_Blocked res = (TLRPC.contacts_Blocked) response;
                putUsers(res.users, false);
                putChats(res.chats, false);
                if (reset) {
                    blockedPeers.clear();
                }
                for (TLRPC.TL_peerBlocked blocked : res.blocked) {
                    blockedPeers.put(DialogObject.getPeerDialogId(blocked.peer_id), 1);
                }
            }
        }));
    }

    // ---- dialogs, history and full infos ----

    /** Dialogs of all folders, newest top message first. */
    public final ArrayList<TLRPC.Dialog> allDialogs = new ArrayList<>();
    public final android.util.LongSparseArray<TLRPC.Dialog> dialogs_dict = new android.util.LongSparseArray<>();
    /** Each dialog's top message(s), by dialog id. */
    public final android.util.LongSparseArray<ArrayList<MessageObject>> dialogMessage = new android.util.LongSparseArray<>();
    private final ConcurrentHashMap<Long, TLRPC.UserFull> fullUsers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Long, TLRPC.ChatFull> fullChats = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, TLRPC.EncryptedChat> encryptedChats = new ConcurrentHashMap<>();
    public boolean loadingDialogs;
    public boolean dialogsEndReached;

    /** The dialogs of one folder (0 is the main list), in list order. */
    public ArrayList<TLRPC.Dialog> getDialogs(int folderId) {
        ArrayList<TLRPC.Dialog> result = new ArrayList<>();
        for (int a = 0; a < allDialogs.size(); a++) {
            TLRPC.Dialog dialog = allDialogs.get(a);
            if (dialog.folder_id == folderId) {
                result.add(dialog);
            }
        }
        return result;
    }

    public TLRPC.Dialog getDialog(long dialogId) {
        return dialogs_dict.get(dialogId);
    }

    public TLRPC.UserFull getUserFull(long userId) {
        return fullUsers.get(userId);
    }

    public TLRPC.ChatFull getChatFull(long chatId) {
        return fullChats.get(chatId);
    }

    public void putChatFull(TLRPC.ChatFull chatFull) {
        if (chatFull != null) {
            fullChats.put(chatFull.id, chatFull);
            getMessagesStorage().updateChatInfo(chatFull, false);
        }
    }

    public TLRPC.EncryptedChat getEncryptedChat(Integer id) {
        return id == null ? null : encryptedChats.get(id);
    }

    /** A dialog is muted while its notify setting (key "notify2_" + id, or per topic) is 2 (muted for good). */
    public boolean isDialogMuted(long dialogId, long topicId) {
        SharedPreferences preferences = getMainSettings();
        String key = topicId == 0 ? "notify2_" + dialogId : "notify2_" + dialogId + "_" + topicId;
        int setting = preferences.getInt(key, -1);
        if (setting == 2) {
            return true;
        }
        if (setting == 3) {
            int until = preferences.getInt("notifyuntil_" + dialogId, 0);
            return until >= ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        }
        return false;
    }

    /**
     * Loads a page of the dialogs list from the server (messages.getDialogs), older than the last
     * loaded dialog, keeps users, chats, dialogs and top messages, and posts dialogsNeedReload.
     */
    public void loadDialogs(int folderId, int offset, int count, boolean fromCache) {
        if (loadingDialogs) {
            return;
        }
        loadingDialogs = true;
        TLRPC.TL_messages_getDialogs req = new TLRPC.TL_messages_getDialogs();
        req.folder_id = folderId;
        req.limit = count;
        int lastDate = 0;
        for (int a = allDialogs.size() - 1; a >= 0 && offset > 0; a--) {
            if (allDialogs.get(a).folder_id == folderId) {
                lastDate = allDialogs.get(a).last_message_date;
                break;
            }
        }
        req.offset_date = lastDate;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null || !(response instanceof TLRPC.messages_Dialogs)) {
                AndroidUtilities.runOnUIThread(() -> loadingDialogs = false);
                return;
            }
            TLRPC.messages_Dialogs res = (TLRPC.messages_Dialogs) response;
            LongSparseArray<TLRPC.Dialog> newDialogs = new LongSparseArray<>();
            LongSparseArray<MessageObject> dialogMessageId = new LongSparseArray<>();
            LongSparseIntArray dialogsToUpdate = new LongSparseIntArray();
            prepareDialogs(res, folderId, newDialogs, dialogMessageId, dialogsToUpdate);
            getMessagesStorage().putDialogs(res);
            AndroidUtilities.runOnUIThread(new DialogsApplyTask(this, res, newDialogs, dialogMessageId, fromCache, dialogsToUpdate));
        });
    }

    /**
     * Sorts a dialogs answer into maps by dialog id (off the UI thread): each dialog with its id,
     * folder and date filled in (newDialogs), its top message (dialogMessageId) and its unread count
     * (dialogsToUpdate).
     */
    private void prepareDialogs(TLRPC.messages_Dialogs res, int folderId, LongSparseArray<TLRPC.Dialog> newDialogs, LongSparseArray<MessageObject> dialogMessageId, LongSparseIntArray dialogsToUpdate) {
        LongSparseArray<TLRPC.Message> topMessages = new LongSparseArray<>();
        for (int a = 0; a < res.messages.size(); a++) {
            TLRPC.Message message = res.messages.get(a);
            topMessages.put(MessageObject.getDialogId(message), message);
        }
        for (int a = 0; a < res.dialogs.size(); a++) {
            TLRPC.Dialog dialog = res.dialogs.get(a);
            if (dialog.id == 0) {
                dialog.id = DialogObject.getPeerDialogId(dialog.peer);
            }
            dialog.folder_id = folderId;
            TLRPC.Message top = topMessages.get(dialog.id);
            if (top != null) {
                dialog.last_message_date = top.date;
                dialogMessageId.put(dialog.id, new MessageObject(currentAccount, top, false));
            }
            newDialogs.put(dialog.id, dialog);
            dialogsToUpdate.put(dialog.id, dialog.unread_count);
        }
    }

    /** Keeps the users, chats, dialogs and top messages of a dialogs answer at once (on the calling thread). */
    public void applyDialogsResponse(TLRPC.messages_Dialogs res, int folderId) {
        LongSparseArray<TLRPC.Dialog> newDialogs = new LongSparseArray<>();
        LongSparseArray<MessageObject> dialogMessageId = new LongSparseArray<>();
        LongSparseIntArray dialogsToUpdate = new LongSparseIntArray();
        prepareDialogs(res, folderId, newDialogs, dialogMessageId, dialogsToUpdate);
        applyDialogs(this, res, newDialogs, dialogMessageId, false, dialogsToUpdate);
    }

    /**
     * Applies a prepared dialogs answer on the UI thread (DialogsApplyTask): keeps its users and
     * chats, replaces each dialog of newDialogs in the list, makes dialogMessageId's message its top
     * message, sets the unread counts of dialogsToUpdate, sorts the list and posts dialogsNeedReload.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void applyDialogs(MessagesController controller, TLRPC.messages_Dialogs dialogsRes, LongSparseArray newDialogs, LongSparseArray dialogMessageId, boolean isCache, LongSparseIntArray dialogsToUpdate) {
        controller.putUsers(dialogsRes.users, isCache);
        controller.putChats(dialogsRes.chats, isCache);
        for (int a = 0; a < newDialogs.size(); a++) {
            long dialogId = newDialogs.keyAt(a);
            TLRPC.Dialog dialog = (TLRPC.Dialog) newDialogs.valueAt(a);
            TLRPC.Dialog old = controller.dialogs_dict.get(dialogId);
            if (old != null) {
                controller.allDialogs.remove(old);
            }
            controller.dialogs_dict.put(dialogId, dialog);
            controller.allDialogs.add(dialog);
            MessageObject top = (MessageObject) dialogMessageId.get(dialogId);
            if (top != null) {
                ArrayList<MessageObject> list = new ArrayList<>();
                list.add(top);
                controller.dialogMessage.put(dialogId, list);
            }
        }
        for (int a = 0; a < dialogsToUpdate.size(); a++) {
            TLRPC.Dialog dialog = controller.dialogs_dict.get(dialogsToUpdate.keyAt(a));
            if (dialog != null) {
                dialog.unread_count = dialogsToUpdate.valueAt(a);
            }
        }
        controller.sortDialogs();
        controller.loadingDialogs = false;
        controller.dialogsEndReached = dialogsRes.dialogs.isEmpty() || dialogsRes.count != 0 && controller.getDialogs(dialogsRes.dialogs.get(0).folder_id).size() >= dialogsRes.count;
        controller.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    private void sortDialogs() {
        java.util.Collections.sort(allDialogs, (a, b) -> {
            if (a.pinned != b.pinned) {
                return a.pinned ? -1 : 1;
            }
            return Integer.compare(b.last_message_date, a.last_message_date);
        });
        dialogsUsersOnly.clear();
        for (TLRPC.Dialog dialog : allDialogs) {
            if (DialogObject.isUserDialog(dialog.id)) {
                dialogsUsersOnly.add(dialog);
            }
        }
    }

    /** The dialogs with users (no groups or channels), in the dialogs' order. */
    public final ArrayList<TLRPC.Dialog> dialogsUsersOnly = new ArrayList<>();

    /**
     * Loads a page of one dialog's history below max_id from the server (messages.getHistory) and
     * posts messagesDidLoad with (dialogId, count, messages, fromCache, first_unread,
     * last_message_id, unread_count, last_date, load_type, isEnd, classGuid, loadIndex, max_id,
     * mentionsCount, mode). A cache request also asks the server. A failure posts loadingMessagesFailed with (classGuid, request, error).
     */
    public void loadMessages(long dialogId, long mergeDialogId, boolean loadInfo, int count, int max_id, int offset_date, boolean fromCache, int minDate, int classGuid, int load_type, int last_message_id, int mode, long threadMessageId, int loadIndex, int first_unread, int unread_count, int last_date, boolean queryFromServer, int mentionsCount, boolean processMessages) {
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = getInputPeer(dialogId);
        req.limit = count;
        req.offset_id = max_id == Integer.MAX_VALUE ? 0 : max_id;
        req.offset_date = offset_date;
        int reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, new MessagesHistoryDelegate(this, dialogId, count, max_id, offset_date, mergeDialogId, classGuid,
                first_unread, last_message_id, unread_count, last_date, load_type, mode, threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, processMessages, req));
        ConnectionsManager.getInstance(currentAccount).bindRequestToGuid(reqId, classGuid);
    }

    /**
     * Turns a history answer into MessageObjects (oldest last, as the server sent them), keeps its
     * users and chats, stores the page in MessagesStorage, and posts messagesDidLoad on the UI thread.
     */
    public void processLoadedMessages(TLRPC.messages_Messages messagesRes, int resCount, long dialogId, long mergeDialogId, int count, int max_id, int offset_date, boolean isCache, int classGuid,
                                      int first_unread, int last_message_id, int unread_count, int last_date, int load_type, boolean isEnd, int loadIndex, long threadMessageId, int loadIndexArg, boolean queryFromServer, int mentionsCount, int mode, int totalCount) {
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (int a = 0; a < messagesRes.messages.size(); a++) {
            TLRPC.Message message = messagesRes.messages.get(a);
            message.dialog_id = dialogId;
            objects.add(new MessageObject(currentAccount, message, true));
        }
        boolean end = isEnd || resCount < count;
        getMessagesStorage().putMessages(messagesRes, dialogId, load_type, max_id, true, mode, threadMessageId);
        AndroidUtilities.runOnUIThread(() -> {
            putUsers(messagesRes.users, isCache);
            putChats(messagesRes.chats, isCache);
            getNotificationCenter().postNotificationName(NotificationCenter.messagesDidLoad, dialogId, totalCount, objects, isCache, first_unread, last_message_id, unread_count, last_date, load_type, end, classGuid, loadIndexArg, max_id, mentionsCount, mode);
        });
    }

    /**
     * Asks the server for a user's full info (users.getFullUser), keeps it and posts
     * userInfoDidLoad(userId, userFull); onResult (if any) gets the full info, or null on failure.
     */
    public void loadFullUser(TLRPC.User user, int classGuid, boolean force) {
        loadFullUser(user, classGuid, force, null);
    }

    public void loadFullUser(TLRPC.User user, int classGuid, boolean force, Utilities.Callback<TLRPC.UserFull> onResult) {
        if (user == null) {
            if (onResult != null) {
                onResult.run(null);
            }
            return;
        }
        TLRPC.UserFull cached = fullUsers.get(user.id);
        if (!force && cached != null) {
            if (onResult != null) {
                onResult.run(cached);
            }
            return;
        }
        TLRPC.TL_users_getFullUser req = new TLRPC.TL_users_getFullUser();
        req.id = getInputUser(user);
        int reqId = ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error == null && response instanceof TLRPC.TL_users_userFull) {
                TLRPC.TL_users_userFull res = (TLRPC.TL_users_userFull) response;
                putUsers(res.users, false);
                putChats(res.chats, false);
                TLRPC.UserFull userFull = res.full_user;
                if (userFull != null) {
                    if (userFull.user == null) {
                        userFull.user = getUser(user.id);
                    }
                    fullUsers.put(user.id, userFull);
                    getMessagesStorage().updateUserInfo(userFull, false);
                    getNotificationCenter().postNotificationName(NotificationCenter.userInfoDidLoad, user.id, userFull);
                }
                if (onResult != null) {
                    onResult.run(userFull);
                }
            } else if (onResult != null) {
                onResult.run(null);
            }
        }));
        if (classGuid != 0) {
            ConnectionsManager.getInstance(currentAccount).bindRequestToGuid(reqId, classGuid);
        }
    }

    /**
     * Applies updates the server sent (an answer to a send, or pushed): keeps their users and
     * chats; each new message becomes its dialog's top message, and didReceiveNewMessages
     * (dialogId, messages, scheduled=false) and dialogsNeedReload are posted on the UI thread; a newly
     * scheduled message posts didReceiveNewMessages (dialogId, [it], scheduled=true).
     */
    public void processUpdates(TLRPC.Updates updates, boolean fromQueue) {
        if (updates == null) {
            return;
        }
        ArrayList<TLRPC.Update> list = new ArrayList<>(updates.updates);
        if (updates.update != null) {
            list.add(updates.update);
        }
        ArrayList<TLRPC.Message> newMessages = new ArrayList<>();
        for (TLRPC.Update update : list) {
            if (update instanceof TLRPC.TL_updateNewScheduledMessage) {
                postTimedMessage(update.message);
                postScheduledMessage(update.message);
            } else if (update instanceof TLRPC.TL_updatePhoneCall) {
                TLRPC.PhoneCall call = ((TLRPC.TL_updatePhoneCall) update).phone_call;
                AndroidUtilities.runOnUIThread(() -> org.telegram.messenger.voip.VoIPService.onPhoneCallUpdate(currentAccount, call));
            } else if (update instanceof TLRPC.TL_updateGroupCall || update instanceof TLRPC.TL_updateGroupCallParticipants) {
                AndroidUtilities.runOnUIThread(() -> {
                    putUsers(updates.users, false);
                    processGroupCallUpdate(update);
                });
            } else if (update.message != null) {
                newMessages.add(update.message);
            }
        }
        android.util.LongSparseArray<ArrayList<TLRPC.Message>> byDialog = new android.util.LongSparseArray<>();
        for (TLRPC.Message message : newMessages) {
            long dialogId = MessageObject.getDialogId(message);
            ArrayList<TLRPC.Message> messages = byDialog.get(dialogId);
            if (messages == null) {
                byDialog.put(dialogId, messages = new ArrayList<>());
            }
            messages.add(message);
        }
        AndroidUtilities.runOnUIThread(() -> {
            putUsers(updates.users, false);
            putChats(updates.chats, false);
            for (int a = 0; a < byDialog.size(); a++) {
                processMessages(this, byDialog.keyAt(a), byDialog.valueAt(a));
            }
        });
    }

    /**
     * The answer to a history request sent by loadMessages: the values it was sent with, in
     * MessagesHistoryDelegate's order, then the answer. Posts messagesDidLoad, or
     * loadingMessagesFailed with (classGuid, request, error).
     */
    public static void onHistoryResponse(MessagesController controller, long dialogId, int count, int max_id, int offset_date, long mergeDialogId, int classGuid,
                                         int first_unread, int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex,
                                         boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLRPC.TL_messages_getHistory req,
                                         TLObject response, TLRPC.TL_error error) {
        controller.onMessagesPage(dialogId, count, max_id, offset_date, mergeDialogId, classGuid, first_unread, last_message_id, unread_count, last_date, load_type, mode,
                threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, req, response, error);
    }

    /** Like onHistoryResponse, for a saved-messages history request (MessagesSavedHistoryDelegate). */
    public static void onSavedHistoryResponse(MessagesController controller, long dialogId, int count, int max_id, int offset_date, long mergeDialogId, int classGuid,
                                              int first_unread, int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex,
                                              boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLRPC.TL_messages_getSavedHistory req,
                                              TLObject response, TLRPC.TL_error error) {
        controller.onMessagesPage(dialogId, count, max_id, offset_date, mergeDialogId, classGuid, first_unread, last_message_id, unread_count, last_date, load_type, mode,
                threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, req, response, error);
    }

    private void onMessagesPage(long dialogId, int count, int max_id, int offset_date, long mergeDialogId, int classGuid, int first_unread, int last_message_id, int unread_count,
                                int last_date, int load_type, int mode, long threadMessageId, int loadIndex, boolean queryFromServer, int mentionsCount, boolean fromCache,
                                TLObject req, TLObject response, TLRPC.TL_error error) {
        if (error != null || !(response instanceof TLRPC.messages_Messages)) {
            AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.loadingMessagesFailed, classGuid, req, error));
            return;
        }
        TLRPC.messages_Messages res = (TLRPC.messages_Messages) response;
        int total = res.count != 0 ? res.count : res.messages.size();
        processLoadedMessages(res, res.messages.size(), dialogId, mergeDialogId, count, max_id, offset_date, fromCache, classGuid, first_unread, last_message_id, unread_count,
                last_date, load_type, false, 0, threadMessageId, loadIndex, queryFromServer, mentionsCount, mode, total);
    }

    /**
     * New messages of one dialog (TLRPC.Message or MessageObject items): each becomes the dialog's
     * top message when newer, incoming ones count as unread, and didReceiveNewMessages
     * (dialogId, messages, false) and dialogsNeedReload are posted. Runs on the UI thread.
     */
    @SuppressWarnings("rawtypes")
    public static void processMessages(MessagesController controller, long dialogId, ArrayList messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        ArrayList<MessageObject> objects = new ArrayList<>();
        for (Object item : messages) {
            if (item instanceof MessageObject) {
                objects.add((MessageObject) item);
            } else if (item instanceof TLRPC.Message) {
                objects.add(new MessageObject(controller.currentAccount, (TLRPC.Message) item, true));
            }
        }
        AndroidUtilities.runOnUIThread(() -> {
            for (MessageObject messageObject : objects) {
                TLRPC.Message message = messageObject.messageOwner;
                TLRPC.Dialog dialog = controller.dialogs_dict.get(dialogId);
                if (dialog == null) {
                    dialog = new TLRPC.TL_dialog();
                    dialog.id = dialogId;
                    dialog.peer = message.peer_id;
                    controller.dialogs_dict.put(dialogId, dialog);
                    controller.allDialogs.add(dialog);
                }
                if (message.id > dialog.top_message) {
                    dialog.top_message = message.id;
                    dialog.last_message_date = message.date;
                    ArrayList<MessageObject> top = new ArrayList<>();
                    top.add(messageObject);
                    controller.dialogMessage.put(dialogId, top);
                }
                if (!message.out) {
                    dialog.unread_count++;
                }
            }
            controller.sortDialogs();
            controller.getNotificationCenter().postNotificationName(NotificationCenter.didReceiveNewMessages, dialogId, objects, false);
            controller.getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        });
    }

    /** Like onHistoryResponse, for a replies (thread) request (MessagesRepliesDelegate); the values come in that delegate's order. */
    public static void onRepliesResponse(MessagesController controller, int count, int max_id, int offset_date, int classGuid, int first_unread, long dialogId, long mergeDialogId,
                                         int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex,
                                         boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLRPC.TL_messages_getReplies req,
                                         TLObject response, TLRPC.TL_error error) {
        controller.onMessagesPage(dialogId, count, max_id, offset_date, mergeDialogId, classGuid, first_unread, last_message_id, unread_count, last_date, load_type, mode,
                threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, req, response, error);
    }

    /** Like onHistoryResponse, for a request by message ids (MessagesBulkRequestDelegate); it carries no request object. */
    public static void onBulkMessagesResponse(MessagesController controller, long dialogId, long mergeDialogId, int count, int max_id, int offset_date, int classGuid, int first_unread,
                                              int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex,
                                              boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLObject response, TLRPC.TL_error error) {
        controller.onMessagesPage(dialogId, count, max_id, offset_date, mergeDialogId, classGuid, first_unread, last_message_id, unread_count, last_date, load_type, mode,
                threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, null, response, error);
    }

    /** Like onBulkMessagesResponse, with the values in MessagesCountDelegate's order. */
    public static void onMessagesCountResponse(MessagesController controller, int count, int max_id, long dialogId, long mergeDialogId, int offset_date, int classGuid, int first_unread,
                                               int last_message_id, int unread_count, int last_date, int load_type, int mode, long threadMessageId, int loadIndex,
                                               boolean queryFromServer, int mentionsCount, boolean fromCache, boolean processMessages, TLObject response, TLRPC.TL_error error) {
        controller.onMessagesPage(dialogId, count, max_id, offset_date, mergeDialogId, classGuid, first_unread, last_message_id, unread_count, last_date, load_type, mode,
                threadMessageId, loadIndex, queryFromServer, mentionsCount, fromCache, null, response, error);
    }

    public interface ErrorDelegate {
        /** Returns true when the error was handled. */
        boolean run(TLRPC.TL_error error);
    }

    public interface IsInChatCheckedCallback {
        void run(boolean isInChat, TLRPC.TL_chatAdminRights currentAdminRights, String rank);
    }

    /**
     * Asks the server whether the user is a member of the channel and with which admin rights and
     * title (a basic group: whether it is among the members); the callback runs on the request's thread.
     */
    public void checkIsInChat(boolean tryCacheFirst, TLRPC.Chat chat, TLRPC.User user, IsInChatCheckedCallback callback) {
        if (chat == null || user == null) {
            if (callback != null) {
                callback.run(false, null, null);
            }
            return;
        }
        if (!(chat instanceof TLRPC.TL_channel)) {
            // a basic group: whether its member list (messages.getFullChat) holds the user
            TLRPC.TL_messages_getFullChat full = new TLRPC.TL_messages_getFullChat();
            full.chat_id = chat.id;
            org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(full, (res, err) -> {
                boolean member = false;
                TLRPC.ChatFull info = res instanceof TLRPC.TL_messages_chatFull ? ((TLRPC.TL_messages_chatFull) res).full_chat : null;
                if (info instanceof TLRPC.TL_chatFull && ((TLRPC.TL_chatFull) info).participants != null) {
                    for (TLRPC.ChatParticipant participant : ((TLRPC.TL_chatFull) info).participants.participants) {
                        member |= participant.user_id == user.id;
                    }
                }
                if (callback != null) {
                    callback.run(member, null, null);
                }
            });
            return;
        }
        TLRPC.TL_channels_getParticipant req = new TLRPC.TL_channels_getParticipant();
        req.channel = new TLRPC.TL_inputChannel();
        req.channel.channel_id = chat.id;
        req.channel.access_hash = chat.access_hash;
        req.participant = getInputPeer(user.id);
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (res, err) -> {
            if (callback == null) {
                return;
            }
            if (res instanceof TLRPC.TL_channels_channelParticipant) {
                TLRPC.ChannelParticipant participant = ((TLRPC.TL_channels_channelParticipant) res).participant;
                if (participant instanceof TLRPC.TL_channelParticipantAdmin) {
                    TLRPC.TL_channelParticipantAdmin admin = (TLRPC.TL_channelParticipantAdmin) participant;
                    callback.run(true, admin.admin_rights, admin.rank);
                } else if (participant instanceof TLRPC.TL_channelParticipantCreator) {
                    TLRPC.TL_channelParticipantCreator creator = (TLRPC.TL_channelParticipantCreator) participant;
                    callback.run(true, creator.admin_rights, creator.rank);
                } else {
                    callback.run(participant != null, null, null);
                }
            } else {
                callback.run(false, null, null);
            }
        });
    }

    /**
     * Makes the user an admin of the chat with the given rights and title (channels.editAdmin, or
     * messages.editChatAdmin for a basic group). onSuccess runs on the UI thread; onError gets the
     * server's error.
     */
    public void setUserAdminRole(long chatId, TLRPC.User user, TLRPC.TL_chatAdminRights rights, String rank, boolean isChannel, org.telegram.ui.ActionBar.BaseFragment parentFragment, boolean addingNew, boolean forceAdmin, String botHash, Runnable onSuccess, ErrorDelegate onError) {
        if (user == null || rights == null) {
            return;
        }
        TLRPC.Chat chat = getChat(chatId);
        TLObject request;
        if (chat instanceof TLRPC.TL_channel || chat == null && isChannel) {
            TLRPC.TL_channels_editAdmin req = new TLRPC.TL_channels_editAdmin();
            req.channel = new TLRPC.TL_inputChannel();
            req.channel.channel_id = chatId;
            req.channel.access_hash = chat != null ? chat.access_hash : 0;
            req.user_id = getInputUser(user);
            req.admin_rights = rights;
            req.rank = rank != null ? rank : "";
            request = req;
        } else {
            TLRPC.TL_messages_editChatAdmin req = new TLRPC.TL_messages_editChatAdmin();
            req.chat_id = chatId;
            req.user_id = getInputUser(user);
            req.is_admin = forceAdmin || rights.change_info || rights.delete_messages || rights.ban_users
                    || rights.invite_users || rights.pin_messages || rights.add_admins;
            request = req;
        }
        org.telegram.tgnet.RequestDelegate delegate = (res, err) -> {
            if (err == null) {
                if (onSuccess != null) {
                    AndroidUtilities.runOnUIThread(onSuccess);
                }
            } else if (onError != null) {
                onError.run(err);
            }
        };
        if (addingNew && request instanceof TLRPC.TL_messages_editChatAdmin) {
            // a user new to a basic group joins it first (one already in it is promoted as well)
            TLRPC.TL_messages_addChatUser add = new TLRPC.TL_messages_addChatUser();
            add.chat_id = chatId;
            add.user_id = getInputUser(user);
            org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(add, (res, err) -> {
                if (err != null && !"USER_ALREADY_PARTICIPANT".equals(err.text)) {
                    delegate.run(null, err);
                    return;
                }
                if (res instanceof TLRPC.Updates) {
                    processUpdates((TLRPC.Updates) res, false);
                }
                org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(request, delegate);
            });
            return;
        }
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(request, delegate);
    }

    /**
     * The answer to a request about a user in a chat (adding or inviting the user), with the values
     * it was sent with in UserRequestDelegate's order. On success an Updates answer goes through
     * processUpdates (its users, chats and messages are kept), then onResult gets the answer and
     * onFinish runs, both on the UI thread. On failure errorDelegate gets the error on the UI thread.
     */
    public static void onUserResponse(MessagesController controller, boolean isChannel, TLRPC.InputUser inputUser, long chatId, Utilities.Callback onResult, Runnable onFinish,
                                      TLRPC.User user, boolean isMegagroup, ErrorDelegate errorDelegate, org.telegram.ui.ActionBar.BaseFragment fragment, TLObject request,
                                      boolean addingNew, TLRPC.Chat chat, TLObject response, TLRPC.TL_error error) {
        if (error != null || response == null) {
            if (errorDelegate != null) {
                AndroidUtilities.runOnUIThread(() -> errorDelegate.run(error));
            }
            return;
        }
        if (response instanceof TLRPC.Updates) {
            controller.processUpdates((TLRPC.Updates) response, false);
        }
        AndroidUtilities.runOnUIThread(() -> {
            if (onResult != null) {
                onResult.run(response);
            }
            if (onFinish != null) {
                onFinish.run();
            }
        });
    }
    private TopicsController topicsController;

    /** The account's forum topics. */
    public TopicsController getTopicsController() {
        if (topicsController == null) {
            synchronized (this) {
                if (topicsController == null) {
                    topicsController = new TopicsController(currentAccount);
                }
            }
        }
        return topicsController;
    }

    /** The host of the messenger's public links (the app takes links on t.me only, as its manifest declares). */
    public String linkPrefix = "t.me";

    private UserNameResolver userNameResolver;

    /** Resolves public usernames and phone numbers to dialog ids for this account. */
    public UserNameResolver getUserNameResolver() {
        if (userNameResolver == null) {
            userNameResolver = new UserNameResolver(currentAccount);
        }
        return userNameResolver;
    }

    /**
     * Whether the chat that ChatActivity arguments (user_id or chat_id) name may be opened. A chat
     * the account was removed from, that is gone, or a private one it can no longer see is
     * refused with an alert shown in fragment; anything else (also a peer not loaded yet) may open.
     */
    public boolean checkCanOpenChat(android.os.Bundle bundle, org.telegram.ui.ActionBar.BaseFragment fragment) {
        if (bundle == null || fragment == null) {
            return true;
        }
        long chatId = bundle.getLong("chat_id", 0);
        if (chatId == 0) {
            return true;
        }
        TLRPC.Chat chat = getChat(chatId);
        if (chat == null) {
            return true;
        }
        int reason;
        if (chat instanceof TLRPC.TL_channelForbidden || chat instanceof TLRPC.TL_chatForbidden || chat.deactivated) {
            reason = R.string.ChannelCantOpenPrivate;
        } else if (chat.kicked) {
            reason = R.string.ChannelCantOpenBanned;
        } else {
            return true;
        }
        if (fragment.getParentActivity() != null) {
            org.telegram.ui.ActionBar.AlertDialog.Builder builder = new org.telegram.ui.ActionBar.AlertDialog.Builder(fragment.getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.AppName));
            builder.setMessage(LocaleController.getString(reason));
            builder.setPositiveButton(LocaleController.getString(R.string.OK), null);
            fragment.showDialog(builder.create());
        }
        return false;
    }


    /**
     * Logs this account out. Type 1 first tells the server (auth.logOut), which ends this device's
     * session; any other type only forgets the account here (the server already ended it). Locally
     * the user and the account's saved settings are cleared and appDidLogout is posted.
     */
    public void performLogout(int type) {
        if (type == 1) {
            ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_auth_logOut(), (response, error) -> {
            });
        }
        UserConfig userConfig = getUserConfig();
        userConfig.clearConfig();
        userConfig.setCurrentUser(null);
        lastKnownSessionsCount = 0;
        getNotificationCenter().postNotificationName(NotificationCenter.appDidLogout);
    }


    /** Download speed level the account is entitled to (0 normal, 1 premium, 2 premium with boost). */
    public int downloadPremiumLevel;


    /** The datacenter that serves web files and the blockchain API proxy (TL_toncenter). */
    public int webFileDatacenterId = ConnectionsManager.DEFAULT_DATACENTER_ID;
    /** Told when ensureMessagesLoaded has a dialog's messages at hand, or could not get them. */
    public interface MessagesLoadedCallback {
        void onMessagesLoaded(boolean fromCache);

        void onError();
    }

    /**
     * Makes sure the newest page of a dialog's messages (around messageId when it is not 0) is
     * loaded before a chat opens on it, then tells callback on the UI thread. The load starts
     * from the storage queue (MessagesLoadRunnable); the returned guid is the one the page is
     * requested under.
     */
    public int ensureMessagesLoaded(long dialogId, int messageId, MessagesLoadedCallback callback) {
        int classGuid = ConnectionsManager.generateClassGuid();
        boolean[] finished = new boolean[1];
        Runnable[] removeObserver = new Runnable[1];
        MessagesStorage storage = MessagesStorage.getInstance(currentAccount);
        storage.getStorageQueue().postRunnable(new MessagesLoadRunnable(this, finished, storage, dialogId, removeObserver, classGuid, messageId, callback));
        return classGuid;
    }

    /**
     * The body of MessagesLoadRunnable: on the UI thread it waits for the page requested under
     * classGuid (messagesDidLoad or loadingMessagesFailed) and then asks for it: 20 messages,
     * around messageId when given. finished[0] marks that callback was told; removeObserver[0]
     * takes the wait down.
     */
    public static void runMessagesLoad(MessagesController controller, boolean[] finished, MessagesStorage storage, long dialogId, Runnable[] removeObserver,
                                       long classGuid, int messageId, MessagesLoadedCallback callback) {
        int guid = (int) classGuid;
        AndroidUtilities.runOnUIThread(() -> {
            NotificationCenter center = controller.getNotificationCenter();
            NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
                @Override
                public void didReceivedNotification(int id, int account, Object... args) {
                    boolean loaded = id == NotificationCenter.messagesDidLoad && args.length > 10 && args[10] instanceof Integer && (Integer) args[10] == guid;
                    boolean failed = id == NotificationCenter.loadingMessagesFailed && args.length > 0 && args[0] instanceof Integer && (Integer) args[0] == guid;
                    if ((!loaded && !failed) || finished[0]) {
                        return;
                    }
                    finished[0] = true;
                    removeObserver[0].run();
                    if (callback == null) {
                        return;
                    }
                    if (loaded) {
                        callback.onMessagesLoaded(args[3] instanceof Boolean && (Boolean) args[3]);
                    } else {
                        callback.onError();
                    }
                }
            };
            removeObserver[0] = () -> {
                center.removeObserver(observer, NotificationCenter.messagesDidLoad);
                center.removeObserver(observer, NotificationCenter.loadingMessagesFailed);
            };
            center.addObserver(observer, NotificationCenter.messagesDidLoad);
            center.addObserver(observer, NotificationCenter.loadingMessagesFailed);
            controller.loadMessages(dialogId, 0, false, 20, messageId != 0 ? messageId + 10 : 0, 0, false, 0, guid, 0,
                    messageId, 0, 0, 0, 0, 0, 0, false, 0, false);
        });
    }

    /** Whether the user has the messenger's premium subscription (the server marks such users). */
    public boolean isPremiumUser(TLRPC.User user) {
        return user != null && user.premium;
    }

    /**
     * True when the server reported that the messenger is blocked in the user's country, so the
     * app should offer its proxies even when none is switched on. Nothing reports it here yet.
     */
    public boolean blockedCountry;

    /**
     * Sets the signed-in user's emoji status (TL_emojiStatusEmpty clears it; a collectible status
     * names the worn gift): the local user changes at once and userEmojiStatusUpdated is posted,
     * then the server is told.
     */
    public void updateEmojiStatus(TLRPC.EmojiStatus status, org.telegram.tgnet.tl.TL_stars.TL_starGiftUnique gift) {
        TLRPC.User self = getUserConfig().getCurrentUser();
        if (self != null) {
            TLRPC.User user = getUser(self.id);
            if (user == null) {
                user = self;
            }
            user.emoji_status = status instanceof TLRPC.TL_emojiStatusEmpty ? null : status;
            if (user != self) {
                self.emoji_status = user.emoji_status;
            }
            getNotificationCenter().postNotificationName(NotificationCenter.userEmojiStatusUpdated, user);
        }
        org.telegram.tgnet.tl.TL_account.updateEmojiStatus req = new org.telegram.tgnet.tl.TL_account.updateEmojiStatus();
        req.emoji_status = status;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                FileLog.e("updateEmojiStatus " + error.text);
            }
        });
    }

    /** Keeps these secret chats in memory by id (fromCache: they came from the local store). */
    public void putEncryptedChats(ArrayList<TLRPC.EncryptedChat> chats, boolean fromCache) {
        if (chats == null) {
            return;
        }
        for (TLRPC.EncryptedChat chat : chats) {
            encryptedChats.put(chat.id, chat);
        }
    }

    /**
     * Moves a dialog into a folder (1 is the archive, 0 the main list) here at once, posts
     * dialogsNeedReload and tells the server (folders.editPeerFolders). A dialog moved with
     * pinnedNum -1 loses its pin; taskId is 0 for a move not yet stored for retry. Returns how many
     * dialogs moved (0 when this one is not loaded).
     */
    public int addDialogToFolder(long dialogId, int folderId, int pinnedNum, long taskId) {
        TLRPC.Dialog dialog = dialogs_dict.get(dialogId);
        if (dialog == null) {
            return 0;
        }
        dialog.folder_id = folderId;
        if (pinnedNum == -1) {
            dialog.pinned = false;
        }
        sortDialogs();
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        TLRPC.TL_folders_editPeerFolders req = new TLRPC.TL_folders_editPeerFolders();
        TLRPC.TL_inputFolderPeer folderPeer = new TLRPC.TL_inputFolderPeer();
        folderPeer.peer = getInputPeer(dialogId);
        folderPeer.folder_id = folderId;
        req.folder_peers.add(folderPeer);
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error != null) {
                FileLog.e("addDialogToFolder " + error.text);
            } else if (response instanceof TLRPC.Updates) {
                processUpdates((TLRPC.Updates) response, false);
            }
        });
        return 1;
    }

    private org.telegram.ui.Stories.StoriesController storiesController;

    /** The account's stories (made on first use). */
    public synchronized org.telegram.ui.Stories.StoriesController getStoriesController() {
        if (storiesController == null) {
            storiesController = new org.telegram.ui.Stories.StoriesController(currentAccount);
        }
        return storiesController;
    }

    /**
     * The text of the restriction that applies to this client (platform "all" or "android"), or
     * null when the message or chat is not restricted here.
     */
    public String getRestrictionReason(ArrayList<TLRPC.TL_restrictionReason> reasons) {
        if (reasons == null) {
            return null;
        }
        for (TLRPC.TL_restrictionReason reason : reasons) {
            if (reason != null && ("all".equals(reason.platform) || "android".equals(reason.platform))) {
                return reason.text;
            }
        }
        return null;
    }

    /**
     * Drops from a loaded page the messages that no longer exist (the server answers a deleted id
     * with an empty message), so they count neither toward the page nor its end.
     */
    public void removeDeletedMessagesFromArray(long dialogId, java.util.ArrayList<TLRPC.Message> messages) {
        if (messages == null) {
            return;
        }
        messages.removeIf(message -> message == null || message instanceof TLRPC.TL_messageEmpty);
    }

    /** Who may post stories: "enabled" for everyone, "premium" for premium accounts only, "disabled". */
    public String storiesPosting = "enabled";

    public boolean storiesEnabled() {
        return "enabled".equals(storiesPosting) || "premium".equals(storiesPosting) && UserConfig.getInstance(currentAccount).isPremium();
    }

    /**
     * A chat folder of the account: the kinds of chat it takes (DIALOG_FILTER_FLAG_* in flags) and
     * the dialogs always shown in it or kept out of it. Order is its place among the folders.
     */
    public static class DialogFilter {
        public int id;
        public String name;
        public int flags;
        public int order;
        public ArrayList<Long> alwaysShow = new ArrayList<>();
        public ArrayList<Long> neverShow = new ArrayList<>();
        /** The name's formatting (custom emoji and the like), kept as the folder editor saved it. */
        public ArrayList<TLRPC.MessageEntity> entities = new ArrayList<>();
        /** The name shows without its animated emoji. */
        public boolean title_noanimate;
        /** The folder's tag colour (-1 none). */
        public int color = -1;
        /** Chats pinned inside the folder: dialog id to its place. */
        public org.telegram.messenger.support.LongSparseIntArray pinnedDialogs = new org.telegram.messenger.support.LongSparseIntArray();

        /** The app's own "Recent" tab (RECENT_FILTER_ID), not a server folder. */
        public boolean isRecent() {
            return id == RECENT_FILTER_ID;
        }
    }

    /** The account's chat folders in their order, as last loaded from the server. */
    public final ArrayList<DialogFilter> dialogFilters = new ArrayList<>();
    public final android.util.SparseArray<DialogFilter> dialogFiltersById = new android.util.SparseArray<>();
    /** True once the account has at least one folder, so the chat list shows folder tabs. */
    public boolean filtersEnabled;

    /** Asks the server for the account's folders (messages.getDialogFilters), then posts dialogFiltersUpdated. */
    public void loadRemoteFilters() {
        ConnectionsManager.getInstance(currentAccount).sendRequest(new TLRPC.TL_messages_getDialogFilters(), (response, error) -> {
            if (!(response instanceof TLRPC.TL_messages_dialogFilters)) {
                return;
            }
            ArrayList<DialogFilter> loaded = new ArrayList<>();
            for (TLRPC.DialogFilter remote : ((TLRPC.TL_messages_dialogFilters) response).filters) {
                DialogFilter filter = new DialogFilter();
                filter.id = remote.id;
                filter.name = remote.title;
                filter.order = loaded.size();
                if (remote.contacts) filter.flags |= DIALOG_FILTER_FLAG_CONTACTS;
                if (remote.non_contacts) filter.flags |= DIALOG_FILTER_FLAG_NON_CONTACTS;
                if (remote.groups) filter.flags |= DIALOG_FILTER_FLAG_GROUPS;
                if (remote.broadcasts) filter.flags |= DIALOG_FILTER_FLAG_CHANNELS;
                if (remote.bots) filter.flags |= DIALOG_FILTER_FLAG_BOTS;
                for (TLRPC.InputPeer peer : remote.include_peers) filter.alwaysShow.add(filterPeerId(peer));
                for (TLRPC.InputPeer peer : remote.exclude_peers) filter.neverShow.add(filterPeerId(peer));
                loaded.add(filter);
            }
            AndroidUtilities.runOnUIThread(() -> {
                dialogFilters.clear();
                dialogFiltersById.clear();
                if (recentFilter != null) {
                    dialogFilters.add(recentFilter);
                    dialogFiltersById.put(RECENT_FILTER_ID, recentFilter);
                }
                for (DialogFilter filter : loaded) {
                    dialogFilters.add(filter);
                    dialogFiltersById.put(filter.id, filter);
                }
                filtersEnabled = !dialogFilters.isEmpty();
                getNotificationCenter().postNotificationName(NotificationCenter.dialogFiltersUpdated);
            });
        });
    }

    private static long filterPeerId(TLRPC.InputPeer peer) {
        if (peer.user_id != 0) {
            return peer.user_id;
        }
        return -(peer.chat_id != 0 ? peer.chat_id : peer.channel_id);
    }

    /**
     * Stores a folder on the server (messages.updateDialogFilter with the filter) or, with delete,
     * removes it there; the folders are loaded again once the server has answered.
     */
    public void saveDialogFilter(DialogFilter filter, boolean delete) {
        TLRPC.TL_messages_updateDialogFilter req = new TLRPC.TL_messages_updateDialogFilter();
        req.id = filter.id;
        if (!delete) {
            TLRPC.TL_dialogFilter remote = new TLRPC.TL_dialogFilter();
            remote.id = filter.id;
            remote.title = filter.name;
            remote.contacts = (filter.flags & DIALOG_FILTER_FLAG_CONTACTS) != 0;
            remote.non_contacts = (filter.flags & DIALOG_FILTER_FLAG_NON_CONTACTS) != 0;
            remote.groups = (filter.flags & DIALOG_FILTER_FLAG_GROUPS) != 0;
            remote.broadcasts = (filter.flags & DIALOG_FILTER_FLAG_CHANNELS) != 0;
            remote.bots = (filter.flags & DIALOG_FILTER_FLAG_BOTS) != 0;
            for (long dialogId : filter.alwaysShow) remote.include_peers.add(getInputPeer(dialogId));
            for (long dialogId : filter.neverShow) remote.exclude_peers.add(getInputPeer(dialogId));
            req.filter = remote;
            req.flags |= 1;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> {
            if (error == null) {
                loadRemoteFilters();
            }
        });
    }

    /** Where map previews come from: -1 none, 2 the messenger's servers (web files), 3 and 4 a web map by url, else a web map by url. */
    public int mapProvider = 2;

    /**
     * Opens a public username from a link: the user's profile, or the chat of a group or channel,
     * presented over fragment once the name resolves (nothing opens when it doesn't). type 0 is a
     * plain link; progress, when given, is told when the lookup ends.
     */
    public void openByUserName(String username, org.telegram.ui.ActionBar.BaseFragment fragment, int type, org.telegram.messenger.browser.Browser.Progress progress) {
        if (username == null || fragment == null) {
            return;
        }
        getUserNameResolver().resolve(username, null, dialogId -> {
            if (progress != null) {
                progress.end();
            }
            if (dialogId == null || dialogId == 0) {
                return;
            }
            android.os.Bundle args = new android.os.Bundle();
            if (dialogId > 0) {
                args.putLong("user_id", dialogId);
                fragment.presentFragment(new org.telegram.ui.ProfileActivity(args));
            } else {
                args.putLong("chat_id", -dialogId);
                fragment.presentFragment(new org.telegram.ui.ChatActivity(args));
            }
        });
    }

    /** The kept user or chat whose public username this is (case-blind, a leading @ ignored); null when none is kept. */
    public TLObject getUserOrChat(String username) {
        if (username == null) {
            return null;
        }
        String name = username.trim();
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        if (name.isEmpty()) {
            return null;
        }
        for (TLRPC.User user : users.values()) {
            if (user.username != null && user.username.equalsIgnoreCase(name)) {
                return user;
            }
        }
        for (TLRPC.Chat chat : chats.values()) {
            if (chat.username != null && chat.username.equalsIgnoreCase(name)) {
                return chat;
            }
        }
        return null;
    }

    /** The peer to address a chat by: a channel (with its access hash) for channels and supergroups, else a basic group. */
    public static TLRPC.InputPeer getInputPeer(TLRPC.Chat chat) {
        if (chat == null) {
            return new TLRPC.TL_inputPeerEmpty();
        }
        TLRPC.InputPeer inputPeer;
        if (ChatObject.isChannel(chat)) {
            inputPeer = new TLRPC.TL_inputPeerChannel();
            inputPeer.channel_id = chat.id;
            inputPeer.access_hash = chat.access_hash;
        } else {
            inputPeer = new TLRPC.TL_inputPeerChat();
            inputPeer.chat_id = chat.id;
        }
        return inputPeer;
    }

    /** The input peer for a message's peer: a channel peer stays a channel even when the chat is not kept here. */
    public TLRPC.InputPeer getInputPeer(TLRPC.Peer peer) {
        if (peer == null) {
            return new TLRPC.TL_inputPeerEmpty();
        }
        if (peer.channel_id != 0) {
            TLRPC.Chat chat = getChat(peer.channel_id);
            TLRPC.InputPeer inputPeer = new TLRPC.TL_inputPeerChannel();
            inputPeer.channel_id = peer.channel_id;
            inputPeer.access_hash = chat == null ? 0 : chat.access_hash;
            return inputPeer;
        }
        if (peer.chat_id != 0) {
            TLRPC.InputPeer inputPeer = new TLRPC.TL_inputPeerChat();
            inputPeer.chat_id = peer.chat_id;
            return inputPeer;
        }
        return getInputPeer(peer.user_id);
    }

    /**
     * A page of history that was fetched elsewhere (a thread's replies, a timeline channel's posts),
     * handed in for the chat with classGuid: the values as in the other overload, mode before
     * threadMessageId (a thread root's message id) and loadIndex after it. processMessages false only stores the page (createDialog:
     * whether storing it may add the dialog); onProcessed (if any) runs on the UI
     * thread once messagesDidLoad has been posted (or the page stored).
     */
    public void processLoadedMessages(TLRPC.messages_Messages messagesRes, int resCount, long dialogId, long mergeDialogId, int count, int max_id, int offset_date, boolean isCache, int classGuid,
                                      int first_unread, int last_message_id, int unread_count, int last_date, int load_type, boolean isEnd, int mode, int threadMessageId, int loadIndex,
                                      boolean queryFromServer, int mentionsCount, boolean processMessages, boolean createDialog, Runnable onProcessed) {
        if (!processMessages) {
            getMessagesStorage().putMessages(messagesRes, dialogId, load_type, max_id, createDialog, mode, threadMessageId);
            if (onProcessed != null) {
                AndroidUtilities.runOnUIThread(onProcessed);
            }
            return;
        }
        int totalCount = messagesRes.count != 0 ? messagesRes.count : messagesRes.messages.size();
        processLoadedMessages(messagesRes, resCount, dialogId, mergeDialogId, count, max_id, offset_date, isCache, classGuid, first_unread, last_message_id, unread_count,
                last_date, load_type, isEnd, 0, threadMessageId, loadIndex, queryFromServer, mentionsCount, mode, totalCount);
        if (onProcessed != null) {
            // posted after the page's own UI-thread work, so it runs once messagesDidLoad is out
            AndroidUtilities.runOnUIThread(onProcessed);
        }
    }

    /** The local "recent chats" folder's id (app.recent.RecentDialogManager); server folders have small ids. */
    public static final int RECENT_FILTER_ID = Integer.MAX_VALUE - 1;
    /** The recent chats folder while it is shown (its setting "show_list" is on), else null. */
    public DialogFilter recentFilter;

    /** Shows the recent chats folder first among the folders and fills it. */
    public void addRecentFilter() {
        if (recentFilter == null) {
            recentFilter = new DialogFilter();
            recentFilter.id = RECENT_FILTER_ID;
            recentFilter.name = LocaleController.getString(R.string.RecentChatsFilter);
        }
        if (!dialogFilters.contains(recentFilter)) {
            dialogFilters.add(0, recentFilter);
            dialogFiltersById.put(RECENT_FILTER_ID, recentFilter);
        }
        filtersEnabled = true;
        updateRecentFilter();
    }

    /** Hides the recent chats folder. */
    public void removeRecentFilter() {
        if (recentFilter == null) {
            return;
        }
        dialogFilters.remove(recentFilter);
        dialogFiltersById.remove(RECENT_FILTER_ID);
        recentFilter = null;
        filtersEnabled = !dialogFilters.isEmpty();
        getNotificationCenter().postNotificationName(NotificationCenter.dialogFiltersUpdated);
    }

    /** Refills the recent chats folder after its period or chat types changed. */
    public void resetRecentFilter() {
        updateRecentFilter();
    }

    /**
     * The recent chats folder holds the chats opened within the period that match the chosen chat
     * types (app.recent.RecentDialogManager); nothing happens while the folder is hidden.
     */
    public void updateRecentFilter() {
        if (recentFilter == null) {
            return;
        }
        app.recent.RecentDialogManager manager = app.recent.RecentDialogManager.Companion.getInstanceForAccount(currentAccount);
        recentFilter.alwaysShow.clear();
        for (TLRPC.Dialog dialog : allDialogs) {
            if (manager.isRecentDialog(dialog) && app.recent.RecentDialogManager.Companion.matchesContentFilter(dialog, this)) {
                recentFilter.alwaysShow.add(dialog.id);
            }
        }
        getNotificationCenter().postNotificationName(NotificationCenter.dialogFiltersUpdated);
    }

    /** How many chats a chat folder may pin (the server's app config), for accounts without and with premium. */
    public int dialogFiltersPinnedLimitDefault = 100;
    public int dialogFiltersPinnedLimitPremium = 200;
    /** How many chats a folder may always show, for accounts without and with premium. */
    public int dialogFiltersChatsLimitDefault = 100;
    public int dialogFiltersChatsLimitPremium = 200;

    /** One colour a profile can take: its two background colours and story ring colour, each for light and dark themes. */
    public static class PeerColor {
        public int id;
        /** Not offered for picking any more (kept for peers that already have it). */
        public boolean hidden;
        public int bgColor1, bgColor2, storyColor1;
        public int darkBgColor1, darkBgColor2, darkStoryColor1;

        public int getBgColor1(boolean dark) {
            return dark ? darkBgColor1 : bgColor1;
        }

        public int getBgColor2(boolean dark) {
            return dark ? darkBgColor2 : bgColor2;
        }

        public int getStoryColor1(boolean dark) {
            return dark ? darkStoryColor1 : storyColor1;
        }
    }

    /** The set of profile colours the server offers, in its order. */
    public static class PeerColors {
        public final java.util.ArrayList<PeerColor> colors = new java.util.ArrayList<>();
    }

    private SavedMessagesController savedMessagesController;

    /** The account's saved messages, split by the peer each was saved from. */
    public SavedMessagesController getSavedMessagesController() {
        if (savedMessagesController == null) {
            synchronized (this) {
                if (savedMessagesController == null) {
                    savedMessagesController = new SavedMessagesController(currentAccount);
                }
            }
        }
        return savedMessagesController;
    }

    // ---- the chat header menu's dialog operations (ChatHeaderMenuHandler) ----

    /** Saved Messages shown as one chat per peer (true) or as a single chat. */
    public void setSavedViewAs(boolean chats) {
        getMainSettings(currentAccount).edit().putBoolean("savedViewAsChats", chats).apply();
    }

    /**
     * Deletes a dialog (onlyHistory 0: the chat goes from the list; a channel is left) or clears its
     * history (1; 2: a channel's or supergroup's history for this user only); revoke: for the other
     * side too. The list is told (dialogsNeedReload) once the server has answered.
     */
    public void deleteDialog(long did, int onlyHistory, boolean revoke) {
        TLRPC.Chat chat = did < 0 ? getChat(-did) : null;
        org.telegram.tgnet.RequestDelegate done = (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                FileLog.e("deleteDialog " + error.text);
                return;
            }
            dialogMessage.remove(did);
            if (onlyHistory == 0) {
                TLRPC.Dialog dialog = dialogs_dict.get(did);
                if (dialog != null) {
                    dialogs_dict.remove(did);
                    allDialogs.remove(dialog);
                }
            }
            getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        });
        if (chat != null && ChatObject.isChannel(chat)) {
            if (onlyHistory == 0) {
                TLRPC.TL_channels_leaveChannel req = new TLRPC.TL_channels_leaveChannel();
                req.channel = getInputChannel(-did);
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, done);
            } else {
                TLRPC.TL_channels_deleteHistory req = new TLRPC.TL_channels_deleteHistory();
                req.channel = getInputChannel(-did);
                req.for_everyone = revoke && onlyHistory != 2;
                req.max_id = Integer.MAX_VALUE;
                ConnectionsManager.getInstance(currentAccount).sendRequest(req, done);
            }
            return;
        }
        TLRPC.TL_messages_deleteHistory req = new TLRPC.TL_messages_deleteHistory();
        req.peer = getInputPeer(did);
        req.revoke = revoke;
        req.just_clear = onlyHistory != 0;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, done);
    }

    private TranslateController translateController;

    /** Per-dialog translation switches (the chat's translate bar and its auto mode). */
    public TranslateController getTranslateController() {
        if (translateController == null) {
            translateController = new TranslateController(currentAccount);
        }
        return translateController;
    }

    /** The input form of a channel or supergroup by its (positive) chat id. */
    public TLRPC.InputChannel getInputChannel(long chatId) {
        TLRPC.TL_inputChannel input = new TLRPC.TL_inputChannel();
        input.channel_id = chatId;
        TLRPC.Chat chat = getChat(chatId);
        if (chat != null) {
            input.access_hash = chat.access_hash;
        }
        return input;
    }

    /** The language the server suggests for this account (the config's suggested_lang_code); null while none was received. */
    public String suggestedLangCode;

    /** The last contact token exported for this account; null when none or it has expired. */
    private TLRPC.TL_exportedContactToken contactToken;

    public TLRPC.TL_exportedContactToken getCachedContactToken() {
        if (contactToken != null && contactToken.expires <= ConnectionsManager.getInstance(currentAccount).getCurrentTime()) {
            contactToken = null;
        }
        return contactToken;
    }

    /** Exports a new contact token (a link that adds this account as a contact) and keeps it; onResult gets it, or null on failure. */
    public void requestContactToken(Utilities.Callback<TLRPC.TL_exportedContactToken> onResult) {
        ConnectionsManager.getInstance(currentAccount).sendRequestTyped(new TLRPC.TL_contacts_exportContactToken(), AndroidUtilities::runOnUIThread, (res, err) -> {
            if (res != null) {
                contactToken = res;
            }
            onResult.run(res);
        });
    }

    /** Values the servers set for the client. */
    public final Config config = new Config();

    public static class Config {
        /** What one gram is worth in US dollars (the wallet's currency rates bring it); 0 while unknown. */
        public final DoubleValue tonUsdRate = new DoubleValue();
        /** The smallest wallet transfer the servers take, in nanograms (the currency rates bring it); 0 while unknown. */
        public final LongValue walletTransferMinNanos = new LongValue();
    }

    public static class LongValue {
        private volatile long value;

        public long get() {
            return value;
        }

        public void set(long value) {
            this.value = value;
        }
    }

    public static class DoubleValue {
        private volatile double value;

        public double get() {
            return value;
        }

        public void set(double value) {
            this.value = value;
        }
    }

    /**
     * Takes user out of the chat (chatId positive): from a basic group through messages.deleteChatUser,
     * from a channel or supergroup the own account leaves (channels.leaveChannel). The dialog goes from
     * the list when the own account left. info: the chat's full info (unused here); revoke: the
     * user's messages go too (basic groups).
     */
    public void deleteParticipantFromChat(long chatId, TLRPC.User user, TLRPC.ChatFull info, boolean forceDelete, boolean revoke) {
        if (user == null) {
            return;
        }
        TLRPC.Chat chat = getChat(chatId);
        boolean self = user.id == getUserConfig().getClientUserId();
        org.telegram.tgnet.TLObject req;
        if (chat != null && ChatObject.isChannel(chat)) {
            if (!self) {
                return;
            }
            TLRPC.TL_channels_leaveChannel leave = new TLRPC.TL_channels_leaveChannel();
            leave.channel = getInputChannel(chatId);
            req = leave;
        } else {
            TLRPC.TL_messages_deleteChatUser delete = new TLRPC.TL_messages_deleteChatUser();
            delete.chat_id = chatId;
            delete.user_id = getInputUser(user);
            delete.revoke_history = revoke;
            req = delete;
        }
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                FileLog.e("deleteParticipantFromChat " + error.text);
                return;
            }
            if (response instanceof TLRPC.Updates) {
                processUpdates((TLRPC.Updates) response, false);
            }
            if (self) {
                TLRPC.Dialog dialog = dialogs_dict.get(-chatId);
                if (dialog != null) {
                    dialogs_dict.remove(-chatId);
                    allDialogs.remove(dialog);
                }
                dialogMessage.remove(-chatId);
                getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
            }
        }));
    }

    /**
     * A message scheduled in a chat: at its date (unix seconds) MessagesTimedRunnable looks for it
     * among the chat's messages (runTimedMessages).
     */
    private void postTimedMessage(TLRPC.Message message) {
        long delay = Math.max(0, message.date * 1000L - System.currentTimeMillis());
        AndroidUtilities.runOnUIThread(new MessagesTimedRunnable(this, MessageObject.getDialogId(message), message.random_id, message.date), delay);
    }

    /**
     * A scheduled message's date has come: the chat's newest messages are asked for (messages.getHistory)
     * and the one with the scheduled message's random id, now sent by the server, goes to processMessages
     * as a new message of the chat. Until the server has sent it, it is asked again each second, for at most
     * a minute past its date.
     */
    public static void runTimedMessages(MessagesController controller, long dialogId, long randomId, int date) {
        long now = System.currentTimeMillis();
        if (now < date * 1000L) {
            AndroidUtilities.runOnUIThread(new MessagesTimedRunnable(controller, dialogId, randomId, date), date * 1000L - now);
            return;
        }
        TLRPC.TL_messages_getHistory req = new TLRPC.TL_messages_getHistory();
        req.peer = controller.getInputPeer(dialogId);
        req.limit = 20;
        controller.getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.messages_Messages) {
                for (TLRPC.Message message : ((TLRPC.messages_Messages) response).messages) {
                    if (message.random_id == randomId) {
                        controller.putUsers(((TLRPC.messages_Messages) response).users, false);
                        controller.putChats(((TLRPC.messages_Messages) response).chats, false);
                        ArrayList<TLRPC.Message> sent = new ArrayList<>();
                        sent.add(message);
                        processMessages(controller, dialogId, sent);
                        return;
                    }
                }
            }
            if (System.currentTimeMillis() < date * 1000L + 60_000) {
                AndroidUtilities.runOnUIThread(new MessagesTimedRunnable(controller, dialogId, randomId, date), 1000);
            }
        }));
    }

    /** Seconds after sending in which a group member may still delete a message for everyone. */
    public int revokeTimeLimit = 172800;

    // ---- The keyword shield in the chat list: a top message that the account's MessageShieldService
    // hides in the chat (a blocked sender, a plan's mask word, an ad) is not shown in the dialog's row either.
    // Results are kept per dialog and message id (as MessageFilterManager's cache) until the shield's
    // config changes; then the list reloads and its rows are checked again. ----

    private final LongSparseArray<java.util.HashMap<Integer, Boolean>> shieldFiltered = new LongSparseArray<>();
    private NotificationCenter.NotificationCenterDelegate shieldConfigObserver;

    /** Whether the shield hides this message; one not checked yet is checked on a worker (shown meanwhile) and a hit reloads the list. */
    public boolean isShieldFiltered(MessageObject message) {
        if (shieldConfigObserver == null) {
            // The change can come while the list binds its rows (the service's first start), so the reload is posted after it.
            shieldConfigObserver = (id, account, args) -> {
                shieldFiltered.clear();
                AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload));
            };
            getNotificationCenter().addObserver(shieldConfigObserver, NotificationCenter.messageFilterConfigChanged);
        }
        long dialogId = message.getDialogId();
        java.util.HashMap<Integer, Boolean> dialogCache = shieldFiltered.get(dialogId);
        if (dialogCache == null) {
            dialogCache = new java.util.HashMap<>();
            shieldFiltered.put(dialogId, dialogCache);
        }
        Boolean filtered = dialogCache.get(message.getId());
        if (filtered != null) {
            return filtered;
        }
        dialogCache.put(message.getId(), false);
        app.messagefilter.MessageShieldService service = app.message.summary.AccountSession.Companion.forAccount(currentAccount).getSession();
        Utilities.globalQueue.postRunnable(() -> {
            if (service.filterMessage(message, null, service.classifyPeer(dialogId)) == 0) {
                return;
            }
            AndroidUtilities.runOnUIThread(() -> {
                java.util.HashMap<Integer, Boolean> cache = shieldFiltered.get(dialogId);
                if (cache != null && cache.containsKey(message.getId())) {
                    cache.put(message.getId(), true);
                    getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
                }
            });
        });
        return false;
    }

    /** A message newly scheduled in a chat: didReceiveNewMessages (dialogId, [it, marked scheduled], true) on the UI thread. */
    private void postScheduledMessage(TLRPC.Message message) {
        MessageObject messageObject = new MessageObject(currentAccount, message, true);
        messageObject.scheduled = true;
        ArrayList<MessageObject> objects = new ArrayList<>();
        objects.add(messageObject);
        AndroidUtilities.runOnUIThread(() -> getNotificationCenter().postNotificationName(NotificationCenter.didReceiveNewMessages, MessageObject.getDialogId(message), objects, true));
    }

    /** The group calls the app follows, by chat id. */
    private final android.util.LongSparseArray<ChatObject.Call> groupCalls = new android.util.LongSparseArray<>();

    public ChatObject.Call getGroupCall(long chatId, boolean load) {
        return getGroupCall(chatId, load, null);
    }

    /**
     * The chat's running group call as last loaded; with load, it is (re)loaded: the chat's full
     * info names the call (none: no call runs), phone.getGroupCall gives it with its participants;
     * then onLoad runs.
     */
    public ChatObject.Call getGroupCall(long chatId, boolean load, Runnable onLoad) {
        ChatObject.Call call = groupCalls.get(chatId);
        if (!load) {
            return call;
        }
        TLObject req;
        if (ChatObject.isChannel(getChat(chatId))) {
            TLRPC.TL_channels_getFullChannel channelReq = new TLRPC.TL_channels_getFullChannel();
            channelReq.channel = getInputChannel(chatId);
            req = channelReq;
        } else {
            TLRPC.TL_messages_getFullChat chatReq = new TLRPC.TL_messages_getFullChat();
            chatReq.chat_id = chatId;
            req = chatReq;
        }
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            TLRPC.InputGroupCall input = null;
            if (response instanceof TLRPC.TL_messages_chatFull) {
                TLRPC.TL_messages_chatFull res = (TLRPC.TL_messages_chatFull) response;
                putUsers(res.users, false);
                putChatFull(res.full_chat);
                input = res.full_chat.call;
            }
            if (input == null) {
                groupCalls.remove(chatId);
                if (onLoad != null) {
                    onLoad.run();
                }
                return;
            }
            loadGroupCall(chatId, input, onLoad);
        }));
        return call;
    }

    private void loadGroupCall(long chatId, TLRPC.InputGroupCall input, Runnable onLoad) {
        TLRPC.TL_phone_getGroupCall req = new TLRPC.TL_phone_getGroupCall();
        req.call = input;
        req.limit = 100;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.TL_phone_groupCall) {
                TLRPC.TL_phone_groupCall res = (TLRPC.TL_phone_groupCall) response;
                putUsers(res.users, false);
                ChatObject.Call call = groupCalls.get(chatId);
                if (call == null) {
                    call = new ChatObject.Call();
                    groupCalls.put(chatId, call);
                }
                call.setCall(currentAccount, chatId, res);
                getNotificationCenter().postNotificationName(NotificationCenter.groupCallUpdated, chatId, call.call.id, false);
            } else {
                groupCalls.remove(chatId);
            }
            if (onLoad != null) {
                onLoad.run();
            }
        }));
    }

    /** A pushed change of a group call the app follows (a call it does not follow is left alone); an ended call is dropped. */
    public void processGroupCallUpdate(TLRPC.Update update) {
        for (int i = 0; i < groupCalls.size(); i++) {
            ChatObject.Call call = groupCalls.valueAt(i);
            if (update instanceof TLRPC.TL_updateGroupCall && ((TLRPC.TL_updateGroupCall) update).call.id == call.call.id) {
                call.call = ((TLRPC.TL_updateGroupCall) update).call;
                if (call.isEnded()) {
                    groupCalls.removeAt(i);
                }
            } else if (update instanceof TLRPC.TL_updateGroupCallParticipants && ((TLRPC.TL_updateGroupCallParticipants) update).call instanceof TLRPC.TL_inputGroupCall
                    && ((TLRPC.TL_inputGroupCall) ((TLRPC.TL_updateGroupCallParticipants) update).call).id == call.call.id) {
                call.processParticipantsUpdate((TLRPC.TL_updateGroupCallParticipants) update);
            } else {
                continue;
            }
            getNotificationCenter().postNotificationName(NotificationCenter.groupCallUpdated, call.chatId, call.call.id, false);
            org.telegram.messenger.voip.VoIPService.onGroupCallUpdate(currentAccount, call);
            return;
        }
    }

    /**
     * Asks the server for the signed-in user (users.getUsers of inputUserSelf), keeps it (UserConfig's
     * current user too) and posts mainUserInfoChanged; only the user's id survives a restart.
     */
    public void loadCurrentUser() {
        TLRPC.TL_users_getUsers req = new TLRPC.TL_users_getUsers();
        req.id.add(new TLRPC.TL_inputUserSelf());
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof org.telegram.tgnet.Vector && !((org.telegram.tgnet.Vector) response).objects.isEmpty()) {
                putUser((TLRPC.User) ((org.telegram.tgnet.Vector) response).objects.get(0), false);
                getNotificationCenter().postNotificationName(NotificationCenter.mainUserInfoChanged);
            }
        }));
    }

    /** The blockchain explorer's address (its transaction pages are under it); empty when the servers name none. */
    public String tonBlockchainExplorerUrl = "";
}
