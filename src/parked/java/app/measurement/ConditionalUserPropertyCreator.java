/*
 * Rebuilds a zzah from a safe-parcel stream by walking tagged fields up to the end offset given by
 * the object header. It decodes strings and primitives directly, and nested zzpl and zzbh objects
 * through their own CREATOR fields. Fields absent from the stream keep null, zero or false, so
 * callers must accept partially filled objects.
 */
package app.measurement;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.measurement.internal.zzah;
import com.google.android.gms.measurement.internal.zzbh;
import com.google.android.gms.measurement.internal.zzpl;

public final class ConditionalUserPropertyCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String name = null;
        String origin = null;
        zzpl property = null;
        String eventName = null;
        zzbh firstEvent = null;
        zzbh secondEvent = null;
        zzbh thirdEvent = null;
        long timestamp = 0;
        long firstTimeout = 0;
        long secondTimeout = 0;
        boolean active = false;
        // Each pass reads one field header, which carries both the field id and the size that the
        // readers and skipUnknownField use to advance past the value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    name = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    origin = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    property = (zzpl) SafeParcelReader.createParcelable(parcel, header, zzpl.CREATOR);
                    break;
                case 5:
                    timestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    active = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 7:
                    eventName = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    firstEvent = (zzbh) SafeParcelReader.createParcelable(parcel, header, zzbh.CREATOR);
                    break;
                case 9:
                    firstTimeout = SafeParcelReader.readLong(parcel, header);
                    break;
                case 10:
                    secondEvent = (zzbh) SafeParcelReader.createParcelable(parcel, header, zzbh.CREATOR);
                    break;
                case 11:
                    secondTimeout = SafeParcelReader.readLong(parcel, header);
                    break;
                case 12:
                    thirdEvent = (zzbh) SafeParcelReader.createParcelable(parcel, header, zzbh.CREATOR);
                    break;
                // Ids not listed, including 1 and anything above 12, are skipped rather than
                // rejected, so a stream carrying extra fields still decodes.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the read position did not finish exactly at the end offset, which catches a
        // field whose size disagrees with its header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Argument order follows field ids 2 through 12 ascending, so adding a field means
        // updating both the switch and this call.
        return new zzah(name, origin, property, timestamp, active, eventName, firstEvent, firstTimeout, secondEvent, secondTimeout, thirdEvent);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i) {
        return new zzah[i];
    }
}
