/*
 * Static fallbacks for ChatActivityInterface that ignore their arguments. Lookups return null, 0
 * or false, and the two void methods do nothing.
 */
package org.telegram.ui.Components;

import org.telegram.messenger.ChatObject;
import org.telegram.tgnet.TLRPC;

// Default implementations for ChatActivityInterface.
public abstract class ChatActivityInterfaceHelper {

    public static ChatObject.Call getGroupCall(ChatActivityInterface chatActivityInterface) { return null; }

    /**
     * Every call-state argument is discarded, so no call state is kept between calls.
     */
    public static void updateCallState(ChatActivityInterface chatActivityInterface, int currentCallState, int currentAccount, boolean animated, int currentGroupCallAccount, boolean currentChatInCall, int creatingChatInCall) { }

    /**
     * Returns 0 for both the dialog id and getTopicId. Callers cannot tell an unset id from a real
     * 0 through these defaults.
     */
    public static long getDialogId(ChatActivityInterface chatActivityInterface) { return 0; }

    public static TLRPC.User getCurrentUser(ChatActivityInterface chatActivityInterface) { return null; }

    public static TLRPC.Chat getCurrentChat(ChatActivityInterface chatActivityInterface) { return null; }

    /**
     * Returns false, as isInThreadMode and isSearchMode do, so the default describes a plain chat
     * with no thread, forum or search.
     */
    public static boolean isForum(ChatActivityInterface chatActivityInterface) { return false; }

    public static boolean isInThreadMode(ChatActivityInterface chatActivityInterface) { return false; }

    public static long getTopicId(ChatActivityInterface chatActivityInterface) { return 0; }

    public static boolean isSearchMode(ChatActivityInterface chatActivityInterface) { return false; }

    public static void refreshChatView(ChatActivityInterface chatActivityInterface) {}

}
