/*
 * Sends TelemetryData to a bound remote service as a Task. send wraps the data in a
 * TelemetryDataSender, tags the request with the client telemetry feature, and passes it to the
 * inherited Oooo000. The static API object links the name "ClientTelemetry.API" to
 * TelemetryClientBuilder, which creates the TelemetryServiceClient connection the sender later
 * uses.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.OooOo0_2;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.tasks.Task;

import api.client.ExtraArgsProvider;
import api.client.TelemetryService;
import app.rpc.ApiFeatures;

public final class TelemetryClient extends com.google.android.gms.common.api.OooO0Oo_2 implements TelemetryService {
    /**
     * Declared before the static block, so the key is already set when telemetryApi is built from
     * it.
     */
    public static final com.google.android.gms.common.api.OooO00o_2.OooO0oO telemetryClientKey = new com.google.android.gms.common.api.OooO00o_2.OooO0oO();
    public static final com.google.android.gms.common.api.OooO00o_2.OooO00o_3 telemetryClientBuilder;
    public static final com.google.android.gms.common.api.OooO00o_2 telemetryApi;

    public TelemetryClient(Context context, ExtraArgsProvider extraArgsProvider) {
        super(context, telemetryApi, extraArgsProvider, com.google.android.gms.common.api.OooO0Oo_2.OooO00o_2.OooO0OO);
    }

    @Override // api.client.TelemetryService
    public final Task send(TelemetryData telemetryData) {
        // The sender's accept runs later against the connected client; send only builds the
        // request and returns its Task.
        OooOo0_2.OooO00o_2 taskFactory = OooOo0_2.OooO00o();
        taskFactory.OooO0Oo(ApiFeatures.clientTelemetryFeature);
        taskFactory.OooO0OO(false);
        taskFactory.OooO0O0(new TelemetryDataSender(telemetryData));
        return Oooo000(taskFactory.OooO00o());
    }

    static {
        com.google.android.gms.common.api.OooO00o_2.OooO00o_3 builder = new TelemetryClientBuilder();
        telemetryClientBuilder = builder;
        telemetryApi = new com.google.android.gms.common.api.OooO00o_2("ClientTelemetry.API", builder, telemetryClientKey);
    }
}
