/*
 * Declares one call to the message-summary path that takes a GetSummaryInfoRequest and delivers a
 * GetSummaryInfoResult through its continuation.
 */
package app.ai.api;

import com.lanmerex.server.GetSummaryInfoRequest;
import com.lanmerex.server.GetSummaryInfoResult;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface MsgSummaryApi {
    @POST("/ai/msg_summary")
    Object requestMsgSummary(@Body GetSummaryInfoRequest getSummaryInfoRequest, Continuation<? super GetSummaryInfoResult> continuation);
}
