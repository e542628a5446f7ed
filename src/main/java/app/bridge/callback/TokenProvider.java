/*
 * Supplies a token string; ChatRightsBridge declares the same getToken method.
 */
package app.bridge.callback;

public interface TokenProvider {
    String getToken();
}
