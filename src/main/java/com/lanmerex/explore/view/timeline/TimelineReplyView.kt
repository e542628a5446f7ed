/*
 * Shows a preview of a forwarded message inside a timeline item, inflating a ViewStub only once a
 * ForwardMessageObject is first bound. bind fills the header (avatar, sender name with badge,
 * date, text) and then asks bindContent to pick at most one content view from seven lazily created
 * slots, hiding the rest. updateTextState refreshes only the text part and does nothing until bind
 * has inflated the stub. Taps on media go through ReplyMessageClickListener to PhotoViewer, whose
 * provider reports where the tapped image sits on screen.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.explore.timeline.ContactTimelineView
import app.explore.timeline.MapTimelineView
import app.explore.timeline.TimelineVoiceView
import app.tabs.ForwardMessageObject
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.language.TranslationManager
import app.ui2.SkinHelper
import org.telegram.group.R
import org.telegram.messenger.Emoji
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.messenger.regular.databinding.StubTimelineReplyBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.Premium.PremiumGradient
import org.telegram.ui.PhotoViewer
import skin.widget.OptionTextView

/**
 * Owns one ViewStub, which can be inflated only once. The resulting binding is cached in binding
 * and reused by every later bind and updateTextState call.
 */
class TimelineReplyView(private val viewStub: ViewStub) {

    companion object

    private var binding: StubTimelineReplyBinding? = null
    /**
     * Seven content slots, one per index tested in isTypeVisible, each created on first need and
     * kept for reuse. Index 6 holds the fallback text view built in the else branch of
     * bindContent.
     */
    private val views = arrayOfNulls<View>(7)

    /**
     * Supplies the fragment, parent view and tips container that the media click path hands to
     * PhotoViewer.
     */
    interface TimelineHost {
        fun getParentActivity(): BaseFragment?
        fun getParentView(): View?
        fun getTipsContainer(): FrameLayout
    }

    init {
        // Set before any inflate call, because bind inflates the stub with no layout argument and
        // relies on this resource.
        viewStub.layoutResource = R.layout.stub_timeline_reply
    }

    /**
     * Maps a slot index to a test on the message type. Any other index, including the fallback
     * slot 6, returns true, so the fallback is bound whenever no earlier slot matched. For
     * example, a message of TYPE_VOICE fails slot 0 and matches slot 1, and the later slots are
     * then skipped.
     */
    private fun isTypeVisible(type: Int, data: MessageObject): Boolean {
        return when (type) {
            0 -> data.type == 9
            1 -> data.type == MessageObject.TYPE_VOICE || data.type == 14
            2 -> data.type == MessageObject.TYPE_CONTACT
            3 -> data.type == MessageObject.TYPE_GEO
            4 -> data.type == 5
            5 -> data.type == MessageObject.TYPE_TEXT || data.type == MessageObject.TYPE_PHOTO || data.type == MessageObject.TYPE_VIDEO
            else -> true
        }
    }

    /**
     * Null or non-forward data hides the root if it was already inflated and otherwise leaves the
     * stub untouched, so plain messages never pay for inflation.
     */
    fun bind(data: MessageObject?, host: TimelineHost?) {
        var view = binding

        if (data !is ForwardMessageObject) {
            view?.root?.visibility = View.GONE
            return
        }

        // First forward message only: inflates the stub, applies text sizes in pixels scaled
        // through AutoSizeEtx and stores the binding so the stub is never inflated twice.
        if (view == null) {
            view = StubTimelineReplyBinding.bind(viewStub.inflate())
            view.root.setBackgroundResource(R.color.graySection)
            view.timelineReplyText.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
            view.timelineReplyText.getSiteNameViewValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(10f))
            view.timelineReplyText.getLinkDescriptionViewValue().setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(10f))
            // After the reply text measures itself, the listener recomputes the content
            // container's top margin from the text's visibility and fold state.
            view.timelineReplyText.onMeasureCompleteListener = ReplyLayoutListener(view)
            binding = view
        }

        view.timelineReplyAvatar.setShowMessage(data)
        bindSenderName(view, data)
        view.timelineReplyDesc.text = LocaleController.formatTimelineData(data.messageOwner.date)
        view.timelineReplyText.bindContent(data, false, false)
        view.timelineReplyText.showLoading = TranslationManager.getInstance().summaryHelper
            .isTimelineEnabled(data)
        try {
            bindContent(data, host, view)
        } catch (e: Throwable) {
            // Content views are optional; the reply header is still shown
        }
        // The root becomes visible only after header and content are bound, even when bindContent
        // threw.
        view.root.visibility = View.VISIBLE
    }

    /**
     * A chat sender takes precedence over a user sender. A verified badge wins over the premium
     * badge, and with neither sender the name is null and the badge is hidden.
     */
    private fun bindSenderName(view: StubTimelineReplyBinding, data: ForwardMessageObject) {
        val currentAccount = UserConfig.selectedAccount
        val group = data.fromChat
        val user = data.fromUser
        var senderName: String?
        if (group != null) {
            senderName = group.title
            if (group.verified) {
                view.timelineReplyNameState.showVerifiedBadge()
                view.timelineReplyNameState.visibility = View.VISIBLE
            } else {
                view.timelineReplyNameState.visibility = View.GONE
            }

        } else if (user != null) {
            // Two special users get localized titles instead of their own names.
            senderName = if (UserObject.isReplyUser(user)) {
                LocaleController.getString("RepliesTitle", R.string.RepliesTitle)
            } else if (UserObject.isUserSelf(user)) {
                LocaleController.getString("FromYou", R.string.FromYou)
            } else {
                UserObject.getUserName(user)
            }
            if (user.verified) {
                view.timelineReplyNameState.showVerifiedBadge()
                view.timelineReplyNameState.visibility = View.VISIBLE
            } else if (MessagesController.getInstance(currentAccount).isPremiumUser(user)) {
                val clientUserId = UserConfig.getInstance(currentAccount).clientUserId
                if (clientUserId != user.id && user.id != 0L) {
                    val emojiStatus = UserObject.getEmojiStatusDocumentId(user)
                    if (emojiStatus != null) {
                        view.timelineReplyNameState.setEmojiStatus(emojiStatus)
                    } else {
                        view.timelineReplyNameState.setEmojiStatus(PremiumGradient.getInstance().premiumStarDrawableMini)
                    }
                    view.timelineReplyNameState.visibility = View.VISIBLE
                } else {
                    view.timelineReplyNameState.visibility = View.GONE
                }
            } else {
                view.timelineReplyNameState.visibility = View.GONE
            }
        } else {
            view.timelineReplyNameState.visibility = View.GONE
            senderName = null
        }

        // Newlines become spaces so the name stays on one line, then emoji are replaced using the
        // name view's own font metrics so they match its text height.
        val text = Emoji.replaceEmoji(
            senderName?.replace('\n', ' '),
            view.timelineReplyName.paint.fontMetricsInt,
            false
        )
        view.timelineReplyName.text = text
    }

    /**
     * Walks all seven slots in order. position counts the slots that already exist, visible or
     * not, so a newly created view is inserted after the earlier ones and container children stay
     * in slot order.
     */
    private fun bindContent(
        data: ForwardMessageObject?,
        callback: TimelineHost?,
        binding: StubTimelineReplyBinding
    ) {
        val context = binding.root.context
        var position = 0
        // Acts as a "nothing bound yet" flag. The first slot that binds sets it to false, so every
        // later slot goes to the hide branch and at most one slot is bound per pass.
        var hasIntrinsicSize = true

        for (index in views.indices) {
            var child = views[index]
            if (hasIntrinsicSize && data != null && isTypeVisible(index, data)) {
                when (index) {
                    // Slot 0 holds a document preview capped at 213dp wide. The skin is applied
                    // once, right after the view is created and added.
                    0 -> {
                        if (child == null) {
                            child = DocumentMessageView(context)
                            child.titleView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                AutoSizeEtx.dpf2(12f)
                            )
                            child.subtitleView.setTextSize(
                                TypedValue.COMPLEX_UNIT_PX,
                                AutoSizeEtx.dpf2(10f)
                            )
                            child.maxWidth = AutoSizeEtx.dp(213f)
                            views[index] = child
                            binding.timelineReplyContentContainer.addView(
                                child,
                                position,
                                ViewGroup.LayoutParams(-2, -2)
                            )
                            SkinHelper.applySkinTo(LayoutInflater.from(context), child)
                        }
                        (child as DocumentMessageView).messageObject = data
                        hasIntrinsicSize = false
                    }

                    // Voice slot. Its sizes are plain numbers passed to TimelineVoiceView, and the
                    // view is forced visible on reuse because an earlier pass may have hidden it.
                    1 -> {
                        if (child == null) {
                            val timelineVoiceView = TimelineVoiceView(context)
                            timelineVoiceView.setBgWidth(196)
                            timelineVoiceView.setIconSize(34)
                            timelineVoiceView.setMusicTimeSize(10)
                            timelineVoiceView.setMusicTitleSize(12)
                            timelineVoiceView.seekBarHeightDp = 34f
                            views[index] = timelineVoiceView
                            binding.timelineReplyContentContainer.addView(
                                timelineVoiceView,
                                position,
                                ViewGroup.LayoutParams(-2, -2)
                            )
                            SkinHelper.applySkinTo(LayoutInflater.from(context), timelineVoiceView)
                            child = timelineVoiceView
                        }
                        (child as TimelineVoiceView).visibility = View.VISIBLE
                        child.bindMessage(data)
                        hasIntrinsicSize = false
                    }

                    // Contact slot. It is forced visible on reuse for the same reason as the voice
                    // slot and is not skinned when created.
                    2 -> {
                        if (child == null) {
                            val contactTimelineView = ContactTimelineView(context)
                            contactTimelineView.setAvatarSize(24)
                            contactTimelineView.setContactTitleSize(12)
                            contactTimelineView.setPhoneNumberSize(10)
                            contactTimelineView.setContactViewSize(184, 28, 10)
                            contactTimelineView.setBgWidth(207)
                            views[index] = contactTimelineView
                            binding.timelineReplyContentContainer.addView(
                                contactTimelineView,
                                position,
                                ViewGroup.LayoutParams(-2, -2)
                            )
                            child = contactTimelineView
                        }
                        (child as ContactTimelineView).visibility = View.VISIBLE
                        child.bindMessage(data)
                        hasIntrinsicSize = false
                    }

                    // Map slot. Like the contact slot, it is sized at creation and re-shown on
                    // every bind.
                    3 -> {
                        if (child == null) {
                            val mapTimelineView = MapTimelineView(context)
                            mapTimelineView.setMapAddressSize(10)
                            mapTimelineView.setMapTitleSize(12)
                            mapTimelineView.setMapWidth(204)
                            views[index] = mapTimelineView
                            binding.timelineReplyContentContainer.addView(
                                mapTimelineView,
                                position,
                                ViewGroup.LayoutParams(-2, -2)
                            )
                            child = mapTimelineView
                        }
                        (child as MapTimelineView).visibility = View.VISIBLE
                        child.bindMessage(data)
                        hasIntrinsicSize = false
                    }

                    // Round video slot, whose video size and shadow padding are converted from dp
                    // when the view is created.
                    4 -> {
                        if (child == null) {
                            child = RoundVideoPreview(context)
                            child.bgShadowPadding = AutoSizeEtx.dp(3f)
                            child.videoSize = AutoSizeEtx.dp(194f)
                            child.setTextSize(AutoSizeEtx.dpf2(10f))
                            views[index] = child
                            binding.timelineReplyContentContainer.addView(
                                child,
                                position,
                                ViewGroup.LayoutParams(-2, -2)
                            )
                            SkinHelper.applySkinTo(LayoutInflater.from(context), child)
                        }
                        (child as RoundVideoPreview).messageObject = data
                        hasIntrinsicSize = false
                    }

                    // Text, photo and video messages share this media slot.
                    5 -> {
                        if (child == null) {
                            child = TimelineMediaView(context)
                            views[index] = child
                            binding.timelineReplyContentContainer.addView(
                                child,
                                position,
                                ViewGroup.LayoutParams(-2, -2)
                            )
                            SkinHelper.applySkinTo(LayoutInflater.from(context), child)
                        }
                        (child as TimelineMediaView).visibility = View.VISIBLE
                        child.setMessageObject(data)
                        // A null host clears the listener, so a reused view never keeps a previous
                        // host's click handling.
                        if (callback == null) {
                            child.onMessageClickListener = null
                        } else {
                            child.onMessageClickListener = ReplyMessageClickListener(callback)
                        }
                        hasIntrinsicSize = false
                    }

                    else -> {
                        // Fallback slot showing a fixed "unsupported" string. It is added without
                        // explicit params, so it keeps the LinearLayout params with 16dp side and
                        // 8dp vertical margins set just before.
                        if (child == null) {
                            child = ReplyTextView(context)
                            val textLayoutParams = LinearLayout.LayoutParams(-2, -2)
                            textLayoutParams.marginStart = AutoSizeEtx.dp(16f)
                            textLayoutParams.marginEnd = textLayoutParams.marginStart
                            textLayoutParams.topMargin = AutoSizeEtx.dp(8f)
                            textLayoutParams.bottomMargin = textLayoutParams.topMargin
                            child.layoutParams = textLayoutParams
                            child.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
                            child.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    R.color.windowBackgroundWhiteGrayText2
                                )
                            )
                            child.setText(LocaleController.getString("TimelineUnsupported", R.string.TimelineUnsupported))
                            views[index] = child
                            binding.timelineReplyContentContainer.addView(
                                child,
                                position
                            )
                            SkinHelper.applySkinTo(LayoutInflater.from(context), child)
                        }
                        child?.visibility = View.VISIBLE
                        hasIntrinsicSize = false
                    }
                }
            } else if (child != null) {
                child.visibility = View.GONE
            }
            // Hidden slots still occupy an index in the container, so they count toward position.
            // For example, with slot 5 already created, a first document message inserts slot 0 at
            // index 0, and the media view moves to index 1.
            if (child != null) {
                position++
            }
        }
    }

    /**
     * Refreshes only the reply text and its loading flag for the same kind of message bind
     * accepts. It returns early for non-forward messages or before the first bind, and passes true
     * as the last bindContent argument where bind passes false.
     */
    fun updateTextState(messageObject: MessageObject) {
        if (messageObject !is ForwardMessageObject) {
            return
        }
        val view = binding ?: return
        view.timelineReplyText.bindContent(messageObject, false, true)
        view.timelineReplyText.showLoading = TranslationManager.getInstance().summaryHelper
            .isTimelineEnabled(messageObject)
    }

    /**
     * Sets the message text color again after every skin application, so the fallback text uses
     * that color rather than the gray it starts with.
     */
    private class ReplyTextView(context: Context) : OptionTextView(context) {
        override fun applySkin() {
            super.applySkin()
            setTextColor(ContextCompat.getColor(context, R.color.chats_message))
        }
    }

    /**
     * Keeps a 12dp gap between the text and the content container only when the text is visible
     * and not folded. Otherwise the margin is 0, so the content sits directly under the header.
     */
    private class ReplyLayoutListener(
        private val binding: StubTimelineReplyBinding
    ) : TimelineTextContentView.OnMeasureCompleteListener {
        override fun onComplete() {
            val layoutParams = binding.timelineReplyContentContainer.layoutParams
            // Without margin-capable params there is no top margin to adjust, so nothing changes.
            if (layoutParams !is ViewGroup.MarginLayoutParams) {
                return
            }
            if (binding.timelineReplyText.visibility != View.GONE && !binding.timelineReplyText.isFolded()) {
                layoutParams.topMargin = AutoSizeEtx.dp(12f)
            } else {
                layoutParams.topMargin = 0
            }
        }
    }

    private class ReplyMessageClickListener(
        private val callback: TimelineHost
    ) : TimelineMediaView.OnMessageClickListener {
        override fun onMessageClick(
            view: TimelineMediaView,
            parentMessageObjet: ForwardMessageObject,
            messageObject: ForwardMessageObject
        ) {
            // Taps on stickers and animated stickers do nothing here.
            if (messageObject.isSticker || messageObject.isAnimatedSticker) {
                return
            }

            // The parent activity and tips container are set before openPhoto, so the viewer opens
            // against the current host.
            PhotoViewer.getInstance().setParentActivity(callback.getParentActivity())
            PhotoViewer.getInstance().setParentTipsContainer(callback.getTipsContainer())

            // A grouped message opens its children as a gallery; a single message opens a one-item
            // list. The children are copied into a new list.
            val list = if (parentMessageObjet.children.isEmpty()) {
                arrayListOf<MessageObject>(parentMessageObjet)
            } else {
                ArrayList<MessageObject>(parentMessageObjet.children)
            }

            // The tapped message's place in the gallery sets the start page. For example, the
            // second of three children gives 1. If it is not found, the gallery starts at 0.
            var indexOf = list.indexOf(messageObject)
            if (indexOf < 0) {
                indexOf = 0
            }

            PhotoViewer.getInstance().openPhoto(
                list,
                indexOf,
                0,
                0,
                0,
                ReplyPhotoProvider(view, callback)
            )
        }

        /**
         * Lets PhotoViewer animate from and back to the tapped image. It reports null, and so no
         * position, when the media view is detached or holds no receiver for the requested
         * message.
         */
        private class ReplyPhotoProvider(
            private val view: TimelineMediaView,
            private val callback: TimelineHost
        ) : PhotoViewer.EmptyPhotoViewerProvider() {
            override fun getPlaceForPhoto(
                messageObject: MessageObject?,
                location: TLRPC.FileLocation?,
                index: Int,
                needPreview: Boolean,
                closing: Boolean
            ): PhotoViewer.PlaceProviderObject? {
                if (!view.isAttachedToWindow || messageObject == null) {
                    return null
                }

                val receiver = view.findReceiver(messageObject) ?: return null

                // Window coordinates are taken from the whole TimelineMediaView, not from the
                // receiver inside it.
                val loc = IntArray(2)
                view.getLocationInWindow(loc)

                val providerObject = PhotoViewer.PlaceProviderObject()
                providerObject.viewX = loc[0]
                providerObject.viewY = loc[1]
                providerObject.parentView = callback.getParentView()
                providerObject.animatingImageView = null
                providerObject.imageReceiver = receiver
                // A thumbnail bitmap is attached only when the viewer asks for a preview. The
                // receiver's corner radius is always copied so the animation keeps its rounded
                // corners.
                if (needPreview) {
                    providerObject.thumb = receiver.bitmapSafe
                }
                providerObject.radius = receiver.roundRadius
                return providerObject
            }
        }
    }
}
