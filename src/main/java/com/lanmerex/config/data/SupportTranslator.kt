/*
 * Gson-mapped translator option with display text, id, accuracy rate, engine type and AI type,
 * compared on all five fields.
 */
package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

class SupportTranslator {
    @SerializedName("display")
    var display: String? = null

    @SerializedName("id")
    var id = 0

    @SerializedName("accRate")
    var accRate // 准确率
            = 0

    @SerializedName("transType")
    var transType // 翻译引擎类型 1：AI 2：自建
            = 0

    @SerializedName("aiType")
    var aiType // AI 翻译引擎的具体类型
            = 0

    override fun equals(other: Any?): Boolean {
        if (other is SupportTranslator) {
            return this.id == other.id && this.display == other.display && this.accRate == other.accRate && this.transType == other.transType && this.aiType == other.aiType
        }
        return false
    }

    /**
     * Both flags come from transType: 1 means AI and 2 means self-built, per the field note. Any
     * other value makes both flags false.
     */
    val isAi: Boolean
        get() {
            return transType == 1
        }
    val isSelf: Boolean
        get() {
            return transType == 2
        }


}
