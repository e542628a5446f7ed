/*
 * A remote call that does nothing; it keeps nothing from the byte array, and null is accepted.
 */
package cloudmessaging;

public final class EmptyRemoteCall implements RemoteCall {
    public EmptyRemoteCall(byte[] bytes) {}
}
