/*
 * Describes list edits as positioned changes, inserts, removals and single-item moves; ListDeltas
 * applies each against the list left by the previous one.
 */
package app.delta

sealed interface ListOperation {

    data class ChangeRange(
        val position: Int,
        val items: List<Any?>,
        val payload: Any?
    ) : ListOperation

    data class InsertRange(
        val position: Int,
        val items: List<Any?>
    ) : ListOperation

    data class RemoveRange(
        val position: Int,
        val count: Int
    ) : ListOperation

    data class Move(
        val fromPosition: Int,
        val toPosition: Int
    ) : ListOperation
}
