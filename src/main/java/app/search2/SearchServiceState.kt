/*
 * Holds a service id with its sessions, which default to an empty list.
 */
package app.search2

data class SearchServiceState(
    val serviceId: String,
    val sessions: List<Any> = emptyList(),
)
