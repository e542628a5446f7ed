package org.telegram.ui.Components;

import android.text.TextPaint;
import android.text.style.URLSpan;

/** A link in message text drawn in the link color but without the underline. */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint p) {
        super.updateDrawState(p);
        p.setUnderlineText(false);
    }
}
