package com.lanmerex.language.net

import app.httpclient.ApiClient
import java.util.concurrent.ConcurrentHashMap

/**
 * Where each account's entity translations are sent: the app backend's host. An endpoint that
 * failed with a network error is marked not preferred, and the next lookup for that account
 * starts over with a fresh endpoint (a new connection, no remembered status).
 */
object TranslateEndpoints {
    /** The app backend, reached directly. */
    const val ROUTE_BACKEND = 0

    class Endpoint(val accountId: Int, val routeType: Int, val baseUrl: String) {
        @Volatile
        var isPreferred = true

        /** HTTP status of the last answer received on this endpoint; null before any. */
        @Volatile
        var statusCode: Int? = null
    }

    private val endpoints = ConcurrentHashMap<Int, Endpoint>()

    fun forAccount(accountId: Int): Endpoint {
        val baseUrl = ApiClient.defaultBaseUrl
        return endpoints.compute(accountId) { _, current ->
            if (current != null && current.isPreferred && current.baseUrl == baseUrl) current
            else Endpoint(accountId, ROUTE_BACKEND, baseUrl)
        }!!
    }

    fun setPreferred(endpoint: Endpoint, preferred: Boolean) {
        endpoint.isPreferred = preferred
    }
}
