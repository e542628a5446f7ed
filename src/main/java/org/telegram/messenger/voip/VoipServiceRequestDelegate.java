/*
 * A RequestDelegate that captures call context when created. When the network layer calls run, it
 * passes that context, together with the response and error, to the static
 * VoIPService.onRequestResponse.
 */
package org.telegram.messenger.voip;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

public final class VoipServiceRequestDelegate implements RequestDelegate {
    public final VoIPService voipService;
    public final long callId;
    /**
     * Only the reference is stored, so this set and the counter below are the caller's own
     * objects. Changes made in the response handler are visible to every holder of the same
     * instances.
     */
    public final HashSet pendingRequests;
    public final AtomicInteger pendingCounter;
    public final int attempt;
    public final String endpoint;

    public VoipServiceRequestDelegate(VoIPService voipService, long callId, HashSet pendingRequests, AtomicInteger pendingCounter, int attempt, String endpoint) {
        this.voipService = voipService;
        this.callId = callId;
        this.pendingRequests = pendingRequests;
        this.pendingCounter = pendingCounter;
        this.attempt = attempt;
        this.endpoint = endpoint;
    }

    /**
     * Exactly one of response or error is passed through as given; neither is checked here.
     */
    @Override
    public final void run(TLObject response, TLRPC.TL_error error) {
        VoIPService.onRequestResponse(this.voipService, this.callId, this.pendingRequests, this.pendingCounter, this.attempt, this.endpoint, response, error);
    }
}
