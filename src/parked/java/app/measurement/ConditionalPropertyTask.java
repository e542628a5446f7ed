/*
 * Captures the nine arguments of an event log call when it is built, and when run passes them
 * unchanged to the controller's logEventInternal, so the call can be queued and made later.
 */
package app.measurement;

import android.os.Bundle;

import java.util.Objects;

/**
 * Passes the captured event arguments to {@link EventSender} when run.
 */
public final class ConditionalPropertyTask implements Runnable {

  private final long timestampMs;
  private final long triggerTimestamp;
  private final String name;
  private final String origin;
  private final String triggerEvent;
  /**
   * The Bundle reference is kept as given, not copied, so changes made to it before the task runs
   * are seen by logEventInternal.
   */
  private final Bundle params;
  private final boolean active;
  private final boolean replaceEventParams;
  private final boolean triggerEventParams;

  private final EventSender controller;

  public ConditionalPropertyTask(
      EventSender controller,
      String origin,
      String name,
      long timestampMs,
      long triggerTimestamp,
      Bundle params,
      boolean active,
      boolean replaceEventParams,
      boolean triggerEventParams,
      String triggerEvent) {
    this.origin = origin;
    this.name = name;
    this.timestampMs = timestampMs;
    this.triggerTimestamp = triggerTimestamp;
    this.params = params;
    this.active = active;
    this.replaceEventParams = replaceEventParams;
    this.triggerEventParams = triggerEventParams;
    this.triggerEvent = triggerEvent;
    // Only the controller is null-checked; every other argument, including null strings or params,
    // is passed through as it is.
    this.controller = Objects.requireNonNull(controller);
  }

  @Override
  public final void run() {
    // Arguments follow the constructor's parameter order, with triggerEvent last; keep the two in
    // step when adding a parameter.
    controller.logEventInternal(
        origin,
        name,
        timestampMs,
        triggerTimestamp,
        params,
        active,
        replaceEventParams,
        triggerEventParams,
        triggerEvent);
  }
}
