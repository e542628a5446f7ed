/*
 * Declares a single call that posts a JSON body to the AI info endpoint and returns an AiResult.
 */
package app.melrodex;

import com.lanmerex.gpt.AiResult;

import app.net.annotation.Body;
import app.net.annotation.Endpoint;
import app.net.call.ApiCall;

import org.json.JSONObject;

public interface ApiService {
    @Endpoint("/ai/set_info")
    ApiCall<AiResult> setAiInfo(@Body JSONObject jsonObject);
}
