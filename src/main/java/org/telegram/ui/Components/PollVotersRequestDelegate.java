/*
 * Receives the network response for a poll's voters and hands it to PollVotesAlert.onVotersLoaded,
 * together with the alert, counters array, index, result list and answer voters captured when the
 * delegate was created.
 */
package org.telegram.ui.Components;

import java.util.ArrayList;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class PollVotersRequestDelegate implements RequestDelegate {
    public final PollVotesAlert alert;
    /**
     * The array itself is passed on, so element writes made through it are visible to every holder
     * of the same array.
     */
    public final Integer[] counters;
    public final int index;
    public final ArrayList results;
    public final TLRPC.PollAnswerVoters voters;

    public PollVotersRequestDelegate(PollVotesAlert pollVotesAlert, Integer[] counters, int index, ArrayList results, TLRPC.PollAnswerVoters pollAnswerVoters) {
        this.alert = pollVotesAlert;
        this.counters = counters;
        this.index = index;
        this.results = results;
        this.voters = pollAnswerVoters;
    }

    @Override // org.telegram.tgnet.RequestDelegate
    public final void run(TLObject response, TLRPC.TL_error error) {
        // Response and error are passed on as received; neither is checked here.
        PollVotesAlert.onVotersLoaded(this.alert, this.counters, this.index, this.results, this.voters, response, error);
    }
}
