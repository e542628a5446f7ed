package org.telegram.ui.Components;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * A quote block of a message's text. QuoteStyleSpan covers the quoted characters; a text
 * selection inside it is already a quote (ActionModelCompatTextView offers no quote action there).
 */
public class QuoteSpan {

    /** Marks the quoted characters; they keep the text's own look. */
    public static class QuoteStyleSpan extends MetricAffectingSpan {

        @Override
        public void updateDrawState(TextPaint paint) {
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
        }
    }
}
