/*
 * Rebuilds a MediaError from a safe-parcel using the same header-then-fields loop as the other
 * creators. Each field header gives an id that picks the target variable, unknown ids are skipped,
 * and the end position is checked afterwards. The custom data arrives as a JSON string and is
 * parsed only once the whole parcel has been read.
 */
package cast;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import cast.media.QueueUtils;

public final class MediaErrorCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String customDataJson = null;
        long requestId = 0;
        String type = null;
        // Boxed so a missing field 4 stays null rather than 0; requestId defaults to 0 when
        // absent.
        Integer reason = null;
        String reasonText = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            int fieldId = SafeParcelReader.OooOOOo(header);
            // Id 2 is the type, 3 the long requestId, 4 the Integer reason, 5 the reason text and
            // 6 the custom-data JSON string.
            if (fieldId != 2) {
                if (fieldId != 3) {
                    if (fieldId != 4) {
                        if (fieldId != 5) {
                            if (fieldId != 6) {
                                SafeParcelReader.Oooo000(parcel, header);
                            } else {
                                customDataJson = SafeParcelReader.OooOO0(parcel, header);
                            }
                        } else {
                            reasonText = SafeParcelReader.OooOO0(parcel, header);
                        }
                    } else {
                        reason = SafeParcelReader.OooOoOO(parcel, header);
                    }
                } else {
                    requestId = SafeParcelReader.OooOoo0(parcel, header);
                }
            } else {
                type = SafeParcelReader.OooOO0(parcel, header);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // customDataJson is still null when field 6 was absent and is passed to
        // QueueUtils.parseJson as it is.
        return new MediaError(type, requestId, reason, reasonText, QueueUtils.parseJson(customDataJson));
    }

    @Override
    public final Object[] newArray(int size) {
        return new MediaError[size];
    }
}
