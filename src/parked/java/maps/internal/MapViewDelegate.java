/*
 * Creates the map view lazily and holds map-ready callbacks until it exists. Once a dispatcher is
 * attached, createDelegate initializes maps, builds a remote map view through MapFactory and
 * dispatches it wrapped in a MapViewLifecycleDelegate. Callbacks added earlier wait in
 * pendingCallbacks and are replayed onto that delegate; later ones go straight to it.
 */
package maps.internal;

import android.content.Context;
import android.os.RemoteException;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;
import java.util.List;

public final class MapViewDelegate extends app.lifecycle.LifecycleFragment {
    public app.lifecycle.LifecycleDispatcher createdListener;
    public final ViewGroup container;
    public final Context context;
    public final GoogleMapOptions options;
    /**
     * Raw list of MapReadyCallback objects added before a delegate exists; emptied once they are
     * handed over.
     */
    public final List pendingCallbacks = new ArrayList<>();

    public MapViewDelegate(ViewGroup viewGroup, Context context2, GoogleMapOptions googleMapOptions) {
        this.container = viewGroup;
        this.context = context2;
        this.options = googleMapOptions;
    }

    @Override
    public final void attachDispatcher(app.lifecycle.LifecycleDispatcher dispatcher) {
        // Storing the dispatcher first lets createDelegate pass its null check and build the view
        // at once.
        this.createdListener = dispatcher;
        createDelegate();
    }

    public final void addCallback(MapReadyCallback mapReadyCallback) {
        if (((app.lifecycle.LifecycleFragment) this).peekDelegate() != null) {
            ((MapViewLifecycleDelegate) ((app.lifecycle.LifecycleFragment) this).peekDelegate()).addCallback(mapReadyCallback);
        } else {
            this.pendingCallbacks.add(mapReadyCallback);
        }
    }

    public final void createDelegate() {
        // Without a dispatcher there is nowhere to deliver the delegate, and an existing delegate
        // means creation already happened, so repeated calls do nothing.
        if (this.createdListener != null && ((app.lifecycle.LifecycleFragment) this).peekDelegate() == null) {
            try {
                MapsInitializer.initialize(this.context);
                mapsinternal.IMapViewDelegate createMapView = mapsinternal.MapFactory.newInstance(this.context, null).createMapView(app.lifecycle.ServiceLocator.wrap(this.context), this.options);
                // A null map view dispatches nothing and leaves pendingCallbacks queued for a
                // later createDelegate call.
                if (createMapView != null) {
                    this.createdListener.dispatch(new MapViewLifecycleDelegate(this.container, createMapView));
                    // The replay depends on dispatch having installed the new delegate, so that
                    // peekDelegate returns it here.
                    for (MapReadyCallback callback : (List<MapReadyCallback>) this.pendingCallbacks) {
                        ((MapViewLifecycleDelegate) ((app.lifecycle.LifecycleFragment) this).peekDelegate()).addCallback(callback);
                    }
                    this.pendingCallbacks.clear();
                }
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            } catch (GooglePlayServicesNotAvailableException unused) {
                // Without Google Play services no map view is created.
            }
        }
    }
}
