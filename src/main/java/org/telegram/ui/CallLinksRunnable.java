/*
 * A Runnable that defers a call to CallLogActivity.showCallLinks. It bundles a group call, an
 * index, a string array, a frame layout, a links text view, a bottom sheet and a resources
 * provider, all captured at construction. Each run repeats the same call with the same references,
 * so running it later sees the array and views as they are at that moment.
 */
package org.telegram.ui;

import android.widget.FrameLayout;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Components.LinkSpanDrawable;

public final class CallLinksRunnable implements Runnable {
    public final TLRPC.InputGroupCall call;
    public final int index;
    public final String[] strings;
    public final FrameLayout layout;
    public final LinkSpanDrawable.LinksTextView view;
    public final BottomSheet sheet;
    public final Theme.ResourcesProvider provider;

    public CallLinksRunnable(TLRPC.InputGroupCall call, int index, String[] strings, FrameLayout layout, LinkSpanDrawable.LinksTextView view, BottomSheet sheet, Theme.ResourcesProvider provider) {
        this.call = call;
        this.index = index;
        this.strings = strings;
        this.layout = layout;
        this.view = view;
        this.sheet = sheet;
        this.provider = provider;
    }

    @Override
    public final void run() {
        CallLogActivity.showCallLinks(call, index, strings, layout, view, sheet, provider);
    }
}
