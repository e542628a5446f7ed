package org.telegram.messenger;

import org.telegram.tgnet.TLRPC;

/**
 * Dialog ids: a user's dialog id is the user id (positive), a group's or channel's is minus the chat
 * id (negative), and a secret chat's is its encrypted-chat id with the top bit set, which sorts it
 * apart from both.
 */
public class DialogObject {

    private static final long ENCRYPTED_BIT = 0x4000000000000000L;

    public static boolean isEncryptedDialog(long dialogId) {
        return dialogId < 0 && (-dialogId & ENCRYPTED_BIT) != 0 && dialogId != Long.MIN_VALUE
                && !isVideoFlowId(dialogId) && !isChannelFlowId(dialogId);
    }

    public static long makeEncryptedDialogId(long chatId) {
        return -(ENCRYPTED_BIT | (chatId & 0xFFFFFFFFL));
    }

    public static int getEncryptedChatId(long dialogId) {
        return (int) (-dialogId & 0xFFFFFFFFL);
    }

    public static boolean isUserDialog(long dialogId) {
        return dialogId > 0;
    }

    public static boolean isChatDialog(long dialogId) {
        return dialogId < 0 && !isEncryptedDialog(dialogId);
    }

    /** The dialog id of a peer: the user id, or minus the chat or channel id. */
    public static long getPeerDialogId(TLRPC.Peer peer) {
        if (peer == null) {
            return 0;
        }
        if (peer.user_id != 0) {
            return peer.user_id;
        } else if (peer.chat_id != 0) {
            return -peer.chat_id;
        }
        return -peer.channel_id;
    }

    /** Until when (unix seconds) an emoji status lasts; 0 when it is no timed status. */
    public static int getEmojiStatusUntil(TLRPC.EmojiStatus emojiStatus) {
        if (emojiStatus instanceof TLRPC.TL_emojiStatus && emojiStatus.until > 0) {
            return emojiStatus.until;
        }
        return 0;
    }

    /** The chat list's virtual "video flow" dialog (videos of the chosen groups); it has no peer. */
    public static final long VIDEO_FLOW_DIALOG_ID = -9223372036854775807L;
    /** The chat list's virtual "channel flow" dialog (posts of the timeline's channels). */
    public static final long CHANNEL_FLOW_DIALOG_ID = -9223372036854775806L;

    public static boolean isVideoFlowId(long dialogId) {
        return dialogId == VIDEO_FLOW_DIALOG_ID;
    }

    public static boolean isChannelFlowId(long dialogId) {
        return dialogId == CHANNEL_FLOW_DIALOG_ID;
    }

    /**
     * Shows a user's or chat's avatar in imageView: the letters-on-colour avatar built from the
     * object's name (its title for a chat), the way dialog rows show it.
     */
    public static void setDialogPhotoTitle(org.telegram.ui.Components.BackupImageView imageView, org.telegram.tgnet.TLObject object) {
        if (imageView == null) {
            return;
        }
        imageView.setForUserOrChat(object, new org.telegram.ui.Components.AvatarDrawable());
    }

    /** A short name for a dialog: a user's first name (a secret chat's partner's), a chat's title. */
    public static String getShortName(long dialogId) {
        MessagesController controller = MessagesController.getInstance(UserConfig.selectedAccount);
        if (isEncryptedDialog(dialogId)) {
            TLRPC.EncryptedChat encryptedChat = controller.getEncryptedChat(getEncryptedChatId(dialogId));
            dialogId = encryptedChat == null ? 0 : encryptedChat.user_id;
        }
        if (dialogId >= 0) {
            TLRPC.User user = controller.getUser(dialogId);
            return user == null ? "" : UserObject.getFirstName(user);
        }
        TLRPC.Chat chat = controller.getChat(-dialogId);
        return chat == null ? "" : chat.title;
    }
}
