/*
 * Turns a past timestamp in milliseconds into a relative label. Coarse elapsed-time buckets come
 * first, then calendar checks for yesterday and the current week, and finally an absolute date.
 */
package com.lanmerex.util

import android.content.Context
import org.telegram.messenger.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

object TimeUtils
{

    fun formatTime(context: Context, timestamp: Long): String = run {
        // Elapsed milliseconds. A timestamp in the future gives a negative value, so it falls into
        // the just-now branch.
        val time = System.currentTimeMillis() - timestamp
        if (time < 5 * 60 * 1000)
        {
            return context.resources.getString(R.string.just_now)
        }
        if (time < 60 * 60 * 1000)
        {
            // Integer division floors the count, so 59 minutes 59 seconds gives 59.
            val min = time/(60*1000)
            val tips = context.resources.getString(R.string.min_ago)
            val result = String.format(tips,"$min")
            return result
        }
        if (time < 60 * 60 * 24 * 1000)
        {
            val hour = time/(60*60*1000)
            val tips = context.resources.getString(R.string.hour_ago)
            val result = String.format(tips,"$hour")
            return result
        }
        // After 24 elapsed hours, yesterday is decided by calendar date in the default time zone.
        // At 10:00, a time 30 hours earlier (04:00 the day before) still counts as yesterday.
        val timeDate = Date(timestamp)
        val today = Calendar.getInstance()
        val targetTime = Calendar.getInstance()
        targetTime.time = timeDate
        val yesterday = Calendar.getInstance()
        yesterday.add(Calendar.DAY_OF_YEAR, -1)
        if (yesterday[Calendar.YEAR] == targetTime[Calendar.YEAR] &&
            yesterday[Calendar.DAY_OF_YEAR] == targetTime[Calendar.DAY_OF_YEAR])
        {
            return context.resources.getString(R.string.yesterday)
        }
        // within 7 days and same week number means the same calendar week
        if (time < 7 * 24 * 60 * 60 * 1000L && today[Calendar.WEEK_OF_YEAR] == targetTime[Calendar.WEEK_OF_YEAR])
        {
            val resourcesId = when (targetTime[Calendar.DAY_OF_WEEK])
            {
                Calendar.SUNDAY -> R.string.sunday
                Calendar.MONDAY -> R.string.monday
                Calendar.TUESDAY -> R.string.tuesday
                Calendar.WEDNESDAY -> R.string.wednesday
                Calendar.THURSDAY -> R.string.thursday
                Calendar.FRIDAY -> R.string.friday
                Calendar.SATURDAY -> R.string.saturday
                else -> R.string.monday
            }
            return context.getString(resourcesId)
        }
        // Anything older, or outside the current week, shows as year/month/day formatted with the
        // default locale.
        val dateFormat = SimpleDateFormat("yyyy/MM/dd")
        val text = dateFormat.format(timeDate)
        return text
    }

}
