/*
 * Checked exception that carries only a message, for app set failures.
 */
package appset;

public final class AppSetException extends Exception {

    public AppSetException(String message) {
        super(message);
    }
}
