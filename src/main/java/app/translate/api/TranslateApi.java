/*
 * Retrofit interface with one POST call that sends a JSON object body and returns a JSON object.
 */
package app.translate.api;

import org.json.JSONObject;

public interface TranslateApi {
    @retrofit2.http.POST(value = "/message/translate_multi")
    retrofit2.Call<JSONObject> translateMulti(@retrofit2.http.Body JSONObject request);

}
