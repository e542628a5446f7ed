/*
 * A click listener that captures a bottom sheet, a resources provider, a frame layout, a string
 * array, a context, a boolean and a callback at construction. On each click it passes all of them,
 * plus the clicked view, to CallLogActivity.onCallLinkClicked. Because the string array is kept by
 * reference, any changes made to it elsewhere are seen on later clicks.
 */
package org.telegram.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;

public final class CallLinkClickListener implements View.OnClickListener {
    public final BottomSheet sheet;
    public final Theme.ResourcesProvider provider;
    public final FrameLayout layout;
    public final String[] strings;
    public final Context context;
    public final boolean flag;
    public final Runnable callback;

    public CallLinkClickListener(BottomSheet sheet, Theme.ResourcesProvider provider, FrameLayout layout, String[] strings, Context context, boolean flag, Runnable callback) {
        this.sheet = sheet;
        this.provider = provider;
        this.layout = layout;
        this.strings = strings;
        this.context = context;
        this.flag = flag;
        this.callback = callback;
    }

    @Override
    public final void onClick(View view) {
        CallLogActivity.onCallLinkClicked(sheet, provider, layout, strings, context, flag, callback, view);
    }
}
