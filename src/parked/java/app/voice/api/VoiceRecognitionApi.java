/*
 * Declares the speech recognition call: a Voice2TextRequest is sent as the body to the recognition
 * path, and the result comes back as an ApiCall of Voice2TextResponse.
 */
package app.voice.api;

import com.lanmerex.record.Voice2TextRequest;
import com.lanmerex.record.Voice2TextResponse;

import apicall.ApiCall;

import apirequest.RequestBody2;
import apirequest.RequestPath;

public interface VoiceRecognitionApi {
    @RequestPath(value = "/asr/recognition")
    ApiCall<Voice2TextResponse> recognize(@RequestBody2 Voice2TextRequest voiceRecognitionRequest);
}
