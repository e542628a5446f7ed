/*
 * Reads and checks classifier results packed into one FloatArray, with four slots per result.
 * labelAt and confidenceAt check nothing, so validatePackedResults should pass before their output
 * is relied on.
 */
package app.search2

import com.galvoto.telegramclassifier.ContentLabel as ClassifierLabel
import com.galvoto.telegramclassifier.ContentProfile as ClassifierProfile

// Each result takes four floats: label id, confidence, encoder id and profile id.
internal object ProfileValidator {
    fun confidenceAt(
        packed: FloatArray,
        index: Int,
    ): Float {
        // Result i's confidence sits at 4i+1, so index 2 reads packed[9].
        return packed[index * 4 + 1]
    }

    fun labelAt(
        packed: FloatArray,
        index: Int,
    ): ClassifierLabel {
        // first throws NoSuchElementException when no label id matches. The slot is truncated
        // before matching, so 2.7 matches id 2.
        return ClassifierLabel.entries.first { label -> label.id == packed[index * 4].toInt() }
    }

    fun validatePackedResults(
        packed: FloatArray,
        count: Int,
        expectedProfile: ClassifierProfile,
    ): String? {
        // Size is checked first, so a count of 2 needs exactly 8 floats. The first problem found
        // is returned as a message, and null means every result passed.
        if (packed.size != count * 4) {
            return "packed_size expected=${count * 4} actual=${packed.size}"
        }
        for (index in 0 until count) {
            val offset = index * 4
            val labelId = packed[offset]
            val confidence = packed[offset + 1]
            val labelMask = packed[offset + 2]
            val profileId = packed[offset + 3]
            if (!labelId.isIntegral() || ClassifierLabel.entries.all { label -> label.id != labelId.toInt() }) {
                return "invalid_label index=$index value=$labelId"
            }
            if (!confidence.isFinite()) {
                return "non_finite_confidence index=$index value=$confidence"
            }
            // The third slot must hold exactly 3.
            if (!labelMask.isIntegral() || labelMask.toInt() != 3) {
                return "encoder_mismatch index=$index value=$labelMask"
            }
            if (!profileId.isIntegral() || profileId.toInt() != expectedProfile.id) {
                return "profile_mismatch index=$index expected=${expectedProfile.id} value=$profileId"
            }
        }
        return null
    }

    fun Float.isIntegral(): Boolean {
        // 2.0 passes, but 2.5 and NaN fail. 3e9 also fails, because toInt clamps it to
        // Int.MAX_VALUE.
        return isFinite() && this == toInt().toFloat()
    }
}
