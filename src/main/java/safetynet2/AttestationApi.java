/*
 * Declares an attestation result that carries a JWS string, and a Response wrapper whose fetchJws
 * reads that string.
 */
package safetynet2;

import com.google.android.gms.common.api.Response;
import com.google.android.gms.common.api.Result;

public interface AttestationApi {

	interface AttestationResult extends Result {
		String getJws();
	}

	class AttestationImpl extends Response<AttestationResult> {
		public String fetchJws() {
			return getResult().getJws();
		}
	}
}
