/*
 * The drawer's answer to a closed photo viewer: the viewer posts closePhoto with the message id and
 * the dialog id of what it showed, and the drawer re-reads that play record so its last-plays row
 * shows the new watch position.
 */
package com.lanmerex.slidemenu

/** Runs VideoItemRefresher for the message [msgId] (an Int) of [dialogId] (a Long). */
suspend fun refreshVideoItemInBackground(msgId: Any?, dialogId: Any?, slideMenuView: SlideMenuView) {
    VideoItemRefresher(slideMenuView, msgId, dialogId).refresh()
}
