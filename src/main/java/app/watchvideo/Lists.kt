package app.watchvideo

import java.util.ArrayList
import java.util.Collections

/** Returns an unmodifiable copy of the collection. */
public fun <T> immutableList(collection: Collection<T>): List<T> =
    unmodifiableListCopy(collection)

/**
 * Copies a collection into an unmodifiable list while preserving order.
 */
public fun <T> unmodifiableListCopy(collection: Collection<T>): List<T> =
    Collections.unmodifiableList(ArrayList(collection))

/** The message objects of a post's video list, in order, as an unmodifiable list. */
public fun List<Any>.toVideoList(): List<org.telegram.messenger.MessageObject> =
    immutableList(filterIsInstance<org.telegram.messenger.MessageObject>())
