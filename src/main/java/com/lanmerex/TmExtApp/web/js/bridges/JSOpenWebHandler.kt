/*
 * Builds a JS bridge handler that opens a URL requested by page script. It uses the system browser
 * through an ACTION_VIEW intent or the in-app WebActivity with the given title and full-screen
 * flag. Success is reported as soon as the launch call returns, not when the page loads.
 */
package com.lanmerex.TmExtApp.web.js.bridges

import android.content.Intent
import android.net.Uri

import androidx.appcompat.app.AppCompatActivity

import com.github.lzyzsd.jsbridge.BridgeHandler
import com.lanmerex.TmExtApp.web.WebActivity
import com.lanmerex.TmExtApp.web.js.JSOpenWebParam
import com.lanmerex.TmExtApp.web.js.JSRetSuccess
import com.lanmerex.TmExtApp.web.js.onError
import com.lanmerex.TmExtApp.web.js.onResponse
import com.lanmerex.TmExtApp.web.js.parseObj

/**
 * JS 打开网页
 */
fun getOpenWebHandler(activity: AppCompatActivity): BridgeHandler {
    return BridgeHandler { data, function ->
        try {
            val param = if (data != null) {
                data.parseObj(JSOpenWebParam::class.java)
            } else {
                null
            }

            // Only a parsed param whose isValid is true goes on, and a null payload or an invalid
            // param both get "Empty url".
            if (param?.isValid == true) {

                if (param.openSystemWeb()) {
                    Intent(Intent.ACTION_VIEW).apply {
                        this.data = Uri.parse(param.url)
                    }.also {
                        activity.startActivity(it)
                    }
                } else {
                    WebActivity.startWebActivity(
                        activity,
                        param.url!!,
                        param.title,
                        param.isFullScreen
                    )
                }

                function?.onResponse(JSRetSuccess())

            } else {
                function?.onError("Empty url")
            }
        } catch (e: Throwable) {
            // Exceptions from parsing or from starting the activity, such as no app handling the
            // intent, end up here.
            function?.onError("err:${e.message}")
        }
    }
}
