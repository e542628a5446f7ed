/*
 * Pairs an optional selected service id with whether the user chose it.
 */
package app.search.state

data class SelectedServiceProjection(
    val selectedServiceId: String?,
    val userSelectedService: Boolean
)
