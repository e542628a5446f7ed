/*
 * Keeps a private set of Long ids, which clearOwnerMessageId empties entirely.
 */
package com.lanmerex.TmExtApp.analytics

class RecyclerViewItemExposeHelper {

    companion object {

    }

    private val ownerMessageSet = mutableSetOf<Long>()

    fun clearOwnerMessageId() {
        ownerMessageSet.clear()
    }

}
