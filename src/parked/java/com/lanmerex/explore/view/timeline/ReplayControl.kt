/*
 * Shows a reply preview inside a timeline entry, built from a ViewStub that is inflated on first
 * use. setMessage inflates and configures the stub once and caches the binding. It then fills in
 * the avatar, the name with any badge, the date, the text and the translation-loading state, and
 * finally one content slot. showReplayContent walks a fixed array of slots in index order and
 * shows only the first slot whose type test passes, creating its view lazily and hiding every
 * other slot. updateTextContent refreshes only the text and the loading state, and it does nothing
 * until setMessage has inflated the stub.
 */
package com.lanmerex.explore.view.timeline

import android.graphics.drawable.Drawable
import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.lanmerex.bean.MessageObjectV2
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.language.TranslateServer

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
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

import skin.support.app.SkinCompatDelegate
import skin.support.widget.SkinCompatTextView

class ReplayControl(private val viewStub: ViewStub) {

    /**
     * Slot indices into contentViewArray. Their numeric order is also their priority in
     * showReplayContent, because the first matching slot wins.
     */
    companion object {
        private const val TYPE_FILE = 0

        private const val TYPE_MUSIC = 1

        private const val TYPE_CONTACT = 2

        private const val TYPE_MAP = 3

        private const val TYPE_ROUND = 4

        private const val TYPE_IMAGE = 5

        /**
         * Size of contentViewArray, so slots run from 0 to 6. Index 6 has no named constant: it
         * reaches the else branch of showReplayContent, and enableShowInIndex accepts any message
         * for it.
         */
        private const val TYPE_MAX = 7
    }

    /**
     * Null until setMessage first receives a MessageObjectV2. A ViewStub can be inflated only
     * once, so a non-null binding is what stops a second inflate.
     */
    private var binding: StubTimelineReplyBinding? = null

    // One lazily created content view per slot; the last slot holds the "unsupported" hint.
    private var contentViewArray = arrayOfNulls<View>(TYPE_MAX)

    /**
     * Supplies the fragment, the tips container and the list parent that PhotoViewer needs when an
     * image reply is tapped. A null provider leaves image taps without a listener.
     */
    interface SourceProvider {
        fun getParentActivity(): BaseFragment?
        fun getTipsContainer(): FrameLayout?
        fun getListParentView(): View?
    }

    /**
     * Must be set before viewStub.inflate() runs, because inflate uses this resource.
     */
    init {
        viewStub.layoutResource = R.layout.stub_timeline_reply
    }


    /**
     * A null or non-MessageObjectV2 message hides the already-inflated root. If the stub was never
     * inflated, the call does nothing at all.
     */
    fun setMessage(`object`: MessageObject?, provider: SourceProvider?) {
        if (`object` !is MessageObjectV2) {
            binding?.root?.visibility = View.GONE
            return
        }
        // The apply block runs only on the first successful call. It sets text sizes and the
        // measure listener once, so later messages reuse this setup.
        val binding = binding ?: StubTimelineReplyBinding.bind(viewStub.inflate()).apply {
            root.setBackgroundResource(R.color.bg_timeline_reply)
            this.timelineReplyText.configContent().apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12.0f))
            }
            this.timelineReplyText.configPreviewName().apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(10.0f))
            }
            this.timelineReplyText.configPreviewDescribe().apply {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(10.0f))
            }
            // Called after the text view measures. It removes the gap above the content container
            // when the text is hidden or shows its bar, and otherwise leaves a 12dp top margin.
            // Layout params that are not MarginLayoutParams are left unchanged.
            this.timelineReplyText.setOnMeasureCompleteListener(object : TimelineTextContentView.OnMeasureCompleteListener {
                override fun onComplete() {
                    val lp = timelineReplyContentContainer.layoutParams
                    if (lp !is ViewGroup.MarginLayoutParams) {
                        return
                    }
                    if (timelineReplyText.visibility == View.GONE || timelineReplyText.isShowBar()) {
                        lp.topMargin = 0
                    } else {
                        lp.topMargin = AutoSizeEtx.dp(12.0f)
                    }
                }
            })
            // Inside apply, this is the new binding. Storing it here makes the elvis on the line
            // above skip inflation on every later call.
            this@ReplayControl.binding = this
        }

        binding.timelineReplyAvatar.setShowMessage(`object`)
        showName(binding, `object`)
        binding.timelineReplyDesc.text = LocaleController.formatTimelineData(`object`.messageOwner.date)
        binding.timelineReplyText.setMessageObject(`object`)

        // Despite its name, this holds whether the translate controller is translating this
        // message. The result drives the loading indicator on the text.
        val duration = TranslateServer.getInstance().mTimelineTranslateController.isTranslating(`object`)
        binding.timelineReplyText.setShowLoading(duration)

        // Any exception thrown while binding the content slot is caught and dropped. The root is
        // therefore still made visible, although the slot may be left half bound.
        kotlin.runCatching {
            showReplayContent(`object`, provider, binding)
        }
        binding.root.visibility = View.VISIBLE
    }

    /**
     * Lighter refresh for when only the text or the translation state changed. It returns without
     * effect for non-V2 messages or before setMessage has inflated the stub.
     */
    fun updateTextContent(messageObject: MessageObject) {
        if (messageObject !is MessageObjectV2) {
            return
        }
        val binding = binding ?: return
        binding.timelineReplyText.setMessageObject(messageObject, true)
        val duration = TranslateServer.getInstance().mTimelineTranslateController.isTranslating(messageObject)
        binding.timelineReplyText.setShowLoading(duration)
    }

    /**
     * A chat takes precedence over a user. With neither, the name becomes null and the badge is
     * hidden.
     */
    private fun showName(binding: StubTimelineReplyBinding, v: MessageObjectV2) {
        val currentAccount = UserConfig.selectedAccount
        var nameString: String? = null
        val currentChat = v.getCurrentChat()
        val currentUser = v.getCurrentUser()
        if (currentChat != null) {
            nameString = currentChat.title
            if (currentChat.verified) {
                binding.timelineReplyNameState.setVerified()
                binding.timelineReplyNameState.visibility = View.VISIBLE
            } else {
                binding.timelineReplyNameState.visibility = View.GONE
            }
        } else if (currentUser != null) {
            // The replies user and the current user get localized fixed titles. Any other user
            // shows their user name.
            if (UserObject.isReplyUser(currentUser)) {
                nameString = LocaleController.getString("RepliesTitle", R.string.RepliesTitle)
            } else if (UserObject.isUserSelf(currentUser)) {
                nameString = LocaleController.getString("FromYou", R.string.FromYou)
            } else {
                nameString = UserObject.getUserName(currentUser)
            }
            if (currentUser.verified) {
                binding.timelineReplyNameState.setVerified()
                binding.timelineReplyNameState.visibility = View.VISIBLE
            } else {
                // A premium badge appears only for a non-verified premium user who is neither the
                // signed-in account nor id 0. An emoji status document is preferred, and the mini
                // premium star is used when none is set.
                if (MessagesController.getInstance(currentAccount).isPremiumUser(currentUser)) {
                    val clientUserId = UserConfig.getInstance(currentAccount).clientUserId
                    if (clientUserId != currentUser.id && currentUser.id != 0L) {
                        val emojiDocumentId = UserObject.getEmojiStatusDocumentId(currentUser)
                        if (emojiDocumentId != null) {
                            binding.timelineReplyNameState.setEmojiStatus(emojiDocumentId)
                        } else {
                            val drawable: Drawable = PremiumGradient.getInstance().premiumStarDrawableMini
                            binding.timelineReplyNameState.setEmojiStatus(drawable)
                        }
                        binding.timelineReplyNameState.visibility = View.VISIBLE
                    } else {
                        binding.timelineReplyNameState.visibility = View.GONE
                    }
                } else {
                    binding.timelineReplyNameState.visibility = View.GONE
                }
            }
        } else {
            binding.timelineReplyNameState.visibility = View.GONE
        }

        // Newlines become spaces so a multi-line chat title or user name stays on one line. Emoji
        // replacement is then sized to the name view's font metrics.
        val name = nameString?.replace('\n', ' ')
        val replaceEmoji = Emoji.replaceEmoji(name, binding.timelineReplyName.paint.fontMetricsInt, 0, false)
        binding.timelineReplyName.text = replaceEmoji
    }


    /**
     * addIndex counts the slot views already created at lower indices, so a new view is inserted
     * after them in slot order. For example, if an image view (slot 5) exists at child 0 and a
     * file message arrives, the file view is inserted at 0, and the image view moves to 1, which
     * matches addIndex 1 when slot 5 is reached.
     */
    private fun showReplayContent(
        message: MessageObjectV2?,
        provider: SourceProvider?,
        binding: StubTimelineReplyBinding
    ) {
        val context = binding.root.context
        var addIndex = 0
        // Cleared by the first matching slot, so at most one slot is shown per message. Later
        // slots, including the always-matching fallback, are then hidden.
        var addChild = true
        for (i in contentViewArray.indices) {
            var view = contentViewArray[i]
            // A type 9 message matches slot 0 and is shown, while slots 1 to 6 go GONE. A type 10
            // message matches none of slots 0 to 5, so slot 6 shows the unsupported hint.
            if (addChild && message != null && enableShowInIndex(i, message)) {
                when (i) {
                    TYPE_FILE -> {
                        if (view == null) {
                            view = FileShowView(context)
                            contentViewArray[i] = view
                            view.configName().setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12.0f))
                            view.configDes().setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(10.0f))
                            // Sizes are fixed at creation, so they apply for the lifetime of the
                            // cached view.
                            view.setMaxWidth(AutoSizeEtx.dp(213.0f))
                            binding.timelineReplyContentContainer.addView(
                                view, addIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                            // Registers the new view with the skin library so it follows theme
                            // changes like inflated views do.
                            SkinCompatDelegate.inject(LayoutInflater.from(context), view)
                        }
                        (view as FileShowView).setMessageObject(message)
                        addChild = false
                    }

                    TYPE_MUSIC -> {
                        if (view == null) {
                            view = TimeLineVoiceView(context)
                            // Sizes are passed as plain numbers here, unlike the AutoSizeEtx
                            // conversions used in the other slots. The voice view's setters decide
                            // how to scale them.
                            view.setBgWidth(196)
                            view.setIconSize(34)
                            view.setMusicTimeSize(10)
                            view.setMusicTitleSize(12)
                            view.setSeekBarHeightDp(34f)
                            contentViewArray[i] = view
                            binding.timelineReplyContentContainer.addView(
                                view, addIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                            SkinCompatDelegate.inject(LayoutInflater.from(context), view)
                        }

                        view.visibility = View.VISIBLE
                        (view as TimeLineVoiceView).bindMessageObject(message)
                        addChild = false
                    }

                    TYPE_CONTACT -> {
                        if (view == null) {
                            view = TimeLineContactView(context)
                            view.setAvatarSize(24)
                            view.setContactTitleSize(12)
                            view.setPhoneNumberSize(10)
                            // Sets the contact view's size values: 184 and 28 with size 10,
                            // followed by a background width of 207.
                            view.setViewContactSize(184, 28, 10)
                            view.setBgWidth(207)
                            contentViewArray[i] = view
                            binding.timelineReplyContentContainer.addView(
                                view, addIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                        }
                        view.visibility = View.VISIBLE
                        (view as TimeLineContactView).bindMessageObject(message)
                        addChild = false
                    }

                    TYPE_MAP -> {
                        if (view == null) {
                            view = TimeLineMapView(context)
                            view.setMapAddressSize(10)
                            view.setMapTitleSize(12)
                            view.setMapWidth(204)
                            contentViewArray[i] = view
                            binding.timelineReplyContentContainer.addView(
                                view, addIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                        }
                        view.visibility = View.VISIBLE
                        (view as TimeLineMapView).bindMessageObject(message)
                        addChild = false
                    }

                    TYPE_ROUND -> {
                        if (view == null) {
                            view = RoundVideoView(context)
                            // Shadow padding and video size are converted with AutoSizeEtx before
                            // they are passed in.
                            view.setBgShadowPadding(AutoSizeEtx.dp(3.0f))
                            view.setVideoSize(AutoSizeEtx.dp(194.0f))
                            view.configTimeTextSize(AutoSizeEtx.dpf2(10.0f))
                            contentViewArray[i] = view
                            binding.timelineReplyContentContainer.addView(
                                view, addIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                            SkinCompatDelegate.inject(LayoutInflater.from(context), view)
                        }
                        (view as RoundVideoView).setMessageObject(message)
                        addChild = false
                    }

                    TYPE_IMAGE -> {
                        if (view == null) {
                            view = TimelineMediaView(context)
                            contentViewArray[i] = view
                            binding.timelineReplyContentContainer.addView(
                                view, addIndex, ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                                )
                            )
                            SkinCompatDelegate.inject(LayoutInflater.from(context), view)
                        }
                        (view as TimelineMediaView).setMessageObject(message)

                        // Clears any listener left from an earlier message when no provider is
                        // given, so a reused view cannot open the viewer with stale sources.
                        if (provider == null) {
                            view.setOnMessageClickListener(null)
                        } else {
                            view.setOnMessageClickListener(object : TimelineMediaView.OnMessageClickListener {
                                override fun onClick(
                                    view: TimelineMediaView,
                                    parentMessageObjet: MessageObjectV2,
                                    messageObject: MessageObjectV2
                                ) {
                                    // Sticker and animated sticker items are not opened in the
                                    // photo viewer.
                                    if (messageObject.isSticker() || messageObject.isAnimatedSticker()) {
                                        return
                                    }
                                    PhotoViewer.getInstance().setParentActivity(provider.getParentActivity())
                                    PhotoViewer.getInstance().setParentTipsContainer(provider.getTipsContainer())
                                    val list: ArrayList<MessageObject>
                                    // An ungrouped message opens alone. A grouped message opens
                                    // its whole groupList, so the viewer can page through the
                                    // album.
                                    if (parentMessageObjet.groupList.isEmpty()) {
                                        list = ArrayList()
                                        list.add(parentMessageObjet)
                                    } else {
                                        list = ArrayList(parentMessageObjet.groupList)
                                    }
                                    // If the tapped item is not in the list, indexOf gives -1 and
                                    // the viewer opens at the first item.
                                    var position = list.indexOf(messageObject)
                                    if (position < 0) {
                                        position = 0
                                    }
                                    PhotoViewer.getInstance().openPhoto(list, position,
                                        0, 0, 0,
                                        object : PhotoViewer.EmptyPhotoViewerProvider() {
                                            override fun getPlaceForPhoto(
                                                `object`: MessageObject?,
                                                fileLocation: TLRPC.FileLocation?,
                                                index: Int,
                                                needPreview: Boolean
                                            ): PhotoViewer.PlaceProviderObject? {
                                                // Returning null gives PhotoViewer no on-screen
                                                // position for this item. This happens when the
                                                // media view is detached or does not hold a receiver
                                                // for that message.
                                                if (!view.isAttachedToWindow || `object` == null) {
                                                    return null
                                                }
                                                val imageReceiver = view.findShowImageReceive(`object`)
                                                if (imageReceiver != null) {
                                                    val coordinate = IntArray(2)
                                                    view.getLocationInWindow(coordinate)
                                                    val `object` = PhotoViewer.PlaceProviderObject()
                                                    `object`.viewX = coordinate[0]
                                                    // On SDK levels below 21, the status bar height is
                                                    // subtracted from the window Y coordinate.
                                                    `object`.viewY =
                                                        coordinate[1] - if (Build.VERSION.SDK_INT < 21) AndroidUtilities.statusBarHeight else 0
                                                    `object`.parentView = provider.getListParentView()
                                                    `object`.animatingImageView = null
                                                    `object`.imageReceiver = imageReceiver
                                                    // A thumbnail bitmap is taken from the receiver only
                                                    // when PhotoViewer asks for a preview.
                                                    if (needPreview) {
                                                        `object`.thumb = imageReceiver.bitmapSafe
                                                    }
                                                    `object`.radius = imageReceiver.roundRadius
                                                    return `object`
                                                }
                                                return null
                                            }
                                        })
                                }
                            })
                        }

                        addChild = false
                    }

                    else -> {
                        // Fallback hint for messages no other slot accepts. applySkin re-applies
                        // the grey text color after every skin change, so the theme cannot
                        // override it.
                        if (view == null) {
                            view = object : SkinCompatTextView(context) {
                                override fun applySkin() {
                                    super.applySkin()
                                    setTextColor(ContextCompat.getColor(context, R.color.text_939393))
                                }
                            }
                            val lp = LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            )
                            // The end margin copies the start margin and the bottom margin copies
                            // the top margin, so both pairs stay equal.
                            lp.marginStart = AutoSizeEtx.dp(16.0f)
                            lp.marginEnd = lp.marginStart
                            lp.topMargin = AutoSizeEtx.dp(8.0f)
                            lp.bottomMargin = lp.topMargin
                            view.layoutParams = lp
                            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14.0f))
                            view.setTextColor(ContextCompat.getColor(context, R.color.text_939393))
                            view.text = LocaleController.getString("TimelineUnsupported", R.string.TimelineUnsupported)
                            contentViewArray[i] = view
                            // No layout params are passed here because the view already carries
                            // its LinearLayout params from above.
                            binding.timelineReplyContentContainer.addView(view, addIndex)
                            SkinCompatDelegate.inject(LayoutInflater.from(context), view)
                        }
                        view.visibility = View.VISIBLE
                    }
                }
            } else {
                // Slots that were never created stay null and are skipped. Created slots are
                // hidden rather than removed, so they can be reused.
                if (view != null) {
                    view.visibility = View.GONE
                }
            }
            // Counts every created slot view, hidden or visible, because hidden views still occupy
            // child positions in the container.
            if (view != null) {
                addIndex++
            }
        }
    }

    // Maps each content slot to the message types it can display; the last slot accepts anything.
    private fun enableShowInIndex(index: Int, `object`: MessageObject): Boolean {
        // Compares the message's raw type code against fixed values for each slot. Both 2 and 14
        // go to the music slot, and 0, 1 and 3 go to the image slot. Any index outside 0 to 5
        // falls through to true, which makes slot 6 the catch-all.
        when (index) {
            TYPE_FILE -> {
                return `object`.type == 9
            }

            TYPE_MUSIC -> {
                val type = `object`.type
                return type == 2 || type == 14
            }

            TYPE_CONTACT -> {
                return `object`.type == 12
            }

            TYPE_MAP -> {
                return `object`.type == 4
            }

            TYPE_ROUND -> {
                return `object`.type == 5
            }

            TYPE_IMAGE -> {
                val type = `object`.type
                return type == 0 || type == 1 || type == 3
            }
        }
        return true
    }
}
