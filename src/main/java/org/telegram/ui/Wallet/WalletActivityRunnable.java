/*
 * Packs the arguments of one WalletActivity.emulateTransfer call so that the call can be handed on
 * as a Runnable and made later. The constructor stores the arrays by reference and does not copy
 * them, so writes callers make before run executes are visible to emulateTransfer.
 */
package org.telegram.ui.Wallet;

import android.widget.TextView;

import org.telegram.tgnet.tl.TL_wallet;
import org.telegram.ui.ActionBar.Theme;

public final class WalletActivityRunnable implements Runnable {
    public final Runnable[] runnables;
    public final TextView[] textViews;
    public final int index;
    public final Theme.ResourcesProvider resourcesProvider;
    public final TL_wallet.walletTransaction transaction;
    public final String[] strings;
    public final boolean[] flags;
    public final byte[] bytes;

    public WalletActivityRunnable(Runnable[] runnables, TextView[] textViews, int index, Theme.ResourcesProvider resourcesProvider, TL_wallet.walletTransaction transaction, String[] strings, boolean[] flags, byte[] bytes) {
        this.runnables = runnables;
        this.textViews = textViews;
        this.index = index;
        this.resourcesProvider = resourcesProvider;
        this.transaction = transaction;
        this.strings = strings;
        this.flags = flags;
        this.bytes = bytes;
    }

    @Override
    public final void run() {
        // Each run passes the same arrays, so anything emulateTransfer writes into them carries
        // over to the next run.
        WalletActivity.emulateTransfer(runnables, textViews, index, resourcesProvider, transaction, strings, flags, bytes);
    }
}
