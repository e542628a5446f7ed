package app.callback

/**
 * Told that an action has happened (an item became visible, a playlist was made, a service was
 * added); carries no result.
 */
fun interface ActionCallback {
    fun invoke()
}
