package org.telegram.ui.Cells;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.SharedConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LayoutHelper;

/**
 * A chat's service message (a group, channel or topic made, a transfer of grams): its text centred
 * in a rounded pill across the chat, rather than a bubble from one side.
 */
public class ChatActionCell extends FrameLayout {

    private final Theme.ResourcesProvider resourcesProvider;
    private final TextView textView;
    private MessageObject currentMessageObject;

    public ChatActionCell(Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.resourcesProvider = resourcesProvider;
        setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Math.max(13, SharedConfig.fontSize - 2));
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(0xffffffff);
        textView.setPadding(AndroidUtilities.dp(10), AndroidUtilities.dp(4), AndroidUtilities.dp(10), AndroidUtilities.dp(4));
        textView.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(12), Theme.getColor(Theme.key_chat_serviceBackground, resourcesProvider)));
        addView(textView, LayoutHelper.createFrame(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL, 40, 6, 40, 6));
    }

    /** Whether the message shows as an action cell: a service message other than a call (calls keep their bubble). */
    public static boolean isActionMessage(MessageObject messageObject) {
        return messageObject != null && messageObject.isServiceMessage() && !(messageObject.messageOwner.action instanceof TLRPC.TL_messageActionPhoneCall);
    }

    public void setMessageObject(MessageObject messageObject) {
        currentMessageObject = messageObject;
        textView.setText(messageObject == null ? null : messageObject.messageText);
        if (messageObject != null && messageObject.messageOwner.action instanceof TLRPC.TL_messageActionGramTransfer) {
            if (walletActionLayout == null) {
                walletActionLayout = new org.telegram.ui.Wallet.WalletActionLayout(this, resourcesProvider);
            }
            walletActionLayout.set(messageObject.isOut(), (TLRPC.TL_messageActionGramTransfer) messageObject.messageOwner.action);
            textView.setVisibility(GONE);
        } else {
            walletActionLayout = null;
            textView.setVisibility(VISIBLE);
        }
        requestLayout();
        invalidate();
    }

    public MessageObject getMessageObject() {
        return currentMessageObject;
    }

    /** The transfer card a gram transfer's message shows instead of the pill; null for other messages. */
    public org.telegram.ui.Wallet.WalletActionLayout walletActionLayout;

    private float walletLeft() {
        return (getWidth() - walletActionLayout.getWidth()) / 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (walletActionLayout == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), walletActionLayout.getHeight() + AndroidUtilities.dp(12));
    }

    @Override
    protected void dispatchDraw(android.graphics.Canvas canvas) {
        if (walletActionLayout != null) {
            canvas.save();
            canvas.translate(walletLeft(), AndroidUtilities.dp(6));
            walletActionLayout.draw(canvas);
            canvas.restore();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (walletActionLayout != null && walletActionLayout.onTouchEvent(walletLeft(), AndroidUtilities.dp(6), event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
