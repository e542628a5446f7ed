package org.telegram.ui.Components;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/** Pressed-link handling for text views that show message texts with links. */
public class LinkSpanDrawable {

    /** Hears a tap on a link; it then handles the link instead of the span's own click. */
    public interface OnLinkPress {
        void run(ClickableSpan span);
    }

    /**
     * A TextView whose links are tapped without making the whole text clickable: a tap that goes
     * down and up on the same ClickableSpan goes to the listener (or the span's onClick).
     */
    public static class LinksTextView extends TextView {

        private OnLinkPress onPressListener;
        private ClickableSpan pressedLink;
        private boolean enableDrawOffset = true;

        public LinksTextView(Context context) {
            super(context);
        }

        public LinksTextView(Context context, org.telegram.ui.ActionBar.Theme.ResourcesProvider resourcesProvider) {
            this(context);
        }

        public void setOnLinkPressListener(OnLinkPress listener) {
            onPressListener = listener;
        }

        /** Whether the text is drawn moved by its padding (off when the parent places it itself). */
        public void setEnableDrawOffset(boolean value) {
            enableDrawOffset = value;
        }

        private ClickableSpan linkAt(MotionEvent event) {
            Layout layout = getLayout();
            if (layout == null || !(getText() instanceof Spanned)) {
                return null;
            }
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            int line = layout.getLineForVertical(y);
            if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                return null;
            }
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = ((Spanned) getText()).getSpans(offset, offset, ClickableSpan.class);
            return links.length == 0 ? null : links[0];
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                pressedLink = linkAt(event);
                if (pressedLink != null) {
                    return true;
                }
            } else if (action == MotionEvent.ACTION_UP && pressedLink != null) {
                ClickableSpan link = pressedLink;
                pressedLink = null;
                if (link == linkAt(event)) {
                    if (onPressListener != null) {
                        onPressListener.run(link);
                    } else {
                        link.onClick(this);
                    }
                }
                return true;
            } else if (action == MotionEvent.ACTION_CANCEL) {
                pressedLink = null;
            }
            return pressedLink != null || super.onTouchEvent(event);
        }
    }
}
