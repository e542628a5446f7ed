/*
 * Location provider client built on the API object declared here. Each public method wraps a call
 * body and a fixed number into a request and returns the Task from an inherited method (Oooo00o,
 * Oooo0 or Oooo0O0). Update requests pair a LocationRequestExecutor with a ListenerRegistration
 * whose callback is LocationClient2::removeLocationUpdates. Removal builds its listener key from
 * the same tag.
 */
package app.location;

import android.content.Context;
import android.os.Looper;

import api.client.Preconditions;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.Task;

import locationapi.LocationListener;
import locationapi.LocationProviderClient;

public final class LocationClient extends com.google.android.gms.common.api.OooO0Oo_2
        implements LocationProviderClient {

    public static final com.google.android.gms.common.api.OooO00o_2.OooO0oO RESULT_PARSER =
            new com.google.android.gms.common.api.OooO00o_2.OooO0oO();

    /**
     * Registered as "LocationServices.API" with LocationClientFactory, so connections produce
     * LocationClient2 instances; LocationSettingsClient reuses this same object.
     */
    public static final com.google.android.gms.common.api.OooO00o_2 API =
            new com.google.android.gms.common.api.OooO00o_2(
                    "LocationServices.API",
                    new LocationClientFactory(),
                    RESULT_PARSER);

    public LocationClient(Context context) {
        super(context, API, com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO00o,
                com.google.android.gms.common.api.OooO0Oo_2.OooO00o_2.OooO0OO);
    }

    @Override
    public final Task removeLocationUpdates(LocationListener listener) {
        // Uses the same tag string as requestLocationUpdates, the simple name of LocationListener.
        String key = LocationListener.class.getSimpleName();
        // The continuation runs inline through Runnable::run and replaces the task's result with
        // null.
        return Oooo0O0(com.google.android.gms.common.api.internal.OooOOO0_2.OooO0O0(listener, key), 2418)
                .continueWith(Runnable::run, NoOpContinuation.INSTANCE);
    }

    @Override
    public final Task requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        Looper callbackLooper = looper;
        // A null looper falls back to the calling thread's Looper. On a thread without one,
        // myLooper returns null and checkNotNull fails with "invalid null looper".
        if (callbackLooper == null) {
            callbackLooper = Looper.myLooper();
            Preconditions.checkNotNull(callbackLooper, "invalid null looper");
        }
        String key = LocationListener.class.getSimpleName();
        com.google.android.gms.common.api.internal.OooOO0o_2 listenerHolder =
                com.google.android.gms.common.api.internal.OooOOO0_2.OooO00o(listener, callbackLooper, key);
        return requestUpdates(request, listenerHolder);
    }

    @Override
    public final Task getLastLocation() {
        return Oooo00o(com.google.android.gms.common.api.internal.OooOo0_2.OooO00o()
                .OooO0O0(LastLocationExecutor.INSTANCE)
                .OooO0o0(2414)
                .OooO00o());
    }

    public final Task requestUpdates(LocationRequest request,
            com.google.android.gms.common.api.internal.OooOO0o_2 listenerHolder) {
        // Each call creates its own ListenerRegistration. It is the executor's target and is also
        // passed to OooO0o, while the holder itself goes to OooO0oO.
        ClientCallback callback = LocationClient2::removeLocationUpdates;
        ListenerRegistration registration = new ListenerRegistration(this, listenerHolder, callback);
        LocationRequestExecutor executor = new LocationRequestExecutor(registration, request);
        return Oooo0(com.google.android.gms.common.api.internal.OooOOOo_2.OooO00o()
                .OooO0O0(executor)
                .OooO0o(registration)
                .OooO0oO(listenerHolder)
                .OooO0o0(2436)
                .OooO00o());
    }
}
