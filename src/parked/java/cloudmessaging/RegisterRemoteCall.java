/*
 * Runs one register request once the service is connected. It creates a callback that completes
 * the task, sets the version code of the app's own package on the request, and sends the request
 * with API metadata through the service proxy.
 */
package cloudmessaging;

import android.content.pm.PackageManager;

import com.google.android.gms.cloudmessaging.RegisterRequest;
import com.google.android.gms.tasks.TaskCompletionSource;

import app.permission.PermissionCheckerProvider;

public final class RegisterRemoteCall implements cloudmessaging.RemoteCall {

    public final CloudMessagingApi api;
    public final RegisterRequest request;

    public RegisterRemoteCall(CloudMessagingApi api, RegisterRequest request) {
        this.api = api;
        this.request = request;
    }

    public final void accept(Object serviceObj, Object taskSourceObj) {
        TaskCompletionSource taskSource = (TaskCompletionSource) taskSourceObj;
        CloudMessagingClient client = (CloudMessagingClient) serviceObj;
        RegisterCallbackStub callback = new RegisterResultCallback(api, taskSource);
        int versionCode = 0;
        try {
            // Looks up the version code of the package named by api.Oooo().getPackageName().
            versionCode = PermissionCheckerProvider.getChecker(api.Oooo()).getPackageInfo(api.Oooo().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The version code stays 0.
        }
        // The version code must be set before register is called, because register writes the
        // request into the parcel.
        request.o0000O0(versionCode);
        ((CloudMessagingProxy) client.getService()).register(callback, request,
                ApiMetadataFactory.buildApiMetadata(
                        client.getContext()).o0000O().OooO0O0(true).OooO00o());
    }
}
