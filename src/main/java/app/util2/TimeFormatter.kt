/*
 * Turns a millisecond timestamp into a relative label in two stages. It first compares the
 * timestamp's age with fixed thresholds, and past one day it compares calendar fields taken in the
 * default time zone.
 */
package app.util2

import android.content.Context

import org.telegram.messenger.LocaleController
import org.telegram.messenger.R

object TimeFormatter {
	/**
	 * 格式化时间戳为相对时间
	 * @param context 上下文（未使用）
	 * @param timestamp 时间戳（毫秒）
	 * @return 格式化后的时间字符串
	 */
	fun formatTimeAgo(context: Context, timestamp: Long): String {
		val now = System.currentTimeMillis()
		val diff = now - timestamp

		return when {
			// Future timestamps give a negative diff and also land here. The ranges are under 5
			// minutes, then 5 to 59 minutes, then 1 to 23 hours, all by integer division.
			diff < 5 * 60 * 1000 -> {
				// 5分钟以内: "刚刚"
				LocaleController.getString(R.string.just_now)
			}
			diff < 60 * 60 * 1000 -> {
				// 1小时以内: "X 分钟前"
				val minutes = diff / 60000
				// Example: a diff of 474000 ms, which is 7.9 minutes, gives 474000 / 60000 = 7.
				String.format(LocaleController.getString(R.string.min_ago), minutes.toString())
			}
			diff < 24 * 60 * 60 * 1000 -> {
				// 24小时以内: "X 小时前"
				val hours = diff / 3600000
				// Example: a diff of 5400000 ms, which is 90 minutes, gives 1 hour.
				String.format(LocaleController.getString(R.string.hour_ago), hours.toString())
			}
			else -> {
				// 24小时以上
				val messageDate = java.util.Date(timestamp)
				val nowCalendar = java.util.Calendar.getInstance()
				val messageCalendar = java.util.Calendar.getInstance().apply { time = messageDate }

				when {
					// The day before today, then the same week-of-year within the last seven days
					// from the default Calendar, and the first branch that matches wins.
					(nowCalendar.clone() as java.util.Calendar).apply { add(java.util.Calendar.DAY_OF_YEAR, -1) }.let {
						it.get(java.util.Calendar.YEAR) == messageCalendar.get(java.util.Calendar.YEAR) && it.get(java.util.Calendar.DAY_OF_YEAR) == messageCalendar.get(java.util.Calendar.DAY_OF_YEAR)
					} -> {
						LocaleController.getString(R.string.yesterday)
					}
					diff < 7 * 24 * 60 * 60 * 1000L && nowCalendar.get(java.util.Calendar.WEEK_OF_YEAR) == messageCalendar.get(java.util.Calendar.WEEK_OF_YEAR) -> {
						// 同一周内，显示星期几
						val dayOfWeek = messageCalendar.get(java.util.Calendar.DAY_OF_WEEK)
						val dayKey = when (dayOfWeek) {
							java.util.Calendar.SUNDAY -> R.string.sunday
							java.util.Calendar.MONDAY -> R.string.monday
							java.util.Calendar.TUESDAY -> R.string.tuesday
							java.util.Calendar.WEDNESDAY -> R.string.wednesday
							java.util.Calendar.THURSDAY -> R.string.thursday
							java.util.Calendar.FRIDAY -> R.string.friday
							java.util.Calendar.SATURDAY -> R.string.saturday
							else -> R.string.monday
						}
						LocaleController.getString(dayKey)
					}
					else -> {
						// 否则显示日期
						java.text.SimpleDateFormat("yyyy/MM/dd").format(messageDate)
					}
				}
			}
		}
	}
}
