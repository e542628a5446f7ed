package util

/**
 * Small list factories shared across the app.
 */
object ListUtils {
    /** An empty list that cannot be changed. */
    @JvmStatic
    fun <T> emptyList(): List<T> = java.util.Collections.emptyList()
}
