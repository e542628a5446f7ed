/*
 * Retrofit service: recognize sends the request as the body of a POST to /asr/recognition,
 * returning a Call that must still be executed or enqueued.
 */
package app.voice;

import com.lanmerex.record.Voice2TextRequest;
import com.lanmerex.record.Voice2TextResponse;

import retrofit2.http.POST;

import retrofit2.Call;

import retrofit2.http.Body;

public interface Voice2TextService {

    /**
     * 提交语音转文字任务
     *
     * @param request 语音识别请求
     * @return 识别结果
     */
    @POST("/asr/recognition")
    Call<Voice2TextResponse> recognize(@Body Voice2TextRequest request);
}
