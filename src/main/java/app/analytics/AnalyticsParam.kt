/*
 * Unread counts of the recent chats for the analytics reporter (RecentDialogManager.countUnreadDialogs):
 * unread unmuted recent chats, and how many of them are archived.
 */
package app.analytics

data class AnalyticsParam(val total: Int, val archived: Int)
