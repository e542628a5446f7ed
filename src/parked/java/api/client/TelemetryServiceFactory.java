/*
 * Creates TelemetryClient instances, either for TelemetryApi.API or for a given api; each call
 * builds a new client and nothing is cached.
 */
package api.client;

import android.content.Context;

import app.telemetry.TelemetryClient;

public abstract class TelemetryServiceFactory {
    public static TelemetryService createDefaultService(Context context) {
        return createService(context, TelemetryApi.API);
    }

    public static TelemetryService createService(Context context, TelemetryApi telemetryApi) {
        return new TelemetryClient(context, telemetryApi);
    }
}
