/*
 * Request body for TelemetryClient.send. It receives the connected TelemetryServiceClient and the
 * Task's completion source, passes the stored TelemetryData to TelemetryServiceProxy.sendData, and
 * then resolves the Task.
 */
package app.telemetry;

import com.google.android.gms.common.api.internal.OooOOo0_2;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.TaskCompletionSource;

import api.client.ApiClientHolder;

public final class TelemetryDataSender implements OooOOo0_2 {

    public final TelemetryData telemetryData;

    public TelemetryDataSender(TelemetryData telemetryData) {
        this.telemetryData = telemetryData;
    }

    @Override // com.google.android.gms.common.api.internal.OooOOo0_2
    public final void accept(Object apiClientHolder, Object clientSource) {

        TaskCompletionSource clientSource2 = (TaskCompletionSource) clientSource;
        ApiClientHolder apiClient = (TelemetryServiceClient) apiClientHolder;
        com.google.android.gms.common.api.OooO00o_2.OooO0oO clientKey = TelemetryClient.telemetryClientKey;
        ((TelemetryServiceProxy) apiClient.getService()).sendData(telemetryData);
        // The null result is set only after sendData returns; an exception from sendData leaves it
        // unset.
        clientSource2.setResult(null);
    }
}
