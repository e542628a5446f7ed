/*
 * Declares one call to the message-summary path that takes a GetSummaryInfoRequest and delivers a
 * GetSummaryInfoResult through its continuation.
 */
package app.ai.api;

import com.lanmerex.server.GetSummaryInfoRequest;
import com.lanmerex.server.GetSummaryInfoResult;

import o0OoO0oO.OooO0o0_2;

import o0o0Oo0o.OooO00o_2;
import o0o0Oo0o.OooOOOO_2;

public interface MsgSummaryApi {
    @OooOOOO_2("/ai/msg_summary")
    Object requestMsgSummary(@OooO00o_2 GetSummaryInfoRequest getSummaryInfoRequest, OooO0o0_2<? super GetSummaryInfoResult> continuation);
}
