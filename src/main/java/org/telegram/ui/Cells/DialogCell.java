package org.telegram.ui.Cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.AvatarDrawable;
import org.telegram.ui.Components.BackupImageView;
import org.telegram.ui.Components.LayoutHelper;

import java.util.ArrayList;

/**
 * One row of the chat list: the peer's avatar and name, its last message in one line, the date of
 * that message and, when there are unread messages, their count.
 */
public class DialogCell extends FrameLayout {

    private final int currentAccount;
    private final Theme.ResourcesProvider resourcesProvider;
    private final BackupImageView avatarImageView;
    private final AvatarDrawable avatarDrawable = new AvatarDrawable();
    private final TextView nameTextView;
    private final TextView messageTextView;
    private final TextView dateTextView;
    private final TextView counterTextView;
    private long currentDialogId;

    public DialogCell(Context context, int account, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        currentAccount = account;
        this.resourcesProvider = resourcesProvider;

        avatarImageView = new BackupImageView(context);
        addView(avatarImageView, LayoutHelper.createFrame(54, 54, Gravity.LEFT | Gravity.CENTER_VERTICAL, 10, 0, 0, 0));

        nameTextView = new TextView(context);
        nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameTextView.setTypeface(AndroidUtilities.bold());
        nameTextView.setTextColor(Theme.getColor(Theme.key_chats_name, resourcesProvider));
        nameTextView.setSingleLine(true);
        nameTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 76, 12, 72, 0));

        dateTextView = new TextView(context);
        dateTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        dateTextView.setTextColor(Theme.getColor(Theme.key_chats_date, resourcesProvider));
        dateTextView.setSingleLine(true);
        addView(dateTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP, 0, 14, 14, 0));

        messageTextView = new TextView(context);
        messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        messageTextView.setTextColor(Theme.getColor(Theme.key_chats_message, resourcesProvider));
        messageTextView.setSingleLine(true);
        messageTextView.setEllipsize(TextUtils.TruncateAt.END);
        addView(messageTextView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP, 76, 38, 56, 0));

        counterTextView = new TextView(context);
        counterTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        counterTextView.setTextColor(Theme.getColor(Theme.key_chats_unreadCounterText, resourcesProvider));
        counterTextView.setGravity(Gravity.CENTER);
        counterTextView.setMinWidth(AndroidUtilities.dp(22));
        counterTextView.setPadding(AndroidUtilities.dp(5), 0, AndroidUtilities.dp(5), 0);
        counterTextView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(11), Theme.getColor(Theme.key_chats_unreadCounter, resourcesProvider)));
        addView(counterTextView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, 22, Gravity.RIGHT | Gravity.TOP, 0, 40, 14, 0));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(AndroidUtilities.dp(72), MeasureSpec.EXACTLY));
    }

    public long getDialogId() {
        return currentDialogId;
    }

    /** Shows the dialog: its peer from MessagesController, its top message and its unread count. */
    public void setDialog(TLRPC.Dialog dialog) {
        currentDialogId = dialog.id;
        MessagesController controller = MessagesController.getInstance(currentAccount);
        String name;
        if (DialogObject.isUserDialog(dialog.id)) {
            TLRPC.User user = controller.getUser(dialog.id);
            avatarDrawable.setInfo(user);
            avatarImageView.setForUserOrChat(user, avatarDrawable);
            name = UserObject.getUserName(user);
        } else {
            TLRPC.Chat chat = controller.getChat(-dialog.id);
            avatarDrawable.setInfo(chat);
            avatarImageView.setForUserOrChat(chat, avatarDrawable);
            name = chat == null ? "" : chat.title;
        }
        nameTextView.setText(name);

        ArrayList<MessageObject> top = controller.dialogMessage.get(dialog.id);
        MessageObject message = top == null || top.isEmpty() ? null : top.get(0);
        if (message != null) {
            // a translation shows only while the chat shows it: the chat is translated as a whole (not after Show original or with translation off)
            boolean original = message.translated && !com.lanmerex.language.TranslationManager.instanceFor(currentAccount).isChatButtonVisible(message);
            CharSequence text = controller.isShieldFiltered(message) ? null : original ? message.messageOwner.message : message.caption != null ? message.caption : message.messageText;
            messageTextView.setText(text == null ? "" : text.toString().replace('\n', ' '));
            dateTextView.setText(LocaleController.stringForMessageListDate(message.messageOwner.date));
        } else {
            messageTextView.setText("");
            dateTextView.setText(dialog.last_message_date != 0 ? LocaleController.stringForMessageListDate(dialog.last_message_date) : "");
        }
        if (dialog.unread_count > 0) {
            counterTextView.setVisibility(VISIBLE);
            counterTextView.setText(String.valueOf(dialog.unread_count));
        } else {
            counterTextView.setVisibility(GONE);
        }
    }

    /** A row of a list outside the chat list (the search's hits): the selected account, the app's colours. */
    public DialogCell(org.telegram.ui.DialogsActivity parentFragment, Context context, boolean needCheck, boolean forceThreeLines) {
        this(context, org.telegram.messenger.UserConfig.selectedAccount, null);
    }

    /** Draws a divider under the row, from the text's start. */
    public boolean useSeparator;
    /** In message mode: the avatar of the message's sender rather than of its dialog. */
    public boolean useFromUserAsAvatar;
    private int currentMessageId;

    /**
     * Message mode: the row of dialogId showing one message (its text and the given date) in place
     * of the dialog's top message, with no unread count.
     */
    public void setDialog(long dialogId, MessageObject message, int date, boolean useMe, boolean isSlidingDown) {
        currentDialogId = dialogId;
        currentMessageId = message == null ? 0 : message.getId();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        org.telegram.tgnet.TLObject peer = controller.getUserOrChat(dialogId);
        nameTextView.setText(peer instanceof TLRPC.User ? UserObject.getUserName((TLRPC.User) peer) : peer instanceof TLRPC.Chat ? ((TLRPC.Chat) peer).title : "");
        org.telegram.tgnet.TLObject avatarPeer = useFromUserAsAvatar && message != null && message.getSenderId() != 0 ? controller.getUserOrChat(message.getSenderId()) : peer;
        avatarDrawable.setInfo(avatarPeer);
        avatarImageView.setForUserOrChat(avatarPeer, avatarDrawable);
        CharSequence text = message == null ? null : message.caption != null ? message.caption : message.messageText;
        messageTextView.setText(text == null ? "" : text.toString().replace('\n', ' '));
        dateTextView.setText(date != 0 ? LocaleController.stringForMessageListDate(date) : "");
        counterTextView.setVisibility(GONE);
        setWillNotDraw(!useSeparator);
        invalidate();
    }

    /** The message a message-mode row shows; 0 for a dialog row. */
    public int getMessageId() {
        return currentMessageId;
    }

    /** Whether the row's chat is a forum (its topics open rather than the chat). */
    public boolean isForumCell() {
        TLRPC.Chat chat = DialogObject.isUserDialog(currentDialogId) ? null : MessagesController.getInstance(currentAccount).getChat(-currentDialogId);
        return chat != null && chat.forum;
    }

    /** Whether the point (in this row's coordinates) falls on the avatar. */
    public boolean isPointInsideAvatar(float x, float y) {
        return x >= avatarImageView.getLeft() && x <= avatarImageView.getRight() && y >= avatarImageView.getTop() && y <= avatarImageView.getBottom();
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        super.onDraw(canvas);
        if (useSeparator && Theme.dividerPaint != null) {
            canvas.drawLine(AndroidUtilities.dp(76), getMeasuredHeight() - 1, getMeasuredWidth(), getMeasuredHeight() - 1, Theme.dividerPaint);
        }
    }
}
