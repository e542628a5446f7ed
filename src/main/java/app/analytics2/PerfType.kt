package app.analytics2

/** The kind of duration a "performance_time" event measures, sent as its "type". */
enum class PerfType(private val type: String) {
    VIEW_INFLATE("view_inflate"),
    Init("init");

    fun value(): String = type
}
