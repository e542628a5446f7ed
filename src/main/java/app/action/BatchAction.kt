/*
 * An action run on each item of a batch (for example every view holder of a list).
 */
package app.action

fun interface BatchAction<T> {
    fun invoke(item: T)
}
