/*
 * Formats replies to the bridge callback and logs each one under a single tag. Errors go out as a
 * JSON object with "error" and ret -1. Successes go out as serialized JSON or a raw string.
 * parseJson turns a JSON string into an instance of the given class, or null on any failure.
 */
package app.webbridge

import android.util.Log
import app.json.JsonHelper
import jsbridge.DownloadManager
import org.json.JSONObject

fun DownloadManager.respondError(errMsg: String) {
    val jo = JSONObject()
    jo.put("error", errMsg)
    jo.put("ret", -1)
    Log.d("Nexus-JS-ret", "failed: ------>" + JsonHelper.toJsonString(jo))
    this.respond(JsonHelper.toJsonString(jo))
}

fun DownloadManager.respondSuccess(dataRet: Any) {
    // When serialization yields null, nothing is logged or sent.
    JsonHelper.toJsonObject(dataRet)?.let {
        Log.d("Nexus-JS-ret", "success: ------>" + it.toString())
        //type is string so need to transfer
        this.respond(it.toString())
    }
}

fun DownloadManager.respondRaw(dataRet: String) {
    Log.d("Nexus-JS-ret", "success: ------>" + dataRet)
    //type is string so need to transfer
    this.respond(dataRet)
}

fun String.parseJson(clazz: Class<*>): Any? {
    return try {
        JsonHelper.parseObjectAs(this, clazz)
    } catch (e: Throwable) {
        null
    }
}
