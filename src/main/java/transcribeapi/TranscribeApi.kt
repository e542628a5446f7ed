package transcribeapi

import com.lanmerex.api.contract.transcribe.MsgTranscribeData
import com.lanmerex.api.contract.transcribe.MsgTranscribeRequest
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The backend's speech recognition: the text of the recording at the request's URL, with its
 * language when known.
 */
interface TranscribeApi {

    @POST("/asr/recognition")
    suspend fun transcribe(@Body request: MsgTranscribeRequest): MsgTranscribeData?
}
