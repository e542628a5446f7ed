/*
 * Settings-check client that shares LocationClient.API and the same constructor options as
 * LocationClient. checkSettings wraps a new SettingsRequestExecutor with the number 2426 and
 * returns the Task from the inherited Oooo00o.
 */
package app.location;

import android.content.Context;

import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.tasks.Task;

import locationapi.LocationSettingsChecker;

public final class LocationSettingsClient extends com.google.android.gms.common.api.OooO0Oo_2
		implements LocationSettingsChecker {

	public LocationSettingsClient(Context context) {
		super(context, LocationClient.API, com.google.android.gms.common.api.OooO00o_2.OooO0Oo_2.OooO00o,
				com.google.android.gms.common.api.OooO0Oo_2.OooO00o_2.OooO0OO);
	}

    @Override
    public final Task checkSettings(LocationSettingsRequest request) {
        // A fresh executor per call keeps each request's settings separate.
        return Oooo00o(com.google.android.gms.common.api.internal.OooOo0_2.OooO00o()
			.OooO0O0(new SettingsRequestExecutor(request))
			.OooO0o0(2426)
			.OooO00o());
    }
}
