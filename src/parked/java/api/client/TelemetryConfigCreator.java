/*
 * Parcelable.Creator that rebuilds a zzj from a safe-parcel encoded object. It walks the tagged
 * fields up to the object's end offset and routes ids 1 to 4 into a Bundle, a Feature array, an
 * int and a ConnectionTelemetryConfiguration, in that order.
 */
package api.client;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.zzj;

public final class TelemetryConfigCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        return new zzj[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field that is absent from the parcel keeps its default here, null or 0.
        Bundle bundle = null;
        ConnectionTelemetryConfiguration connectionTelemetryConfiguration = null;
        int value = 0;
        Feature[] features = null;
        // Fields can arrive in any order. If an id repeats, its later value overwrites the earlier
        // one.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                bundle = SafeParcelReader.createBundle(parcel, header);
            } else if (fieldId != 2) {
                if (fieldId == 3) {
                    value = SafeParcelReader.readInt(parcel, header);
                } else if (fieldId != 4) {
                    // Any id outside 1 to 4 is skipped by its encoded length, so the read does not
                    // fail.
                    SafeParcelReader.skipUnknownField(parcel, header);
                } else {
                    Parcelable.Creator<ConnectionTelemetryConfiguration> creator = ConnectionTelemetryConfiguration.CREATOR;
                    connectionTelemetryConfiguration = (ConnectionTelemetryConfiguration) SafeParcelReader.createParcelable(parcel, header, creator);
                }
            } else {
                features = (Feature[]) SafeParcelReader.createTypedArray(parcel, header, Feature.CREATOR);
            }
        }
        // Throws if reading ended anywhere other than the end offset taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zzj(bundle, features, value, connectionTelemetryConfiguration);
    }
}
