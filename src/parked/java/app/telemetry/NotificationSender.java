/*
 * Request body for NotificationClient. It receives the connected NotificationServiceClient and the
 * Task's completion source, forwards the stored zab through NotificationServiceProxy, and then
 * completes the Task.
 */
package app.telemetry;

import com.google.android.gms.common.api.internal.OooOOo0_2;
import com.google.android.gms.common.internal.zab;
import com.google.android.gms.tasks.TaskCompletionSource;

import api.client.ApiClientHolder;

public final class NotificationSender implements OooOOo0_2 {

    public final zab notification;

    public NotificationSender(zab notification) {
        this.notification = notification;
    }

    @Override // com.google.android.gms.common.api.internal.OooOOo0_2
    public final void accept(Object apiClientHolder, Object clientSource) {

        TaskCompletionSource clientSource2 = (TaskCompletionSource) clientSource;
        ApiClientHolder apiClient = (NotificationServiceClient) apiClientHolder;
        com.google.android.gms.common.api.OooO00o_2.OooO0oO clientKey = NotificationClient.notificationClientKey;
        ((NotificationServiceProxy) apiClient.getService()).sendNotificationData(notification);
        // The null result is set only after the send call returns; if that call throws, the Task
        // is never completed here.
        clientSource2.setResult(null);
    }
}
