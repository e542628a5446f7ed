/*
 * Gson-mapped category payload: a list of sessions plus a filter map from each key to its allowed
 * values.
 */
package com.lanmerex.explore.bean

import com.google.gson.annotations.SerializedName

class CategorySt {

    @SerializedName("sessions")
    var sessions: List<SessionSt>? = null

    @SerializedName("filter")
    var filter: HashMap<String, List<String>>? = null

    /**
     * Key names used to look up entries in the filter map.
     */
    companion object {
        const val FILTER_KEY_LANG = "language"
        const val FILTER_KEY_TAG = "tag"
        const val FILTER_KEY_TRANS_TAG = "tagTrans"
    }

}
