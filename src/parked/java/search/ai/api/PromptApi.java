/*
 * Declares one argument-free call, tagged OooOOOO_2 with the path /ai/prompt, delivering a
 * GetPromptResult through the OooO0o0_2 parameter.
 */
package search.ai.api;

import com.lanmerex.server.GetPromptResult;

import o0OOoOOO.OooO0o0_2;

import o0OoOo0o.OooOOOO_2;

public interface PromptApi {
    @OooOOOO_2("/ai/prompt")
    Object fetchPrompt(OooO0o0_2<? super GetPromptResult> continuation);
}
