/*
 * Extends Throwable directly, so catch blocks for Exception will not catch it.
 */
package app.bot.auth;

public final class NexusWrapException extends Throwable {
    public NexusWrapException(String message, Throwable cause) {
        super(message, cause);
    }
}
