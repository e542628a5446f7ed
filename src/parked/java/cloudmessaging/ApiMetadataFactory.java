/*
 * Builds the API metadata sent with every register call from the compliance options of the given
 * context.
 */
package cloudmessaging;

import android.content.Context;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.ComplianceOptions;

public abstract class ApiMetadataFactory {

    public static ApiMetadata buildApiMetadata(Context context) {
        // The result is not used, but the call loads DefaultFactories and runs its static setup.
        DefaultFactories.getFactory();
        return ApiMetadata.o0000O0(ComplianceOptions.o0000O0O(context).OooO00o());
    }
}
