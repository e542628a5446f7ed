/*
 * Holds a content category with a confidence score and rule-match counts, and gives it value
 * equality, a matching hash code and a readable string form.
 */
package app.bot.session

class ClassificationResult2(
    val label: ContentCategory,
    private val confidence: Float,
    private val matchedRules: Int,
    private val ruleCount: Int
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is ClassificationResult2) {
            return false
        }
        if (label != other.label) {
            return false
        }
        // Compares with compareTo rather than ==, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches how Float.hashCode treats them.
        if (confidence.compareTo(other.confidence) != 0) {
            return false
        }
        if (matchedRules != other.matchedRules) {
            return false
        }
        return ruleCount == other.ruleCount
    }

    override fun hashCode(): Int {
        return ((label.hashCode() * 31 + confidence.hashCode()) * 31 + matchedRules) * 31 + ruleCount
    }

    override fun toString(): String {
        return "GalvoToClassificationResult(label=" + label + ", confidence=" + confidence + ", matchedRules=" +
            matchedRules + ", ruleCount=" + ruleCount + ")"
    }
}
