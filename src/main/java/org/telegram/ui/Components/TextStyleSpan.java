package org.telegram.ui.Components;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import org.telegram.tgnet.TLRPC;

/**
 * A styled run of message text: the run's style flags (a spoiler hides its text) and, for a link
 * run, the entity it came from.
 */
public class TextStyleSpan extends MetricAffectingSpan {

    public final static int FLAG_STYLE_SPOILER = 256;

    /** One run of styled text: its flags and, for a link, its entity. */
    public static class TextStyleRun {
        public int flags;
        public TLRPC.MessageEntity urlEntity;
    }

    private final TextStyleRun style;

    public TextStyleSpan(TextStyleRun run) {
        style = run;
    }

    public TextStyleRun getTextStyleRun() {
        return style;
    }

    @Override
    public void updateMeasureState(TextPaint p) {
    }

    @Override
    public void updateDrawState(TextPaint p) {
        if ((style.flags & FLAG_STYLE_SPOILER) != 0) {
            // The text keeps its place but is not drawn until the spoiler is revealed.
            p.setColor(Color.TRANSPARENT);
            p.bgColor = Color.TRANSPARENT;
        }
    }
}
