/*
 * Carries either a resolved TLObject or a SearchFailure; both default to null.
 */
package app.search2

import org.telegram.tgnet.TLObject

data class SearchPeerLookupResult(
    val resolvedObject: TLObject? = null,
    val failure: SearchFailure? = null,
)
