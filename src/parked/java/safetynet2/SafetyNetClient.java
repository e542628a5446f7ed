/*
 * Task-based client bound to SafetyNet.API, so its connection comes from AttestationClientFactory;
 * ApiExceptionMapper turns failures into exceptions.
 */
package safetynet2;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.api.internal.ApiExceptionMapper;
import com.google.android.gms.tasks.Task;

import api.client.TaskApiCalls;
import safetynet.SafetyNetRequests;

public class SafetyNetClient extends GoogleApi<Api.ApiOptions.NoOptions> {

	public SafetyNetClient(Context context) {
		super(context, SafetyNet.API, null, new ApiExceptionMapper());
	}

	/**
	 * Requests a JWS attestation for the given nonce and API key.
	 *
	 * @param nonce   the nonce sent with the attestation request.
	 * @param apiKey  the API key sent with the attestation request.
	 *
	 * @return Task
	 */
	public Task attest(byte[] nonce, String apiKey) {
		// The request is issued through this client's GoogleApiClient view, and toTask turns it
		// into a Task, using a fresh AttestationImpl as the response wrapper on every call.
		return TaskApiCalls.toTask(SafetyNetRequests.attest(asGoogleApiClient(), nonce, apiKey),
			new AttestationApi.AttestationImpl());
	}

}
