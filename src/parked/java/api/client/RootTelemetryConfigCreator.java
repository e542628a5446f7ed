/*
 * Builds a RootTelemetryConfiguration from a tagged parcel. Ids 1, 4 and 5 are read as ints, ids 2
 * and 3 as booleans, and any other id is passed to Oooo000.
 */
package api.client;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RootTelemetryConfigCreator implements Parcelable.Creator {
	@Override // android.os.Parcelable$Creator
	public final Object createFromParcel(Parcel parcel) {
		int i = 0;
		int i2 = 0;
		boolean z = false;
		boolean z2 = false;
		int i3 = 0;
		int end = SafeParcelReader.Oooo00O(parcel);
		// The loop depends on each read moving dataPosition forward, and it ends once the position
		// reaches end.
		while (parcel.dataPosition() < end) {
			int header = SafeParcelReader.OooOo(parcel);
			int fieldId = SafeParcelReader.OooOOOo(header);
			if (fieldId == 1) {
				i = SafeParcelReader.OooOoO(parcel, header);
			} else if (fieldId == 2) {
				z = SafeParcelReader.OooOOo0(parcel, header);
			} else if (fieldId == 3) {
				z2 = SafeParcelReader.OooOOo0(parcel, header);
			} else if (fieldId == 4) {
				i2 = SafeParcelReader.OooOoO(parcel, header);
			} else if (fieldId != 5) {
				SafeParcelReader.Oooo000(parcel, header);
			} else {
				i3 = SafeParcelReader.OooOoO(parcel, header);
			}
		}
		SafeParcelReader.OooOOOO(parcel, end);
		// Arguments follow id order, so the two booleans sit between the first int and the last
		// two. An empty parcel gives (0, false, false, 0, 0).
		return new RootTelemetryConfiguration(i, z, z2, i2, i3);
	}

	@Override // android.os.Parcelable$Creator
	public final Object[] newArray(int i) {
		return new RootTelemetryConfiguration[i];
	}
}
