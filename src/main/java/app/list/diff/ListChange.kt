package app.list.diff

/**
 * Single edits that canApplyTo validates and applyTo performs. Within a batch, each position
 * refers to the list as earlier operations left it.
 */
sealed interface ListChange {
    data class Move(
        val fromPosition: Int,
        val toPosition: Int,
    ) : ListChange

    data class InsertRange(
        val position: Int,
        val items: List<Any?>,
    ) : ListChange

    data class RemoveRange(
        val position: Int,
        val count: Int,
    ) : ListChange

    /**
     * applyTo writes only items and never reads payload.
     */
    data class ChangeRange(
        val position: Int,
        val items: List<Any?>,
        val payload: Any?,
    ) : ListChange
}
