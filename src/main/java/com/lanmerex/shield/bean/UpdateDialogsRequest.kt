/*
 * Defines the Gson request body that identifies a dialog rule and its entity information.
 */
package com.lanmerex.shield.bean

import com.google.gson.annotations.SerializedName

class UpdateDialogsRequest(
    @SerializedName("idx") val localId: Int,
    @SerializedName("ruleId") val id: Int? = null,
    @SerializedName("entityInfo") val entitySt: EntitySt? = null
)
