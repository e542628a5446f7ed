/*
 * Turns a j0 into one VerificationSupportResult per entry of its o000000 list, copying two fields
 * and passing the status code through.
 */
package app.lantetra.internal

import com.google.firebase.pnv.VerificationSupportResult
import com.google.firebase.pnv.j0

object SupportResultMapper : (j0) -> List<VerificationSupportResult> {
    override fun invoke(capabilities: j0): List<VerificationSupportResult> {
        return capabilities.o000000.map { capability ->
            // Only capability status codes 0 to 4 are known; anything else is rejected.
            val translatedFailureReason = when (capability.o000000o) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                else -> throw IllegalStateException("Unknown capability status: " + capability.o000000o)
            }
            VerificationSupportResult(
                capability.o000000,
                capability.o000000O,
                translatedFailureReason,
            )
        }
    }
}
