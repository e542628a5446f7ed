/*
 * Declares an annotated call that sends a JSONObject to /ai/set_info and yields an AiResult-typed
 * result.
 */
package ai.translate;

import com.lanmerex.gpt.AiResult;

import o0o0Oo0O.OooO0O0_2;

import o0o0Oo0o.OooO00o_2;

import o0o0Oo0o.OooOOOO_2;

import org.json.JSONObject;

public interface AiApi {
    @OooOOOO_2("/ai/set_info")
    OooO0O0_2<AiResult> setInfo(@OooO00o_2 JSONObject info);
}
