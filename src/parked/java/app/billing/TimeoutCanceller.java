/*
 * Cancels the wrapped Future when run, if it has not already finished, and then runs the optional
 * timeout action.
 */
package app.billing;

import com.google.android.gms.internal.play_billing.OoooO00_2;

import java.util.concurrent.Future;

/**
 * A Runnable that cancels a Future on run.
 *
 */
@SuppressWarnings("FutureReturnValueIgnored")
public final class TimeoutCanceller implements Runnable {
  public final Future future;
  public final Runnable timeoutAction;

  /**
   * Creates a new {@link Runnable} which will cancel a {@link Future} when executed.
   *
   * @param f a future which will be cancelled
   * @param timeoutAction a custom client action in case of a timeout, can be null
   */
  public TimeoutCanceller(Future f, Runnable timeoutAction) {
    this.future = f;
    this.timeoutAction = timeoutAction;
  }

  @Override
  public void run() {
    // A future that already completed or was cancelled is left alone and the timeout action is
    // skipped.
    if (future.isDone() || future.isCancelled()) {
      return;
    }
    Runnable timeoutAction = this.timeoutAction;
    // Passing true interrupts the task's thread if it is running.
    future.cancel(true);
    OoooO00_2.OooOO0o("BillingClient", "Async task is taking too long, cancel it!");
    if (timeoutAction != null) {
      timeoutAction.run();
    }
  }
}
