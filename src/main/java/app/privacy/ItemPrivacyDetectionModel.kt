/*
 * Holds one entry of a privacy check: a title, item and detection type codes, a score, and the
 * safe, detected and checked flags. Callers flip the flags and change the detection type through
 * the setters after the entry is built. Equality and hashing cover all seven fields, mutable flags
 * included, so an entry's hash code changes whenever a setter runs.
 */
package app.privacy

class ItemPrivacyDetectionModel(
    @JvmField val title: String,
    @JvmField var isSafe: Boolean = false,
    @JvmField var scoreValue: Int,
    @JvmField var isDetected: Boolean = false,
    @JvmField val itemType: Int,
    @JvmField var detectionType: Int,
    @JvmField var isChecked: Boolean = false
) {
    fun getDetectionType(): Int = detectionType

    fun getItemType(): Int = itemType

    fun getScoreValue(): Int = scoreValue

    fun getTitle(): String = title

    fun isDetected(): Boolean = isDetected

    fun isChecked(): Boolean = isChecked

    fun isSafe(): Boolean = isSafe

    fun setChecked(value: Boolean) {
        isChecked = value
    }

    fun setDetected(value: Boolean) {
        isDetected = value
    }

    fun setDetectionType(value: Int) {
        detectionType = value
    }

    fun setSafe(value: Boolean) {
        isSafe = value
    }

    /**
     * Two entries are equal only when all seven fields match, compared in declaration order. Any
     * object that is not an ItemPrivacyDetectionModel is unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ItemPrivacyDetectionModel) return false
        if (title != other.title) return false
        if (isSafe != other.isSafe) return false
        if (scoreValue != other.scoreValue) return false
        if (isDetected != other.isDetected) return false
        if (itemType != other.itemType) return false
        if (detectionType != other.detectionType) return false
        return isChecked == other.isChecked
    }

    /**
     * Folds the fields with the usual multiplier 31, in the same order as equals. The Boolean hash
     * codes are 1231 for true and 1237 for false, so toggling a single flag always moves the
     * result.
     */
    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + isSafe.hashCode()
        result = 31 * result + scoreValue
        result = 31 * result + isDetected.hashCode()
        result = 31 * result + itemType
        result = 31 * result + detectionType
        result = 31 * result + isChecked.hashCode()
        return result
    }

    override fun toString(): String {
        return "ItemPrivacyDetectionModel(title=" + this.title + ", isSafe=" + this.isSafe + ", scoreValue=" + this.scoreValue + ", isDetected=" + this.isDetected + ", itemType=" + this.itemType + ", detectionType=" + this.detectionType + ", isChecked=" + this.isChecked + ")"
    }
}
