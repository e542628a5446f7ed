/*
 * Adapts a two-argument Utilities callback to AlertsCreator.onPhotoCallback, adding the account,
 * dialog, photo, context and theme provider fixed at construction.
 */
package org.telegram.ui.Components;

import android.content.Context;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;

public final class PhotoSelectCallback implements Utilities.Callback2 {
    public final int accountId;
    public final long dialogId;
    public final Context context;
    public final TLRPC.Photo photo;
    public final Theme.ResourcesProvider resourcesProvider;

    public PhotoSelectCallback(int accountId, long dialogId, TLRPC.Photo photo, Context context, Theme.ResourcesProvider resourcesProvider) {
        this.accountId = accountId;
        this.dialogId = dialogId;
        this.photo = photo;
        this.context = context;
        this.resourcesProvider = resourcesProvider;
    }

    @Override
    public final void run(Object reason, Object comment) {
        // Casting needs reason as an Integer and comment as a String; other types throw
        // ClassCastException, while null passes both casts.
        AlertsCreator.onPhotoCallback(this.accountId, this.dialogId, this.photo, this.context, this.resourcesProvider, (Integer) reason, (String) comment);
    }
}
