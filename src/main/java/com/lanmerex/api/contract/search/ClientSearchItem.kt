/*
 * Holds one search result as Gson maps it from JSON: the item's type, id, name and linkname, a
 * message, and the name, linkname and id of its source. Only sourceId is nullable, and every other
 * field, memberCount included, is declared non-null.
 */
package com.lanmerex.api.contract.search

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ClientSearchItem(
    @SerializedName("itemType")
    val itemType: Int,
    @SerializedName("itemId")
    val itemId: Long,
    @SerializedName("itemName")
    val itemName: String,
    @SerializedName("itemLinkname")
    val itemLinkname: String,
    @SerializedName("message")
    val message: String,
    @SerializedName("sourceName")
    val sourceName: String,
    @SerializedName("sourceLinkname")
    val sourceLinkname: String,
    @SerializedName("sourceId")
    val sourceId: Int? = null,
    @SerializedName("memberCount")
    val memberCount: Long
)
