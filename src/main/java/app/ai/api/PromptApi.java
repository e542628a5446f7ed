/*
 * Declares a parameterless call to the prompt path, delivering a GetPromptResult through the
 * continuation.
 */
package app.ai.api;

import com.lanmerex.server.GetPromptResult;

import kotlin.coroutines.Continuation;

import retrofit2.http.POST;

public interface PromptApi {
    @POST("/ai/prompt")
    Object requestPrompt(Continuation<? super GetPromptResult> continuation);
}
