/*
 * Exposes a Throwable through getError for any type that implements it.
 */
package app.net.await;

public interface ErrorProvider {
    Throwable getError();
}
