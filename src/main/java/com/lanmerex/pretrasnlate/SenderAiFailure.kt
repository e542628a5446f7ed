package com.lanmerex.pretrasnlate

import com.lanmerex.language.net.NetworkReachabilityProbe

/**
 * A failed AI translation before sending: the backend's error code (null when none came back), the
 * reachability probe attempt the request ran under, and the underlying cause.
 */
class SenderAiFailure(
    val code: Int?,
    val attempt: NetworkReachabilityProbe.ProbeAttempt?,
    cause: Throwable?,
) : Exception("sender ai translation failed, code=$code", cause)
