/*
 * Retrofit endpoint that posts a ReportUserRequest as the body; the Continuation parameter makes
 * it a Kotlin suspend call that yields a ReportUserResponse.
 */
package app.api.report;

import com.lanmerex.api.contract.report.ReportUserRequest;
import com.lanmerex.api.contract.report.ReportUserResponse;

import kotlin.coroutines.Continuation;

import retrofit2.http.Body;

import retrofit2.http.POST;

public interface ReportUserApi {
    @POST("/user/report_user")
    Object reportUser(@Body ReportUserRequest request, Continuation<? super ReportUserResponse> $completion);
}
