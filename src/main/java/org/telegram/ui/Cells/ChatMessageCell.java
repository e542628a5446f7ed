/*
 * One message bubble of a chat: the message's text laid out with Theme.chat_msgTextPaint (so at
 * the user's font size), in a rounded bubble on the left for incoming and on the right for outgoing
 * messages. The laid-out text is kept on the MessageObject (textLayout) and made again when it was
 * reset or the width changed.
 */
package org.telegram.ui.Cells;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.MessageObject;
import org.telegram.ui.ActionBar.Theme;

public class ChatMessageCell extends View {

    private final Paint bubblePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubbleRect = new RectF();
    private MessageObject currentMessageObject;

    public ChatMessageCell(Context context) {
        super(context);
    }

    public void setMessageObject(MessageObject messageObject) {
        currentMessageObject = messageObject;
        requestLayout();
    }

    public MessageObject getMessageObject() {
        return currentMessageObject;
    }

    private int padding() {
        return AndroidUtilities.dp(10);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (currentMessageObject == null) {
            setMeasuredDimension(width, 0);
            return;
        }
        if (Theme.chat_msgTextPaint == null) {
            Theme.createCommonMessageResources();
        }
        // the bubble takes at most 80% of the row
        int maxTextWidth = Math.max(1, (int) (width * 0.8f) - padding() * 2);
        StaticLayout layout = currentMessageObject.textLayout;
        if (layout == null || layout.getWidth() != maxTextWidth) {
            CharSequence text = currentMessageObject.messageText == null ? "" : currentMessageObject.messageText;
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), Theme.chat_msgTextPaint, maxTextWidth)
                    .setAlignment(Layout.Alignment.ALIGN_NORMAL).build();
            currentMessageObject.textLayout = layout;
        }
        setMeasuredDimension(width, layout.getHeight() + padding() * 2 + AndroidUtilities.dp(8));
    }

    /** The width of the widest laid-out line. */
    private static float textWidth(StaticLayout layout) {
        float max = 0;
        for (int a = 0; a < layout.getLineCount(); a++) {
            max = Math.max(max, layout.getLineWidth(a));
        }
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        StaticLayout layout = currentMessageObject == null ? null : currentMessageObject.textLayout;
        if (layout == null) {
            return;
        }
        float bubbleWidth = textWidth(layout) + padding() * 2;
        boolean out = currentMessageObject.isOutOwner();
        float left = out ? getMeasuredWidth() - AndroidUtilities.dp(8) - bubbleWidth : AndroidUtilities.dp(8);
        bubbleRect.set(left, AndroidUtilities.dp(4), left + bubbleWidth, getMeasuredHeight() - AndroidUtilities.dp(4));
        bubblePaint.setColor(Theme.getColor(out ? Theme.key_chat_outBubble : Theme.key_chat_inBubble, resourcesProvider));
        canvas.drawRoundRect(bubbleRect, AndroidUtilities.dp(14), AndroidUtilities.dp(14), bubblePaint);
        canvas.save();
        canvas.translate(left + padding(), bubbleRect.top + padding());
        layout.draw(canvas);
        canvas.restore();
    }

    private final ChatMessageTransitionParams transitionParams = new ChatMessageTransitionParams();
    private Theme.ResourcesProvider resourcesProvider;

    /** Who the cell asks to bind it again when its content changed size. */
    public interface ChatMessageCellDelegate {
        void forceUpdate(ChatMessageCell cell, boolean anchorScroll, boolean animated);

        void forceUpdateNoAnimation(ChatMessageCell cell, boolean anchorScroll, boolean animated);
    }

    public ChatMessageTransitionParams getTransitionParams() {
        return transitionParams;
    }

    public Theme.ResourcesProvider getResourcesProvider() {
        return resourcesProvider;
    }

    /** A widget in the bubble was held: the same as holding the bubble. */
    public void onWidgetHold() {
        performLongClick();
    }

    /** The time shown in a message's footer, marked when the message was edited. */
    public static String timeString(MessageObject messageObject, MessageObject owner, boolean edited, int editDate) {
        int date = messageObject.messageOwner != null ? messageObject.messageOwner.date : 0;
        String time = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(new java.util.Date(date * 1000L));
        return edited ? org.telegram.messenger.LocaleController.getString(org.telegram.messenger.R.string.EditedMessage) + " " + time : time;
    }
}
