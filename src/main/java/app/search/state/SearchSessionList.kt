/*
 * Maps Section positions to session states, optionally preceded by this list itself as a header
 * row when a session id is present.
 */
package app.search.state

import java.util.LinkedList
import section.Section

class SearchSessionList(
    type: Int,
    val sessionId: String?
) : Section(type) {
    val sessionStates = LinkedList<Any>()

    // When a session id is set, this list itself occupies position 0 as a header row.
    override fun getOwnItem(position: Int): Any {
        var adjustedPosition = position
        if (sessionId != null) {
            if (adjustedPosition == 0) {
                return this
            }
            // Shift past the header so position 1 maps to sessionStates[0].
            adjustedPosition -= 1
        }
        // LinkedList indexing walks the list, and an out-of-range position throws
        // IndexOutOfBoundsException.
        return sessionStates[adjustedPosition]
    }

    /**
     * Three states with a session id give a count of 4, and without one give 3.
     */
    override fun getOwnCount(): Int = sessionStates.size + if (sessionId == null) 0 else 1

    fun addSessionStates(sessionSts: List<Any>) {
        sessionStates.addAll(sessionSts)
    }
}
