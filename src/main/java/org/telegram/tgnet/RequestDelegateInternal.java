package org.telegram.tgnet;

/**
 * The transport's raw answer to one request: response is a handle that
 * ConnectionsManager.handleRequestResult turns back into the answer object, or 0 on error.
 */
public interface RequestDelegateInternal {
    void run(long response, int errorCode, String errorText, int networkType, long timestamp, long messageId, int dcId);
}
