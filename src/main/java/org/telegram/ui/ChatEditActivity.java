package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;

import java.util.ArrayList;

/**
 * The edit screen of a group or channel ("chat_id" argument): its name and description, saved by
 * Done (messages.editChatTitle or channels.editTitle, messages.editChatAbout), and for a channel or
 * supergroup the rows to its type (public link or private), its linked discussion and its
 * administrators and members.
 */
public class ChatEditActivity extends HandlerHostFragment {

    private static final int ID_TYPE = 1;
    private static final int ID_LINK = 2;
    private static final int ID_ADMINS = 3;
    private static final int ID_MEMBERS = 4;

    public long chatId;
    public TLRPC.Chat currentChat;
    public TLRPC.ChatFull info;
    public EditTextBoldCursor nameField;
    public EditTextBoldCursor descriptionField;
    private boolean saving;

    public ChatEditActivity(Bundle args) {
        super(R.string.ChatEditTitle);
        arguments = args;
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments == null ? 0 : arguments.getLong("chat_id", 0);
        currentChat = getMessagesController().getChat(chatId);
        if (currentChat == null || !super.onFragmentCreate()) {
            return false;
        }
        info = getMessagesController().getChatFull(chatId);
        TLObject req;
        if (ChatObject.isChannel(currentChat)) {
            TLRPC.TL_channels_getFullChannel full = new TLRPC.TL_channels_getFullChannel();
            full.channel = getMessagesController().getInputChannel(chatId);
            req = full;
        } else {
            TLRPC.TL_messages_getFullChat full = new TLRPC.TL_messages_getFullChat();
            full.chat_id = chatId;
            req = full;
        }
        int reqId = getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (response instanceof TLRPC.TL_messages_chatFull) {
                info = ((TLRPC.TL_messages_chatFull) response).full_chat;
                getMessagesController().putChatFull(info);
                if (descriptionField != null && descriptionField.length() == 0 && info.about != null) {
                    descriptionField.setText(info.about);
                }
                updateRows();
            }
        }));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getConnectionsManager().cancelRequestsForGuid(classGuid);
        super.onFragmentDestroy();
    }

    @Override
    public View createView(Context context) {
        nameField = field(context, LocaleController.getString(ChatObject.isChannelAndNotMegaGroup(currentChat) ? R.string.EnterChannelName : R.string.GroupCreateNameHint), false, currentChat.title);
        nameField.setEnabled(ChatObject.canChangeChatInfo(currentChat));
        descriptionField = field(context, LocaleController.getString(R.string.DescriptionPlaceholder), true, info != null && info.about != null ? info.about : "");
        descriptionField.setEnabled(nameField.isEnabled());
        View view = super.createView(context);
        addDoneItem(() -> save());
        return view;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asCustom(nameField));
        items.add(UItem.asCustom(descriptionField));
        items.add(UItem.asShadow(null));
        if (!ChatObject.isChannel(currentChat)) {
            return;
        }
        boolean broadcast = ChatObject.isChannelAndNotMegaGroup(currentChat);
        if (currentChat.creator) {
            items.add(row(ID_TYPE, LocaleController.getString(broadcast ? R.string.ChannelTypeRow : R.string.GroupTypeRow),
                    LocaleController.getString(ChatObject.isPublic(currentChat) ? R.string.TypePublic : R.string.TypePrivate)));
        }
        if (broadcast || info != null && info.linked_chat_id != 0) {
            TLRPC.Chat linked = info == null || info.linked_chat_id == 0 ? null : getMessagesController().getChat(info.linked_chat_id);
            items.add(row(ID_LINK, LocaleController.getString(R.string.ChatLinkTitle),
                    linked != null ? linked.title : LocaleController.getString(R.string.ChatLinkNone)));
        }
        items.add(UItem.asShadow(null));
        items.add(UItem.asButton(ID_ADMINS, LocaleController.getString(R.string.ChannelAdministrators)));
        items.add(UItem.asButton(ID_MEMBERS, LocaleController.getString(broadcast ? R.string.ChannelSubscribers : R.string.ChannelMembers)));
    }

    /** A row with its value on the right. */
    static UItem row(int id, CharSequence text, CharSequence value) {
        UItem item = UItem.asButton(id, text);
        item.subtext = value;
        return item;
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        Bundle args = new Bundle();
        args.putLong("chat_id", chatId);
        if (item.id == ID_TYPE) {
            presentFragment(new ChatEditTypeActivity(args));
        } else if (item.id == ID_LINK) {
            presentFragment(new ChatLinkActivity(args));
        } else if (item.id == ID_ADMINS || item.id == ID_MEMBERS) {
            presentFragment(new ChatUsersActivity(chatId, item.id == ID_ADMINS ? ChatUsersActivity.TYPE_ADMIN : ChatUsersActivity.TYPE_USERS));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRows();
    }

    /** The rows again, with the type and linked chat as they are now. */
    private void updateRows() {
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    /**
     * Done: a changed name and a changed description go to the server, each with its request; when
     * all answered the screen closes, or the first refusal shows.
     */
    public void save() {
        if (saving) {
            return;
        }
        String title = nameField.getText().toString().trim();
        String about = descriptionField.getText().toString().trim();
        String oldAbout = info != null && info.about != null ? info.about : "";
        ArrayList<TLObject> requests = new ArrayList<>();
        if (!title.equals(currentChat.title)) {
            if (ChatObject.isChannel(currentChat)) {
                TLRPC.TL_channels_editTitle req = new TLRPC.TL_channels_editTitle();
                req.channel = getMessagesController().getInputChannel(chatId);
                req.title = title;
                requests.add(req);
            } else {
                TLRPC.TL_messages_editChatTitle req = new TLRPC.TL_messages_editChatTitle();
                req.chat_id = chatId;
                req.title = title;
                requests.add(req);
            }
        }
        if (!about.equals(oldAbout)) {
            TLRPC.TL_messages_editChatAbout req = new TLRPC.TL_messages_editChatAbout();
            req.peer = getMessagesController().getInputPeer(-chatId);
            req.about = about;
            requests.add(req);
        }
        if (requests.isEmpty()) {
            finishFragment();
            return;
        }
        saving = true;
        int[] pending = {requests.size()};
        TLRPC.TL_error[] firstError = {null};
        for (TLObject request : requests) {
            getConnectionsManager().sendRequest(request, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    if (firstError[0] == null) {
                        firstError[0] = error;
                        AlertsCreator.processError(currentAccount, error, this, request);
                    }
                } else if (response instanceof TLRPC.Updates) {
                    getMessagesController().putChats(((TLRPC.Updates) response).chats, false);
                    getNotificationCenter().postNotificationName(NotificationCenter.updateInterfaces, org.telegram.messenger.MessagesController.UPDATE_MASK_NAME);
                    getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
                } else if (request instanceof TLRPC.TL_messages_editChatAbout && info != null) {
                    info.about = about;
                }
                if (--pending[0] == 0) {
                    saving = false;
                    if (firstError[0] == null) {
                        finishFragment();
                    }
                }
            }));
        }
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatEditThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatEditActivity activity) {
        rebind(activity);
    }
}
