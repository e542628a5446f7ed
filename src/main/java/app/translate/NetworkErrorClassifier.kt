/*
 * Sorts exceptions into transient network failures. Timeouts, failed host lookups, refused or
 * unroutable connections, socket and TLS errors, and streams that end early yield true; anything
 * else yields false.
 */
package app.translate

import java.io.EOFException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

object NetworkErrorClassifier {

    fun isTransientNetworkError(error: Throwable): Boolean {
        // These are is-checks, so subclasses of any listed type also count as transient.
        return error is SocketTimeoutException
            || error is UnknownHostException
            || error is ConnectException
            || error is NoRouteToHostException
            || error is SocketException
            || error is SSLException
            || error is EOFException
    }
}
