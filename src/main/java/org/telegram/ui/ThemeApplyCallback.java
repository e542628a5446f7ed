/*
 * Receives the outcome of a ResultCallback request for a ChatActivity.ThemeDelegate. A successful
 * result is cast to android.util.Pair and passed to ThemeDelegate.onThemeResult together with the
 * captured themes, dark flag, background drawable and color index. Both kinds of error go to
 * ResultCallbackDefaults along with this callback.
 */
package org.telegram.ui;

import android.util.Pair;

import org.telegram.tgnet.ResultCallbackDefaults;
import org.telegram.tgnet.ResultCallback;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.EmojiThemes;
import org.telegram.ui.Components.MotionBackgroundDrawable;

public final class ThemeApplyCallback implements ResultCallback {
    public final ChatActivity.ThemeDelegate delegate;
    public final EmojiThemes themes;
    public final boolean dark;
    public final MotionBackgroundDrawable drawable;
    public final int colorIndex;

    public ThemeApplyCallback(ChatActivity.ThemeDelegate delegate, EmojiThemes themes, boolean dark, MotionBackgroundDrawable drawable, int colorIndex) {
        this.delegate = delegate;
        this.themes = themes;
        this.dark = dark;
        this.drawable = drawable;
        this.colorIndex = colorIndex;
    }

    @Override
    public final void onComplete(Object result) {
        // A result that is not a Pair throws ClassCastException here; null passes the cast and
        // reaches onThemeResult as null.
        ChatActivity.ThemeDelegate.onThemeResult(
                this.delegate,
                this.themes,
                this.dark,
                this.drawable,
                this.colorIndex,
                (Pair) result
        );
    }

    /**
     * onError is overloaded: Throwable failures go to onThrowableError, and TLRPC.TL_error values
     * go to onTLError.
     */
    @Override
    public void onError(Throwable throwable) {
        ResultCallbackDefaults.onThrowableError(this, throwable);
    }

    @Override
    public void onError(TLRPC.TL_error error) {
        ResultCallbackDefaults.onTLError(this, error);
    }
}
