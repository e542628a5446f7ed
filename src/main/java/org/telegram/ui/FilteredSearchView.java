package org.telegram.ui;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;

/**
 * The messenger's search-results list of media, files, links and music. Only its helper for the
 * rows that show a message's file elsewhere (download lists, My Disk) is here.
 */
public class FilteredSearchView {

    private FilteredSearchView() {
    }

    /**
     * Where a message's file came from, for the second line of a file row: the chat's title, or
     * the user's name in a private chat; in a group, "sender → group" when the sender is a known
     * user. Empty when the dialog is not known. Callers pass type 0 (the row's line).
     */
    public static CharSequence createFromInfoString(MessageObject messageObject, int type) {
        if (messageObject == null || messageObject.messageOwner == null) {
            return "";
        }
        MessagesController controller = MessagesController.getInstance(messageObject.currentAccount);
        long dialogId = messageObject.getDialogId();
        if (dialogId > 0) {
            TLRPC.User user = controller.getUser(dialogId);
            return user == null ? "" : UserObject.getUserName(user);
        }
        TLRPC.Chat chat = controller.getChat(-dialogId);
        if (chat == null) {
            return "";
        }
        long senderId = messageObject.getSenderId();
        TLRPC.User sender = senderId > 0 ? controller.getUser(senderId) : null;
        if (sender != null) {
            return UserObject.getUserName(sender) + " \u2192 " + chat.title;
        }
        return chat.title == null ? "" : chat.title;
    }

    /** Told which filters fit the typed search: media filters, chats to search in, date tips, the archive. */
    public interface Delegate {
        void updateFiltersView(boolean showMediaFilters, java.util.ArrayList<Object> users, java.util.ArrayList<org.telegram.ui.Adapters.FiltersView.DateData> dates, boolean archive);
    }
}
