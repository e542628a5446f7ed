/*
 * Holds the full state of one outgoing request, fixed at construction, and serves as the
 * completion callback for it. When run is invoked with a result, it hands the stored fields and
 * the result values to ConnectionsManager.handleRequestResult. The result handling therefore stays
 * in the manager, while this object only carries context from issuing the request to its
 * completion.
 */
package org.telegram.tgnet;

/**
 * Every field is final, so one instance serves exactly one request and cannot be pointed at
 * another after construction.
 */
public final class RequestDispatcher implements RequestDelegateInternal {
    public final ConnectionsManager connectionsManager;
    public final TLObject request;
    public final int requestId;
    public final long startTime;
    public final RequestDelegate requestDelegate;
    public final RequestDelegateTimestamp timestampDelegate;
    public final QuickAckDelegate quickAckDelegate;
    public final WriteToSocketDelegate writeToSocketDelegate;
    public final int connectionType;
    public final int options;
    public final boolean isImmediate;
    public final int extraFlags;

    public RequestDispatcher(ConnectionsManager connectionsManager, TLObject request, int requestId, long startTime,
            RequestDelegate requestDelegate, RequestDelegateTimestamp timestampDelegate,
            QuickAckDelegate quickAckDelegate, WriteToSocketDelegate writeToSocketDelegate,
            int connectionType, int options, boolean isImmediate, int extraFlags) {
        this.connectionsManager = connectionsManager;
        this.request = request;
        this.requestId = requestId;
        this.startTime = startTime;
        this.requestDelegate = requestDelegate;
        this.timestampDelegate = timestampDelegate;
        this.quickAckDelegate = quickAckDelegate;
        this.writeToSocketDelegate = writeToSocketDelegate;
        this.connectionType = connectionType;
        this.options = options;
        this.isImmediate = isImmediate;
        this.extraFlags = extraFlags;
    }

    /**
     * Argument order must match handleRequestResult's parameter list exactly, because many
     * arguments are ints or longs and a swapped pair would still compile.
     */
    @Override
    public final void run(long response, int errorCode, String errorText, int networkType, long timestamp,
            long messageId, int dcId) {
        // Passes the captured request state together with the native result to the manager.
        ConnectionsManager.handleRequestResult(connectionsManager, request, requestId, startTime,
                requestDelegate, timestampDelegate, quickAckDelegate, writeToSocketDelegate,
                connectionType, options, isImmediate, extraFlags, response, errorCode, errorText, networkType,
                timestamp, messageId, dcId);
    }
}
