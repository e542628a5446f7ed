/*
 * Entry point for the FIDO2 API, registered under its own client key. makeCredential wraps the
 * options in a CredentialCreateCallback and builds a task call tagged with method key 5407. It
 * then passes that call to the inherited Oooo00o and returns the Task it yields.
 */
package fido;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.common.api.internal.TaskApiCall;
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions;
import com.google.android.gms.tasks.Task;

import codec.FidoClientOptions;

public class FidoClient extends GoogleApi {
  public static final Api.ClientKey clientFactory = new Api.ClientKey();
  public static final Api API = new Api(
      "Fido.FIDO2_API",
      new FidoClientOptions(),
      FidoClient.clientFactory
  );

  /**
   * Takes no API options and maps failures through ApiExceptionMapper.
   */
  public FidoClient(Context context) {
    super(context, API, Api.ApiOptions.NO_OPTIONS,
        new ApiExceptionMapper());
  }

  public Task makeCredential(PublicKeyCredentialCreationOptions options) {
    return this.Oooo00o(TaskApiCall.builder()
        .run(new CredentialCreateCallback(this, options)).setMethodKey(5407).build());
  }
}
