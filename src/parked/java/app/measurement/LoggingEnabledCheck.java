/*
 * Reports whether DEBUG logging is enabled by passing the runtime log's tag to Android's
 * Log.isLoggable, reading the tag anew on every call.
 */
package app.measurement;

import android.util.Log;

import java.util.Objects;

/** Supplies true if the service log tag is loggable at DEBUG level */
public final class LoggingEnabledCheck implements BooleanSupplier {

  private final ServiceInternals runtime;

  public LoggingEnabledCheck(final AppContext2 appContext, final ServiceInternals runtime) {
    this.runtime = runtime;
	// The context is only checked for null, then dropped; a null argument throws here.
	Objects.requireNonNull(appContext);
  }

  @Override
  public final boolean isLoggable() {
    final String tag = runtime.getLog().getLogTag();
    final int loggingLevel = Log.DEBUG;

    return Log.isLoggable(tag, loggingLevel);
  }
}
