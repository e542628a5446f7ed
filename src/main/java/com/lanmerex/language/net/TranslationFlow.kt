package com.lanmerex.language.net

import app.translate.TranslationFallbackState
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * What happened to one remote translation request on its way: the endpoints it used, whether it
 * was retried after refreshing credentials, and the fallback it belongs to. snapshot describes it
 * for the fallback log; reason is null when the request simply went to the first endpoint.
 */
class TranslationFlow {
    /** The fallback attempt this request is part of, if any. */
    @Volatile
    var translationFallback: TranslationFallbackState? = null

    /** Set once the request was retried after a 401 and a credentials refresh. */
    val authRetried = AtomicBoolean(false)

    /** Names the request in the logs. */
    val packageInfo: String = "rt" + counter.incrementAndGet()

    @Volatile
    private var endpoint: TranslateEndpoints.Endpoint? = null
    @Volatile
    private var endpointChanged = false

    fun updateEndpoint(endpoint: TranslateEndpoints.Endpoint) {
        val previous = this.endpoint
        if (previous != null && previous !== endpoint) {
            endpointChanged = true
        }
        this.endpoint = endpoint
    }

    class Snapshot(
        val kind: String,
        val reason: String?,
        val provider: String,
        val connectLanmerex: Boolean,
        val errorType: String?,
        val errorCode: Int?,
    )

    fun snapshot(failure: Throwable?): Snapshot {
        val current = endpoint
        val reason = when {
            authRetried.get() -> "auth_retry"
            endpointChanged -> "endpoint_changed"
            current != null && !current.isPreferred -> "network_error"
            else -> null
        }
        return Snapshot(
            kind = translationFallback?.trigger?.requestId() ?: "remote",
            reason = reason,
            provider = if (current?.routeType == TranslateEndpoints.ROUTE_BACKEND) "backend" else "none",
            connectLanmerex = current?.routeType == TranslateEndpoints.ROUTE_BACKEND,
            errorType = failure?.javaClass?.simpleName,
            errorCode = current?.statusCode,
        )
    }

    private companion object {
        val counter = AtomicInteger()
    }
}
