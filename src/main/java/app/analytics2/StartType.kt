package app.analytics2

/** A launch with a new process (cold) or into a running one (hot). */
enum class StartType(val value: String) {
    COLD("cold"),
    HOT("hot")
}
