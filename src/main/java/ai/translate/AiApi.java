/*
 * Declares an annotated call that sends a JSONObject to /ai/set_info and yields an AiResult-typed
 * result.
 */
package ai.translate;

import com.lanmerex.gpt.AiResult;

import retrofit2.Call;

import retrofit2.http.Body;

import retrofit2.http.POST;

import org.json.JSONObject;

public interface AiApi {
    @POST("/ai/set_info")
    Call<AiResult> setInfo(@Body JSONObject info);
}
