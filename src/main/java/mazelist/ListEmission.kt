/*
 * What a ListStore publishes for each submitted list: a Snapshot with the whole list, or a Delta with
 * the edits from baseVersion to version. Both carry the full target list, so a receiver that
 * missed a version rebuilds from items instead of applying the edits.
 */
package mazelist

sealed class ListEmission<out T> {
    abstract val version: Long
    abstract val items: List<T>

    data class Snapshot<T>(override val version: Long, override val items: List<T>) : ListEmission<T>()

    data class Delta<T>(
        val baseVersion: Long,
        override val version: Long,
        val ops: List<ListOp<T>>,
        override val items: List<T>,
    ) : ListEmission<T>()
}
