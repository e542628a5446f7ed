/*
 * Rebuilds a CommonWalletObject from a safe-parcel stream. It walks field headers until the parcel
 * position reaches the end value from Oooo00O and stores each known field number, 2 to 20, into a
 * local. Nested objects and lists are handed to the matching CREATOR, and unknown numbers go to
 * Oooo000. The locals then feed one constructor call in field-number order.
 */
package wallet.wobs.parcel;

import android.os.Parcel;
import android.os.Parcelable;

import app.build.ArrayUtils;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.wallet.wobs.CommonWalletObject;
import com.google.android.gms.wallet.wobs.LabelValueRow;
import com.google.android.gms.wallet.wobs.TextModuleData;
import com.google.android.gms.wallet.wobs.TimeInterval;
import com.google.android.gms.wallet.wobs.UriData;
import com.google.android.gms.wallet.wobs.WalletObjectMessage;

import java.util.ArrayList;

public final class CommonWalletObjectCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        String id = null;
        String classId = null;
        String issuerName = null;
        String title = null;
        String barcodeAltText = null;
        String barcodeType = null;
        String barcodeValue = null;
        String barcodeLabel = null;
        // When their fields are absent, state defaults to 0 and showLastUpdateTime to false, while
        // the strings and validInterval stay null.
        int state = 0;
        // Every list field starts from ArrayUtils.newArrayList() instead of null. A present field
        // replaces that list with whatever OooOOO returns.
        ArrayList messages = ArrayUtils.newArrayList();
        TimeInterval validInterval = null;
        ArrayList locations = ArrayUtils.newArrayList();
        String infoFontColor = null;
        String infoBackgroundColor = null;
        ArrayList labelValueRows = ArrayUtils.newArrayList();
        boolean showLastUpdateTime = false;
        ArrayList imageUris = ArrayUtils.newArrayList();
        ArrayList textModules = ArrayUtils.newArrayList();
        ArrayList linkUris = ArrayUtils.newArrayList();
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // Each case reads exactly one field. If a number appears twice, the later value
            // overwrites the earlier one.
            switch (SafeParcelReader.OooOOOo(header)) {
                case 2:
                    id = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 3:
                    classId = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 4:
                    issuerName = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 5:
                    title = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 6:
                    barcodeAltText = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 7:
                    barcodeType = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 8:
                    barcodeValue = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 9:
                    barcodeLabel = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 10:
                    state = SafeParcelReader.OooOoO(parcel, header);
                    break;
                case 11:
                    // Fields 11, 13, 16, 18, 19 and 20 are lists, each read with its element
                    // type's CREATOR.
                    messages = SafeParcelReader.OooOOO(parcel, header, WalletObjectMessage.CREATOR);
                    break;
                case 12:
                    // Field 12 is a single nested object, so the result of OooO is cast to
                    // TimeInterval.
                    validInterval = (TimeInterval) SafeParcelReader.OooO(parcel, header, TimeInterval.CREATOR);
                    break;
                case 13:
                    locations = SafeParcelReader.OooOOO(parcel, header, LatLng.CREATOR);
                    break;
                case 14:
                    infoFontColor = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 15:
                    infoBackgroundColor = SafeParcelReader.OooOO0(parcel, header);
                    break;
                case 16:
                    labelValueRows = SafeParcelReader.OooOOO(parcel, header, LabelValueRow.CREATOR);
                    break;
                case 17:
                    // Field 17 is the only boolean, read with OooOOo0.
                    showLastUpdateTime = SafeParcelReader.OooOOo0(parcel, header);
                    break;
                case 18:
                    // Fields 18 and 20 both use UriData.CREATOR, so only the field number
                    // separates imageUris from linkUris.
                    imageUris = SafeParcelReader.OooOOO(parcel, header, UriData.CREATOR);
                    break;
                case 19:
                    textModules = SafeParcelReader.OooOOO(parcel, header, TextModuleData.CREATOR);
                    break;
                case 20:
                    linkUris = SafeParcelReader.OooOOO(parcel, header, UriData.CREATOR);
                    break;
                default:
                    // Field 1 and any number above 20 reach this branch.
                    SafeParcelReader.Oooo000(parcel, header);
                    break;
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // The arguments follow field order 2 through 20. Adding a field therefore needs a new
        // local, a new case, and a constructor slot in the matching position.
        return new CommonWalletObject(id, classId, issuerName, title, barcodeAltText, barcodeType, barcodeValue, barcodeLabel, state, messages, validInterval, locations, infoFontColor, infoBackgroundColor, labelValueRows, showLastUpdateTime, imageUris, textModules, linkUris);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CommonWalletObject[size];
    }
}
