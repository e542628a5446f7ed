/*
 * Defines the public and internal sign-in APIs, each pairing a name with its own builder and key,
 * plus the profile and email scopes. Builders and keys are declared before the Api fields because
 * static fields initialize in textual order, and reordering them would pass null to Api.
 */
package signin2;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public abstract class SignInApi {

    public static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    public static final Api.ClientKey INTERNAL_CLIENT_KEY = new Api.ClientKey();
    public static final Api.AbstractClientBuilder CLIENT_BUILDER = new SignInClientBuilder();
    public static final Api.AbstractClientBuilder INTERNAL_CLIENT_BUILDER = new UnsupportedClientBuilder();
    public static final Scope PROFILE_SCOPE = new Scope("profile");
    public static final Scope EMAIL_SCOPE = new Scope("email");
    public static final Api SIGN_IN_API = new Api("SignIn.API", CLIENT_BUILDER, CLIENT_KEY);
    public static final Api SIGN_IN_INTERNAL_API = new Api("SignIn.INTERNAL_API", INTERNAL_CLIENT_BUILDER, INTERNAL_CLIENT_KEY);

}
