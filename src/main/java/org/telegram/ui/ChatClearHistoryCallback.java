package org.telegram.ui;

import org.telegram.messenger.MessagesStorage;

/**
 * The answer of the clear-history dialog opened from the chat's header menu (ChatHeaderMenuHandler):
 * the user confirmed, with or without "also for the other side"; the chat's history is cleared.
 */
class ChatClearHistoryCallback implements MessagesStorage.BooleanCallback {
    final ChatHeaderMenuHandler menu;
    final boolean canDeleteChannel;

    ChatClearHistoryCallback(ChatHeaderMenuHandler menu, boolean canDeleteChannel) {
        this.menu = menu;
        this.canDeleteChannel = canDeleteChannel;
    }

    @Override
    public void run(boolean revoke) {
        menu.chatActivity.performHistoryClear(revoke, canDeleteChannel);
    }
}
