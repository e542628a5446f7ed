/*
 * A failure result whose message comes from a Callable, run anew on every getMessage call; any
 * exception it throws is rethrown wrapped in RuntimeException.
 */
package app.play.services;

import java.util.concurrent.Callable;

public final class DeferredResult extends SignatureCheckResult {
    public final Callable callable;

    public DeferredResult(Callable callable, byte[] ignored) {
        super(false, 1, 5, null, null, -1, null);
        this.callable = callable;
    }

    @Override
    public final String getMessage() {
        try {
            return (String) this.callable.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
