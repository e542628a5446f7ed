/*
 * Reports one method-invocation telemetry record per call to the Play services telemetry client
 * for the mlkit:vision API. After a failed log call, reports are suppressed for 30 minutes,
 * measured with elapsedRealtime.
 */
package app.mlkit.encoders;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.common.internal.MethodInvocation;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.TelemetryLogging;
import com.google.android.gms.common.internal.TelemetryLoggingClient;
import com.google.android.gms.common.internal.TelemetryLoggingOptions;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public final class TelemetryReporter {
  /**
   * Holds the elapsedRealtime millis of the last failed report, or -1 if none has failed;
   * successful reports never update it.
   */
  private final AtomicLong lastReportTime = new AtomicLong(-1);

  private final TelemetryLoggingClient telemetryClient;

  TelemetryReporter(Context context, String moduleName) {
    this.telemetryClient =
            TelemetryLogging.getClient(
                    context, TelemetryLoggingOptions.builder().setApi("mlkit:vision").build());
  }

  public static TelemetryReporter create(Context context) {
    return new TelemetryReporter(context, "mlkit:vision");
  }

  /**
   * Example: a failure recorded at 1000 blocks reports until now exceeds 1801000.
   */
  public final synchronized void report(int versionCode, int scope, long start, long end) {
    long now = SystemClock.elapsedRealtime();

    // Skip reporting for 30 minutes after a report has failed.
    if (lastReportTime.get() == -1
            || now - lastReportTime.get() > TimeUnit.MINUTES.toMillis(30)) {
      // Logging is asynchronous, so calls made while a report is in flight still send. The failure
      // listener stores the time captured before the call, not the time it failed.
      telemetryClient
              .log(
                      new TelemetryData(
                              0,
                              Arrays.asList(
                                      new MethodInvocation(
                                              24305, scope, 0, start, end, null, null, 0))))
              .addOnFailureListener(e -> lastReportTime.set(now));
    }
  }
}
