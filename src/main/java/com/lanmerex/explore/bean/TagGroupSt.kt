/*
 * Tag label with its selectable sessions; its JSON key is a capitalized "Tag", and both fields
 * default to null.
 */
package com.lanmerex.explore.bean

import com.google.gson.annotations.SerializedName

class TagGroupSt(
    @SerializedName("Tag")
    var tag: String? = null,
    @SerializedName("sessionList")
    var sessionList: List<SelectSessionSt>? = null,
)
