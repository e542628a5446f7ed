/*
 * Pairs a failure kind with a message that may be null.
 */
package app.search2

data class SearchSessionFailure(
    val kind: SearchFailureKind,
    val message: String?,
)
