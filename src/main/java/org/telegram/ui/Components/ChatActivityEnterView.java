package org.telegram.ui.Components;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.dynamicanimation.animation.DynamicAnimation;

import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_keyboard;
import org.telegram.ui.ChatActivity;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.TopicsFragment;

import java.util.ArrayList;

/**
 * The chat's input panel while it edits a business chat link's prepared message: the field's text
 * against the link's saved message. The chat screen builds its own composer; ChatActivityEnterViewDelegate
 * is the contract between the composer and its chat that the record sheet
 * (com.lanmerex.record.RecordBottomDialog) reports to.
 */
public class ChatActivityEnterView extends FrameLayout {

    private final EditTextBoldCursor messageEditText;
    private TLRPC.TL_businessChatLink businessLink;

    public ChatActivityEnterView(Context context) {
        super(context);
        messageEditText = new EditTextBoldCursor(context);
        addView(messageEditText, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
    }

    /** Edits this link's message: the field starts with it. */
    public void setBusinessLink(TLRPC.TL_businessChatLink link) {
        businessLink = link;
        messageEditText.setText(link == null ? "" : link.message);
    }

    /** Whether the field differs from the link's saved message. */
    public boolean businessLinkHasChanges() {
        if (businessLink == null) {
            return false;
        }
        String saved = businessLink.message == null ? "" : businessLink.message;
        CharSequence text = messageEditText.getText();
        return !TextUtils.equals(saved, text == null ? "" : text.toString());
    }

    public interface ChatActivityEnterViewDelegate {
        /** A message (text or voice) went out from the composer; the chat clears its input and reply. */
        void onMessageSend(CharSequence message, boolean notify, int scheduleDate);

        /** Whether a voice message may be sent as view-once in this chat. */
        default boolean onceVoiceAvailable() {
            return false;
        }
    }

    /**
     * The chat picked for a switch-inline button (ChatEnterViewDialogsDelegate): the chat opens in the
     * picker's place with "@bot query" in its composer, the bot being the one that sent (or relayed) the
     * button's message. view, the composer the button was pressed under, is not read.
     */
    public static boolean onKeyboardButtonDialogsSelected(ChatActivityEnterView view, MessageObject messageObject, TLRPC.KeyboardButton button, DialogsActivity fragment, ArrayList dids, CharSequence message, boolean param, boolean notify, int topicId, int scheduleDate, TopicsFragment topicsFragment) {
        long botId = messageObject.messageOwner.via_bot_id != 0 ? messageObject.messageOwner.via_bot_id : messageObject.getFromChatId();
        TLRPC.User bot = MessagesController.getInstance(fragment.getCurrentAccount()).getUser(botId);
        if (bot == null || bot.username == null || dids == null || dids.isEmpty() || !(button.type instanceof TL_keyboard.TL_inlineButtonTypeSwitchInline)) {
            fragment.finishFragment();
            return true;
        }
        ChatActivity chat = ChatActivity.of(((MessagesStorage.TopicKey) dids.get(0)).dialogId);
        if (fragment.presentFragment(chat, true)) {
            String query = ((TL_keyboard.TL_inlineButtonTypeSwitchInline) button.type).query;
            chat.setFieldText("@" + bot.username + " " + (query == null ? "" : query));
        }
        return true;
    }

    /**
     * The send-as avatar's flight ended (ChatEnterViewAnimationEndListener): the dialog it flew over
     * closes and the avatar goes back to where it started. A canceled flight was taken over by a new
     * one, which keeps both. view and the spring's value and velocity are not read.
     */
    public static void onAvatarAnimationEnd(ChatActivityEnterView view, Dialog dialog, SimpleAvatarView avatarView, float startX, float startY, DynamicAnimation animation, boolean canceled, float value, float velocity) {
        if (canceled) {
            return;
        }
        avatarView.setX(startX);
        avatarView.setY(startY);
        dialog.dismiss();
    }
}
