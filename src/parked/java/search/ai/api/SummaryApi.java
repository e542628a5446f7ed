/*
 * Declares one call, tagged OooOOOO_2 with the path /ai/msg_summary, that takes a
 * GetSummaryInfoRequest marked OooO00o_2 and yields GetSummaryInfoResult through the OooO0o0_2
 * parameter.
 */
package search.ai.api;

import com.lanmerex.server.GetSummaryInfoRequest;
import com.lanmerex.server.GetSummaryInfoResult;

import o0OOoOOO.OooO0o0_2;

import o0OoOo0o.OooO00o_2;
import o0OoOo0o.OooOOOO_2;

public interface SummaryApi {
    @OooOOOO_2("/ai/msg_summary")
    Object fetchMsgSummary(@OooO00o_2 GetSummaryInfoRequest request, OooO0o0_2<? super GetSummaryInfoResult> continuation);
}
