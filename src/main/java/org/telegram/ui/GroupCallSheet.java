/*
 * The sheet of a chat's group call. Only the member its handler calls is here: GroupCallSheetFilter
 * tells which peer ids belong to the call's own side (the chat itself, or the account's user).
 */
package org.telegram.ui;

import org.telegram.messenger.UserConfig;

public class GroupCallSheet {

    /** Whether id is the chat (as chat id or dialog id) or the account's own user. */
    public static boolean matchesId(int account, long chatId, Long id) {
        if (id == null) {
            return false;
        }
        return id == chatId || id == -chatId || id == UserConfig.getInstance(account).getClientUserId();
    }
}
