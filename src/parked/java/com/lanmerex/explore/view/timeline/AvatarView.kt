/*
 * A circular avatar view that draws a user's, chat's or sponsored photo through an ImageReceiver
 * and adds a thin ring on top, unless a regular drawable has been set on the ImageView. The public
 * setters pick the source. User and chat bindings are posted to the view's queue, while sponsored
 * and fallback images are set at once. Attach and detach are forwarded to the receiver. onLayout
 * gives it a square area as wide as the view, and applySkin re-reads the ring colour.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

import androidx.core.content.ContextCompat

import message.MessageData

import utils.Units

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.ImageReceiver
import org.telegram.messenger.LiteMode
import org.telegram.messenger.MessageObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.AvatarDrawable

import skin.support.widget.SkinCompatImageView

class AvatarView : SkinCompatImageView {
    private val imageReceiver = ImageReceiver()
    private val avatarDrawable: AvatarDrawable = AvatarDrawable()
    private val strokeColorRes: Int = R.color.stroke_F5F5F5
    /**
     * The colour is read again in applySkin, so a skin change recolours the ring without
     * rebuilding the view.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = Units.dp(0.5f).toFloat()
        color = ContextCompat.getColor(context, R.color.stroke_F5F5F5)
    }

    constructor(context: Context) : this(context, null) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        // The receiver's lifecycle follows the onAttachedToWindow and onDetachedFromWindow
        // overrides below, which forward to it.
        imageReceiver.setAllowLoadingOnAttachedOnly(true)
        imageReceiver.setParentView(this)
    }

    override fun applySkin() {
        super.applySkin()
        strokePaint.color = ContextCompat.getColor(context, strokeColorRes)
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
        // An explicit drawable takes priority, and then neither the receiver image nor the ring is
        // drawn.
        if (drawable != null) {
            super.onDraw(canvas)
            return
        }
        // No explicit drawable: draw the loaded avatar with a circular stroke on top
        imageReceiver.draw(canvas)
        // The radius is inset by half the stroke so the ring stays inside the bounds. For example,
        // a width of 100 and a stroke of 2px give a centre at 50,50 and a radius of 49.
        val strokeWidth = strokePaint.strokeWidth / 2f
        // measuredWidth is used for both axes, so the ring is only centred when the view is
        // square.
        canvas.drawCircle(measuredWidth / 2f, measuredWidth / 2f, measuredWidth / 2f - strokeWidth, strokePaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The image area is a square of side measuredWidth, and height is ignored. A round radius
        // of half the width makes it a circle.
        imageReceiver.setImageCoords(0f, 0f, measuredWidth.toFloat(), measuredWidth.toFloat())
        imageReceiver.setRoundRadius(measuredWidth / 2)
    }

    fun setChat(chat: TLRPC.Chat?) {
        // setWillNotDraw(false) is needed so onDraw runs for the receiver image.
        post { bindChat(this, chat) }
        setWillNotDraw(false)
    }

    /**
     * Sources are checked in order: user, then chat, then sponsored, then a fallback from the
     * sender id. A null message turns drawing off.
     */
    fun setShowMessage(message: MessageData?) {
        if (message != null) {
            val chat = message.chat
            val user = message.user
            val sponsoredPhoto = message.sponsoredPhoto
            if (user != null) {
                post { bindUser(this, user) }
                setWillNotDraw(false)
                return
            }
            if (chat != null) {
                post { bindChatLater(this, chat) }
                setWillNotDraw(false)
                return
            }
            if (message.isSponsored) {
                if (sponsoredPhoto != null) {
                    // This picks the photo size closest to 50dp, shown with the "50_50" filter and
                    // the avatar drawable as placeholder.
                    val sizeForPreview = FileLoader.getClosestPhotoSizeWithSize(sponsoredPhoto.sizes, AndroidUtilities.dp(50f), false, null, true)
                    imageReceiver.setImage(ImageLocation.getForPhoto(sizeForPreview, message.sponsoredPhoto), "50_50", avatarDrawable, null, null, 0)
                } else {
                    // With no sponsored photo, only the placeholder drawable built from the
                    // sender's chat id is shown.
                    avatarDrawable.setInfo(MessageObject.getFromChatId(message.messageOwner), null, null)
                    imageReceiver.setImage(null, null, avatarDrawable, null, null, 0)
                }
                setWillNotDraw(false)
                return
            }
            avatarDrawable.setInfo(MessageObject.getFromChatId(message.messageOwner), null, null)
            imageReceiver.setImage(null, null, avatarDrawable, null, null, 0)
            setWillNotDraw(false)
            return
        }
        // Nothing is cleared from the receiver, so the last image is only hidden while drawing
        // stays off.
        setWillNotDraw(true)
    }

    /**
     * The value is in pixels and changes both the ring thickness and its inset in onDraw.
     */
    fun setStrokeWidth(strokeWidth: Float) {
        strokePaint.strokeWidth = strokeWidth
        invalidate()
    }

    fun setUser(user: TLRPC.User?) {
        // A null user is ignored, so the previous avatar and draw state remain.
        if (user != null) {
            post { bindUserLater(this, user) }
            setWillNotDraw(false)
        }
    }

    private fun bindUser(view: AvatarView, user: TLRPC.User) {
        // The drawable gets the user's info before being passed to the receiver as its
        // placeholder.
        view.avatarDrawable.setInfo(user)
        view.imageReceiver.setForUserOrChat(user, view.avatarDrawable, null, LiteMode.isEnabled(98784), 1, false)
    }

    private fun bindChat(view: AvatarView, chat: TLRPC.Chat?) {
        view.avatarDrawable.setInfo(chat)
        view.imageReceiver.setForUserOrChat(chat, view.avatarDrawable)
    }

    private fun bindChatLater(view: AvatarView, chat: TLRPC.Chat) {
        view.avatarDrawable.setInfo(chat)
        view.imageReceiver.setForUserOrChat(chat, view.avatarDrawable)
    }

    private fun bindUserLater(view: AvatarView, user: TLRPC.User) {
        view.avatarDrawable.setInfo(user)
        view.imageReceiver.setForUserOrChat(user, view.avatarDrawable, null, LiteMode.isEnabled(98784), 1, false)
    }
}
