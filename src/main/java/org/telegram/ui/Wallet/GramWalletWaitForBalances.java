/*
 * Waits until the wallet has a state and none of its previous wallets are still loading, then runs
 * whenDone exactly once. check() runs on every walletUpdate notification; run() can also be called
 * directly, and because it removes itself from the UI-thread queue, a posted copy can end the wait
 * early.
 */
package org.telegram.ui.Wallet;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.NotificationCenter;

class GramWalletWaitForBalances implements Runnable,
        NotificationCenter.NotificationCenterDelegate {

        public GramWalletWaitForBalances(final NotificationCenter notifications, Runnable whenDone, final GramWallet wallet) {
            this.notifications = notifications;
            this.whenDone = whenDone;
            this.wallet = wallet;
        }

        final NotificationCenter notifications;
        final Runnable whenDone;
        final GramWallet wallet;
        /**
         * Set by the first run() so later notifications or a pending posted run cannot fire
         * whenDone again.
         */
        private boolean finished;

        final void check() {
            if (finished) {
                return;
            }
            // Without a wallet state there is nothing to report yet; a later walletUpdate will
            // call check() again.
            if (wallet.state == null) {
                return;
            }
            for (GramWallet.PreviousWallet previousWallet : wallet.previousWallets) {
                if (previousWallet.loading) {
                    return;
                }
            }
            run();
        }

        @Override
        public void didReceivedNotification(
                int id,
                int account,
                Object...args
        ) {
            if (id == NotificationCenter.walletUpdate) {
                this.check();
            }
        }

        @Override
        public void run() {
            if (this.finished) {
                return;
            }
            this.finished = true;
            AndroidUtilities.cancelRunOnUIThread(this);
            // Unregistering here keeps the completed waiter from receiving further walletUpdate
            // notifications.
            this.notifications.removeObserver(this, NotificationCenter.walletUpdate);
            this.whenDone.run();
        }
    }
