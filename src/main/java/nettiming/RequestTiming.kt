package nettiming

/**
 * Wall-clock stamps (ms) of one HTTP call, filled by HttpEventListener as OkHttp's callbacks
 * arrive; a stamp no callback set stays 0.
 */
class RequestTiming {
    var callId = 0
    var startTime = 0L
    var dnsStartTime = 0L
    var dnsEndTime = 0L
    var connectStartTime = 0L
    var connectEndTime = 0L
    var secureConnectStartTime = 0L
    var secureConnectEndTime = 0L
    var requestHeadersStartTime = 0L
    var responseHeadersStartTime = 0L
}
