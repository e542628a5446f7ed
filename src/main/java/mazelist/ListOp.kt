/*
 * One edit of a list, as DiffUtil reports it. Positions refer to the list as the earlier edits of
 * the same batch left it. Change carries the new items of its range and DiffUtil's payload.
 */
package mazelist

sealed class ListOp<out T> {
    data class Insert<T>(val position: Int, val items: List<T>) : ListOp<T>()

    data class Remove(val position: Int, val count: Int) : ListOp<Nothing>()

    data class Change<T>(val position: Int, val items: List<T>, val payload: Any?) : ListOp<T>()

    data class Move(val fromPosition: Int, val toPosition: Int) : ListOp<Nothing>()
}
