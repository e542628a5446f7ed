package org.telegram.ui.Components;

import org.telegram.messenger.ChatObject;
import org.telegram.tgnet.TLRPC;

/**
 * What a chat-like screen (a chat, a forum's topics) tells the views in its header: its dialog,
 * user or chat, topic, group call and modes. The default answers come from
 * ChatActivityInterfaceHelper.
 */
public interface ChatActivityInterface {

    default ChatObject.Call getGroupCall() {
        return ChatActivityInterfaceHelper.getGroupCall(this);
    }

    default void updateCallState(int currentCallState, int currentAccount, boolean animated, int currentGroupCallAccount, boolean currentChatInCall, int creatingChatInCall) {
        ChatActivityInterfaceHelper.updateCallState(this, currentCallState, currentAccount, animated, currentGroupCallAccount, currentChatInCall, creatingChatInCall);
    }

    default long getDialogId() {
        return ChatActivityInterfaceHelper.getDialogId(this);
    }

    default TLRPC.User getCurrentUser() {
        return ChatActivityInterfaceHelper.getCurrentUser(this);
    }

    default TLRPC.Chat getCurrentChat() {
        return ChatActivityInterfaceHelper.getCurrentChat(this);
    }

    default boolean isForum() {
        return ChatActivityInterfaceHelper.isForum(this);
    }

    default boolean isInThreadMode() {
        return ChatActivityInterfaceHelper.isInThreadMode(this);
    }

    default long getTopicId() {
        return ChatActivityInterfaceHelper.getTopicId(this);
    }

    default boolean isSearchMode() {
        return ChatActivityInterfaceHelper.isSearchMode(this);
    }

    default void refreshChatView() {
        ChatActivityInterfaceHelper.refreshChatView(this);
    }
}
