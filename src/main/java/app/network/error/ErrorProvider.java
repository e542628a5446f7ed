/*
 * Exposes one Throwable through getError, for types that carry an error.
 */
package app.network.error;

public interface ErrorProvider {
    Throwable getError();
}
