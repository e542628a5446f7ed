package org.telegram.ui.Components.spoilers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.text.Spanned;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.TextStyleSpan;

import java.util.ArrayList;
import java.util.Stack;

/**
 * A text view that covers its spoiler runs (TextStyleSpan with FLAG_STYLE_SPOILER) with the
 * SpoilerEffect dots until reveal() or, when allowClickSpoilers, a tap on one of them.
 */
@SuppressLint("AppCompatCustomView")
public class SpoilersTextView extends TextView {

    public boolean allowClickSpoilers = true;

    private final Stack<SpoilerEffect> pool = new Stack<>();
    private final ArrayList<SpoilerEffect> spoilers = new ArrayList<>();

    public SpoilersTextView(Context context) {
        this(context, true, null);
    }

    public SpoilersTextView(Context context, boolean allowClickSpoilers, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        this.allowClickSpoilers = allowClickSpoilers;
    }

    /** Uncovers every spoiler run of the current text. */
    public void reveal() {
        CharSequence text = getText();
        if (text instanceof Spanned) {
            for (TextStyleSpan span : ((Spanned) text).getSpans(0, text.length(), TextStyleSpan.class)) {
                span.getTextStyleRun().flags &= ~TextStyleSpan.FLAG_STYLE_SPOILER;
            }
        }
        pool.addAll(spoilers);
        spoilers.clear();
        setText(text);
    }

    private void updateSpoilers() {
        pool.addAll(spoilers);
        spoilers.clear();
        SpoilerEffect.addSpoilers(this, getLayout(), pool, spoilers);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateSpoilers();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getLayout() != null) updateSpoilers();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (allowClickSpoilers && !spoilers.isEmpty()) {
            int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
            int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
            for (SpoilerEffect spoiler : spoilers) {
                if (spoiler.getBounds().contains(x, y)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) reveal();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        if (spoilers.isEmpty()) return;
        canvas.save();
        canvas.translate(getTotalPaddingLeft(), getTotalPaddingTop());
        for (SpoilerEffect spoiler : spoilers) {
            spoiler.setColor(getCurrentTextColor());
            spoiler.draw(canvas);
        }
        canvas.restore();
    }
}
