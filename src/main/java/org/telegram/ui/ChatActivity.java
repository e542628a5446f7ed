package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.BulletinFactory;
import org.telegram.ui.Components.EditTextBoldCursor;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;

import java.util.ArrayList;

/**
 * One chat: its history from the server (newest at the bottom, older pages loaded while
 * scrolling up), a text field with a send button, and new messages as they arrive.
 *
 * Arguments: user_id (a private chat), chat_id (a group or channel, positive id), or enc_id.
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    private static final int PAGE_SIZE = 30;

    /** The loaded messages, newest first (the list is drawn bottom up). */
    public final ArrayList<MessageObject> messages = new ArrayList<>();
    public TLRPC.User currentUser;
    public TLRPC.Chat currentChat;
    private long dialogId;
    private boolean loading;
    private boolean endReached;
    private int minMessageId = Integer.MAX_VALUE;

    private RecyclerListView chatListView;
    private LinearLayoutManager chatLayoutManager;
    private ChatAdapter chatAdapter;
    private org.telegram.ui.Components.EditTextCaption messageEditText;
    private TextView sendButton;
    /** Shown above the field while a reply or an edit is pending; a tap on it cancels that. */
    private TextView replyPanel;
    private MessageObject replyingMessageObject;
    private MessageObject editingMessageObject;
    /** A message to open the chat at: older pages load until it is in, then the list scrolls to it. */
    public int highlightMessageId;

    public ChatActivity(Bundle args) {
        super(args);
    }

    /** A chat screen for a dialog id (a user's id, or minus a chat's id). */
    public static ChatActivity of(long dialogId) {
        Bundle args = new Bundle();
        if (DialogObject.isEncryptedDialog(dialogId)) {
            args.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId));
        } else if (DialogObject.isUserDialog(dialogId)) {
            args.putLong("user_id", dialogId);
        } else {
            args.putLong("chat_id", -dialogId);
        }
        return new ChatActivity(args);
    }

    @Override
    public boolean onFragmentCreate() {
        long userId = arguments == null ? 0 : arguments.getLong("user_id", 0);
        long chatId = arguments == null ? 0 : arguments.getLong("chat_id", 0);
        int encId = arguments == null ? 0 : arguments.getInt("enc_id", 0);
        if (userId != 0) {
            currentUser = getMessagesController().getUser(userId);
            if (currentUser == null) {
                return false;
            }
            dialogId = userId;
        } else if (chatId != 0) {
            currentChat = getMessagesController().getChat(chatId);
            if (currentChat == null) {
                return false;
            }
            dialogId = -chatId;
        } else if (encId != 0) {
            dialogId = DialogObject.makeEncryptedDialogId(encId);
        } else {
            return false;
        }
        super.onFragmentCreate();
        if (highlightMessageId == 0 && arguments != null) {
            highlightMessageId = arguments.getInt("message_id", 0);
        }
        chatMode = arguments.getInt("chatMode", 0);
        getNotificationCenter().addObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().addObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().addObserver(this, NotificationCenter.loadingMessagesFailed);
        getNotificationCenter().addObserver(this, NotificationCenter.messageSendError);
        getNotificationCenter().addObserver(this, NotificationCenter.messageFilterConfigChanged);
        getNotificationCenter().addObserver(this, NotificationCenter.didUpdatePollResults);
        observeTranslation(true);
        if (currentChat != null && chatMode != MODE_SCHEDULED) {
            // a web page opened over the chat (its bot's pages) asks for its pinned messages
            com.lanmerex.TmExApp.ext.NexusChatPinnedMsgHelper.INSTANCE.addChatPinnedMsgGetter(currentChat.id, this::getPinnedMessagesForPage);
        }
        if (currentUser != null) {
            // the chat's theme is in the user's full info
            getMessagesController().loadFullUser(currentUser, classGuid, true, full -> {
                userInfo = full;
                if (full != null) {
                    org.telegram.messenger.ChatThemeController.getInstance(currentAccount).getTheme(dialogId, full.theme_emoticon, new ThemeResultCallback(this));
                }
            });
        }
        if (arguments != null && arguments.getBoolean("historyPreloaded", false)) {
            loading = true;
        } else {
            loadMore();
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.messagesDidLoad);
        getNotificationCenter().removeObserver(this, NotificationCenter.didReceiveNewMessages);
        getNotificationCenter().removeObserver(this, NotificationCenter.loadingMessagesFailed);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageSendError);
        getNotificationCenter().removeObserver(this, NotificationCenter.messageFilterConfigChanged);
        getNotificationCenter().removeObserver(this, NotificationCenter.didUpdatePollResults);
        observeTranslation(false);
        if (currentChat != null && chatMode != MODE_SCHEDULED) {
            com.lanmerex.TmExApp.ext.NexusChatPinnedMsgHelper.INSTANCE.removeChatPinnedMsgGetter(currentChat.id);
        }
        getNotificationCenter().removeObserver(this, NotificationCenter.chatSearchResultsAvailable);
        getConnectionsManager().cancelRequestsForGuid(classGuid);
        if (riskPromptController != null) {
            riskPromptController.destroy();
        }
        super.onFragmentDestroy();
    }

    public long getDialogId() {
        return dialogId;
    }

    /** Asks for the page of history older than the oldest loaded message. */
    private void loadMore() {
        if (loading || endReached) {
            return;
        }
        loading = true;
        if (chatMode == MODE_SCHEDULED) {
            loadScheduled();
            return;
        }
        int maxId = messages.isEmpty() ? 0 : minMessageId;
        if (threadMessageObject != null || topicId != 0) {
            loadThreadPage(maxId == Integer.MAX_VALUE ? 0 : maxId);
            return;
        }
        getMessagesController().loadMessages(dialogId, 0, false, PAGE_SIZE, maxId, 0, false, 0, classGuid, 0, 0, 0, 0, 0, 0, 0, 0, true, 0, true);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonDrawable(new BackDrawable(false));
        if (currentUser != null) {
            actionBar.setTitle(UserObject.isUserSelf(currentUser) ? LocaleController.getString(R.string.SavedMessages) : UserObject.getUserName(currentUser));
        } else if (currentChat != null) {
            actionBar.setTitle(currentChat.title);
        }
        createHeaderMenu(context);

        if (actionBar.getTitleTextView() != null) {
            actionBar.getTitleTextView().setOnClickListener(v -> openProfile());
        }

        LinearLayout contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));

        chatListView = new RecyclerListView(context, getResourceProvider());
        chatLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true);
        chatListView.setLayoutManager(chatLayoutManager);
        chatAdapter = new ChatAdapter();
        chatListView.setAdapter(chatAdapter);
        chatListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (chatLayoutManager.findLastVisibleItemPosition() >= messages.size() - 5) {
                    loadMore();
                }
            }
        });
        contentView.addView(chatListView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f, 0, 0, 0, 0));

        replyPanel = new TextView(context);
        replyPanel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        replyPanel.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        replyPanel.setSingleLine(true);
        replyPanel.setEllipsize(TextUtils.TruncateAt.END);
        replyPanel.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(6), AndroidUtilities.dp(12), AndroidUtilities.dp(6));
        replyPanel.setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground));
        replyPanel.setVisibility(View.GONE);
        replyPanel.setOnClickListener(v -> {
            if (editingMessageObject != null) {
                messageEditText.setText("");
            }
            forwardingMessages = null;
            setReplyOrEdit(null, null);
            pollAddOptionModeClose();
        });
        contentView.addView(replyPanel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0, 0, 0, 0));

        LinearLayout inputPanel = new LinearLayout(context);
        inputPanel.setOrientation(LinearLayout.HORIZONTAL);
        inputPanel.setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground));
        messageEditText = new org.telegram.ui.Components.EditTextCaption(context);
        messageEditText.setHint(LocaleController.getString(R.string.TypeMessage));
        messageEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        messageEditText.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        messageEditText.setMaxLines(6);
        inputPanel.addView(messageEditText, LayoutHelper.createLinear(0, LayoutHelper.WRAP_CONTENT, 1f, Gravity.CENTER_VERTICAL, 12, 4, 4, 4));
        sendButton = new TextView(context);
        sendButton.setText(LocaleController.getString(R.string.Send));
        sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        sendButton.setTypeface(AndroidUtilities.bold());
        sendButton.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        sendButton.setGravity(Gravity.CENTER);
        sendButton.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
        sendButton.setOnClickListener(v -> sendMessage());
        sendButton.setOnLongClickListener(v -> openScheduleSend());
        inputPanel.addView(sendButton, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48, 0f, Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
        inputPanel.addView(createRecordButton(context), LayoutHelper.createLinear(48, 48, 0f, Gravity.CENTER_VERTICAL, 0, 0, 4, 0));
        inputPanel.addView(createPreTranslateButton(context), 1, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, 48, 0f, Gravity.CENTER_VERTICAL, 0, 0, 0, 0));
        contentView.addView(inputPanel, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0, 0, 0, 0));
        if (forwardingMessages != null) {
            setReplyOrEdit(null, null);
        }
        addTranslateBar(contentView);
        addRiskBanner(contentView);
        addScheduledEntry(contentView, inputPanel);
        addInlineResultsPanel(contentView, inputPanel);
        return fragmentView = ChatTopicsPanel.attach(this, contentView);
    }

    /**
     * Sends the typed text (trimmed; nothing for blank text) and empties the field: as a new message
     * (replying to the message picked with Reply, if any), or as the new text of the message picked with Edit.
     */
    private void sendMessage() {
        CharSequence text = messageEditText.getText();
        if (pollAddOptionMode) {
            sendPollOption(text);
            return;
        }
        if (forwardingMessages != null) {
            sendForwardPanel(text);
            return;
        }
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        if (editingMessageObject != null) {
            editMessage(editingMessageObject, text.toString().trim());
        } else if (replyingMessageObject != null) {
            SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of(text.toString().trim(), dialogId,
                    replyingMessageObject, null, null, false, null, null, null, true, 0, 0, null, false));
        } else if (threadMessageObject != null) {
            SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of(text.toString().trim(), dialogId,
                    threadMessageObject, threadMessageObject, null, false, null, null, null, true, 0, 0, null, false));
        } else if (topicId > 1) {
            // in a forum topic (but General, 1) a message replies to the one that opened the topic
            TLRPC.TL_message top = new TLRPC.TL_message();
            top.id = (int) topicId;
            SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of(text.toString().trim(), dialogId,
                    new MessageObject(currentAccount, top, false), null, null, false, null, null, null, true, 0, 0, null, false));
        } else {
            SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of(text.toString().trim(), dialogId));
        }
        if (richTranslateController != null) {
            richTranslateController.onMessageSent(text, currentAccount);
        }
        messageEditText.setText("");
        setReplyOrEdit(null, null);
    }

    /** Sets the pending reply or edit (at most one of them) and shows its message's text above the field. */
    private void setReplyOrEdit(MessageObject replyTo, MessageObject editing) {
        replyingMessageObject = replyTo;
        editingMessageObject = editing;
        MessageObject shown = editing != null ? editing : replyTo;
        if (shown == null && forwardingMessages != null) {
            replyPanel.setText(LocaleController.getString(R.string.Forward) + ": " + forwardingMessages.size());
            replyPanel.setVisibility(View.VISIBLE);
        } else if (shown == null) {
            replyPanel.setVisibility(View.GONE);
        } else {
            replyPanel.setText(LocaleController.getString(editing != null ? R.string.Edit : R.string.Reply) + ": " + shown.messageText);
            replyPanel.setVisibility(View.VISIBLE);
        }
    }

    /** Own messages can be edited; messages in channels are not deleted from here (the server takes private chats and groups). */
    private boolean canEdit(MessageObject messageObject) {
        return messageObject.isOut() && messageObject.getId() > 0;
    }

    private boolean canDelete(MessageObject messageObject) {
        return messageObject.getId() > 0 && (currentChat == null || !ChatObject.isChannel(currentChat));
    }

    /** The long-press menu of a message: Reply, Edit (own messages only), Delete and Message details. */
    private void showMessageMenu(MessageObject messageObject) {
        if (getParentActivity() == null) {
            return;
        }
        if (chatMode == MODE_SCHEDULED) {
            showScheduledMenu(messageObject);
            return;
        }
        LinearLayout items = new LinearLayout(getParentActivity());
        items.setOrientation(LinearLayout.VERTICAL);
        AlertDialog[] dialog = new AlertDialog[1];
        addMenuItem(items, R.string.Reply, () -> setReplyOrEdit(messageObject, null), dialog);
        if (messageObject.getId() > 0) {
            addMenuItem(items, R.string.Select, () -> toggleSelected(messageObject), dialog);
        }
        if (messageObject.getId() > 0) {
            addMenuItem(items, R.string.Forward, () -> openForwardPicker(messageObject), dialog);
        }
        if (messageObject.getId() > 0 && app.menu.RepeatMenuHelper.INSTANCE.isRepeatEnabled()) {
            addMenuItem(items, R.string.RepeatMsg, () -> repeatMessage(messageObject), dialog);
        }
        if (new com.lanmerex.mydisk.MyDiskManager().canShowSaveMyDiskItem(messageObject, null)) {
            addMenuItem(items, R.string.save_to_my_disk, () -> saveToMyDisk(messageObject), dialog);
        }
        if (canEdit(messageObject)) {
            addMenuItem(items, R.string.Edit, () -> {
                setReplyOrEdit(null, messageObject);
                messageEditText.setText(messageObject.messageText);
                messageEditText.setSelection(messageEditText.length());
            }, dialog);
        }
        if (canDelete(messageObject)) {
            addMenuItem(items, R.string.Delete, () -> deleteMessage(messageObject), dialog);
        }
        if (messageObject.getId() > 0) {
            addMenuItem(items, R.string.MessageDetail, () -> openMessageDetail(messageObject), dialog);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity(), getResourceProvider());
        builder.setView(items);
        dialog[0] = builder.create();
        messageMenu.dialog = dialog[0];
        showDialog(dialog[0]);
    }

    private void addMenuItem(LinearLayout items, int textRes, Runnable action, AlertDialog[] dialog) {
        TextView item = new TextView(items.getContext());
        item.setText(LocaleController.getString(textRes));
        item.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        item.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(AndroidUtilities.dp(24), 0, AndroidUtilities.dp(24), 0);
        item.setOnClickListener(v -> {
            if (dialog[0] != null) {
                dialog[0].dismiss();
            }
            action.run();
        });
        items.addView(item, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
    }

    /** messages.editMessage; on success the bubble shows the text the server now holds, else the error as a bulletin. */
    private void editMessage(MessageObject messageObject, String text) {
        TLRPC.TL_messages_editMessage req = new TLRPC.TL_messages_editMessage();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.id = messageObject.getId();
        req.message = text;
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                if (fragmentView != null) {
                    BulletinFactory.of(this).showForError(error);
                }
                return;
            }
            TLRPC.Updates updates = (TLRPC.Updates) response;
            ArrayList<TLRPC.Update> list = new ArrayList<>(updates.updates);
            if (updates.update != null) {
                list.add(updates.update);
            }
            for (TLRPC.Update update : list) {
                if (update instanceof TLRPC.TL_updateEditMessage && update.message != null) {
                    int index = indexOf(update.message.id);
                    if (index >= 0) {
                        messages.set(index, new MessageObject(currentAccount, update.message, false));
                        if (chatAdapter != null) {
                            chatAdapter.notifyItemChanged(index);
                        }
                        updateDialogTopMessage(messages.get(index));
                    }
                }
            }
        }));
    }

    /** messages.deleteMessages (for everyone); on success the bubble goes away, else the error as a bulletin. */
    private void deleteMessage(MessageObject messageObject) {
        TLRPC.TL_messages_deleteMessages req = new TLRPC.TL_messages_deleteMessages();
        req.revoke = true;
        req.id.add(messageObject.getId());
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (error != null) {
                if (fragmentView != null) {
                    BulletinFactory.of(this).showForError(error);
                }
                return;
            }
            onMessagesDeleted(new ArrayList<>(req.id));
        }));
    }

    /** A tap on the header: the profile of the user, group or channel of this chat. */
    public void openProfile() {
        if (currentUser != null || currentChat != null) {
            presentFragment(ProfileActivity.of(dialogId));
        }
    }

    /** Forward: the chat list as a picker; the picked chat gets the message (messages.forwardMessages). */
    private void openForwardPicker(MessageObject messageObject) {
        ArrayList<MessageObject> one = new ArrayList<>();
        one.add(messageObject);
        openForwardPicker(one);
    }

    /** The chat list as a picker; each picked chat gets the messages (oldest first); a selection then ends. */
    private void openForwardPicker(ArrayList<MessageObject> toForward) {
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        picker.setDelegate((fragment, dids, message, param, notify, scheduleDate, scheduleRepeatPeriod, topicsFragment) -> {
            for (org.telegram.messenger.MessagesStorage.TopicKey key : dids) {
                for (MessageObject messageObject : toForward) {
                    forwardMessage(messageObject, key.dialogId, notify);
                }
            }
            clearSelectionMode();
            fragment.finishFragment();
            return true;
        });
        presentFragment(picker);
    }

    /**
     * Sends messages.forwardMessages for one message to one dialog; the new message comes back as
     * an update (shown in that chat, here too if it is this chat), an error as a bulletin.
     */
    public void forwardMessage(MessageObject messageObject, long toDialogId, boolean notify) {
        TLRPC.TL_messages_forwardMessages req = new TLRPC.TL_messages_forwardMessages();
        req.from_peer = getMessagesController().getInputPeer(dialogId);
        req.to_peer = getMessagesController().getInputPeer(toDialogId);
        req.id.add(messageObject.getId());
        req.random_id.add(org.telegram.messenger.Utilities.random.nextLong());
        req.silent = !notify;
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                getMessagesController().processUpdates((TLRPC.Updates) response, false);
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (fragmentView == null) {
                    return;
                }
                if (error != null) {
                    BulletinFactory.of(this).showForError(error);
                } else if (toDialogId != dialogId) {
                    TLRPC.User user = DialogObject.isUserDialog(toDialogId) ? getMessagesController().getUser(toDialogId) : null;
                    TLRPC.Chat chat = DialogObject.isUserDialog(toDialogId) ? null : getMessagesController().getChat(-toDialogId);
                    String name = user != null ? UserObject.getUserName(user) : chat != null ? chat.title : "";
                    BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.formatString(R.string.ForwardedTo, name)).show();
                }
            });
        });
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.messagesDidLoad) {
            if ((Integer) args[10] != classGuid) {
                return;
            }
            loading = false;
            @SuppressWarnings("unchecked")
            ArrayList<MessageObject> loaded = (ArrayList<MessageObject>) args[2];
            endReached = (Boolean) args[9];
            for (MessageObject messageObject : loaded) {
                if (indexOf(messageObject.getId()) < 0) {
                    messages.add(messageObject);
                }
                // the chat's language (Pre-translate's "Chat language") is the one most of its incoming messages are in
                app.translate2.MessageLanguageTracker.trackMessageLanguage(messageObject, getMessagesStorage(), true);
                if (messageObject.getId() > 0) {
                    minMessageId = Math.min(minMessageId, messageObject.getId());
                }
            }
            sortMessages();
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
            shieldMessages(loaded);
            checkRiskAccount();
            if (highlightMessageId != 0) {
                int index = indexOf(highlightMessageId);
                if (index >= 0 && chatListView != null) {
                    chatListView.scrollToPosition(index);
                    highlightMessageId = 0;
                } else if (index < 0 && !endReached) {
                    loadMore();
                }
            }
        } else if (id == NotificationCenter.chatSearchResultsAvailable) {
            onSearchResults(args);
        } else if (id == NotificationCenter.loadingMessagesFailed) {
            if ((Integer) args[0] == classGuid) {
                loading = false;
            }
        } else if (id == NotificationCenter.messageSendError) {
            // The server refused a message sent from here (e.g. writing in a channel is not allowed).
            if ((Long) args[1] == dialogId && fragmentView != null) {
                BulletinFactory.of(this).showForError((TLRPC.TL_error) args[2]);
            }
        } else if (id == NotificationCenter.didReceiveNewMessages) {
            if (onScheduledNews(args)) {
                return;
            }
            if ((Long) args[0] != dialogId || (args.length > 2 && Boolean.TRUE.equals(args[2]))) {
                return;
            }
            @SuppressWarnings("unchecked")
            ArrayList<MessageObject> arrived = (ArrayList<MessageObject>) args[1];
            boolean added = false;
            for (MessageObject messageObject : arrived) {
                long messageTopicId = MessageObject.getTopicId(currentAccount, messageObject.messageOwner, true);
                if (indexOf(messageObject.getId()) < 0 && isInThread(messageObject) && (topicId == 0 || (messageTopicId == 0 ? 1 : messageTopicId) == topicId)) {
                    messages.add(messageObject);
                    added = true;
                    app.translate2.MessageLanguageTracker.trackMessageLanguage(messageObject, getMessagesStorage(), true);
                }
            }
            if (added) {
                sortMessages();
                if (chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                    chatListView.scrollToPosition(0);
                }
                shieldMessages(arrived);
                if (!isPaused) {
                    markDialogRead();
                }
            }
        } else if (id == NotificationCenter.messageFilterConfigChanged) {
            reapplyShield();
        } else if (id == NotificationCenter.didUpdatePollResults) {
            onPollResults((Long) args[0], (TLRPC.Poll) args[1], (TLRPC.PollResults) args[2]);
        }
    }

    private int indexOf(int messageId) {
        for (int a = 0; a < messages.size(); a++) {
            if (messages.get(a).getId() == messageId) {
                return a;
            }
        }
        return -1;
    }

    private void sortMessages() {
        messages.sort((a, b) -> Integer.compare(b.getId(), a.getId()));
    }

    private class ChatAdapter extends RecyclerListView.SelectionAdapter {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position).isPoll() ? VIEW_TYPE_POLL : org.telegram.ui.Cells.ChatActionCell.isActionMessage(messages.get(position)) ? VIEW_TYPE_ACTION : 0;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_POLL) {
                return new RecyclerListView.Holder(createPollRow(parent.getContext()));
            } else if (viewType == VIEW_TYPE_ACTION) {
                return new RecyclerListView.Holder(new org.telegram.ui.Cells.ChatActionCell(parent.getContext(), getResourceProvider()));
            }
            FrameLayout row = new FrameLayout(parent.getContext());
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            TextView bubble = new TextView(parent.getContext());
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_DIP, org.telegram.messenger.SharedConfig.fontSize);
            bubble.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
            row.addView(bubble, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 10, 4, 60, 4));
            return new RecyclerListView.Holder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            MessageObject messageObject = messages.get(position);
            if (holder.itemView instanceof org.telegram.ui.Cells.ChatActionCell) {
                ((org.telegram.ui.Cells.ChatActionCell) holder.itemView).setMessageObject(messageObject);
                return;
            }
            FrameLayout row = (FrameLayout) holder.itemView;
            if (holder.getItemViewType() == VIEW_TYPE_POLL) {
                com.lanmerex.language.TranslationManager.instanceFor(currentAccount).dialogsTranslate.translateMessage(messageObject, true, false);
                bindPoll(row, messageObject);
                return;
            }
            TextView bubble = (TextView) row.getChildAt(0);
            CharSequence text = messageObject.caption != null ? messageObject.caption : messageObject.messageText;
            bubble.setText(text);
            bubble.setOnLongClickListener(v -> {
                showMessageMenu(messageObject);
                return true;
            });
            // a tap on a photo, video or document message shows it full screen
            bubble.setOnClickListener(messageObject.isPhoto() || messageObject.getDocument() != null ? v -> PhotoViewer.getInstance()
                    .openPhoto(messageObject, ChatActivity.this, dialogId, 0, 0, new PhotoViewer.EmptyPhotoViewerProvider()) : null);
            // Customize's "Tap to edit": a tap on an own text message puts it into the field for editing
            if (!bubble.hasOnClickListeners() && canEdit(messageObject) && com.lanmerex.setting.LanmerexSettings.Companion.getInstance().isClickEditMessage()) {
                bubble.setOnClickListener(v -> startEditingMessageObject(messageObject));
            }
            // while messages are selected, a tap picks or drops the message
            if (actionBar.isActionModeShowed()) {
                bubble.setOnClickListener(v -> toggleSelected(messageObject));
            }
            row.setBackgroundColor(isSelected(messageObject) ? 0x332f8cd8 : 0);
            boolean out = messageObject.isOut();
            bubble.setTextColor(getThemedColor(Theme.key_chat_messageTextIn));
            bubble.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(14), getThemedColor(out ? Theme.key_chat_outBubble : Theme.key_chat_inBubble)));
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubble.getLayoutParams();
            params.gravity = out ? Gravity.RIGHT : Gravity.LEFT;
            params.leftMargin = AndroidUtilities.dp(out ? 60 : 10);
            params.rightMargin = AndroidUtilities.dp(out ? 10 : 60);
            bubble.setLayoutParams(params);
            bindTranslation(row, bubble, messageObject);
            bindInlineButtons(row, bubble, messageObject);
            bindViaBot(bubble, messageObject);
        }
    }

    /** Whether a message has the given id (which message a removal or lookup is about). */
    public static boolean isMessageIdMatch(ChatActivity activity, long id, MessageObject messageObject) {
        return messageObject != null && messageObject.getId() == id;
    }

    /** A theme colour was set: the header, the input panel and the bubbles take the new colours. */
    public static void applyThemeColors(ChatActivity activity) {
        if (activity.fragmentView == null) {
            return;
        }
        activity.fragmentView.setBackgroundColor(activity.getThemedColor(Theme.key_windowBackgroundWhite));
        ((View) activity.messageEditText.getParent()).setBackgroundColor(activity.getThemedColor(Theme.key_chat_messagePanelBackground));
        activity.messageEditText.setTextColor(activity.getThemedColor(Theme.key_windowBackgroundWhiteBlackText));
        activity.sendButton.setTextColor(activity.getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        activity.replyPanel.setBackgroundColor(activity.getThemedColor(Theme.key_chat_messagePanelBackground));
        activity.replyPanel.setTextColor(activity.getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        activity.chatListView.setAdapter(activity.chatAdapter);
    }

    @Override
    public java.util.ArrayList<org.telegram.ui.ActionBar.ThemeDescription> getThemeDescriptions() {
        ArrayList<org.telegram.ui.ActionBar.ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new org.telegram.ui.ActionBar.ThemeDescription(null, 0, null, null, null, new ChatThemeDelegate(this), Theme.key_chat_messagePanelBackground));
        return descriptions;
    }

    /** Messages waiting in the input panel to be forwarded to this chat; Send forwards them, a tap on the panel drops them. */
    private ArrayList<MessageObject> forwardingMessages;
    /** The forum topic the chat is opened in (0: the dialog itself); ForumUtilities.applyTopic sets it. */
    public long topicId;

    /**
     * Shows (show true) the messages to forward in the panel above the field, so the user confirms the forward
     * with Send (typed text goes first, as its own message); show false drops them.
     */
    public void showFieldPanelForForward(boolean show, ArrayList<MessageObject> messagesToForward) {
        forwardingMessages = show && messagesToForward != null && !messagesToForward.isEmpty() ? new ArrayList<>(messagesToForward) : null;
        if (replyPanel != null) {
            setReplyOrEdit(replyingMessageObject, editingMessageObject);
        }
    }

    private void sendForwardPanel(CharSequence text) {
        ArrayList<MessageObject> toForward = forwardingMessages;
        forwardingMessages = null;
        if (text != null && !TextUtils.isEmpty(text.toString().trim())) {
            SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of(text.toString().trim(), dialogId));
        }
        SendMessagesHelper.getInstance(currentAccount).sendMessage(toForward, dialogId, false, false, true, 0, topicId);
        messageEditText.setText("");
        setReplyOrEdit(null, null);
    }

    private org.telegram.ui.Components.UndoView undoView;

    /**
     * The bar under the input panel that reports actions done from this chat (for example messages
     * forwarded elsewhere); made on first use, null while the chat has no view.
     */
    public org.telegram.ui.Components.UndoView getUndoView() {
        // the column of list and input panel (a forum's chat holds it in a frame under the topics panel)
        if (undoView == null && fragmentView != null && chatListView != null && chatListView.getParent() instanceof LinearLayout) {
            undoView = new org.telegram.ui.Components.UndoView(fragmentView.getContext());
            ((LinearLayout) chatListView.getParent()).addView(undoView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0, 0, 0, 0));
        }
        return undoView;
    }
    /**
     * The colours a chat's screens and viewers (PhotoViewer, the video feed) draw with. A chat has no
     * theme of its own here, so they are the app theme's.
     */
    public static class ThemeDelegate implements Theme.ResourcesProvider {
        @Override
        public int getColor(int key) {
            return Theme.getColor(key);
        }

        /** The chat theme applied, and the wallpaper pattern loaded for it. */
        public org.telegram.ui.ActionBar.EmojiThemes chatTheme;
        public android.graphics.Bitmap wallpaperBitmap;

        /** A wallpaper loaded (ThemeResultCallback2): a bitmap in the pair becomes the background's pattern. */
        public static void onWallpaperResult(ThemeDelegate delegate, org.telegram.ui.Components.MotionBackgroundDrawable drawable, android.util.Pair result) {
            if (result != null && result.second instanceof android.graphics.Bitmap) {
                delegate.wallpaperBitmap = (android.graphics.Bitmap) result.second;
                if (drawable != null) {
                    drawable.invalidateSelf();
                }
            }
        }

        /** A theme's wallpaper loaded (ThemeApplyCallback): taken only while that theme is still the chat's. */
        public static void onThemeResult(ThemeDelegate delegate, org.telegram.ui.ActionBar.EmojiThemes themes, boolean dark, org.telegram.ui.Components.MotionBackgroundDrawable drawable, int colorIndex, android.util.Pair result) {
            if (themes == delegate.chatTheme) {
                onWallpaperResult(delegate, drawable, result);
            }
        }
    }

    /**
     * Thread (comments) mode: the messages heading the thread, oldest first; the last one is the
     * thread's root (a channel post's copy in its discussion group). Null in a plain chat.
     */
    public ArrayList<MessageObject> threadMessageObjects;
    /** The thread's root message: history is its replies, and what is sent here replies to it. */
    public MessageObject threadMessageObject;
    /** The channel whose post the thread discusses, and that post's id there. */
    public TLRPC.Chat replyOriginalChat;
    public int replyOriginalMessageId;
    /** The newest read reply of the thread, incoming and outgoing. */
    public int threadMaxInboxReadId;
    public int threadMaxOutboxReadId;

    /**
     * Opens this chat in thread mode on the given heading messages (called before it is presented):
     * they stand above the replies, loading pages goes through messages.getReplies, sending
     * replies to the root, and only the thread's new messages come in. A topic (if any) sets topicId.
     */
    public void setThreadMessages(ArrayList<MessageObject> messageObjects, TLRPC.Chat originalChat, int originalMessageId, int readMaxId, int maxOutboxReadId, TLRPC.TL_forumTopic topic) {
        threadMessageObjects = new ArrayList<>(messageObjects);
        threadMessageObject = messageObjects.isEmpty() ? null : messageObjects.get(messageObjects.size() - 1);
        replyOriginalChat = originalChat;
        replyOriginalMessageId = originalMessageId;
        threadMaxInboxReadId = readMaxId;
        threadMaxOutboxReadId = maxOutboxReadId;
        if (topic != null) {
            topicId = topic.id;
        }
        for (MessageObject messageObject : messageObjects) {
            if (indexOf(messageObject.getId()) < 0) {
                messages.add(messageObject);
            }
        }
        sortMessages();
    }

    /** Whether a message of this chat belongs here: any message in a plain chat; in thread mode the root or a reply in its thread. */
    public boolean isInThread(MessageObject messageObject) {
        if (threadMessageObject == null) {
            return true;
        }
        int rootId = threadMessageObject.getId();
        if (messageObject.getId() == rootId) {
            return true;
        }
        TLRPC.MessageReplyHeader replyTo = messageObject.messageOwner == null ? null : messageObject.messageOwner.reply_to;
        if (replyTo == null) {
            return false;
        }
        return (replyTo.reply_to_top_id != 0 ? replyTo.reply_to_top_id : replyTo.reply_to_msg_id) == rootId;
    }

    /** Asks for the page of the thread's (or topic's) messages older than maxId (0: the newest), answered by messagesDidLoad like history. */
    private void loadThreadPage(int maxId) {
        TLRPC.TL_messages_getReplies req = new TLRPC.TL_messages_getReplies();
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.msg_id = (int) getThreadId();
        req.offset_id = maxId;
        req.limit = PAGE_SIZE;
        int reqId = getConnectionsManager().sendRequest(req, new org.telegram.messenger.MessagesRepliesDelegate(getMessagesController(), PAGE_SIZE, maxId, 0, classGuid, 0,
                dialogId, 0, 0, 0, 0, 0, 0, req.msg_id, 0, true, 0, false, true, req));
        getConnectionsManager().bindRequestToGuid(reqId, classGuid);
    }

    /**
     * Users picked in GroupCreateActivity for this chat (ChatContactsDelegate) join it: a basic
     * group gets messages.addChatUser for each, who then sees the last fwdCount messages; the
     * answers' chats and users are taken in, and a refusal shows the server's error. Supergroups
     * and channels are not sent to: their invitation request is not written here.
     */
    public static void onUsersSelected(ChatActivity activity, ArrayList<TLRPC.User> users, int fwdCount) {
        if (activity.currentChat == null || ChatObject.isChannel(activity.currentChat) || users == null) {
            return;
        }
        for (TLRPC.User user : users) {
            TLRPC.TL_messages_addChatUser req = new TLRPC.TL_messages_addChatUser();
            req.chat_id = activity.currentChat.id;
            req.user_id = activity.getMessagesController().getInputUser(user);
            req.fwd_limit = fwdCount;
            activity.getConnectionsManager().sendRequest(req, (response, error) -> {
                if (response instanceof TLRPC.Updates) {
                    activity.getMessagesController().processUpdates((TLRPC.Updates) response, false);
                }
                if (error != null) {
                    AndroidUtilities.runOnUIThread(() -> {
                        if (activity.getParentActivity() != null) {
                            BulletinFactory.of(activity).createSimpleBulletin(0, error.text).show();
                        }
                    });
                }
            });
        }
    }

    // Translation and voice to text: the chat's translate bar (the whole dialog through
    // DialogsTranslateController), a message's Translate / Show original (ArticleTranslator's
    // translate button) and a voice message's Voice to text (VoiceTranscriber).

    private static final int[] TRANSLATION_EVENTS = {NotificationCenter.dialogIsTranslatable, NotificationCenter.dialogTranslate,
            NotificationCenter.messageTranslated, NotificationCenter.messageTranslating, NotificationCenter.voiceTranscriptionUpdate,
            NotificationCenter.mdTranslateControllerStart, NotificationCenter.resolveLanguage};
    /** Above the list once the dialog has messages in another language: "Translate to ..." or, while on, "Show original". */
    private TextView translateBar;
    private final NotificationCenter.NotificationCenterDelegate translationObserver = (id, account, args) -> onTranslationEvent(id, args);

    private void observeTranslation(boolean on) {
        for (int event : TRANSLATION_EVENTS) {
            if (on) {
                getNotificationCenter().addObserver(translationObserver, event);
            } else {
                getNotificationCenter().removeObserver(translationObserver, event);
            }
        }
        trackTranslationSummary(on);
    }

    private void addTranslateBar(LinearLayout contentView) {
        translateBar = new TextView(contentView.getContext());
        translateBar.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        translateBar.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        translateBar.setGravity(Gravity.CENTER);
        translateBar.setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground));
        translateBar.setOnClickListener(v -> toggleChatTranslation());
        contentView.addView(translateBar, 0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 0f, 0, 0, 0, 0));
        updateTranslateBar();
    }

    private void updateTranslateBar() {
        if (translateBar == null) {
            return;
        }
        com.lanmerex.language.DialogsTranslateController controller = com.lanmerex.language.TranslationManager.dialogsTranslateOf(currentAccount);
        if (!controller.isTranslationEnabledFor(dialogId)) {
            translateBar.setVisibility(View.GONE);
            return;
        }
        translateBar.setVisibility(View.VISIBLE);
        if (controller.isDialogTranslating(dialogId)) {
            translateBar.setText(LocaleController.getString(R.string.ShowOriginalButton));
        } else {
            String language = org.telegram.ui.Components.TranslateAlert2.languageName(controller.getTranslateLanguage(dialogId));
            translateBar.setText(LocaleController.formatString(R.string.TranslateToButton, org.telegram.ui.Components.TranslateAlert2.capitalFirst(language)));
        }
    }

    /** The bar's tap: the dialog's messages are translated as a whole, or shown in their own language again. */
    private void toggleChatTranslation() {
        com.lanmerex.language.DialogsTranslateController controller = com.lanmerex.language.TranslationManager.dialogsTranslateOf(currentAccount);
        controller.toggleDialogTranslation(dialogId);
        if (!controller.isDialogTranslating(dialogId)) {
            for (MessageObject messageObject : new ArrayList<>(messages)) {
                if (messageObject.isTranslated()) {
                    com.lanmerex.language.TranslationManager.instanceFor(currentAccount).clearTranslation(messageObject);
                }
            }
        }
        updateTranslateBar();
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /** Translation events can arrive while the list binds (binding starts detection): the list is told after that pass. */
    private void onTranslationEvent(int id, Object... args) {
        AndroidUtilities.runOnUIThread(() -> applyTranslationEvent(id, args));
    }

    private void applyTranslationEvent(int id, Object... args) {
        if (id == NotificationCenter.dialogIsTranslatable || id == NotificationCenter.dialogTranslate) {
            if ((Long) args[0] == dialogId) {
                boolean barShown = translateBar != null && translateBar.getVisibility() == View.VISIBLE;
                updateTranslateBar();
                // the bar's first showing follows the messages' language detection: their rows bind again, so a
                // Translate under a message in a "Do not translate" language goes
                boolean barAppeared = !barShown && translateBar != null && translateBar.getVisibility() == View.VISIBLE;
                if ((id == NotificationCenter.dialogTranslate || barAppeared) && chatAdapter != null) {
                    chatAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        MessageObject changed = (MessageObject) args[0];
        if (changed == null || changed.getDialogId() != dialogId) {
            return;
        }
        if (id == NotificationCenter.mdTranslateControllerStart && (Boolean) args[1] && summaryTracker != null) {
            summaryTracker.recordMessage(changed.getId(), changed.getId(), changed.messageOwner.originalLanguage, (String) args[2], System.nanoTime());
        }
        if (id == NotificationCenter.messageTranslated && summaryTracker != null && changed.isTranslated()) {
            long now = System.nanoTime();
            summaryTracker.setOutcome(changed.getId(), "success", now);
            summaryTracker.onMessageTranslated(changed.getId(), changed.messageOwner.translatedToLanguage, now);
        }
        int index = indexOf(changed.getId());
        if (index < 0) {
            return;
        }
        MessageObject shown = messages.get(index);
        if (shown != changed) {
            shown.syncTranslateResult(changed.messageOwner);
            shown.messageOwner.voiceTranscription = changed.messageOwner.voiceTranscription;
            shown.messageOwner.voiceTranscriptionOpen = changed.messageOwner.voiceTranscriptionOpen;
            shown.messageOwner.voiceTranscriptionFinal = changed.messageOwner.voiceTranscriptionFinal;
        }
        shown.updateTranslation();
        if (chatAdapter != null) {
            chatAdapter.notifyItemChanged(index);
        }
    }

    /**
     * Under a message: its translation (with the original above it when the show type says so) or
     * its voice transcription, and the one action that fits it: Translate / Show original for
     * another's text message while the chat is not translated as a whole, Voice to text for a voice
     * message. Binding also hands the message to the dialog's translation (language detection, or
     * the chat-level translation while the bar is on).
     */
    private void bindTranslation(FrameLayout row, TextView bubble, MessageObject messageObject) {
        com.lanmerex.language.TranslationManager manager = com.lanmerex.language.TranslationManager.instanceFor(currentAccount);
        manager.dialogsTranslate.translateMessage(messageObject, true, false);
        CharSequence action = null;
        Runnable onAction = null;
        TLRPC.Message owner = messageObject.messageOwner;
        if (messageObject.isVoice()) {
            int seconds = 0;
            for (TLRPC.DocumentAttribute attribute : messageObject.getDocument().attributes) {
                if (attribute instanceof TLRPC.TL_documentAttributeAudio) {
                    seconds = (int) attribute.duration;
                }
            }
            String text = LocaleController.formatString(R.string.AttachVoiceMessage, AndroidUtilities.formatDuration(seconds, false));
            if (owner.voiceTranscriptionOpen && !TextUtils.isEmpty(owner.voiceTranscription)) {
                text += "\n" + owner.voiceTranscription;
            }
            bubble.setText(text);
            if (app.transcribe.VoiceTranscriber.isPending(messageObject)) {
                action = LocaleController.getString(R.string.VoiceToTextPending);
            } else if (TextUtils.isEmpty(owner.voiceTranscription) && app.transcribe.VoiceTranscriber.canTranscribe(messageObject)) {
                action = LocaleController.getString(R.string.VoiceToText);
                onAction = () -> app.ids.NetworkProbeManager.INSTANCE.getCachedClient().startTranscription(messageObject);
            }
        } else if (messageObject.translated && owner.translatedText != null) {
            if (messageObject.getId() == popupTranslationId) {
                // asked for under the "Pop-up window" display: the translation shows in a pop-up, the message keeps its text
                popupTranslationId = 0;
                CharSequence translation = messageObject.messageText;
                AndroidUtilities.runOnUIThread(() -> manager.clearTranslation(messageObject));
                showDialog(new AlertDialog.Builder(getParentActivity()).setTitle(LocaleController.getString(R.string.LanmerexTranslateMessage))
                        .setMessage(translation).setPositiveButton(LocaleController.getString(R.string.Close), null).create());
            }
            if (com.lanmerex.setting.AppSettings.getInstance().getTranslateShowType() == 1 && !TextUtils.isEmpty(owner.message)) {
                bubble.setText(owner.message + "\n\n" + messageObject.messageText);
            }
            if (!manager.isChatButtonVisible(messageObject)) {
                action = LocaleController.getString(R.string.ShowOriginalButton);
                onAction = () -> manager.clearTranslation(messageObject);
            }
        } else if (!messageObject.isOut() && manager.isTranslateButtonEnabled() && com.lanmerex.language.TranslationManager.canTranslateAsText(messageObject)
                && !manager.isChatButtonVisible(messageObject) && !RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(owner.originalLanguage)) {
            if (owner.originalLanguage == null) {
                // the language is learned once: a message in a "Do not translate" language then offers nothing
                manager.dialogsTranslate.detectLanguage(messageObject, language -> {
                    int index = indexOf(messageObject.getId());
                    if (index >= 0 && chatAdapter != null && RestrictedLanguagesSelectActivity.getRestrictedLanguages().contains(language)) {
                        chatAdapter.notifyItemChanged(index);
                    }
                });
            }
            if (manager.getAiHelper().isTranslationPending(messageObject)) {
                action = LocaleController.getString(R.string.TranslateMessageLoading);
            } else {
                action = LocaleController.getString(R.string.TranslateMessage);
                onAction = () -> {
                    popupTranslationId = com.lanmerex.language.DisplayModelSelectActivity.getDisplayMode() == 1 ? messageObject.getId() : 0;
                    manager.getAiHelper().requestTranslation(messageObject, com.lanmerex.language.TranslationManager.getTargetLanguage(), false);
                };
            }
        }
        TextView actionView = row.getChildCount() > 1 ? (TextView) row.getChildAt(1) : null;
        if (actionView == null) {
            actionView = new TextView(row.getContext());
            actionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            actionView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
            actionView.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(2), AndroidUtilities.dp(12), AndroidUtilities.dp(2));
            row.addView(actionView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 24, Gravity.BOTTOM | Gravity.LEFT));
        }
        FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        FrameLayout.LayoutParams actionParams = (FrameLayout.LayoutParams) actionView.getLayoutParams();
        actionParams.gravity = Gravity.BOTTOM | (bubbleParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        actionParams.leftMargin = bubbleParams.leftMargin;
        actionParams.rightMargin = bubbleParams.rightMargin;
        actionView.setLayoutParams(actionParams);
        bubbleParams.bottomMargin = AndroidUtilities.dp(action != null ? 28 : 4);
        bubble.setLayoutParams(bubbleParams);
        actionView.setVisibility(action != null ? View.VISIBLE : View.GONE);
        actionView.setText(action);
        Runnable run = onAction;
        actionView.setOnClickListener(run == null ? null : v -> {
            run.run();
            int index = indexOf(messageObject.getId());
            if (index >= 0 && chatAdapter != null) {
                chatAdapter.notifyItemChanged(index);
            }
        });
    }

    // The composer's record button: holding it opens the record sheet (RecordBottomDialog) and
    // records; the same touch goes on to the sheet, which sends on release, cancels or locks by
    // where the finger is let go (a locked recording offers pause, voice to text and send).
    private com.lanmerex.record.RecordBottomDialog recordDialog;

    private View createRecordButton(Context context) {
        android.widget.ImageView recordButton = new android.widget.ImageView(context);
        recordButton.setImageResource(R.drawable.ic_chat_record_voice);
        recordButton.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        recordButton.setContentDescription(LocaleController.getString(R.string.record_voice_button));
        recordButton.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == android.view.MotionEvent.ACTION_DOWN) {
                if (getParentActivity() == null || editingMessageObject != null) {
                    return false;
                }
                recordDialog = new com.lanmerex.record.RecordBottomDialog(this, getParentActivity());
                recordDialog.setDelegate((message, notify, scheduleDate) -> setReplyOrEdit(null, null));
                recordDialog.startRecord(dialogId, replyingMessageObject, threadMessageObject, null);
                return true;
            }
            com.lanmerex.record.RecordBottomDialog dialog = recordDialog;
            if (dialog != null) {
                dialog.responseTouchEvent(event);
            }
            if (action == android.view.MotionEvent.ACTION_UP || action == android.view.MotionEvent.ACTION_CANCEL) {
                recordDialog = null;
            }
            return true;
        });
        return recordButton;
    }

    /** The thread (comments or topic) this chat shows, or null for the whole chat. */
    public MessageObject getThreadMessage() {
        return threadMessageObject;
    }

    /** The quick-reply shortcut this chat edits: none, as this screen has no quick-reply mode. */
    public String getQuickReplyShortcut() {
        return null;
    }

    // Pre-send translation: while "Translate my messages before sending" is on (the translation
    // settings), the composer offers a translate button that replaces the typed text with its
    // translation (RichTranslateController: the sender translator, the pre-translate target or the
    // chat's language); sending then reports whether the translation went out.
    private app.translate3.RichTranslateController richTranslateController;

    private View createPreTranslateButton(Context context) {
        TextView button = new TextView(context);
        button.setText(LocaleController.getString(R.string.PreTranslateButton));
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        button.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        button.setGravity(Gravity.CENTER);
        button.setPadding(AndroidUtilities.dp(8), 0, AndroidUtilities.dp(4), 0);
        button.setVisibility(com.lanmerex.language.TranslationManager.getInstance().isPreEnabled() ? View.VISIBLE : View.GONE);
        button.setOnClickListener(v -> {
            if (richTranslateController == null) {
                richTranslateController = new app.translate3.RichTranslateController(app.scope.ViewScopes.INSTANCE.getViewScope(v));
                richTranslateController.switchSession(dialogId, currentAccount);
            }
            richTranslateController.onCaptionReady(messageEditText, dialogId > 0 ? "private" : "group", currentAccount);
        });
        messageEditText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (richTranslateController != null) {
                    richTranslateController.onTextChanged(s, start, before, messageEditText.hasFocus());
                }
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
            }
        });
        return button;
    }

    /** Save to My Disk (a public channel's file): MyDiskManager adds it to the disk's folder of its kind. */
    private void saveToMyDisk(MessageObject messageObject) {
        new com.lanmerex.mydisk.MyDiskManager().saveSingleMsgToMyDisk(messageObject,
                getMessagesController().getChat(-messageObject.getDialogId()),
                threadMessageObject != null ? threadMessageObject.getId() : 0);
    }

    /** The greeting sticker handed over before the chat opens (null when none was loaded). */
    private TLRPC.Document preloadedGreetingsSticker;
    /** Whether the chat was opened from a contact's join notice (the greeting then says so). */
    private boolean greetingFromJoin;

    /** Keeps the greeting sticker an empty chat offers; the opener passes it before presenting. */
    public void setPreloadedSticker(TLRPC.Document sticker, boolean fromJoin) {
        preloadedGreetingsSticker = sticker;
        greetingFromJoin = fromJoin;
    }

    // ---- The chat's header menu and message selection. ChatHeaderMenuHandler handles the taps on both
    // (the menu's items and the selection's action mode) and reads the members below. ----

    static final int MENU_SEARCH = 40, MENU_MUTE = 18, MENU_CLEAR = 15, MENU_DELETE = 16, MENU_REPORT = 21, MENU_ADD_CONTACT = 17,
            MENU_VIDEO_FEED = 10067, MENU_SHORTCUT = 10069, MENU_LINKED_CHAT = 2005, MENU_NOTICES = 10073, MENU_GUIDE = 10074, MENU_RULES = 10075,
            MENU_ADMIN_LOG = 10070, MENU_CLEAR_CACHE = 2006, MENU_ATTACH = 14;
    static final int MODE_COPY = 10, MODE_FORWARD = 11, MODE_DELETE = 12, MODE_DOWNLOAD = 25;

    public TLRPC.EncryptedChat currentEncryptedChat;
    public TLRPC.ChatFull chatInfo;
    public TLRPC.UserFull userInfo;
    public final ThemeDelegate themeDelegate = new ThemeDelegate();
    public final Theme.ResourcesProvider resourceProvider = themeDelegate;
    /** The business chat link this chat edits (chat mode 6), and the quick reply's name (chat mode 5). */
    public TLRPC.TL_businessChatLink businessLink;
    public String quickReplyShortcut;
    public org.telegram.ui.Components.ChatAttachAlert chatAttachAlert;
    public org.telegram.ui.Components.ChatActivityEnterView chatActivityEnterView;
    public org.telegram.ui.Components.ChatAvatarContainer avatarContainer;
    /** 0 a chat, 5 a quick reply's messages, 6 a business link's prepared message. */
    private int chatMode;
    private int quickReplyMessagesCount;
    private boolean pollAddOptionMode;
    private boolean finishOnActionModeBack;
    private boolean recordLocked;
    private boolean tagSelectorShown;
    private View tagSelector;
    private TLRPC.TL_forumTopic forumTopic;
    private TLRPC.TL_premium_boostsStatus boostsStatus;
    private static boolean forwardNoQuote;
    private org.telegram.ui.ActionBar.ActionBarMenuItem headerItem;
    private org.telegram.ui.ActionBar.ActionBarMenuSubItem addContactItem;
    /** The open message menu (a long press), closed when a header item is tapped. */
    private final MessageMenu messageMenu = new MessageMenu();
    /** Selected messages by id: [0] this chat's, [1] a merged chat's (not used here). */
    @SuppressWarnings("unchecked")
    private final android.util.SparseArray<MessageObject>[] selectedMessagesIds = new android.util.SparseArray[]{new android.util.SparseArray<>(), new android.util.SparseArray<>()};
    @SuppressWarnings("unchecked")
    private final android.util.SparseArray<MessageObject>[] selectedMessagesCanCopyIds = new android.util.SparseArray[]{new android.util.SparseArray<>(), new android.util.SparseArray<>()};
    @SuppressWarnings("unchecked")
    private final android.util.SparseArray<MessageObject>[] selectedMessagesCanStarIds = new android.util.SparseArray[]{new android.util.SparseArray<>(), new android.util.SparseArray<>()};
    @SuppressWarnings("unchecked")
    private final android.util.SparseArray<MessageObject>[] messagesDict = new android.util.SparseArray[]{new android.util.SparseArray<>(), new android.util.SparseArray<>()};
    private final MessageHelper messageHelper = new MessageHelper();
    private TextView searchCountText;
    private org.telegram.ui.ActionBar.ActionBarMenuItem actionModeCount;

    /** The message menu (a long press) as a popup that other actions can close. */
    public static class MessageMenu {
        AlertDialog dialog;

        public boolean isOpen() {
            return dialog != null && dialog.isShowing();
        }

        public void close() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    MessageMenu getMessageMenu() { return messageMenu; }
    boolean isFinishOnActionModeBack() { return finishOnActionModeBack; }
    int getQuickReplyMessagesCount() { return quickReplyMessagesCount; }
    android.util.SparseArray<MessageObject>[] getSelectedMessagesCanCopyIds() { return selectedMessagesCanCopyIds; }
    android.util.SparseArray<MessageObject>[] getSelectedMessagesIds() { return selectedMessagesIds; }
    android.util.SparseArray<MessageObject>[] getSelectedMessagesCanStarIds() { return selectedMessagesCanStarIds; }
    android.util.SparseArray<MessageObject>[] getMessagesDict() { return messagesDict; }
    org.telegram.ui.Components.UndoView currentUndoView() { return undoView; }
    static boolean setForwardNoQuote(boolean value) { return forwardNoQuote = value; }
    View getShownTagSelector() { return tagSelectorShown ? tagSelector : null; }
    forward.ForwardHelper createForwardHelper() { return new forward.ForwardHelper(); }
    MessagePinner createMessagePinner() { return new MessagePinner(this); }
    View getAddContactItem() { return addContactItem; }
    boolean isUserDialogMuted() { return currentUser != null && getMessagesController().isDialogMuted(dialogId, 0); }
    TLRPC.TL_premium_boostsStatus getBoostsStatus() { return boostsStatus; }
    TLRPC.TL_forumTopic getForumTopic() { return forumTopic; }
    boolean isEncryptedChat() { return currentEncryptedChat != null; }
    MessageObject setSelectedObject(MessageObject m) { return selectedObject = m; }
    long getMergeDialogId() { return mergeDialogId; }
    org.telegram.ui.ActionBar.ActionBarMenuItem getHeaderItem() { return headerItem; }
    AttachMenuGap createAttachMenuGap() { return new AttachMenuGap(getParentActivity()); }

    /** The gap under the single Attach item that the header's sub menu shows (item 14). */
    static class AttachMenuGap {
        private final Context context;

        AttachMenuGap(Context context) {
            this.context = context;
        }

        View createView() {
            View gap = new View(context);
            gap.setMinimumHeight(AndroidUtilities.dp(8));
            return gap;
        }
    }

    /** The message a menu option acts on (processSelectedOption). */
    private MessageObject selectedObject;
    /** A second dialog shown merged into this one (a migrated group's old history); 0 here. */
    private long mergeDialogId;

    /** The header's ⋮ menu with the items that fit this chat, and the taps on it and on the selection's action mode. */
    private void createHeaderMenu(Context context) {
        actionBar.setActionBarMenuOnItemClick(new ChatHeaderMenuHandler(this, context));
        avatarContainer = new org.telegram.ui.Components.ChatAvatarContainer(this);
        org.telegram.ui.ActionBar.ActionBarMenu menu = actionBar.createMenu();
        headerItem = menu.addItem(0, R.drawable.ic_ab_other);
        headerItem.setContentDescription(LocaleController.getString(R.string.AccDescrMoreOptions));
        headerItem.getIconView().setContentDescription(headerItem.getContentDescription());
        headerItem.addSubItem(MENU_SEARCH, LocaleController.getString(R.string.Search));
        headerItem.addSubItem(MENU_MUTE, LocaleController.getString(getMessagesController().isDialogMuted(dialogId, 0) ? R.string.Unmute : R.string.Mute));
        if (currentUser != null && !currentUser.self && !currentUser.contact) {
            addContactItem = headerItem.addSubItem(MENU_ADD_CONTACT, LocaleController.getString(R.string.AddContact));
        }
        headerItem.addSubItem(MENU_VIDEO_FEED, LocaleController.getString(R.string.ChatVideoFeed));
        if (com.lanmerex.general.GeneralSettingsAccessorsKt.isWatchVideoModeEnabled(com.lanmerex.setting.LanmerexSettings.Companion.getInstance())) {
            headerItem.addSubItem(10071, LocaleController.getString(R.string.watch_video_entry_title));
        }
        headerItem.addSubItem(100011, LocaleController.getString(R.string.MessageAiAnalyze));
        headerItem.addSubItem(MENU_SHORTCUT, LocaleController.getString(R.string.AddShortcut));
        headerItem.addSubItem(MENU_ATTACH, LocaleController.getString(R.string.AttachMenu));
        if (currentUser != null) {
            // ChatHeaderMenuHandler's id 27 opens the chat's themes
            headerItem.addSubItem(27, LocaleController.getString(R.string.ChatThemes));
        }
        if (currentChat != null) {
            headerItem.addSubItem(MENU_NOTICES, LocaleController.getString(R.string.ChatBotNotices));
            headerItem.addSubItem(MENU_GUIDE, LocaleController.getString(R.string.ChatBotGuide));
            headerItem.addSubItem(MENU_RULES, LocaleController.getString(R.string.ChatBotRules));
        }
        if (ChatObject.isChannel(currentChat) && (currentChat.creator || ChatObject.hasAdminRights(currentChat))) {
            headerItem.addSubItem(MENU_ADMIN_LOG, LocaleController.getString(R.string.EventLog));
        }
        if (currentChat != null || (currentUser != null && !currentUser.self)) {
            headerItem.addSubItem(MENU_REPORT, LocaleController.getString(R.string.ReportChat));
        }
        if (currentChat == null || !ChatObject.isChannel(currentChat) || currentChat.megagroup) {
            headerItem.addSubItem(MENU_CLEAR, LocaleController.getString(R.string.ClearHistory));
        }
        headerItem.addSubItem(MENU_DELETE, LocaleController.getString(currentChat == null ? R.string.DeleteChatUser
                : ChatObject.isChannel(currentChat) && !currentChat.megagroup ? R.string.LeaveChannelMenu : R.string.DeleteAndExit));
        if (currentUser != null && !currentUser.self && !currentUser.bot) {
            headerItem.addSubItem(32, LocaleController.getString(R.string.Call));
        }
        org.telegram.ui.ActionBar.ActionBarMenu mode = actionBar.createActionMode();
        // the mode spans the bar under its back button: the count starts beside the button
        actionModeCount = mode.addItemWithMargin(-10, "0", new app.ui.LayoutMargin(AndroidUtilities.dp(72), 0, 0, 0));
        mode.addItem(MODE_COPY, LocaleController.getString(R.string.Copy));
        mode.addItem(MODE_FORWARD, LocaleController.getString(R.string.Forward));
        mode.addItem(MODE_DOWNLOAD, LocaleController.getString(R.string.DownloadMedia));
        mode.addItem(MODE_DELETE, LocaleController.getString(R.string.Delete));
    }

    public boolean isInPollAddOptionMode() {
        return pollAddOptionMode;
    }

    public void pollAddOptionModeClose() {
        pollAddOptionMode = false;
        openPollAddOption(null);
    }

    /** Whether a voice recording is locked on: Back then asks first (the recorder is not in this chat). */
    public boolean checkRecordLocked(boolean forceCloseOnDiscard, boolean notify) {
        return recordLocked;
    }

    /** Asks whether to delete the quick reply whose messages this chat shows, and closes the chat if so. */
    public void showQuickRepliesRemoveAlert() {
        if (getParentActivity() == null) {
            finishFragment();
            return;
        }
        showDialog(new AlertDialog.Builder(getParentActivity(), getResourceProvider())
                .setTitle(LocaleController.getString(R.string.Delete))
                .setMessage(quickReplyShortcut)
                .setPositiveButton(LocaleController.getString(R.string.Delete), (d, w) -> {
                    org.telegram.ui.Business.QuickRepliesController.getInstance(currentAccount).deleteReply(getQuickReplyId());
                    finishFragment();
                })
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null).create());
    }

    /** Asks whether to drop the unsaved changes of the business link's message; then runs onDiscard. */
    public void showBusinessLinksDiscardAlert(Runnable onDiscard) {
        if (getParentActivity() == null) {
            return;
        }
        showDialog(new AlertDialog.Builder(getParentActivity(), getResourceProvider())
                .setTitle(LocaleController.getString(R.string.Discard))
                .setPositiveButton(LocaleController.getString(R.string.Discard), (d, w) -> onDiscard.run())
                .setNegativeButton(LocaleController.getString(R.string.Cancel), null).create());
    }

    /** Copy's text of a message: the sender's name first when name is set and the sender changed from prevFromId. */
    public static CharSequence getMessageContent(MessageObject messageObject, long prevFromId, boolean name) {
        android.text.SpannableStringBuilder str = new android.text.SpannableStringBuilder();
        long fromId = messageObject.getFromChatId();
        if (name && fromId != prevFromId) {
            org.telegram.messenger.MessagesController controller = org.telegram.messenger.MessagesController.getInstance(messageObject.currentAccount);
            if (fromId > 0) {
                TLRPC.User user = controller.getUser(fromId);
                if (user != null) {
                    str.append(UserObject.getUserName(user)).append(":\n");
                }
            } else if (fromId < 0) {
                TLRPC.Chat chat = controller.getChat(-fromId);
                if (chat != null) {
                    str.append(chat.title).append(":\n");
                }
            }
        }
        CharSequence text = messageObject.caption != null ? messageObject.caption : messageObject.messageText;
        if (text != null) {
            str.append(text);
        }
        return str;
    }

    public void createUndoView() {
        getUndoView();
    }

    /** Deletes the selected messages (or the one given) after asking. */
    public void createDeleteMessagesAlert(MessageObject finalSelectedObject, MessageObject.GroupedMessages finalSelectedGroup) {
        ArrayList<MessageObject> toDelete = new ArrayList<>();
        if (finalSelectedObject != null) {
            toDelete.add(finalSelectedObject);
        } else {
            for (int a = 0; a < 2; a++) {
                for (int b = 0; b < selectedMessagesIds[a].size(); b++) {
                    toDelete.add(selectedMessagesIds[a].valueAt(b));
                }
            }
        }
        toDelete.removeIf(messageObject -> !canDelete(messageObject) && !messageObject.isSending());
        if (toDelete.isEmpty() || getParentActivity() == null) {
            return;
        }
        showDialog(new org.telegram.ui.Components.DeleteMessagesBottomSheet(this, toDelete));
    }

    /** Forward of the selection: the chat list as a picker; the picked chat gets every selected message. */
    public void openForward(boolean fromActionBar, org.telegram.ui.ActionBar.ActionBarMenuItem item) {
        ArrayList<MessageObject> toForward = new ArrayList<>();
        for (int a = 1; a >= 0; a--) {
            for (int b = 0; b < selectedMessagesIds[a].size(); b++) {
                toForward.add(selectedMessagesIds[a].valueAt(b));
            }
        }
        toForward.sort((x, y) -> Integer.compare(x.getId(), y.getId()));
        if (toForward.isEmpty()) {
            return;
        }
        openForwardPicker(toForward);
    }

    /** Whether the selection may be forwarded (none of it is a local, unsent message). */
    public boolean checkCanForward(boolean fromActionBar, org.telegram.ui.ActionBar.ActionBarMenuItem item) {
        for (int a = 0; a < 2; a++) {
            for (int b = 0; b < selectedMessagesIds[a].size(); b++) {
                if (selectedMessagesIds[a].keyAt(b) <= 0) {
                    return false;
                }
            }
        }
        return selectedMessagesIds[0].size() + selectedMessagesIds[1].size() > 0;
    }

    /** Shares the chat's public link through the system's share sheet. */
    public void share() {
        String username = currentChat != null ? currentChat.username : currentUser != null ? currentUser.username : null;
        if (TextUtils.isEmpty(username) || getParentActivity() == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, "https://t.me/" + username);
        getParentActivity().startActivity(android.content.Intent.createChooser(intent, LocaleController.getString(R.string.ShareLink)));
    }

    /** The thread this chat shows: a topic's id, a thread's root message id, else 0. */
    public long getThreadId() {
        if (topicId != 0) {
            return topicId;
        }
        return threadMessageObject != null ? threadMessageObject.getId() : 0;
    }

    public void hideActionMode() {
        if (actionBar != null && actionBar.isActionModeShowed()) {
            actionBar.hideActionMode();
        }
    }

    /** Pinned messages are shown in the profile here, not above the list: nothing to redraw. The list shows the new pins. */
    public void updatePinnedMessageView(boolean animated) {
        updateVisibleRows();
    }

    public void updateVisibleRows() {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /** Empties the selection and leaves the action mode. */
    public void clearSelectionMode() {
        for (int a = 0; a < 2; a++) {
            selectedMessagesIds[a].clear();
            selectedMessagesCanCopyIds[a].clear();
            selectedMessagesCanStarIds[a].clear();
        }
        hideActionMode();
        updateVisibleRows();
    }

    /** Starts (or changes) the selection with a message; the action mode shows the count. */
    private void toggleSelected(MessageObject messageObject) {
        int id = messageObject.getId();
        if (selectedMessagesIds[0].indexOfKey(id) >= 0) {
            selectedMessagesIds[0].remove(id);
            selectedMessagesCanCopyIds[0].remove(id);
            selectedMessagesCanStarIds[0].remove(id);
        } else {
            selectedMessagesIds[0].put(id, messageObject);
            messagesDict[0].put(id, messageObject);
            if (!TextUtils.isEmpty(messageObject.messageText) && !messageObject.isPhoto() && messageObject.getDocument() == null) {
                selectedMessagesCanCopyIds[0].put(id, messageObject);
            }
            if (messageObject.isSticker()) {
                selectedMessagesCanStarIds[0].put(id, messageObject);
            }
        }
        if (selectedMessagesIds[0].size() == 0) {
            clearSelectionMode();
            return;
        }
        if (!actionBar.isActionModeShowed()) {
            actionBar.showActionMode();
        }
        updateActionModeTitle();
        updateVisibleRows();
    }

    void updateActionModeTitle() {
        if (actionBar != null && actionBar.isActionModeShowed()) {
            actionModeCount.setText(String.valueOf(selectedMessagesIds[0].size() + selectedMessagesIds[1].size()));
        }
    }

    private boolean isSelected(MessageObject messageObject) {
        return selectedMessagesIds[0].indexOfKey(messageObject.getId()) >= 0;
    }

    public void showTagSelector() {
        tagSelectorShown = true;
    }

    public void hideTagSelector() {
        tagSelectorShown = false;
    }

    /**
     * Clears the chat's history on the server (messages.deleteHistory; a channel's or supergroup's
     * with channels.deleteHistory), revoke: for the other side too; the list empties.
     */
    public void performHistoryClear(boolean revoke, boolean canDeleteHistory) {
        if (currentChat != null && ChatObject.isChannel(currentChat)) {
            TLRPC.TL_channels_deleteHistory req = new TLRPC.TL_channels_deleteHistory();
            req.channel = getMessagesController().getInputChannel(-dialogId);
            req.for_everyone = revoke && canDeleteHistory;
            req.max_id = Integer.MAX_VALUE;
            getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> onHistoryCleared(error)));
        } else {
            TLRPC.TL_messages_deleteHistory req = new TLRPC.TL_messages_deleteHistory();
            req.peer = getMessagesController().getInputPeer(dialogId);
            req.revoke = revoke;
            req.just_clear = true;
            getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> onHistoryCleared(error)));
        }
    }

    private void onHistoryCleared(TLRPC.TL_error error) {
        if (error != null) {
            if (fragmentView != null) {
                BulletinFactory.of(this).showForError(error);
            }
            return;
        }
        messages.clear();
        minMessageId = Integer.MAX_VALUE;
        endReached = true;
        updateVisibleRows();
        getMessagesController().dialogMessage.remove(dialogId);
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** Sends the user's own contact card (phone number and name) into this chat. */
    public void shareMyContact(Integer type, MessageObject messageObject) {
        TLRPC.User self = getUserConfig().getCurrentUser();
        if (self == null) {
            return;
        }
        String card = UserObject.getUserName(self) + (TextUtils.isEmpty(self.phone) ? "" : "\n+" + self.phone);
        SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of(card, dialogId));
        if (addContactItem != null) {
            addContactItem.setTag(null);
        }
    }

    /** Mute or unmute this chat's notifications for good (the header's Mute item switches its text). */
    public void toggleMute(boolean instant) {
        boolean muted = getMessagesController().isDialogMuted(dialogId, 0);
        org.telegram.messenger.NotificationsController.getInstance(currentAccount).muteDialog(dialogId, 0, !muted);
        if (headerItem != null) {
            View item = headerItem.getPopupLayout().findViewWithTag(MENU_MUTE);
            if (item instanceof org.telegram.ui.ActionBar.ActionBarMenuSubItem) {
                ((org.telegram.ui.ActionBar.ActionBarMenuSubItem) item).setText(LocaleController.getString(muted ? R.string.Mute : R.string.Unmute));
            }
        }
        if (fragmentView != null) {
            BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.getString(muted ? R.string.NotificationsUnmuted : R.string.NotificationsMuted)).show();
        }
    }

    public SendMessagesHelper getSendMessagesHelper() {
        return SendMessagesHelper.getInstance(currentAccount);
    }

    /** Shows the message with this id: scrolls to it, loading older pages until it is in. */
    public void scrollToMessageId(int id, int fromMessageId, boolean select, int loadIndex, boolean forceScroll, int forcePinnedMessageId) {
        int index = indexOf(id);
        if (index >= 0) {
            if (chatListView != null) {
                chatListView.scrollToPosition(index);
            }
            return;
        }
        highlightMessageId = id;
        if (!endReached) {
            loadMore();
        }
    }

    public MessageHelper getMessageHelper() {
        return messageHelper;
    }

    /** Clears a chat's downloaded media from the device (the files of its loaded messages), after asking. */
    public static class MessageHelper {

        public void clearCache(BaseFragment fragment, TLRPC.Chat chat, TLRPC.TL_forumTopic topic, long dialogId, String title, String description, Theme.ResourcesProvider resourcesProvider) {
            if (fragment.getParentActivity() == null) {
                return;
            }
            fragment.showDialog(new AlertDialog.Builder(fragment.getParentActivity(), resourcesProvider)
                    .setTitle(title)
                    .setMessage(description)
                    .setPositiveButton(LocaleController.getString(R.string.ClearButton), (d, w) -> clearCacheDirect(fragment, chat, topic, dialogId, resourcesProvider))
                    .setNegativeButton(LocaleController.getString(R.string.Cancel), null).create());
        }

        public void clearCacheDirect(BaseFragment fragment, TLRPC.Chat chat, TLRPC.TL_forumTopic topic, long dialogId, Theme.ResourcesProvider resourcesProvider) {
            if (!(fragment instanceof ChatActivity)) {
                return;
            }
            int deleted = 0;
            for (MessageObject messageObject : ((ChatActivity) fragment).messages) {
                if (messageObject.messageOwner == null || (dialogId != 0 && messageObject.getDialogId() != dialogId && dialogId != ((ChatActivity) fragment).dialogId)) {
                    continue;
                }
                java.io.File file = org.telegram.messenger.FileLoader.getInstance(fragment.getCurrentAccount()).getPathToMessage(messageObject.messageOwner);
                if (file != null && file.exists() && file.delete()) {
                    deleted++;
                }
            }
            if (fragment.getFragmentView() != null) {
                BulletinFactory.of(fragment).createSimpleBulletin(0, LocaleController.formatPluralString("CacheFilesDeleted", deleted)).show();
            }
        }
    }

    /** Pins the selected messages (messages.updatePinnedMessage each). */
    public static class MessagePinner {
        private final ChatActivity chatActivity;

        MessagePinner(ChatActivity chatActivity) {
            this.chatActivity = chatActivity;
        }

        public void processSelectedMessages(android.util.SparseArray<MessageObject>[] selected, TLRPC.Chat chat) {
            for (android.util.SparseArray<MessageObject> array : selected) {
                for (int b = 0; b < array.size(); b++) {
                    TLRPC.TL_messages_updatePinnedMessage req = new TLRPC.TL_messages_updatePinnedMessage();
                    req.peer = chatActivity.getMessagesController().getInputPeer(chatActivity.dialogId);
                    req.id = array.keyAt(b);
                    req.silent = true;
                    chatActivity.getConnectionsManager().sendRequest(req, (response, error) -> {
                        if (response instanceof TLRPC.Updates) {
                            chatActivity.getMessagesController().processUpdates((TLRPC.Updates) response, false);
                        }
                    });
                }
                array.clear();
            }
        }
    }

    /** The bot web pages of a group (notices, guide, rules) open with the app's sign-in token, when it holds one. */
    public void nexusOpenAuthWeb(String url) {
        if (getParentActivity() == null || url == null) {
            return;
        }
        com.lanmerex.TmExApp.api.bot.data.CyvoRoLocalInfo info = com.lanmerex.TmExApp.feature.tg.AuthServer.INSTANCE.getAuthInfo(currentAccount);
        String token = info == null ? null : info.getToken();
        org.telegram.messenger.browser.Browser.openUrl(getParentActivity(), token == null ? url : url + (url.contains("?") ? "&" : "?") + "token=" + android.net.Uri.encode(token));
    }

    /** This user's place in the group: 2 its creator, 1 an admin, 0 a member (the bot pages' admin_stat). */
    public int groupRole() {
        if (currentChat == null) {
            return 0;
        }
        if (currentChat.creator) {
            return 2;
        }
        return currentChat.admin_rights != null ? 1 : 0;
    }

    /** Runs a message menu option on selectedObject: 109 edits a to-do list (as its text here). */
    public void processSelectedOption(int option) {
        if (selectedObject == null) {
            return;
        }
        if (option == 109) {
            startEditingMessageObject(selectedObject);
        }
        selectedObject = null;
    }

    /** Puts the message's text into the field for editing; Send then saves it. */
    public void startEditingMessageObject(MessageObject messageObject) {
        if (messageObject == null || !canEdit(messageObject) || messageEditText == null) {
            return;
        }
        setReplyOrEdit(null, messageObject);
        messageEditText.setText(messageObject.messageText);
        messageEditText.setSelection(messageEditText.length());
    }

    public int getQuickReplyId() {
        return arguments == null ? 0 : arguments.getInt("quick_reply_id", 0);
    }

    /** The attach menu: the kinds of attachment this chat can send. */
    public void openAttachMenu() {
        if (getParentActivity() == null) {
            return;
        }
        if (chatAttachAlert == null) {
            chatAttachAlert = new org.telegram.ui.Components.ChatAttachAlert(getParentActivity(), this, getResourceProvider());
        }
        showDialog(chatAttachAlert);
    }

    /** In-chat search: a field in the header; the found messages are shown one at a time, newest first. */
    public void openSearchWithText(String text) {
        if (actionBar == null || headerItem == null) {
            return;
        }
        org.telegram.ui.ActionBar.ActionBarMenu menu = actionBar.createMenu();
        org.telegram.ui.ActionBar.ActionBarMenuItem searchItem = menu.getItem(MENU_SEARCH);
        if (searchItem == null) {
            searchItem = menu.addItem(MENU_SEARCH, R.drawable.ic_ab_search).setIsSearchField(true);
            searchItem.setVisibility(View.GONE);
            searchItem.setActionBarMenuItemSearchListener(new org.telegram.ui.ActionBar.ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                @Override
                public void onTextChanged(android.widget.EditText editText) {
                    // each change starts the search again with the whole text
                    if (editText.length() > 0) {
                        getMediaDataController().searchMessagesInChat(editText.getText().toString(), dialogId, mergeDialogId, classGuid, 0, getThreadId(), null, currentChat);
                    }
                }

                @Override
                public void onSearchCollapse() {
                    getNotificationCenter().removeObserver(ChatActivity.this, NotificationCenter.chatSearchResultsAvailable);
                    if (searchCountText != null) {
                        searchCountText.setVisibility(View.GONE);
                    }
                }
            });
            searchItem.setSearchFieldHint(LocaleController.getString(R.string.Search));
        }
        getNotificationCenter().addObserver(this, NotificationCenter.chatSearchResultsAvailable);
        searchItem.setVisibility(View.VISIBLE);
        searchItem.openSearch(true);
        if (text != null) {
            searchItem.setSearchFieldText(text);
        }
    }

    /** A page of in-chat search results arrived: show where the user is among them and go to that message. */
    private void onSearchResults(Object... args) {
        if ((Integer) args[0] != classGuid) {
            return;
        }
        int messageId = (Integer) args[1];
        int index = (Integer) args[2];
        int count = (Integer) args[3];
        if (searchCountText == null && fragmentView instanceof LinearLayout) {
            searchCountText = new TextView(fragmentView.getContext());
            searchCountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            searchCountText.setGravity(Gravity.CENTER);
            searchCountText.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
            searchCountText.setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground));
            // a tap goes on to the next older result
            searchCountText.setOnClickListener(v -> getMediaDataController().searchMessagesInChat(null, dialogId, mergeDialogId, classGuid, 1, getThreadId(), null, currentChat));
            ((LinearLayout) fragmentView).addView(searchCountText, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 0f, 0, 0, 0, 0));
        }
        if (searchCountText != null) {
            searchCountText.setVisibility(View.VISIBLE);
            searchCountText.setText(count == 0 ? LocaleController.getString(R.string.NoResult) : LocaleController.formatString(R.string.Of, index + 1, count));
        }
        if (messageId != 0) {
            scrollToMessageId(messageId, 0, true, 0, true, 0);
        }
    }

    /** Tags (saved-message reactions) are not kept by this account's chats. */
    public boolean isSupportedTags() {
        return false;
    }

    /** Redraws what sits above the list (the translate bar). */
    public void updateTopPanel(boolean animated) {
        updateTranslateBar();
    }

    /** The chat's theme: the account's chat themes to pick from (ChatThemeBottomSheet). */
    public void showChatThemeBottomSheet() {
        if (getParentActivity() == null) {
            return;
        }
        showDialog(new org.telegram.ui.Components.ChatThemeBottomSheet(this));
    }

    /** The header's topic buttons follow the topic's closed state: the field is off in a closed topic. */
    public void updateTopicButtons() {
        if (messageEditText != null) {
            messageEditText.setEnabled(forumTopic == null || !forumTopic.closed || ChatObject.hasAdminRights(currentChat));
        }
    }

    /** The bottom of the chat: the input panel, off where this user can't write (a closed topic). */
    public void updateBottomOverlay() {
        updateTopicButtons();
    }

    /** The forum's topics, from a topic's chat. */
    public void openTopicsPanel() {
        if (currentChat != null && currentChat.forum) {
            Bundle args = new Bundle();
            args.putLong("chat_id", currentChat.id);
            presentFragment(new TopicsFragment(args));
        }
    }

    /** Saves a picture of the chat's screen to the app's cache (a debugging aid). */
    public void dumpCanvas() {
        if (fragmentView == null || fragmentView.getWidth() <= 0 || fragmentView.getHeight() <= 0) {
            return;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(fragmentView.getWidth(), fragmentView.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        fragmentView.draw(new android.graphics.Canvas(bitmap));
        java.io.File file = new java.io.File(org.telegram.messenger.ApplicationLoader.applicationContext.getCacheDir(), "chat_" + dialogId + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            org.telegram.messenger.FileLog.e(e);
        }
    }

    /** The channel-subscription state (shown in the header's subtitle). */
    public void updateSubscribeState() {
        if (actionBar != null && currentChat != null) {
            actionBar.setSubtitle(LocaleController.getString(ChatObject.isNotInChat(currentChat) ? R.string.ChannelJoin : R.string.ChannelJoined));
        }
    }

    /** How many of the loaded messages are videos (shown in the header's subtitle). */
    public void updateVideoState() {
        int videos = 0;
        for (MessageObject messageObject : messages) {
            if (messageObject.isVideo()) {
                videos++;
            }
        }
        if (actionBar != null) {
            actionBar.setSubtitle(LocaleController.formatPluralString("Videos", videos));
        }
    }

    /** The chat's videos as a grid with search (WatchVideoFragment). */
    public void openWatchVideoMode() {
        presentFragment(com.lanmerex.watchvideo.ui.WatchVideoFragment.newInstance(dialogId, currentAccount));
    }

    /**
     * The chat's AI analysis (MessageAnalyzeFragment) over its page in the account's page cache,
     * handed to the screen through ServerBus; the page covers the chat's last 100 messages.
     */
    public void openMessageAnalyze() {
        app.analyze.MessageSummaryViewModel page = app.message.summary.AccountSession.Companion.forAccount(currentAccount).getAdsHelper().getOrCreatePage(dialogId, 0, 100);
        String key = "message_analyze_" + currentAccount + "_" + dialogId;
        com.lanmerex.life.ServerBus.getInstance().put(key, page, true);
        Bundle args = new Bundle();
        args.putString("server_id", key);
        com.lanmerex.messages.MessageAnalyzeFragment fragment = new com.lanmerex.messages.MessageAnalyzeFragment(args);
        fragment.setChatActivity(this);
        presentFragment(fragment);
    }

    /** Sends a message with every kind of entity to check how rich text shows (a debugging aid). */
    public void sendDebugRichMessage() {
        SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of("**bold** __italic__ `code` https://t.me", dialogId));
    }

    public void startActivityForResult(android.content.Intent intent, int requestCode) {
        if (getParentActivity() != null) {
            getParentActivity().startActivityForResult(intent, requestCode);
        }
    }

    /** Who hears of the chat's events; each may be left out (ChatActivityDelegateDefaults does nothing). */
    public interface ChatActivityDelegate {
        default void onDefaultEvent() {
            ChatActivityDelegateDefaults.onDefaultEvent(this);
        }

        default void onDefaultTextEvent(String text) {
            ChatActivityDelegateDefaults.onDefaultTextEvent(this, text);
        }

        default void onDefaultIndexEvent(int index) {
            ChatActivityDelegateDefaults.onDefaultIndexEvent(this, index);
        }

        default void onDefaultFlagsEvent(boolean first, boolean second) {
            ChatActivityDelegateDefaults.onDefaultFlagsEvent(this, first, second);
        }
    }

    /** A user's row was tapped (UserClickListener): when it is enabled, the user's profile opens. */
    public static void onUserClick(ChatActivity activity, TLRPC.User user, String label, boolean enabled, int position, android.view.View v) {
        if (enabled && user != null) {
            activity.presentFragment(ProfileActivity.of(user.id));
        }
    }

    /** A span of a message's text was clicked (SpanClickRunnable): a link opens, any other clickable span runs. */
    public static void runSpanClick(ChatActivity activity, String text, android.text.style.CharacterStyle style, MessageObject message, org.telegram.ui.Cells.ChatMessageCell cell, boolean highlighted, boolean quoted) {
        if (style instanceof android.text.style.URLSpan) {
            org.telegram.messenger.browser.Browser.openUrl(activity.getParentActivity(), ((android.text.style.URLSpan) style).getURL());
        } else if (style instanceof android.text.style.ClickableSpan) {
            ((android.text.style.ClickableSpan) style).onClick(cell);
        }
    }

    /** A chat theme finished loading (ThemeResultCallback): the chat keeps it and is drawn again. */
    public static void applyTheme(ChatActivity activity, org.telegram.ui.ActionBar.EmojiThemes themes) {
        activity.themeDelegate.chatTheme = themes;
        if (activity.fragmentView != null) {
            activity.fragmentView.invalidate();
        }
    }

    /**
     * The copy option of a formatted date in a message (MessageMenuRunnable): the date as shown goes
     * to the clipboard, a note says so and the options' layer closes.
     */
    public static void onFormattedDateOption(ChatActivity activity, org.telegram.ui.Components.ItemOptions options, MessageObject message, org.telegram.ui.Cells.ChatMessageCell cell, String text, TLRPC.TL_messageEntityFormattedDate date, org.telegram.ui.Components.ScrimOptions scrimOptions) {
        if (AndroidUtilities.addToClipboard(text) && activity.getParentActivity() != null) {
            org.telegram.ui.Components.BulletinFactory.of(activity).createSimpleBulletin(0, LocaleController.getString(R.string.Copied)).show();
        }
        if (scrimOptions != null) {
            scrimOptions.dismiss();
        }
    }

    /** The part of a message a reply quotes: the message and the quoted text. */
    public static class ReplyQuote {
        public MessageObject message;
        public String text;
    }

    /** The gallery as a picker: the photos and videos picked go to this chat (an album when several). */
    public void openPhotoPicker() {
        PhotoAlbumPickerActivity picker = new PhotoAlbumPickerActivity(PhotoAlbumPickerActivity.SELECT_TYPE_ALL, false, true, this);
        picker.setDelegate(new PhotoAlbumPickerActivity.PhotoAlbumPickerActivityDelegate() {
            @Override
            public void didSelectPhotos(ArrayList<SendMessagesHelper.SendingMediaInfo> photos, boolean notify, int scheduleDate) {
                SendMessagesHelper.prepareSendingMedia(getAccountInstance(), photos, dialogId, replyingMessageObject, threadMessageObject, null, notify, scheduleDate);
                setReplyOrEdit(null, null);
            }

            @Override
            public void startPhotoSelectActivity() {
            }
        });
        presentFragment(picker);
    }

    /** A new poll: its question and up to four options (empty ones left out); Send sends it to this chat (PollSendTask). */
    public void openPollCreate() {
        if (getParentActivity() == null) {
            return;
        }
        Context context = getParentActivity();
        LinearLayout fields = new LinearLayout(context);
        fields.setOrientation(LinearLayout.VERTICAL);
        android.widget.EditText question = new android.widget.EditText(context);
        question.setHint(LocaleController.getString(R.string.PollQuestion));
        fields.addView(question, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 0));
        ArrayList<android.widget.EditText> options = new ArrayList<>();
        for (int i = 1; i <= 4; i++) {
            android.widget.EditText option = new android.widget.EditText(context);
            option.setSingleLine(true);
            option.setHint(LocaleController.formatString(R.string.PollOptionNumber, i));
            options.add(option);
            fields.addView(option, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 24, 0, 24, 0));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getResourceProvider());
        builder.setTitle(LocaleController.getString(R.string.NewPoll));
        builder.setView(fields);
        builder.setPositiveButton(LocaleController.getString(R.string.Send), (dialog, which) -> {
            ArrayList<String> answers = new ArrayList<>();
            for (android.widget.EditText option : options) {
                if (!option.getText().toString().trim().isEmpty()) {
                    answers.add(option.getText().toString().trim());
                }
            }
            org.telegram.messenger.Utilities.globalQueue.postRunnable(new org.telegram.messenger.PollSendTask(new org.telegram.ui.Components.poll.PollSendParams(), answers, dialogId, getAccountInstance(),
                    question.getText().toString().trim(), false, null, null, replyingMessageObject, null, false, 0, (int) getThreadId(), null, null, 0, 0, false, 0, null));
            setReplyOrEdit(null, null);
        });
        builder.setNegativeButton(LocaleController.getString(R.string.Cancel), null);
        showDialog(builder.create());
    }

    /** The risk check of a chat with another user (RiskPromptController over SpamRiskAnalyzer). */
    app.message.util.RiskPromptController riskPromptController;
    /** Shown over the messages while the chat's user is flagged as risky and the banner was not closed. */
    View riskBanner;

    private void addRiskBanner(LinearLayout contentView) {
        if (currentUser == null || currentUser.self || currentUser.bot) {
            return;
        }
        app.message.util.RiskBannerView banner = new app.message.util.RiskBannerView(contentView.getContext());
        banner.setVisibility(View.GONE);
        banner.setListeners(this::openReportUser, () -> riskPromptController.dismissBanner());
        riskBanner = banner;
        contentView.addView(banner, 0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 8, 4, 8, 0));
        riskPromptController = new app.message.util.RiskPromptController(currentAccount, currentUser.id, new app.message.util.RiskPromptController.Listener() {
            @Override
            public void onRiskBannerChanged(boolean visible) {
                riskBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onRiskPromptsCleared() {
            }

            @Override
            public void onRiskPromptRequested() {
                BulletinFactory.of(ChatActivity.this).createSimpleBulletin(R.raw.contact_check, LocaleController.getString(R.string.RiskAccountPromptMessage),
                        LocaleController.getString(R.string.RiskAccountReportAction), ChatActivity.this::openReportUser).show();
            }

            @Override
            public boolean canShowRiskPrompt() {
                return fragmentView != null && getParentActivity() != null;
            }
        });
        riskPromptController.start();
    }

    /** Runs the risk check over the loaded history; asks for older pages while it needs them. */
    private void checkRiskAccount() {
        if (riskPromptController != null && riskPromptController.shouldShowRisk(currentUser, null, messages, endReached, getConnectionsManager().getCurrentTime())) {
            loadMore();
        }
    }

    /** The report sheet for the chat's user (/user/report_user). */
    void openReportUser() {
        if (currentUser != null && getParentActivity() != null) {
            showDialog(new app.message.util.ReportUserSheet(getParentActivity(), currentAccount, getResourceProvider(), currentUser));
        }
    }

    // ---- The keyword shield in the chat (MessageShieldService): messages of a blocked sender, with a
    // plan's mask words for this chat or its kind, or taken for ads, are hidden from the list. ----

    /** The messages the shield hid here, kept so that a changed shield config can show them again. */
    final ArrayList<MessageObject> shieldHidden = new ArrayList<>();

    /** Checks the messages on a worker (at most 100 a request) and takes the hits out of the list. */
    void shieldMessages(ArrayList<MessageObject> batch) {
        if (batch.isEmpty()) {
            return;
        }
        app.messagefilter.MessageShieldService service = app.message.summary.AccountSession.Companion.forAccount(currentAccount).getSession();
        Integer audience = currentChat != null ? service.classifyChat(currentChat) : null;
        ArrayList<MessageObject> checked = new ArrayList<>(batch);
        org.telegram.messenger.Utilities.globalQueue.postRunnable(() -> {
            ArrayList<MessageObject> hits = new ArrayList<>();
            for (int from = 0; from < checked.size(); from += 100) {
                java.util.List<MessageObject> part = checked.subList(from, Math.min(checked.size(), from + 100));
                int[] masks = service.filterMessages(part, audience);
                for (int i = 0; i < masks.length; i++) {
                    if (masks[i] != 0) {
                        hits.add(part.get(i));
                    }
                }
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (!hits.isEmpty() && messages.removeAll(hits)) {
                    shieldHidden.addAll(hits);
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        });
    }

    /** The shield's words, blocked senders or ad filter changed: the hidden messages come back and all are checked again. */
    private void reapplyShield() {
        // With nothing hidden the list stays as it is (no rebind) and is only checked again.
        if (!shieldHidden.isEmpty()) {
            for (MessageObject messageObject : shieldHidden) {
                if (indexOf(messageObject.getId()) < 0) {
                    messages.add(messageObject);
                }
            }
            shieldHidden.clear();
            sortMessages();
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        }
        shieldMessages(messages);
    }

    /** The header's title part (made with the header menu). */
    public org.telegram.ui.Components.ChatAvatarContainer getAvatarContainer() {
        return avatarContainer;
    }

    /**
     * Send held: the typed text (not an edit or a forward) goes out at a moment picked on the schedule
     * picker (messages.sendMessage with schedule_date); the server sends it then, and the chat shows it
     * when it does (MessagesController.runTimedMessages).
     */
    private boolean openScheduleSend() {
        CharSequence text = messageEditText.getText();
        if (text == null || TextUtils.isEmpty(text.toString().trim()) || editingMessageObject != null || forwardingMessages != null || getParentActivity() == null) {
            return false;
        }
        org.telegram.ui.Components.AlertsCreator.createScheduleDatePickerDialog(getParentActivity(), dialogId, (notify, scheduleDate) -> {
            MessageObject replyTo = replyingMessageObject != null ? replyingMessageObject : threadMessageObject;
            SendMessagesHelper.getInstance(currentAccount).sendMessage(SendMessagesHelper.SendMessageParams.of(text.toString().trim(), dialogId,
                    replyTo, threadMessageObject, null, false, null, null, null, notify, scheduleDate, 0, null, false));
            messageEditText.setText("");
            setReplyOrEdit(null, null);
            BulletinFactory.of(this).createSimpleBulletin(0, LocaleController.formatString(R.string.MessageScheduledFor, LocaleController.formatShortDateTime(scheduleDate))).show();
        });
        return true;
    }

    /** Takes deleted messages out of the list (and out of the reply or edit panel). */
    public void onMessagesDeleted(ArrayList<Integer> ids) {
        for (int id : ids) {
            if (messages.removeIf(new ChatMessageIdPredicate(this, id)) && chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
            if (replyingMessageObject != null && replyingMessageObject.getId() == id || editingMessageObject != null && editingMessageObject.getId() == id) {
                setReplyOrEdit(null, null);
            }
        }
        updateDialogTopMessage(null);
    }

    /** The message menu's "Message details": the facts of one message (MessageDetailFragment). */
    void openMessageDetail(MessageObject messageObject) {
        com.lanmerex.messages.MessageDetailFragment detail = new com.lanmerex.messages.MessageDetailFragment();
        detail.setMessageObject(messageObject);
        presentFragment(detail);
    }

    /**
     * The chat's translation summary (TranslateSummaryTracker, at most once a day per dialog): the
     * whole-chat translation's messages as they are sent and come back, reported when the chat closes.
     */
    private app.analytics4.TranslateSummaryTracker summaryTracker;

    private void trackTranslationSummary(boolean open) {
        com.lanmerex.language.DialogsTranslateController controller = com.lanmerex.language.TranslationManager.dialogsTranslateOf(currentAccount);
        if (open) {
            String chatType = currentChat == null ? "private" : ChatObject.isChannelAndNotMegaGroup(currentChat) ? "channel" : "group";
            app.analytics4.TranslateSummaryTracker tracker = new app.analytics4.TranslateSummaryTracker(currentAccount, dialogId, chatType);
            if (tracker.isNewDay()) {
                summaryTracker = tracker;
                controller.addTranslationListener(dialogId, tracker);
            }
        } else if (summaryTracker != null) {
            summaryTracker.report(controller.getTranslateLanguage(dialogId), !controller.isTranslationEnabledFor(dialogId));
            controller.removeTranslationListener(dialogId, summaryTracker);
            summaryTracker = null;
        }
    }

    // ---- The chat's scheduled messages (chat mode 1): a bar at the top of a chat that has some opens
    // their list, where a message's menu sends it now or deletes it. ----

    public static final int MODE_SCHEDULED = 1;
    /** "Scheduled messages: N", shown while the chat has scheduled messages; a tap opens their list. */
    private TextView scheduledEntry;

    /** The list: its title, no composer, no header menu. A chat (not a reply thread): the bar, hidden until its scheduled messages are counted (onResume). */
    private void addScheduledEntry(LinearLayout contentView, View inputPanel) {
        if (chatMode == MODE_SCHEDULED) {
            actionBar.setTitle(LocaleController.getString(R.string.ScheduledMessages));
            inputPanel.setVisibility(View.GONE);
            headerItem.setVisibility(View.GONE);
            return;
        }
        if (threadMessageObject != null && topicId == 0) {
            return;
        }
        scheduledEntry = new TextView(contentView.getContext());
        scheduledEntry.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        scheduledEntry.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
        scheduledEntry.setGravity(Gravity.CENTER);
        scheduledEntry.setBackgroundColor(getThemedColor(Theme.key_chat_messagePanelBackground));
        scheduledEntry.setVisibility(View.GONE);
        scheduledEntry.setOnClickListener(v -> {
            ChatActivity list = of(dialogId);
            list.getArguments().putInt("chatMode", MODE_SCHEDULED);
            list.topicId = topicId;
            presentFragment(list);
        });
        contentView.addView(scheduledEntry, 0, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40, 0f, 0, 0, 0, 0));
    }

    /** The chat shows (again, as when its scheduled list closes): the bar counts anew, the header names the chat as it is now. */
    @Override
    public void onResume() {
        super.onResume();
        markDialogRead();
        if (currentChat != null && chatMode != MODE_SCHEDULED) {
            currentChat = getMessagesController().getChat(currentChat.id);
            actionBar.setTitle(currentChat.title);
        }
        if (scheduledEntry != null) {
            countScheduled();
        }
    }

    /** Asks for the chat's scheduled list; the bar shows how many there are, or hides with none. */
    private void countScheduled() {
        androidx.collection.LongSparseArray<ArrayList<MessageObject>> byDialog = new androidx.collection.LongSparseArray<>();
        byDialog.put(dialogId, new ArrayList<>());
        getMediaDataController().loadScheduledMessages(byDialog, topicId, () -> {
            int count = byDialog.get(dialogId).size();
            scheduledEntry.setText(LocaleController.formatString(R.string.ScheduledMessagesCount, count));
            scheduledEntry.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        });
    }

    /** The list's messages, all at once (no further pages); with some listed, only those still scheduled stay. */
    private void loadScheduled() {
        androidx.collection.LongSparseArray<ArrayList<MessageObject>> byDialog = new androidx.collection.LongSparseArray<>();
        byDialog.put(dialogId, new ArrayList<>(messages));
        getMediaDataController().loadScheduledMessages(byDialog, topicId, () -> {
            loading = false;
            endReached = true;
            messages.clear();
            messages.addAll(byDialog.get(dialogId));
            sortMessages();
            if (chatAdapter != null) {
                chatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * New messages of this chat: the list takes newly scheduled ones and, after a sent one, keeps only
     * those still scheduled; a chat counts its scheduled messages again. True in the list (it shows no sent messages).
     */
    private boolean onScheduledNews(Object[] args) {
        boolean scheduled = args.length > 2 && Boolean.TRUE.equals(args[2]);
        if ((Long) args[0] != dialogId || chatMode != MODE_SCHEDULED) {
            if ((Long) args[0] == dialogId && scheduledEntry != null && (scheduled || scheduledEntry.getVisibility() == View.VISIBLE)) {
                countScheduled();
            }
            return chatMode == MODE_SCHEDULED;
        }
        if (!scheduled) {
            loading = true;
            loadScheduled();
            return true;
        }
        @SuppressWarnings("unchecked")
        ArrayList<MessageObject> arrived = (ArrayList<MessageObject>) args[1];
        for (MessageObject messageObject : arrived) {
            if (indexOf(messageObject.getId()) < 0 && (topicId == 0 || MessageObject.getTopicId(currentAccount, messageObject.messageOwner, true) == topicId)) {
                messages.add(messageObject);
            }
        }
        sortMessages();
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /** A scheduled message's menu: Send now and Delete. */
    private void showScheduledMenu(MessageObject messageObject) {
        LinearLayout items = new LinearLayout(getParentActivity());
        items.setOrientation(LinearLayout.VERTICAL);
        AlertDialog[] dialog = new AlertDialog[1];
        addMenuItem(items, R.string.MessageScheduleSend, () -> sendOrDeleteScheduled(messageObject, true), dialog);
        addMenuItem(items, R.string.Delete, () -> sendOrDeleteScheduled(messageObject, false), dialog);
        dialog[0] = new AlertDialog.Builder(getParentActivity(), getResourceProvider()).setView(items).create();
        messageMenu.dialog = dialog[0];
        showDialog(dialog[0]);
    }

    /**
     * messages.sendScheduledMessages (send) or messages.deleteScheduledMessages of one scheduled message:
     * the answer's updates are applied (a sent message comes into the chat) and it leaves the list; an
     * error shows as a bulletin.
     */
    private void sendOrDeleteScheduled(MessageObject messageObject, boolean send) {
        org.telegram.tgnet.TLObject req;
        if (send) {
            TLRPC.TL_messages_sendScheduledMessages sendReq = new TLRPC.TL_messages_sendScheduledMessages();
            sendReq.peer = getMessagesController().getInputPeer(dialogId);
            sendReq.id.add(messageObject.getId());
            req = sendReq;
        } else {
            TLRPC.TL_messages_deleteScheduledMessages deleteReq = new TLRPC.TL_messages_deleteScheduledMessages();
            deleteReq.peer = getMessagesController().getInputPeer(dialogId);
            deleteReq.id.add(messageObject.getId());
            req = deleteReq;
        }
        getConnectionsManager().sendRequest(req, (response, error) -> {
            if (response instanceof TLRPC.Updates) {
                getMessagesController().processUpdates((TLRPC.Updates) response, false);
            }
            AndroidUtilities.runOnUIThread(() -> {
                if (error != null) {
                    if (fragmentView != null) {
                        BulletinFactory.of(this).showForError(error);
                    }
                } else if (indexOf(messageObject.getId()) >= 0) {
                    // by id: a reload of the list may have put a new object for it in the meantime
                    messages.remove(indexOf(messageObject.getId()));
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }
            });
        });
    }

    // ---- Polls. A poll message shows its question and options; a tap on an option votes
    // (SendMessagesHelper.sendVote), after which (or once the poll is closed) each option shows its
    // share of the votes. "Add an option" (an open poll that is no quiz) puts the composer in the
    // poll add-option mode: Send adds the typed option (SendPollAnswerRunnable), Back leaves the mode.

    private static final int VIEW_TYPE_POLL = 1;
    /** The poll that the add-option mode adds to. */
    private MessageObject pollAddOptionMessage;

    private FrameLayout createPollRow(Context context) {
        FrameLayout row = new FrameLayout(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        LinearLayout bubble = new LinearLayout(context);
        bubble.setOrientation(LinearLayout.VERTICAL);
        bubble.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(8), AndroidUtilities.dp(12), AndroidUtilities.dp(8));
        row.addView(bubble, LayoutHelper.createFrame(260, LayoutHelper.WRAP_CONTENT, Gravity.LEFT, 10, 4, 10, 4));
        return row;
    }

    private TextView addPollLine(LinearLayout bubble, CharSequence text, int color, View.OnClickListener onClick) {
        TextView line = new TextView(bubble.getContext());
        line.setText(text);
        line.setTextSize(TypedValue.COMPLEX_UNIT_DIP, org.telegram.messenger.SharedConfig.fontSize);
        line.setTextColor(color);
        line.setPadding(0, AndroidUtilities.dp(4), 0, AndroidUtilities.dp(4));
        line.setOnClickListener(onClick);
        bubble.addView(line, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        return line;
    }

    /** The voters of one option in the results (null: none counted). */
    private static TLRPC.PollAnswerVoters votersOf(TLRPC.PollResults results, byte[] option) {
        for (int a = 0; results != null && a < results.results.size(); a++) {
            if (java.util.Arrays.equals(results.results.get(a).option, option)) {
                return results.results.get(a);
            }
        }
        return null;
    }

    private void bindPoll(FrameLayout row, MessageObject messageObject) {
        LinearLayout bubble = (LinearLayout) row.getChildAt(0);
        bubble.removeAllViews();
        boolean out = messageObject.isOut();
        bubble.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(14), getThemedColor(out ? Theme.key_chat_outBubble : Theme.key_chat_inBubble)));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        params.gravity = out ? Gravity.RIGHT : Gravity.LEFT;
        bubble.setLayoutParams(params);
        bubble.setOnLongClickListener(v -> {
            showMessageMenu(messageObject);
            return true;
        });
        TLRPC.TL_messageMediaPoll media = (TLRPC.TL_messageMediaPoll) messageObject.messageOwner.media;
        TLRPC.Poll poll = media.poll;
        TLRPC.PollResults results = media.results;
        boolean voted = false;
        for (int a = 0; results != null && a < results.results.size(); a++) {
            voted |= results.results.get(a).chosen;
        }
        boolean showResults = voted || poll.closed;
        int total = results == null ? 0 : results.total_voters;
        int textColor = getThemedColor(Theme.key_chat_messageTextIn);
        int linkColor = getThemedColor(Theme.key_windowBackgroundWhiteBlueText);
        // a translated poll (the chat translated as a whole) shows its question and options translated
        org.telegram.tgnet.TLObject translatedPoll = messageObject.translated ? messageObject.messageOwner.translatedPoll : null;
        TLRPC.TL_textWithEntities questionText = translatedPoll instanceof com.lanmerex.language.DialogsTranslateController.PollText
                ? ((com.lanmerex.language.DialogsTranslateController.PollText) translatedPoll).question : null;
        TextView question = addPollLine(bubble, questionText != null ? questionText.text : poll.question.text, textColor, null);
        question.setTypeface(AndroidUtilities.bold());
        for (TLRPC.PollAnswer answer : poll.answers) {
            String answerText = com.lanmerex.language.MessageTranslateContentReqBuildHelp.getTranslatedAnswerText(answer, messageObject).text;
            if (!showResults) {
                addPollLine(bubble, answerText, linkColor, v -> vote(messageObject, answer));
                continue;
            }
            TLRPC.PollAnswerVoters voters = votersOf(results, answer.option);
            int count = voters == null ? 0 : voters.voters;
            StringBuilder line = new StringBuilder(LocaleController.formatString(R.string.PollOptionResult, total == 0 ? 0 : Math.round(count * 100f / total), answerText));
            if (voters != null && voters.chosen) {
                line.append(" · ").append(LocaleController.getString(R.string.PollYourVote));
            }
            if (voters != null && voters.correct) {
                line.append(" · ").append(LocaleController.getString(R.string.PollRightAnswer));
            }
            addPollLine(bubble, line, textColor, null);
        }
        String votes = LocaleController.formatPluralString("PollVotes", total);
        // a public poll's results: who voted for what (PollVotesAlert)
        addPollLine(bubble, poll.closed ? LocaleController.getString(R.string.PollFinalResults) + " · " + votes : votes, textColor,
                showResults && poll.public_voters && total > 0 ? v -> showDialog(new org.telegram.ui.Components.PollVotesAlert(this, messageObject)) : null);
        if (!poll.closed && !poll.quiz && poll.answers.size() < 10) {
            addPollLine(bubble, LocaleController.getString(R.string.PollAddOption), linkColor, v -> openPollAddOption(messageObject));
        }
    }

    private void vote(MessageObject messageObject, TLRPC.PollAnswer answer) {
        ArrayList<TLRPC.PollAnswer> answers = new ArrayList<>();
        answers.add(answer);
        getSendMessagesHelper().sendVote(messageObject, answers, null);
    }

    /** A poll's new state from the server: the messages showing it take it and are drawn again. */
    private void onPollResults(long pollId, TLRPC.Poll poll, TLRPC.PollResults results) {
        boolean changed = false;
        for (MessageObject messageObject : messages) {
            changed |= messageObject.applyPollUpdate(pollId, poll, results);
        }
        if (changed && chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    /** Puts the composer in the add-option mode for the poll in messageObject (null: back to messages). */
    private void openPollAddOption(MessageObject messageObject) {
        pollAddOptionMode = messageObject != null;
        pollAddOptionMessage = messageObject;
        if (messageEditText == null) {
            return;
        }
        messageEditText.setHint(LocaleController.getString(messageObject != null ? R.string.PollAddOption : R.string.TypeMessage));
        if (messageObject != null) {
            setReplyOrEdit(null, null);
            replyPanel.setText(LocaleController.getString(R.string.PollAddOption) + ": " + ((TLRPC.TL_messageMediaPoll) messageObject.messageOwner.media).poll.question.text);
            replyPanel.setVisibility(View.VISIBLE);
            messageEditText.requestFocus();
        } else {
            setReplyOrEdit(replyingMessageObject, editingMessageObject);
        }
    }

    /** Send in the add-option mode: the typed text (trimmed, nothing for blank text) as a new option of the poll, then the mode ends. */
    private void sendPollOption(CharSequence text) {
        if (text == null || TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        TLRPC.TL_inputPollAnswer answer = new TLRPC.TL_inputPollAnswer();
        answer.text.text = text.toString().trim();
        ArrayList<MessageObject> pollMessages = new ArrayList<>();
        for (MessageObject messageObject : messages) {
            if (messageObject.getId() == pollAddOptionMessage.getId()) {
                pollMessages.add(messageObject);
            }
        }
        org.telegram.messenger.Utilities.globalQueue.postRunnable(new org.telegram.messenger.SendPollAnswerRunnable(pollMessages, dialogId, false, false, false, getAccountInstance(),
                getThreadId(), pollAddOptionMessage, answer, null, null, false, 0, 0, null, null, null, 0, 0, false, org.telegram.messenger.Utilities.random.nextLong(), getThreadId(), null, null,
                changed -> {
                    if (chatAdapter != null) {
                        chatAdapter.notifyDataSetChanged();
                    }
                }, false, null, false));
        messageEditText.setText("");
        pollAddOptionModeClose();
    }

    @Override
    public boolean onBackPressed(boolean invoked) {
        if (pollAddOptionMode) {
            if (invoked) {
                pollAddOptionModeClose();
            }
            return false;
        }
        if (selectedMessagesIds[0].size() + selectedMessagesIds[1].size() > 0) {
            if (invoked) {
                clearSelectionMode();
            }
            return false;
        }
        return super.onBackPressed(invoked);
    }

    /** A message's inline buttons (its reply markup's first row) under its bubble; a tap presses one (SendMessagesHelper.sendCallback). */
    private void bindInlineButtons(FrameLayout row, TextView bubble, MessageObject messageObject) {
        LinearLayout buttons = row.findViewWithTag("inlineButtons");
        if (buttons == null) {
            buttons = new LinearLayout(row.getContext());
            buttons.setTag("inlineButtons");
            row.addView(buttons, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 36, Gravity.BOTTOM | Gravity.LEFT));
        }
        buttons.removeAllViews();
        TLRPC.ReplyMarkup markup = messageObject.messageOwner.reply_markup;
        if (!(markup instanceof TLRPC.TL_replyInlineMarkup) || markup.rows.isEmpty()) {
            buttons.setVisibility(View.GONE);
            return;
        }
        for (TLRPC.KeyboardButton button : markup.rows.get(0).buttons) {
            TextView view = new TextView(row.getContext());
            view.setText(button.text);
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            view.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteBlueText));
            view.setGravity(Gravity.CENTER);
            view.setPadding(AndroidUtilities.dp(12), 0, AndroidUtilities.dp(12), 0);
            view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(10), 0xfff1f1f4));
            view.setOnClickListener(v -> {
                if (button.type instanceof org.telegram.tgnet.tl.TL_keyboard.TL_inlineButtonTypeSwitchInline) {
                    // A switch-inline button: the picked chat gets "@bot query" in its composer.
                    Bundle args = new Bundle();
                    args.putBoolean("onlySelect", true);
                    args.putInt("dialogsType", 3);
                    DialogsActivity picker = new DialogsActivity(args);
                    picker.setDelegate(new org.telegram.ui.Components.ChatEnterViewDialogsDelegate(chatActivityEnterView, messageObject, button));
                    presentFragment(picker);
                } else {
                    SendMessagesHelper.getInstance(currentAccount).sendCallback(messageObject, button, null, null, this);
                }
            });
            buttons.addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.MATCH_PARENT, 0f, 0, 0, 4, 0));
        }
        buttons.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams bubbleParams = (FrameLayout.LayoutParams) bubble.getLayoutParams();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) buttons.getLayoutParams();
        params.gravity = Gravity.BOTTOM | (bubbleParams.gravity & Gravity.HORIZONTAL_GRAVITY_MASK);
        params.leftMargin = bubbleParams.leftMargin;
        params.rightMargin = bubbleParams.rightMargin;
        params.bottomMargin = bubbleParams.bottomMargin;
        buttons.setLayoutParams(params);
        bubbleParams.bottomMargin += AndroidUtilities.dp(40);
        bubble.setLayoutParams(bubbleParams);
    }

    /** The composer's "@username query" for a bot with inline mode: the bot's results, shown over the composer. */
    private static final java.util.regex.Pattern INLINE_QUERY = java.util.regex.Pattern.compile("^@(\\w+)\\s(.*)$", java.util.regex.Pattern.DOTALL);
    public org.telegram.ui.Components.MentionsContainerView mentionContainer;
    /** Counts the composer's changes: an answer to an older text is dropped. */
    private int inlineSearchId;

    /** The results panel above the composer; a tapped result is sent (InlineResultSendTask) and the composer empties. */
    private void addInlineResultsPanel(LinearLayout contentView, View inputPanel) {
        mentionContainer = new org.telegram.ui.Components.MentionsContainerView(contentView.getContext(), new org.telegram.ui.Components.MentionsContainerView.Delegate() {
            @Override
            public void onMentionResultSelected(TLRPC.BotInlineResult result, boolean userSelect, int startLength) {
                MessageObject replyTo = replyingMessageObject != null ? replyingMessageObject : threadMessageObject;
                new org.telegram.messenger.InlineResultSendTask(dialogId, result, getAccountInstance(), new java.util.HashMap<>(), ChatActivity.this, replyTo, threadMessageObject,
                        false, 0, (int) topicId, null, 0, null, null, 0, 0).run();
                messageEditText.setText("");
                setReplyOrEdit(null, null);
            }
        });
        contentView.addView(mentionContainer, contentView.indexOfChild(inputPanel), LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, 0f, 0, 0, 0, 0));
        messageEditText.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {
                searchInlineResults(s.toString(), ++inlineSearchId);
            }
        });
    }

    /**
     * For "@username query" asks the bot for its results (the user resolved by username first when
     * not kept); the panel hides for any other text, or a user that is no bot with inline mode.
     */
    private void searchInlineResults(String text, int searchId) {
        java.util.regex.Matcher matcher = INLINE_QUERY.matcher(text);
        if (!matcher.matches()) {
            mentionContainer.setResults(null);
            return;
        }
        String username = matcher.group(1);
        org.telegram.tgnet.TLObject object = getMessagesController().getUserOrChat(username);
        if (object == null) {
            mentionContainer.setResults(null);
            TLRPC.TL_contacts_resolveUsername req = new TLRPC.TL_contacts_resolveUsername();
            req.username = username;
            getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
                if (response instanceof TLRPC.TL_contacts_resolvedPeer && searchId == inlineSearchId) {
                    getMessagesController().putUsers(((TLRPC.TL_contacts_resolvedPeer) response).users, false);
                    if (getMessagesController().getUserOrChat(username) != null) {
                        searchInlineResults(text, searchId);
                    }
                }
            }));
            return;
        }
        if (!(object instanceof TLRPC.User) || !((TLRPC.User) object).bot || ((TLRPC.User) object).bot_inline_placeholder == null) {
            mentionContainer.setResults(null);
            return;
        }
        TLRPC.TL_messages_getInlineBotResults req = new TLRPC.TL_messages_getInlineBotResults();
        req.bot = getMessagesController().getInputUser((TLRPC.User) object);
        req.peer = getMessagesController().getInputPeer(dialogId);
        req.query = matcher.group(2);
        getConnectionsManager().sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (searchId != inlineSearchId) {
                return;
            }
            if (!(response instanceof TLRPC.TL_messages_botResults)) {
                mentionContainer.setResults(null);
                return;
            }
            TLRPC.TL_messages_botResults res = (TLRPC.TL_messages_botResults) response;
            for (TLRPC.BotInlineResult result : res.results) {
                result.query_id = res.query_id;
            }
            mentionContainer.setResults(res.results);
        }));
    }

    /** A message sent through an inline bot: "via @username" under its text. */
    private void bindViaBot(TextView bubble, MessageObject messageObject) {
        TLRPC.User bot = messageObject.messageOwner.via_bot_id == 0 ? null : getMessagesController().getUser(messageObject.messageOwner.via_bot_id);
        if (bot != null && bot.username != null) {
            bubble.setText(TextUtils.concat(bubble.getText(), "\n", LocaleController.formatString(R.string.ViaBot, bot.username)));
        }
    }

    public RecyclerListView getChatListView() {
        return chatListView;
    }

    /** The message input bar (the panel holding the message field). */
    public android.view.View getChatActivityEnterView() {
        return messageEditText == null ? null : (android.view.View) messageEditText.getParent();
    }

    /** Puts text in the composer, the cursor at its end (a switch-inline button's "@bot query"). */
    public void setFieldText(CharSequence text) {
        if (messageEditText != null) {
            messageEditText.setText(text);
            messageEditText.setSelection(messageEditText.length());
        }
    }

    /** The chat's loaded messages that are pinned, in the list's order and numbered so (NexusChatPinnedMsgHelper's getter). */
    public java.util.List<com.lanmerex.TmExApp.ext.PinnedMsgWrap> getPinnedMessagesForPage() {
        ArrayList<com.lanmerex.TmExApp.ext.PinnedMsgWrap> pinned = new ArrayList<>();
        for (MessageObject message : messages) {
            if (message.messageOwner != null && message.messageOwner.pinned) {
                pinned.add(new com.lanmerex.TmExApp.ext.PinnedMsgWrap(pinned.size(), message));
            }
        }
        return pinned;
    }

    /**
     * The chat list's row of this chat after an edit or delete here: an edited top message shows its new text
     * (edited); with edited null, a deleted top message gives way to the newest message the chat still holds.
     */
    private void updateDialogTopMessage(MessageObject edited) {
        ArrayList<MessageObject> top = getMessagesController().dialogMessage.get(dialogId);
        TLRPC.Dialog dialog = getMessagesController().dialogs_dict.get(dialogId);
        if (top == null || top.isEmpty() || dialog == null || chatMode == MODE_SCHEDULED) {
            return;
        }
        int topId = top.get(0).getId();
        MessageObject newest = edited;
        if (edited == null) {
            if (threadMessageObject != null || indexOf(topId) >= 0) {
                return;
            }
            for (MessageObject message : messages) {
                if (message.getId() > 0 && message.getId() < topId && (newest == null || message.getId() > newest.getId())) {
                    newest = message;
                }
            }
        } else if (edited.getId() != topId) {
            return;
        }
        if (newest == null) {
            getMessagesController().dialogMessage.remove(dialogId);
        } else {
            top.set(0, newest);
            dialog.top_message = newest.getId();
            dialog.last_message_date = newest.messageOwner.date;
        }
        getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
    }

    /** The messages this chat shows are read: the chat list's row of it counts no unread ones. */
    private void markDialogRead() {
        TLRPC.Dialog dialog = getMessagesController().dialogs_dict.get(dialogId);
        if (dialog != null && dialog.unread_count != 0 && chatMode != MODE_SCHEDULED) {
            dialog.unread_count = 0;
            getNotificationCenter().postNotificationName(NotificationCenter.dialogsNeedReload);
        }
    }

    /** The message whose Translate was tapped under the "Pop-up window" display (DisplayModelSelectActivity mode 1). */
    private int popupTranslationId;

    /** The message menu's Repeat (Customize's "Repeat message"): sends the message to this chat again, as one's own. */
    private void repeatMessage(MessageObject messageObject) {
        ArrayList<MessageObject> again = new ArrayList<>();
        again.add(messageObject);
        SendMessagesHelper.getInstance(currentAccount).sendMessage(again, dialogId, true, false, true, 0, topicId);
    }

    /** Service messages (ChatActionCell) in the chat's list. */
    private static final int VIEW_TYPE_ACTION = 2;

    /** The chat's mode: 0 for the conversation itself, MODE_SCHEDULED for its scheduled messages. */
    public int getChatMode() {
        return chatMode;
    }

    /**
     * The shown action cell of a wallet transfer's message (where the send flight lands), or null
     * while it is not on screen.
     */
    public org.telegram.ui.Cells.ChatActionCell findWalletSendLanding(org.telegram.tgnet.tl.TL_wallet.walletTransaction transaction) {
        if (chatListView == null) {
            return null;
        }
        for (int i = 0; i < chatListView.getChildCount(); i++) {
            View child = chatListView.getChildAt(i);
            if (child instanceof org.telegram.ui.Cells.ChatActionCell && org.telegram.ui.Wallet.GramWallet.messageMatchesTransaction(((org.telegram.ui.Cells.ChatActionCell) child).getMessageObject(), transaction)) {
                return (org.telegram.ui.Cells.ChatActionCell) child;
            }
        }
        return null;
    }

    /** The invite this chat was opened from (a peek invite shows the chat before joining it), or null. */
    public TLRPC.ChatInvite chatInvite;

    public void setChatInvite(TLRPC.ChatInvite invite) {
        chatInvite = invite;
    }

    // ---- Members of the chat's handlers (ChatEntityPredicate, ChatMessageFilter, ChatMessageFunction,
    // ChatMessageMapper, ChatLanguageCallback, ChatOptionClickListener).

    /** Whether an entity of a message is one a tap acts on: a link, a mention, a hashtag, an e-mail or a bot command. */
    public static boolean isEntityMatch(ChatActivity activity, TLRPC.MessageEntity entity) {
        return entity instanceof TLRPC.TL_messageEntityUrl || entity instanceof TLRPC.TL_messageEntityTextUrl
                || entity instanceof TLRPC.TL_messageEntityMention || entity instanceof TLRPC.TL_messageEntityMentionName
                || entity instanceof TLRPC.TL_messageEntityHashtag || entity instanceof TLRPC.TL_messageEntityEmail
                || entity instanceof TLRPC.TL_messageEntityBotCommand;
    }

    /** Whether a message is of this chat and sent by the user (outgoing true) or to the user (outgoing false). */
    public static boolean isMessageMatch(ChatActivity activity, boolean outgoing, MessageObject messageObject) {
        return messageObject.getDialogId() == activity.dialogId && messageObject.isOut() == outgoing;
    }

    /** A message's id, the form the chat's requests (delete, forward, pin) take their messages in. */
    public static Object applyMessageFunction(ChatActivity activity, MessageObject messageObject) {
        return messageObject.getId();
    }

    /** The message as the server holds it (null stays null). */
    public static Object mapMessageObject(ChatActivity activity, MessageObject messageObject) {
        return messageObject == null ? null : messageObject.messageOwner;
    }

    /**
     * The language of a message whose menu is open was detected: result keeps it, running is over, and the menu's
     * Translate item shows unless the language is one not to translate (skip) or the one translated to (toLanguage).
     */
    public static void onLanguageChecked(ChatActivity activity, String[] skip, String fromLanguage, String toLanguage, boolean flag, boolean flag2,
                                         org.telegram.ui.ActionBar.ActionBarMenuSubItem item, java.util.concurrent.atomic.AtomicBoolean running,
                                         java.util.concurrent.atomic.AtomicReference result, String language) {
        result.set(language);
        running.set(false);
        boolean translatable = language != null && !language.equals(toLanguage) && (skip == null || !java.util.Arrays.asList(skip).contains(language));
        if (item != null) {
            item.setVisibility(translatable ? View.VISIBLE : View.GONE);
        }
    }

    /** An option of a list (a report reason, a menu entry) was tapped: the callback gets the option at index. */
    public static void onChatOptionClicked(ChatActivity activity, int index, ArrayList list, String title, String subtitle, String hint, boolean flag,
                                           TLRPC.InputPeer peer, int[] ids, CharSequence text, boolean flag2, org.telegram.messenger.Utilities.CallbackReturn callback, View view) {
        if (callback != null && list != null && index >= 0 && index < list.size()) {
            callback.run(list.get(index));
        }
    }

    /** A chat page's content view: its message list, which the glass over the chat shows. */
    public static class ChatActivityFragmentView extends LinearLayout {
        public RecyclerListView listView;

        public ChatActivityFragmentView(android.content.Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        /** Draws the message list where it lies in this view, clipped to position. */
        public void drawList(android.graphics.Canvas canvas, android.graphics.RectF position) {
            if (listView != null) {
                org.telegram.ui.Components.blur3.utils.Blur3Utils.captureRelativeParent(listView, canvas, position, listView, this);
            }
        }

        public static void captureBlur(ChatActivityFragmentView view, android.graphics.Canvas canvas, android.graphics.RectF position) {
            org.telegram.ui.Components.blur3.utils.Blur3Utils.captureView(view, canvas, position);
        }
    }
}
