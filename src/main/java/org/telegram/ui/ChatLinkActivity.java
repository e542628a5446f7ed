package org.telegram.ui;

import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;

import java.util.ArrayList;

/**
 * The discussion of a channel, or the channel of a discussion group ("chat_id" argument): the
 * chat linked now with a row to unlink it, or, for a channel without one, the supergroups of the
 * account's chats it administers to pick from (channels.setDiscussionGroup).
 */
public class ChatLinkActivity extends HandlerHostFragment {

    private static final int ID_UNLINK = -2;

    public long chatId;
    public TLRPC.Chat currentChat;
    public TLRPC.ChatFull info;

    public ChatLinkActivity(Bundle args) {
        super(R.string.ChatLinkTitle);
        arguments = args;
    }

    @Override
    public boolean onFragmentCreate() {
        chatId = arguments == null ? 0 : arguments.getLong("chat_id", 0);
        currentChat = getMessagesController().getChat(chatId);
        info = getMessagesController().getChatFull(chatId);
        return ChatObject.isChannel(currentChat) && info != null && super.onFragmentCreate();
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        TLRPC.Chat linked = info.linked_chat_id == 0 ? null : getMessagesController().getChat(info.linked_chat_id);
        if (linked != null) {
            items.add(UItem.asButton(0, linked.title));
            items.add(UItem.asShadow(null));
            items.add(UItem.asButton(ID_UNLINK, LocaleController.getString(R.string.ChatLinkUnlink)));
            return;
        }
        items.add(UItem.asHeader(LocaleController.getString(R.string.ChatLinkPickGroup)));
        for (TLRPC.Dialog dialog : getMessagesController().allDialogs) {
            TLRPC.Chat chat = dialog.id < 0 ? getMessagesController().getChat(-dialog.id) : null;
            if (ChatObject.isChannelAndNotMegaGroup(currentChat) && chat != null && chat.megagroup && ChatObject.hasAdminRights(chat)) {
                UItem row = UItem.asButton(1, chat.title);
                row.object = chat;
                items.add(row);
            }
        }
        items.add(UItem.asShadow(items.size() == 1 ? LocaleController.getString(R.string.ChatLinkNoGroups) : null));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id != ID_UNLINK && !(item.object instanceof TLRPC.Chat)) {
            return;
        }
        TLRPC.Chat group = (TLRPC.Chat) item.object;
        boolean broadcast = ChatObject.isChannelAndNotMegaGroup(currentChat);
        long channelId = broadcast ? chatId : info.linked_chat_id;
        TLRPC.TL_channels_setDiscussionGroup req = new TLRPC.TL_channels_setDiscussionGroup();
        req.broadcast = getMessagesController().getInputChannel(channelId);
        req.group = group != null ? getMessagesController().getInputChannel(group.id) : new TLRPC.TL_inputChannelEmpty();
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                AlertsCreator.processError(currentAccount, error, this, req);
                return;
            }
            long groupId = group != null ? group.id : broadcast ? info.linked_chat_id : chatId;
            TLRPC.ChatFull channelFull = getMessagesController().getChatFull(channelId);
            TLRPC.ChatFull groupFull = getMessagesController().getChatFull(groupId);
            if (channelFull != null) {
                channelFull.linked_chat_id = group != null ? group.id : 0;
            }
            if (groupFull != null) {
                groupFull.linked_chat_id = group != null ? channelId : 0;
            }
            info.linked_chat_id = group != null ? group.id : 0;
            listView.adapter.update(true);
        }));
    }

    @Override
    ThemeDescription.ThemeDescriptionDelegate themeDelegate() {
        return new ChatLinkThemeDelegate(this);
    }

    public static void onThemeColorSet(ChatLinkActivity activity) {
        rebind(activity);
    }
}
