/*
 * Declares the multi-message translation endpoint, sending and receiving raw JSONObject bodies
 * through an ApiCall.
 */
package app.translate;

import app.network.http.RequestBody;
import app.network.http.RequestPath;

import app.network.ApiCall;

import org.json.JSONObject;

public interface TranslateApi {

    @RequestPath("/message/translate_multi")
    ApiCall<JSONObject> translateMulti(@RequestBody JSONObject params);
}
