package action

/** What an action sheet does with the item the user tapped (its position). */
fun interface BatchAction {
    fun invoke(position: Int)
}
