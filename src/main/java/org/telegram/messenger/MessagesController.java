package org.telegram.messenger;

import android.content.Context;
import android.content.SharedPreferences;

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

    public interface ErrorDelegate {
        /** Returns true when the error was handled. */
        boolean run(TLRPC.TL_error error);
    }

    public interface IsInChatCheckedCallback {
        void run(boolean isInChat, TLRPC.TL_chatAdminRights currentAdminRights, String rank);
    }

    /**
     * Asks the server whether the user is a member of the channel and with which admin rights and
     * title; the callback runs on the request's thread. Basic groups answer false.
     */
    public void checkIsInChat(boolean tryCacheFirst, TLRPC.Chat chat, TLRPC.User user, IsInChatCheckedCallback callback) {
        if (chat == null || user == null) {
            if (callback != null) {
                callback.run(false, null, null);
            }
            return;
        }
        if (!(chat instanceof TLRPC.TL_channel)) {
            if (callback != null) {
                callback.run(false, null, null);
            }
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
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(request, (res, err) -> {
            if (err == null) {
                if (onSuccess != null) {
                    AndroidUtilities.runOnUIThread(onSuccess);
                }
            } else if (onError != null) {
                onError.run(err);
            }
        });
    }
}
