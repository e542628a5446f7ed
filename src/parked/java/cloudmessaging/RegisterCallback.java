/*
 * Declares the callback that the service calls once with the status, token and metadata of a
 * register request.
 */
package cloudmessaging;

import android.os.IInterface;

import com.google.android.gms.common.api.ApiMetadata;
import com.google.android.gms.common.api.Status;

public interface RegisterCallback extends IInterface {

    public void onResult(Status status, String token, ApiMetadata metadata);
}
