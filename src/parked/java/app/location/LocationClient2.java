/*
 * Binds to the location service and maps the app's update, removal and last-location calls onto
 * service calls. A ListenerKey-to-forwarder map lets a later removal find the forwarder created
 * for a listener, and every map is emptied when the connection drops. Each call checks the
 * features the connected service advertises and picks either the session-style request or the
 * older setLocationFilter path. Answers arrive later through callback objects that carry the
 * caller's TaskCompletionSource.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import androidx.collection.SimpleArrayMap;

import api.client.BaseGmsClient;
import api.client.ClientSettings;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.common.api.internal.ListenerHolder.ListenerKey;
import com.google.android.gms.internal.location.zzdb;
import com.google.android.gms.internal.location.zzdd;
import com.google.android.gms.internal.location.zzdf;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.tasks.TaskCompletionSource;
import locationapi.LocationFeatures;

public final class LocationClient2 extends BaseGmsClient {
    /**
     * Only cleared in this class, in onDisconnected; guarded by synchronizing on the map itself.
     */
    public final SimpleArrayMap locationCallbacks = new SimpleArrayMap();
    /**
     * ListenerKey to LocationListenerForwarder; every read and write here holds this map's lock.
     */
    public final SimpleArrayMap listenerForwarders = new SimpleArrayMap();
    public final SimpleArrayMap pendingCallbacks = new SimpleArrayMap();

    public LocationClient2(Context context, Looper looper, ClientSettings clientSettings, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 23, clientSettings, connectionCallbacks, connectionFailedListener);
    }

    @Override
    public final int getMinApkVersion() {
        return 11717000;
    }

    @Override
    public final IInterface createServiceInterface(IBinder binder) {
        // A null binder gives a null interface.
        if (binder == null) {
            return null;
        }
        // A binder in the same process returns its local object under this descriptor; any other
        // binder is wrapped in a proxy.
        IInterface inter = binder.queryLocalInterface("com.google.android.gms.location.internal.IGoogleLocationManagerService");
        return inter instanceof GoogleLocationManagerService ? (GoogleLocationManagerService) inter : new GoogleLocationManagerServiceProxy(binder);
    }

    @Override
    public final Feature[] getRequiredFeatures() {
        return LocationFeatures.ALL_FEATURES;
    }

    @Override
    public final String getServiceDescriptor() {
        return "com.google.android.gms.location.internal.IGoogleLocationManagerService";
    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.location.internal.GoogleLocationManagerService.START";
    }

    @Override
    public final void onDisconnected(int cause) {
        // Once cleared, a removeLocationUpdates for a listener registered before the drop finds no
        // forwarder and settles its task with FALSE.
        super.onDisconnected(cause);
        synchronized (this.locationCallbacks) {
            this.locationCallbacks.clear();
        }

        synchronized (this.listenerForwarders) {
            this.listenerForwarders.clear();
        }

        synchronized (this.pendingCallbacks) {
            this.pendingCallbacks.clear();
        }

    }

    @Override
    public final boolean usesClientTelemetry() {
        return true;
    }

    /**
     * Looks up the requested name among the features the connected service advertises and needs
     * the advertised version to be at least the requested one: asking for version 2 passes against
     * version 3 and fails against 1. A null or empty advertised list, or no matching name, means
     * unsupported.
     */
    public final boolean isFeatureSupported(Feature feature) {
        Feature[] features = this.getAvailableFeatures();
        if (features == null) {
            return false;
        } else {
            int length = features.length;
            if (length != 0) {
                Feature feature1 = null;

                // The first feature with a matching name decides; later duplicates are never
                // checked.
                for (Feature test : features) {
                    if (feature.getName().equals(test.getName())) {
                        feature1 = test;
                        break;
                    }
                }

                if (feature1 == null) {
                    return false;
                }
                return feature1.getVersion() >= feature.getVersion();
            } else {
                return false;
            }
        }
    }

    /**
     * Under the map lock the forwarder is taken out and its holder cleared before the service
     * hears anything. The task gets FALSE when no forwarder is stored for the key and TRUE at once
     * when hasApiResultCallback is false; otherwise the service's callback receives Boolean.TRUE
     * with the task source.
     */
    public final void removeLocationUpdates(ListenerKey listenerKey, boolean hasApiResultCallback, TaskCompletionSource taskCompletionSource) {
        synchronized (listenerForwarders) {
            LocationListenerForwarder listenerForwarder = (LocationListenerForwarder) listenerForwarders.remove(listenerKey);
            if (listenerForwarder != null) {
                listenerForwarder.clearHolder();
                if (hasApiResultCallback) {
                    // The session feature selects the session-style removal; otherwise the older
                    // filter call is used.
                    if (isFeatureSupported(LocationFeatures.SESSION_FEATURE)) {
                        GoogleLocationManagerService locationService = (GoogleLocationManagerService) getService();
                        zzdb request = zzdb.o0000O0(null, listenerForwarder, null, null);
                        locationService.removeLocationUpdates(request, new StatusCallbackHolder(this, Boolean.TRUE, taskCompletionSource));
                    } else {
                        GoogleLocationManagerService locationService = (GoogleLocationManagerService) getService();
                        ResultCallback apiResultCallback = new ResultCallback(Boolean.TRUE, taskCompletionSource);
                        // Operation code 2 is passed here for removal, where
                        // requestLocationUpdates passes 1.
                        locationService.setLocationFilter(new zzdf(2, null, null, listenerForwarder, null, apiResultCallback, null));
                    }
                } else taskCompletionSource.setResult(Boolean.TRUE);
            } else taskCompletionSource.setResult(Boolean.FALSE);
        }
    }

    /**
     * checkConnected runs before any service call.
     */
    public final void getLastLocation(LastLocationRequest request, TaskCompletionSource taskCompletionSource) {
        this.checkConnected();
        // With LAST_LOCATION the answer arrives later through LocationResultCallback; without it
        // getLocation's synchronous return value is set on the task immediately.
        if (this.isFeatureSupported(LocationFeatures.LAST_LOCATION)) {
            GoogleLocationManagerService service = (GoogleLocationManagerService)this.getService();
            LocationResultCallback callback = new LocationResultCallback(this, taskCompletionSource);
            service.getLastLocation(request, callback);
        } else {
            Location location = ((GoogleLocationManagerService)this.getService()).getLocation();
            taskCompletionSource.setResult(location);
        }
    }

    /**
     * Registers the holder's listener for updates, creating or reusing a forwarder under the map
     * lock, and sends the request on whichever path the advertised features allow.
     */
    public final void requestLocationUpdates(ListenerRegistrar registrar, LocationRequest request, TaskCompletionSource callback) {
        ListenerHolder listenerHolder = registrar.getHolder();
        ListenerKey listenerKey = listenerHolder.getListenerKey();
        // getClass throws NullPointerException on a null key, before the map or the service is
        // touched.
        listenerKey.getClass();
        boolean isSessionApiv2 = isFeatureSupported(LocationFeatures.SESSION_FEATURE);
        synchronized (listenerForwarders) {
            LocationListenerForwarder listenerForwarder = (LocationListenerForwarder) listenerForwarders.get(listenerKey);
            LocationListenerForwarder listenerForwarder1;
            // With the session feature a fresh forwarder always replaces the stored one, and the
            // previous one, possibly null, is passed along as the first argument of the session
            // request. Without it a stored forwarder is reused and retargeted to the current
            // holder, and listenerForwarder is set to null.
            if ((listenerForwarder == null) || isSessionApiv2) {
                listenerForwarder1 = new LocationListenerForwarder(registrar);
                listenerForwarders.put(listenerKey, listenerForwarder1);
            } else {
                listenerForwarder1 = listenerForwarder;
                listenerForwarder = null;
                listenerForwarder1.withHolder(listenerHolder);
            }
            checkConnected();
            // The key's ID string is sent as the request tag on both paths.
            String tag = listenerKey.toIdString();
            if (isSessionApiv2) {
                zzdb sessionRequest = zzdb.o0000O0(listenerForwarder, listenerForwarder1, null, tag);
                GoogleLocationManagerService locationService = (GoogleLocationManagerService) getService();
                locationService.requestLocationUpdates(sessionRequest,
                        request, new StatusCallbackHolder(this, null, callback));
            } else {
                GoogleLocationManagerService service = (GoogleLocationManagerService) getService();
                LocationRequest.Builder builder = new LocationRequest.Builder(request);
                // The older path sends a rebuilt request on which OooO0o(null) was applied,
                // wrapped by zzdd.o0000O0.
                builder.OooO0o(null);
                zzdd requestData = zzdd.o0000O0(null, builder.build());
                // The forwarder doubles as the completion target, so ApiResultCallback.onCompleted
                // ends in the forwarder's onRemoved.
                ApiResultCallback apiResultCallback = new ApiResultCallback(callback, listenerForwarder1);
                service.setLocationFilter(new zzdf(1, requestData, null, listenerForwarder1, null, apiResultCallback, tag));
            }
        }
    }
}
