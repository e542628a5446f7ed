/*
 * Adapts a two-argument Utilities.Callback2 to AlertsCreator.onPhotoCallback. It passes an index,
 * id, photo, context and resources provider captured at construction.
 */
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public final class PhotoCallbackAction implements Utilities.Callback2 {
    public final int index;
    public final long id;
    public final TLRPC.Photo photo;
    public final Context context;
    public final Theme.ResourcesProvider resourcesProvider;

    public PhotoCallbackAction(int index, long id, TLRPC.Photo photo, Context context, Theme.ResourcesProvider resourcesProvider) {
        this.index = index;
        this.id = id;
        this.photo = photo;
        this.context = context;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public final void run(Object value, Object text) {
        // The untyped arguments are cast to Integer and String. A value of another type throws
        // ClassCastException, and a null value passes through as null.
        AlertsCreator.onPhotoCallback(this.index, this.id, this.photo, this.context, this.resourcesProvider, (Integer) value, (String) text);
    }
}
