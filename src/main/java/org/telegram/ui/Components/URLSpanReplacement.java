package org.telegram.ui.Components;

import android.text.style.URLSpan;

/** A link in message text whose shown text differs from its URL; it keeps the run it was made from. */
public class URLSpanReplacement extends URLSpan {

    private final TextStyleSpan.TextStyleRun style;

    public URLSpanReplacement(String url, TextStyleSpan.TextStyleRun run) {
        super(url);
        style = run;
    }

    public TextStyleSpan.TextStyleRun getTextStyleRun() {
        return style;
    }
}
