/*
 * Draws a map preview for a forwarded location message and puts either a red pin or the sender's
 * live-location avatar over it. bindMessage must run first: it builds the map URL and web file,
 * picks the image source from the account's map provider, and posts the avatar binding. onLayout
 * then fits the map to the view, and onDraw paints the map and then one overlay. Both image
 * receivers load only while the view is attached, so the window callbacks forward attach and
 * detach to them.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import mathutil.MathUtils2
import kotlin.math.ceil
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ChatMessageSharedResources
import org.telegram.messenger.DocumentObject
import org.telegram.messenger.ImageLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.ImageReceiver
import org.telegram.messenger.LiteMode
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.SvgHelper
import org.telegram.messenger.UserConfig
import org.telegram.messenger.WebFile
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.BaseCell
import org.telegram.ui.Components.AvatarDrawable
import org.telegram.ui.Components.ClipRoundedDrawable
import org.telegram.ui.Components.CubicBezierInterpolator
import skin.widget.SkinView

class MapView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : SkinView(context, attr, defStyle) {

    companion object {


        /**
         * Both helpers give the AvatarDrawable the sender's info first and pass it to the receiver
         * as the fallback image.
         */
        private fun bindUserAvatar(view: MapView, user: TLRPC.User) {
            view.avatarDrawable.setInfo(user)
            view.avatarImageReceiver.setForUserOrChat(user, view.avatarDrawable, null, LiteMode.isEnabled(360928), 1, false)
        }

        private fun bindChatAvatar(view: MapView, chat: TLRPC.Chat) {
            view.avatarDrawable.setInfo(chat)
            view.avatarImageReceiver.setForUserOrChat(chat, view.avatarDrawable)
        }

    }

    private val mapImageReceiver = ImageReceiver()
    private val sharedResources: ChatMessageSharedResources

    private val avatarImageReceiver: ImageReceiver
    private val avatarDrawable: AvatarDrawable


    private var message: ForwardMessageObject? = null
    private var mapProvider: Int = 0

    private var geoWebFile: WebFile? = null
    private var placeholderDrawable: Drawable? = null

    private var mapUrl: String? = null

    init {
        sharedResources = ChatMessageSharedResources(context)
        avatarImageReceiver = ImageReceiver()
        avatarDrawable = AvatarDrawable()

        mapImageReceiver.setAllowLoadingOnAttachedOnly(true)
        mapImageReceiver.setParentView(this)

        avatarImageReceiver.setAllowLoadingOnAttachedOnly(true)
        // A radius of 26.1 dp on the 52 dp avatar drawn in drawLiveLocationAvatar makes the avatar
        // round.
        avatarImageReceiver.setRoundRadius(AutoSizeEtx.dp(26.1F))
        avatarImageReceiver.setParentView(this)
    }

    fun bindMessage(message: ForwardMessageObject) {
        this.message = message
        val geo = MessageObject.getMedia(message.messageOwner).geo
        val lat = geo.lat;
        val lon = geo.`_long`;
        // The URL's provider stays -1 unless dialogId truncated to Int is 0. In that case a
        // mapPreviewType of 1 gives 4 and 3 gives 1, while 0, 2 or any other value leave -1.
        var provider = -1
        if (message.dialogId.toInt() == 0) {
            if (SharedConfig.mapPreviewType == 0) {
                provider = -1
            } else if (SharedConfig.mapPreviewType == 1) {
                provider = 4
            } else if (SharedConfig.mapPreviewType == 3) {
                provider = 1
            }
        }

        mapUrl = AndroidUtilities.formapMapUrl(UserConfig.selectedAccount, lat, lon, 230, 160, true, 15, provider);
        geoWebFile = WebFile.createWithGeoPoint(geo, 230, 160, 15, MathUtils2.scaled(2, ceil(AndroidUtilities.density.toDouble()).toInt()))
        mapImageReceiver.setCrossfadeWithOldImage(true)

        // The image source is chosen by the account's mapProvider, not by the local provider
        // above, which only shapes mapUrl.
        mapProvider = MessagesController.getInstance(message.currentAccount).mapProvider
        // The placeholder is built once and reused on later binds. Only its color key is refreshed
        // below, according to whether the message is outgoing. The dark theme passes 0.36 and the
        // light theme 0.72.
        if (placeholderDrawable == null) {
            val placeholder = DocumentObject.getSvgThumb(R.raw.map_placeholder, Theme.key_chat_outLocationIcon, if (Theme.isCurrentThemeDark()) 0.12f * 3 else 0.12f * 6)
            placeholder.setAspectCenter(true)
            placeholderDrawable = ClipRoundedDrawable(placeholder)
        }
        if (placeholderDrawable is ClipRoundedDrawable) {
            (placeholderDrawable as ClipRoundedDrawable).drawable.let {
                if (it is SvgHelper.SvgDrawable) {
                    it.setColorKey(if (message.isOutOwner) Theme.key_chat_outLocationIcon else Theme.key_chat_inLocationIcon, null)
                }
            }
        }
        mapImageReceiver.setCrossfadeDuration(300)
        mapImageReceiver.setCrossfadeByScale(0.05f)

        when (mapProvider) {
            -1 -> {
                mapImageReceiver.setImage(null as ImageLocation?, null, null as Drawable?, null, message, 0)
            }
            2 -> {
                if (geoWebFile != null) {
                    // The previously loaded web-file location, if there is one, is passed as the
                    // thumbnail location, and lastGeoWebFileSet records the location now
                    // requested.
                    var thumbLocation: ImageLocation? = if (message.lastGeoWebFileLoaded is ImageLocation) message.lastGeoWebFileLoaded as ImageLocation else null

                    message.lastGeoWebFileSet = ImageLocation.getForWebFile(geoWebFile)
                    mapImageReceiver.setImage(ImageLocation.getForWebFile(geoWebFile), null, thumbLocation, null, placeholderDrawable, message, 0)
                }
            }
            3, 4 -> {
                // For 3 and 4, the web file is registered with ImageLoader under mapUrl before the
                // image is loaded by that URL.
                ImageLoader.getInstance().addTestWebFile(mapUrl, geoWebFile)
                mapUrl?.let { mapImageReceiver.setImage(it, null, placeholderDrawable, null, 0) }
            }
            else -> {
                mapUrl?.let { mapImageReceiver.setImage(it, null, placeholderDrawable, null, 0) }
            }
        }

        val fromChat = message.fromChat
        val fromUser = message.fromUser
        if (fromUser != null) {
            // Avatar binding is posted rather than run inside bindMessage. fromUser takes
            // precedence when both sender fields are set.
            post {
                bindUserAvatar(this@MapView, fromUser)
            }
            setWillNotDraw(false)
        } else if (fromChat != null) {
            post {
                bindChatAvatar(this@MapView, fromChat)
            }
            setWillNotDraw(false)
        } else {
            post {
                avatarImageReceiver.clearImage()
            }
            setWillNotDraw(false)
        }

    }

    fun drawLiveLocationAvatar(canvas: Canvas) {
        // While crossfading from an old image, the overlay is treated as fully faded in; otherwise
        // it follows the map's current alpha.
        val alpha = if (mapImageReceiver.isCrossfadingWithOldImage) {
            1f
        } else {
            mapImageReceiver.currentAlpha
        }
        if (alpha > 0 && (mapImageReceiver.hasNotThumb() || mapImageReceiver.isCrossfadingWithOldImage)) {
            val left = (mapImageReceiver.imageX + mapImageReceiver.imageWidth / 2 - AutoSizeEtx.dp(31f)).toInt()
            // The pin sits 31 dp left of the map's center and 50 dp above it, plus up to 16 dp
            // more while fading. At alpha 0 it starts 66 dp above center, and EASE_OUT_BACK
            // settles it at 50 dp by alpha 1.
            val top = (mapImageReceiver.imageY + mapImageReceiver.imageHeight / 2 - AutoSizeEtx.dp(50f) - AutoSizeEtx.dp(16f) * (1f - (CubicBezierInterpolator.EASE_OUT_BACK.getInterpolation(alpha)))).toInt()
            val drawable = sharedResources.avatarLiveLocation
            BaseCell.setDrawableBounds(drawable, left, top)
            drawable.alpha = (255 * MathUtils2.clamp(1F, alpha * 5)).toInt()
            drawable.draw(canvas)

            // The avatar is inset 5 dp from the pin's top-left corner.
            avatarImageReceiver.setImageCoords((left + AutoSizeEtx.dp(5f)).toFloat(), (top + AutoSizeEtx.dp(5f)).toFloat(), AutoSizeEtx.dp(52f).toFloat(), AutoSizeEtx.dp(52f).toFloat())
            avatarImageReceiver.setAlpha(MathUtils2.clamp(1F, alpha * 5))
            avatarImageReceiver.draw(canvas)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mapImageReceiver.onAttachedToWindow()
        avatarImageReceiver.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mapImageReceiver.onDetachedFromWindow()
        avatarImageReceiver.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        mapImageReceiver.draw(canvas)
        message?.let {
            // The red pin is drawn only for type 4 media that is not live geo, and only with
            // provider 2 while hasNotThumb holds; every other case falls through to the avatar
            // overlay.
            if (it.type == 4 && MessageObject.getMedia(it.messageOwner) !is TLRPC.TL_messageMediaGeoLive) {
                if (mapProvider == 2 && mapImageReceiver.hasNotThumb()) {
                    val drawable = sharedResources.redLocationIcon
                    // Example: a 40 by 50 intrinsic pin on a 230 by 160 image at 0,0 gives w 32, h
                    // 40, x 99 and y 40 at full alpha, so the pin's bottom rests on the map
                    // center.
                    val w = (drawable.intrinsicWidth * 0.8f).toInt()
                    val h = (drawable.intrinsicHeight * 0.8f).toInt()
                    val x = (mapImageReceiver.imageX + (mapImageReceiver.imageWidth - w) / 2).toInt()
                    val y = (mapImageReceiver.imageY + (mapImageReceiver.imageHeight / 2 - h) - AutoSizeEtx.dp(16f) * (1f - CubicBezierInterpolator.EASE_OUT_BACK.getInterpolation(mapImageReceiver.currentAlpha))).toInt()
                    drawable.alpha = (255 * MathUtils2.clamp(1F, mapImageReceiver.currentAlpha * 5)).toInt()
                    drawable.setBounds(x, y, x + w, y + h)
                    drawable.draw(canvas)
                    // Redraws are requested until the map has fully faded in, which drives the
                    // pin's drop, and the early return leaves out the avatar.
                    if (mapImageReceiver.currentAlpha < 1f) {
                        invalidate()
                    }
                    return
                }
            }
        }
        drawLiveLocationAvatar(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // The map fills the measured view with 6 dp corners, and these coordinates are the ones
        // both overlays center on.
        mapImageReceiver.setImageCoords(0F, 0F, measuredWidth.toFloat(), measuredHeight.toFloat())
        mapImageReceiver.setRoundRadius(AutoSizeEtx.dp(6f))

    }

}
