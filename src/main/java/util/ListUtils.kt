package util

/**
 * Small list factories shared across the app.
 */
object ListUtils {
    /** An empty list that cannot be changed. */
    @JvmStatic
    fun <T> emptyList(): List<T> = java.util.Collections.emptyList()

    /** A fixed list of the given items, in order. */
    @JvmStatic
    fun <T> listOf(vararg items: T): List<T> = java.util.Collections.unmodifiableList(items.toList())

    /** A new list that can be changed, holding the given items in order. */
    @JvmStatic
    fun <T> newArrayList(vararg items: T): ArrayList<T> = arrayListOf(*items)

    /** A new empty mutable list. */
    fun <T> newList(): MutableList<T> = ArrayList()
}
