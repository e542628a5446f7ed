/*
 * Pulls fresh playback progress for one message from RecentPlayManager and copies it into the
 * matching item of the slide menu's recent play list. The lookup runs in the caller's coroutine,
 * while the list update and redraw happen on the main thread in the scope from getViewScope().
 */
package com.lanmerex.slidemenu

import app.recentplay.RecentPlayManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class VideoItemRefresher(private val slideMenuView: SlideMenuView, private val msgId: Any?, private val dialogId: Any?) {
    suspend fun refresh() {
        // msgId must be an Int and dialogId a Long; otherwise these casts throw.
        val newPlayInfo = RecentPlayManager.queryInfoByMsgId(msgId as Int, dialogId as Long)
        if (newPlayInfo != null) {
            // Update the matching list item on the main thread
            slideMenuView.getViewScope().launch(Dispatchers.Main) {
                val targetInfo =
                        slideMenuView.recentPlayAdapter.getData().firstOrNull { it.messageId == newPlayInfo.messageId && it.dialogId == newPlayInfo.dialogId }
                targetInfo?.let { target ->
                    target.lastWatchTimeMs = newPlayInfo.lastWatchTimeMs
                    target.curWatchPosMs = newPlayInfo.curWatchPosMs
                    target.progress = newPlayInfo.progress
                    target.isPlayFinished = newPlayInfo.isPlayFinished
                    slideMenuView.recentPlayAdapter.notifyItemChanged(slideMenuView.recentPlayAdapter.getData().indexOf(target))
                }
            }
        }
    }
}
