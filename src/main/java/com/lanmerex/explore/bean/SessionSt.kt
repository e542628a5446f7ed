/*
 * Holds one explore session's data in mutable properties that Gson maps to fixed JSON keys, and
 * picks translated or original text for display. The three getCurrent methods share one rule: they
 * use the translation only when TranslationManager reports explore translation enabled and the
 * translated value is non-empty.
 */
package com.lanmerex.explore.bean

import com.google.gson.annotations.SerializedName
import com.lanmerex.bean.ImgSt
import com.lanmerex.language.TranslationManager

open class SessionSt (
    localId_P: String,
    name_P: String,
    nameTrans_P: String,
    imageAvatar_P: ImgSt,
    memberCnt_P: Int,
    desc_P: String,
    descTrans_P: String,
    tags_P: List<String>,
    tagsTrans_P: List<String>,
    linkName_P: String,
    verified_P: Boolean,
    category_P: String
) {
    @SerializedName("localId")
    var localId: String = localId_P

    @SerializedName("name")
    var name: String = name_P

    @SerializedName("nameTrans")
    var nameTrans: String = nameTrans_P

    /**
     * The JSON key is imgAvatar, which differs from the property name imageAvatar.
     */
    @SerializedName("imgAvatar")
    var imageAvatar: ImgSt = imageAvatar_P

    @SerializedName("memberCnt")
    var memberCnt: Int = memberCnt_P

    @SerializedName("desc")
    var desc: String = desc_P

    @SerializedName("descTrans")
    var descTrans: String = descTrans_P

    @SerializedName("tags")
    var tags: List<String> = tags_P

    @SerializedName("tagsTrans")
    var tagsTrans: List<String> = tagsTrans_P

    @SerializedName("linkName")
    var linkName: String = linkName_P

    @SerializedName("verified")
    var verified: Boolean = verified_P

    @SerializedName("category")
    var category: String = category_P

    fun getCurrentName(): String {
        // Example: with explore enabled and nameTrans empty, name is returned; with explore
        // disabled, name is returned even if nameTrans is set.
        return if (TranslationManager.getInstance().isExploreEnabled() && !nameTrans.isNullOrEmpty()) {
            nameTrans
        } else {
            name
        }
    }

    fun getCurrentDesc(): String {
        return if (TranslationManager.getInstance().isExploreEnabled() && !descTrans.isNullOrEmpty()) {
            descTrans
        } else {
            desc
        }
    }

    fun getCurrentTags(): List<String> {
        // An empty tagsTrans list counts as missing, so tags is returned instead.
        return if (TranslationManager.getInstance().isExploreEnabled() && !tagsTrans.isNullOrEmpty()) {
            tagsTrans
        } else {
            tags
        }
    }
}
