/*
 * Keeps the set of request paths that skip bot auth and builds the interceptor list used for bot
 * API calls.
 */
package app.bot.auth

import okhttp3.Interceptor

object AuthPathRegistry {
    // Paths that are sent without the bot auth headers
    val allowedPaths = mutableSetOf<String>()

    init {
        addPath("/auth/login_web_app")
        addPath("/temp/sms/get")
        addPath("/temp/sms/clean")
        addPath("/common/bootstrap")
        addPath("/common/network_probe")
    }

    fun addPath(path: String) {
        allowedPaths.add(path)
    }


    /**
     * CyvoRoInterceptor comes first in the list, ahead of ResponseTrackingInterceptor.
     */
    fun createInterceptors(): ArrayList<Interceptor> {
        return arrayListOf(
            CyvoRoInterceptor(),
            ResponseTrackingInterceptor()
        )
    }
}
