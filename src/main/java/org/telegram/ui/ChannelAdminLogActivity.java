package org.telegram.ui;

import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

/** A channel's or supergroup's recent actions (channels.getAdminLog): who did what, newest first. */
public class ChannelAdminLogActivity extends UniversalFragment {

    private final TLRPC.Chat currentChat;
    private ArrayList<TLRPC.TL_channelAdminLogEvent> events;

    public ChannelAdminLogActivity(TLRPC.Chat chat) {
        currentChat = chat;
    }

    @Override
    public boolean onFragmentCreate() {
        if (currentChat == null) {
            return false;
        }
        TLRPC.TL_channels_getAdminLog req = new TLRPC.TL_channels_getAdminLog();
        req.channel = getMessagesController().getInputChannel(currentChat.id);
        req.q = "";
        req.limit = 50;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            ArrayList<TLRPC.TL_channelAdminLogEvent> loaded = new ArrayList<>();
            if (error != null) {
                AlertsCreator.processError(currentAccount, error, this, req);
            }
            if (response instanceof TLRPC.TL_channels_adminLogResults) {
                TLRPC.TL_channels_adminLogResults res = (TLRPC.TL_channels_adminLogResults) response;
                getMessagesController().putUsers(res.users, false);
                getMessagesController().putChats(res.chats, false);
                loaded.addAll(res.events);
            }
            events = loaded;
            if (listView != null) {
                listView.adapter.update(true);
            }
        }));
        return super.onFragmentCreate();
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.EventLog);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (events == null) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
            return;
        }
        if (events.isEmpty()) {
            items.add(UItem.asShadow(LocaleController.getString(R.string.EventLogEmpty)));
            return;
        }
        for (TLRPC.TL_channelAdminLogEvent event : events) {
            if (!new AdminLogStringPredicate().test(event.action)) {
                continue;
            }
            TLRPC.User user = (TLRPC.User) new AdminLogUserFunction(this).apply(event.user_id);
            UItem row = UItem.asButton(0, (user != null ? UserObject.getUserName(user) + ": " : "") + event.action);
            row.subtext = LocaleController.formatDateChat(event.date);
            items.add(row);
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /** The user of a log entry by id (AdminLogUserFunction), or null when the account does not know them. */
    public static TLRPC.User findUser(ChannelAdminLogActivity activity, Long userId) {
        return userId == null ? null : activity.getMessagesController().getUser(userId);
    }

    /** Whether a log entry's action text is worth a row (AdminLogStringPredicate): not blank. */
    public static boolean isAdminLogFilter(String action) {
        return action != null && !action.trim().isEmpty();
    }

    /** The admin log's content view: its list, as in a chat. */
    public static class ChatActivityFragmentView extends ChatActivity.ChatActivityFragmentView {
        public ChatActivityFragmentView(android.content.Context context) {
            super(context);
        }
    }
}
