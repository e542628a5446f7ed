/*
 * Collects per-call network timings from OkHttp's EventListener callbacks and reports them to
 * EventTracker when a call ends or fails. callStart creates a RequestTiming keyed by the call's
 * hashCode, later callbacks stamp wall-clock times onto it, and reportMetrics derives round-trip
 * times and total duration, then removes the entry. Callbacks arriving without a callStart entry
 * record nothing.
 */
package app.net.metrics

import app.analytics2.EventTracker
import app.httpclient.NetworkHelper
import com.lanmerex.tlog.TLog
import nettiming.RequestTiming
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Response

class HttpEventListener : EventListener() {

    companion object {
        /**
         * OkHttp invokes the factory once per call, so each call gets its own listener and its own
         * timings map.
         */
        val FACTORY = EventListener.Factory {
            HttpEventListener()
        }
    }

    /**
     * Entries live only from callStart until callEnd or callFailed.
     */
    private val timings = LinkedHashMap<Int, RequestTiming>()

    /**
     * For example, connect 100→400 with TLS 150→350 gives transportRTT 300 − 350 + 150 = 100 ms.
     * Fields no callback stamped keep RequestTiming's defaults and still enter these differences.
     */
    private fun reportMetrics(call: Call, isSuc: Boolean, msg: String? = "") {
        val timing = timings[call.hashCode()] ?: return
        // connect time without the TLS handshake
        val transportRTT =
            (timing.connectEndTime - timing.connectStartTime) - timing.secureConnectEndTime + timing.secureConnectStartTime
        // From the start of writing request headers to the start of reading response headers, e.g.
        // 1200→1450 gives 250 ms.
        val httpRTT = (timing.responseHeadersStartTime - timing.requestHeadersStartTime)
        // Elapsed time from callStart until callEnd or callFailed.
        val duration = (System.currentTimeMillis() - timing.startTime)

        // net_tag joins the segments from pathSegments on url of the request, each prefixed
        // with "/": segments a and b give "/a/b", and no segments give an empty tag.
        val tag = StringBuilder("").apply {
            for (part in call.request().url.pathSegments) {
                append("/$part")
            }
        }.toString()
        // msg.toString() turns a null message into the text "null"; successful calls pass the
        // default empty string.
        EventTracker.trackNetworkTime(
            mapOf(
                "transportRTT" to transportRTT,
                "httpRTT" to httpRTT,
                "duration" to duration,
                "isSuc" to isSuc,
                "net_tag" to tag,
                "net_error_msg" to msg.toString()
            )
        )
        // Removing the entry means a repeated end or failure for this call reports nothing.
        timings.remove(call.hashCode())
    }

    override fun callStart(call: Call) {
        super.callStart(call)

        val timing = RequestTiming()
        timing.startTime = System.currentTimeMillis()
        timing.callId = call.hashCode()
        timings[timing.callId] = timing
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)

        // callEnd also fires for HTTP error statuses, so isSuc true means only that the exchange
        // completed.
        reportMetrics(call, true)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        // Unless isCanceled() holds for the call, an ErrorReporter attached as a request tag receives
        // the exception; untagged requests skip this.
        if (!call.isCanceled()) {
            call.request().tag(NetworkHelper.ErrorReporter::class.java)?.reportError(ioe)
        }
        // A null exception message is reported as "null".
        reportMetrics(call, false, ioe.message)
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        // When a pooled connection is reused, no connect callbacks fire and these stamps stay
        // unset.
        timings[call.hashCode()]?.connectEndTime = System.currentTimeMillis()
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        super.connectStart(call, inetSocketAddress, proxy)
        timings[call.hashCode()]?.connectStartTime = System.currentTimeMillis()

        val domain = inetSocketAddress.hostString

        val port = inetSocketAddress.port
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        connection.socket().localPort

    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        connection.socket().localPort

    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        timings[call.hashCode()]?.dnsStartTime = System.currentTimeMillis()
        TLog.d("HttpEventListener", "dnsStart: $domainName")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        super.dnsEnd(call, domainName, inetAddressList)
        timings[call.hashCode()]?.dnsEndTime = System.currentTimeMillis()
        // Logs only the first resolved address.
        TLog.d(
            "HttpEventListener",
            "dnsEnd: $domainName, resolved ip: ${inetAddressList[0]}"
        )
    }

    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        timings[call.hashCode()]?.requestHeadersStartTime = System.currentTimeMillis()
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)

    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        timings[call.hashCode()]?.responseHeadersStartTime = System.currentTimeMillis()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        // No timing is recorded here; only the tagged ErrorReporter, if present, is flagged as
        // reported.
        call.request().tag(NetworkHelper.ErrorReporter::class.java)?.setReported(true)
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        // On plain HTTP neither TLS stamp is set, so the subtraction in reportMetrics uses the
        // defaults.
        timings[call.hashCode()]?.secureConnectStartTime = System.currentTimeMillis()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        timings[call.hashCode()]?.secureConnectEndTime = System.currentTimeMillis()
    }
}
