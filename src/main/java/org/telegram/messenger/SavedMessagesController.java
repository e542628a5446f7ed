/*
 * The account's saved messages (the chat with itself).
 */
package org.telegram.messenger;

import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.INavigationLayout;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.LaunchActivity;

import java.util.ArrayList;
import java.util.List;

public class SavedMessagesController {

    /**
     * Opens the selected account's saved messages in the launch activity's fragment stack. With
     * clearBackStack the screens opened over the bottom one (the home) are closed first, so back
     * from the chat goes home; else the chat opens over the current screen.
     */
    public static void openSavedMessagesOnParentLayout(boolean clearBackStack) {
        LaunchActivity activity = LaunchActivity.instance;
        INavigationLayout layout = activity == null ? null : activity.getActionBarLayout();
        if (layout == null) {
            return;
        }
        ChatActivity chat = ChatActivity.of(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        if (!clearBackStack || layout.getFragmentStack().size() <= 1) {
            layout.presentFragment(chat);
            return;
        }
        List<BaseFragment> stack = new ArrayList<>(layout.getFragmentStack());
        for (int i = stack.size() - 2; i >= 1; i--) {
            layout.removeFragmentFromStack(stack.get(i));
        }
        layout.presentFragment(chat, true);
    }

    /** One peer's part of the saved messages: the messages saved from it (forwarded from it, or written there). */
    public static class SavedDialog {
        /** The peer the messages were saved from; the account's own id for what it wrote itself. */
        public long dialogId;
        /** The latest message of this part. */
        public MessageObject message;
        public int unreadCount;
        public boolean pinned;
        public int messagesCount;
    }

    private final int currentAccount;
    /** The parts, latest message first; filled by loadDialogs. */
    public final ArrayList<SavedDialog> allDialogs = new ArrayList<>();
    private boolean loading;
    private boolean loaded;

    public SavedMessagesController(int account) {
        currentAccount = account;
    }

    /**
     * Loads the saved messages (the chat with oneself) and groups them by the peer each was saved
     * from (fwd_from.saved_from_peer, else the forward's author, else oneself). Once loaded, only a
     * forced call loads again. Posts savedMessagesDialogsUpdate when the list changed.
     */
    public void loadDialogs(boolean force) {
        if (loading || (loaded && !force)) {
            return;
        }
        loading = true;
        long selfId = UserConfig.getInstance(currentAccount).getClientUserId();
        org.telegram.tgnet.TLRPC.TL_messages_getHistory req = new org.telegram.tgnet.TLRPC.TL_messages_getHistory();
        req.peer = MessagesController.getInstance(currentAccount).getInputPeer(selfId);
        req.limit = 100;
        org.telegram.tgnet.ConnectionsManager.getInstance(currentAccount).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            loading = false;
            if (!(response instanceof org.telegram.tgnet.TLRPC.messages_Messages)) {
                return;
            }
            loaded = true;
            org.telegram.tgnet.TLRPC.messages_Messages res = (org.telegram.tgnet.TLRPC.messages_Messages) response;
            MessagesController.getInstance(currentAccount).putUsers(res.users, false);
            MessagesController.getInstance(currentAccount).putChats(res.chats, false);
            allDialogs.clear();
            allDialogs.addAll(group(currentAccount, selfId, res.messages));
            NotificationCenter.getInstance(currentAccount).postNotificationName(NotificationCenter.savedMessagesDialogsUpdate);
        }));
    }

    /** The messages (newest first or in any order) grouped by saved-from peer, the part with the newest message first. */
    static ArrayList<SavedDialog> group(int account, long selfId, List<org.telegram.tgnet.TLRPC.Message> messages) {
        java.util.LinkedHashMap<Long, SavedDialog> byPeer = new java.util.LinkedHashMap<>();
        ArrayList<org.telegram.tgnet.TLRPC.Message> sorted = new ArrayList<>(messages);
        sorted.sort((a, b) -> Integer.compare(b.date, a.date) != 0 ? Integer.compare(b.date, a.date) : Integer.compare(b.id, a.id));
        for (org.telegram.tgnet.TLRPC.Message m : sorted) {
            long peer = selfId;
            if (m.fwd_from != null) {
                if (m.fwd_from.saved_from_peer != null) {
                    peer = DialogObject.getPeerDialogId(m.fwd_from.saved_from_peer);
                } else if (m.fwd_from.from_id != null) {
                    peer = DialogObject.getPeerDialogId(m.fwd_from.from_id);
                }
            }
            SavedDialog dialog = byPeer.get(peer);
            if (dialog == null) {
                dialog = new SavedDialog();
                dialog.dialogId = peer;
                dialog.message = new MessageObject(account, m, false);
                byPeer.put(peer, dialog);
            }
            dialog.messagesCount++;
        }
        return new ArrayList<>(byPeer.values());
    }
}
