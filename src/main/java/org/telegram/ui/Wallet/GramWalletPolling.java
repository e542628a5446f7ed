/*
 * Asks the server again and again for transactions matching one message hash until the subscriber
 * reports it is done or stop() is called. start() schedules poll with growing delays. Each poll
 * sends a request and arms a 30-second timeout that abandons the request and reschedules. A
 * generation counter, bumped by every poll, timeout and stop, makes late responses from abandoned
 * requests be ignored. Scheduling and response handling both run on the UI thread.
 */
package org.telegram.ui.Wallet;

import android.text.TextUtils;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.tl.TL_wallet;

public class GramWalletPolling {

    /**
     * Used in order for successive polls: 500 ms, 1 s, 3 s, 5 s, and then 10 s for every later
     * poll.
     */
    private static final long[] DELAYS_MS = {500L, 1000L, 3000L, 5000L, 10000L};
    private static final long REQUEST_TIMEOUT_MS = 30L * 1000L;

    public interface IGramWalletPollingSubscriber {
        /**
         * @return true to stop polling
         */
        boolean onTransactions(TL_wallet.walletTransactions transactions);
    }

    public final int currentAccount;
    public final String messageHash;
    private final IGramWalletPollingSubscriber subscriber;

    private int attempt;
    private boolean running;
    private int generation;
    /**
     * -1 means no request is in flight.
     */
    private int requestId = -1;

    public GramWalletPolling(int currentAccount, String messageHash, IGramWalletPollingSubscriber subscriber) {
        this.currentAccount = currentAccount;
        this.messageHash = messageHash;
        this.subscriber = subscriber;
    }

    private void cancelRequest() {
        if (requestId >= 0) {
            connections().cancelRequest(requestId, true);
            requestId = -1;
        }
    }

    private ConnectionsManager connections() {
        return ConnectionsManager.getInstance(currentAccount);
    }

    private final Runnable timeout = () -> {
        if (!running) return;
        // Bumping generation first makes a late response to the abandoned request fail its
        // generation check.
        generation++;
        cancelRequest();
        schedule();
    };

    private final Runnable poll = this::requestTransactions;

    private void requestTransactions() {
        if (!running) return;
        final int pollGeneration = ++generation;
        TL_wallet.getTransactionsByMsgHash req = new TL_wallet.getTransactionsByMsgHash();
        req.msg_hash.add(messageHash);
        // The timeout is armed before sending, and it is cancelled only when a matching response
        // arrives.
        AndroidUtilities.runOnUIThread(timeout, REQUEST_TIMEOUT_MS);
        requestId = connections().sendRequestTyped(
                req,
                AndroidUtilities::runOnUIThread,
                (response, error) -> {
                    // Responses from a stopped poller or a superseded poll are dropped without
                    // rescheduling.
                    if (!running || generation != pollGeneration) return;
                    requestId = -1;
                    AndroidUtilities.cancelRunOnUIThread(timeout);
                    FileLog.d(
                            "[gram-wallet-polling] account=" + currentAccount +
                                    " msg_hash=" + messageHash +
                                    " transactions=" + (response == null ? "none" : response.transactions.size()) +
                                    " errorCode=" + (error == null ? "none" : error.code)
                    );
                    // Errors and null responses are not final; only a successful response reaches
                    // the subscriber, and a true result stops polling.
                    if (error == null && response != null && subscriber.onTransactions(response)) {
                        stop();
                        return;
                    }
                    // The check is repeated because the subscriber may have called stop() or
                    // start() while handling the response.
                    if (running && generation == pollGeneration) schedule();
                }
        );
    }

    private void schedule() {
        if (!running) return;
        final long delay = DELAYS_MS[attempt];
        // attempt stops at the last index, so after the fifth poll every delay stays at 10000 ms.
        if (attempt < DELAYS_MS.length - 1) attempt++;
        AndroidUtilities.runOnUIThread(poll, delay);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        // An empty hash never starts, and calling start() while already running changes nothing; a
        // start after stop() resets the backoff.
        if (running || TextUtils.isEmpty(messageHash)) return;
        running = true;
        attempt = 0;
        schedule();
    }

    public void stop() {
        running = false;
        // Bumping generation here invalidates any in-flight response even if cancelling the
        // request does not prevent its callback.
        generation++;
        AndroidUtilities.cancelRunOnUIThread(poll);
        AndroidUtilities.cancelRunOnUIThread(timeout);
        cancelRequest();
    }
}
