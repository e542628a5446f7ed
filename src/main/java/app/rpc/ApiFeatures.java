/*
 * Defines two telemetry Feature constants at version 1 and an array listing both, client telemetry
 * first.
 */
package app.rpc;

import com.google.android.gms.common.Feature;

public abstract class ApiFeatures {
    public static final Feature clientNotificationTelemetryFeature = new Feature("CLIENT_NOTIFICATION_TELEMETRY", 1);
    public static final Feature clientTelemetryFeature = new Feature("CLIENT_TELEMETRY", 1);
    public static final Feature[] telemetryFeatures = {clientTelemetryFeature, clientNotificationTelemetryFeature};
}
