/*
 * Runs a suspendable filter over a subset of messages and folds its per-item results into shared
 * mask arrays using the bit value 4. runFilter and combineFlags are internal entry points that
 * delegate to private implementations. The filter path returns null on success or a short reason
 * string, and it calls onFailure on every failure path.
 */
package app.message.summary

import java.util.concurrent.CancellationException

internal suspend fun runFilter(
    action: suspend () -> IntArray?,
    onFailure: () -> Unit,
    indices: IntArray,
    rawSize: Int,
    hitMasks: IntArray,
    evaluatedMasks: IntArray,
): String? {
    return runFilterCoroutine(action, onFailure, indices, rawSize, hitMasks, evaluatedMasks)
}

internal fun combineFlags(
    keptMask: Int,
    rejectedMask: Int,
    kept: String?,
    rejected: String?,
    actionCode: Int,
): Int {
    return compareFlags(keptMask, rejectedMask, kept, rejected, actionCode)
}

private suspend fun runFilterCoroutine(
    action: suspend () -> IntArray?,
    onFailure: () -> Unit,
    indices: IntArray,
    rawSize: Int,
    hitMasks: IntArray,
    evaluatedMasks: IntArray,
): String? {
    val result: IntArray?
    try {
        result = action()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        onFailure()
        return "native_exception:" + e.javaClass.simpleName
    }

    return try {
        // markHits returns false for a null result, a length mismatch or an index outside range.
        if (!markHits(
                result,
                indices,
                rawSize,
                hitMasks,
                evaluatedMasks
            )
        ) {
            onFailure()
            "native_result_unavailable_or_mismatch"
        } else {
            null
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        onFailure()
        "native_exception:" + e.javaClass.simpleName
    }
}

private fun compareFlags(
    keptMask: Int,
    rejectedMask: Int,
    kept: String?,
    rejected: String?,
    actionCode: Int,
): Int {
    var actionCode = actionCode
    // Only the low two bits survive. For example, actionCode 7 with keptMask 4 and rejectedMask 0
    // gives 3, then 3 or 4 = 7; with equal bits and equal strings, 5 becomes 1.
    actionCode = actionCode and 3
    if ((keptMask and 4) != (rejectedMask and 4) || kept != rejected) {
        actionCode = actionCode or 4
    }
    return actionCode
}

private fun markHits(
    masks: IntArray?,
    indices: IntArray,
    count: Int,
    hitMasks: IntArray,
    evaluatedMasks: IntArray,
): Boolean {
    // The result must have exactly rawSize entries, one for each of the first rawSize indices.
    if (masks == null || masks.size != count || indices.size < count) {
        return false
    }

    // Every index is checked before any write, so one bad index leaves both arrays untouched.
    for (i in 0..<count) {
        val originalIndex = indices[i]
        if (originalIndex < 0 || originalIndex >= hitMasks.size || originalIndex < 0 || originalIndex >= evaluatedMasks.size) {
            return false
        }
    }

    for (i in 0..<count) {
        val originalIndex = indices[i]
        // For example, indices [2,0] with masks [0,1] set bit 4 in hitMasks[0] only, and in
        // evaluatedMasks[2] and evaluatedMasks[0].
        if (masks[i] != 0) {
            hitMasks[originalIndex] = hitMasks[originalIndex] or 4
        }
        evaluatedMasks[originalIndex] = evaluatedMasks[originalIndex] or 4
    }
    return true
}
