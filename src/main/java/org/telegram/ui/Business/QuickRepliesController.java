package org.telegram.ui.Business;

import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;

import java.util.ArrayList;

/**
 * Per account: the business quick replies (named shortcuts, each a set of prepared messages) that
 * the account has; renaming and deleting go to the server and to the kept list.
 */
public class QuickRepliesController {

    private static final QuickRepliesController[] instances = new QuickRepliesController[UserConfig.MAX_ACCOUNT_COUNT];

    public static QuickRepliesController getInstance(int account) {
        synchronized (QuickRepliesController.class) {
            if (instances[account] == null) {
                instances[account] = new QuickRepliesController(account);
            }
            return instances[account];
        }
    }

    /** One quick reply: its id and shortcut name, and how many messages it holds. */
    public static class QuickReply {
        public int id;
        public String name;
        public int messagesCount;
    }

    private final int currentAccount;
    public final ArrayList<QuickReply> replies = new ArrayList<>();

    private QuickRepliesController(int account) {
        currentAccount = account;
    }

    public QuickReply findReply(int id) {
        for (QuickReply reply : replies) {
            if (reply.id == id) {
                return reply;
            }
        }
        return null;
    }

    /** Renames a quick reply (messages.editQuickReplyShortcut). */
    public void renameReply(int id, String name) {
        QuickReply reply = findReply(id);
        if (reply != null) {
            reply.name = name;
        }
        TLRPC.TL_messages_editQuickReplyShortcut req = new TLRPC.TL_messages_editQuickReplyShortcut();
        req.shortcut_id = id;
        req.shortcut = name;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
    }

    /** Deletes a quick reply with its messages (messages.deleteQuickReplyShortcut). */
    public void deleteReply(int id) {
        QuickReply reply = findReply(id);
        if (reply != null) {
            replies.remove(reply);
        }
        TLRPC.TL_messages_deleteQuickReplyShortcut req = new TLRPC.TL_messages_deleteQuickReplyShortcut();
        req.shortcut_id = id;
        ConnectionsManager.getInstance(currentAccount).sendRequest(req, null);
    }
}
