/*
 * Describes a custom AI entry for Gson: its type, name, description and enable flag. It offers a
 * field-by-field copy and two kinds of equality, where equals matches on name alone and equalsFull
 * matches on all four fields.
 */
package com.lanmerex.shield.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class CustomAiInfo {
    companion object {
    }

    @SerializedName("aiType")
    var aiType: Int? = -1
    @SerializedName("name")
    var name: String? = ""
    @SerializedName("description")
    var description: String? = ""
    @SerializedName("enable")
    var enable: Boolean? = false
    /**
     * Every field holds an immutable value, so the copy shares no mutable state with this entry.
     */
    fun copy(): CustomAiInfo {
        val copy = CustomAiInfo()
        copy.aiType = this.aiType
        copy.name = this.name
        copy.description = this.description
        copy.enable = this.enable
        return copy
    }

    /**
     * Entries with the same name but different type, description or enable state count as equal
     * here, for example in list lookups.
     */
    override fun equals(other: Any?): Boolean {
        if (other is CustomAiInfo) {
            return other.name == this.name
        }
        return false
    }

    override fun hashCode(): Int {
        return name?.hashCode() ?: 0
    }

    fun equalsFull(other: CustomAiInfo): Boolean {
        if (other.aiType == this.aiType &&
            other.name == this.name &&
            other.description == this.description &&
            other.enable == this.enable) {
            return true
        }
        return false
    }

    /**
     * Runs the same four-field check as the typed overload but accepts any value, and returns
     * false for anything that is not a CustomAiInfo.
     */
    fun equalsFull(other: Any?): Boolean {
        if (other is CustomAiInfo) {
            if (other.aiType == this.aiType &&
                other.name == this.name &&
                other.description == this.description &&
                other.enable == this.enable) {
                return true
            }
        }
        return false
    }
}
