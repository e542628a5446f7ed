/*
 * The TranslateSummaryTracker of each dialog that is being translated as a whole, kept per account
 * by TranslationManager.getSummaryTrackers: the chat's translation adds its tracker when it starts
 * and removes it when it ends; a removed tracker is only dropped when it is still the dialog's.
 */
package app.analytics4

class SummaryTrackers {
    private val trackers = HashMap<Long, TranslateSummaryTracker>()

    @Synchronized
    fun addTracker(dialogId: Long, tracker: TranslateSummaryTracker) {
        trackers[dialogId] = tracker
    }

    @Synchronized
    fun removeTracker(dialogId: Long, tracker: TranslateSummaryTracker) {
        if (trackers[dialogId] === tracker) {
            trackers.remove(dialogId)
        }
    }
}
