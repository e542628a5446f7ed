/*
 * Declares a parameterless call to the prompt path, delivering a GetPromptResult through the
 * continuation.
 */
package app.ai.api;

import com.lanmerex.server.GetPromptResult;

import o0OoO0oO.OooO0o0_2;

import o0o0Oo0o.OooOOOO_2;

public interface PromptApi {
    @OooOOOO_2("/ai/prompt")
    Object requestPrompt(OooO0o0_2<? super GetPromptResult> continuation);
}
