package org.telegram.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.Forum.ForumUtilities;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.TopicsSidePanel;

/**
 * The forum topics side panel of a forum group's chat: the header's Topics button slides it in
 * from the right; picking a topic opens the chat in that topic (its name under the title),
 * "All Messages" opens the whole group, New Topic asks for a name and creates one, the header
 * avatar opens the group's profile.
 */
public class ChatTopicsPanel implements TopicsSidePanel.Delegate {

    private static final int ID_TOPICS = 10;

    private final ChatActivity chat;
    private TopicsSidePanel panel;

    private ChatTopicsPanel(ChatActivity chat) {
        this.chat = chat;
    }

    /**
     * For a forum's chat: the content in a frame with the panel over it, and the Topics button in
     * the header. Any other chat keeps its content as it is.
     */
    public static View attach(ChatActivity chat, View content) {
        if (chat.currentChat == null || !chat.currentChat.forum || chat.getParentActivity() == null) {
            return content;
        }
        Context context = content.getContext();
        ChatTopicsPanel host = new ChatTopicsPanel(chat);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(content, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        host.panel = new TopicsSidePanel(context, chat.getCurrentAccount(), chat.getDialogId(), chat.getResourceProvider(), host);
        host.panel.setMenuAvailable(false);
        host.panel.setCurrentTopic(chat.topicId);
        frame.addView(host.panel, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        ActionBarMenuItem item = chat.getActionBar().createMenu().addItem(ID_TOPICS, LocaleController.getString(R.string.Topics));
        item.setOnClickListener(v -> host.toggle());
        TLRPC.TL_forumTopic topic = chat.topicId == 0 ? null
                : chat.getMessagesController().getTopicsController().findTopic(chat.currentChat.id, chat.topicId);
        if (topic != null) {
            chat.getActionBar().setSubtitle(topic.title);
        }
        if (chat.getMessagesController().getTopicsController().getTopics(chat.currentChat.id) == null) {
            chat.getMessagesController().getTopicsController().loadTopics(chat.currentChat.id);
        }
        return frame;
    }

    private void toggle() {
        if (panel.isOpen()) {
            panel.close();
        } else {
            panel.open();
        }
    }

    @Override
    public void onOpenMenu(View view) {
        // the chat's header has no overflow menu: the panel's menu button is hidden (setMenuAvailable)
    }

    @Override
    public void onOpenProfile() {
        panel.close();
        chat.openProfile();
    }

    /** Opens the chat in the picked topic (0: the whole group) in place of this one. */
    @Override
    public void onTopicSelected(long topicId) {
        if (topicId == chat.topicId) {
            return;
        }
        ChatActivity next = ChatActivity.of(chat.getDialogId());
        if (topicId != 0) {
            ForumUtilities.applyTopic(next, MessagesStorage.TopicKey.of(chat.getDialogId(), topicId));
        }
        chat.presentFragment(next, true);
    }

    @Override
    public boolean onTopicLongClick(TLRPC.TL_forumTopic topic, View view) {
        return false;
    }

    /** Asks for the new topic's name and creates it; the panel's list shows it once created. */
    @Override
    public void onNewTopic() {
        if (chat.getParentActivity() == null) {
            return;
        }
        EditTextBoldCursor field = new EditTextBoldCursor(chat.getParentActivity());
        field.setHint(LocaleController.getString(R.string.TopicsTitleHint));
        field.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(chat.getParentActivity());
        builder.setTitle(LocaleController.getString(R.string.NewTopic));
        builder.setView(field);
        builder.setPositiveButton(LocaleController.getString(R.string.TopicsCreate), (dialog, which) -> {
            String title = field.getText().toString().trim();
            if (!title.isEmpty()) {
                chat.getMessagesController().getTopicsController().createTopic(chat.currentChat.id, title, 0x6FB9F0, 0, null);
            }
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        chat.showDialog(builder.create());
    }

    @Override
    public void onProgressChanged(float progress) {
        // the header's Topics button stays as it is while the panel slides
    }

    @Override
    public void drawOverDim(Canvas canvas) {
        // nothing of the chat is drawn over the dim
    }

    @Override
    public int getButtonReserve() {
        return 0;
    }
}
