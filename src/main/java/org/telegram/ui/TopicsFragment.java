package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.TopicsController;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

/**
 * The topics of a forum group (argument chat_id), latest activity first, as TopicsController pages
 * them in while the list scrolls. A tap opens the group's chat; a long press offers the topic's
 * link; "New topic" (for those who may create topics) asks for a name and opens one. The dialog
 * pickers also hand this fragment to their delegates when a topic was picked inside it.
 */
public class TopicsFragment extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int ID_NEW_TOPIC = -1;

    private long chatId;

    public TopicsFragment(Bundle args) {
        super();
        arguments = args;
    }

    private TopicsController topics() {
        return getMessagesController().getTopicsController();
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        chatId = arguments != null ? arguments.getLong("chat_id", 0) : 0;
        getNotificationCenter().addObserver(this, NotificationCenter.topicsDidLoaded);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewMessages);
        if (topics().getTopics(chatId) == null) {
            topics().loadTopics(chatId);
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.topicsDidLoaded);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveNewMessages);
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemLongClickListener(new TopicsItemLongClickListener(this));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
                if (manager instanceof LinearLayoutManager && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= listView.adapter.getItemCount() - 3
                        && !topics().endIsReached(chatId)) {
                    topics().loadTopics(chatId);
                }
            }
        });
        return view;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.topicsDidLoaded && args.length > 0 && args[0] instanceof Long && (Long) args[0] == chatId && listView != null) {
            listView.adapter.update(true);
        } else if (id == NotificationCenter.didReceiveNewMessages && (Long) args[0] == -chatId && !Boolean.TRUE.equals(args[2]) && listView != null) {
            // a new message is its topic's last one (General's when it names none), and that topic goes first
            ArrayList<TLRPC.TL_forumTopic> list = topics().getTopics(chatId);
            for (MessageObject messageObject : (ArrayList<MessageObject>) args[1]) {
                long topicId = MessageObject.getTopicId(currentAccount, messageObject.messageOwner, true);
                TLRPC.TL_forumTopic topic = topics().findTopic(chatId, topicId == 0 ? 1 : topicId);
                if (topic != null && list != null && messageObject.getId() > topic.top_message) {
                    topic.top_message = messageObject.getId();
                    topic.topMessage = messageObject.messageOwner;
                    list.remove(topic);
                    list.add(0, topic);
                }
            }
            listView.adapter.update(true);
        }
    }

    @Override
    public CharSequence getTitle() {
        TLRPC.Chat chat = getMessagesController().getChat(chatId);
        return chat != null ? chat.title : "";
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        TLRPC.Chat chat = getMessagesController().getChat(chatId);
        if (ChatObject.canCreateTopic(chat)) {
            items.add(UItem.asButton(ID_NEW_TOPIC, LocaleController.getString(R.string.TopicsNew)));
        }
        ArrayList<TLRPC.TL_forumTopic> list = topics().getTopics(chatId);
        if (list == null) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
            return;
        }
        for (TLRPC.TL_forumTopic topic : list) {
            UItem row = UItem.asButton(topic.id, topic.title);
            if (topic.topMessage != null && !TextUtils.isEmpty(topic.topMessage.message)) {
                row.subtext = LocaleController.formatString(R.string.TopicsLastMessage, topic.topMessage.message);
            }
            row.object = topic;
            items.add(row);
        }
        if (list.isEmpty()) {
            items.add(UItem.asShadow(LocaleController.getString(R.string.TopicsEmpty)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id == ID_NEW_TOPIC) {
            showCreateTopic();
        } else if (item.object instanceof TLRPC.TL_forumTopic) {
            ChatActivity chat = ChatActivity.of(-chatId);
            org.telegram.ui.Components.Forum.ForumUtilities.applyTopic(chat, org.telegram.messenger.MessagesStorage.TopicKey.of(-chatId, ((TLRPC.TL_forumTopic) item.object).id));
            presentFragment(chat);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return onItemLongClick(this, view, position, x, y);
    }

    private void showCreateTopic() {
        if (getParentActivity() == null) {
            return;
        }
        EditTextBoldCursor field = new EditTextBoldCursor(getParentActivity());
        field.setHint(LocaleController.getString(R.string.TopicsTitleHint));
        field.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.TopicsNew));
        builder.setView(field);
        builder.setPositiveButton(LocaleController.getString(R.string.TopicsCreate), (dialog, which) -> {
            String title = field.getText().toString().trim();
            if (!title.isEmpty()) {
                topics().createTopic(chatId, title, 0x6FB9F0, 0, null);
            }
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        showDialog(builder.create());
        field.requestFocus();
    }

    /**
     * A long press on a row (TopicsItemLongClickListener): on a topic it offers to copy the
     * topic's link (linkPrefix/username/topic, or linkPrefix/c/chat/topic for a private group).
     */
    public static boolean onItemLongClick(TopicsFragment fragment, View view, int position, float x, float y) {
        UItem item = fragment.listView == null ? null : fragment.listView.adapter.getItem(position);
        if (item == null || !(item.object instanceof TLRPC.TL_forumTopic) || fragment.getParentActivity() == null) {
            return false;
        }
        TLRPC.TL_forumTopic topic = (TLRPC.TL_forumTopic) item.object;
        TLRPC.Chat chat = fragment.getMessagesController().getChat(fragment.chatId);
        String username = ChatObject.getPublicUsername(chat);
        String link = "https://" + fragment.getMessagesController().linkPrefix + "/" + (username != null ? username : "c/" + fragment.chatId) + "/" + topic.id;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
        builder.setTitle(topic.title);
        builder.setMessage(link);
        builder.setPositiveButton(LocaleController.getString(R.string.TopicsCopyLink), (dialog, which) -> {
            if (AndroidUtilities.addToClipboard(link)) {
                org.telegram.ui.Components.BulletinFactory.of(fragment).createSimpleBulletin(0, LocaleController.getString(R.string.TopicsLinkCopied)).show();
            }
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        fragment.showDialog(builder.create());
        return true;
    }

    /** After a theme colour changed (TopicsThemeDelegate): the rows are bound again in the new colours. */
    public static void updateThemeColors(TopicsFragment fragment) {
        if (fragment.listView != null) {
            fragment.listView.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new TopicsThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /**
     * Switches a forum between its topics list and one chat of messages: from the chat, the topics
     * list of the same forum takes its place (the forum is then viewed as topics again).
     */
    public static void prepareToSwitchAnimation(ChatActivity chatActivity) {
        if (chatActivity.currentChat == null || !chatActivity.currentChat.forum) {
            return;
        }
        chatActivity.getMessagesController().getTopicsController().toggleViewForumAsMessages(chatActivity.currentChat.id, false);
        Bundle args = new Bundle();
        args.putLong("chat_id", chatActivity.currentChat.id);
        chatActivity.presentFragment(new TopicsFragment(args), true);
    }
}
