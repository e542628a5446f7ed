/*
 * Stores a new default data-collection flag in the runtime, logs at verbose level when the default
 * did not change and warns under the conditions checked below, then has the controller apply the
 * collection state.
 */
package app.measurement;

import java.util.Objects;

/**
 * Sets the default data collection state.
 */

public final class ConsentDefaultsTask implements Runnable {

  private final EventSender controller;
  private final boolean enabled;

  public ConsentDefaultsTask(EventSender controller, boolean enabled) {
    this.enabled = enabled;
    this.controller = Objects.requireNonNull(controller);
  }

  @Override
  public final void run() {
    final ServiceInternals runtime = controller.runtime;
    // Both earlier values are captured before the setter runs, so the checks below can compare the
    // states before and after the update.
    final boolean previousCollectionState = runtime.isDataCollectionEnabled();
    final boolean previousDefaultDataCollectionEnabled = runtime.isDefaultDataCollectionEnabled();
    runtime.setDefaultDataCollectionEnabled(enabled);
    // The default already had this value.
    if (previousDefaultDataCollectionEnabled == enabled) {
      runtime.getLog().verbose().log("Default data collection state already set to", enabled);
    }
    // Warns if the effective state did not change across the update, or if it now differs from the
    // stored default.
    if (runtime.isDataCollectionEnabled() == previousCollectionState
	      || runtime.isDataCollectionEnabled() != runtime.isDefaultDataCollectionEnabled()) {
      runtime
          .getLog()
          .warn()
          .log(
              "Default data collection is different than actual status",
              enabled,
              previousCollectionState);
    }
    // Called last, so the controller acts on the default just stored.
    controller.applyDataCollectionState();
  }
}
