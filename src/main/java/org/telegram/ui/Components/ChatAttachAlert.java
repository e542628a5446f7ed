package org.telegram.ui.Components;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ChatActivity;

/**
 * A chat's attach menu: the kinds of attachment the chat can send, one row each (Contact, Photo, Poll). Contact opens
 * the contact page (ChatAttachAlertContactsLayout); the picked contact's card is sent. While a message is being edited (setEditingMessageObject) the pick is
 * for that message and the edit ends when the sheet closes.
 */
public class ChatAttachAlert extends BottomSheet {

    private final ChatActivity chatActivity;
    private MessageObject editingMessageObject;

    public ChatAttachAlert(Context context, ChatActivity chatActivity, Theme.ResourcesProvider resourcesProvider) {
        super(context, false, resourcesProvider);
        this.chatActivity = chatActivity;
        LinearLayout items = new LinearLayout(context);
        items.setOrientation(LinearLayout.VERTICAL);
        addRow(items, R.string.AttachContact, this::openContactsLayout, resourcesProvider);
        addRow(items, R.string.AttachPhoto, chatActivity::openPhotoPicker, resourcesProvider);
        addRow(items, R.string.Poll, chatActivity::openPollCreate, resourcesProvider);
        setCustomView(items);
        setTitle(LocaleController.getString(R.string.AttachMenu));
        setOnDismissListener(d -> setEditingMessageObject(0, null));
    }

    /** The message whose attachment the pick replaces (type: which part of it), or none. */
    public void setEditingMessageObject(int type, MessageObject messageObject) {
        editingMessageObject = messageObject;
    }

    /** What the chat hears from its attach menu; the default answers come from ChatAttachViewDelegateHelper. */
    public interface ChatAttachViewDelegate {
        default void onDismiss() {
            ChatAttachViewDelegateHelper.onDismiss(this);
        }

        default void onOpen() {
            ChatAttachViewDelegateHelper.onOpen(this);
        }

        default void onMenuItemClicked(int id) {
            ChatAttachViewDelegateHelper.onMenuItemClicked(this, id);
        }

        default android.view.View getBottomSheetView() {
            return ChatAttachViewDelegateHelper.getBottomSheetView(this);
        }

        default void didSelectBot(org.telegram.tgnet.TLRPC.User user) {
            ChatAttachViewDelegateHelper.didSelectBot(this, user);
        }

        default void onWallpaperSelected(Object object) {
            ChatAttachViewDelegateHelper.onWallpaperSelected(this, object);
        }

        default boolean isDocumentSelectionAllowed() {
            return ChatAttachViewDelegateHelper.isDocumentSelectionAllowed(this);
        }

        default void onSendItems(java.util.ArrayList items, CharSequence caption, boolean uploadLater, int silent, int id, long channelUpdates, boolean videoSize, long stars) {
            ChatAttachViewDelegateHelper.onSendItems(this, items, caption, uploadLater, silent, id, channelUpdates, videoSize, stars);
        }

        default boolean isAttachMenuVisible() {
            return ChatAttachViewDelegateHelper.isAttachMenuVisible(this);
        }

        default boolean canOpenMedia() {
            return ChatAttachViewDelegateHelper.canOpenMedia(this);
        }

        default boolean hasSelectedItems() {
            return ChatAttachViewDelegateHelper.hasSelectedItems(this);
        }

        default boolean isCameraEnabled() {
            return ChatAttachViewDelegateHelper.isCameraEnabled(this);
        }

        default boolean isLocationEnabled() {
            return ChatAttachViewDelegateHelper.isLocationEnabled(this);
        }

        default boolean isContactsTabSelected() {
            return ChatAttachViewDelegateHelper.isContactsTabSelected(this);
        }

        /** Runs the action once the menu has closed (by default at once). */
        default void runAfterClose(Runnable runnable) {
            ChatAttachViewDelegateHelper.runAfterClose(this, runnable);
        }
    }

    /** One more kind of attachment: the sheet closes and action runs. */
    private void addRow(LinearLayout items, int textRes, Runnable action, Theme.ResourcesProvider resourcesProvider) {
        TextView row = new TextView(items.getContext());
        row.setText(LocaleController.getString(textRes));
        row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(AndroidUtilities.dp(21), 0, AndroidUtilities.dp(21), 0);
        row.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText, resourcesProvider));
        row.setOnClickListener(v -> {
            dismiss();
            action.run();
        });
        items.addView(row, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 48));
    }

    /** The contact page, over the chat: a tap on a contact sends its card. */
    public void openContactsLayout() {
        BottomSheet sheet = new BottomSheet(getContext(), false, resourcesProvider);
        ChatAttachAlertContactsLayout layout = new ChatAttachAlertContactsLayout(this, getContext(), resourcesProvider);
        layout.setDelegate(new ContactsLayoutShareDelegate(layout));
        layout.sheet = sheet;
        sheet.setCustomView(layout);
        sheet.setTitle(LocaleController.getString(R.string.AttachContact));
        chatActivity.showDialog(sheet);
    }

    /** Sends the user's card (name, then phone) to this chat. */
    public void sendContact(TLRPC.User user, boolean notify, int scheduleDate) {
        String card = UserObject.getUserName(user) + (TextUtils.isEmpty(user.phone) ? "" : "\n+" + user.phone);
        SendMessagesHelper.SendMessageParams params = SendMessagesHelper.SendMessageParams.of(card, chatActivity.getDialogId());
        params.notify = notify;
        params.scheduleDate = scheduleDate;
        SendMessagesHelper.getInstance(currentAccount).sendMessage(params);
    }

    /** Sends the files at paths to this chat as documents (the type their names give), the caption with the first. */
    public void sendFiles(java.util.ArrayList<String> paths, String caption, boolean notify, int scheduleDate) {
        for (int i = 0; i < paths.size(); i++) {
            TLRPC.TL_document document = new TLRPC.TL_document();
            document.mime_type = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension(android.webkit.MimeTypeMap.getFileExtensionFromUrl(paths.get(i)));
            SendMessagesHelper.performSendDocument(SendMessagesHelper.getInstance(currentAccount), document, null, chatActivity.getDialogId(), null, null, !notify, 0, 0, paths.get(i),
                    null, null, null, i == 0 ? caption : null, scheduleDate, 0, 0, null, null, false);
        }
    }

    /**
     * How far the sheet is panned up (by the keyboard); the wallet send flights add it to the bounds
     * they read from the sheet. This sheet does not pan, so it stays 0.
     */
    public float currentPanTranslationY;
    /** The sheet's slide-out after a wallet send, 0 (in place) to 1 (below its own height). */
    private float gramSendTransitionProgress;

    /** The full-window layer the sheet sits in (null until the sheet is shown); a send flight draws over it. */
    public android.view.ViewGroup getContainer() {
        return containerView.getParent() instanceof android.view.ViewGroup ? (android.view.ViewGroup) containerView.getParent() : null;
    }

    /** The sheet's own panel, which slides out while a wallet send flies into the chat. */
    public android.view.ViewGroup getSheetContainer() {
        return containerView;
    }

    /** Slides the panel down by progress (0..1) of its height, as a wallet send leaves the sheet. */
    public void setGramSendTransitionProgress(float progress) {
        gramSendTransitionProgress = progress;
        containerView.setTranslationY(getGramSendExitTranslationY());
    }

    /** How far the panel is now slid down by the wallet send's exit. */
    public float getGramSendExitTranslationY() {
        return containerView.getHeight() * gramSendTransitionProgress;
    }

    /** The glass over the attach sheet shows the sheet's content. */
    public static void captureBlurredContent(ChatAttachAlert alert, android.graphics.Canvas canvas, android.graphics.RectF position) {
        org.telegram.ui.Components.blur3.utils.Blur3Utils.captureView(alert.containerView, canvas, position);
    }

    /** An item of a list the sheet follows changed (ChatAttachAlertMetadataDelegate): the sheet's panel draws again. */
    public static void onMetadataItemChanged(ChatAttachAlert alert, animator.MetadataHolder holder) {
        alert.containerView.invalidate();
    }

    /** A bot's button in the attach menu. Only the member its icon's image handler (AttachBotImageDelegate) calls is written yet. */
    public static class AttachBotButton {
        /** The bot's icon was set: the view holding it draws again. */
        public static void onIconImageSet(org.telegram.messenger.ImageReceiver imageReceiver, boolean set, boolean thumb, boolean memCache) {
            imageReceiver.invalidate();
        }
    }
}
