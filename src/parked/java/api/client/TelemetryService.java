/*
 * Sends one TelemetryData record and returns a Task for the outcome.
 */
package api.client;

import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

public interface TelemetryService {
    Task send(TelemetryData telemetryData);
}
