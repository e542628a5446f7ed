/*
 * Shows a round play/pause control, drawn by RadialProgress2, over a cover image for one FileInfo.
 * Assigning fileInfo picks the cover. When checkThumbInMessage is set and the record has a decoded
 * message, the document's photo thumbnail or the message's artwork URL is tried first; otherwise
 * the record's own image URL is used. Each assignment, and each player notification received while
 * the view is attached, calls updatePlayState, which asks MediaController whether to show play or
 * pause. Observers are added on attach and removed on detach, always for the account captured at
 * construction.
 */
package com.lanmerex.music.view

import android.content.Context
import android.graphics.Canvas
import android.text.TextUtils
import android.util.AttributeSet
import com.lanmerex.mydisk.FileInfo
import org.telegram.messenger.FileLoader
import org.telegram.messenger.MediaController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.MediaActionDrawable
import org.telegram.ui.Components.RadialProgress2
import skin.widget.SkinView

class MusicAvatarView(context: Context?, attrs: AttributeSet?) : SkinView(context, attrs) {

    /**
     * The account is captured once, so the add and remove calls always reach the same
     * NotificationCenter, even if the selected account changes while the view is alive.
     */
    private val accountId = UserConfig.selectedAccount

    private val radialProgress = RadialProgress2(this, null)

    /**
     * All three subscribed events lead to the same refresh, and the event id, account and
     * arguments are ignored.
     */
    private val notificationDelegate = NotificationCenter.NotificationCenterDelegate { _, _, _ ->
        updatePlayState()
    }

    /**
     * The setter reads checkThumbInMessage at the moment of assignment, so changing that flag
     * later has no effect until fileInfo is assigned again.
     */
    var fileInfo: FileInfo? = null
        set(value) {
            if (checkThumbInMessage) {
                val obj = value?.messageObject
                if (obj != null) {
                    val photoForMessage = obj.document?.let {
                        // The thumbnail nearest to 360 is picked from the document's thumbs, and a
                        // message without a document gives null here.
                        FileLoader.getClosestPhotoSizeWithSize(it.thumbs, 360)
                    }
                    // Only a full or progressive photo size is used as the overlay. Null or any
                    // other size type falls through to the artwork URL, then to imgUrl.
                    if (photoForMessage is TLRPC.TL_photoSize || photoForMessage is TLRPC.TL_photoSizeProgressive) {
                        radialProgress.setImageOverlay(photoForMessage, obj.document, obj)
                        field = value
                        updatePlayState()
                        return
                    }
                    val url = obj.getArtworkUrl(true)
                    if (!TextUtils.isEmpty(url)) {
                        radialProgress.setImageOverlay(url)
                        field = value
                        updatePlayState()
                        return
                    }
                }
            }

            val url = value?.imgUrl?.url
            // A missing URL clears the overlay, so the view never keeps the image of a previously
            // assigned record.
            if (url == null) {
                radialProgress.setImageOverlay(null, null, null)
            } else {
                radialProgress.setImageOverlay(url)
            }

            field = value
            updatePlayState()
        }

    /**
     * This flag must be set before fileInfo for the message thumbnail path to be tried.
     */
    var checkThumbInMessage = false

    init {
        radialProgress.setColorKeys(
            Theme.key_chat_inLoader,
            Theme.key_chat_inLoaderSelected,
            Theme.key_chat_inMediaIcon,
            Theme.key_chat_inMediaIconSelected
        )
        // Without this call, onDraw may be skipped and radialProgress would never be painted.
        this.setWillNotDraw(false)
    }

    /**
     * When there is no FileInfo or no decoded message, the icon is left as it was. Progress is
     * pinned at 1, so only the icon changes.
     */
    private fun updatePlayState() {
        fileInfo?.messageObject?.let {
            radialProgress.setProgress(1f, true)
            // For example, if this message is playing and not paused, the pause icon is shown. If
            // another message is playing, or this one is paused, the play icon is shown.
            if (!MediaController.getInstance().isPlayingMessage(it) || MediaController.getInstance().isMessagePaused) {
                radialProgress.setIcon(MediaActionDrawable.ICON_PLAY, false, true)
            } else {
                radialProgress.setIcon(MediaActionDrawable.ICON_PAUSE, false, true)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The subscription lasts exactly as long as the view is attached to a window.
        NotificationCenter.getInstance(accountId).addObserver(
            notificationDelegate,
            NotificationCenter.messagePlayingPlayStateChanged
        )
        NotificationCenter.getInstance(accountId).addObserver(
            notificationDelegate,
            NotificationCenter.messagePlayingDidReset
        )
        NotificationCenter.getInstance(accountId).addObserver(
            notificationDelegate,
            NotificationCenter.messagePlayingDidStart
        )

        // This keeps radialProgress's attach state in step with the view's own.
        radialProgress.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        NotificationCenter.getInstance(accountId).removeObserver(
            notificationDelegate,
            NotificationCenter.messagePlayingPlayStateChanged
        )
        NotificationCenter.getInstance(accountId).removeObserver(
            notificationDelegate,
            NotificationCenter.messagePlayingDidReset
        )
        NotificationCenter.getInstance(accountId).removeObserver(
            notificationDelegate,
            NotificationCenter.messagePlayingDidStart
        )

        radialProgress.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        radialProgress.draw(canvas)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The progress control fills the whole measured area of the view.
        radialProgress.setProgressRect(0, 0, measuredWidth, measuredHeight)
    }

}
