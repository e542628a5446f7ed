/*
 * The photo viewer's Forward action (the viewer's menu handler): it opens the chat list
 * as a picker and, once chats are picked, forwards the shown messages to each of them
 * (messages.forwardMessages from the messages' own chat), with the typed comment, if any, sent
 * first. When the viewer was opened from a chat, that chat shows the result; a single other chat
 * picked opens that chat. The viewer closes before the picker shows.
 */
package org.telegram.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;

import java.util.ArrayList;

public class PhotoViewerForwardAction {

    public final PhotoViewer viewer;

    public PhotoViewerForwardAction(PhotoViewer viewer) {
        this.viewer = viewer;
    }

    /** Opens the chat picker over parent for messages; chatActivity is the chat the viewer was opened from, or null. */
    public void openForward(BaseFragment parent, ArrayList<MessageObject> messages, ChatActivity chatActivity) {
        if (parent == null || messages == null || messages.isEmpty()) {
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        picker.setDelegate(chatActivity != null
                ? new PhotoViewerDialogsDelegate(this, messages, chatActivity)
                : new PhotoViewerDialogDelegate(this, messages));
        viewer.closePhoto(false);
        parent.presentFragment(picker);
    }

    public static boolean onDialogsSelected(PhotoViewerForwardAction owner, ArrayList list, DialogsActivity fragment, ArrayList dids, CharSequence message,
                                            boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        return onDialogsSelected(owner, list, null, fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment);
    }

    /** Forwards list (MessageObjects) to every picked dialog (TopicKeys); see the class comment. */
    public static boolean onDialogsSelected(PhotoViewerForwardAction owner, ArrayList list, ChatActivity chatActivity, DialogsActivity fragment, ArrayList dids, CharSequence message,
                                            boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty() || list == null || list.isEmpty()) {
            return false;
        }
        int account = fragment.getCurrentAccount();
        ArrayList<Long> targets = new ArrayList<>();
        for (Object key : dids) {
            if (key instanceof MessagesStorage.TopicKey) {
                targets.add(((MessagesStorage.TopicKey) key).dialogId);
            }
        }
        for (long did : targets) {
            if (!TextUtils.isEmpty(message)) {
                SendMessagesHelper.getInstance(account).sendMessage(SendMessagesHelper.SendMessageParams.of(message.toString(), did));
            }
            ArrayList<MessageObject> batch = new ArrayList<>();
            for (Object item : list) {
                if (item instanceof MessageObject) {
                    MessageObject messageObject = (MessageObject) item;
                    if (!batch.isEmpty() && batch.get(0).getDialogId() != messageObject.getDialogId()) {
                        forwardAll(batch, did, notify, account);
                        batch = new ArrayList<>();
                    }
                    batch.add(messageObject);
                }
            }
            if (!batch.isEmpty()) {
                forwardAll(batch, did, notify, account);
            }
        }
        if (targets.size() == 1 && (chatActivity == null || chatActivity.getDialogId() != targets.get(0))) {
            fragment.presentFragment(ChatActivity.of(targets.get(0)), true);
        } else {
            fragment.finishFragment();
            if (targets.size() > 1 && fragment.getParentActivity() != null) {
                Toast.makeText(fragment.getParentActivity(), LocaleController.formatString(R.string.ForwardedTo, nameOf(account, targets)), Toast.LENGTH_SHORT).show();
            }
        }
        return true;
    }

    private static String nameOf(int account, ArrayList<Long> dialogIds) {
        StringBuilder names = new StringBuilder();
        MessagesController controller = MessagesController.getInstance(account);
        for (long did : dialogIds) {
            TLRPC.User user = DialogObject.isUserDialog(did) ? controller.getUser(did) : null;
            TLRPC.Chat chat = DialogObject.isUserDialog(did) ? null : controller.getChat(-did);
            String name = user != null ? UserObject.getUserName(user) : chat != null ? chat.title : "";
            if (names.length() > 0) names.append(", ");
            names.append(name);
        }
        return names.toString();
    }

    /** messages.forwardMessages of messages (all from one chat, in order) to toDialogId in one request; the new messages come back as updates. */
    private static void forwardAll(ArrayList<MessageObject> messages, long toDialogId, boolean notify, int account) {
        MessagesController controller = MessagesController.getInstance(account);
        TLRPC.TL_messages_forwardMessages req = new TLRPC.TL_messages_forwardMessages();
        req.from_peer = controller.getInputPeer(messages.get(0).getDialogId());
        req.to_peer = controller.getInputPeer(toDialogId);
        for (MessageObject messageObject : messages) {
            req.id.add(messageObject.getId());
            req.random_id.add(Utilities.random.nextLong());
        }
        req.silent = !notify;
        ConnectionsManager.getInstance(account).sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                controller.processUpdates((TLRPC.Updates) response, false);
            }
            if (error != null) {
                AndroidUtilities.runOnUIThread(() -> Toast.makeText(org.telegram.messenger.ApplicationLoader.applicationContext, error.text, Toast.LENGTH_SHORT).show());
            }
        });
    }
}
