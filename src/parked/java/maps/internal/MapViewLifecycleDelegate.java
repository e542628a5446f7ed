/*
 * Adapts app lifecycle callbacks to a remote map view delegate, forwarding each call and
 * rethrowing RemoteException as RuntimeRemoteException. Calls that carry a Bundle hand the
 * delegate a fresh Bundle filled from the caller's through BundleCopier.copy, then copy the result
 * back into the caller's bundle. onCreate also fetches the delegate's view and makes it the
 * container's only child. addCallback registers map-ready listeners through ListenerAdapter.
 */
package maps.internal;

import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.RuntimeRemoteException;

import common.Preconditions;

public final class MapViewLifecycleDelegate implements app.lifecycle.LifecycleCallbacks {
    public final mapsinternal.IMapViewDelegate delegate;
    public final ViewGroup container;
    /**
     * Set only by onCreate and null until that call succeeds.
     */
    public View mapView;

    public MapViewLifecycleDelegate(ViewGroup viewGroup, mapsinternal.IMapViewDelegate iMapViewDelegate) {
        // Both arguments are checked here, so a null view delegate or container fails at
        // construction rather than at the first lifecycle call.
        this.delegate = (mapsinternal.IMapViewDelegate) Preconditions.checkNotNull(iMapViewDelegate);
        this.container = (ViewGroup) Preconditions.checkNotNull(viewGroup);
    }

    public final void addCallback(MapReadyCallback mapReadyCallback) {
        try {
            // Each call wraps the callback in a new ListenerAdapter, so nothing here stops the
            // same callback from being registered twice.
            this.delegate.getMapAsync(new ListenerAdapter(this, mapReadyCallback));
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void saveState(Bundle bundle) {
        try {
            // The delegate never receives the caller's bundle itself, only this copy, whose
            // contents are copied back once the delegate returns.
            Bundle bundle2 = new Bundle();
            mapsinternal.BundleCopier.copy(bundle, bundle2);
            this.delegate.saveState(bundle2);
            mapsinternal.BundleCopier.copy(bundle2, bundle);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    public final void onStopView() {
        try {
            this.delegate.onStopView();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onStop() {
        try {
            this.delegate.onStop();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        try {
            Bundle bundle2 = new Bundle();
            mapsinternal.BundleCopier.copy(bundle, bundle2);
            this.delegate.onSaveInstanceState(bundle2);
            mapsinternal.BundleCopier.copy(bundle2, bundle);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        try {
            Bundle bundle2 = new Bundle();
            mapsinternal.BundleCopier.copy(bundle, bundle2);
            this.delegate.onCreate(bundle2);
            mapsinternal.BundleCopier.copy(bundle2, bundle);
            // The view is fetched after delegate.onCreate, and removeAllViews then clears the
            // container so the map view is its only child even if onCreate runs again.
            this.mapView = (View) app.lifecycle.ServiceLocator.unwrap(this.delegate.getView());
            this.container.removeAllViews();
            this.container.addView(this.mapView);
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onDestroy() {
        try {
            this.delegate.onDestroy();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onLowMemory() {
        try {
            this.delegate.onLowMemory();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onPause() {
        try {
            this.delegate.onPause();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onResume() {
        try {
            this.delegate.onResume();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }

    @Override
    public final void onStart() {
        try {
            this.delegate.onStart();
        } catch (RemoteException e) {
            throw new RuntimeRemoteException(e);
        }
    }
}
