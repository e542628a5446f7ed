/*
 * Holds the remote call returned by default, which starts as the do-nothing call.
 */
package cloudmessaging;

public abstract class DefaultRemoteCalls {

    public static final RemoteCall NO_OP = new EmptyRemoteCall(null);
    /**
     * Volatile, so every thread reads the latest value assigned.
     */
    public static volatile RemoteCall defaultRemoteCall = NO_OP;

    public static RemoteCall getDefaultRemoteCall() {
        return defaultRemoteCall;
    }
}
