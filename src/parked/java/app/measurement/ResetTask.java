/*
 * A delayed task whose execute step calls reset on the controller; the ComponentProvider goes
 * unchanged to the DelayedTask constructor.
 */
package app.measurement;

import java.util.Objects;

/**
 * Calls {@link EventSender#reset()} when run.
 */

public final class ResetTask extends DelayedTask {

  private final EventSender controller;

  public ResetTask(EventSender controller, ComponentProvider executorFactory) {
    super(executorFactory);
    this.controller = Objects.requireNonNull(controller);
  }

  @Override
  public final void execute() {
    controller.reset();
  }
}
