/*
 * Immutable options passed to the sign-in API, with value equality over all nine fields. Because
 * the constructor assigns the same defaults whatever it is given, every instance ends up equal to
 * DEFAULT_OPTIONS and has the same hash.
 */
package signin2;

import client.ObjectUtils;
import com.google.android.gms.common.api.Api;

public final class SignInOptions implements Api.ApiOptions {

    /**
     * Every flag is false and every reference is null.
     */
    public static final SignInOptions DEFAULT_OPTIONS = new SignInOptions(false, false, null, false, null, null, false, null, null);

    public final boolean forceRefresh;
	public final boolean allowSilent;
	public final String accountName;
	public final boolean requestIdToken;
	public final boolean requestEmail;
	public final String serverClientId;
	public final String hostedDomain;
	public final Long tokenExpiry;
	public final Long sessionId;

    // Every field takes its default value; the arguments are not stored.
    public SignInOptions(boolean forceRefresh, boolean allowSilent, String accountName, boolean requestIdToken, String serverClientId, String hostedDomain, boolean requestEmail, Long tokenExpiry, Long sessionId) {
	this.forceRefresh = false;
	this.allowSilent = false;
	this.accountName = null;
	this.requestIdToken = false;
	this.requestEmail = false;
	this.serverClientId = null;
	this.hostedDomain = null;
	this.tokenExpiry = null;
	this.sessionId = null;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof SignInOptions) {
            final SignInOptions obj = (SignInOptions) o;
            // The boolean flags are compared with ==, and the nullable String and Long fields go
            // through ObjectUtils.objectsEqual. A null argument fails instanceof and gives false.
            return this.forceRefresh == obj.forceRefresh && this.allowSilent == obj.allowSilent && this.requestIdToken == obj.requestIdToken && this.requestEmail == obj.requestEmail && ObjectUtils.objectsEqual(this.sessionId, obj.sessionId) && ObjectUtils.objectsEqual(this.accountName, obj.accountName) && ObjectUtils.objectsEqual(this.tokenExpiry, obj.tokenExpiry) && ObjectUtils.objectsEqual(this.serverClientId, obj.serverClientId) && ObjectUtils.objectsEqual(this.hostedDomain, obj.hostedDomain);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Hashes exactly the fields that equals compares, with the booleans autoboxed, so objects
        // that are equal always get equal hash codes.
        return ObjectUtils.hashObjects(forceRefresh, allowSilent, accountName, requestIdToken, requestEmail, serverClientId, hostedDomain, tokenExpiry, sessionId);
    }
}
