/*
 * A delayed task that, when executed, starts a new thread to run performBackgroundWork on the
 * event sender from the controller's runtime, and returns without waiting for it.
 */
package app.measurement;

import java.util.Objects;

/** Starts a new thread running the sender's background work. */
public final class ThreadStartTask extends DelayedTask {

  private final EventSender controller;

  public ThreadStartTask(
		  final EventSender controller, final ComponentProvider executorFactory) {
    super(executorFactory);
    this.controller = Objects.requireNonNull(controller);
  }
  @Override
  public final void execute() {
    final EventSender sender = controller.runtime.getEventSender();
    new Thread(sender::performBackgroundWork).start();
  }
}
