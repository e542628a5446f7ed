/*
 * Each method is an empty no-op that takes the delegate as self, so a delegate can call it for a
 * callback it does not handle.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

// Default implementations for ChatUsersActivity.ChatUsersActivityDelegate methods.
public abstract class ChatUsersDelegateDefaults {

    /**
     * Ignores both arguments, so calling it has no effect.
     */
    public static void onBanSelected(ChatUsersActivity.ChatUsersActivityDelegate self, long userId) {}

    public static void onAdminSelected(ChatUsersActivity.ChatUsersActivityDelegate self, long userId) {}

    public static void onUserSelected(ChatUsersActivity.ChatUsersActivityDelegate self, TLRPC.User user) {}

    public static void onParticipantsLoaded(ChatUsersActivity.ChatUsersActivityDelegate self, long chatId, TLObject response) {}

}
