/*
 * Callback interface whose single method receives the zak that SignInCallbacksStub decodes for
 * transaction code 8.
 */
package signin.internal;

import android.os.IInterface;

import com.google.android.gms.signin.internal.zak;

public interface SignInCallbacks extends IInterface {

	void onResolveAccount(zak accountAccessor);

}
