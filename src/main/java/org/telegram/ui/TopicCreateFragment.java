package org.telegram.ui;

import android.text.TextUtils;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

/**
 * A new topic of a forum: its name, then Create (channels.createForumTopic). The new topic opens
 * in the chat that asked for it (setOpenInChatActivity), else in a new chat screen. For an existing
 * topic the name is its new title (channels.editForumTopic) and the screen closes.
 */
public class TopicCreateFragment extends UniversalFragment {

    private static final int ID_CREATE = 1;

    private long chatId;
    private long topicId;
    private ChatActivity openInChatActivity;
    private EditTextBoldCursor nameField;

    /** For chat chatId: a new topic (topicId 0), or a change of topic topicId. */
    public static TopicCreateFragment create(long chatId, long topicId) {
        TopicCreateFragment fragment = new TopicCreateFragment();
        fragment.chatId = chatId;
        fragment.topicId = topicId;
        return fragment;
    }

    public TopicCreateFragment setOpenInChatActivity(ChatActivity chatActivity) {
        openInChatActivity = chatActivity;
        return this;
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.NewTopic);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        if (nameField == null) {
            nameField = new EditTextBoldCursor(getContext());
            nameField.setHint(LocaleController.getString(R.string.EnterTopicName));
            nameField.setPadding(AndroidUtilities.dp(21), AndroidUtilities.dp(12), AndroidUtilities.dp(21), AndroidUtilities.dp(12));
        }
        items.add(UItem.asCustom(nameField));
        items.add(UItem.asButton(ID_CREATE, LocaleController.getString(R.string.Done)));
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (item.id != ID_CREATE) {
            return;
        }
        String title = nameField.getText() == null ? "" : nameField.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            AndroidUtilities.shakeViewSpring(nameField);
            return;
        }
        if (topicId != 0) {
            TLRPC.TL_channels_editForumTopic req = new TLRPC.TL_channels_editForumTopic();
            req.channel = getMessagesController().getInputChannel(chatId);
            req.topic_id = (int) topicId;
            req.title = title;
            req.flags |= 1;
            getConnectionsManager().sendRequest(req, (response, error) -> {
                if (response instanceof TLRPC.Updates) {
                    getMessagesController().processUpdates((TLRPC.Updates) response, false);
                    AndroidUtilities.runOnUIThread(() -> {
                        TLRPC.TL_forumTopic topic = getMessagesController().getTopicsController().findTopic(chatId, topicId);
                        if (topic != null) {
                            topic.title = title;
                        }
                        finishFragment();
                    });
                }
            });
            return;
        }
        getMessagesController().getTopicsController().createTopic(chatId, title, 0, 0, topic -> AndroidUtilities.runOnUIThread(() -> {
            if (topic == null) {
                return;
            }
            if (openInChatActivity != null) {
                openInChatActivity.topicId = topic.id;
                finishFragment();
            } else {
                ChatActivity chat = ChatActivity.of(-chatId);
                chat.topicId = topic.id;
                presentFragment(chat, true);
            }
        }));
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
