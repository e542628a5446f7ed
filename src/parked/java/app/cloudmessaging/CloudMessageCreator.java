/*
 * Builds a CloudMessage from a parcel by keeping only field 1, read as an Intent, and skipping
 * every other field id until the bound.
 */
package app.cloudmessaging;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.cloudmessaging.CloudMessage;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Builds a CloudMessage from the intent stored in a parcel.
 */
public final class CloudMessageCreator implements Parcelable.Creator {

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.Oooo00O(parcel);
        Intent intent = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.OooOo(parcel);
            // Any id other than 1 goes to Oooo000, so the loop still moves forward.
            if (SafeParcelReader.OooOOOo(header) != 1) {
                SafeParcelReader.Oooo000(parcel, header);
            } else {
                intent = (Intent) SafeParcelReader.OooO(parcel, header, Intent.CREATOR);
            }
        }
        SafeParcelReader.OooOOOO(parcel, end);
        // If the parcel has no field 1, the intent stays null and CloudMessage is built with null.
        return new CloudMessage(intent);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        // Allocates a typed array sized for the creator's callers.
        return new CloudMessage[size];
    }
}
