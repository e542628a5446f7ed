/*
 * Builds an ApiMetadata for a Context by passing the context to ComplianceOptions.o0000O0O and
 * wrapping the value its OooO00o returns.
 */
package credentials;

import android.content.Context;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;

/**
 * Metadata for using the API.
 */
public abstract class CredentialMetadata {
    public static ApiMetadata getApiMetadata(Context context) {
        CredentialFlags flags = InstanceHolder.instance();
        return ApiMetadata.o0000O0(ComplianceOptions.o0000O0O(context).OooO00o());
    }
}
