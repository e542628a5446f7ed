package app.api.report;

import com.lanmerex.api.contract.report.ReportUserRequest;
import com.lanmerex.api.contract.report.ReportUserResponse;

import kotlin.coroutines.Continuation;

import o0OoOo0o.OooO00o_2;

import o0OoOo0o.OooOOOO_2;

public interface ReportUserApi {
    /**
     * Suspend-style call; the ReportUserResponse arrives through the Continuation, not the Object
     * return.
     */
    @OooOOOO_2("/user/report_user")
    Object reportUser(@OooO00o_2 ReportUserRequest request, Continuation<? super ReportUserResponse> $completion);
}
