/*
 * Receives post-init callbacks for one getRemoteService call and forwards them to the
 * ApiClientHolder, together with the callbackId it was created with. The holder reference is
 * cleared after the first completion, so a second completion fails the non-null check.
 */
package api.client;

import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.internal.zzj;

public final class PostInitCallback extends GmsCallbacksStub {
	public final int callbackId;
	public ApiClientHolder client;

	public PostInitCallback(ApiClientHolder holder, int i) {
		this.client = holder;
		this.callbackId = i;
	}

	@Override
	public final void onPostInitComplete(int i, IBinder iBinder, Bundle bundle) {
		Preconditions.requireNonNullWithObject(this.client, "onPostInitComplete can be called only once per call to getRemoteService");
		this.client.onPostInit(i, iBinder, bundle, this.callbackId);
		// Clearing the reference enforces the once-only rule checked above and releases the
		// holder.
		this.client = null;
	}

	@Override
	public final void onPostInitFailed(int i, Bundle bundle) {
		// This callback is only logged; the holder is not notified.
		Log.wtf("GmsClient", "received deprecated onAccountValidationComplete callback, ignoring", new Exception());
	}

	@Override
	public final void onServiceConnected(int i, IBinder iBinder, zzj connectionInfo) {
		ApiClientHolder holder = this.client;
		Preconditions.requireNonNullWithObject(holder, "onPostInitCompleteWithConnectionInfo can be called only once per call togetRemoteService");
		Preconditions.checkNotNull(connectionInfo);
		holder.setConnectionInfo(connectionInfo);
		// The connection info is stored before delegating, because onPostInitComplete clears the
		// holder reference.
		onPostInitComplete(i, iBinder, connectionInfo.o000000);
	}
}
