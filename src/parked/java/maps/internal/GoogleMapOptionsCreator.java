/*
 * Rebuilds GoogleMapOptions from a Parcel in the SafeParcel format. createFromParcel reads the
 * object header to learn where the object ends, then loops over field headers and fills one local
 * per field id. It checks that reading stopped exactly at that boundary before passing every value
 * to the GoogleMapOptions constructor. newArray supplies typed arrays for the Parcelable
 * machinery.
 */
package maps.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {
    @Override
    public final java.lang.Object[] newArray(int n) {
        return new GoogleMapOptions[n];
    }

    @Override
    public final java.lang.Object createFromParcel(Parcel parcel) {
        // end is the parcel position just past this object's fields, so the loop never consumes
        // data that follows the object.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Each byte option starts at -1 and keeps that value when its field id never appears in
        // the parcel.
        byte zOrderOnTop = -1;
        byte useViewLifecycleInFragment = -1;
        byte zoomControlsEnabled = -1;
        byte compassEnabled = -1;
        byte scrollGesturesEnabled = -1;
        byte zoomGesturesEnabled = -1;
        byte tiltGesturesEnabled = -1;
        byte rotateGesturesEnabled = -1;
        byte liteMode = -1;
        byte mapToolbarEnabled = -1;
        byte ambientEnabled = -1;
        byte scrollGesturesEnabledDuringRotateOrZoom = -1;
        // mapType defaults to 0 and the object-typed fields to null when absent; Float, Integer
        // and String values are held as objects so they can stay null.
        int mapType = 0;
        CameraPosition camera = null;
        Float minZoomPreference = null;
        Float maxZoomPreference = null;
        LatLngBounds latLngBoundsForCameraTarget = null;
        Integer backgroundColor = null;
        String mapId = null;
        // Fields may arrive in any order; each header carries a field id and size, and every read
        // moves dataPosition past its field.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    zOrderOnTop = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 3:
                    useViewLifecycleInFragment = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 4:
                    mapType = SafeParcelReader.readInt(parcel, header);
                    continue;
                case 5:
                    camera = (CameraPosition) SafeParcelReader.createParcelable(parcel, header, CameraPosition.CREATOR);
                    continue;
                case 6:
                    zoomControlsEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 7:
                    compassEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 8:
                    scrollGesturesEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 9:
                    zoomGesturesEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 10:
                    tiltGesturesEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 11:
                    rotateGesturesEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 12:
                    liteMode = SafeParcelReader.readByte(parcel, header);
                    continue;
                // No case handles field id 13, so such a field falls to the default branch and is
                // skipped like any unknown id.
                case 14:
                    mapToolbarEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 15:
                    ambientEnabled = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 16:
                    minZoomPreference = SafeParcelReader.readFloatObject(parcel, header);
                    continue;
                case 17:
                    maxZoomPreference = SafeParcelReader.readFloatObject(parcel, header);
                    continue;
                case 18:
                    latLngBoundsForCameraTarget = (LatLngBounds) SafeParcelReader.createParcelable(parcel, header,
                            LatLngBounds.CREATOR);
                    continue;
                case 19:
                    scrollGesturesEnabledDuringRotateOrZoom = SafeParcelReader.readByte(parcel, header);
                    continue;
                case 20:
                    backgroundColor = SafeParcelReader.readIntegerObject(parcel, header);
                    continue;
                case 21:
                    mapId = SafeParcelReader.createString(parcel, header);
                    continue;
                default:
                    // Unknown ids are skipped using the size in their header, so the loop goes on
                    // with the next field instead of failing.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    continue;
            }
        }
        // Throws if the position is not exactly end, which catches a field that ran past the
        // object's declared length.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order must match the constructor exactly: most arguments share the byte type,
        // so a swap would still compile.
        return new GoogleMapOptions(zOrderOnTop, useViewLifecycleInFragment, mapType, camera, zoomControlsEnabled,
                compassEnabled, scrollGesturesEnabled, zoomGesturesEnabled, tiltGesturesEnabled,
                rotateGesturesEnabled, liteMode, mapToolbarEnabled, ambientEnabled, minZoomPreference,
                maxZoomPreference, latLngBoundsForCameraTarget, scrollGesturesEnabledDuringRotateOrZoom,
                backgroundColor, mapId);
    }
}
