/*
 * Rebuilds a NotificationAction from a safe-parcel. It reads fields by id up to the object's end,
 * then passes them to the constructor.
 */
package cast.media2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cast.framework.media.NotificationAction;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class NotificationActionCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields missing from the parcel keep these defaults: icon 0, and action and content
        // description null.
        int iconResId = 0;
        String action = null;
        String contentDescription = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    action = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    iconResId = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    contentDescription = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Unrecognised field ids are skipped by their encoded length, so extra fields
                    // do not break parsing.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Rejects the object if the read position does not land exactly on end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Field id 2 supplies the action, id 3 the icon resource and id 4 the content description.
        // For example, a parcel holding only id 3 = 7 gives NotificationAction(null, 7, null).
        return new NotificationAction(action, iconResId, contentDescription);
    }

    @Override
    public final Object[] newArray(int i) {
        return new NotificationAction[i];
    }
}
