/*
 * Binder callback interface that delivers one status and one app set id parcelable.
 */
package appset;

import android.os.IInterface;

import com.google.android.gms.appset.zzc;
import com.google.android.gms.common.api.Status;

public interface AppSetIdCallback extends IInterface {
    void onResult(Status status, zzc appSetIdInfoParcelable);
}
