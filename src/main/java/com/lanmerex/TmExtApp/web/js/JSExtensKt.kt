/*
 * Adds reply helpers to the jsbridge callback: an error payload, JSON-encoded objects, raw
 * strings, and a lenient JSON parser.
 */
@file:JvmName("JSExtensKt")

package com.lanmerex.TmExtApp.web.js

import android.util.Log

import com.github.lzyzsd.jsbridge.CallBackFunction
import com.lanmerex.json.JSON

import org.json.JSONObject

/**
 * The page receives {"error": errMsg, "ret": -1}, which it can tell apart from success.
 */
fun CallBackFunction.onError(errMsg: String) {
    val map = JSONObject().apply {
        put("error", errMsg)
        put("ret", -1)
    }
    Log.d("Nexus-JS-ret", "failed: ------>${JSON.toJSONString(map)}")
    onCallBack(JSON.toJSONString(map))
}

fun CallBackFunction.onResponse(dataRet: Any) {
    val map = JSON.toJSON(dataRet)
    // If conversion yields null, the callback is never called.
    map?.let {
        Log.d("Nexus-JS-ret", "success: ------>$it")
        onCallBack(it.toString())
    }
}

fun CallBackFunction.onResponseString(dataRet: String) {
        Log.d("Nexus-JS-ret", "success: ------>$dataRet")
        onCallBack(dataRet)
}

fun <T> String.parseObj(clazz: Class<T>): T? {
    return try {
        JSON.parseObject(this, clazz)
    }catch (e: Throwable){
        null
    }
}
