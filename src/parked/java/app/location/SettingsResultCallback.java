/*
 * Wraps each LocationSettingsResult in a new SettingsResponse and forwards it, with the result's
 * Oooo0OO value and the stored task source, to OooOo0O_2.OooO0O0.
 */
package app.location;

import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.tasks.TaskCompletionSource;

import locationapi.SettingsResponse;

public final class SettingsResultCallback extends SettingsCallbacksStub {
    public final TaskCompletionSource source;

    public SettingsResultCallback(TaskCompletionSource resultProvider) {
        this.source = resultProvider;
    }

    @Override
    public final void onLocationSettingsResult(LocationSettingsResult result) {
        SettingsResponse obj = new SettingsResponse(result);
        com.google.android.gms.common.api.internal.OooOo0O_2.OooO0O0(result.Oooo0OO(), obj, this.source);
    }
}
