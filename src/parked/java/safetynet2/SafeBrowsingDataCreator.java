/*
 * Converts SafeBrowsingData to and from the field-tagged parcel format that SafeParcelReader
 * reads. createFromParcel collects fields 2 to 6 into locals and passes them to the
 * SafeBrowsingData constructor, and writeToParcel emits the same ids from the object's getters.
 * Both sides must keep the same id-to-value mapping, or a written object reads back with its
 * values lost or misplaced.
 */
package safetynet2;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.safetynet.SafeBrowsingData;

import safeparcel.SafeParcelWriter;

public final class SafeBrowsingDataCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel reader) {
        DataHolder dataHolder = null;
        // validateObjectHeader returns the offset where this object ends, and the loop stops there
        // so it never consumes fields of a following object.
        int end = SafeParcelReader.validateObjectHeader(reader);
        long longValue = 0;
        byte[] bytes = null;
        String str = null;
        ParcelFileDescriptor fileDescriptor = null;
        while (reader.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(reader);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    str = SafeParcelReader.createString(reader, header);
                    continue;
                case 3:
                    dataHolder = (DataHolder) SafeParcelReader.createParcelable(reader, header, DataHolder.CREATOR);
                    continue;
                case 4:
                    fileDescriptor = (ParcelFileDescriptor) SafeParcelReader.createParcelable(reader, header, ParcelFileDescriptor.CREATOR);
                    continue;
                case 5:
                    longValue = SafeParcelReader.readLong(reader, header);
                    continue;
                case 6:
                    bytes = SafeParcelReader.createByteArray(reader, header);
                    continue;
                default:
                    // An unrecognized id is skipped by its header size, so an extra field leaves
                    // the result unchanged instead of failing the read.
                    SafeParcelReader.skipUnknownField(reader, header);
            }
        }

        SafeParcelReader.ensureAtEnd(reader, end);
        // A field missing from the parcel keeps its initial value: a parcel with only field 2
        // yields a null holder, descriptor and byte array, and a time of 0.
        return new SafeBrowsingData(str, dataHolder, fileDescriptor, longValue, bytes);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SafeBrowsingData[size];
    }

    public static void writeToParcel(SafeBrowsingData dest, Parcel marker, int driver2) {
        // The start offset returned here must be handed to finishObjectHeader once all five fields
        // are written; driver2 is passed on as the flags for the two nested parcelables.
        int start = SafeParcelWriter.beginObjectHeader(marker);
        SafeParcelWriter.writeString(marker, 2, dest.getMetadata(), false);
        SafeParcelWriter.writeParcelable(marker, 3, dest.getBlacklistsDataHolder(), driver2, false);
        SafeParcelWriter.writeParcelable(marker, 4, dest.getFileDescriptor(), driver2, false);
        SafeParcelWriter.writeLong(marker, 5, dest.getLastUpdateTimeMs());
        SafeParcelWriter.writeByteArray(marker, 6, dest.getState(), false);
        SafeParcelWriter.finishObjectHeader(marker, start);
    }
}
