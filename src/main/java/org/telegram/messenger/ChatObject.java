package org.telegram.messenger;

import android.text.TextUtils;

import org.telegram.tgnet.TLRPC;

/**
 * Kinds of chats and what the logged-in user may do in them: channel or basic group, membership,
 * public username, admin rights.
 */
public class ChatObject {

    /** A channel or supergroup (including one the user was banned from), as opposed to a basic group. */
    public static boolean isChannel(TLRPC.Chat chat) {
        return chat instanceof TLRPC.TL_channel || chat instanceof TLRPC.TL_channelForbidden;
    }

    public static boolean isChannel(long chatId, int currentAccount) {
        return isChannel(MessagesController.getInstance(currentAccount).getChat(chatId));
    }

    /** A broadcast channel, not a supergroup. */
    public static boolean isChannelAndNotMegaGroup(TLRPC.Chat chat) {
        return isChannel(chat) && !chat.megagroup;
    }

    public static boolean isChannelAndNotMegaGroup(long chatId, int currentAccount) {
        return isChannelAndNotMegaGroup(MessagesController.getInstance(currentAccount).getChat(chatId));
    }

    /** Whether the user is a member: not left, not kicked, the chat neither forbidden nor deactivated. */
    public static boolean isInChat(TLRPC.Chat chat) {
        return chat != null && !(chat instanceof TLRPC.TL_chatForbidden) && !(chat instanceof TLRPC.TL_channelForbidden)
                && !chat.left && !chat.kicked && !chat.deactivated;
    }

    public static boolean isNotInChat(TLRPC.Chat chat) {
        return !isInChat(chat);
    }

    public static String getPublicUsername(TLRPC.Chat chat) {
        if (chat == null || TextUtils.isEmpty(chat.username)) {
            return null;
        }
        return chat.username;
    }

    public static boolean isPublic(TLRPC.Chat chat) {
        return getPublicUsername(chat) != null;
    }

    /** Whether username (any case) is the chat's public link. */
    public static boolean hasPublicLink(TLRPC.Chat chat, String username) {
        String own = getPublicUsername(chat);
        return own != null && username != null && own.equalsIgnoreCase(username);
    }

    /** Whether the user created the chat or holds any admin right in it. */
    public static boolean hasAdminRights(TLRPC.Chat chat) {
        if (chat == null) {
            return false;
        }
        if (chat.creator) {
            return true;
        }
        TLRPC.ChatAdminRights r = chat.admin_rights;
        return r != null && (r.change_info || r.post_messages || r.edit_messages || r.delete_messages || r.ban_users
                || r.invite_users || r.pin_messages || r.add_admins || r.anonymous || r.manage_call || r.other || r.manage_topics);
    }

    private static boolean isBannedByDefault(TLRPC.Chat chat, boolean changeInfo, boolean sendMessages) {
        TLRPC.ChatBannedRights[] rights = {chat.banned_rights, chat.default_banned_rights};
        for (TLRPC.ChatBannedRights r : rights) {
            if (r == null) {
                continue;
            }
            if (changeInfo && r.change_info || sendMessages && (r.send_messages || r.view_messages)) {
                return true;
            }
        }
        return false;
    }

    /** Title, photo and description may be changed by the creator, an admin with that right, or, where not banned, a member. */
    public static boolean canChangeChatInfo(TLRPC.Chat chat) {
        if (chat == null || !isInChat(chat)) {
            return false;
        }
        if (chat.creator || chat.admin_rights != null && chat.admin_rights.change_info) {
            return true;
        }
        return !isChannelAndNotMegaGroup(chat) && !isBannedByDefault(chat, true, false);
    }

    /** A forum topic may be created by the creator, an admin who manages topics, or a member where not banned. */
    public static boolean canCreateTopic(TLRPC.Chat chat) {
        if (chat == null || !chat.forum || !isInChat(chat)) {
            return false;
        }
        if (chat.creator || chat.admin_rights != null && chat.admin_rights.manage_topics) {
            return true;
        }
        return !isBannedByDefault(chat, false, true);
    }

    /**
     * Whether the user may post: in a broadcast channel the creator or an admin who posts; in a
     * group any member not banned from sending.
     */
    public static boolean isCanWriteToChannel(long chatId, int currentAccount) {
        TLRPC.Chat chat = MessagesController.getInstance(currentAccount).getChat(chatId);
        if (chat == null || !isInChat(chat)) {
            return false;
        }
        if (chat.creator || chat.admin_rights != null && chat.admin_rights.post_messages) {
            return true;
        }
        if (isChannelAndNotMegaGroup(chat)) {
            return false;
        }
        return !isBannedByDefault(chat, false, true);
    }

    /** A channel's direct-messages chat (a monoforum). */
    public static boolean isMonoForum(TLRPC.Chat chat) {
        return chat != null && chat.monoforum;
    }

    /** Whether this user manages the monoforum: an admin of the channel it belongs to. */
    public static boolean canManageMonoForum(int currentAccount, TLRPC.Chat chat) {
        if (!isMonoForum(chat)) {
            return false;
        }
        TLRPC.Chat channel = MessagesController.getInstance(currentAccount).getChat(chat.linked_monoforum_id);
        return channel != null && (channel.creator || channel.admin_rights != null);
    }

    /** A group call as the app follows it: its participants by peer id, and how many may send video at once. */
    public static class Call {
        public final android.util.LongSparseArray<TLRPC.GroupCallParticipant> participants = new android.util.LongSparseArray<>();
        public int videoLimit;

        /** Whether one more participant may turn the camera on: fewer than videoLimit send video. */
        public boolean canRecordVideo() {
            int sending = 0;
            for (int i = 0; i < participants.size(); i++) {
                if (participants.valueAt(i).video != null) {
                    sending++;
                }
            }
            return sending < videoLimit;
        }

        /** The call as the server last told it (TL_groupCallDiscarded once ended), and its chat. */
        public TLRPC.GroupCall call;
        public long chatId;
        public int currentAccount;
        /** The participants in the order they joined. */
        public final java.util.ArrayList<TLRPC.GroupCallParticipant> sortedParticipants = new java.util.ArrayList<>();

        public void setCall(int account, long chatId, TLRPC.TL_phone_groupCall groupCall) {
            this.currentAccount = account;
            this.chatId = chatId;
            this.call = groupCall.call;
            participants.clear();
            sortedParticipants.clear();
            for (TLRPC.GroupCallParticipant participant : groupCall.participants) {
                participants.put(MessageObject.getPeerId(participant.peer), participant);
                sortedParticipants.add(participant);
            }
            updateVisibleVideoParticipants();
        }

        public TLRPC.TL_inputGroupCall getInputGroupCall() {
            TLRPC.TL_inputGroupCall input = new TLRPC.TL_inputGroupCall();
            input.id = call.id;
            input.access_hash = call.access_hash;
            return input;
        }

        /** Participants joined, changed or left (updateGroupCallParticipants of this call). */
        public void processParticipantsUpdate(TLRPC.TL_updateGroupCallParticipants update) {
            for (TLRPC.GroupCallParticipant participant : update.participants) {
                long id = MessageObject.getPeerId(participant.peer);
                TLRPC.GroupCallParticipant old = participants.get(id);
                boolean left = participant instanceof TLRPC.TL_groupCallParticipant && ((TLRPC.TL_groupCallParticipant) participant).left;
                if (old != null) {
                    int index = sortedParticipants.indexOf(old);
                    if (left || index < 0) {
                        sortedParticipants.remove(old);
                        participants.remove(id);
                    } else {
                        sortedParticipants.set(index, participant);
                        participants.put(id, participant);
                        continue;
                    }
                }
                if (!left) {
                    participants.put(id, participant);
                    sortedParticipants.add(participant);
                }
            }
            updateVisibleVideoParticipants();
        }

        public boolean isEnded() {
            return call instanceof TLRPC.TL_groupCallDiscarded;
        }

        /** The participants' videos (camera, screen) to show, in the participants' order; rebuilt as they change. */
        public final java.util.ArrayList<VideoParticipant> visibleVideoParticipants = new java.util.ArrayList<>();
        /** The tile standing for videos that can't be shown (over the call's limit); null while all can. */
        public VideoParticipant videoNotAvailableParticipant;
        /** The participants speaking now, by peer id, as the media engine hears them. */
        public final android.util.LongSparseArray<TLRPC.GroupCallParticipant> currentSpeakingPeers = new android.util.LongSparseArray<>();

        /** A call planned for later that has not started. */
        public boolean isScheduled() {
            return call != null && call.schedule_date != 0;
        }

        /** Lists each participant's camera and screen video anew. */
        public void updateVisibleVideoParticipants() {
            visibleVideoParticipants.clear();
            for (TLRPC.GroupCallParticipant participant : sortedParticipants) {
                if (participant.presentation != null) {
                    visibleVideoParticipants.add(new VideoParticipant(participant, true));
                }
                if (participant.video != null) {
                    visibleVideoParticipants.add(new VideoParticipant(participant, false));
                }
            }
        }
    }

    /** One video of a group call participant: its camera or, presentation, its screen; aspectRatio once frames tell it (0 unknown). */
    public static class VideoParticipant {
        public final TLRPC.GroupCallParticipant participant;
        public final boolean presentation;
        public float aspectRatio;

        public VideoParticipant(TLRPC.GroupCallParticipant participant, boolean presentation) {
            this.participant = participant;
            this.presentation = presentation;
        }
    }
}
