/*
 * Holds the shared singletons for the SafetyNet API. The client key and AttestationClientFactory
 * are combined into API, which SafetyNetClient passes to GoogleApi, so connections are built by
 * that factory; getClient creates a new client for each call.
 */
package safetynet2;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import safetynet.SafetyNetHelper;
import safetynet.SafetyNetRequests;

public abstract class SafetyNet {

	public static final Api.ClientKey clientKey = new Api.ClientKey();
	public static final Api.AbstractClientBuilder clientFactory = new AttestationClientFactory();
	public static final Api API = new Api("SafetyNet.API", clientFactory, clientKey);
	public static final AttestationApi attestationApi = new SafetyNetRequests();
	public static final SafetyNetHelper apiImpl = new SafetyNetHelper();

	/**
	 * Returns a <code>SafetyNetClient</code> for the given context.
	 *
	 * @param context Any <code>Context</code>.
	 *
	 * @return SafetyNetClient
	 */
	public static SafetyNetClient getClient(Context context) {
		return new SafetyNetClient(context);
	}

}
