/*
 * Remote call that starts FIDO2 credential creation once a connected client is available. It wraps
 * the given TaskCompletionSource in a CredentialResultCallback and asks the bound FidoService to
 * make a credential with the stored options. The result arrives later, only through that callback.
 */
package fido;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.tasks.TaskCompletionSource;

import api.client.ApiClientHolder;
import codec.ClientContext;
import codec.FidoService;

public final class CredentialCreateCallback implements RemoteCall {
  public final FidoClient client;
  public final PublicKeyCredentialCreationOptions options;

  public CredentialCreateCallback(
      FidoClient client,
      PublicKeyCredentialCreationOptions options
  ) {
    this.client = client;
    this.options = options;
  }

  @Override
  public final void accept(Object client, Object response) {
    // The first argument must be a ClientContext and the second a TaskCompletionSource; anything
    // else throws ClassCastException.
    ApiClientHolder fidoClient = (ClientContext) client;
    TaskCompletionSource taskCompletionSource = (TaskCompletionSource) response;
    CredentialResultCallback credentialResultCallback = new CredentialResultCallback(
        this.client,
        taskCompletionSource
    );
    ((FidoService) fidoClient.getService())
        .makeCredential(credentialResultCallback, this.options);
  }
}
