/*
 * Public entry point for sending zab notification records. sendNotification wraps the record in a
 * NotificationSender, tags the request with the client notification telemetry feature, submits it
 * through the inherited Oooo000 and returns its Task. The static API, built from
 * NotificationClientBuilder and notificationClientKey, tells the base class how to create the
 * NotificationServiceClient connection.
 */
package app.telemetry;

import android.content.Context;

import com.google.android.gms.common.api.internal.OooOo0_2;
import com.google.android.gms.common.internal.zab;
import com.google.android.gms.tasks.Task;

import api.client.NotificationService;
import app.rpc.ApiFeatures;

public final class NotificationClient extends com.google.android.gms.common.api.OooO0Oo_2 implements NotificationService {
    public static final com.google.android.gms.common.api.OooO00o_2.OooO0oO notificationClientKey = new com.google.android.gms.common.api.OooO00o_2.OooO0oO();
    public static final com.google.android.gms.common.api.OooO00o_2.OooO00o_3 notificationClientBuilder;
    public static final com.google.android.gms.common.api.OooO00o_2 notificationApi;

    public NotificationClient(Context context) {
        // Unlike TelemetryClient, this client takes no extra arguments and passes the fixed
        // OooO00o options value instead.
        super(context, notificationApi, com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO00o,
                com.google.android.gms.common.api.OooO0Oo_2.OooO00o_2.OooO0OO);
    }

    @Override // api.client.NotificationService
    public final Task sendNotification(zab notification) {
        OooOo0_2.OooO00o_2 taskFactory = OooOo0_2.OooO00o();
        taskFactory.OooO0Oo(ApiFeatures.clientNotificationTelemetryFeature);
        taskFactory.OooO0OO(false);
        taskFactory.OooO0O0(new NotificationSender(notification));
        return Oooo000(taskFactory.OooO00o());
    }

    static {
        // The builder is assigned first because the notificationApi constructor takes it as an
        // argument.
        com.google.android.gms.common.api.OooO00o_2.OooO00o_3 builder = new NotificationClientBuilder();
        notificationClientBuilder = builder;
        notificationApi = new com.google.android.gms.common.api.OooO00o_2("ClientNotification.API", builder, notificationClientKey);
    }
}
