/*
 * A Runnable that asks the wallet engine to emulate sending an NFT to an address with a comment
 * and passes the result to whenDone unless cancel() was called. run() and cancel() are
 * synchronized on this object, so the cancel handle returned by emulateSendNFT is either stored
 * before cancel() reads it or never requested.
 */
package org.telegram.ui.Wallet;

import org.telegram.messenger.Utilities;
import org.telegram.tgnet.tl.TL_wallet;

class GramWallet2EmulationRequest implements Runnable {

    final GramWallet gramWallet;
    final String address;
    final TL_wallet.nftItem collectible;

    public GramWallet2EmulationRequest(
            final GramWallet wallet,
            String address,
            TL_wallet.nftItem collectible,
            String comment,
            Utilities.Callback2 whenDone
    ) {
        this.gramWallet = wallet;
        this.address = address;
        this.collectible = collectible;
        this.comment = comment;
        this.whenDone = whenDone;
    }

    final String comment;
    final Utilities.Callback2 whenDone;
    /**
     * volatile because the engine callback reads it without holding this object's lock.
     */
    private volatile boolean cancelled;
    private Runnable cancelEmulation;

    /**
     * Calling cancel() before run() makes run() return without starting any emulation.
     */
    public synchronized void cancel() {
        if (this.cancelled) {
            return;
        }
        this.cancelled = true;
        if (this.cancelEmulation != null) {
            this.cancelEmulation.run();
            this.cancelEmulation = null;
        }
    }

    @Override
    public synchronized void run() {
        if (this.cancelled) {
            return;
        }
        this.cancelEmulation = gramWallet.engine.emulateSendNFT(
                this.address,
                this.collectible.address,
                this.comment,
                (response, error) -> {
                    // The response is filled in with the NFT, the comment and the current server
                    // time before it is delivered.
                    if (response != null) {
                        response.nft = this.collectible;
                        response.comment = this.comment;
                        response.date = this.gramWallet.getConnectionsManager().getCurrentTime();
                    }
                    // A cancelled request may still decorate its response, but it never delivers
                    // it.
                    if (!this.cancelled) {
                        this.whenDone.run(response, error);
                    }
                }
        );
    }
}
