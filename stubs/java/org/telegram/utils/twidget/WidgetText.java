/*
 * Stand-in for the selectable text the native widget sandbox lays out in a frame: its paragraphs
 * (a laid-out text at a place in the widget) and the device fonts it asks for by style. The
 * stand-in sandbox lays out no text, so no frame carries one.
 */
package org.telegram.utils.twidget;

import android.graphics.Paint;
import android.text.Layout;

import java.util.ArrayList;
import java.util.List;

public final class WidgetText {

    public interface Fonts {
        Paint deviceFont(int style);
    }

    public static final class Paragraph {
        public final int left;
        public final int top;
        private final Layout layout;

        public Paragraph(Layout layout, int left, int top) {
            this.layout = layout;
            this.left = left;
            this.top = top;
        }

        public Layout layout() {
            return layout;
        }
    }

    public final List<Paragraph> paragraphs = new ArrayList<>();
}
