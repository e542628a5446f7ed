/*
 * Stand-in for the rich-message renderer (lays a message's page blocks out inside its bubble, draws
 * them and routes touches and text selection to them), which the build does not hold: only what
 * its blocks use. It stacks the blocks top to bottom (reposition), tells them when the host view
 * is attached or detached, and names the message, cell and cell delegate it draws for.
 */
package org.telegram.messenger;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import org.telegram.ui.Cells.ChatMessageCell;
import org.telegram.ui.Cells.TextSelectionHelper;

public class RichMessageLayout {

    public final MessageObject messageObject;
    public int padLeft;
    public final ArrayList<RichBlock> blocks = new ArrayList<>();
    private final ChatMessageCell cell;
    private final ChatMessageCell.ChatMessageCellDelegate delegate;

    public RichMessageLayout(MessageObject messageObject, ChatMessageCell cell, ChatMessageCell.ChatMessageCellDelegate delegate) {
        this.messageObject = messageObject;
        this.cell = cell;
        this.delegate = delegate;
    }

    public boolean isOut() {
        return messageObject != null && messageObject.isOutOwner();
    }

    public ChatMessageCell getCell() {
        return cell;
    }

    public ChatMessageCell.ChatMessageCellDelegate getDelegate() {
        return delegate;
    }

    public boolean hasNameOffset() {
        return false;
    }

    public boolean isPinnedTop() {
        return false;
    }

    /** Lays the blocks out again one under the other. */
    public void reposition() {
        int y = 0;
        for (int i = 0; i < blocks.size(); i++) {
            RichBlock block = blocks.get(i);
            block.layoutY = y;
            block.layoutRow = i;
            y += block.getHeight();
        }
    }

    public int getHeight() {
        int height = 0;
        for (RichBlock block : blocks) height += block.getHeight();
        return height;
    }

    public void attach(View view) {
        for (RichBlock block : blocks) {
            block.view = view;
            block.onAttachedToWindow();
        }
    }

    public void detach() {
        for (RichBlock block : blocks) {
            block.onDetachedFromWindow();
            block.view = null;
        }
    }

    public abstract static class RichBlock {
        public final RichMessageLayout root;
        public final Rect padding;
        public final int maxWidth;
        public View view;
        public int layoutX;
        public int layoutY;
        public int layoutRow;

        public RichBlock(RichMessageLayout root, Rect padding, int maxWidth) {
            this.root = root;
            this.padding = padding;
            this.maxWidth = maxWidth;
            root.blocks.add(this);
        }

        public boolean isInQuote() {
            return false;
        }

        public void requestDisallowParentIntercept(boolean disallow) {
            if (view != null && view.getParent() != null) view.getParent().requestDisallowInterceptTouchEvent(disallow);
        }

        public TextSelectionHelper.TextLayoutBlock[] getText() {
            return null;
        }

        public abstract int getHeight();

        public boolean isHorizontallyDragging() {
            return false;
        }

        public void onDraw(Canvas canvas) {}

        public boolean onTouchEvent(MotionEvent e) {
            return false;
        }

        public void onAttachedToWindow() {}

        public void onDetachedFromWindow() {}
    }
}
