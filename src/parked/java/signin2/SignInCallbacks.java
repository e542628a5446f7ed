/*
 * Client interface that receives sign-in lifecycle events: connection, disconnection, sign-in
 * responses, and account resolution results.
 */
package signin2;

import com.google.android.gms.common.api.Api;
import signin.SignInResponse;

public interface SignInCallbacks extends Api.Client {

	public void onConnected();

	public void onDisconnected();

	public void onResult(SignInResponse response);

	public void onAccountResolved(com.google.android.gms.common.internal.OooO0O0_2 accountController, boolean success);
}
