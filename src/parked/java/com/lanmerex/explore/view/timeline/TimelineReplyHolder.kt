/*
 * Shows a linked message as a reply block inside a timeline item. The block's ViewStub is inflated
 * on the first bind and its binding is reused after that. bind fills in the avatar, the name with
 * its badge, the date and the text, then populateContent picks one content view for the message
 * from seven slots. Each slot view is created once, kept in contentViews, and placed in the
 * binding's content container in slot order. A null or non-linked message hides the whole block,
 * and refreshLoading does nothing until bind has inflated the stub.
 */
package com.lanmerex.explore.view.timeline

import android.annotation.SuppressLint
import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.tabs.LinkedMessageObject
import app.timeline.contact.TimelineContactView
import app.timeline.contact.TimelineMapView
import app.timeline.contact.TimelineMusicView
import com.lanmerex.common.AutoSizeEtx.dp
import com.lanmerex.common.AutoSizeEtx.dpf2
import com.lanmerex.language.TranslationController
import skininflater.LayoutInflation
import skinwidget.SkinnableTextView
import org.telegram.group.R
import org.telegram.messenger.Emoji
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.messenger.regular.databinding.StubTimelineReplyBinding
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.Components.Premium.PremiumGradient
import org.telegram.ui.PhotoViewer

/**
 * One holder wraps one ViewStub, so each timeline item needs its own holder.
 */
class TimelineReplyHolder(private val viewStub: ViewStub) {

    /**
     * Slot views indexed by slot number, each null until its slot first accepts a message. Indices
     * 0–5 hold typed views and index 6 holds the unsupported-content text.
     */
    private val contentViews = arrayOfNulls<View>(7)
    /**
     * Stays null until bind inflates the stub; refreshLoading and the hide path test this before
     * touching views.
     */
    private var binding: StubTimelineReplyBinding? = null

    init {
        // Set before any inflate, because the stub inflates whatever layoutResource holds at that
        // moment.
        viewStub.layoutResource = R.layout.stub_timeline_reply
    }

    /**
     * Slots 0–5 each accept a fixed set of message.type values, and no value appears in two of
     * them. Any other index accepts everything. Example: type 14 matches slot 1, while type 7
     * matches none of 0–5 and falls through to slot 6.
     */
    private fun isTypeAllowedForSlot(slotIndex: Int, message: LinkedMessageObject): Boolean {
        return when (slotIndex) {
            0 -> message.type == 9
            1 -> message.type == 2 || message.type == 14
            2 -> message.type == 12
            3 -> message.type == 4
            4 -> message.type == 5
            5 -> message.type == 0 || message.type == 1 || message.type == 3
            // The last slot is the fallback for unsupported content
            else -> true
        }
    }

    @SuppressLint("SetTextI18n")
    private fun bindName(binding: StubTimelineReplyBinding, message: LinkedMessageObject) {
        val currentAccount = UserConfig.selectedAccount
        val chat = message.fromChat
        val user = message.fromUser

        var timelineName: CharSequence? = null
        if (chat != null) {
            timelineName = chat.title
            if (chat.verified) {
                binding.timelineReplyNameState.showVerifiedIcon()
                binding.timelineReplyNameState.visibility = View.VISIBLE
            } else {
                binding.timelineReplyNameState.visibility = View.GONE
            }
        } else if (user != null) {
            timelineName = when {
                UserObject.isReplyUser(user) -> LocaleController.getString("RepliesTitle", R.string.RepliesTitle)
                UserObject.isUserSelf(user) -> LocaleController.getString("FromYou", R.string.FromYou)
                else -> UserObject.getUserName(user)
            }
            if (user.verified) {
                binding.timelineReplyNameState.showVerifiedIcon()
                binding.timelineReplyNameState.visibility = View.VISIBLE
            } else if (MessagesController.getInstance(currentAccount).isPremiumUser(user)) {
                // The current account's own user and a user with id 0 get no premium badge, even
                // when premium.
                if (UserConfig.getInstance(currentAccount).clientUserId == user.id || user.id == 0L) {
                    binding.timelineReplyNameState.visibility = View.GONE
                } else {
                    val emojiDocumentId = UserObject.getEmojiStatusDocumentId(user)
                    // A custom emoji status wins; the mini premium star is drawn only when the
                    // user has none.
                    if (emojiDocumentId != null) {
                        binding.timelineReplyNameState.setEmojiStatus(emojiDocumentId)
                    } else {
                        binding.timelineReplyNameState.setEmojiStatus(PremiumGradient.getInstance().premiumStarDrawableMini)
                    }
                    binding.timelineReplyNameState.visibility = View.VISIBLE
                }
            } else {
                binding.timelineReplyNameState.visibility = View.GONE
            }
        } else {
            binding.timelineReplyNameState.visibility = View.GONE
        }

        // Newlines are flattened only when the name is a plain String, so styled names keep their
        // line breaks. Emoji are sized from the name view's own font metrics.
        val timelineFormattedName = Emoji.replaceEmoji(
            if (timelineName is String) timelineName.replace('\n', ' ') else timelineName,
            binding.timelineReplyName.paint.fontMetricsInt,
            false
        )

        binding.timelineReplyName.text = timelineFormattedName
    }


    @SuppressLint("SetTextI18n")
    private fun populateContent(
        message: LinkedMessageObject?,
        host: ParentHost?,
        binding: StubTimelineReplyBinding
    ) {
        val context = binding.root.context
        // Only the first slot that accepts the message is shown
        var invisible = true
        // Position in the container, counting every slot view created so far
        var slotIndex = 0
        // All seven slots are visited on every call, so a view shown for the previous message is
        // hidden when another slot wins. Example: slots 1 and 5 exist and a slot 3 message
        // arrives. Slot 1 is hidden and counted, so slot 3 is created at container index 1, ahead
        // of slot 5.
        contentViews.forEachIndexed { index, contentView ->
            var view = contentView
            // Once an earlier slot has claimed the message, later slots are hidden even if they
            // would accept it. This is why the catch-all slot 6 shows only when none of slots 0–5
            // matched.
            if (invisible && message != null && isTypeAllowedForSlot(index, message)) {
                when (index) {
                    0 -> {
                        if (view == null) {
                            view = TimelineTextView(context)
                            view.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpf2(12f))
                            view.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpf2(10f))
                            view.setMaxWidth(dp(213f))
                            contentViews[index] = view
                            // Inserting at slotIndex rather than appending keeps slot views in
                            // slot order inside the container, whichever slot happens to be
                            // created first.
                            binding.timelineReplyContentContainer.addView(
                                view, slotIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )

                            LayoutInflation.attachInflater(LayoutInflater.from(context), view)
                        }
                        view.visibility = View.VISIBLE
                        (view as TimelineTextView).setMessageObject(message)
                        invisible = false
                    }

                    1 -> {
                        if (view == null) {
                            view = TimelineMusicView(context)
                            view.setBgWidth(196)
                            view.setIconSize(34)
                            view.setMusicTimeSize(10)
                            view.setMusicTitleSize(12)
                            view.setSeekBarHeightDp(34f)
                            contentViews[index] = view
                            binding.timelineReplyContentContainer.addView(
                                view, slotIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )

                            LayoutInflation.attachInflater(LayoutInflater.from(context), view)
                        }
                        view.visibility = View.VISIBLE
                        (view as TimelineMusicView).bindMusic(message)
                        invisible = false
                    }

                    2 -> {
                        if (view == null) {
                            // The contact and map views are not passed to
                            // LayoutInflation.attachInflater, unlike the other created slot views.
                            view = TimelineContactView(context)
                            view.setAvatarSize(24)
                            view.setContactTitleSize(12)
                            view.setPhoneNumberSize(10)
                            view.setViewContactSize(width = 184, height = 28, textSize = 10)
                            view.setBgWidth(207)

                            contentViews[index] = view
                            binding.timelineReplyContentContainer.addView(
                                view, slotIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                        }
                        view.visibility = View.VISIBLE
                        (view as TimelineContactView).bind(message)
                        invisible = false
                    }

                    3 -> {
                        if (view == null) {
                            view = TimelineMapView(context)
                            view.setMapAddressSize(10)
                            view.setMapTitleSize(12)
                            view.setMapWidth(204)
                            contentViews[index] = view
                            binding.timelineReplyContentContainer.addView(
                                view, slotIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                        }
                        view.visibility = View.VISIBLE
                        (view as TimelineMapView).bind(message)
                        invisible = false
                    }

                    4 -> {
                        if (view == null) {
                            view = TimelineVideoView(context)
                            view.setBgShadowPadding(dp(3f))
                            view.setVideoSize(dp(194f))
                            view.setCornerRadius(dpf2(10f))
                            contentViews[index] = view
                            binding.timelineReplyContentContainer.addView(
                                view, slotIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )

                            LayoutInflation.attachInflater(LayoutInflater.from(context), view)
                        }
                        view.visibility = View.VISIBLE
                        (view as TimelineVideoView).setMessageObject(message)
                        invisible = false
                    }

                    5 -> {
                        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                        if (view == null) {
                            view = TimelineMediaView(context)
                            contentViews[index] = view
                            binding.timelineReplyContentContainer.addView(
                                view, slotIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )

                            LayoutInflation.attachInflater(LayoutInflater.from(context), view)
                        }
                        view.visibility = View.VISIBLE
                        (view as TimelineMediaView).messageObject = message
                        // A null host clears the listener, so a reused media view never opens the
                        // viewer with a host from an earlier bind.
                        if (host == null) {
                            view.setOnMessageClickListener(null)
                        } else {
                            view.setOnMessageClickListener(object :
                                TimelineMediaView.MessageClickListener {
                                override fun onMessageClick(
                                    view: TimelineMediaView,
                                    parentMessageObjet: LinkedMessageObject,
                                    messageObject: LinkedMessageObject
                                ) {
                                    // Taps on stickers and animated stickers are ignored and open
                                    // nothing.
                                    if (messageObject.isSticker || messageObject.isAnimatedSticker) return
                                    // The viewer's parent activity and tips container are set from
                                    // the host before openPhoto, on every tap.
                                    PhotoViewer.getInstance()
                                        .setParentActivity(host.getParentActivity())
                                    PhotoViewer.getInstance()
                                        .setParentTipsContainer(host.getTipsContainer())

                                    // A grouped message opens its whole group; a single message
                                    // opens a list holding only the parent.
                                    val msgList: ArrayList<MessageObject> = if (parentMessageObjet.groupedMessages.isEmpty()) arrayListOf(
                                        parentMessageObjet
                                    ) else ArrayList(parentMessageObjet.groupedMessages)
                                    // The tapped message's position in that list becomes the start
                                    // index. Example: the second of three grouped items gives 1,
                                    // and a message not in the list gives 0.
                                    val currentIndex =
                                        msgList.indexOf(messageObject).takeIf { it >= 0 }
                                            ?: 0
                                    PhotoViewer.getInstance().openPhoto(
                                        msgList,
                                        currentIndex,
                                        0L,
                                        0L,
                                        0L,
                                        PhotoOpenListener(view, host)
                                    )
                                }
                            })
                        }
                        invisible = false
                    }

                    else -> {
                        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
                        if (view == null) {
                            // The fallback text view gets 16dp start and end margins and 8dp top
                            // and bottom margins. It is added without new params, so these are the
                            // ones it keeps.
                            view = UnsupportedTextView(context)
                            val view = view
                            val layoutParams = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply {
                                marginStart = dp(16f)
                                marginEnd = marginStart
                                topMargin = dp(8f)
                                bottomMargin = topMargin
                            }

                            view.layoutParams = layoutParams
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpf2(14f))
                            // This gray is only the starting color; UnsupportedTextView.applySkin
                            // replaces it with the chats_message color whenever a skin is applied.
                            view.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteGrayText2))
                            view.text = LocaleController.getString(
                                "TimelineUnsupported",
                                R.string.TimelineUnsupported
                            )
                            contentViews[index] = view
                            binding.timelineReplyContentContainer.addView(view, slotIndex)

                            LayoutInflation.attachInflater(LayoutInflater.from(context), view)
                        }
                        view.visibility = View.VISIBLE
                        invisible = false
                    }
                }
            } else {
                // Hidden views stay in the container and in contentViews so a later message can
                // reuse them.
                view?.visibility = View.GONE
            }
            // Counts created slots, hidden ones included, so the next new view's insertion index
            // matches its slot order.
            if (view != null) {
                slotIndex++
            }
        }
    }

    /**
     * The text, avatar and name are rebound on every call, while the content slots are chosen by
     * populateContent.
     */
    fun bind(message: MessageObject?, host: ParentHost?) {
        val linkedMessage = message as? LinkedMessageObject
        // Null and non-linked messages hide the block if it was ever inflated, and return without
        // inflating it.
        val binding = if (linkedMessage == null) {
            binding?.root?.visibility = View.GONE
            return
        } else {
            // The stub is inflated only when no cached binding exists. The text sizes and the
            // measure listener set here therefore apply once for the life of the holder.
            binding ?: StubTimelineReplyBinding.bind(viewStub.inflate()).apply {
                root.setBackgroundResource(R.color.graySection)

                timelineReplyText.contentView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, dpf2(12f)
                )
                timelineReplyText.siteNameView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, dpf2(10f)
                )
                timelineReplyText.linkDescriptionView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, dpf2(10f)
                )
                val inflated = this
                // After the text finishes measuring, the content container sits directly under the
                // header when the text is gone or folded outside its bar. Otherwise it gets a 12dp
                // top margin.
                timelineReplyText.setOnMeasureCompleteListener(
                    object : TimelineTextContentView.OnMeasureCompleteListener {
                        override fun onComplete() {
                            val lp = inflated.timelineReplyContentContainer.layoutParams
                            if (lp !is ViewGroup.MarginLayoutParams) return

                            if (inflated.timelineReplyText.visibility == View.GONE || inflated.timelineReplyText.isFoldedOutsideBar) {
                                lp.topMargin = 0
                            } else {
                                lp.topMargin = dp(12f)
                            }
                        }
                    }
                )

                // Caching the binding here keeps later binds from inflating the stub again.
                binding = this
            }
        }

        binding.timelineReplyAvatar.setShowMessage(linkedMessage)
        bindName(binding, linkedMessage)
        val formattedDate = LocaleController.formatTimelineData(linkedMessage.messageOwner.date)
        binding.timelineReplyDesc.text = formattedDate
        binding.timelineReplyText.bindMessage(linkedMessage, false, false)
        // The loading state follows whether the timeline translator can translate this message.
        binding.timelineReplyText.showLoading =
            TranslationController.getDefaultInstance().timelineTranslator.canTranslateMessage(
                linkedMessage
            )
        // Any exception thrown while choosing or binding a slot view is caught and dropped. The
        // header stays bound and the block still becomes visible below.
        runCatching {
            populateContent(linkedMessage, host, binding)
        }
        binding.root.visibility = View.VISIBLE
    }

    /**
     * Rebinds only the text, with the third bindMessage flag set to true, and recomputes the
     * loading state. Calls made before the first bind, or with a non-linked message, do nothing.
     */
    fun refreshLoading(messageObject: MessageObject) {
        val timelineMessageObject = messageObject as? LinkedMessageObject ?: return
        binding?.apply {
            timelineReplyText.bindMessage(timelineMessageObject, false, true)
            timelineReplyText.showLoading =
                TranslationController.getDefaultInstance().timelineTranslator.canTranslateMessage(
                    timelineMessageObject
                )
        }
    }

    /**
     * Keeps a reference to its context so the color can be looked up again each time a skin is
     * applied.
     */
    private class UnsupportedTextView(private val ctx: Context) : SkinnableTextView(ctx) {
        override fun applySkin() {
            super.applySkin()
            setTextColor(ContextCompat.getColor(ctx, R.color.chats_message))
        }
    }

    /**
     * Supplied by the caller of bind. A null host leaves the media slot without a tap action, and
     * a non-null one provides the activity and tips container for the photo viewer.
     */
    interface ParentHost {
        fun getParentActivity(): BaseFragment
        fun getTipsContainer(): FrameLayout
        fun getAnchorView(): View
    }
}
