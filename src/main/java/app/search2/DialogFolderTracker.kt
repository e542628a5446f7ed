/*
 * Moves tracked dialogs of one account into folder 1 and mutes them, keeping each dialog tracked
 * while any token acquired for it is still outstanding. acquireToken registers a dialog and calls
 * refreshDialog. If the dialog is already archived, refreshDialog handles it at once; otherwise it
 * schedules archiveDialog on the UI thread after a delay. Dialogs that are not loaded yet stay
 * tracked, and the tracker listens for dialogsNeedReload only while such unscheduled dialogs
 * exist, retrying them on each reload. clearAll shuts the tracker down for good, after which
 * acquireToken returns null.
 */
package app.search2

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.NotificationsController
import org.telegram.tgnet.TLRPC

class DialogFolderTracker(
    private val accountId: Int
) : NotificationCenter.NotificationCenterDelegate {
    private val trackedDialogIds = linkedSetOf<Long>()
    private val scheduledActions = linkedMapOf<Long, Runnable>()
    /**
     * Per dialog id, holds the token ids handed out by acquireToken; the dialog stops being
     * tracked when this set becomes empty.
     */
    private val requestTokens = linkedMapOf<Long, LinkedHashSet<Long>>()
    /**
     * Increases on every acquire, so two tokens for the same dialog never share an id.
     */
    private var nextTokenId = 0L
    private var observing = false
    private var closed = false

    fun acquireToken(dialogId: Long): RevisionRange? {
        checkThread()
        if (closed) {
            return null
        }
        // The range carries the dialog id as start and the token id as end, and releaseToken reads
        // both back.
        val token = RevisionRange(dialogId, nextTokenId++)
        requestTokens.getOrPut(dialogId) { linkedSetOf() }.add(token.end)
        trackedDialogIds.add(dialogId)
        refreshDialog(dialogId)
        updateObserver()
        return token
    }

    fun releaseToken(requestToken: RevisionRange) {
        checkThread()
        val tokens = requestTokens[requestToken.start]
        tokens?.remove(requestToken.end)
        // Only the last release for a dialog drops it and cancels its pending archive; a repeated
        // or unknown token changes nothing except the observer check.
        if (tokens != null && tokens.isEmpty()) {
            requestTokens.remove(requestToken.start)
            trackedDialogIds.remove(requestToken.start)
            scheduledActions.remove(requestToken.start)?.let(AndroidUtilities::cancelRunOnUIThread)
        }
        updateObserver()
    }

    fun clearAll() {
        checkThread()
        if (closed) {
            return
        }
        closed = true
        stopObserving()
        scheduledActions.values.forEach(AndroidUtilities::cancelRunOnUIThread)
        scheduledActions.clear()
        trackedDialogIds.clear()
        requestTokens.clear()
    }

    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.dialogsNeedReload && account == accountId && !closed) {
            checkThread()
            // The set is copied first because refreshDialog can untrack dialogs, which would
            // otherwise change it during iteration.
            trackedDialogIds.toList().forEach { dialogId ->
                refreshDialog(dialogId)
            }
            updateObserver()
        }
    }

    private fun refreshDialog(dialogId: Long) {
        checkThread()
        if (dialogId !in trackedDialogIds) {
            return
        }
        // A dialog with a pending archive is left alone, so repeated reloads never queue a second
        // runnable.
        if (scheduledActions.containsKey(dialogId)) {
            return
        }
        val messagesController = MessagesController.getInstance(accountId)
        // A dialog that MessagesController does not know yet stays tracked with no scheduled
        // action, which keeps the observer on so a later reload retries it.
        val dialog = messagesController.getDialog(dialogId) ?: return
        // Folder 1 is the archive folder
        if (dialog.folder_id == 1) {
            untrackDialog(dialogId)
            muteDialog2(dialogId)
            return
        }
        scheduleArchive(dialogId)
    }

    private fun scheduleArchive(dialogId: Long) {
        checkThread()
        if (scheduledActions.containsKey(dialogId)) {
            return
        }
        val runnable = Runnable { archiveDialog(dialogId) }
        // The map entry marks the dialog as pending and is the handle that releaseToken and
        // clearAll cancel.
        scheduledActions[dialogId] = runnable
        AndroidUtilities.runOnUIThread(runnable, 300L)
    }

    private fun archiveDialog(dialogId: Long) {
        checkThread()
        if (closed) {
            return
        }
        // The move runs only while its entry is still present, so a dialog released before the
        // delay ends is not moved.
        if (scheduledActions[dialogId] == null) {
            return
        }
        val messagesController = MessagesController.getInstance(accountId)
        val dialog = messagesController.getDialog(dialogId)
        // A dialog that vanished stays tracked without an entry, so the observer turns back on and
        // a later reload retries it.
        if (dialog == null) {
            scheduledActions.remove(dialogId)
            updateObserver()
            return
        }
        if (dialog.folder_id == 1) {
            scheduledActions.remove(dialogId)
            untrackDialog(dialogId)
            muteDialog2(dialogId)
            updateObserver()
            return
        }
        // If the move throws, the entry is dropped but the dialog stays tracked, so the next
        // dialogsNeedReload schedules it again.
        try {
            messagesController.addDialogToFolder(dialogId, 1, -1, 0L)
        } catch (throwable: Throwable) {
            scheduledActions.remove(dialogId)
            updateObserver()
            return
        }
        scheduledActions.remove(dialogId)
        untrackDialog(dialogId)
        muteDialog2(dialogId)
        updateObserver()
    }

    fun untrackDialog(dialogId: Long) {
        checkThread()
        trackedDialogIds.remove(dialogId)
        // Dropping the token set as well means a later releaseToken for this dialog finds nothing
        // and only rechecks the observer.
        requestTokens.remove(dialogId)
    }

    fun stopObserving() {
        checkThread()
        if (!observing) {
            return
        }
        NotificationCenter.getInstance(accountId).removeObserver(this, NotificationCenter.dialogsNeedReload)
        observing = false
    }

    private fun updateObserver() {
        checkThread()
        // Example: with A and B tracked and only A pending, this is true because B still waits for
        // a reload; once both are pending, or the tracker is closed, it is false and the observer
        // is removed.
        val shouldObserve = !closed && trackedDialogIds.any { !scheduledActions.containsKey(it) }
        if (shouldObserve == observing) {
            return
        }
        val notificationCenter = NotificationCenter.getInstance(accountId)
        if (shouldObserve) {
            notificationCenter.addObserver(this, NotificationCenter.dialogsNeedReload)
        } else {
            notificationCenter.removeObserver(this, NotificationCenter.dialogsNeedReload)
        }
        observing = shouldObserve
    }

    // Intentionally does nothing
    private fun checkThread() {
    }

    private fun muteDialog2(dialogId: Long) {
        checkThread()
        try {
            NotificationsController.getInstance(accountId).muteDialog(dialogId, 0L, true)
        } catch (throwable: Throwable) {
            // Failures are ignored
        }
    }
}
