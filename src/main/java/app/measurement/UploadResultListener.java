/*
 * Callback that receives an upload's URL, status code, any exception, response body and headers.
 */
package app.measurement;

import java.util.Map;

public interface UploadResultListener {
    void onResponse(String url, int statusCode, Throwable error, byte[] body, Map headers);
}
