/*
 * Fetches Explore over the network through the Retrofit Port. The constructor flag picks the
 * timeline or the general endpoint.
 */
package com.lanmerex.explore.server

import android.os.Build
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.lanmerex.TmExApp.netconfig.CatchException
import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.explore.bean.Explore
import org.json.JSONObject
import org.telegram.messenger.LocaleController

internal class RemoteServer(
    private val useTimeline: Boolean = false,
) : BaseRepository(), ExploreServer {

    private val serverInstance: Port = getService(Port::class.java);

    override suspend fun requestExplore(): Explore? {
        try {
            val params = JSONObject()
            // On API 21 and up, transLang is the full language tag (for example en-US). Below that
            // it is only the language (en).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                params.put("transLang", LocaleController.getInstance().currentLocale.toLanguageTag())
            } else {
                params.put("transLang", LocaleController.getInstance().currentLocale.language)
            }
            return if (useTimeline) {
                serverInstance.requestTimelineExplore()
            } else {
                serverInstance.requestExplore(params)
            }?.apply {
                syncShow()
            }
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance()
                .recordException(CatchException("explore($useTimeline)-${e}", e))
            throw e
        }
    }

    override suspend fun uploadExplore(explore: Explore?) {

    }
}
