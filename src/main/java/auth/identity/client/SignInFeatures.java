/*
 * Holds the named, versioned features that the identity calls declare. TaskApiCall builders use
 * the single constants to state which feature a call needs. ALL_FEATURES is what SignInClientImpl
 * and CredentialSavingClientImpl report as their API features. A feature's version number travels
 * with its name, so changing one constant changes what every call that uses it requires.
 */
package auth.identity.client;

import com.google.android.gms.common.Feature;

public abstract class SignInFeatures {
    public static final Feature BEGIN_SIGN_IN = new Feature("auth_api_credentials_begin_sign_in", 9L);

    public static final Feature SIGN_OUT = new Feature("auth_api_credentials_sign_out", 2L);

    public static final Feature AUTHORIZE = new Feature("auth_api_credentials_authorize", 1L);

    public static final Feature REVOKE_ACCESS = new Feature("auth_api_credentials_revoke_access", 1L);

    public static final Feature SAVE_PASSWORD = new Feature("auth_api_credentials_save_password", 4L);

    public static final Feature GET_SIGN_IN_INTENT = new Feature("auth_api_credentials_get_sign_in_intent", 6L);

    public static final Feature SAVE_ACCOUNT_LINKING_TOKEN = new Feature("auth_api_credentials_save_account_linking_token", 3L);

    public static final Feature GET_PHONE_NUMBER_HINT_INTENT = new Feature("auth_api_credentials_get_phone_number_hint_intent", 3L);

    /**
     * This array is shared by both client implementations. Adding a feature here makes both report
     * it.
     */
    public static final Feature[] ALL_FEATURES = {
            BEGIN_SIGN_IN, SIGN_OUT, AUTHORIZE, REVOKE_ACCESS, SAVE_PASSWORD,
            GET_SIGN_IN_INTENT, SAVE_ACCOUNT_LINKING_TOKEN, GET_PHONE_NUMBER_HINT_INTENT
    };
}
