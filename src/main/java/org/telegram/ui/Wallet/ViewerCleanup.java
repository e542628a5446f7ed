/*
 * Runs every 250 ms on WalletCardMotion's handler while it listens. It drops viewers that are
 * detached, hidden, in an invisible window or not drawn within 300 ms, then stops the sensor if
 * none remain and otherwise reschedules itself.
 */
package org.telegram.ui.Wallet;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;

class ViewerCleanup implements Runnable {
    final WalletCardMotion motion;

    public ViewerCleanup(WalletCardMotion walletCardMotion) {
        motion = walletCardMotion;
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        motion.viewers.entrySet().removeIf(new EntryIdMatcher(now));
        if (motion.viewers.isEmpty()) {
            motion.stop();
        } else {
            motion.handler.postDelayed(this, WalletCardMotion.CLEANUP_INTERVAL_MS);
        }
    }

    /** A viewer is dropped when detached, hidden, in an invisible window or not drawn since VIEW_TIMEOUT_MS before now. */
    static boolean isViewerExpired(long now, Map.Entry<View, Long> entry) {
        return !entry.getKey().isAttachedToWindow()
                || !entry.getKey().isShown()
                || entry.getKey().getWindowVisibility() != View.VISIBLE
                || now - entry.getValue() > WalletCardMotion.VIEW_TIMEOUT_MS;
    }
}
