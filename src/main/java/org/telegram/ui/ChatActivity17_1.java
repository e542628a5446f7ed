package org.telegram.ui;

import org.telegram.messenger.MessagesStorage;

/**
 * The answer of the clear-history dialog opened from the chat's header menu (ChatActivity17):
 * the user confirmed, with or without "also for the other side"; the chat's history is cleared.
 */
class ChatActivity17_1 implements MessagesStorage.BooleanCallback {
    final ChatActivity17 menu;
    final boolean canDeleteChannel;

    ChatActivity17_1(ChatActivity17 menu, boolean canDeleteChannel) {
        this.menu = menu;
        this.canDeleteChannel = canDeleteChannel;
    }

    @Override
    public void run(boolean revoke) {
        menu.chatActivity.performHistoryClear(revoke, canDeleteChannel);
    }
}
