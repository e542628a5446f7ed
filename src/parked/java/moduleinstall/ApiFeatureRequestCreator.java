/*
 * Rebuilds an ApiFeatureRequest from a safe-parcel encoded Parcel. It reads tagged fields until
 * the object's end offset, then passes them to the ApiFeatureRequest constructor. Field order in
 * the parcel does not matter, and fields that are absent keep their defaults.
 */
package moduleinstall;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest;

import java.util.ArrayList;

/**
 * Parcelable Creator for ApiFeatureRequest
 */
public final class ApiFeatureRequestCreator implements Parcelable.Creator<ApiFeatureRequest> {

  @Override
  public final ApiFeatureRequest createFromParcel(Parcel parcel) {
      // These are the defaults for absent fields. A parcel holding only field 1 yields a request
      // with queryOnly false and both strings null.
      ArrayList<Feature> list = null;
      int startPos;
      String moduleRequestId = null;
      String callingContext = null;
      boolean queryOnly = false;
      // Despite its name, startPos holds the object's end offset, which bounds the loop below.
      startPos = SafeParcelReader.validateObjectHeader(parcel);
      while (parcel.dataPosition() < startPos) {
          int readPos = SafeParcelReader.readHeader(parcel);
          switch (SafeParcelReader.getFieldId(readPos)) {
              case 1:
                  list = SafeParcelReader.createTypedList(parcel, readPos, Feature.CREATOR);
                  continue;
              case 2:
                  queryOnly = SafeParcelReader.readBoolean(parcel, readPos);
                  continue;
              case 3:
                  callingContext = SafeParcelReader.createString(parcel, readPos);
                  continue;
              case 4:
                  moduleRequestId = SafeParcelReader.createString(parcel, readPos);
                  continue;
              default:
                  // Unknown field ids are skipped rather than rejected, so a parcel with extra
                  // fields still decodes.
                  SafeParcelReader.skipUnknownField(parcel, readPos);
                  continue;
          }
      }
      // Rejects the parcel unless reading stopped exactly at the end offset.
      SafeParcelReader.ensureAtEnd(parcel, startPos);
      ApiFeatureRequest moduleInstallRequest =
              new ApiFeatureRequest(list, queryOnly, callingContext, moduleRequestId);
      return moduleInstallRequest;
  }

  @Override
  public final ApiFeatureRequest[] newArray(int size) {
    return new ApiFeatureRequest[size];
  }
}
