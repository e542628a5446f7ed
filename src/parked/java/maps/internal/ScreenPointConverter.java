/*
 * Converts a LatLng into an on-screen Point by asking a projection delegate, unwrapping the object
 * it returns and rethrowing remote failures as unchecked exceptions.
 */
package maps.internal;

import android.graphics.Point;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import common.Preconditions;

public final class ScreenPointConverter {
    public final mapsinternal.IProjectionDelegate delegate;

    public ScreenPointConverter(mapsinternal.IProjectionDelegate iProjectionDelegate) {
        this.delegate = iProjectionDelegate;
    }

    public Point toScreenPoint(LatLng latLng) {
        // A null LatLng fails here, before any call reaches the delegate.
        Preconditions.checkNotNull(latLng);
        try {
            return (Point) app.lifecycle.ServiceLocator.unwrap(this.delegate.toScreenLocation(latLng));
        } catch (RemoteException remoteException) {
            throw new RuntimeRemoteException(remoteException);
        }
    }
}
