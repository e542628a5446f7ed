package app.billing;

import com.google.android.gms.internal.play_billing.o0000Oo0_2;

import java.util.concurrent.Future;

/**
 * Cancels the given future if it has not finished yet and then runs the optional timeout action.
 */
public final class FutureTimeoutTask implements Runnable {

    public final Future future;
    public final Runnable timeoutAction;

    public FutureTimeoutTask(Future future, Runnable timeoutAction) {
        this.future = future;
        this.timeoutAction = timeoutAction;
    }

    @Override
    public void run() {
        Future future = this.future;
        // The timeout action runs only when this task cancels unfinished work; completed or
        // already cancelled futures leave it untouched.
        if (!future.isDone() && !future.isCancelled()) {
            Runnable action = this.timeoutAction;
            future.cancel(true);
            o0000Oo0_2.OooOO0("BillingClient", "Async task is taking too long, cancel it!");
            // A null action is allowed; cancelling is then the whole effect.
            if (action != null) {
                action.run();
            }
        }
    }
}
