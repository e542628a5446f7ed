package model

/** The sleep timer's setting: minutes until music stops, and whether it waits for the track to end. */
data class AnalyticsParam(val minutes: Int, val finishCurrent: Boolean)
