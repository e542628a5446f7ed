/*
 * Extends SessionSt with a mutable select flag, serialized under the JSON key "select".
 */
package com.lanmerex.explore.bean

import com.google.gson.annotations.SerializedName
import com.lanmerex.bean.ImgSt

class SelectSessionSt constructor(
    @SerializedName("select")
    var select: Boolean,
    localId: String,
    name: String,
    nameTrans: String,
    imageAvatar: ImgSt,
    memberCnt: Int,
    desc: String,
    descTrans: String,
    tags: List<String>,
    tagsTrans: List<String>,
    linkName: String,
    verified: Boolean,
    category: String
) : SessionSt(
    localId, name, nameTrans, imageAvatar, memberCnt, desc, descTrans,
    tags, tagsTrans, linkName, verified, category
)
