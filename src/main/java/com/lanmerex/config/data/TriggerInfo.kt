package com.lanmerex.config.data

import com.google.gson.annotations.SerializedName

/**
 * When a config popup may show: its id (a larger id than the last one shown starts over; a negative
 * id never shows), for how many days after the first show it may show again, and how often a day
 * (0 means no limit for both counts).
 */
class TriggerInfo {
    @SerializedName("id")
    var id: Int = -1

    @SerializedName("triggerDayCount")
    var triggerDayCount: Int = 0

    @SerializedName("dailyTriggerCount")
    var dailyTriggerCount: Int = 0

    override fun toString(): String {
        return "TriggerInfo(id=$id, triggerDayCount=$triggerDayCount, dailyTriggerCount=$dailyTriggerCount)"
    }
}
