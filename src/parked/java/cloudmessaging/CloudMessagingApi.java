/*
 * Exposes the cloud messaging API and sends register requests through it. send wraps a
 * RegisterRemoteCall in a task call with the register feature, and the framework runs it once a
 * client built by ClientFactory is connected. The returned task is completed later by
 * RegisterResultCallback.
 */
package cloudmessaging;

import android.content.Context;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.tasks.Task;

import app.cloudmessaging.IpcFeatures;
import app.cloudmessaging.RegisterSender;

public final class CloudMessagingApi extends GoogleApi implements RegisterSender {

    /**
     * The key and the builder are declared before API, so they are already set when API is built
     * from them.
     */
    public static final Api.ClientKey clientKey = new Api.ClientKey();
    public static final Api.AbstractClientBuilder clientBuilder = new ClientFactory();

    public static final Api API = new Api("CloudMessaging.API", clientBuilder, clientKey);

    public CloudMessagingApi(Context context) {
        super(context, API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task send(RegisterRequest request) {
        // Hands the built call to Oooo00o and returns its task; the task finishes only after the
        // service calls back.
        return Oooo00o(
                TaskApiCall.builder()
                        .setFeatures(IpcFeatures.registerFeature)
                        .run(new RegisterRemoteCall(this, request))
                        .setMethodKey(39001)
                        .build());
    }
}
