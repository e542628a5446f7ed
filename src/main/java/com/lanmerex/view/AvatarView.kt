/*
 * Draws a round avatar for a chat, a user or a forwarded message through an ImageReceiver, with a
 * thin circular outline on top, whenever the IconView has no drawable of its own. The setters fill
 * the AvatarDrawable placeholder and the receiver's image source, and they switch drawing on or
 * off. The receiver loads only while attached, so window attach and detach are forwarded to it.
 * onLayout sizes it to a circle taken from the measured width.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import app.tabs.ForwardMessageObject
import com.lanmerex.common.dpf2
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.ImageReceiver
import org.telegram.messenger.LiteMode
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.AvatarDrawable
import skin.widget.IconView

class AvatarView @JvmOverloads constructor(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, ):IconView(mContext, attrs, defStyleAttr) {

    private val imageReceiver = ImageReceiver()

    private val avatarDrawable = AvatarDrawable()

    private val unreadColorRes = R.color.chats_unreadCounterText

    /**
     * The outline colour comes from the unread counter text colour and is read again in applySkin,
     * so a skin change updates it.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 0.5F.dpf2()
        color = ContextCompat.getColor(mContext, unreadColorRes)
    }

    init {
        imageReceiver.apply {
            setAllowLoadingOnAttachedOnly(true)
            setParentView(this@AvatarView)
        }
    }

    override fun applySkin() {
        super.applySkin()
        strokePaint.color = ContextCompat.getColor(context, unreadColorRes)
        invalidate()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        imageReceiver.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        imageReceiver.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        // The outline radius is pulled in by half the stroke so the stroke stays inside the view:
        // a width of 40 and a stroke of 2 give centre 20 and radius 19. Both centre coordinates
        // use the width, matching the square that onLayout sets.
        if (drawable == null) {
            imageReceiver.draw(canvas)
            val center = measuredWidth/2F
            val ssRadius = center - strokePaint.strokeWidth/2F
            canvas.drawCircle(center, center, ssRadius, strokePaint)
        } else super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        imageReceiver.setImageCoords(0F, 0F, measuredWidth.toFloat(), measuredWidth.toFloat())
        imageReceiver.setRoundRadius(measuredWidth/2)
    }

    /**
     * The avatar source is set in a posted runnable that runs later on the UI thread, while
     * drawing is enabled at once.
     */
    fun setChat(chat: TLRPC.Chat?) {
        post {
            avatarDrawable.setInfo(chat)
            imageReceiver.setForUserOrChat(chat, avatarDrawable)
        }
        setWillNotDraw(false)
    }

    /**
     * Picks the source in this order: sender user, sender chat, sponsored photo, and otherwise a
     * placeholder built from the sender id with no image. A null forward only disables drawing and
     * leaves the previous image in the receiver.
     */
    fun setShowMessage(forward: ForwardMessageObject?) {
        if (forward == null)
        {
            setWillNotDraw(true)
            return
        }
        val chat = forward.fromChat
        val user = forward.fromUser
        if (user != null)
        {
            post {
                avatarDrawable.setInfo(user)
                imageReceiver.setForUserOrChat(
                    user,
                    avatarDrawable,
                    null,
                    LiteMode.isEnabled(360928),
                    1,
                    false
                )
            }
            setWillNotDraw(false)
        }
        else if (chat != null)
        {
            post {
                avatarDrawable.setInfo(chat)
                imageReceiver.setForUserOrChat(chat, avatarDrawable)
            }
            setWillNotDraw(false)
        }
        else if (forward.isSponsored)
        {
            val id = forward.sponsoredPhoto
            if (id != null) {
                // Uses the sponsored photo size closest to 50dp; without a photo the sender's
                // placeholder is shown.
                val photoSize = FileLoader.getClosestPhotoSizeWithSize(id.sizes, AndroidUtilities.dp(50F), false, null, true)
                imageReceiver.setImage(ImageLocation.getForPhoto(photoSize, id), "50_50", avatarDrawable, null, null, 0)
            } else {
                avatarDrawable.setInfo(MessageObject.getFromChatId(forward.messageOwner), null, null)
                imageReceiver.setImage(null, null, avatarDrawable, null, null, 0)
            }
            setWillNotDraw(false)
        }
        else
        {
            avatarDrawable.setInfo(MessageObject.getFromChatId(forward.messageOwner), null, null)
            imageReceiver.setImage(null, null, avatarDrawable, null, null, 0)
            setWillNotDraw(false)
        }
    }

    /**
     * A null user leaves the view unchanged.
     */
    fun setUser(user: TLRPC.User?) {
        if (user != null) {
            post {
                avatarDrawable.setInfo(user)
                imageReceiver.setForUserOrChat(
                    user,
                    avatarDrawable,
                    null,
                    LiteMode.isEnabled(360928),
                    1,
                    false
                )
            }
            setWillNotDraw(false)
        }
    }

    /**
     * The value is in pixels and is used both as the stroke width and to shrink the outline radius
     * in onDraw.
     */
    fun setStrokeWidth(value: Float) {
        strokePaint.strokeWidth = value
        invalidate()
    }
}
