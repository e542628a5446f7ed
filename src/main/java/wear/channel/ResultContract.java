/*
 * Holds a nested Result subtype that also reports an integer status code.
 */
package wear.channel;

import com.google.android.gms.common.api.Result;

public interface ResultContract {
    public interface StatusCodeResult extends Result {
        int getStatusCode();
    }
}
