/*
 * Stand-in for the messenger's servers (the MTProto datacenters that ConnectionsManager talks to).
 * It keeps one small account in memory, seeded from stubs/data/account.json (or the file named by
 * the system property messenger.server.data), and answers in-process the requests the client
 * sends by computing from that state and changing it. Any other request gets a TL_error
 * 400 METHOD_NOT_SUPPORTED. A second account of the app that signs in with the phone of
 * stubs/data/account2.json's user gets a server of that seed of its own.
 */
package org.telegram.tgnet.server;

import com.google.gson.Gson;

import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_account;
import org.telegram.tgnet.tl.TL_stats;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MessengerServer implements ConnectionsManager.RequestHandler {

    private static volatile MessengerServer instance;

    public static MessengerServer getInstance() {
        if (instance == null) {
            synchronized (MessengerServer.class) {
                if (instance == null) {
                    instance = new MessengerServer(AccountSeed.load());
                }
            }
        }
        return instance;
    }

    private final long selfId;
    private final LinkedHashMap<Long, TLRPC.User> users = new LinkedHashMap<>();
    private final HashMap<Long, String> abouts = new HashMap<>();
    private final LinkedHashMap<Long, TLRPC.Chat> chats = new LinkedHashMap<>();
    private final HashMap<Long, List<Long>> chatMembers = new HashMap<>();
    private final LinkedHashSet<Long> contacts = new LinkedHashSet<>();
    /** Messages by dialog key ("user:ID", "chat:ID", "channel:ID"), in ascending id order. */
    private final LinkedHashMap<String, ArrayList<TLRPC.Message>> history = new LinkedHashMap<>();
    private final HashMap<String, ArrayList<TLRPC.PrivacyRule>> privacy = new HashMap<>();
    /** Messages waiting for their send date, by dialog key. */
    private final HashMap<String, ArrayList<TLRPC.Message>> scheduled = new HashMap<>();
    /** String packs by language code (key to text), for langpack.getStrings. */
    private final HashMap<String, Map<String, String>> langpacks = new HashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();
    private byte[] loginToken;
    private int loginTokenExpires;
    private boolean loginTokenAccepted;
    /** Backdrop ids offered for QR share themes, and the theme set for each dialog. */
    private final ArrayList<Integer> shareThemeBackdrops = new ArrayList<>();
    private final HashMap<String, TLObject> shareThemes = new HashMap<>();
    private TLRPC.GlobalPrivacySettings globalPrivacySettings = new TLRPC.TL_globalPrivacySettings();
    /** Ids of private chats and basic groups are shared, channels count on their own. */
    private int lastCommonMessageId;
    private final HashMap<Long, Integer> lastChannelMessageId = new HashMap<>();
    private int pts = 1;
    /** Forum topics by channel id, oldest first; made from the seed's topic titles on first use. */
    private final HashMap<Long, ArrayList<TLRPC.TL_forumTopic>> forumTopics = new HashMap<>();
    private final HashMap<Long, List<String>> seedTopics = new HashMap<>();

    /** The two-step password and the active sessions. */
    private final AccountSecurity security;

    /** The wallet's blockchain, seeded from stubs/data/wallet.json. */
    private final WalletChain walletChain = new WalletChain(WalletChain.Seed.load());

    public MessengerServer(AccountSeed seed) {
        selfId = seed.self;
        loginCode = seed.login_code;
        downloadSpeed = seed.download_speed;
        if (seed.banned_phones != null) {
            seedBannedPhones.addAll(seed.banned_phones);
        }
        if (seed.users != null) {
            for (AccountSeed.SeedUser u : seed.users) {
                TLRPC.TL_user user = new TLRPC.TL_user();
                user.id = u.id;
                user.access_hash = accessHash(u.id);
                user.first_name = u.first_name;
                user.last_name = u.last_name;
                user.username = u.username;
                user.phone = u.phone;
                user.bot = u.bot;
                user.bot_inline_placeholder = u.inline_placeholder;
                if (u.search) {
                    searchBots.add(u.id);
                }
                if (u.busy) {
                    busyUsers.add(u.id);
                }
                user.self = u.id == selfId;
                users.put(u.id, user);
                if (u.about != null) {
                    abouts.put(u.id, u.about);
                }
            }
        }
        if (!users.containsKey(selfId)) {
            TLRPC.TL_user self = new TLRPC.TL_user();
            self.id = selfId;
            self.self = true;
            self.first_name = "Me";
            users.put(selfId, self);
        }
        if (seed.contacts != null) {
            for (long id : seed.contacts) {
                if (users.containsKey(id)) {
                    contacts.add(id);
                }
            }
        }
        updateContactFlags();
        if (seed.chats != null) {
            for (AccountSeed.SeedChat c : seed.chats) {
                TLRPC.Chat chat;
                if ("chat".equals(c.type)) {
                    chat = new TLRPC.TL_chat();
                    chatMembers.put(c.id, c.members != null ? new ArrayList<>(c.members) : new ArrayList<>());
                    chat.participants_count = chatMembers.get(c.id).size();
                } else {
                    chat = new TLRPC.TL_channel();
                    chat.access_hash = accessHash(c.id);
                    chat.broadcast = !"megagroup".equals(c.type);
                    chat.megagroup = "megagroup".equals(c.type);
                    chat.participants_count = c.participants_count;
                }
                chat.id = c.id;
                chat.title = c.title;
                chat.username = c.username;
                chat.creator = c.creator;
                chats.put(c.id, chat);
                if (c.group_call != null) {
                    seedGroupCall(c.id, c.group_call);
                }
                if (c.topics != null && chat.megagroup) {
                    chat.forum = true;
                    seedTopics.put(c.id, c.topics);
                }
            }
        }
        if (seed.messages != null) {
            for (AccountSeed.SeedMessage m : seed.messages) {
                TLRPC.TL_message message = new TLRPC.TL_message();
                message.id = m.id;
                message.peer_id = peerOfKey(m.peer);
                if (message.peer_id == null) {
                    continue;
                }
                if (m.from != 0) {
                    message.from_id = userPeer(m.from);
                }
                message.out = m.from == selfId;
                message.post = message.peer_id instanceof TLRPC.TL_peerChannel && m.from == 0;
                message.date = m.date;
                message.message = m.text != null ? m.text : "";
                message.dialog_id = dialogId(message.peer_id);
                seedDocument(message, m.document);
                seedButtons(message, m.buttons);
                seedPoll(message, m.poll);
                seedButtonAnswer(message, m);
                seedSwitchInline(message, m.switch_inline);
                message.pinned = m.pinned;
                history.computeIfAbsent(m.peer, k -> new ArrayList<>()).add(message);
                if (message.peer_id instanceof TLRPC.TL_peerChannel) {
                    lastChannelMessageId.merge(message.peer_id.channel_id, m.id, Math::max);
                } else {
                    lastCommonMessageId = Math.max(lastCommonMessageId, m.id);
                }
            }
            for (ArrayList<TLRPC.Message> list : history.values()) {
                list.sort(Comparator.comparingInt(a -> a.id));
            }
            seedDiscussions(seed);
        }
        if (seed.shareThemeBackdrops != null) {
            shareThemeBackdrops.addAll(seed.shareThemeBackdrops);
        }
        if (seed.chatThemes != null) {
            chatThemes.addAll(seed.chatThemes);
        }
        if (seed.emojiSets != null) {
            emojiSets.addAll(seed.emojiSets);
        }
        if (seed.langpacks != null) {
            for (Map.Entry<String, Map<String, String>> e : seed.langpacks.entrySet()) {
                langpacks.put(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
            }
        }
        if (seed.privacy != null) {
            for (Map.Entry<String, String> e : seed.privacy.entrySet()) {
                ArrayList<TLRPC.PrivacyRule> rules = new ArrayList<>();
                if ("all".equals(e.getValue())) {
                    rules.add(new TLRPC.TL_privacyValueAllowAll());
                } else if ("contacts".equals(e.getValue())) {
                    rules.add(new TLRPC.TL_privacyValueAllowContacts());
                    rules.add(new TLRPC.TL_privacyValueDisallowAll());
                } else {
                    rules.add(new TLRPC.TL_privacyValueDisallowAll());
                }
                privacy.put(e.getKey(), rules);
            }
        }
        security = new AccountSecurity(seed.sessions);
        installStickerSets(seed.sticker_sets);
        if (seed.stories != null) {
            for (AccountSeed.SeedStory st : seed.stories) {
                org.telegram.tgnet.tl.TL_stories.TL_storyItem item = new org.telegram.tgnet.tl.TL_stories.TL_storyItem();
                item.id = ++lastStoryId;
                item.date = now() - st.age;
                item.caption = st.caption;
                item.dialogId = st.user;
                stories.computeIfAbsent(st.user, k -> new ArrayList<>()).add(item);
            }
        }
    }

    /** The app's accounts signed in as the second seed's user, each with its own server of that seed. */
    private final HashMap<Integer, MessengerServer> otherAccounts = new HashMap<>();

    @Override
    public synchronized TLObject handleRequest(int account, TLObject request) {
        MessengerServer other = otherAccounts.get(account);
        if (other != null) {
            return other.handleRequest(account, request);
        }
        if (account != 0 && request instanceof TLRPC.TL_auth_sendCode) {
            String phone = digits(((TLRPC.TL_auth_sendCode) request).phone_number);
            AccountSeed seed = AccountSeed.load("account2.json");
            for (int a = 0; seed.self != selfId && seed.users != null && a < seed.users.size(); a++) {
                if (seed.users.get(a).id == seed.self && phone.equals(digits(seed.users.get(a).phone))) {
                    other = new MessengerServer(seed);
                    otherAccounts.put(account, other);
                    return other.handleRequest(account, request);
                }
            }
        }
        sendDueScheduled();
        if (request instanceof TLRPC.TL_auth_sendCode || request instanceof TLRPC.TL_auth_signIn || request instanceof TLRPC.TL_auth_checkPassword) return signIn(request);
        if (request instanceof TLRPC.TL_folders_editPeerFolders) return editPeerFolders((TLRPC.TL_folders_editPeerFolders) request);
        TLObject topicsAnswer = handleForumTopics(request);
        if (topicsAnswer != null) {
            return topicsAnswer;
        }
        if (request instanceof TLRPC.TL_contacts_getTopPeers) {
            return topPeers((TLRPC.TL_contacts_getTopPeers) request);
        }
        TLObject storiesAnswer = handleStories(request);
        if (storiesAnswer != null) {
            return storiesAnswer;
        }
        if (request instanceof TLRPC.TL_contacts_resolvePhone) {
            String phone = digits(((TLRPC.TL_contacts_resolvePhone) request).phone);
            for (TLRPC.User user : users.values()) {
                if (!phone.isEmpty() && user.phone != null && digits(user.phone).equals(phone)) {
                    TLRPC.TL_contacts_resolvedPeer res = new TLRPC.TL_contacts_resolvedPeer();
                    res.peer = userPeer(user.id);
                    res.users.add(user);
                    return res;
                }
            }
            return error(400, "PHONE_NOT_OCCUPIED");
        }

        if (request instanceof TL_account.registerDevice) {
            return registerDevice(account, (TL_account.registerDevice) request);
        }
        if (request instanceof TLRPC.TL_messages_summarizeText) {
            return summarizeText((TLRPC.TL_messages_summarizeText) request);
        }

        TLObject callbackAnswer = request instanceof TLRPC.TL_messages_getBotCallbackAnswer ? botCallbackAnswer((TLRPC.TL_messages_getBotCallbackAnswer) request) : null;
        if (callbackAnswer != null) {
            return callbackAnswer;
        }
        TLObject walletAnswer = walletChain.handle(selfId, request);
        if (walletAnswer != null) {
            return walletAnswer;
        }
        if (request instanceof TLRPC.TL_messages_createChat) {
            return createChat((TLRPC.TL_messages_createChat) request);
        } else if (request instanceof TLRPC.TL_channels_createChannel) {
            return createChannel((TLRPC.TL_channels_createChannel) request);
        }
        if (request instanceof TLRPC.TL_messages_sendMessage) {
            return sendMessage((TLRPC.TL_messages_sendMessage) request);
        } else if (request instanceof TLRPC.TL_messages_editMessage) {
            return editMessage((TLRPC.TL_messages_editMessage) request);
        } else if (request instanceof TLRPC.TL_messages_deleteMessages) {
            return deleteMessages((TLRPC.TL_messages_deleteMessages) request);
        } else if (request instanceof TLRPC.TL_messages_getHistory) {
            return getHistory((TLRPC.TL_messages_getHistory) request);
        } else if (request instanceof TLRPC.TL_messages_search) {
            return search((TLRPC.TL_messages_search) request);
        } else if (request instanceof TLRPC.TL_messages_forwardMessages) {
            return forwardMessages((TLRPC.TL_messages_forwardMessages) request);
        } else if (request instanceof TLRPC.TL_messages_getReplies) {
            TLRPC.TL_messages_getReplies req = (TLRPC.TL_messages_getReplies) request;
            String key = dialogKey(req.peer);
            // In a forum, msg_id names a topic: its messages (the one that opened it too) make the thread.
            TLRPC.TL_inputChannel forum = new TLRPC.TL_inputChannel();
            forum.channel_id = req.peer.channel_id;
            ArrayList<TLRPC.TL_forumTopic> topics = req.peer instanceof TLRPC.TL_inputPeerChannel ? topicsOf(forum) : null;
            boolean topic = topics != null && topics.stream().anyMatch(t -> t.id == req.msg_id);
            if (key == null || !topic && find(key, req.msg_id) == null) {
                return error(400, "MSG_ID_INVALID");
            }
            ArrayList<TLRPC.Message> thread = new ArrayList<>();
            for (TLRPC.Message m : history.getOrDefault(key, new ArrayList<>())) {
                if (topic ? m.id == req.msg_id || topicOf(m) == req.msg_id
                        : m.reply_to != null && (m.reply_to.reply_to_msg_id == req.msg_id || m.reply_to.reply_to_top_id == req.msg_id)) {
                    thread.add(m);
                }
            }
            return page(newestFirst(thread), req.offset_id, req.offset_date, req.add_offset, req.limit, req.max_id, req.min_id);
        } else if (request instanceof TLRPC.TL_messages_getDiscussionMessage) {
            return getDiscussionMessage((TLRPC.TL_messages_getDiscussionMessage) request);
        } else if (request instanceof TLRPC.TL_messages_getSavedHistory) {
            TLRPC.TL_messages_getSavedHistory req = (TLRPC.TL_messages_getSavedHistory) request;
            ArrayList<TLRPC.Message> saved = history.getOrDefault("user:" + selfId, new ArrayList<>());
            return page(newestFirst(saved), req.offset_id, req.offset_date, req.add_offset, req.limit, req.max_id, req.min_id);
        } else if (request instanceof TLRPC.TL_messages_getScheduledMessages) {
            TLRPC.TL_messages_getScheduledMessages req = (TLRPC.TL_messages_getScheduledMessages) request;
            String key = dialogKey(req.peer);
            if (key == null) {
                return error(400, "PEER_ID_INVALID");
            }
            TLRPC.TL_messages_messages res = new TLRPC.TL_messages_messages();
            for (TLRPC.Message m : scheduled.getOrDefault(key, new ArrayList<>())) {
                if (req.id.isEmpty() || req.id.contains(m.id)) {
                    res.messages.add(m);
                    addPeers(res.users, res.chats, m);
                }
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_getPeerDialogs) {
            TLRPC.TL_messages_peerDialogs res = new TLRPC.TL_messages_peerDialogs();
            for (TLRPC.TL_inputDialogPeer input : ((TLRPC.TL_messages_getPeerDialogs) request).peers) {
                String key = dialogKey(input.peer);
                if (key == null) {
                    return error(400, "PEER_ID_INVALID");
                }
                ArrayList<TLRPC.Message> list = history.get(key);
                TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
                dialog.peer = peerOfKey(key);
                dialog.id = dialogId(dialog.peer);
                if (list != null && !list.isEmpty()) {
                    TLRPC.Message top = list.get(list.size() - 1);
                    dialog.top_message = top.id;
                    dialog.last_message_date = top.date;
                    res.messages.add(top);
                    addPeers(res.users, res.chats, top);
                }
                res.dialogs.add(dialog);
            }
            return res;
        } else if (request instanceof TLRPC.TL_langpack_getStrings) {
            TLRPC.TL_langpack_getStrings req = (TLRPC.TL_langpack_getStrings) request;
            Map<String, String> pack = langpacks.get(req.lang_code == null ? "" : req.lang_code.toLowerCase(Locale.ROOT));
            if (pack == null) {
                return error(400, "LANG_CODE_NOT_SUPPORTED");
            }
            TLRPC.Vector vector = new TLRPC.Vector();
            for (String key : req.keys) {
                if (pack.containsKey(key)) {
                    TLRPC.TL_langPackString string = new TLRPC.TL_langPackString();
                    string.key = key;
                    string.value = pack.get(key);
                    vector.objects.add(string);
                }
            }
            return vector;
        } else if (request instanceof TLRPC.TL_langpack_getLanguages) {
            return getLanguages();
        } else if (request instanceof TLRPC.TL_auth_exportLoginToken || request instanceof TLRPC.TL_auth_importLoginToken) {
            return loginTokenState(request instanceof TLRPC.TL_auth_importLoginToken ? ((TLRPC.TL_auth_importLoginToken) request).token : null);
        } else if (request instanceof TLRPC.TL_auth_acceptLoginToken) {
            byte[] token = ((TLRPC.TL_auth_acceptLoginToken) request).token;
            if (loginToken == null || token == null || !java.util.Arrays.equals(token, loginToken) || now() > loginTokenExpires) {
                return error(400, "AUTH_TOKEN_INVALID");
            }
            loginTokenAccepted = true;
            TLRPC.TL_authorization authorization = new TLRPC.TL_authorization();
            return authorization;
        } else if (request instanceof TLRPC.TL_messages_getShareThemeBackdrops) {
            TLRPC.TL_shareThemeBackdrops res = new TLRPC.TL_shareThemeBackdrops();
            for (int id : shareThemeBackdrops) {
                TLRPC.TL_shareThemeBackdropOption option = new TLRPC.TL_shareThemeBackdropOption();
                option.backdrop_id = id;
                res.backdrops.add(option);
                res.hash = res.hash * 31 + id;
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_setShareTheme) {
            TLRPC.TL_messages_setShareTheme req = (TLRPC.TL_messages_setShareTheme) request;
            String key = dialogKey(req.peer);
            if (key == null) {
                return error(400, "PEER_ID_INVALID");
            }
            if (req.theme == null) {
                shareThemes.remove(key);
            } else {
                shareThemes.put(key, req.theme);
            }
            return newUpdates();
        } else if (request instanceof TLRPC.TL_messages_getDialogs) {
            return getDialogs((TLRPC.TL_messages_getDialogs) request);
        } else if (request instanceof TLRPC.TL_messages_getMessages) {
            return getMessages(null, ((TLRPC.TL_messages_getMessages) request).id);
        } else if (request instanceof TLRPC.TL_channels_getMessages) {
            TLRPC.TL_channels_getMessages req = (TLRPC.TL_channels_getMessages) request;
            if (req.channel == null || !(chats.get(req.channel.channel_id) instanceof TLRPC.TL_channel)) {
                return error(400, "CHANNEL_INVALID");
            }
            return getMessages("channel:" + req.channel.channel_id, req.id);
        } else if (request instanceof TLRPC.TL_account_getPrivacy) {
            return privacyRules(((TLRPC.TL_account_getPrivacy) request).key);
        } else if (request instanceof TLRPC.TL_account_setPrivacy) {
            return setPrivacy((TLRPC.TL_account_setPrivacy) request);
        } else if (request instanceof TL_account.setGlobalPrivacySettings) {
            TLRPC.GlobalPrivacySettings settings = ((TL_account.setGlobalPrivacySettings) request).settings;
            if (settings == null) {
                return error(400, "SETTINGS_INVALID");
            }
            globalPrivacySettings = settings;
            return settings;
        } else if (request instanceof TL_account.updateEmojiStatus) {
            return updateEmojiStatus(((TL_account.updateEmojiStatus) request).emoji_status);
        } else if (request instanceof TL_account.getDefaultEmojiStatuses) {
            return defaultEmojiStatuses();
        } else if (request instanceof TL_account.getGlobalPrivacySettings) {
            return globalPrivacySettings;
        } else if (request instanceof TLRPC.TL_contacts_addContact) {
            return addContact((TLRPC.TL_contacts_addContact) request);
        } else if (request instanceof TLRPC.TL_contacts_search) {
            return searchPeers((TLRPC.TL_contacts_search) request);
        } else if (request instanceof TLRPC.TL_contacts_deleteContacts) {
            return deleteContacts((TLRPC.TL_contacts_deleteContacts) request);
        } else if (request instanceof TLRPC.TL_contacts_getContacts) {
            return getContacts();
        } else if (request instanceof TLRPC.TL_contacts_importContacts) {
            return importContacts((TLRPC.TL_contacts_importContacts) request);
        } else if (request instanceof TLRPC.TL_contacts_resolveUsername) {
            return resolveUsername(((TLRPC.TL_contacts_resolveUsername) request).username);
        } else if (request instanceof TLRPC.TL_users_getUsers) {
            TLRPC.Vector vector = new TLRPC.Vector();
            for (TLRPC.InputUser inputUser : ((TLRPC.TL_users_getUsers) request).id) {
                TLRPC.User user = users.get(userId(inputUser));
                if (user != null) {
                    vector.objects.add(user);
                }
            }
            return vector;
        } else if (request instanceof TLRPC.TL_users_getFullUser) {
            return getFullUser(((TLRPC.TL_users_getFullUser) request).id);
        } else if (request instanceof TLRPC.TL_messages_getChats) {
            TLRPC.TL_messages_chats res = new TLRPC.TL_messages_chats();
            for (Long id : ((TLRPC.TL_messages_getChats) request).id) {
                TLRPC.Chat chat = chats.get(id);
                if (chat instanceof TLRPC.TL_chat) {
                    res.chats.add(chat);
                }
            }
            return res;
        } else if (request instanceof TLRPC.TL_channels_getChannels) {
            TLRPC.TL_messages_chats res = new TLRPC.TL_messages_chats();
            for (TLRPC.InputChannel input : ((TLRPC.TL_channels_getChannels) request).id) {
                TLRPC.Chat chat = chats.get(input.channel_id);
                if (chat instanceof TLRPC.TL_channel) {
                    res.chats.add(chat);
                }
            }
            return res;
        } else if (request instanceof TLRPC.TL_messages_requestWebView) {
            return requestWebView((TLRPC.TL_messages_requestWebView) request);
        } else if (request instanceof TLRPC.TL_upload_getFile) {
            return uploadGetFile((TLRPC.TL_upload_getFile) request);
        }
        if (request instanceof TLRPC.TL_messages_addChatUser) {
            return addChatUser((TLRPC.TL_messages_addChatUser) request);
        }
        if (request instanceof TLRPC.TL_messages_getFullChat) {
            return getFullChat(((TLRPC.TL_messages_getFullChat) request).chat_id);
        }
        TLObject filtersAnswer = handleDialogFilters(request);
        if (filtersAnswer != null) {
            return filtersAnswer;
        }
        TLObject securityAnswer = security.handle(request);
        if (securityAnswer != null) {
            return securityAnswer;
        }
        if (request instanceof TLRPC.TL_upload_saveFilePart) {
            return saveFilePart((TLRPC.TL_upload_saveFilePart) request);
        } else if (request instanceof TLRPC.TL_messages_sendMedia) {
            return sendMedia((TLRPC.TL_messages_sendMedia) request);
        }
        TLObject chatMenuAnswer = handleChatMenu(request);
        if (chatMenuAnswer != null) {
            return chatMenuAnswer;
        }
        if (request instanceof TLRPC.TL_account_reportProfilePhoto) {
            return reportProfilePhoto((TLRPC.TL_account_reportProfilePhoto) request);
        }
        if (request instanceof TLRPC.TL_messages_exportChatInvite) {
            return exportChatInvite((TLRPC.TL_messages_exportChatInvite) request);
        }
        if (request instanceof TLRPC.TL_bots_createBot) {
            return createBot((TLRPC.TL_bots_createBot) request);
        }
        if (request instanceof TLRPC.TL_messages_getAllStickers) {
            TLRPC.TL_messages_allStickers res = new TLRPC.TL_messages_allStickers();
            for (TLRPC.TL_messages_stickerSet set : stickerSets) {
                if (installedStickerSets.contains(set.set.id)) {
                    res.sets.add(set.set);
                }
            }
            return res;
        }
        TLObject installedSet = request instanceof TLRPC.TL_messages_getStickerSet ? getStickerSet((TLRPC.TL_messages_getStickerSet) request) : null;
        if (installedSet != null) {
            return installedSet;
        }
        TLObject qrShareAnswer = handleQrShare(request);
        if (qrShareAnswer != null) {
            return qrShareAnswer;
        }
        if (request instanceof TLRPC.TL_messages_deleteChatUser) {
            return deleteChatUser((TLRPC.TL_messages_deleteChatUser) request);
        }
        if (request instanceof TLRPC.TL_messages_searchGlobal) {
            return searchGlobal((TLRPC.TL_messages_searchGlobal) request);
        }
        if (request instanceof TLRPC.TL_messages_installStickerSet) {
            return installStickerSet((TLRPC.TL_messages_installStickerSet) request);
        }
        TLObject scheduledAnswer = handleScheduled(request);
        if (scheduledAnswer != null) {
            return scheduledAnswer;
        }
        if (request instanceof TLRPC.TL_messages_sendVote) {
            return sendVote((TLRPC.TL_messages_sendVote) request);
        }
        if (request instanceof TLRPC.TL_channels_getAdminLog) {
            return getAdminLog((TLRPC.TL_channels_getAdminLog) request);
        }
        if (request instanceof TL_stats.TL_getBroadcastStats || request instanceof TL_stats.TL_getMegagroupStats) {
            return getStats(request);
        }
        if (request instanceof TLRPC.TL_messages_getPollVotes) {
            return getPollVotes((TLRPC.TL_messages_getPollVotes) request);
        }
        if (request instanceof TLRPC.TL_messages_addPollAnswer) {
            return addPollAnswer((TLRPC.TL_messages_addPollAnswer) request);
        }
        TLObject callAnswer = handleCalls(account, request);
        if (callAnswer != null) {
            return callAnswer;
        }
        TLObject inlineAnswer = handleInlineBots(request);
        if (inlineAnswer != null) {
            return inlineAnswer;
        }
        if (request instanceof TLRPC.TL_account_getChatThemes || request instanceof TLRPC.TL_messages_setChatTheme) {
            return handleChatThemes(request);
        }
        TLObject groupCallAnswer = handleGroupCalls(account, request);
        if (groupCallAnswer != null) {
            return groupCallAnswer;
        }
        if (request instanceof TLRPC.TL_messages_editChatAdmin || request instanceof TLRPC.TL_channels_editAdmin) {
            return editAdmin(request);
        }
        TLObject chatEditAnswer = handleChatEdit(request);
        if (chatEditAnswer != null) {
            return chatEditAnswer;
        }
        return error(400, "METHOD_NOT_SUPPORTED");
    }

    /**
     * A bot's web app: its URL with the web-app init data in the fragment (tgWebAppData, a URL-encoded
     * query whose user field holds the signed-in user as JSON), as the app's backend reads it.
     */
    private TLObject requestWebView(TLRPC.TL_messages_requestWebView req) {
        TLRPC.User bot = req.bot == null ? null : users.get(userId(req.bot));
        if (bot == null || !bot.bot) {
            return error(400, "BOT_INVALID");
        }
        if (req.url == null || req.url.isEmpty()) {
            return error(400, "URL_INVALID");
        }
        TLRPC.User self = users.get(selfId);
        try {
            String user = new org.json.JSONObject().put("id", selfId)
                    .put("first_name", self != null && self.first_name != null ? self.first_name : "").toString();
            String initData = "user=" + java.net.URLEncoder.encode(user, "UTF-8")
                    + "&auth_date=" + (System.currentTimeMillis() / 1000);
            TLRPC.TL_webViewResultUrl res = new TLRPC.TL_webViewResultUrl();
            res.url = req.url + "#tgWebAppData=" + java.net.URLEncoder.encode(initData, "UTF-8") + "&tgWebAppVersion=7.0";
            return res;
        } catch (Exception e) {
            return error(500, "INTERNAL");
        }
    }

    // ---- messages ----

    private TLObject sendMessage(TLRPC.TL_messages_sendMessage req) {
        String key = dialogKey(req.peer);
        if (key == null) {
            return error(400, "PEER_ID_INVALID");
        }
        if (req.message == null || req.message.trim().isEmpty()) {
            return error(400, "MESSAGE_EMPTY");
        }
        TLRPC.Peer peer = peerOfKey(key);
        TLRPC.Chat chat = peer instanceof TLRPC.TL_peerChannel ? chats.get(peer.channel_id) : null;
        if (chat != null && chat.broadcast && !chat.creator) {
            return error(403, "CHAT_WRITE_FORBIDDEN");
        }
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = nextMessageId(peer);
        message.peer_id = peer;
        message.from_id = userPeer(selfId);
        message.out = true;
        message.date = now();
        message.message = req.message;
        message.entities = new ArrayList<>(req.entities);
        message.random_id = req.random_id;
        message.silent = req.silent;
        message.noforwards = req.noforwards;
        message.dialog_id = dialogId(peer);
        if (req.reply_to_msg_id != 0) {
            TLRPC.TL_messageReplyHeader header = new TLRPC.TL_messageReplyHeader();
            header.reply_to_msg_id = req.reply_to_msg_id;
            message.reply_to = header;
            threadReply(key, message);
            // in a forum, a reply to a topic's first message or into a topic (General, 1, aside) is in that topic
            int top = header.reply_to_top_id != 0 ? header.reply_to_top_id : header.reply_to_msg_id;
            TLRPC.TL_inputChannel forum = new TLRPC.TL_inputChannel();
            forum.channel_id = peer.channel_id;
            ArrayList<TLRPC.TL_forumTopic> topics = peer instanceof TLRPC.TL_peerChannel ? topicsOf(forum) : null;
            header.forum_topic = top != 1 && topics != null && topics.stream().anyMatch(t -> t.id == top);
        }
        if (req.schedule_date > now()) {
            message.date = req.schedule_date;
            scheduled.computeIfAbsent(key, k -> new ArrayList<>()).add(message);
            return scheduledUpdates(message, req.random_id);
        } else {
            history.computeIfAbsent(key, k -> new ArrayList<>()).add(message);
        }

        return searchBotAnswer(key, peer, message, sentUpdates(message, req.random_id));
    }

    /** The updates that answer a sent message: its id for the random id, and the new message. */
    private TLRPC.TL_updates sentUpdates(TLRPC.Message message, long randomId) {
        TLRPC.TL_updates updates = newUpdates();
        TLRPC.TL_updateMessageID idUpdate = new TLRPC.TL_updateMessageID();
        idUpdate.id = message.id;
        idUpdate.random_id = randomId;
        updates.updates.add(idUpdate);
        TLRPC.TL_updateNewMessage newMessage = new TLRPC.TL_updateNewMessage();
        newMessage.message = message;
        newMessage.pts = ++pts;
        newMessage.pts_count = 1;
        updates.updates.add(newMessage);
        addPeers(updates.users, updates.chats, message);
        return updates;
    }

    private TLObject editMessage(TLRPC.TL_messages_editMessage req) {
        String key = dialogKey(req.peer);
        if (key == null) {
            return error(400, "PEER_ID_INVALID");
        }
        TLRPC.Message message = find(key, req.id);
        if (message == null) {
            return error(400, "MESSAGE_ID_INVALID");
        }
        if (!message.out) {
            return error(403, "MESSAGE_AUTHOR_REQUIRED");
        }
        if (req.message == null || req.message.trim().isEmpty()) {
            return error(400, "MESSAGE_EMPTY");
        }
        if (req.message.equals(message.message) && req.entities.isEmpty() && message.entities.isEmpty()) {
            return error(400, "MESSAGE_NOT_MODIFIED");
        }
        message.message = req.message;
        message.entities = new ArrayList<>(req.entities);
        message.edit_date = now();
        message.flags |= TLRPC.MESSAGE_FLAG_EDITED;
        TLRPC.TL_updates updates = newUpdates();
        TLRPC.TL_updateEditMessage update = new TLRPC.TL_updateEditMessage();
        update.message = message;
        update.pts = ++pts;
        update.pts_count = 1;
        updates.updates.add(update);
        addPeers(updates.users, updates.chats, message);
        return updates;
    }

    private TLObject deleteMessages(TLRPC.TL_messages_deleteMessages req) {
        int count = 0;
        for (Map.Entry<String, ArrayList<TLRPC.Message>> e : history.entrySet()) {
            if (e.getKey().startsWith("channel:")) {
                continue;
            }
            int before = e.getValue().size();
            e.getValue().removeIf(m -> req.id.contains(m.id));
            count += before - e.getValue().size();
        }
        TLRPC.TL_messages_affectedMessages res = new TLRPC.TL_messages_affectedMessages();
        pts += count;
        res.pts = pts;
        res.pts_count = count;
        return res;
    }

    private TLObject getHistory(TLRPC.TL_messages_getHistory req) {
        String key = dialogKey(req.peer);
        if (key == null) {
            return error(400, "PEER_ID_INVALID");
        }
        ArrayList<TLRPC.Message> all = history.getOrDefault(key, new ArrayList<>());
        return page(newestFirst(all), req.offset_id, req.offset_date, req.add_offset, req.limit, req.max_id, req.min_id);
    }

    private TLObject search(TLRPC.TL_messages_search req) {
        ArrayList<TLRPC.Message> found = new ArrayList<>();
        String key = req.peer == null || req.peer instanceof TLRPC.TL_inputPeerEmpty ? null : dialogKey(req.peer);
        if (key == null && req.peer != null && !(req.peer instanceof TLRPC.TL_inputPeerEmpty)) {
            return error(400, "PEER_ID_INVALID");
        }
        String q = req.q == null ? "" : req.q.toLowerCase(Locale.ROOT);
        long fromId = req.from_id == null ? 0 : userId(req.from_id);
        for (Map.Entry<String, ArrayList<TLRPC.Message>> e : history.entrySet()) {
            if (key != null && !key.equals(e.getKey())) {
                continue;
            }
            for (TLRPC.Message m : e.getValue()) {
                if (!q.isEmpty() && (m.message == null || !m.message.toLowerCase(Locale.ROOT).contains(q))) {
                    continue;
                }
                if (fromId != 0 && (m.from_id == null || m.from_id.user_id != fromId)) {
                    continue;
                }
                if (req.min_date != 0 && m.date < req.min_date || req.max_date != 0 && m.date > req.max_date) {
                    continue;
                }
                if (!matchesFilter(m, req.filter)) {
                    continue;
                }
                found.add(m);
            }
        }
        found.sort((a, b) -> a.date != b.date ? Integer.compare(b.date, a.date) : Integer.compare(b.id, a.id));
        return page(found, req.offset_id, 0, req.add_offset, req.limit, req.max_id, req.min_id);
    }

    /** One page of a newest-first list, paged the way getHistory and search page. */
    private TLRPC.messages_Messages page(ArrayList<TLRPC.Message> newestFirst, int offsetId, int offsetDate, int addOffset, int limit, int maxId, int minId) {
        int start = 0;
        if (offsetId != 0) {
            while (start < newestFirst.size() && newestFirst.get(start).id >= offsetId) {
                start++;
            }
        } else if (offsetDate != 0) {
            while (start < newestFirst.size() && newestFirst.get(start).date >= offsetDate) {
                start++;
            }
        }
        start = Math.max(0, Math.min(newestFirst.size(), start + addOffset));
        int end = Math.min(newestFirst.size(), start + (limit <= 0 ? 20 : limit));
        TLRPC.TL_messages_messagesSlice res = new TLRPC.TL_messages_messagesSlice();
        for (int i = start; i < end; i++) {
            TLRPC.Message m = newestFirst.get(i);
            if (maxId != 0 && m.id >= maxId || minId != 0 && m.id <= minId) {
                continue;
            }
            res.messages.add(m);
            addPeers(res.users, res.chats, m);
        }
        res.count = newestFirst.size();
        res.offset_id_offset = start;
        return res;
    }

    private TLObject getMessages(String onlyKey, ArrayList<Integer> ids) {
        TLRPC.TL_messages_messages res = new TLRPC.TL_messages_messages();
        for (Map.Entry<String, ArrayList<TLRPC.Message>> e : history.entrySet()) {
            if (onlyKey == null ? e.getKey().startsWith("channel:") : !onlyKey.equals(e.getKey())) {
                continue;
            }
            for (TLRPC.Message m : e.getValue()) {
                if (ids.contains(m.id)) {
                    res.messages.add(m);
                    addPeers(res.users, res.chats, m);
                }
            }
        }
        return res;
    }

    private TLObject getDialogs(TLRPC.TL_messages_getDialogs req) {
        ArrayList<TLRPC.Message> tops = new ArrayList<>();
        for (ArrayList<TLRPC.Message> list : history.values()) {
            if (!list.isEmpty()) {
                tops.add(list.get(list.size() - 1));
            }
        }
        tops.sort((a, b) -> Integer.compare(b.date, a.date));
        TLRPC.TL_messages_dialogs res = new TLRPC.TL_messages_dialogs();
        int limit = req.limit <= 0 ? 100 : req.limit;
        for (TLRPC.Message top : tops) {
            if (req.offset_date != 0 && top.date >= req.offset_date) {
                continue;
            }
            if (folderOf(top.peer_id) != req.folder_id) {
                continue;
            }
            if (res.dialogs.size() >= limit) {
                break;
            }
            TLRPC.TL_dialog dialog = new TLRPC.TL_dialog();
            dialog.peer = top.peer_id;
            dialog.id = top.dialog_id;
            dialog.top_message = top.id;
            dialog.last_message_date = top.date;
            res.dialogs.add(dialog);
            res.messages.add(top);
            addPeers(res.users, res.chats, top);
        }
        res.count = tops.size();
        return res;
    }

    private TLObject forwardMessages(TLRPC.TL_messages_forwardMessages req) {
        String fromKey = dialogKey(req.from_peer);
        String toKey = dialogKey(req.to_peer);
        if (fromKey == null || toKey == null) {
            return error(400, "PEER_ID_INVALID");
        }
        TLRPC.TL_updates updates = newUpdates();
        TLRPC.Peer toPeer = peerOfKey(toKey);
        TLRPC.Chat toChat = toPeer instanceof TLRPC.TL_peerChannel ? chats.get(toPeer.channel_id) : null;
        if (toChat != null && toChat.broadcast && !toChat.creator) {
            return error(403, "CHAT_WRITE_FORBIDDEN");
        }
        for (int i = 0; i < req.id.size(); i++) {
            TLRPC.Message source = find(fromKey, req.id.get(i));
            if (source == null) {
                return error(400, "MESSAGE_ID_INVALID");
            }
            TLRPC.TL_message message = new TLRPC.TL_message();
            message.id = nextMessageId(toPeer);
            message.peer_id = toPeer;
            message.from_id = userPeer(selfId);
            message.out = true;
            message.date = now();
            boolean dropCaption = req.drop_media_captions && source.media != null;
            message.message = dropCaption ? "" : source.message;
            message.entities = dropCaption ? new ArrayList<>() : new ArrayList<>(source.entities);
            message.media = source.media;
            message.dialog_id = dialogId(toPeer);
            message.silent = req.silent;
            if (!req.drop_author) {
                TLRPC.TL_messageFwdHeader header = new TLRPC.TL_messageFwdHeader();
                header.from_id = source.from_id != null ? source.from_id : source.peer_id;
                header.date = source.fwd_from != null ? source.fwd_from.date : source.date;
                message.fwd_from = header;
            }
            history.computeIfAbsent(toKey, k -> new ArrayList<>()).add(message);
            if (i < req.random_id.size()) {
                TLRPC.TL_updateMessageID idUpdate = new TLRPC.TL_updateMessageID();
                idUpdate.id = message.id;
                idUpdate.random_id = req.random_id.get(i);
                updates.updates.add(idUpdate);
            }
            TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
            update.message = message;
            update.pts = ++pts;
            update.pts_count = 1;
            updates.updates.add(update);
            addPeers(updates.users, updates.chats, message);
        }
        return updates;
    }

    /**
     * QR login: the first export makes a token that another signed-in device accepts; exports or
     * imports after that acceptance answer with the signed-in account.
     */
    private TLObject loginTokenState(byte[] importedToken) {
        if (importedToken != null && (loginToken == null || !java.util.Arrays.equals(importedToken, loginToken))) {
            return error(400, "AUTH_TOKEN_INVALID");
        }
        if (loginTokenAccepted) {
            loginToken = null;
            loginTokenAccepted = false;
            TLRPC.TL_auth_loginTokenSuccess success = new TLRPC.TL_auth_loginTokenSuccess();
            TLRPC.TL_auth_authorization authorization = new TLRPC.TL_auth_authorization();
            authorization.user = users.get(selfId);
            success.authorization = authorization;
            return success;
        }
        if (loginToken == null || now() > loginTokenExpires) {
            loginToken = new byte[32];
            random.nextBytes(loginToken);
            loginTokenExpires = now() + 30;
        }
        TLRPC.TL_auth_loginToken token = new TLRPC.TL_auth_loginToken();
        token.token = loginToken.clone();
        token.expires = loginTokenExpires;
        return token;
    }

    // ---- privacy ----

    private static String privacyKeyName(TLRPC.InputPrivacyKey key) {
        if (key instanceof TLRPC.TL_inputPrivacyKeyStatusTimestamp) return "statusTimestamp";
        if (key instanceof TLRPC.TL_inputPrivacyKeyPhoneNumber) return "phoneNumber";
        if (key instanceof TLRPC.TL_inputPrivacyKeyPhoneCall) return "phoneCall";
        if (key instanceof TLRPC.TL_inputPrivacyKeyForwards) return "forwards";
        if (key instanceof TLRPC.TL_inputPrivacyKeyChatInvite) return "chatInvite";
        if (key instanceof TLRPC.TL_inputPrivacyKeyAddedByPhone) return "addedByPhone";
        if (key instanceof TLRPC.TL_inputPrivacyKeyVoiceMessages) return "voiceMessages";
        if (key instanceof TLRPC.TL_inputPrivacyKeyProfilePhoto) return "profilePhoto";
        if (key instanceof TLRPC.TL_inputPrivacyKeyPhoneP2P) return "phoneP2P";
        return null;
    }

    private TLObject privacyRules(TLRPC.InputPrivacyKey key) {
        String name = privacyKeyName(key);
        if (name == null) {
            return error(400, "PRIVACY_KEY_INVALID");
        }
        TLRPC.TL_account_privacyRules res = new TL_account.privacyRules();
        ArrayList<TLRPC.PrivacyRule> rules = privacy.get(name);
        if (rules == null) {
            rules = new ArrayList<>();
            rules.add(new TLRPC.TL_privacyValueAllowAll());
        }
        res.rules.addAll(rules);
        for (TLRPC.PrivacyRule rule : rules) {
            for (Long id : rule.users) {
                TLRPC.User user = users.get(id);
                if (user != null && !res.users.contains(user)) {
                    res.users.add(user);
                }
            }
            for (Long id : rule.chats) {
                TLRPC.Chat chat = chats.get(id);
                if (chat != null && !res.chats.contains(chat)) {
                    res.chats.add(chat);
                }
            }
        }
        return res;
    }

    private TLObject setPrivacy(TLRPC.TL_account_setPrivacy req) {
        String name = privacyKeyName(req.key);
        if (name == null) {
            return error(400, "PRIVACY_KEY_INVALID");
        }
        ArrayList<TLRPC.PrivacyRule> rules = new ArrayList<>();
        for (TLRPC.InputPrivacyRule input : req.rules) {
            TLRPC.PrivacyRule rule;
            if (input instanceof TLRPC.TL_inputPrivacyValueAllowAll) {
                rule = new TLRPC.TL_privacyValueAllowAll();
            } else if (input instanceof TLRPC.TL_inputPrivacyValueDisallowAll) {
                rule = new TLRPC.TL_privacyValueDisallowAll();
            } else if (input instanceof TLRPC.TL_inputPrivacyValueAllowContacts) {
                rule = new TLRPC.TL_privacyValueAllowContacts();
            } else if (input instanceof TLRPC.TL_inputPrivacyValueAllowUsers) {
                rule = new TLRPC.TL_privacyValueAllowUsers();
            } else if (input instanceof TLRPC.TL_inputPrivacyValueDisallowUsers) {
                rule = new TLRPC.TL_privacyValueDisallowUsers();
            } else {
                return error(400, "PRIVACY_VALUE_INVALID");
            }
            for (TLRPC.InputUser user : input.users) {
                long id = userId(user);
                if (!users.containsKey(id)) {
                    return error(400, "USER_ID_INVALID");
                }
                rule.users.add(id);
            }
            rule.chats.addAll(input.chats);
            rules.add(rule);
        }
        privacy.put(name, rules);
        return privacyRules(req.key);
    }

    // ---- contacts and users ----

    private TLObject getContacts() {
        TLRPC.TL_contacts_contacts res = new TLRPC.TL_contacts_contacts();
        for (Long id : contacts) {
            TLRPC.TL_contact contact = new TLRPC.TL_contact();
            contact.user_id = id;
            contact.mutual = users.get(id).mutual_contact;
            res.contacts.add(contact);
            res.users.add(users.get(id));
        }
        res.saved_count = contacts.size();
        return res;
    }

    private TLObject importContacts(TLRPC.TL_contacts_importContacts req) {
        TLRPC.TL_contacts_importedContacts res = new TLRPC.TL_contacts_importedContacts();
        for (TLRPC.TL_inputPhoneContact input : req.contacts) {
            String phone = digits(input.phone);
            TLRPC.User match = null;
            for (TLRPC.User user : users.values()) {
                if (user.id != selfId && user.phone != null && !phone.isEmpty() && digits(user.phone).equals(phone)) {
                    match = user;
                    break;
                }
            }
            if (match == null) {
                continue;
            }
            contacts.add(match.id);
            if (input.first_name != null && !input.first_name.isEmpty()) {
                match.first_name = input.first_name;
                match.last_name = input.last_name;
            }
            TLRPC.TL_importedContact imported = new TLRPC.TL_importedContact();
            imported.user_id = match.id;
            imported.client_id = input.client_id;
            res.imported.add(imported);
            if (!res.users.contains(match)) {
                res.users.add(match);
            }
        }
        updateContactFlags();
        return res;
    }

    private TLObject resolveUsername(String username) {
        if (username == null || username.isEmpty()) {
            return error(400, "USERNAME_INVALID");
        }
        TLRPC.TL_contacts_resolvedPeer res = new TLRPC.TL_contacts_resolvedPeer();
        for (TLRPC.User user : users.values()) {
            if (username.equalsIgnoreCase(user.username)) {
                res.peer = userPeer(user.id);
                res.users.add(user);
                return res;
            }
        }
        for (TLRPC.Chat chat : chats.values()) {
            if (username.equalsIgnoreCase(chat.username)) {
                res.peer = peerOfKey(chatKey(chat));
                res.chats.add(chat);
                return res;
            }
        }
        return error(400, "USERNAME_NOT_OCCUPIED");
    }

    private TLObject getFullUser(TLRPC.InputUser input) {
        TLRPC.User user = users.get(userId(input));
        if (user == null) {
            return error(400, "USER_ID_INVALID");
        }
        TLRPC.TL_users_userFull res = new TLRPC.TL_users_userFull();
        TLRPC.TL_userFull full = new TLRPC.TL_userFull();
        full.id = user.id;
        full.about = abouts.get(user.id);
        int common = 0;
        for (Map.Entry<Long, List<Long>> e : chatMembers.entrySet()) {
            if (e.getValue().contains(user.id) && e.getValue().contains(selfId) && user.id != selfId) {
                common++;
            }
        }
        full.common_chats_count = common;
        full.wallet_card = walletChain.cardOf(user.id);
        full.phone_calls_available = !user.bot && user.id != selfId;
        full.theme_emoticon = chatThemeEmoticons.get("user:" + user.id);
        res.full_user = full;
        res.users.add(user);
        return res;
    }

    // ---- helpers ----

    private void updateContactFlags() {
        for (TLRPC.User user : users.values()) {
            user.contact = contacts.contains(user.id);
            user.mutual_contact = user.contact;
        }
    }

    /**
     * contacts.addContact: the user becomes a contact under the given name; with
     * add_phone_privacy_exception they are also allowed to see the own phone number.
     */
    private TLObject addContact(TLRPC.TL_contacts_addContact req) {
        TLRPC.User user = req.id == null ? null : users.get(userId(req.id));
        if (user == null || user.id == selfId) {
            return error(400, "CONTACT_ID_INVALID");
        }
        if (req.first_name == null || req.first_name.trim().isEmpty()) {
            return error(400, "FIRSTNAME_INVALID");
        }
        contacts.add(user.id);
        user.first_name = req.first_name.trim();
        user.last_name = req.last_name == null ? "" : req.last_name.trim();
        if (req.add_phone_privacy_exception) {
            ArrayList<TLRPC.PrivacyRule> rules = privacy.computeIfAbsent("phoneNumber", k -> {
                ArrayList<TLRPC.PrivacyRule> list = new ArrayList<>();
                list.add(new TLRPC.TL_privacyValueDisallowAll());
                return list;
            });
            TLRPC.PrivacyRule allow = null;
            for (TLRPC.PrivacyRule rule : rules) {
                if (rule instanceof TLRPC.TL_privacyValueAllowUsers) {
                    allow = rule;
                }
            }
            if (allow == null) {
                allow = new TLRPC.TL_privacyValueAllowUsers();
                rules.add(0, allow);
            }
            if (!allow.users.contains(user.id)) {
                allow.users.add(user.id);
            }
        }
        updateContactFlags();
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        updates.users.add(user);
        updates.date = (int) (System.currentTimeMillis() / 1000);
        return updates;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("[^0-9]", "");
    }

    private static long accessHash(long id) {
        return id * 2654435761L;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    private static TLRPC.TL_error error(int code, String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.code = code;
        error.text = text;
        return error;
    }

    private TLRPC.TL_updates newUpdates() {
        TLRPC.TL_updates updates = new TLRPC.TL_updates();
        updates.date = now();
        updates.seq = 0;
        return updates;
    }

    private int nextMessageId(TLRPC.Peer peer) {
        if (peer instanceof TLRPC.TL_peerChannel) {
            return lastChannelMessageId.merge(peer.channel_id, 1, Integer::sum);
        }
        return ++lastCommonMessageId;
    }

    private TLRPC.Message find(String key, int id) {
        ArrayList<TLRPC.Message> list = history.get(key);
        if (list != null) {
            for (TLRPC.Message m : list) {
                if (m.id == id) {
                    return m;
                }
            }
        }
        return null;
    }

    private static ArrayList<TLRPC.Message> newestFirst(ArrayList<TLRPC.Message> list) {
        ArrayList<TLRPC.Message> copy = new ArrayList<>(list);
        copy.sort((a, b) -> Integer.compare(b.id, a.id));
        return copy;
    }

    private void addPeers(ArrayList<TLRPC.User> outUsers, ArrayList<TLRPC.Chat> outChats, TLRPC.Message m) {
        if (m.from_id != null && m.from_id.user_id != 0) {
            TLRPC.User user = users.get(m.from_id.user_id);
            if (user != null && !outUsers.contains(user)) {
                outUsers.add(user);
            }
        }
        if (m.peer_id.user_id != 0) {
            TLRPC.User user = users.get(m.peer_id.user_id);
            if (user != null && !outUsers.contains(user)) {
                outUsers.add(user);
            }
        } else {
            TLRPC.Chat chat = chats.get(m.peer_id.chat_id != 0 ? m.peer_id.chat_id : m.peer_id.channel_id);
            if (chat != null && !outChats.contains(chat)) {
                outChats.add(chat);
            }
        }
    }

    private long userId(TLRPC.InputUser input) {
        if (input == null) {
            return 0;
        }
        return input instanceof TLRPC.TL_inputUserSelf ? selfId : input.user_id;
    }

    private long userId(TLRPC.InputPeer input) {
        if (input instanceof TLRPC.TL_inputPeerSelf) {
            return selfId;
        }
        return input instanceof TLRPC.TL_inputPeerUser ? input.user_id : 0;
    }

    /** The history key of an input peer, or null when the peer is unknown. */
    private String dialogKey(TLRPC.InputPeer peer) {
        if (peer instanceof TLRPC.TL_inputPeerSelf) {
            return "user:" + selfId;
        } else if (peer instanceof TLRPC.TL_inputPeerUser) {
            return users.containsKey(peer.user_id) ? "user:" + peer.user_id : null;
        } else if (peer instanceof TLRPC.TL_inputPeerChat) {
            return chats.get(peer.chat_id) instanceof TLRPC.TL_chat ? "chat:" + peer.chat_id : null;
        } else if (peer instanceof TLRPC.TL_inputPeerChannel) {
            return chats.get(peer.channel_id) instanceof TLRPC.TL_channel ? "channel:" + peer.channel_id : null;
        }
        return null;
    }

    private static String chatKey(TLRPC.Chat chat) {
        return (chat instanceof TLRPC.TL_channel ? "channel:" : "chat:") + chat.id;
    }

    private static TLRPC.Peer userPeer(long id) {
        TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
        peer.user_id = id;
        return peer;
    }

    private static TLRPC.Peer peerOfKey(String key) {
        if (key == null) {
            return null;
        }
        int colon = key.indexOf(':');
        if (colon < 0) {
            return null;
        }
        long id = Long.parseLong(key.substring(colon + 1));
        switch (key.substring(0, colon)) {
            case "user":
                return userPeer(id);
            case "chat": {
                TLRPC.TL_peerChat peer = new TLRPC.TL_peerChat();
                peer.chat_id = id;
                return peer;
            }
            case "channel": {
                TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
                peer.channel_id = id;
                return peer;
            }
        }
        return null;
    }

    /** Dialog ids as the client counts them: users positive, chats and channels negative. */
    private static long dialogId(TLRPC.Peer peer) {
        if (peer.user_id != 0) {
            return peer.user_id;
        }
        return peer.chat_id != 0 ? -peer.chat_id : -peer.channel_id;
    }

    /** channels.getForumTopics, getForumTopicsByID and createForumTopic; null for any other request. */
    private TLObject handleForumTopics(TLObject request) {
        if (request instanceof TLRPC.TL_channels_getForumTopics) {
            TLRPC.TL_channels_getForumTopics req = (TLRPC.TL_channels_getForumTopics) request;
            ArrayList<TLRPC.TL_forumTopic> all = topicsOf(req.channel);
            if (all == null) {
                return error(400, "CHANNEL_FORUM_MISSING");
            }
            ArrayList<TLRPC.TL_forumTopic> matching = new ArrayList<>();
            String q = req.q == null ? "" : req.q.trim().toLowerCase(Locale.ROOT);
            for (TLRPC.TL_forumTopic topic : all) {
                if (q.isEmpty() || topic.title.toLowerCase(Locale.ROOT).contains(q)) {
                    matching.add(topic);
                }
            }
            // Latest activity first, as the client lists them; offset_topic is the last topic of the previous page.
            matching.sort((a, b) -> a.top_message != b.top_message ? Integer.compare(b.top_message, a.top_message) : Integer.compare(b.id, a.id));
            int from = 0;
            if (req.offset_topic != 0) {
                for (int i = 0; i < matching.size(); i++) {
                    if (matching.get(i).id == req.offset_topic) {
                        from = i + 1;
                        break;
                    }
                }
            }
            int limit = req.limit > 0 ? req.limit : 20;
            return forumTopicsAnswer(req.channel.channel_id, matching.subList(Math.min(from, matching.size()), Math.min(from + limit, matching.size())), matching.size());
        } else if (request instanceof TLRPC.TL_channels_getForumTopicsByID) {
            TLRPC.TL_channels_getForumTopicsByID req = (TLRPC.TL_channels_getForumTopicsByID) request;
            ArrayList<TLRPC.TL_forumTopic> all = topicsOf(req.channel);
            if (all == null) {
                return error(400, "CHANNEL_FORUM_MISSING");
            }
            ArrayList<TLRPC.TL_forumTopic> found = new ArrayList<>();
            for (TLRPC.TL_forumTopic topic : all) {
                if (req.topics.contains(topic.id)) {
                    found.add(topic);
                }
            }
            return forumTopicsAnswer(req.channel.channel_id, found, found.size());
        } else if (request instanceof TLRPC.TL_channels_createForumTopic) {
            TLRPC.TL_channels_createForumTopic req = (TLRPC.TL_channels_createForumTopic) request;
            ArrayList<TLRPC.TL_forumTopic> all = topicsOf(req.channel);
            if (all == null) {
                return error(400, "CHANNEL_FORUM_MISSING");
            }
            if (req.title == null || req.title.trim().isEmpty()) {
                return error(400, "TOPIC_TITLE_EMPTY");
            }
            TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
            peer.channel_id = req.channel.channel_id;
            TLRPC.TL_messageService message = new TLRPC.TL_messageService();
            message.id = nextMessageId(peer);
            message.peer_id = peer;
            message.from_id = userPeer(selfId);
            message.out = true;
            message.date = now();
            message.message = "";
            message.dialog_id = -peer.channel_id;
            TLRPC.TL_messageActionTopicCreate action = new TLRPC.TL_messageActionTopicCreate();
            action.title = req.title.trim();
            action.icon_color = req.icon_color;
            action.icon_emoji_id = req.icon_emoji_id;
            message.action = action;
            history.computeIfAbsent("channel:" + peer.channel_id, k -> new ArrayList<>()).add(message);
            all.add(newTopic(message.id, action.title, action.icon_color, action.icon_emoji_id, message.date));
            TLRPC.TL_updates updates = newUpdates();
            TLRPC.TL_updateNewChannelMessage update = new TLRPC.TL_updateNewChannelMessage();
            update.message = message;
            update.pts = ++pts;
            update.pts_count = 1;
            updates.updates.add(update);
            addPeers(updates.users, updates.chats, message);
            return updates;
        }
        return null;
    }

    /** The topics of a forum channel, or null when the channel is unknown or no forum. */
    private ArrayList<TLRPC.TL_forumTopic> topicsOf(TLRPC.InputChannel input) {
        TLRPC.Chat chat = input == null ? null : chats.get(input.channel_id);
        if (!(chat instanceof TLRPC.TL_channel) || !chat.forum) {
            return null;
        }
        ArrayList<TLRPC.TL_forumTopic> list = forumTopics.get(chat.id);
        if (list == null) {
            list = new ArrayList<>();
            List<String> titles = seedTopics.getOrDefault(chat.id, new ArrayList<>());
            TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
            peer.channel_id = chat.id;
            for (int i = 0; i < titles.size(); i++) {
                list.add(newTopic(i == 0 ? 1 : nextMessageId(peer), titles.get(i), 0, 0, now()));
            }
            forumTopics.put(chat.id, list);
        }
        // A topic's top message is its newest message: one replying within the topic, or the one that opened it.
        ArrayList<TLRPC.Message> messages = history.getOrDefault("channel:" + chat.id, new ArrayList<>());
        for (TLRPC.TL_forumTopic topic : list) {
            int top = topic.id == 1 ? 0 : topic.id;
            for (TLRPC.Message m : messages) {
                if (m.id == topic.id || topicOf(m) == topic.id) {
                    top = Math.max(top, m.id);
                }
            }
            topic.top_message = top;
        }
        return list;
    }

    /** The forum topic a message is in: the one its reply header names, else General (1). */
    private static int topicOf(TLRPC.Message m) {
        return m.reply_to != null && m.reply_to.forum_topic ? (m.reply_to.reply_to_top_id != 0 ? m.reply_to.reply_to_top_id : m.reply_to.reply_to_msg_id) : 1;
    }

    private static TLRPC.TL_forumTopic newTopic(int id, String title, int iconColor, long iconEmojiId, int date) {
        TLRPC.TL_forumTopic topic = new TLRPC.TL_forumTopic();
        topic.id = id;
        topic.title = title;
        topic.icon_color = iconColor;
        topic.icon_emoji_id = iconEmojiId;
        topic.date = date;
        return topic;
    }

    private TLRPC.TL_messages_forumTopics forumTopicsAnswer(long channelId, List<TLRPC.TL_forumTopic> topics, int count) {
        TLRPC.TL_messages_forumTopics res = new TLRPC.TL_messages_forumTopics();
        res.count = count;
        res.topics.addAll(topics);
        res.chats.add(chats.get(channelId));
        for (TLRPC.TL_forumTopic topic : topics) {
            TLRPC.Message top = find("channel:" + channelId, topic.top_message);
            if (top != null) {
                res.messages.add(top);
                addPeers(res.users, res.chats, top);
            }
        }
        res.pts = pts;
        return res;
    }

    /**
     * contacts.getTopPeers: for correspondents, the users of private chats other than the account
     * itself, rated by how many messages the chat holds (ties: the newer chat first).
     */
    private TLObject topPeers(TLRPC.TL_contacts_getTopPeers req) {
        TLRPC.TL_contacts_topPeers res = new TLRPC.TL_contacts_topPeers();
        if (!req.correspondents) {
            return res;
        }
        ArrayList<TLRPC.TL_topPeer> peers = new ArrayList<>();
        ArrayList<Integer> lastIds = new ArrayList<>();
        for (Map.Entry<String, ArrayList<TLRPC.Message>> e : history.entrySet()) {
            if (!e.getKey().startsWith("user:") || e.getValue().isEmpty()) {
                continue;
            }
            long id = Long.parseLong(e.getKey().substring(5));
            TLRPC.User user = users.get(id);
            if (id == selfId || user == null) {
                continue;
            }
            TLRPC.TL_topPeer peer = new TLRPC.TL_topPeer();
            peer.peer = userPeer(id);
            peer.rating = e.getValue().size();
            peers.add(peer);
            lastIds.add(e.getValue().get(e.getValue().size() - 1).id);
            res.users.add(user);
        }
        ArrayList<Integer> order = new ArrayList<>();
        for (int i = 0; i < peers.size(); i++) {
            order.add(i);
        }
        order.sort((a, b) -> peers.get(a).rating != peers.get(b).rating ? Double.compare(peers.get(b).rating, peers.get(a).rating) : Integer.compare(lastIds.get(b), lastIds.get(a)));
        TLRPC.TL_topPeerCategoryPeers category = new TLRPC.TL_topPeerCategoryPeers();
        category.category = new TLRPC.TL_topPeerCategoryCorrespondents();
        int limit = req.limit > 0 ? req.limit : order.size();
        for (int i = req.offset; i < order.size() && category.peers.size() < limit; i++) {
            category.peers.add(peers.get(order.get(i)));
        }
        category.count = order.size();
        res.categories.add(category);
        return res;
    }

    /** Whether a message's media is of the kind a messages.search filter asks for (no filter: any message). */
    private static boolean matchesFilter(TLRPC.Message m, TLRPC.MessagesFilter filter) {
        if (filter == null || filter instanceof TLRPC.TL_inputMessagesFilterEmpty) {
            return true;
        }
        if (filter instanceof TLRPC.TL_inputMessagesFilterPhoneCalls) {
            if (!(m.action instanceof TLRPC.TL_messageActionPhoneCall)) {
                return false;
            }
            TLRPC.TL_messageActionPhoneCall call = (TLRPC.TL_messageActionPhoneCall) m.action;
            return !((TLRPC.TL_inputMessagesFilterPhoneCalls) filter).missed || !m.out && call.reason instanceof TLRPC.TL_phoneCallDiscardReasonMissed;
        }
        TLRPC.MessageMedia media = m.media;
        boolean photo = media instanceof TLRPC.TL_messageMediaPhoto && media.photo != null;
        TLRPC.Document document = media != null ? media.document : null;
        String mime = document == null || document.mime_type == null ? "" : document.mime_type;
        boolean voiceOrRound = false;
        boolean gif = mime.equals("image/gif");
        if (document != null) {
            for (TLRPC.DocumentAttribute attribute : document.attributes) {
                if (attribute.voice || attribute.round_message) {
                    voiceOrRound = true;
                }
            }
        }
        boolean video = document != null && mime.startsWith("video/") && !voiceOrRound && !gif;
        if (filter instanceof TLRPC.TL_inputMessagesFilterPhotoVideo) {
            return photo || video;
        } else if (filter instanceof TLRPC.TL_inputMessagesFilterPhotos) {
            return photo;
        } else if (filter instanceof TLRPC.TL_inputMessagesFilterVideo) {
            return video;
        } else if (filter instanceof TLRPC.TL_inputMessagesFilterRoundVoice) {
            return voiceOrRound;
        } else if (filter instanceof TLRPC.TL_inputMessagesFilterMusic) {
            return document != null && mime.startsWith("audio/") && !voiceOrRound;
        } else if (filter instanceof TLRPC.TL_inputMessagesFilterGif) {
            return gif;
        } else if (filter instanceof TLRPC.TL_inputMessagesFilterDocument) {
            return document != null && !voiceOrRound && !mime.startsWith("video/") && !mime.startsWith("audio/");
        } else if (filter instanceof TLRPC.TL_inputMessagesFilterUrl) {
            return m.message != null && (m.message.contains("http://") || m.message.contains("https://"));
        }
        return true;
    }

    /** The seed file's shape, read with Gson. */
    public static class AccountSeed {
        public long self = 1;
        public List<SeedUser> users;
        public List<Long> contacts;
        public List<SeedChat> chats;
        public List<SeedMessage> messages;
        public Map<String, String> privacy;
        public Map<String, Map<String, String>> langpacks;
        public List<Integer> shareThemeBackdrops;
        /** The chat themes account.getChatThemes lists: id, emoticon, title. */
        public List<TLRPC.TL_theme> chatThemes;
        /** Other devices signed in to the account (this device is added as the current session). */
        public List<SeedSession> sessions;
        /** Active stories at start: who posted, the text, how many seconds ago. */
        public List<SeedStory> stories;
        /** The code auth.sendCode gives the account's phone, known ahead as for a test account; absent: a random one. */
        public String login_code;
        /** Bytes a second the server sends file parts at (upload.getFile), as over a real link; 0: at once. */
        public long download_speed;
        /** The sticker sets the account has installed: id, short name, title and one sticker per emoji. */
        public List<SeedStickerSet> sticker_sets;

        public static class SeedStickerSet {
            public long id;
            public String short_name;
            public String title;
            public List<String> emoji;
            /** false: a set the server knows (its link shows it) that the account has not added. */
            public boolean installed = true;
        }

        public static class SeedStory {
            public long user;
            public String caption;
            public int age;
        }

        public static class SeedSession {
            public long hash;
            public String device_model;
            public String platform;
            public String system_version;
            public String app_name;
            public String app_version;
            public int date_active;
            public String ip;
            public String country;
        }

        public static class SeedUser {
            public long id;
            public String first_name;
            public String last_name;
            public String username;
            public String phone;
            public String about;
            public boolean bot;
            /** A search bot: it answers each message with the public channels and groups matching its words. */
            public boolean search;
            /** On another call: a call to them ends as busy. */
            public boolean busy;
            /** A bot with inline mode: the hint shown while its "@username query" is typed. */
            public String inline_placeholder;
        }

        public static class SeedChat {
            public long id;
            public String title;
            public String type;
            public String username;
            public List<Long> members;
            public int participants_count;
            /** Titles of a forum's topics; the first is General (topic 1). Makes the megagroup a forum. */
            public List<String> topics;
            /** A channel's discussion group (a megagroup's id): its posts' comments live there. */
            public long linked_chat;
            /** The account created the group (it may remove members and delete anyone's messages). */
            public boolean creator;
            /** Members already in the chat's running voice chat (none: no call runs). */
            public List<Long> group_call;
        }

        public static class SeedMessage {
            public String peer;
            public int id;
            public long from;
            public int date;
            public String text;
            /** A file attached to the message, or null. */
            public SeedDocument document;
            /** The id of the message (same chat) this one replies to, or 0. */
            public int reply_to;
            /** In a discussion group: the id of the linked channel's post this message copies (the root of its comments), or 0. */
            public int discusses;
            /** Inline buttons under the message, one row, by their texts; or null. */
            public List<String> buttons;

            /** A poll in the message, or null. */
            public SeedPoll poll;
            /** What the message's bot answers to a press of one of its buttons (a notice), and whether a press must carry the account's password. */
            public String button_answer;
            public boolean buttons_need_password;
            /** With buttons: they are switch-inline buttons with this query (a press picks a chat for "@bot query"), or null. */
            public String switch_inline;
            /** The message is pinned in its chat. */
            public boolean pinned;
        }

        /** A document: its id, name, MIME type and contents (a file under stubs/data). */
        public static class SeedDocument {
            public long id;
            public String name;
            public String mime;
            public String file;
            /** A voice recording (the document gets the audio attribute with voice set) and its length in seconds. */
            public boolean voice;
            public int duration;
        }

        /** Reads the seed file: messenger.server.data, else stubs/data/account.json above the working folder. */
        public static AccountSeed load() {
            String path = System.getProperty("messenger.server.data");
            return path != null ? read(new File(path)) : load("account.json");
        }

        /** Reads stubs/data/NAME above the working folder (an empty seed when there is none). */
        public static AccountSeed load(String name) {
            for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/data/" + name);
                if (candidate.isFile()) {
                    return read(candidate);
                }
            }
            return new AccountSeed();
        }

        private static AccountSeed read(File file) {
            if (file == null || !file.isFile()) {
                return new AccountSeed();
            }
            try (Reader reader = new FileReader(file)) {
                AccountSeed seed = new Gson().fromJson(reader, AccountSeed.class);
                return seed != null ? seed : new AccountSeed();
            } catch (Exception e) {
                throw new IllegalStateException("bad seed file " + file, e);
            }
        }

        /** Custom emoji sets served by messages.getStickerSet: short name, title and the documents' ids. */
        public List<SeedEmojiSet> emojiSets;

        public static class SeedEmojiSet {
            public String short_name;
            public String title;
            public List<Long> documents;
        }

        /** Phone numbers (digits) that auth.sendCode refuses with PHONE_NUMBER_BANNED. */
        public List<String> banned_phones;

        /** A poll: its question and options, closed or not, a quiz's right option (else -1), and the votes cast (user id: option indexes). */
        public static class SeedPoll {
            public String question;
            public List<String> answers;
            public boolean closed;
            public int correct = -1;
            /** Whether the poll shows who voted (messages.getPollVotes answers for it). */
            public boolean public_voters;
            public Map<String, List<Integer>> votes;
        }
    }

    /** Bytes a second of the seed's link for file parts (0: no wait). */
    private long downloadSpeed;

    /** Files of the seeded documents by document id (what upload.getFile serves). */
    private final HashMap<Long, File> documentFiles = new HashMap<>();

    /** Attaches the seeded document to the message as document media; its file is read from stubs/data. */
    private void seedDocument(TLRPC.Message message, AccountSeed.SeedDocument d) {
        if (d == null || d.file == null) {
            return;
        }
        File file = new File(d.file);
        if (!file.isAbsolute()) {
            for (File dir = new File(System.getProperty("user.dir")).getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
                File candidate = new File(dir, "stubs/data/" + d.file);
                if (candidate.isFile()) {
                    file = candidate;
                    break;
                }
            }
        }
        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = d.id;
        document.access_hash = d.id * 31;
        document.dc_id = 2;
        document.date = message.date;
        document.mime_type = d.mime != null ? d.mime : "application/octet-stream";
        document.file_name = d.name;
        document.size = file.length();
        TLRPC.TL_messageMediaDocument media = new TLRPC.TL_messageMediaDocument();
        media.document = document;
        if (d.voice) {
            TLRPC.TL_documentAttributeAudio audio = new TLRPC.TL_documentAttributeAudio();
            audio.voice = true;
            audio.duration = d.duration;
            document.attributes.add(audio);
        }
        message.media = media;
        documentFiles.put(d.id, file);
    }

    /** One part of a stored document: limit bytes from offset (fewer at the end); unknown files fail. */
    private TLObject uploadGetFile(TLRPC.TL_upload_getFile req) {
        if (!(req.location instanceof TLRPC.TL_inputDocumentFileLocation) || req.offset < 0 || req.limit <= 0) {
            return error(400, "LOCATION_INVALID");
        }
        File file = documentFiles.get(((TLRPC.TL_inputDocumentFileLocation) req.location).id);
        if (file == null || !file.isFile()) {
            return error(400, "FILE_REFERENCE_INVALID");
        }
        try (java.io.RandomAccessFile in = new java.io.RandomAccessFile(file, "r")) {
            long length = in.length();
            int count = (int) Math.max(0, Math.min(req.limit, length - req.offset));
            byte[] bytes = new byte[count];
            in.seek(Math.min(req.offset, length));
            in.readFully(bytes);
            if (downloadSpeed > 0) {
                // the part takes the time its bytes need over the link; waiting lets go of the server's lock, so
                // its other requests are answered meanwhile (nothing of the state is read after the wait)
                long end = System.currentTimeMillis() + count * 1000L / downloadSpeed;
                for (long left = end - System.currentTimeMillis(); left > 0; left = end - System.currentTimeMillis()) {
                    wait(left);
                }
            }
            TLRPC.TL_upload_file answer = new TLRPC.TL_upload_file();
            answer.mtime = (int) (file.lastModified() / 1000);
            answer.bytes = bytes;
            return answer;
        } catch (java.io.IOException e) {
            return error(500, "FILE_READ_FAILED");
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return error(500, "FILE_READ_FAILED");
        }
    }

    public WalletChain getWalletChain() {
        return walletChain;
    }

    /** A basic group's full info: its members (with their users) and their count. */
    private TLObject getFullChat(long chatId) {
        TLRPC.Chat chat = chats.get(chatId);
        List<Long> members = chatMembers.get(chatId);
        if (!(chat instanceof TLRPC.TL_chat) || members == null) {
            return error(400, "CHAT_ID_INVALID");
        }
        TLRPC.TL_chatFull full = new TLRPC.TL_chatFull();
        full.id = chatId;
        full.participants = new TLRPC.TL_chatParticipants();
        full.participants.chat_id = chatId;
        TLRPC.TL_messages_chatFull res = new TLRPC.TL_messages_chatFull();
        for (long userId : members) {
            TLRPC.User user = users.get(userId);
            if (user == null) {
                continue;
            }
            TLRPC.TL_chatParticipant participant = new TLRPC.TL_chatParticipant();
            participant.user_id = userId;
            full.participants.participants.add(participant);
            res.users.add(user);
        }
        full.participants_count = full.participants.participants.size();
        full.about = channelAbout.get(chatId);
        full.call = groupCalls.containsKey(chatId) ? inputGroupCall(groupCalls.get(chatId)) : null;
        res.full_chat = full;
        res.chats.add(chat);
        return res;
    }

    /** Push tokens registered per account: token type to token. */
    private final HashMap<Integer, HashMap<Integer, String>> pushTokens = new HashMap<>();

    private TLObject registerDevice(int account, TL_account.registerDevice req) {
        if (req.token == null || req.token.isEmpty()) {
            return error(400, "TOKEN_INVALID");
        }
        pushTokens.computeIfAbsent(account, k -> new HashMap<>()).put(req.token_type, req.token);
        return new TLRPC.TL_boolTrue();
    }

    // ---- sign-in with a phone number and code ----

    /** Per phone (digits only): the code last sent to it and the phone_code_hash of that sending. */
    private final HashMap<String, String[]> sentCodes = new HashMap<>();
    /** Set once a sign-in passed its code but the account still wants its two-step password. */
    private boolean passwordPending;
    /** The seed's fixed sign-in code, or null for a random code each time. */
    private final String loginCode;

    /** The code the stand-in last "sent" to this phone (what the user would read in the app), or null. */
    public synchronized String sentCode(String phone) {
        String[] sent = sentCodes.get(digits(phone));
        return sent == null ? null : sent[0];
    }

    /**
     * auth.sendCode makes a new 5-digit code for the seed account's phone (other numbers have no
     * account here); auth.signIn checks it, and answers with the seed user or, when the account
     * has a two-step password, SESSION_PASSWORD_NEEDED; auth.checkPassword then checks that
     * password with AccountSecurity.
     */
    private TLObject signIn(TLObject request) {
        TLRPC.User self = users.get(selfId);
        if (request instanceof TLRPC.TL_auth_sendCode) {
            String phone = digits(((TLRPC.TL_auth_sendCode) request).phone_number);
            if (phone.length() < 5) {
                return error(400, "PHONE_NUMBER_INVALID");
            }
            if (seedBannedPhones.contains(phone)) {
                return error(400, "PHONE_NUMBER_BANNED");
            }
            if (self == null || self.phone == null || !digits(self.phone).equals(phone)) {
                return error(400, "PHONE_NUMBER_UNOCCUPIED");
            }
            String code = loginCode != null ? loginCode : String.format(Locale.US, "%05d", random.nextInt(100000));
            String hash = Long.toHexString(random.nextLong());
            sentCodes.put(phone, new String[]{code, hash});
            TLRPC.TL_auth_sentCode res = new TLRPC.TL_auth_sentCode();
            res.type = new TLRPC.TL_auth_sentCodeTypeApp();
            res.phone_code_hash = hash;
            res.timeout = 60;
            return res;
        }
        if (request instanceof TLRPC.TL_auth_signIn) {
            TLRPC.TL_auth_signIn req = (TLRPC.TL_auth_signIn) request;
            String[] sent = sentCodes.get(digits(req.phone_number));
            if (sent == null || !sent[1].equals(req.phone_code_hash)) {
                return error(400, "PHONE_CODE_EXPIRED");
            }
            if (req.phone_code == null || req.phone_code.isEmpty()) {
                return error(400, "PHONE_CODE_EMPTY");
            }
            if (!sent[0].equals(req.phone_code)) {
                return error(400, "PHONE_CODE_INVALID");
            }
            sentCodes.remove(digits(req.phone_number));
            if (((TLRPC.account_Password) security.handle(new TLRPC.TL_account_getPassword())).has_password) {
                passwordPending = true;
                return error(401, "SESSION_PASSWORD_NEEDED");
            }
            return authorization(self);
        }
        if (!passwordPending) {
            return error(400, "PASSWORD_HASH_INVALID");
        }
        TLRPC.TL_account_getPasswordSettings check = new TLRPC.TL_account_getPasswordSettings();
        check.password = ((TLRPC.TL_auth_checkPassword) request).password;
        TLObject checked = security.handle(check);
        if (checked instanceof TLRPC.TL_error) {
            return checked;
        }
        passwordPending = false;
        return authorization(self);
    }

    private static TLRPC.TL_auth_authorization authorization(TLRPC.User user) {
        TLRPC.TL_auth_authorization res = new TLRPC.TL_auth_authorization();
        res.user = user;
        return res;
    }

    /** The next free id for a new group or channel (above every seeded one). */
    private long nextChatId() {
        long max = 0;
        for (Long id : chats.keySet()) {
            max = Math.max(max, id);
        }
        return max + 1;
    }

    /**
     * messages.createChat: a basic group of the self user and the given users (all must exist),
     * opened by a service message so it shows in the dialog list.
     */
    private TLObject createChat(TLRPC.TL_messages_createChat req) {
        if (req.title == null || req.title.trim().isEmpty()) {
            return error(400, "CHAT_TITLE_EMPTY");
        }
        ArrayList<Long> members = new ArrayList<>();
        members.add(selfId);
        for (TLRPC.InputUser input : req.users) {
            long id = userId(input);
            if (!users.containsKey(id)) {
                return error(400, "USER_ID_INVALID");
            }
            if (!members.contains(id)) {
                members.add(id);
            }
        }
        if (members.size() < 2) {
            return error(400, "USERS_TOO_FEW");
        }
        TLRPC.TL_chat chat = new TLRPC.TL_chat();
        chat.id = nextChatId();
        chat.title = req.title.trim();
        chat.creator = true;
        chat.participants_count = members.size();
        chat.date = now();
        chats.put(chat.id, chat);
        chatMembers.put(chat.id, members);
        TLRPC.TL_peerChat peer = new TLRPC.TL_peerChat();
        peer.chat_id = chat.id;
        TLRPC.TL_messageActionChatCreate action = new TLRPC.TL_messageActionChatCreate();
        action.title = chat.title;
        action.users = new ArrayList<>(members);
        return createdUpdates("chat:" + chat.id, peer, chat, action);
    }

    /** channels.createChannel: a channel or supergroup owned by the self user. */
    private TLObject createChannel(TLRPC.TL_channels_createChannel req) {
        if (req.title == null || req.title.trim().isEmpty()) {
            return error(400, "CHAT_TITLE_EMPTY");
        }
        TLRPC.TL_channel chat = new TLRPC.TL_channel();
        chat.id = nextChatId();
        chat.access_hash = accessHash(chat.id);
        chat.title = req.title.trim();
        chat.broadcast = !req.megagroup;
        chat.megagroup = req.megagroup;
        chat.creator = true;
        chat.participants_count = 1;
        chat.date = now();
        chats.put(chat.id, chat);
        channelAbout.put(chat.id, req.about == null ? "" : req.about);
        TLRPC.TL_peerChannel peer = new TLRPC.TL_peerChannel();
        peer.channel_id = chat.id;
        TLRPC.TL_messageActionChannelCreate action = new TLRPC.TL_messageActionChannelCreate();
        action.title = chat.title;
        return createdUpdates("channel:" + chat.id, peer, chat, action);
    }

    /** Descriptions of the channels created here, by channel id. */
    private final HashMap<Long, String> channelAbout = new HashMap<>();

    private TLObject createdUpdates(String key, TLRPC.Peer peer, TLRPC.Chat chat, TLRPC.MessageAction action) {
        TLRPC.TL_messageService message = new TLRPC.TL_messageService();
        message.id = nextMessageId(peer);
        message.peer_id = peer;
        message.from_id = userPeer(selfId);
        message.out = true;
        message.date = now();
        message.action = action;
        message.dialog_id = dialogId(peer);
        history.computeIfAbsent(key, k -> new ArrayList<>()).add(message);
        TLRPC.TL_updates updates = newUpdates();
        TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
        update.message = message;
        update.pts = ++pts;
        update.pts_count = 1;
        updates.updates.add(update);
        updates.chats.add(chat);
        updates.users.add(users.get(selfId));
        return updates;
    }

    /** contacts.deleteContacts: the given users stop being contacts (unknown ids are skipped). */
    private TLObject deleteContacts(TLRPC.TL_contacts_deleteContacts req) {
        TLRPC.TL_updates updates = newUpdates();
        for (TLRPC.InputUser input : req.id) {
            long id = userId(input);
            if (contacts.remove(id)) {
                updates.users.add(users.get(id));
            }
        }
        updateContactFlags();
        return updates;
    }

    /**
     * contacts.search: contacts (my_results) and other users, groups and channels (results) whose
     * name, title or username contains q; the self user is left out.
     */
    private TLObject searchPeers(TLRPC.TL_contacts_search req) {
        String q = req.q == null ? "" : req.q.trim().toLowerCase(Locale.ROOT);
        if (q.length() < 2) {
            return error(400, "QUERY_TOO_SHORT");
        }
        TLRPC.TL_contacts_found res = new TLRPC.TL_contacts_found();
        int limit = req.limit <= 0 ? 50 : req.limit;
        for (TLRPC.User user : users.values()) {
            if (user.id == selfId || res.users.size() >= limit) {
                continue;
            }
            String name = ((user.first_name == null ? "" : user.first_name) + " " + (user.last_name == null ? "" : user.last_name)).toLowerCase(Locale.ROOT);
            if (name.contains(q) || user.username != null && user.username.toLowerCase(Locale.ROOT).contains(q)) {
                res.users.add(user);
                (contacts.contains(user.id) ? res.my_results : res.results).add(userPeer(user.id));
            }
        }
        for (TLRPC.Chat chat : chats.values()) {
            if (res.chats.size() >= limit) {
                break;
            }
            if (chat.title != null && chat.title.toLowerCase(Locale.ROOT).contains(q) || chat.username != null && chat.username.toLowerCase(Locale.ROOT).contains(q)) {
                res.chats.add(chat);
                TLRPC.Peer peer;
                if (chat instanceof TLRPC.TL_channel) {
                    peer = new TLRPC.TL_peerChannel();
                    peer.channel_id = chat.id;
                } else {
                    peer = new TLRPC.TL_peerChat();
                    peer.chat_id = chat.id;
                }
                res.results.add(peer);
            }
        }
        return res;
    }

    /** Adds a user to a basic group; a member already in it is refused. */
    private TLObject addChatUser(TLRPC.TL_messages_addChatUser req) {
        TLRPC.Chat chat = chats.get(req.chat_id);
        List<Long> members = chatMembers.get(req.chat_id);
        if (!(chat instanceof TLRPC.TL_chat) || members == null) {
            return error(400, "CHAT_ID_INVALID");
        }
        long id = req.user_id == null ? 0 : userId(req.user_id);
        if (!users.containsKey(id)) {
            return error(400, "USER_ID_INVALID");
        }
        if (members.contains(id)) {
            return error(400, "USER_ALREADY_PARTICIPANT");
        }
        members.add(id);
        chat.participants_count = members.size();
        TLRPC.TL_updates updates = newUpdates();
        updates.chats.add(chat);
        updates.users.add(users.get(id));
        return updates;
    }

    /** The custom emoji the server offers as statuses (document ids of its default status set). */
    static final long[] DEFAULT_EMOJI_STATUSES = {5370869711888194012L, 5418063924933173277L, 5420315771991497307L};

    private TLObject defaultEmojiStatuses() {
        TL_account.TL_emojiStatuses res = new TL_account.TL_emojiStatuses();
        for (long id : DEFAULT_EMOJI_STATUSES) {
            TLRPC.TL_emojiStatus status = new TLRPC.TL_emojiStatus();
            status.document_id = id;
            res.statuses.add(status);
        }
        return res;
    }

    /** account.updateEmojiStatus: the own user wears the status (an empty one clears it). */
    private TLObject updateEmojiStatus(TLRPC.EmojiStatus status) {
        if (status == null) {
            return error(400, "EMOJI_STATUS_INVALID");
        }
        TLRPC.User self = users.get(selfId);
        if (status instanceof TLRPC.TL_emojiStatusEmpty) {
            self.emoji_status = null;
        } else if (status instanceof TLRPC.TL_emojiStatus) {
            if (status.until != 0 && status.until <= System.currentTimeMillis() / 1000) {
                return error(400, "EMOJI_STATUS_EXPIRED");
            }
            self.emoji_status = status;
        } else {
            // a collectible: only a gift the user owns can be worn, and the stand-in keeps none
            return error(400, "STARGIFT_NOT_FOUND");
        }
        return new TLRPC.TL_boolTrue();
    }

    /** The folder of each dialog that was moved out of the main list (by history key); 1 is the archive. */
    private final HashMap<String, Integer> dialogFolders = new HashMap<>();

    /** folders.editPeerFolders: keeps each peer's new folder; an unknown peer fails the whole request. */
    private TLObject editPeerFolders(TLRPC.TL_folders_editPeerFolders req) {
        for (TLRPC.TL_inputFolderPeer folderPeer : req.folder_peers) {
            if (dialogKey(folderPeer.peer) == null) {
                return error(400, "PEER_ID_INVALID");
            }
        }
        for (TLRPC.TL_inputFolderPeer folderPeer : req.folder_peers) {
            String key = dialogKey(folderPeer.peer);
            if (folderPeer.folder_id == 0) {
                dialogFolders.remove(key);
            } else {
                dialogFolders.put(key, folderPeer.folder_id);
            }
        }
        return newUpdates();
    }

    /** The folder a dialog is in, 0 for the main list. */
    private int folderOf(TLRPC.Peer peer) {
        String key = peer.user_id != 0 ? "user:" + peer.user_id : peer.chat_id != 0 ? "chat:" + peer.chat_id : "channel:" + peer.channel_id;
        Integer folder = dialogFolders.get(key);
        return folder == null ? 0 : folder;
    }

    /** Stories by the posting user's id, oldest first; each stays active for a day. */
    private final LinkedHashMap<Long, ArrayList<org.telegram.tgnet.tl.TL_stories.StoryItem>> stories = new LinkedHashMap<>();
    private final HashMap<Long, Integer> storiesReadMax = new HashMap<>();
    private int lastStoryId;
    /** Peers per getAllStories page. */
    static final int STORIES_PAGE = 20;

    /** stories.getAllStories, sendStory and readStories over the stories kept above; null for other requests. */
    private TLObject handleStories(TLObject request) {
        if (request instanceof org.telegram.tgnet.tl.TL_stories.TL_stories_sendStory) {
            org.telegram.tgnet.tl.TL_stories.TL_stories_sendStory req = (org.telegram.tgnet.tl.TL_stories.TL_stories_sendStory) request;
            org.telegram.tgnet.tl.TL_stories.TL_storyItem item = new org.telegram.tgnet.tl.TL_stories.TL_storyItem();
            item.id = ++lastStoryId;
            item.date = now();
            item.caption = req.caption != null ? req.caption : "";
            item.dialogId = selfId;
            stories.computeIfAbsent(selfId, k -> new ArrayList<>()).add(item);
            storiesReadMax.put(selfId, item.id);
            return item;
        }
        if (request instanceof org.telegram.tgnet.tl.TL_stories.TL_stories_readStories) {
            org.telegram.tgnet.tl.TL_stories.TL_stories_readStories req = (org.telegram.tgnet.tl.TL_stories.TL_stories_readStories) request;
            storiesReadMax.merge(dialogId(req.peer), req.max_id, Math::max);
            return new TLRPC.TL_boolTrue();
        }
        if (!(request instanceof org.telegram.tgnet.tl.TL_stories.TL_stories_getAllStories)) {
            return null;
        }
        org.telegram.tgnet.tl.TL_stories.TL_stories_getAllStories req = (org.telegram.tgnet.tl.TL_stories.TL_stories_getAllStories) request;
        int dayAgo = now() - 86400;
        ArrayList<org.telegram.tgnet.tl.TL_stories.PeerStories> active = new ArrayList<>();
        for (Map.Entry<Long, ArrayList<org.telegram.tgnet.tl.TL_stories.StoryItem>> e : stories.entrySet()) {
            org.telegram.tgnet.tl.TL_stories.TL_peerStories peerStories = new org.telegram.tgnet.tl.TL_stories.TL_peerStories();
            for (org.telegram.tgnet.tl.TL_stories.StoryItem item : e.getValue()) {
                if (item.date > dayAgo) {
                    peerStories.stories.add(item);
                }
            }
            if (peerStories.stories.isEmpty()) {
                continue;
            }
            TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
            peer.user_id = e.getKey();
            peerStories.peer = peer;
            peerStories.max_read_id = storiesReadMax.getOrDefault(e.getKey(), 0);
            active.add(peerStories);
        }
        // newest story first
        active.sort((a, b) -> Integer.compare(b.stories.get(b.stories.size() - 1).date, a.stories.get(a.stories.size() - 1).date));
        int offset = 0;
        if (req.next && req.state != null) {
            try {
                offset = Integer.parseInt(req.state);
            } catch (NumberFormatException ignored) {
            }
        }
        org.telegram.tgnet.tl.TL_stories.TL_stories_allStories answer = new org.telegram.tgnet.tl.TL_stories.TL_stories_allStories();
        int end = Math.min(active.size(), offset + STORIES_PAGE);
        for (int i = Math.min(offset, end); i < end; i++) {
            answer.peer_stories.add(active.get(i));
        }
        answer.count = active.size();
        answer.has_more = end < active.size();
        answer.state = String.valueOf(end);
        return answer;
    }

    /** The account's chat folders, in their order. */
    private final ArrayList<TLRPC.DialogFilter> dialogFilters = new ArrayList<>();

    /**
     * messages.getDialogFilters lists the folders; messages.updateDialogFilter with a filter adds
     * folder id (or replaces the one with that id in its place), without one deletes it. A folder
     * needs a title and at least one kind of chat or named chat. Other requests give null.
     */
    private TLObject handleDialogFilters(TLObject request) {
        if (request instanceof TLRPC.TL_messages_getDialogFilters) {
            TLRPC.TL_messages_dialogFilters res = new TLRPC.TL_messages_dialogFilters();
            res.filters.addAll(dialogFilters);
            return res;
        }
        if (!(request instanceof TLRPC.TL_messages_updateDialogFilter)) {
            return null;
        }
        TLRPC.TL_messages_updateDialogFilter req = (TLRPC.TL_messages_updateDialogFilter) request;
        int index = -1;
        for (int i = 0; i < dialogFilters.size(); i++) {
            if (dialogFilters.get(i).id == req.id) {
                index = i;
            }
        }
        TLRPC.DialogFilter filter = (req.flags & 1) != 0 ? req.filter : null;
        if (filter == null) {
            if (index < 0) {
                return error(400, "FILTER_ID_INVALID");
            }
            dialogFilters.remove(index);
            return new TLRPC.TL_boolTrue();
        }
        if (req.id < 2 || filter.id != req.id) {
            return error(400, "FILTER_ID_INVALID");
        }
        if (filter.title == null || filter.title.trim().isEmpty()) {
            return error(400, "FILTER_TITLE_EMPTY");
        }
        if (!filter.contacts && !filter.non_contacts && !filter.groups && !filter.broadcasts && !filter.bots && filter.include_peers.isEmpty()) {
            return error(400, "FILTER_INCLUDE_EMPTY");
        }
        if (index >= 0) {
            dialogFilters.set(index, filter);
        } else {
            dialogFilters.add(filter);
        }
        return new TLRPC.TL_boolTrue();
    }

    /**
     * The languages that have a string pack, by code; names come from the JVM's locale data (the
     * English name and the language's own name), the plural code is the base language.
     */
    private TLRPC.Vector getLanguages() {
        ArrayList<String> codes = new ArrayList<>(langpacks.keySet());
        codes.sort(null);
        TLRPC.Vector vector = new TLRPC.Vector();
        for (String code : codes) {
            Locale locale = Locale.forLanguageTag(code);
            TLRPC.TL_langPackLanguage language = new TLRPC.TL_langPackLanguage();
            language.lang_code = code;
            language.plural_code = locale.getLanguage();
            language.name = locale.getDisplayName(Locale.ENGLISH);
            language.native_name = locale.getDisplayName(locale);
            vector.objects.add(language);
        }
        return vector;
    }

    /** Channel id to its discussion group's id. */
    private final HashMap<Long, Long> linkedChats = new HashMap<>();
    /** "channelId/postId" to the id of the post's copy in the discussion group (the thread's root). */
    private final HashMap<String, Integer> discussionRoots = new HashMap<>();

    /**
     * Links channels to their discussion groups, turns the seed's copies of posts into forwards
     * from the channel, sets each reply's thread (reply_to with its top id) and each post's
     * comment count.
     */
    private void seedDiscussions(AccountSeed seed) {
        if (seed.chats != null) {
            for (AccountSeed.SeedChat c : seed.chats) {
                if (c.linked_chat != 0) {
                    linkedChats.put(c.id, c.linked_chat);
                }
            }
        }
        for (AccountSeed.SeedMessage m : seed.messages) {
            String key = m.peer;
            TLRPC.Message message = find(key, m.id);
            if (message == null) {
                continue;
            }
            if (m.discusses != 0) {
                for (Map.Entry<Long, Long> e : linkedChats.entrySet()) {
                    if (key.equals("channel:" + e.getValue())) {
                        TLRPC.TL_messageFwdHeader fwd = new TLRPC.TL_messageFwdHeader();
                        fwd.from_id = peerOfKey("channel:" + e.getKey());
                        fwd.saved_from_peer = fwd.from_id;
                        TLRPC.Message post = find("channel:" + e.getKey(), m.discusses);
                        fwd.date = post != null ? post.date : message.date;
                        message.fwd_from = fwd;
                        message.from_id = fwd.from_id;
                        discussionRoots.put(e.getKey() + "/" + m.discusses, m.id);
                    }
                }
            }
        }
        for (AccountSeed.SeedMessage m : seed.messages) {
            TLRPC.Message message = m.reply_to != 0 ? find(m.peer, m.id) : null;
            if (message != null) {
                TLRPC.TL_messageReplyHeader header = new TLRPC.TL_messageReplyHeader();
                header.reply_to_msg_id = m.reply_to;
                message.reply_to = header;
                threadReply(m.peer, message);
            }
        }
    }

    /**
     * A new reply in a chat: its thread's top id (the replied message's top, or the replied message
     * itself when that starts the thread); a reply in a post's comments raises the post's count.
     */
    private void threadReply(String key, TLRPC.Message message) {
        TLRPC.Message replied = find(key, message.reply_to.reply_to_msg_id);
        int top = message.reply_to.reply_to_msg_id;
        if (replied != null && replied.reply_to != null) {
            top = replied.reply_to.reply_to_top_id != 0 ? replied.reply_to.reply_to_top_id : replied.reply_to.reply_to_msg_id;
            message.reply_to.reply_to_top_id = top;
        }
        for (Map.Entry<String, Integer> e : discussionRoots.entrySet()) {
            String[] parts = e.getKey().split("/");
            if (e.getValue() == top && key.equals("channel:" + linkedChats.get(Long.parseLong(parts[0])))) {
                TLRPC.Message post = find("channel:" + parts[0], Integer.parseInt(parts[1]));
                if (post != null) {
                    if (post.replies == null) {
                        post.replies = new TLRPC.TL_messageReplies();
                        post.replies.comments = true;
                        post.replies.channel_id = linkedChats.get(Long.parseLong(parts[0]));
                    }
                    post.replies.replies++;
                    post.replies.max_id = Math.max(post.replies.max_id, message.id);
                    post.replies.read_max_id = post.replies.max_id;
                }
            }
        }
    }

    /**
     * messages.getDiscussionMessage: for a channel post, its copy in the discussion group (the
     * thread's root) with the thread's newest id; the thread counts as read. Users and chats of the
     * root and the replies come along.
     */
    private TLObject getDiscussionMessage(TLRPC.TL_messages_getDiscussionMessage req) {
        String key = dialogKey(req.peer);
        if (key == null || find(key, req.msg_id) == null) {
            return error(400, "MSG_ID_INVALID");
        }
        Integer rootId = key.startsWith("channel:") ? discussionRoots.get(key.substring(8) + "/" + req.msg_id) : null;
        if (rootId == null) {
            return error(400, "MSG_ID_INVALID");
        }
        String groupKey = "channel:" + linkedChats.get(Long.parseLong(key.substring(8)));
        TLRPC.Message root = find(groupKey, rootId);
        TLRPC.TL_messages_discussionMessage res = new TLRPC.TL_messages_discussionMessage();
        res.messages.add(root);
        addPeers(res.users, res.chats, root);
        TLRPC.Chat channel = chats.get(Long.parseLong(key.substring(8)));
        if (channel != null && !res.chats.contains(channel)) {
            res.chats.add(channel);
        }
        for (TLRPC.Message m : history.get(groupKey)) {
            if (m.reply_to != null && (m.reply_to.reply_to_msg_id == rootId || m.reply_to.reply_to_top_id == rootId)) {
                res.max_id = Math.max(res.max_id, m.id);
                addPeers(res.users, res.chats, m);
            }
        }
        res.read_inbox_max_id = res.max_id;
        res.read_outbox_max_id = res.max_id;
        return res;
    }

    // ---- uploads and media messages ----

    /** Parts of files being uploaded, by file id and part number (kept until a message uses the file). */
    private final HashMap<Long, java.util.TreeMap<Integer, byte[]>> uploadParts = new HashMap<>();

    /** upload.saveFilePart: keeps one part of an upload. */
    private TLObject saveFilePart(TLRPC.TL_upload_saveFilePart req) {
        if (req.file_part < 0 || req.bytes == null) {
            return error(400, "FILE_PART_INVALID");
        }
        uploadParts.computeIfAbsent(req.file_id, k -> new java.util.TreeMap<>()).put(req.file_part, req.bytes);
        return new TLRPC.TL_boolTrue();
    }

    /**
     * messages.sendMedia with an uploaded document: its parts (all of 0..parts-1 must be there) become
     * a stored file that upload.getFile serves, and the message carries it as document media.
     */
    private TLObject sendMedia(TLRPC.TL_messages_sendMedia req) {
        String key = dialogKey(req.peer);
        if (key == null) {
            return error(400, "PEER_ID_INVALID");
        }
        if (!(req.media instanceof TLRPC.TL_inputMediaUploadedDocument)) {
            return sendPhotoOrPoll(req, key);
        }
        TLRPC.TL_inputMediaUploadedDocument media = (TLRPC.TL_inputMediaUploadedDocument) req.media;
        TLRPC.Peer peer = peerOfKey(key);
        TLRPC.Chat chat = peer instanceof TLRPC.TL_peerChannel ? chats.get(peer.channel_id) : null;
        if (chat != null && chat.broadcast && !chat.creator) {
            return error(403, "CHAT_WRITE_FORBIDDEN");
        }
        Object upload = takeUpload(media.file);
        if (upload instanceof TLRPC.TL_error) {
            return (TLRPC.TL_error) upload;
        }
        File file = (File) upload;
        TLRPC.TL_inputFile inputFile = (TLRPC.TL_inputFile) media.file;

        TLRPC.TL_document document = new TLRPC.TL_document();
        document.id = Math.abs(new java.util.Random().nextLong()) | 1;
        document.access_hash = document.id * 31;
        document.dc_id = 2;
        document.date = now();
        document.mime_type = media.mime_type != null ? media.mime_type : "application/octet-stream";
        document.file_name = inputFile.name;
        document.size = file.length();
        document.attributes.addAll(media.attributes);
        TLRPC.TL_messageMediaDocument messageMedia = new TLRPC.TL_messageMediaDocument();
        messageMedia.document = document;
        messageMedia.ttl_seconds = media.ttl_seconds;
        messageMedia.spoiler = media.spoiler;
        documentFiles.put(document.id, file);
        return postMediaMessage(req, key, messageMedia);
    }

    // ---- the chat header menu: clear history, delete or leave a chat, report ----

    /** Reports received (account.reportPeer): the reported dialog's key and the reason's kind. */
    public final ArrayList<String> reports = new ArrayList<>();

    private TLObject handleChatMenu(TLObject request) {
        if (request instanceof TLRPC.TL_messages_deleteHistory) {
            TLRPC.TL_messages_deleteHistory req = (TLRPC.TL_messages_deleteHistory) request;
            String key = dialogKey(req.peer);
            if (key == null || key.startsWith("channel:")) {
                return error(400, "PEER_ID_INVALID");
            }
            ArrayList<TLRPC.Message> list = history.get(key);
            int count = 0;
            if (list != null) {
                count = list.size();
                if (req.max_id > 0) {
                    list.removeIf(m -> m.id <= req.max_id);
                    count -= list.size();
                } else if (req.just_clear) {
                    list.clear();
                } else {
                    history.remove(key);
                }
            }
            TLRPC.TL_messages_affectedHistory res = new TLRPC.TL_messages_affectedHistory();
            pts += count;
            res.pts = pts;
            res.pts_count = count;
            return res;
        } else if (request instanceof TLRPC.TL_channels_deleteHistory) {
            TLRPC.TL_channels_deleteHistory req = (TLRPC.TL_channels_deleteHistory) request;
            TLRPC.Chat chat = req.channel == null ? null : chats.get(req.channel.channel_id);
            if (!(chat instanceof TLRPC.TL_channel)) {
                return error(400, "CHANNEL_INVALID");
            }
            if (req.for_everyone && !chat.creator && chat.admin_rights == null) {
                return error(403, "CHAT_ADMIN_REQUIRED");
            }
            ArrayList<TLRPC.Message> list = history.get("channel:" + chat.id);
            if (list != null) {
                list.removeIf(m -> m.id <= req.max_id);
            }
            return newUpdates();
        } else if (request instanceof TLRPC.TL_channels_leaveChannel) {
            TLRPC.TL_channels_leaveChannel req = (TLRPC.TL_channels_leaveChannel) request;
            TLRPC.Chat chat = req.channel == null ? null : chats.get(req.channel.channel_id);
            if (!(chat instanceof TLRPC.TL_channel)) {
                return error(400, "CHANNEL_INVALID");
            }
            chat.left = true;
            history.remove("channel:" + chat.id);
            return newUpdates();
        } else if (request instanceof TLRPC.TL_account_reportPeer) {
            TLRPC.TL_account_reportPeer req = (TLRPC.TL_account_reportPeer) request;
            String key = dialogKey(req.peer);
            if (key == null || req.reason == null) {
                return error(400, "PEER_ID_INVALID");
            }
            reports.add(key + " " + req.reason.getClass().getSimpleName());
            return new TLRPC.TL_boolTrue();
        }
        return null;
    }

    /** account.reportProfilePhoto: the report joins reports as "peer photo:ID reason". */
    private TLObject reportProfilePhoto(TLRPC.TL_account_reportProfilePhoto req) {
        String key = dialogKey(req.peer);
        if (key == null || req.reason == null || req.photo_id == null) {
            return error(400, "PEER_ID_INVALID");
        }
        reports.add(key + " photo:" + req.photo_id.id + " " + req.reason.getClass().getSimpleName());
        return new TLRPC.TL_boolTrue();
    }

    /** Permanent invite links by chat id (made on first ask, replaced on revoke). */
    public final java.util.HashMap<Long, String> inviteLinks = new java.util.HashMap<>();

    /** messages.exportChatInvite: the chat's permanent link; only its creator or an admin may have it. */
    private TLObject exportChatInvite(TLRPC.TL_messages_exportChatInvite req) {
        long chatId = req.peer == null ? 0 : req.peer.chat_id != 0 ? req.peer.chat_id : req.peer.channel_id;
        TLRPC.Chat chat = chats.get(chatId);
        if (chat == null) {
            return error(400, "PEER_ID_INVALID");
        }
        if (!chat.creator && chat.admin_rights == null) {
            return error(403, "CHAT_ADMIN_REQUIRED");
        }
        String link = inviteLinks.get(chatId);
        if (link == null || req.legacy_revoke_permanent) {
            link = "https://t.me/+" + Long.toString(Math.abs(new java.util.Random().nextLong()), 36);
            inviteLinks.put(chatId, link);
        }
        TLRPC.TL_chatInviteExported invite = new TLRPC.TL_chatInviteExported();
        invite.link = link;
        invite.permanent = true;
        return invite;
    }

    /** bots.createBot: a new bot user kept with the others; its username (5-32 letters, digits, _) ends in "bot" and is free. */
    private TLObject createBot(TLRPC.TL_bots_createBot req) {
        String username = req.username == null ? "" : req.username.trim();
        if (req.name == null || req.name.trim().isEmpty()) {
            return error(400, "BOT_TITLE_INVALID");
        }
        if (!username.matches("[a-zA-Z][a-zA-Z0-9_]{4,31}") || !username.toLowerCase().endsWith("bot")) {
            return error(400, "USERNAME_INVALID");
        }
        if (!(resolveUsername(username) instanceof TLRPC.TL_error)) {
            return error(400, "USERNAME_OCCUPIED");
        }
        TLRPC.TL_user bot = new TLRPC.TL_user();
        bot.id = java.util.Collections.max(users.keySet()) + 1;
        bot.first_name = req.name.trim();
        bot.username = username;
        bot.bot = true;
        users.put(bot.id, bot);
        return bot;
    }

    // ---- photo and poll messages ----

    /** Photos sent here, by id (their files are in documentFiles under the same id). */
    private final HashMap<Long, TLRPC.Photo> photos = new HashMap<>();
    private long lastPollId;

    /**
     * The file an upload's parts make (all of 0..parts-1 must be there; the parts are then dropped),
     * or the error: FILE_PARTS_INVALID, FILE_WRITE_FAILED.
     */
    private Object takeUpload(TLRPC.InputFile input) {
        if (!(input instanceof TLRPC.TL_inputFile)) {
            return error(400, "FILE_PARTS_INVALID");
        }
        TLRPC.TL_inputFile inputFile = (TLRPC.TL_inputFile) input;
        java.util.TreeMap<Integer, byte[]> parts = uploadParts.get(inputFile.id);
        if (parts == null || parts.size() != inputFile.parts || parts.lastKey() != inputFile.parts - 1) {
            return error(400, "FILE_PARTS_INVALID");
        }
        File file;
        try {
            file = File.createTempFile("upload", "_" + (inputFile.name == null ? "file" : inputFile.name.replaceAll("[^A-Za-z0-9._-]", "_")));
            file.deleteOnExit();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
                for (byte[] part : parts.values()) {
                    out.write(part);
                }
            }
        } catch (java.io.IOException e) {
            return error(500, "FILE_WRITE_FAILED");
        }
        uploadParts.remove(inputFile.id);
        return file;
    }

    /**
     * messages.sendMedia with a photo (just uploaded: it must decode as an image, PHOTO_INVALID_DIMENSIONS
     * else; or one sent before, by id: PHOTO_INVALID if unknown) or a new poll (a question and 2..10
     * distinct options: POLL_QUESTION_INVALID, POLL_ANSWERS_INVALID; a quiz's right answer must be one
     * of them: QUIZ_CORRECT_ANSWER_INVALID). Any other media: MEDIA_INVALID.
     */
    private TLObject sendPhotoOrPoll(TLRPC.TL_messages_sendMedia req, String key) {
        TLRPC.MessageMedia messageMedia;
        if (req.media instanceof TLRPC.TL_inputMediaUploadedPhoto) {
            Object upload = takeUpload(((TLRPC.TL_inputMediaUploadedPhoto) req.media).file);
            if (upload instanceof TLRPC.TL_error) {
                return (TLRPC.TL_error) upload;
            }
            android.graphics.BitmapFactory.Options bounds = new android.graphics.BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(((File) upload).getPath(), bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                return error(400, "PHOTO_INVALID_DIMENSIONS");
            }
            TLRPC.TL_photo photo = new TLRPC.TL_photo();
            photo.id = Math.abs(new java.util.Random().nextLong()) | 1;
            photo.access_hash = photo.id * 31;
            photo.dc_id = 2;
            photo.date = now();
            TLRPC.TL_photoSize size = new TLRPC.TL_photoSize();
            size.type = "y";
            size.w = bounds.outWidth;
            size.h = bounds.outHeight;
            size.size = (int) ((File) upload).length();
            photo.sizes.add(size);
            photos.put(photo.id, photo);
            documentFiles.put(photo.id, (File) upload);
            TLRPC.TL_messageMediaPhoto media = new TLRPC.TL_messageMediaPhoto();
            media.photo = photo;
            media.spoiler = ((TLRPC.TL_inputMediaUploadedPhoto) req.media).spoiler;
            media.ttl_seconds = ((TLRPC.TL_inputMediaUploadedPhoto) req.media).ttl_seconds;
            messageMedia = media;
        } else if (req.media instanceof TLRPC.TL_inputMediaPhoto) {
            TLRPC.TL_inputMediaPhoto input = (TLRPC.TL_inputMediaPhoto) req.media;
            TLRPC.Photo photo = photos.get(input.id);
            if (photo == null || photo.access_hash != input.access_hash) {
                return error(400, "PHOTO_INVALID");
            }
            TLRPC.TL_messageMediaPhoto media = new TLRPC.TL_messageMediaPhoto();
            media.photo = photo;
            media.spoiler = input.spoiler;
            media.ttl_seconds = input.ttl_seconds;
            messageMedia = media;
        } else if (req.media instanceof TLRPC.TL_inputMediaPoll) {
            TLRPC.TL_inputMediaPoll input = (TLRPC.TL_inputMediaPoll) req.media;
            TLRPC.Poll poll = input.poll;
            if (poll == null || poll.question == null || poll.question.text == null || poll.question.text.trim().isEmpty()) {
                return error(400, "POLL_QUESTION_INVALID");
            }
            java.util.HashSet<String> texts = new java.util.HashSet<>();
            for (TLRPC.PollAnswer answer : poll.answers) {
                if (answer.text == null || answer.text.text == null || answer.text.text.trim().isEmpty() || !texts.add(answer.text.text.trim())) {
                    return error(400, "POLL_ANSWERS_INVALID");
                }
            }
            if (poll.answers.size() < 2 || poll.answers.size() > 10) {
                return error(400, "POLL_ANSWERS_INVALID");
            }
            for (byte[] correct : input.correct_answers) {
                boolean known = false;
                for (TLRPC.PollAnswer answer : poll.answers) {
                    known |= java.util.Arrays.equals(answer.option, correct);
                }
                if (!known) {
                    return error(400, "QUIZ_CORRECT_ANSWER_INVALID");
                }
            }
            poll.id = ++lastPollId;
            poll.quiz = !input.correct_answers.isEmpty();
            if (poll.quiz) {
                pollCorrect.put(poll.id, input.correct_answers.get(0));
            }
            TLRPC.TL_messageMediaPoll media = new TLRPC.TL_messageMediaPoll();
            media.poll = poll;
            media.results = new TLRPC.TL_pollResults();
            messageMedia = media;
        } else {
            return error(400, "MEDIA_INVALID");
        }
        return postMediaMessage(req, key, messageMedia);
    }

    /** The sent media message (the request's caption, reply and random id) into the dialog's history (CHAT_WRITE_FORBIDDEN in a channel one may not post in). */
    private TLObject postMediaMessage(TLRPC.TL_messages_sendMedia req, String key, TLRPC.MessageMedia messageMedia) {
        TLRPC.Peer peer = peerOfKey(key);
        TLRPC.Chat chat = peer instanceof TLRPC.TL_peerChannel ? chats.get(peer.channel_id) : null;
        if (chat != null && chat.broadcast && !chat.creator) {
            return error(403, "CHAT_WRITE_FORBIDDEN");
        }
        TLRPC.TL_message message = new TLRPC.TL_message();
        message.id = nextMessageId(peer);
        message.peer_id = peer;
        message.from_id = userPeer(selfId);
        message.out = true;
        message.date = now();
        message.message = req.message == null ? "" : req.message;
        message.entities = new ArrayList<>(req.entities);
        message.random_id = req.random_id;
        message.silent = req.silent;
        message.dialog_id = dialogId(peer);
        message.media = messageMedia;
        if (req.reply_to_msg_id != 0) {
            TLRPC.TL_messageReplyHeader header = new TLRPC.TL_messageReplyHeader();
            header.reply_to_msg_id = req.reply_to_msg_id;
            message.reply_to = header;
            threadReply(key, message);
        }
        history.computeIfAbsent(key, k -> new ArrayList<>()).add(message);
        return sentUpdates(message, req.random_id);
    }

    /** The seed's search bots (users with "search": true). */
    private final java.util.HashSet<Long> searchBots = new java.util.HashSet<>();

    /**
     * A search bot's answer to a message sent to it: a line "Title https://t.me/username" for each
     * public channel or group whose title or username holds every word of the message, or a note
     * that nothing matched. It joins the bot's chat and the updates answering the send.
     */
    private TLRPC.TL_updates searchBotAnswer(String key, TLRPC.Peer peer, TLRPC.Message sent, TLRPC.TL_updates updates) {
        if (!(peer instanceof TLRPC.TL_peerUser) || !searchBots.contains(peer.user_id) || sent.date > now()) {
            return updates;
        }
        String[] words = sent.message.trim().toLowerCase(Locale.ROOT).split("\\s+");
        StringBuilder text = new StringBuilder();
        for (TLRPC.Chat chat : chats.values()) {
            String name = (chat.title + " " + chat.username).toLowerCase(Locale.ROOT);
            boolean matches = chat.username != null;
            for (String word : words) {
                matches &= name.contains(word);
            }
            if (matches) {
                text.append(chat.title).append(" https://t.me/").append(chat.username).append('\n');
            }
        }
        TLRPC.TL_message answer = new TLRPC.TL_message();
        answer.id = nextMessageId(peer);
        answer.peer_id = peer;
        answer.from_id = userPeer(peer.user_id);
        answer.date = now();
        answer.dialog_id = sent.dialog_id;
        answer.message = text.length() == 0 ? "Nothing found for \"" + sent.message.trim() + "\"" : text.toString().trim();
        history.computeIfAbsent(key, k -> new ArrayList<>()).add(answer);
        TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
        update.message = answer;
        update.pts = ++pts;
        update.pts_count = 1;
        updates.updates.add(update);
        return updates;
    }

    private final ArrayList<AccountSeed.SeedEmojiSet> emojiSets = new ArrayList<>();

    /** The current permanent no-paid-messages token; null until one is exported. */
    private String noPaidToken;

    /**
     * Custom emoji sets by short name (messages.getStickerSet) and the QR share links: contacts.exportContactToken (a link adding this account as a contact,
     * valid for an hour) and contacts.exportNoPaidMessagesToken (a token that lets its holder write
     * without paying: a temporary one lasts a minute, the permanent one stays until revoked).
     */
    private TLObject handleQrShare(TLObject request) {
        if (request instanceof TLRPC.TL_messages_getStickerSet) {
            TLRPC.InputStickerSet input = ((TLRPC.TL_messages_getStickerSet) request).stickerset;
            for (AccountSeed.SeedEmojiSet seedSet : emojiSets) {
                if (input != null && seedSet.short_name.equalsIgnoreCase(input.short_name)) {
                    TLRPC.TL_messages_stickerSet res = new TLRPC.TL_messages_stickerSet();
                    res.set = new TLRPC.TL_stickerSet();
                    res.set.id = seedSet.short_name.hashCode();
                    res.set.short_name = seedSet.short_name;
                    res.set.title = seedSet.title;
                    res.set.emojis = true;
                    res.set.count = seedSet.documents.size();
                    for (long id : seedSet.documents) {
                        TLRPC.TL_document document = new TLRPC.TL_document();
                        document.id = id;
                        document.mime_type = "application/x-tgsticker";
                        res.documents.add(document);
                    }
                    return res;
                }
            }
            return error(400, "STICKERSET_INVALID");
        }
        if (request instanceof TLRPC.TL_contacts_exportContactToken) {
            TLRPC.TL_exportedContactToken res = new TLRPC.TL_exportedContactToken();
            res.url = "https://t.me/contact/" + Long.toHexString(new java.util.Random().nextLong());
            res.expires = now() + 3600;
            return res;
        } else if (request instanceof TLRPC.TL_contacts_exportNoPaidMessagesToken) {
            TLRPC.TL_contacts_exportNoPaidMessagesToken req = (TLRPC.TL_contacts_exportNoPaidMessagesToken) request;
            TLRPC.TL_exportedNoPaidMessagesToken res = new TLRPC.TL_exportedNoPaidMessagesToken();
            if (req.temporary) {
                res.token = Long.toHexString(new java.util.Random().nextLong());
                res.expires = now() + 60;
            } else {
                if (noPaidToken == null || req.revoke) {
                    noPaidToken = Long.toHexString(new java.util.Random().nextLong());
                }
                res.token = noPaidToken;
            }
            return res;
        }
        return null;
    }

    /** The installed sticker sets, in the seed's order. */
    private final ArrayList<TLRPC.TL_messages_stickerSet> stickerSets = new ArrayList<>();

    /** Makes each seeded set with one sticker document (image/webp) and one pack per emoji. */
    private void installStickerSets(List<AccountSeed.SeedStickerSet> seedSets) {
        if (seedSets == null) {
            return;
        }
        for (AccountSeed.SeedStickerSet s : seedSets) {
            TLRPC.TL_messages_stickerSet set = new TLRPC.TL_messages_stickerSet();
            TLRPC.TL_stickerSet info = new TLRPC.TL_stickerSet();
            info.id = s.id;
            info.access_hash = accessHash(s.id);
            info.short_name = s.short_name;
            info.title = s.title;
            set.set = info;
            List<String> emoji = s.emoji != null ? s.emoji : new ArrayList<>();
            for (int i = 0; i < emoji.size(); i++) {
                TLRPC.TL_document document = new TLRPC.TL_document();
                document.id = s.id * 1000 + i + 1;
                document.access_hash = document.id * 31;
                document.dc_id = 2;
                document.mime_type = "image/webp";
                document.file_name = "sticker.webp";
                set.documents.add(document);
                TLRPC.TL_stickerPack pack = new TLRPC.TL_stickerPack();
                pack.emoticon = emoji.get(i);
                pack.documents.add(document.id);
                set.packs.add(pack);
            }
            info.count = set.documents.size();
            info.hash = set.documents.hashCode();
            stickerSets.add(set);
            if (s.installed) {
                installedStickerSets.add(s.id);
            }
        }
    }

    /** One installed sticker set by id (with its access hash) or by short name, any case; null when none is (the emoji sets may hold it). */
    private TLObject getStickerSet(TLRPC.TL_messages_getStickerSet req) {
        TLRPC.InputStickerSet input = req.stickerset;
        for (TLRPC.TL_messages_stickerSet set : stickerSets) {
            if (input instanceof TLRPC.TL_inputStickerSetID && set.set.id == input.id && set.set.access_hash == input.access_hash
                    || input instanceof TLRPC.TL_inputStickerSetShortName && set.set.short_name.equalsIgnoreCase(input.short_name)) {
                return set;
            }
        }
        return null;
    }

    /** Puts the seed's inline buttons (callback buttons, one row) under the message. */
    private static void seedButtons(TLRPC.TL_message message, List<String> buttons) {
        if (buttons == null || buttons.isEmpty()) {
            return;
        }
        TLRPC.TL_keyboardButtonRow row = new TLRPC.TL_keyboardButtonRow();
        for (String text : buttons) {
            TLRPC.TL_keyboardButtonCallback button = new TLRPC.TL_keyboardButtonCallback();
            button.text = text;
            button.data = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
            row.buttons.add(button);
        }
        message.reply_markup = new TLRPC.TL_replyInlineMarkup();
        message.reply_markup.rows.add(row);
    }

    /** Removes a member from a basic group: the group's creator removes anyone, a member may leave. */
    private TLObject deleteChatUser(TLRPC.TL_messages_deleteChatUser req) {
        TLRPC.Chat chat = chats.get(req.chat_id);
        List<Long> members = chatMembers.get(req.chat_id);
        if (!(chat instanceof TLRPC.TL_chat) || members == null) {
            return error(400, "CHAT_ID_INVALID");
        }
        long id = userId(req.user_id);
        if (!members.contains(id)) {
            return error(400, "USER_NOT_PARTICIPANT");
        }
        if (id != selfId && !chat.creator) {
            return error(400, "CHAT_ADMIN_REQUIRED");
        }
        members.remove(id);
        chat.participants_count = members.size();
        TLRPC.TL_updates updates = newUpdates();
        updates.chats.add(chat);
        return updates;
    }

    /**
     * messages.searchGlobal: messages.search over every chat, newest first; with flag 1 only the
     * chats of folder_id (0 the main list, 1 the archive).
     */
    private TLObject searchGlobal(TLRPC.TL_messages_searchGlobal req) {
        TLRPC.TL_messages_search all = new TLRPC.TL_messages_search();
        all.peer = new TLRPC.TL_inputPeerEmpty();
        all.q = req.q;
        all.filter = req.filter;
        all.min_date = req.min_date;
        all.max_date = req.max_date;
        all.limit = 100000;
        TLObject found = search(all);
        if (!(found instanceof TLRPC.messages_Messages)) {
            return found;
        }
        ArrayList<TLRPC.Message> messages = new ArrayList<>();
        for (TLRPC.Message m : ((TLRPC.messages_Messages) found).messages) {
            if ((req.flags & 1) == 0 || folderOf(m.peer_id) == req.folder_id) {
                messages.add(m);
            }
        }
        return page(messages, req.offset_id, 0, 0, req.limit, 0, 0);
    }

    /** The ids of the sticker sets the account has added (getAllStickers names these). */
    private final java.util.HashSet<Long> installedStickerSets = new java.util.HashSet<>();

    /** Adds a known sticker set to the account's sets (last in the list); an unknown one is STICKERSET_INVALID. */
    private TLObject installStickerSet(TLRPC.TL_messages_installStickerSet req) {
        TLRPC.TL_messages_getStickerSet get = new TLRPC.TL_messages_getStickerSet();
        get.stickerset = req.stickerset;
        TLObject set = getStickerSet(get);
        if (set == null) {
            return error(400, "STICKERSET_INVALID");
        }
        installedStickerSets.add(((TLRPC.TL_messages_stickerSet) set).set.id);
        return new TLRPC.TL_messages_stickerSetInstallResultSuccess();
    }

    /** The updates that answer a scheduled message: its id for the random id, and the new scheduled message. */
    private TLRPC.TL_updates scheduledUpdates(TLRPC.Message message, long randomId) {
        TLRPC.TL_updates updates = newUpdates();
        TLRPC.TL_updateMessageID idUpdate = new TLRPC.TL_updateMessageID();
        idUpdate.id = message.id;
        idUpdate.random_id = randomId;
        updates.updates.add(idUpdate);
        TLRPC.TL_updateNewScheduledMessage newMessage = new TLRPC.TL_updateNewScheduledMessage();
        newMessage.message = message;
        updates.updates.add(newMessage);
        addPeers(updates.users, updates.chats, message);
        return updates;
    }

    /** Sends the scheduled messages whose time has come: each joins its chat's history with a new id, keeping its random id. */
    private void sendDueScheduled() {
        for (Map.Entry<String, ArrayList<TLRPC.Message>> e : scheduled.entrySet()) {
            for (java.util.Iterator<TLRPC.Message> it = e.getValue().iterator(); it.hasNext(); ) {
                TLRPC.Message message = it.next();
                if (message.date <= now()) {
                    it.remove();
                    message.id = nextMessageId(message.peer_id);
                    history.computeIfAbsent(e.getKey(), k -> new ArrayList<>()).add(message);
                }
            }
        }
    }

    /** The seed's banned numbers (AccountSeed.banned_phones), refused by auth.sendCode. */
    private final java.util.HashSet<String> seedBannedPhones = new java.util.HashSet<>();

    /**
     * A chat's scheduled list: messages.getScheduledHistory (newest first), messages.sendScheduledMessages
     * (the given ones go out now, as at their date) and messages.deleteScheduledMessages, each answered
     * with updateDeleteScheduledMessages and, for a send, the new messages; null for any other request.
     */
    private TLObject handleScheduled(TLObject request) {
        TLRPC.InputPeer peer;
        ArrayList<Integer> ids;
        if (request instanceof TLRPC.TL_messages_getScheduledHistory) {
            peer = ((TLRPC.TL_messages_getScheduledHistory) request).peer;
            ids = null;
        } else if (request instanceof TLRPC.TL_messages_sendScheduledMessages) {
            peer = ((TLRPC.TL_messages_sendScheduledMessages) request).peer;
            ids = ((TLRPC.TL_messages_sendScheduledMessages) request).id;
        } else if (request instanceof TLRPC.TL_messages_deleteScheduledMessages) {
            peer = ((TLRPC.TL_messages_deleteScheduledMessages) request).peer;
            ids = ((TLRPC.TL_messages_deleteScheduledMessages) request).id;
        } else {
            return null;
        }
        String key = dialogKey(peer);
        if (key == null) {
            return error(400, "PEER_ID_INVALID");
        }
        ArrayList<TLRPC.Message> list = scheduled.computeIfAbsent(key, k -> new ArrayList<>());
        if (ids == null) {
            TLRPC.TL_messages_messages res = new TLRPC.TL_messages_messages();
            for (TLRPC.Message m : newestFirst(list)) {
                res.messages.add(m);
                addPeers(res.users, res.chats, m);
            }
            return res;
        }
        ArrayList<TLRPC.Message> picked = new ArrayList<>();
        for (TLRPC.Message m : list) {
            if (ids.contains(m.id)) {
                picked.add(m);
            }
        }
        if (picked.size() != ids.size()) {
            return error(400, "MESSAGE_ID_INVALID");
        }
        TLRPC.TL_updates updates = newUpdates();
        TLRPC.TL_updateDeleteScheduledMessages gone = new TLRPC.TL_updateDeleteScheduledMessages();
        gone.peer = peerOfKey(key);
        gone.messages.addAll(ids);
        updates.updates.add(gone);
        list.removeAll(picked);
        if (request instanceof TLRPC.TL_messages_sendScheduledMessages) {
            for (TLRPC.Message m : picked) {
                m.id = nextMessageId(m.peer_id);
                m.date = now();
                history.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
                TLRPC.TL_updates sent = sentUpdates(m, m.random_id);
                updates.updates.addAll(sent.updates);
                updates.users.addAll(sent.users);
                updates.chats.addAll(sent.chats);
            }
        }
        return updates;
    }

    // ---- poll votes and added options ----

    /** The votes of each poll (by poll id): each voter's chosen options. */
    private final HashMap<Long, java.util.LinkedHashMap<Long, ArrayList<byte[]>>> pollVotes = new HashMap<>();
    /** A quiz's right option, by poll id. */
    private final HashMap<Long, byte[]> pollCorrect = new HashMap<>();

    /** Puts the seed's poll into the message as poll media, with the votes the seed names. */
    private void seedPoll(TLRPC.Message message, AccountSeed.SeedPoll p) {
        if (p == null) {
            return;
        }
        TLRPC.TL_poll poll = new TLRPC.TL_poll();
        poll.id = ++lastPollId;
        poll.question.text = p.question;
        poll.closed = p.closed;
        poll.public_voters = p.public_voters;
        for (int i = 0; i < p.answers.size(); i++) {
            TLRPC.TL_pollAnswer answer = new TLRPC.TL_pollAnswer();
            answer.text.text = p.answers.get(i);
            answer.option = new byte[]{(byte) i};
            poll.answers.add(answer);
        }
        if (p.correct >= 0) {
            poll.quiz = true;
            pollCorrect.put(poll.id, poll.answers.get(p.correct).option);
        }
        java.util.LinkedHashMap<Long, ArrayList<byte[]>> votes = new java.util.LinkedHashMap<>();
        if (p.votes != null) {
            for (Map.Entry<String, List<Integer>> e : p.votes.entrySet()) {
                ArrayList<byte[]> options = new ArrayList<>();
                for (int index : e.getValue()) {
                    options.add(poll.answers.get(index).option);
                }
                votes.put(Long.parseLong(e.getKey()), options);
            }
        }
        pollVotes.put(poll.id, votes);
        TLRPC.TL_messageMediaPoll media = new TLRPC.TL_messageMediaPoll();
        media.poll = poll;
        media.results = pollResults(poll);
        message.media = media;
    }

    /** The poll's results as the account sees them: voters per option, its own choice, a quiz's right option once it voted or the poll closed. */
    private TLRPC.TL_pollResults pollResults(TLRPC.Poll poll) {
        java.util.LinkedHashMap<Long, ArrayList<byte[]>> votes = pollVotes.computeIfAbsent(poll.id, k -> new java.util.LinkedHashMap<>());
        ArrayList<byte[]> mine = votes.get(selfId);
        byte[] correct = pollCorrect.get(poll.id);
        TLRPC.TL_pollResults results = new TLRPC.TL_pollResults();
        results.total_voters = votes.size();
        for (TLRPC.PollAnswer answer : poll.answers) {
            TLRPC.TL_pollAnswerVoters voters = new TLRPC.TL_pollAnswerVoters();
            voters.option = answer.option;
            for (ArrayList<byte[]> chosen : votes.values()) {
                if (chosen.stream().anyMatch(o -> java.util.Arrays.equals(o, answer.option))) {
                    voters.voters++;
                }
            }
            voters.chosen = mine != null && mine.stream().anyMatch(o -> java.util.Arrays.equals(o, answer.option));
            voters.correct = correct != null && (mine != null || poll.closed) && java.util.Arrays.equals(correct, answer.option);
            results.results.add(voters);
        }
        return results;
    }

    /** The poll message msg_id of the peer (null: none). */
    private TLRPC.TL_messageMediaPoll pollOf(TLRPC.InputPeer peer, int msgId) {
        String key = dialogKey(peer);
        TLRPC.Message message = key == null ? null : find(key, msgId);
        return message != null && message.media instanceof TLRPC.TL_messageMediaPoll ? (TLRPC.TL_messageMediaPoll) message.media : null;
    }

    /** The updates telling of the poll's new results (and the poll itself when its options changed). */
    private TLRPC.TL_updates pollUpdates(TLRPC.TL_messageMediaPoll media, boolean withPoll) {
        media.results = pollResults(media.poll);
        TLRPC.TL_updateMessagePoll update = new TLRPC.TL_updateMessagePoll();
        update.poll_id = media.poll.id;
        update.poll = withPoll ? media.poll : null;
        update.results = media.results;
        TLRPC.TL_updates updates = newUpdates();
        updates.updates.add(update);
        return updates;
    }

    /**
     * messages.sendVote: the account's vote (no options: taken back). MESSAGE_ID_INVALID for no poll,
     * MESSAGE_POLL_CLOSED, OPTION_INVALID for an unknown option or several in a single-choice poll,
     * REVOTE_NOT_ALLOWED for a second vote in a quiz.
     */
    private TLObject sendVote(TLRPC.TL_messages_sendVote req) {
        TLRPC.TL_messageMediaPoll media = pollOf(req.peer, req.msg_id);
        if (media == null) {
            return error(400, "MESSAGE_ID_INVALID");
        }
        if (media.poll.closed) {
            return error(400, "MESSAGE_POLL_CLOSED");
        }
        if (req.options.size() > 1 && !media.poll.multiple_choice) {
            return error(400, "OPTION_INVALID");
        }
        for (byte[] option : req.options) {
            if (media.poll.answers.stream().noneMatch(a -> java.util.Arrays.equals(a.option, option))) {
                return error(400, "OPTION_INVALID");
            }
        }
        java.util.LinkedHashMap<Long, ArrayList<byte[]>> votes = pollVotes.computeIfAbsent(media.poll.id, k -> new java.util.LinkedHashMap<>());
        if (media.poll.quiz && votes.containsKey(selfId)) {
            return error(400, "REVOTE_NOT_ALLOWED");
        }
        if (req.options.isEmpty()) {
            votes.remove(selfId);
        } else {
            votes.put(selfId, new ArrayList<>(req.options));
        }
        return pollUpdates(media, false);
    }

    /**
     * messages.addPollAnswer: a new option (its text) at the end of an open poll that is no quiz.
     * MESSAGE_ID_INVALID, MESSAGE_POLL_CLOSED, POLL_ANSWER_INVALID (blank, or a quiz), POLL_ANSWERS_INVALID
     * (the poll has it already, or holds 10). The answer holds the poll with it.
     */
    private TLObject addPollAnswer(TLRPC.TL_messages_addPollAnswer req) {
        TLRPC.TL_messageMediaPoll media = pollOf(req.peer, req.msg_id);
        if (media == null) {
            return error(400, "MESSAGE_ID_INVALID");
        }
        if (media.poll.closed) {
            return error(400, "MESSAGE_POLL_CLOSED");
        }
        String text = req.answer == null || req.answer.text == null || req.answer.text.text == null ? "" : req.answer.text.text.trim();
        if (text.isEmpty() || media.poll.quiz) {
            return error(400, "POLL_ANSWER_INVALID");
        }
        if (media.poll.answers.size() >= 10 || media.poll.answers.stream().anyMatch(a -> a.text.text.trim().equalsIgnoreCase(text))) {
            return error(400, "POLL_ANSWERS_INVALID");
        }
        TLRPC.TL_poll poll = new TLRPC.TL_poll();
        poll.id = media.poll.id;
        poll.question = media.poll.question;
        poll.public_voters = media.poll.public_voters;
        poll.multiple_choice = media.poll.multiple_choice;
        poll.answers.addAll(media.poll.answers);
        TLRPC.TL_pollAnswer answer = new TLRPC.TL_pollAnswer();
        answer.text.text = text;
        answer.option = new byte[]{(byte) poll.answers.size()};
        poll.answers.add(answer);
        media.poll = poll;
        return pollUpdates(media, true);
    }

    // ---- one-to-one calls ----

    /** How long the other side's device takes to ring, and then its user to answer. */
    public static long callRingDelayMs = 500, callAnswerDelayMs = 1000;
    private final java.util.HashSet<Long> busyUsers = new java.util.HashSet<>();
    /** Calls that have not ended, by id. */
    private final HashMap<Long, TLRPC.PhoneCall> calls = new HashMap<>();
    /** The other side of each call, acting after its delays; what it does reaches the client as pushed updates. */
    private final java.util.concurrent.ScheduledExecutorService callParty = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "call-party");
        thread.setDaemon(true);
        return thread;
    });

    private TLObject handleCalls(int account, TLObject request) {
        if (request instanceof TLRPC.TL_phone_requestCall) {
            TLRPC.TL_phone_requestCall req = (TLRPC.TL_phone_requestCall) request;
            TLRPC.User user = req.user_id == null ? null : users.get(userId(req.user_id));
            if (user == null || user.id == selfId) {
                return error(400, "USER_ID_INVALID");
            }
            if (user.bot) {
                return error(400, "USER_IS_BOT");
            }
            TLRPC.PhoneCall call = phoneCall(new TLRPC.TL_phoneCallWaiting(), null);
            call.id = random.nextLong();
            call.access_hash = random.nextLong();
            call.date = now();
            call.admin_id = selfId;
            call.participant_id = user.id;
            call.video = req.video;
            calls.put(call.id, call);
            callParty.schedule(() -> ring(account, call.id), callRingDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
            TLRPC.TL_phone_phoneCall res = new TLRPC.TL_phone_phoneCall();
            res.phone_call = phoneCall(new TLRPC.TL_phoneCallWaiting(), call);
            res.users.add(user);
            return res;
        } else if (request instanceof TLRPC.TL_phone_discardCall) {
            TLRPC.TL_phone_discardCall req = (TLRPC.TL_phone_discardCall) request;
            TLRPC.PhoneCall call = req.peer == null ? null : calls.get(req.peer.id);
            if (call == null || call.access_hash != req.peer.access_hash) {
                return error(400, "CALL_PEER_INVALID");
            }
            return endCall(call, req.reason, call instanceof TLRPC.TL_phoneCall ? Math.max(0, req.duration) : 0);
        }
        return null;
    }

    /** The other side's device rings (receive_date); its user answers later, or, when on another call, it is busy. */
    private synchronized void ring(int account, long callId) {
        TLRPC.PhoneCall call = calls.get(callId);
        if (call == null) {
            return;
        }
        call.receive_date = now();
        push(account, phoneCallUpdates(phoneCall(new TLRPC.TL_phoneCallWaiting(), call)));
        callParty.schedule(() -> answer(account, callId), callAnswerDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private synchronized void answer(int account, long callId) {
        TLRPC.PhoneCall call = calls.get(callId);
        if (call == null) {
            return;
        }
        if (busyUsers.contains(call.participant_id)) {
            push(account, endCall(call, new TLRPC.TL_phoneCallDiscardReasonBusy(), 0));
            return;
        }
        TLRPC.PhoneCall running = phoneCall(new TLRPC.TL_phoneCall(), call);
        running.start_date = now();
        calls.put(callId, running);
        push(account, phoneCallUpdates(phoneCall(new TLRPC.TL_phoneCall(), running)));
    }

    /** The call ends: its service message (outgoing, with duration and reason) joins the chat, and the discarded call goes with it. */
    private TLRPC.TL_updates endCall(TLRPC.PhoneCall call, TLRPC.PhoneCallDiscardReason reason, int duration) {
        calls.remove(call.id);
        TLRPC.TL_peerUser peer = new TLRPC.TL_peerUser();
        peer.user_id = call.participant_id;
        TLRPC.TL_messageService message = new TLRPC.TL_messageService();
        message.id = nextMessageId(peer);
        message.peer_id = peer;
        message.from_id = userPeer(selfId);
        message.out = true;
        message.date = now();
        message.message = "";
        message.dialog_id = peer.user_id;
        TLRPC.TL_messageActionPhoneCall action = new TLRPC.TL_messageActionPhoneCall();
        action.call_id = call.id;
        action.video = call.video;
        action.duration = duration;
        action.reason = reason;
        message.action = action;
        history.computeIfAbsent("user:" + peer.user_id, k -> new ArrayList<>()).add(message);
        TLRPC.PhoneCall discarded = phoneCall(new TLRPC.TL_phoneCallDiscarded(), call);
        discarded.reason = reason;
        discarded.duration = duration;
        TLRPC.TL_updates updates = phoneCallUpdates(discarded);
        TLRPC.TL_updateNewMessage update = new TLRPC.TL_updateNewMessage();
        update.message = message;
        update.pts = ++pts;
        update.pts_count = 1;
        updates.updates.add(0, update);
        addPeers(updates.users, updates.chats, message);
        return updates;
    }

    private TLRPC.TL_updates phoneCallUpdates(TLRPC.PhoneCall call) {
        TLRPC.TL_updates updates = newUpdates();
        TLRPC.TL_updatePhoneCall update = new TLRPC.TL_updatePhoneCall();
        update.phone_call = call;
        updates.updates.add(update);
        updates.users.add(users.get(call.participant_id));
        return updates;
    }

    /** A copy of from's fields in a call of the given kind (the client keeps the objects it gets). */
    private static TLRPC.PhoneCall phoneCall(TLRPC.PhoneCall to, TLRPC.PhoneCall from) {
        if (from != null) {
            to.id = from.id;
            to.access_hash = from.access_hash;
            to.date = from.date;
            to.admin_id = from.admin_id;
            to.participant_id = from.participant_id;
            to.video = from.video;
            to.receive_date = from.receive_date;
            to.start_date = from.start_date;
        }
        return to;
    }

    private static void push(int account, TLObject updates) {
        ConnectionsManager.onUpdatesReceived(account, updates);
    }

    /** The seed's answers to button presses, by "peer key:message id". */
    private final HashMap<String, String> buttonAnswers = new HashMap<>();

    private void seedButtonAnswer(TLRPC.TL_message message, AccountSeed.SeedMessage m) {
        if (message.reply_markup == null) {
            return;
        }
        for (TLRPC.KeyboardButton button : message.reply_markup.rows.get(0).buttons) {
            button.requires_password = m.buttons_need_password;
        }
        buttonAnswers.put(m.peer + ":" + m.id, m.button_answer == null ? "" : m.button_answer);
    }

    /**
     * messages.getBotCallbackAnswer on a seeded button: its message's answer once a button that
     * requires the password carries the right one (PASSWORD_MISSING while the account has none,
     * PASSWORD_HASH_INVALID for a wrong one); null for any other press.
     */
    private TLObject botCallbackAnswer(TLRPC.TL_messages_getBotCallbackAnswer req) {
        String key = dialogKey(req.peer);
        TLRPC.Message message = key == null ? null : find(key, req.msg_id);
        String answer = buttonAnswers.get(key + ":" + req.msg_id);
        if (message == null || answer == null || message.reply_markup == null) {
            return null;
        }
        for (TLRPC.KeyboardButton button : message.reply_markup.rows.get(0).buttons) {
            if (!java.util.Arrays.equals(button.data, req.data)) {
                continue;
            }
            if (button.requires_password) {
                if (!((TLRPC.account_Password) security.handle(new TLRPC.TL_account_getPassword())).has_password) {
                    return error(400, "PASSWORD_MISSING");
                }
                TLRPC.TL_account_getPasswordSettings check = new TLRPC.TL_account_getPasswordSettings();
                check.password = req.password;
                if (req.password == null || security.handle(check) instanceof TLRPC.TL_error) {
                    return error(400, "PASSWORD_HASH_INVALID");
                }
            }
            TLRPC.TL_messages_botCallbackAnswer res = new TLRPC.TL_messages_botCallbackAnswer();
            res.message = answer;
            return res;
        }
        return error(400, "DATA_INVALID");
    }

    /** The results of each inline query asked, by query id, and the bot that gave them. */
    private final HashMap<Long, ArrayList<TLRPC.BotInlineResult>> inlineQueries = new HashMap<>();
    private final HashMap<Long, Long> inlineQueryBots = new HashMap<>();
    private long lastInlineQueryId;

    /**
     * Inline bots (seed users with an inline_placeholder). messages.getInlineBotResults answers a
     * query with articles made from its words: the text as typed, in capitals, and its words in
     * reverse order (none for a blank query); a bot without inline mode is BOT_INLINE_DISABLED.
     * messages.sendInlineBotResult sends a result's text "via" its bot (QUERY_ID_INVALID,
     * RESULT_ID_INVALID for unknown ones). Null for any other request.
     */
    private TLObject handleInlineBots(TLObject request) {
        if (request instanceof TLRPC.TL_messages_getInlineBotResults) {
            TLRPC.TL_messages_getInlineBotResults req = (TLRPC.TL_messages_getInlineBotResults) request;
            TLRPC.User bot = users.get(userId(req.bot));
            if (bot == null || !bot.bot || bot.bot_inline_placeholder == null) {
                return error(400, "BOT_INLINE_DISABLED");
            }
            TLRPC.TL_messages_botResults res = new TLRPC.TL_messages_botResults();
            res.query_id = ++lastInlineQueryId;
            String query = req.query == null ? "" : req.query.trim();
            if (!query.isEmpty()) {
                List<String> words = new ArrayList<>(java.util.Arrays.asList(query.split("\\s+")));
                java.util.Collections.reverse(words);
                String[][] articles = {{"Text", query}, {"Capitals", query.toUpperCase(Locale.ROOT)}, {"Reversed", String.join(" ", words)}};
                for (String[] article : articles) {
                    TLRPC.TL_botInlineResult result = new TLRPC.TL_botInlineResult();
                    result.id = String.valueOf(res.results.size() + 1);
                    result.type = "article";
                    result.title = article[0];
                    result.description = article[1];
                    result.send_message = new TLRPC.TL_botInlineMessageText();
                    result.send_message.message = article[1];
                    res.results.add(result);
                }
            }
            inlineQueries.put(res.query_id, res.results);
            inlineQueryBots.put(res.query_id, bot.id);
            res.users.add(bot);
            return res;
        }
        if (!(request instanceof TLRPC.TL_messages_sendInlineBotResult)) {
            return null;
        }
        TLRPC.TL_messages_sendInlineBotResult req = (TLRPC.TL_messages_sendInlineBotResult) request;
        ArrayList<TLRPC.BotInlineResult> results = inlineQueries.get(req.query_id);
        if (results == null) {
            return error(400, "QUERY_ID_INVALID");
        }
        TLRPC.BotInlineResult result = results.stream().filter(r -> r.id.equals(req.id)).findFirst().orElse(null);
        if (result == null) {
            return error(400, "RESULT_ID_INVALID");
        }
        TLRPC.TL_messages_sendMessage send = new TLRPC.TL_messages_sendMessage();
        send.peer = req.peer;
        send.message = result.send_message.message;
        send.random_id = req.random_id;
        send.silent = req.silent;
        send.reply_to_msg_id = req.reply_to_msg_id;
        send.schedule_date = req.schedule_date;
        TLObject answer = sendMessage(send);
        if (answer instanceof TLRPC.Updates) {
            for (TLRPC.Update update : ((TLRPC.Updates) answer).updates) {
                if (update.message != null && update.message.random_id == req.random_id) {
                    update.message.via_bot_id = inlineQueryBots.get(req.query_id);
                    ((TLRPC.Updates) answer).users.add(users.get(update.message.via_bot_id));
                }
            }
        }
        return answer;
    }

    /** The seed's chat themes. */
    private final ArrayList<TLRPC.TL_theme> chatThemes = new ArrayList<>();

    /** Each chat's theme emoticon, by dialog key (messages.setChatTheme; none: no theme). */
    public final HashMap<String, String> chatThemeEmoticons = new HashMap<>();

    /**
     * account.getChatThemes: the seed's chat themes, hashed by their ids (the client's equal hash:
     * themesNotModified); messages.setChatTheme: keeps the chat's emoticon, an empty one drops it,
     * one that names no theme is EMOTICON_INVALID.
     */
    private TLObject handleChatThemes(TLObject request) {
        List<TLRPC.TL_theme> themes = chatThemes;
        if (request instanceof TLRPC.TL_account_getChatThemes) {
            long hash = 0;
            for (TLRPC.TL_theme theme : themes) {
                hash = hash * 31 + theme.id;
            }
            if (hash != 0 && hash == ((TLRPC.TL_account_getChatThemes) request).hash) {
                return new TLRPC.TL_account_themesNotModified();
            }
            TLRPC.TL_account_themes res = new TLRPC.TL_account_themes();
            res.hash = hash;
            res.themes.addAll(themes);
            return res;
        }
        TLRPC.TL_messages_setChatTheme req = (TLRPC.TL_messages_setChatTheme) request;
        String key = dialogKey(req.peer);
        if (key == null) {
            return error(400, "PEER_ID_INVALID");
        }
        if (req.emoticon == null || req.emoticon.isEmpty()) {
            chatThemeEmoticons.remove(key);
        } else if (themes.stream().anyMatch(theme -> req.emoticon.equals(theme.emoticon))) {
            chatThemeEmoticons.put(key, req.emoticon);
        } else {
            return error(400, "EMOTICON_INVALID");
        }
        return newUpdates();
    }

    // ---- group calls ----

    /** Running group calls by chat id, and each call's participants by peer id. */
    private final HashMap<Long, TLRPC.GroupCall> groupCalls = new HashMap<>();
    private final HashMap<Long, LinkedHashMap<Long, TLRPC.TL_groupCallParticipant>> groupCallParticipants = new HashMap<>();

    private TLObject handleGroupCalls(int account, TLObject request) {
        if (request instanceof TLRPC.TL_channels_getFullChannel) {
            // a channel's full info: its count and running call
            TLRPC.InputChannel input = ((TLRPC.TL_channels_getFullChannel) request).channel;
            TLRPC.Chat chat = input == null ? null : chats.get(input.channel_id);
            if (!(chat instanceof TLRPC.TL_channel)) {
                return error(400, "CHANNEL_INVALID");
            }
            TLRPC.TL_channelFull full = new TLRPC.TL_channelFull();
            full.id = chat.id;
            full.participants_count = chat.participants_count;
            full.about = channelAbout.get(chat.id);
            full.linked_chat_id = linkedChatOf(chat.id);
            full.call = groupCalls.containsKey(chat.id) ? inputGroupCall(groupCalls.get(chat.id)) : null;
            TLRPC.TL_messages_chatFull res = new TLRPC.TL_messages_chatFull();
            res.full_chat = full;
            res.chats.add(chat);
            return res;
        }
        if (request instanceof TLRPC.TL_phone_createGroupCall) {
            TLRPC.InputPeer peer = ((TLRPC.TL_phone_createGroupCall) request).peer;
            long chatId = peer instanceof TLRPC.TL_inputPeerChat ? peer.chat_id : peer instanceof TLRPC.TL_inputPeerChannel ? peer.channel_id : 0;
            if (!isGroupCallMember(chatId)) {
                return error(400, "CHAT_ID_INVALID");
            }
            List<Long> members = chatMembers.getOrDefault(chatId, new ArrayList<>());
            if (groupCalls.containsKey(chatId)) {
                return error(400, "GROUPCALL_ALREADY_STARTED");
            }
            TLRPC.TL_groupCall call = new TLRPC.TL_groupCall();
            call.id = random.nextLong();
            call.access_hash = random.nextLong();
            call.title = ((TLRPC.TL_phone_createGroupCall) request).title;
            groupCalls.put(chatId, call);
            groupCallParticipants.put(call.id, new LinkedHashMap<>());
            // another member joins a little later, as the other side of a one-to-one call answers
            for (long member : members) {
                if (member != selfId) {
                    callParty.schedule(() -> joinByMember(account, chatId, call.id, member), callAnswerDelayMs, java.util.concurrent.TimeUnit.MILLISECONDS);
                    break;
                }
            }
            return groupCallUpdates(chatId, call, null);
        }
        if (!(request instanceof TLRPC.TL_phone_joinGroupCall || request instanceof TLRPC.TL_phone_getGroupCall || request instanceof TLRPC.TL_phone_getGroupParticipants
                || request instanceof TLRPC.TL_phone_leaveGroupCall || request instanceof TLRPC.TL_phone_discardGroupCall)) {
            return null;
        }
        synchronized (this) {
            TLRPC.InputGroupCall input = request instanceof TLRPC.TL_phone_joinGroupCall ? ((TLRPC.TL_phone_joinGroupCall) request).call
                    : request instanceof TLRPC.TL_phone_getGroupCall ? ((TLRPC.TL_phone_getGroupCall) request).call
                    : request instanceof TLRPC.TL_phone_getGroupParticipants ? (((TLRPC.TL_phone_getGroupParticipants) request).calls.isEmpty() ? null : ((TLRPC.TL_phone_getGroupParticipants) request).calls.get(0))
                    : request instanceof TLRPC.TL_phone_leaveGroupCall ? ((TLRPC.TL_phone_leaveGroupCall) request).call
                    : ((TLRPC.TL_phone_discardGroupCall) request).call;
            long chatId = 0;
            for (Map.Entry<Long, TLRPC.GroupCall> e : groupCalls.entrySet()) {
                if (input instanceof TLRPC.TL_inputGroupCall && e.getValue().id == ((TLRPC.TL_inputGroupCall) input).id
                        && e.getValue().access_hash == ((TLRPC.TL_inputGroupCall) input).access_hash) {
                    chatId = e.getKey();
                }
            }
            TLRPC.GroupCall call = groupCalls.get(chatId);
            if (call == null) {
                return error(400, "GROUPCALL_INVALID");
            }
            LinkedHashMap<Long, TLRPC.TL_groupCallParticipant> participants = groupCallParticipants.get(call.id);
            if (request instanceof TLRPC.TL_phone_getGroupCall || request instanceof TLRPC.TL_phone_getGroupParticipants) {
                ArrayList<TLRPC.User> callUsers = new ArrayList<>();
                for (long id : participants.keySet()) {
                    callUsers.add(users.get(id));
                }
                if (request instanceof TLRPC.TL_phone_getGroupParticipants) {
                    TLRPC.TL_phone_groupParticipants res = new TLRPC.TL_phone_groupParticipants();
                    res.participants.addAll(participants.values());
                    res.count = participants.size();
                    res.version = call.version;
                    res.users.addAll(callUsers);
                    return res;
                }
                TLRPC.TL_phone_groupCall res = new TLRPC.TL_phone_groupCall();
                res.call = call;
                res.participants.addAll(participants.values());
                res.users.addAll(callUsers);
                res.chats.add(chats.get(chatId));
                return res;
            }
            if (request instanceof TLRPC.TL_phone_joinGroupCall) {
                TLRPC.TL_phone_joinGroupCall req = (TLRPC.TL_phone_joinGroupCall) request;
                if (!isGroupCallMember(chatId)) {
                    return error(400, "GROUPCALL_FORBIDDEN");
                }
                TLRPC.TL_groupCallParticipant self = participant(selfId, req.muted);
                self.self = true;
                participants.put(selfId, self);
                return groupCallUpdates(chatId, call, self);
            }
            if (request instanceof TLRPC.TL_phone_leaveGroupCall) {
                TLRPC.TL_groupCallParticipant self = participants.remove(selfId);
                if (self == null) {
                    return error(400, "GROUPCALL_JOIN_MISSING");
                }
                self.left = true;
                return groupCallUpdates(chatId, call, self);
            }
            groupCalls.remove(chatId);
            groupCallParticipants.remove(call.id);
            TLRPC.TL_groupCallDiscarded discarded = new TLRPC.TL_groupCallDiscarded();
            discarded.id = call.id;
            discarded.access_hash = call.access_hash;
            return groupCallUpdates(chatId, discarded, null);
        }
    }

    /** A member of the chat joins the running call (unmuted); the client hears it as updates. */
    private synchronized void joinByMember(int account, long chatId, long callId, long userId) {
        TLRPC.GroupCall call = groupCalls.get(chatId);
        if (call == null || call.id != callId) {
            return;
        }
        TLRPC.TL_groupCallParticipant participant = participant(userId, false);
        groupCallParticipants.get(callId).put(userId, participant);
        push(account, groupCallUpdates(chatId, call, participant));
    }

    private TLRPC.TL_groupCallParticipant participant(long userId, boolean muted) {
        TLRPC.TL_groupCallParticipant participant = new TLRPC.TL_groupCallParticipant();
        participant.peer = userPeer(userId);
        participant.muted = muted;
        participant.can_self_unmute = true;
        participant.self = userId == selfId;
        participant.date = now();
        return participant;
    }

    /** updateGroupCall with the call's count (and the changed participant's update, when one changed). */
    private TLRPC.TL_updates groupCallUpdates(long chatId, TLRPC.GroupCall call, TLRPC.TL_groupCallParticipant changed) {
        TLRPC.TL_updates updates = newUpdates();
        LinkedHashMap<Long, TLRPC.TL_groupCallParticipant> participants = groupCallParticipants.get(call.id);
        call.participants_count = participants == null ? 0 : participants.size();
        if (changed != null) {
            call.version++;
            TLRPC.TL_updateGroupCallParticipants update = new TLRPC.TL_updateGroupCallParticipants();
            update.call = inputGroupCall(call);
            update.participants.add(changed);
            update.version = call.version;
            updates.updates.add(update);
            updates.users.add(users.get(changed.peer.user_id));
        }
        TLRPC.TL_updateGroupCall update = new TLRPC.TL_updateGroupCall();
        update.chat_id = chatId;
        update.call = call;
        updates.updates.add(update);
        updates.chats.add(chats.get(chatId));
        return updates;
    }

    private static TLRPC.TL_inputGroupCall inputGroupCall(TLRPC.GroupCall call) {
        TLRPC.TL_inputGroupCall input = new TLRPC.TL_inputGroupCall();
        input.id = call.id;
        input.access_hash = call.access_hash;
        return input;
    }

    /** The account is in the basic group, or the channel is one it has not left. */
    private boolean isGroupCallMember(long chatId) {
        TLRPC.Chat chat = chats.get(chatId);
        List<Long> members = chatMembers.get(chatId);
        return chat instanceof TLRPC.TL_channel ? !chat.left : members != null && members.contains(selfId);
    }

    /** A voice chat running in the seed's chat, with the given users in it. */
    private void seedGroupCall(long chatId, List<Long> userIds) {
        TLRPC.TL_groupCall call = new TLRPC.TL_groupCall();
        call.id = random.nextLong();
        call.access_hash = random.nextLong();
        LinkedHashMap<Long, TLRPC.TL_groupCallParticipant> participants = new LinkedHashMap<>();
        for (long userId : userIds) {
            participants.put(userId, participant(userId, false));
        }
        call.participants_count = participants.size();
        groupCalls.put(chatId, call);
        groupCallParticipants.put(call.id, participants);
    }

    /** Makes the message's seeded buttons switch-inline buttons with the query. */
    private static void seedSwitchInline(TLRPC.TL_message message, String query) {
        if (query == null || message.reply_markup == null) {
            return;
        }
        for (TLRPC.KeyboardButton button : message.reply_markup.rows.get(0).buttons) {
            org.telegram.tgnet.tl.TL_keyboard.TL_inlineButtonTypeSwitchInline type = new org.telegram.tgnet.tl.TL_keyboard.TL_inlineButtonTypeSwitchInline();
            type.query = query;
            button.type = type;
        }
    }

    /** The admins the account's chats have been given (chat id to user ids), besides their creators. */
    private final HashMap<Long, java.util.Set<Long>> chatAdmins = new HashMap<>();

    /**
     * messages.editChatAdmin (a member of a basic group made admin or not) and channels.editAdmin (a
     * user given admin rights in a channel or supergroup, or, given none, no admin): only the chat's
     * creator, or in a channel an admin who may add admins, changes them.
     */
    private TLObject editAdmin(TLObject request) {
        boolean basic = request instanceof TLRPC.TL_messages_editChatAdmin;
        TLRPC.TL_messages_editChatAdmin chatReq = basic ? (TLRPC.TL_messages_editChatAdmin) request : null;
        TLRPC.TL_channels_editAdmin channelReq = basic ? null : (TLRPC.TL_channels_editAdmin) request;
        long chatId = basic ? chatReq.chat_id : channelReq.channel == null ? 0 : channelReq.channel.channel_id;
        TLRPC.Chat chat = chats.get(chatId);
        if (basic ? !(chat instanceof TLRPC.TL_chat) : !(chat instanceof TLRPC.TL_channel)) {
            return error(400, basic ? "CHAT_ID_INVALID" : "CHANNEL_INVALID");
        }
        long id = userId(basic ? chatReq.user_id : channelReq.user_id);
        if (!users.containsKey(id)) {
            return error(400, "USER_ID_INVALID");
        }
        if (basic && !chatMembers.getOrDefault(chatId, new ArrayList<>()).contains(id)) {
            return error(400, "USER_NOT_PARTICIPANT");
        }
        if (!chat.creator && (basic || chat.admin_rights == null || !chat.admin_rights.add_admins)) {
            return error(403, "CHAT_ADMIN_REQUIRED");
        }
        TLRPC.TL_chatAdminRights rights = basic ? null : channelReq.admin_rights;
        boolean admin = basic ? chatReq.is_admin : rights != null && (rights.change_info || rights.post_messages || rights.edit_messages
                || rights.delete_messages || rights.ban_users || rights.invite_users || rights.pin_messages || rights.add_admins);
        java.util.Set<Long> admins = chatAdmins.computeIfAbsent(chatId, k -> new java.util.HashSet<>());
        if (admin) {
            admins.add(id);
        } else {
            admins.remove(id);
        }
        if (!basic) {
            keepAdminRights(chatId, id, admin ? rights : null, channelReq.rank);
            logAdminAction(chatId, (admin ? "made an admin: " : "removed an admin: ") + users.get(id).first_name);
        }
        if (basic) {
            return new TLRPC.TL_boolTrue();
        }
        TLRPC.TL_updates updates = newUpdates();
        updates.chats.add(chat);
        updates.users.add(users.get(id));
        return updates;
    }

    // ---- a chat's title, description, public username, discussion group and admins ----

    /** Admin entries (rights and rank) of channels and supergroups: chat id to user id to entry. */
    private final HashMap<Long, LinkedHashMap<Long, TLRPC.TL_channelParticipantAdmin>> channelAdmins = new HashMap<>();

    private void keepAdminRights(long chatId, long userId, TLRPC.TL_chatAdminRights rights, String rank) {
        LinkedHashMap<Long, TLRPC.TL_channelParticipantAdmin> admins = channelAdmins.computeIfAbsent(chatId, k -> new LinkedHashMap<>());
        if (rights == null) {
            admins.remove(userId);
            return;
        }
        TLRPC.TL_channelParticipantAdmin entry = new TLRPC.TL_channelParticipantAdmin();
        entry.user_id = userId;
        entry.admin_rights = rights;
        entry.rank = rank == null || rank.isEmpty() ? null : rank;
        admins.put(userId, entry);
    }

    /** A channel's discussion group, or a discussion group's channel; 0 when not linked. */
    private long linkedChatOf(long chatId) {
        if (linkedChats.containsKey(chatId)) {
            return linkedChats.get(chatId);
        }
        for (Map.Entry<Long, Long> e : linkedChats.entrySet()) {
            if (e.getValue() == chatId) {
                return e.getKey();
            }
        }
        return 0;
    }

    private TLRPC.Chat channelOf(TLRPC.InputChannel input) {
        TLRPC.Chat chat = input == null ? null : chats.get(input.channel_id);
        return chat instanceof TLRPC.TL_channel ? chat : null;
    }

    /** Whether the account is the chat's creator or an admin with the right test picks. */
    private static boolean mayAdmin(TLRPC.Chat chat, java.util.function.Predicate<TLRPC.ChatAdminRights> test) {
        return chat.creator || chat.admin_rights != null && test.test(chat.admin_rights);
    }

    private TLObject handleChatEdit(TLObject request) {
        if (request instanceof TLRPC.TL_messages_editChatTitle || request instanceof TLRPC.TL_channels_editTitle) {
            boolean basic = request instanceof TLRPC.TL_messages_editChatTitle;
            TLRPC.Chat chat = basic ? chats.get(((TLRPC.TL_messages_editChatTitle) request).chat_id) : channelOf(((TLRPC.TL_channels_editTitle) request).channel);
            String title = basic ? ((TLRPC.TL_messages_editChatTitle) request).title : ((TLRPC.TL_channels_editTitle) request).title;
            if (basic ? !(chat instanceof TLRPC.TL_chat) : chat == null) {
                return error(400, basic ? "CHAT_ID_INVALID" : "CHANNEL_INVALID");
            }
            if (basic ? !chatMembers.getOrDefault(chat.id, new ArrayList<>()).contains(selfId) : !mayAdmin(chat, r -> r.change_info)) {
                return error(403, "CHAT_ADMIN_REQUIRED");
            }
            if (title == null || title.trim().isEmpty()) {
                return error(400, "CHAT_TITLE_EMPTY");
            }
            if (title.trim().equals(chat.title)) {
                return error(400, "CHAT_NOT_MODIFIED");
            }
            chat.title = title.trim();
            if (!basic) {
                logAdminAction(chat.id, "changed the title to \"" + chat.title + "\"");
            }
            TLRPC.TL_updates updates = newUpdates();
            updates.chats.add(chat);
            return updates;
        }
        if (request instanceof TLRPC.TL_messages_editChatAbout) {
            TLRPC.TL_messages_editChatAbout req = (TLRPC.TL_messages_editChatAbout) request;
            String key = req.peer instanceof TLRPC.TL_inputPeerUser || req.peer instanceof TLRPC.TL_inputPeerSelf ? null : dialogKey(req.peer);
            TLRPC.Chat chat = key == null ? null : chats.get(Long.parseLong(key.substring(key.indexOf(':') + 1)));
            if (chat == null) {
                return error(400, "PEER_ID_INVALID");
            }
            if (chat instanceof TLRPC.TL_chat ? !chatMembers.getOrDefault(chat.id, new ArrayList<>()).contains(selfId) : !mayAdmin(chat, r -> r.change_info)) {
                return error(403, "CHAT_ADMIN_REQUIRED");
            }
            String about = req.about == null ? "" : req.about.trim();
            if (about.equals(channelAbout.getOrDefault(chat.id, ""))) {
                return error(400, "CHAT_ABOUT_NOT_MODIFIED");
            }
            channelAbout.put(chat.id, about);
            return new TLRPC.TL_boolTrue();
        }
        if (request instanceof TLRPC.TL_channels_checkUsername || request instanceof TLRPC.TL_channels_updateUsername) {
            boolean update = request instanceof TLRPC.TL_channels_updateUsername;
            TLRPC.Chat chat = channelOf(update ? ((TLRPC.TL_channels_updateUsername) request).channel : ((TLRPC.TL_channels_checkUsername) request).channel);
            String username = update ? ((TLRPC.TL_channels_updateUsername) request).username : ((TLRPC.TL_channels_checkUsername) request).username;
            username = username == null ? "" : username.trim();
            if (chat == null) {
                return error(400, "CHANNEL_INVALID");
            }
            if (!mayAdmin(chat, r -> r.change_info)) {
                return error(403, "CHAT_ADMIN_REQUIRED");
            }
            if (username.isEmpty() && update) {
                chat.username = null;
                return new TLRPC.TL_boolTrue();
            }
            if (!username.matches("[a-zA-Z][a-zA-Z0-9_]{4,31}")) {
                return error(400, "USERNAME_INVALID");
            }
            if (username.equalsIgnoreCase(chat.username)) {
                return update ? error(400, "USERNAME_NOT_MODIFIED") : new TLRPC.TL_boolTrue();
            }
            TLObject taken = resolveUsername(username);
            if (!(taken instanceof TLRPC.TL_error)) {
                return error(400, "USERNAME_OCCUPIED");
            }
            if (update) {
                chat.username = username;
                logAdminAction(chat.id, "changed the link to t.me/" + username);
            }
            return new TLRPC.TL_boolTrue();
        }
        if (request instanceof TLRPC.TL_channels_setDiscussionGroup) {
            TLRPC.TL_channels_setDiscussionGroup req = (TLRPC.TL_channels_setDiscussionGroup) request;
            TLRPC.Chat channel = channelOf(req.broadcast);
            TLRPC.Chat group = req.group instanceof TLRPC.TL_inputChannelEmpty ? null : channelOf(req.group);
            if (channel == null || !channel.broadcast || group == null && !(req.group instanceof TLRPC.TL_inputChannelEmpty)
                    || group != null && !group.megagroup) {
                return error(400, "MEGAGROUP_ID_INVALID");
            }
            if (!mayAdmin(channel, r -> r.change_info) || group != null && !mayAdmin(group, r -> r.change_info)) {
                return error(403, "CHAT_ADMIN_REQUIRED");
            }
            if (group == null) {
                if (linkedChats.remove(channel.id) == null) {
                    return error(400, "LINK_NOT_MODIFIED");
                }
            } else {
                linkedChats.put(channel.id, group.id);
            }
            return new TLRPC.TL_boolTrue();
        }
        if (request instanceof TLRPC.TL_channels_getParticipants) {
            return getParticipants((TLRPC.TL_channels_getParticipants) request);
        }
        return null;
    }

    /**
     * channels.getParticipants: the creator (the account, when it created the chat), the admins,
     * then the users who wrote in the chat (the others are only counted); no one is restricted or
     * removed here, so those filters find none.
     */
    private TLObject getParticipants(TLRPC.TL_channels_getParticipants req) {
        TLRPC.Chat chat = channelOf(req.channel);
        if (chat == null) {
            return error(400, "CHANNEL_INVALID");
        }
        LinkedHashMap<Long, TLRPC.ChannelParticipant> found = new LinkedHashMap<>();
        if (!(req.filter instanceof TLRPC.TL_channelParticipantsBanned || req.filter instanceof TLRPC.TL_channelParticipantsKicked)) {
            if (chat.creator) {
                TLRPC.TL_channelParticipantCreator creator = new TLRPC.TL_channelParticipantCreator();
                creator.user_id = selfId;
                found.put(selfId, creator);
            }
            for (TLRPC.TL_channelParticipantAdmin admin : channelAdmins.getOrDefault(chat.id, new LinkedHashMap<>()).values()) {
                found.putIfAbsent(admin.user_id, admin);
            }
            if (!(req.filter instanceof TLRPC.TL_channelParticipantsAdmins)) {
                for (TLRPC.Message message : history.getOrDefault(chatKey(chat), new ArrayList<>())) {
                    long from = message.from_id != null ? message.from_id.user_id : 0;
                    if (from != 0 && users.containsKey(from) && !found.containsKey(from)) {
                        TLRPC.TL_channelParticipant member = new TLRPC.TL_channelParticipant();
                        member.user_id = from;
                        found.put(from, member);
                    }
                }
            }
        }
        TLRPC.TL_channels_channelParticipants res = new TLRPC.TL_channels_channelParticipants();
        int limit = req.limit <= 0 ? 200 : req.limit;
        int index = 0;
        for (Map.Entry<Long, TLRPC.ChannelParticipant> e : found.entrySet()) {
            if (index++ < req.offset || res.participants.size() >= limit) {
                continue;
            }
            res.participants.add(e.getValue());
            res.users.add(users.get(e.getKey()));
        }
        res.count = req.filter instanceof TLRPC.TL_channelParticipantsRecent ? Math.max(chat.participants_count, found.size()) : found.size();
        res.chats.add(chat);
        return res;
    }

    /** messages.summarizeText: no summarizing model runs here, so a message's summary is its first sentence. */
    private TLObject summarizeText(TLRPC.TL_messages_summarizeText req) {
        String key = dialogKey(req.peer);
        for (TLRPC.Message m : key == null ? new ArrayList<TLRPC.Message>() : history.getOrDefault(key, new ArrayList<>())) {
            if (m.id == req.id && m.message != null && !m.message.isEmpty()) {
                java.util.regex.Matcher end = java.util.regex.Pattern.compile("[.!?](\\s|$)").matcher(m.message);
                TLRPC.TL_textWithEntities res = new TLRPC.TL_textWithEntities();
                res.text = end.find() ? m.message.substring(0, end.start() + 1) : m.message;
                return res;
            }
        }
        return error(400, "MESSAGE_ID_INVALID");
    }

    /**
     * messages.getPollVotes: who voted in a public poll (for the option, when flags has 1), up to limit, with the
     * users. MESSAGE_ID_INVALID for no poll, POLL_VOTE_REQUIRED for a poll whose voters are not public.
     */
    private TLObject getPollVotes(TLRPC.TL_messages_getPollVotes req) {
        TLRPC.TL_messageMediaPoll media = pollOf(req.peer, req.id);
        if (media == null) {
            return error(400, "MESSAGE_ID_INVALID");
        }
        if (!media.poll.public_voters) {
            return error(403, "POLL_VOTE_REQUIRED");
        }
        TLRPC.TL_messages_votesList res = new TLRPC.TL_messages_votesList();
        for (Map.Entry<Long, ArrayList<byte[]>> e : pollVotes.computeIfAbsent(media.poll.id, k -> new java.util.LinkedHashMap<>()).entrySet()) {
            for (byte[] option : e.getValue()) {
                if ((req.flags & 1) != 0 && !java.util.Arrays.equals(option, req.option)) {
                    continue;
                }
                res.count++;
                if (res.votes.size() < (req.limit > 0 ? req.limit : Integer.MAX_VALUE)) {
                    TLRPC.TL_messagePeerVote vote = new TLRPC.TL_messagePeerVote();
                    vote.peer = new TLRPC.TL_peerUser();
                    vote.peer.user_id = e.getKey();
                    vote.option = option;
                    res.votes.add(vote);
                    if (users.get(e.getKey()) != null && !res.users.contains(users.get(e.getKey()))) {
                        res.users.add(users.get(e.getKey()));
                    }
                }
            }
        }
        return res;
    }

    /** The recent actions of each channel and supergroup (by chat id), oldest first: what the account did as an admin. */
    private final HashMap<Long, ArrayList<TLRPC.TL_channelAdminLogEvent>> adminLog = new HashMap<>();

    private void logAdminAction(long chatId, String action) {
        ArrayList<TLRPC.TL_channelAdminLogEvent> events = adminLog.computeIfAbsent(chatId, k -> new ArrayList<>());
        TLRPC.TL_channelAdminLogEvent event = new TLRPC.TL_channelAdminLogEvent();
        event.id = events.size() + 1;
        event.date = (int) (System.currentTimeMillis() / 1000);
        event.user_id = selfId;
        event.action = action;
        events.add(event);
    }

    /** channels.getAdminLog: the channel's recent actions, newest first, up to limit; only for its creator or an admin. */
    private TLObject getAdminLog(TLRPC.TL_channels_getAdminLog req) {
        TLRPC.Chat chat = channelOf(req.channel);
        if (chat == null) {
            return error(400, "CHANNEL_INVALID");
        }
        if (!chat.creator && chat.admin_rights == null) {
            return error(403, "CHAT_ADMIN_REQUIRED");
        }
        TLRPC.TL_channels_adminLogResults res = new TLRPC.TL_channels_adminLogResults();
        ArrayList<TLRPC.TL_channelAdminLogEvent> events = adminLog.getOrDefault(chat.id, new ArrayList<>());
        for (int a = events.size() - 1; a >= 0 && (req.limit <= 0 || res.events.size() < req.limit); a--) {
            res.events.add(events.get(a));
        }
        if (!res.events.isEmpty()) {
            res.users.add(users.get(selfId));
        }
        res.chats.add(chat);
        return res;
    }

    private static final int WEEK = 7 * 86400;

    /**
     * stats.getBroadcastStats / getMegagroupStats, from the chat's messages: the week up to its newest one against
     * the week before; a channel's followers (no join dates are kept: the count as it is in both) and its posts'
     * mean views and forwards, a supergroup's members (likewise), messages, writers and top writers (the week's).
     * Only for its creator or an admin, and a channel's kind of stats for a channel, a group's for a group.
     */
    private TLObject getStats(TLObject request) {
        boolean broadcast = request instanceof TL_stats.TL_getBroadcastStats;
        TLRPC.Chat chat = channelOf(broadcast ? ((TL_stats.TL_getBroadcastStats) request).channel : ((TL_stats.TL_getMegagroupStats) request).channel);
        if (chat == null) {
            return error(400, "CHANNEL_INVALID");
        }
        if (!chat.creator && chat.admin_rights == null) {
            return error(403, "CHAT_ADMIN_REQUIRED");
        }
        if (broadcast == chat.megagroup) {
            return error(400, broadcast ? "BROADCAST_REQUIRED" : "MEGAGROUP_REQUIRED");
        }
        ArrayList<TLRPC.Message> messages = new ArrayList<>(history.getOrDefault(chatKey(chat), new ArrayList<>()));
        messages.removeIf(m -> m instanceof TLRPC.TL_messageService);
        int end = messages.stream().mapToInt(m -> m.date).max().orElse((int) (System.currentTimeMillis() / 1000));
        int[] count = new int[2], views = new int[2], forwards = new int[2];
        ArrayList<LinkedHashSet<Long>> posters = new ArrayList<>(List.of(new LinkedHashSet<Long>(), new LinkedHashSet<Long>()));
        LinkedHashMap<Long, TL_stats.TL_statsGroupTopPoster> top = new LinkedHashMap<>();
        for (TLRPC.Message m : messages) {
            int week = m.date > end - WEEK ? 0 : m.date > end - 2 * WEEK ? 1 : -1;
            if (week < 0) {
                continue;
            }
            count[week]++;
            views[week] += m.views;
            forwards[week] += m.forwards;
            long from = m.from_id != null ? m.from_id.user_id : 0;
            if (from != 0) {
                posters.get(week).add(from);
                if (week == 0) {
                    TL_stats.TL_statsGroupTopPoster poster = top.computeIfAbsent(from, k -> new TL_stats.TL_statsGroupTopPoster());
                    poster.user_id = from;
                    poster.avg_chars += m.message == null ? 0 : m.message.length(); // the sum until the loop ends
                    poster.messages++;
                }
            }
        }
        TL_stats.TL_statsDateRangeDays period = new TL_stats.TL_statsDateRangeDays();
        period.min_date = end - WEEK;
        period.max_date = end;
        if (broadcast) {
            TL_stats.TL_broadcastStats res = new TL_stats.TL_broadcastStats();
            res.period = period;
            res.followers = statsValue(chat.participants_count, chat.participants_count);
            res.views_per_post = statsValue(count[0] == 0 ? 0 : (double) views[0] / count[0], count[1] == 0 ? 0 : (double) views[1] / count[1]);
            res.shares_per_post = statsValue(count[0] == 0 ? 0 : (double) forwards[0] / count[0], count[1] == 0 ? 0 : (double) forwards[1] / count[1]);
            return res;
        }
        TL_stats.TL_megagroupStats res = new TL_stats.TL_megagroupStats();
        res.period = period;
        res.members = statsValue(chat.participants_count, chat.participants_count);
        res.messages = statsValue(count[0], count[1]);
        res.posters = statsValue(posters.get(0).size(), posters.get(1).size());
        for (TL_stats.TL_statsGroupTopPoster poster : top.values()) {
            poster.avg_chars /= poster.messages;
            res.top_posters.add(poster);
        }
        res.top_posters.sort((a, b) -> b.messages - a.messages);
        for (TL_stats.TL_statsGroupTopPoster poster : res.top_posters) {
            if (users.get(poster.user_id) != null) {
                res.users.add(users.get(poster.user_id));
            }
        }
        return res;
    }

    private static TL_stats.TL_statsAbsValueAndPrev statsValue(double current, double previous) {
        TL_stats.TL_statsAbsValueAndPrev value = new TL_stats.TL_statsAbsValueAndPrev();
        value.current = current;
        value.previous = previous;
        return value;
    }
}
