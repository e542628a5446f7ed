/*
 * A passcode screen that reports "PASSCODE_FAILED" to the stored callback if it is destroyed while
 * the shared entered flag is still false.
 */
package org.telegram.ui.Wallet;

import org.telegram.messenger.Utilities;
import org.telegram.ui.PasscodeActivity;

class GramWalletPasscodeActivity extends PasscodeActivity {

        final GramWallet gramWallet;

        public GramWalletPasscodeActivity(final GramWallet wallet, int activityType, boolean[] entered, Utilities.Callback whenSent) {
            super(activityType);
            this.gramWallet = wallet;
            this.entered = entered;
            this.whenSent = whenSent;
        }

        final boolean[] entered;
        final Utilities.Callback whenSent;

        @Override
        public void onFragmentDestroy() {
            super.onFragmentDestroy();
            // entered is a one-element array, so code holding the same array can mark success
            // after construction; if nothing did, closing the screen counts as a failure.
            if (!this.entered[0] && this.whenSent != null) {
                this.whenSent.run("PASSCODE_FAILED");
            }
        }
    }
