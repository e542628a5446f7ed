/*
 * Holds the context of a group-call network request and, when the reply arrives, passes it with
 * the response and error to GroupCallActivity.onCallRequestDone. The HashSet and AtomicInteger are
 * stored by reference, so delegates built with the same objects share them with each other and
 * with the caller.
 */
package org.telegram.ui;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.telegram.messenger.ChatObject;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;

// Request callback that forwards the response and captured call state to GroupCallActivity.
public final class GroupCallRequestDelegate implements RequestDelegate {

    public final GroupCallActivity activity;
    public final long callId;
    public final HashSet pendingIds;
    /**
     * An AtomicInteger gives atomic updates to a count that several delegates may share.
     */
    public final AtomicInteger pendingCount;
    public final int attempt;
    public final ChatObject.Call groupCall;
    public final String reason;

    public GroupCallRequestDelegate(GroupCallActivity activity, long callId, HashSet pendingIds, AtomicInteger pendingCount, int attempt, ChatObject.Call groupCall, String reason) {
        this.activity = activity;
        this.callId = callId;
        this.pendingIds = pendingIds;
        this.pendingCount = pendingCount;
        this.attempt = attempt;
        this.groupCall = groupCall;
        this.reason = reason;
    }

    @Override
    public void run(TLObject response, TLRPC.TL_error error) {
        // The response and error are forwarded without inspection, and the handler decides which
        // one applies.
        GroupCallActivity.onCallRequestDone(activity, callId, pendingIds, pendingCount, attempt, groupCall, reason, response, error);
    }
}
