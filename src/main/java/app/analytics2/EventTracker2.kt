package app.analytics2

/**
 * A reporter that EventTracker hands every event to. Reporters implement trackEvent; track is the
 * entry point EventTracker calls and passes the event on unchanged.
 */
interface EventTracker2 {

    fun trackEvent(eventName: String, params: Map<String, Any>)

    fun track(eventName: String, params: Map<String, Any>) {
        trackEvent(eventName, params)
    }
}
