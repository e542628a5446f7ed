/*
 * Renders the text part of a timeline post: the caption with emoji, an optional fold/unfold row, a
 * webpage site name and description beside a thin accent bar, and a translation bar. bindContent
 * decides which pieces are visible from a ForwardMessageObject. onMeasure measures twice, first
 * with the caption alone to decide whether the fold row is needed, and onLayout stacks the visible
 * children top to bottom with the same gaps that onMeasure summed. Link, translate and count
 * clicks go through companion functions that receive this view, and translation clicks are handed
 * to TranslateBarClickListener. While showLoading is on, a LoadingDrawable traced along the
 * caption's lines is rebuilt after every layout.
 */
package com.lanmerex.explore.view.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.Layout
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.config.AppConfig
import com.lanmerex.language.TranslationManager

import java.util.Locale

import app.tabs.ForwardMessageObject
import app.translate2.AiTranslationManager
import app.ui2.SkinViewHelper
import paint.PaintHelper

import org.telegram.group.R
import org.telegram.messenger.ChatObject
import org.telegram.messenger.Emoji
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.messenger.browser.Browser
import org.telegram.messenger.regular.databinding.BarTimelineTranslateBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.LinkPath
import org.telegram.ui.Components.LinkSpanDrawable.LinksTextView
import org.telegram.ui.Components.LoadingDrawable
import org.telegram.ui.Components.URLSpanNoUnderline
import org.telegram.ui.ProfileActivity

import skin.support.widget.SkinCompatFrameLayout

/**
 * A frame layout that positions its children by hand in onLayout, and also acts as a
 * FloatShowView.FloatChild that tells its parent where a floating view may sit.
 */
class TimelineTextContentView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : SkinCompatFrameLayout(context, attrs, defStyleAttr), FloatShowView.FloatChild {

    /**
     * Read-only access to the caption view for callers; the backing field stays private so only
     * bindContent and the fold click change its text and line cap.
     */
    val contentView: TextView
        get() = contentText

    private val contentText: TextView
    private val foldButton: TextView
    private val siteNameView: TextView
    private val linkDescriptionView: TextView
    private val barBinding: BarTimelineTranslateBinding
    /**
     * The last value passed to bindContent, even when that value is null. The link, translate and
     * count click handlers read it to find the message they act on.
     */
    private var content: ForwardMessageObject? = null
    /**
     * Recomputed on every onMeasure: true when the caption has more than COLLAPSED_MAX_LINES lines
     * or its last line is ellipsized. It is separate from the bindContent parameter of the same
     * name.
     */
    private var folded = false
    /**
     * True when the caption's last visible line was cut short by maxLines, meaning the text is
     * currently collapsed. It picks the fold button label and what a fold click does.
     */
    private var ellipsized = false

    /**
     * Created only the first time showLoading turns true, so every read of it must be guarded by
     * showLoading or an isInitialized check.
     */
    private lateinit var translationLoadingDrawable: LoadingDrawable
    private lateinit var translationLoadingPath: LinkPath
    var fragment: BaseFragment? = null
    var translateBarClickListener: TranslateBarClickListener? = null
    var onMeasureCompleteListener: OnMeasureCompleteListener? = null

    /**
     * Acts only on a real change. On the first enable it builds the shimmer with this view as its
     * callback, which lets it invalidate the view through verifyDrawable, and tints it with the
     * outgoing link color at 5%, 15%, 10% and 30% alpha. Turning it off lets the drawable play its
     * disappear animation rather than vanish at once.
     */
    var showLoading: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                if (value) {
                    if (!::translationLoadingDrawable.isInitialized) {
                        translationLoadingDrawable = LoadingDrawable()
                        translationLoadingDrawable.callback = this
                        translationLoadingDrawable.setAppearByGradient(true)
                        val color = Theme.getColor(Theme.key_chat_messageLinkOut)
                        translationLoadingDrawable.setColors(
                            Theme.multAlpha(color, 0.05f),
                            Theme.multAlpha(color, 0.15f),
                            Theme.multAlpha(color, 0.1f),
                            Theme.multAlpha(color, 0.3f)
                        )
                        translationLoadingPath = LinkPath()
                        translationLoadingDrawable.usePath(translationLoadingPath)
                        translationLoadingDrawable.setRadiiDp(5f)
                    }
                    // When a layout is pending, onLayout will call updateTranslationLoading
                    // itself, so tracing the current, stale text layout here is skipped.
                    if (!this.isLayoutRequested) {
                        updateTranslationLoading()
                        invalidate()
                    }
                } else if (::translationLoadingDrawable.isInitialized) {
                    translationLoadingDrawable.disappear()
                }
            }
        }

    /**
     * Bounds of the 2dp accent bar at the left of the site name and description. They are set in
     * onLayout and drawn in onDraw.
     */
    private val bgRect = RectF()
    private val cornerRadius = AutoSizeEtx.dp(1f)
    private val bgPaint = PaintHelper.createPaint()

    companion object {
        // Line cap for the collapsed caption. FOLD_ROW_HEIGHT is the fixed 38dp row reserved below
        // the caption whenever the fold button shows, and onMeasure, onLayout and placeFloat all
        // use it.
        private const val COLLAPSED_MAX_LINES = 5
        private val FOLD_ROW_HEIGHT = AutoSizeEtx.dp(38f)

        // Tints the fold icon with chat_outFileInfoText through SRC_IN and sets its bounds 1dp in
        // from the top and bottom, so it draws 2dp shorter than its intrinsic height. It is placed
        // as the right-hand compound drawable.
        private fun applyFoldIcon(view: TextView) {
            val drawable = ContextCompat.getDrawable(view.context, R.drawable.ic_timeline_fold)?.let { source ->
                source.also { icon ->
                    icon.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(view.context, R.color.chat_outFileInfoText),
                        PorterDuff.Mode.SRC_IN
                    )
                    icon.setBounds(
                        0,
                        AutoSizeEtx.dp(1f),
                        icon.intrinsicWidth,
                        icon.intrinsicHeight - AutoSizeEtx.dp(1f)
                    )
                }
            }
            view.setCompoundDrawables(null, null, drawable, null)
        }

        // Redraws the caption once emoji images finish loading, so emoji that were drawn before
        // their images arrived are painted again.
        private fun onEmojiLoaded(view: LinksTextView, id: Int, account: Int, args: Array<Any?>) {
            if (id == NotificationCenter.emojiLoaded) {
                view.invalidate()
            }
        }

        // Resolves the message the link belongs to: the first child of the forward message when it
        // has children, otherwise the forward message itself. Spans other than URLSpanNoUnderline,
        // or a missing binding or fragment, fall back to the span's own click.
        private fun onLinkPressed(self: TimelineTextContentView, view: LinksTextView, span: ClickableSpan) {
            val targetMessage = self.content?.let { forwardMessage ->
                forwardMessage.children.let { children ->
                    if (children.isNotEmpty()) {
                        children.first()
                    } else {
                        forwardMessage
                    }
                }
            }
            val fragment = self.fragment
            if (span !is URLSpanNoUnderline || targetMessage == null || fragment == null) {
                span.onClick(view)
                return
            }

            val url = span.url
            // Links that carry no username go to the span's default click handling.
            val username = Browser.extractUsername(url)
            if (username == null) {
                span.onClick(view)
                return
            }
            val usernameLower = username.lowercase(Locale.getDefault())
            // If the username is neither a public link of the sender chat nor a public username of
            // the sender user, links containing "@" are resolved by name and other links use the
            // default click. Only a link to the sender itself opens its profile directly by id.
            if (!ChatObject.hasPublicLink(targetMessage.fromChat, usernameLower) &&
                !UserObject.hasPublicUsername(targetMessage.fromUser, usernameLower)
            ) {
                if (url.contains("@")) {
                    MessagesController.getInstance(UserConfig.selectedAccount).openByUserName(usernameLower, fragment, 0, null)
                } else {
                    span.onClick(view)
                }
                return
            }

            // A sender user takes precedence over a sender chat. The return in the else branch
            // leaves onLinkPressed entirely, so no profile is presented. For example, a link to
            // @foo posted by user foo opens ProfileActivity with that user's user_id.
            Bundle().apply {
                when {
                    targetMessage.fromUser != null -> putLong("user_id", requireNotNull(targetMessage.fromUser).id)
                    targetMessage.fromChat != null -> putLong("chat_id", requireNotNull(targetMessage.fromChat).id)
                    else -> {
                        span.onClick(view)
                        return
                    }
                }
            }.let { fragment.presentFragment(ProfileActivity(it)) }
        }

        // Ignored until some content has been bound, even when a listener is set.
        private fun onAiCountClicked(self: TimelineTextContentView, view: View) {
            self.content ?: return
            val listener = self.translateBarClickListener ?: return
            listener.onAiCountClick()
        }

        // One button toggles both ways: a caption message that is already translated asks the
        // listener to cancel, otherwise to translate. Without a caption message the click does
        // nothing.
        private fun onTranslateButtonClicked(self: TimelineTextContentView, view: View) {
            val message = self.content?.getCaption()?.second
            if (message == null) {
                // no op
            } else if (message.translated) {
                val listener = self.translateBarClickListener
                listener?.onCancelTranslateClick()
            } else {
                val listener = self.translateBarClickListener
                listener?.onTranslateClick()
            }
        }

        // An ellipsized caption is collapsed, so the click lifts the cap; otherwise it restores
        // the 5-line cap. The next onMeasure recomputes ellipsized and the label. Example: an
        // 8-line caption capped at 5 is ellipsized, so a tap shows all 8 lines. Because 8 is more
        // than 5, folded stays true and the label becomes "Fold".
        private fun onFoldClicked(self: TimelineTextContentView, view: View) {
            if (self.ellipsized) {
                self.contentText.maxLines = Int.MAX_VALUE
            } else {
                self.contentText.maxLines = COLLAPSED_MAX_LINES
            }
        }
    }

    init {
        // onDraw paints the accent bar and the loading shimmer itself, so drawing must not be
        // skipped for this ViewGroup.
        setWillNotDraw(false)

        contentText = LinksTextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            setLinkTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText))
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
            setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))
            ellipsize = TextUtils.TruncateAt.END
            setEnableDrawOffset(false)
            // Link presses are routed to the companion handler together with this view, which
            // supplies the bound content and fragment.
            setOnLinkPressListener { span ->
                onLinkPressed(this@TimelineTextContentView, this, span)
            }

            // The emoji observer is registered only while the text view is attached, so a detached
            // view receives no notifications and the global NotificationCenter drops the delegate
            // when the view detaches.
            val delegate = NotificationCenter.NotificationCenterDelegate { id, account, args ->
                onEmojiLoaded(this@apply, id, account, args)
            }
            addOnAttachStateChangeListener(object : OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    NotificationCenter.getGlobalInstance().addObserver(delegate, NotificationCenter.emojiLoaded)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    NotificationCenter.getGlobalInstance().removeObserver(delegate, NotificationCenter.emojiLoaded)
                }
            })
        }
        addView(contentText)

        // Hidden until onMeasure finds that the caption needs folding.
        foldButton = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            visibility = GONE
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
            setTextColor(ContextCompat.getColor(context, R.color.chat_outFileInfoText))
            // The icon is applied again through the skin hook, so its tint follows the current
            // skin colors.
            SkinViewHelper.attachSkinSupport(this) {
                applyFoldIcon(this)

            }
            setPadding(0, AutoSizeEtx.dp(4f), 0, AutoSizeEtx.dp(4f))
        }
        addView(foldButton)

        // The 8dp start margin leaves room for the 2dp accent bar drawn at x = 0.
        siteNameView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
                it.marginStart = AutoSizeEtx.dp(8f)
            }
            visibility = GONE
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
            setTextColor(ContextCompat.getColor(context, R.color.chat_outFileInfoText))
        }
        addView(siteNameView)

        // Uses the same 8dp start margin as the site name so both line up right of the accent bar.
        linkDescriptionView = TextView(context).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).also {
                it.marginStart = AutoSizeEtx.dp(8f)
            }
            visibility = GONE
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(12f))
            setTextColor(ContextCompat.getColor(context, R.color.chat_outFileInfoText))
            setLinkTextColor(ContextCompat.getColor(context, R.color.chat_messageLinkIn))
        }
        addView(linkDescriptionView)

        // The translation bar is inflated straight into this layout as its last child. Its
        // position comes only from onLayout.
        barBinding = BarTimelineTranslateBinding.inflate(LayoutInflater.from(context), this, true)
        barBinding.barIconAiResult.setImageResource(R.drawable.ai_calibration)
        // The AI result icon is tinted with the tip text's current color so that icon and text
        // match.
        barBinding.barIconAiResult.colorFilter = PorterDuffColorFilter(
            barBinding.barTipsAiResult.currentTextColor,
            PorterDuff.Mode.SRC_IN
        )
        barBinding.barTipsAiResult.setText(LocaleController.getString("AiCalibrationTips", R.string.AiCalibrationTips))
        barBinding.barBtnTranslate.setOnClickListener { view ->
            onTranslateButtonClicked(this, view)
        }
        barBinding.barTipsAiCount.setOnClickListener { view ->
            onAiCountClicked(this, view)
        }
        foldButton.setOnClickListener { view ->
            onFoldClicked(this, view)
        }
    }

    /**
     * When the fold row is shown, the floating view goes at the right end of that row, centered in
     * its 38dp. Otherwise it goes at the bottom right of the caption, but only when the last line
     * runs left to right and leaves more free width than the float needs. Example: a width of 300,
     * a last line of 180 and a float of 100 leave a 120 gap, which is more than 100, so x is 200.
     * Returns false when neither case fits.
     */
    override fun placeFloat(view: View?, index: Int, point: Point): Boolean {
        if (view == null) return false
        if (folded) {
            point.y = contentText.measuredHeight + (FOLD_ROW_HEIGHT - view.measuredHeight) / 2
            point.x = measuredWidth - view.measuredWidth
            return true
        }
        val layout = contentText.layout
        if (contentText.visibility != GONE && layout != null && layout.lineCount > 0 &&
            layout.getParagraphDirection(layout.lineCount - 1) == Layout.DIR_LEFT_TO_RIGHT &&
            measuredWidth - layout.getLineWidth(layout.lineCount - 1) > view.measuredWidth
        ) {
            point.x = measuredWidth - view.measuredWidth
            point.y = contentText.measuredHeight - view.measuredHeight
            return true
        }
        return false
    }

    fun getLinkDescriptionViewValue(): TextView = linkDescriptionView

    /**
     * Reports false whenever the translation bar is visible, whatever onMeasure computed for
     * folded.
     */
    fun isFolded(): Boolean {
        if (barBinding.root.visibility == VISIBLE) {
            return false
        }
        return folded
    }

    fun getSiteNameViewValue(): TextView = siteNameView

    /**
     * Callers reach this only while showLoading is true, which guarantees the drawable exists. The
     * drawable is reset and brought back if it was fading out. The path is then rebuilt from the
     * selection path over the whole caption, so the shimmer covers exactly the laid-out text
     * lines.
     */
    private fun updateTranslationLoading() {
        if (showLoading) {
            translationLoadingDrawable.reset()
            if (translationLoadingDrawable.isDisappeared || translationLoadingDrawable.isDisappearing) {
                translationLoadingDrawable.resetDisappear()
            }
            translationLoadingPath.reset()
            val layout = contentText.layout
            if (layout != null && contentText.visibility != GONE) {
                translationLoadingPath.setCurrentLayout(layout, 0, 0f, 0f)
                layout.getSelectionPath(0, layout.text.length, translationLoadingPath)
                translationLoadingDrawable.updateBounds()
            }
        }
    }

    /**
     * The caption pair holds the text as first and the MessageObject as second. A missing text or
     * message leaves every child as it was and hides the whole view. Only the caption text, site
     * name or description set hasContent; the translation bar alone never makes the view visible.
     */
    fun bindContent(forwardMessage: ForwardMessageObject?, enableTranslation: Boolean, folded: Boolean) {
        val message = forwardMessage?.getCaption()
        val messageObject = message?.second
        var hasContent = false
        if (message == null || messageObject == null) {
            // no op
        } else {
            if (TextUtils.isEmpty(message.first)) {
                contentText.visibility = GONE
            } else {
                hasContent = true
                val textContent = message.first
                val fontMetricsInt = contentText.paint.fontMetricsInt
                // Emoji are sized from the caption paint's font metrics. Animated emoji use the
                // translated entities when the message is translated and has translated text,
                // otherwise the original entities, so entity offsets match the text actually
                // shown.
                var text: CharSequence = Emoji.replaceEmoji(textContent, fontMetricsInt, false)
                val entity = if (messageObject.translated &&
                    messageObject.messageOwner.translatedText != null
                ) {
                    messageObject.messageOwner.translatedText.entities
                } else {
                    messageObject.messageOwner.entities
                }
                text = MessageObject.replaceAnimatedEmoji(text, entity, contentText.paint.fontMetricsInt, false)
                // When the caller passes folded = true, the current maxLines is kept, so an
                // expanded caption stays expanded on rebind. When it passes false, the 5-line cap
                // is restored.
                if (!folded) {
                    contentText.maxLines = COLLAPSED_MAX_LINES
                }
                contentText.visibility = VISIBLE
                contentText.text = text
            }
            // Restricted messages never show webpage details, even if their media carries them.
            if (!messageObject.isRestrictedMessage) {
                val media = MessageObject.getMedia(messageObject.messageOwner)
                val webpage = media?.webpage
                // Only a fully loaded TL_webPage inside TL_messageMediaWebPage supplies a site
                // name and description; any other media hides both.
                if (media is TLRPC.TL_messageMediaWebPage && webpage is TLRPC.TL_webPage) {
                    if (!TextUtils.isEmpty(webpage.site_name)) {
                        hasContent = true
                        siteNameView.visibility = VISIBLE
                        siteNameView.text = webpage.site_name
                    } else {
                        siteNameView.visibility = GONE
                    }
                    if (!TextUtils.isEmpty(messageObject.linkDescription)) {
                        hasContent = true
                        linkDescriptionView.visibility = VISIBLE
                        linkDescriptionView.text = messageObject.linkDescription
                    } else {
                        linkDescriptionView.visibility = GONE
                    }
                } else {
                    siteNameView.visibility = GONE
                    linkDescriptionView.visibility = GONE
                }
            } else {
                siteNameView.visibility = GONE
                linkDescriptionView.visibility = GONE
            }
            // Shown only when the caller allows translation and the translation manager's summary
            // helper enables it for this message in explore.
            if (enableTranslation && TranslationManager.getInstance()
                 .summaryHelper.isExploreEnabled(messageObject)) {
                barBinding.root.visibility = VISIBLE
                if (messageObject.translated) {
                    barBinding.barBtnTranslate.text = LocaleController.getString("CancelTranslation", R.string.CancelTranslation)
                    // Once an AI translation is shown, the calibration tip replaces the
                    // remaining-count text.
                    if (AiTranslationManager.isTranslationShown(messageObject)) {
                        barBinding.barTipsAiCount.visibility = GONE
                        barBinding.barIconAiResult.visibility = VISIBLE
                        barBinding.barTipsAiResult.visibility = VISIBLE
                    } else {
                        // Builds the count tip. With a count of 3 and a limit of 10 it reads the
                        // base string followed by "(3/10)". A null count leaves only the base
                        // string, and a count of zero or less dims the text to half alpha.
                        val tips = StringBuilder(LocaleController.getString("AiTranslationTimelineCount", R.string.AiTranslationTimelineCount))
                        barBinding.barIconAiResult.visibility = GONE
                        barBinding.barTipsAiResult.visibility = GONE
                        val translatorId = TranslationManager.getInstance().aiTranslatorId
                        val translator = translatorId?.let {
                            AppConfig.getInstance().findTranslator(it, 2)
                        }
                        if (translator != null && translator.isAi) {
                            val current = com.lanmerex.config.UserConfig.current
                            val count = current.getTranslateCount(translatorId!!, 1)
                            val limit = com.lanmerex.config.UserConfig.current
                                .getTranslateLimit(translatorId, 1)
                            if (count != null && count <= 0) {
                                barBinding.barTipsAiCount.alpha = 0.5F
                            } else {
                                barBinding.barTipsAiCount.alpha = 1.0F
                            }
                            if (count != null) {
                                tips.append("(")
                                tips.append(count)
                                if (limit != null) {
                                    tips.append("/")
                                    tips.append(limit)
                                }
                                tips.append(")")
                            }
                        }
                        barBinding.barTipsAiCount.visibility = VISIBLE
                        barBinding.barTipsAiCount.text = tips.toString()
                    }
                } else {
                    barBinding.barBtnTranslate.text = LocaleController.getString("SeeTranslation", R.string.SeeTranslation)
                    barBinding.barTipsAiCount.visibility = GONE
                    barBinding.barIconAiResult.visibility = GONE
                    barBinding.barTipsAiResult.visibility = GONE
                }
            } else {
                barBinding.root.visibility = GONE
            }
        }
        // Visibility follows hasContent, so a post with neither text nor webpage details collapses
        // to nothing.
        if (hasContent) {
            this.visibility = VISIBLE
        } else {
            this.visibility = GONE
        }
        // Stored last, after the views match it, so click handlers always act on the current
        // binding.
        this.content = forwardMessage
    }

    /**
     * Reads every text and link color again so the views follow a skin change.
     */
    override fun applySkin() {
        super.applySkin()
        contentText.setLinkTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText))
        contentText.setTextColor(ContextCompat.getColor(context, R.color.windowBackgroundWhiteBlackText))

        foldButton.setTextColor(ContextCompat.getColor(context, R.color.chat_outFileInfoText))

        siteNameView.setTextColor(ContextCompat.getColor(context, R.color.chat_outFileInfoText))

        linkDescriptionView.setTextColor(ContextCompat.getColor(context, R.color.chat_outFileInfoText))
        linkDescriptionView.setLinkTextColor(ContextCompat.getColor(context, R.color.chat_messageLinkIn))
    }

    /**
     * The accent bar uses the bounds from the last onLayout and is drawn only while a site name or
     * description is visible. The shimmer draws only over a visible caption.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (siteNameView.visibility != GONE || linkDescriptionView.visibility != GONE) {
            canvas.drawRoundRect(bgRect, cornerRadius.toFloat(), cornerRadius.toFloat(), bgPaint)
        }
        if (::translationLoadingDrawable.isInitialized && (showLoading || translationLoadingDrawable.isDisappearing) && contentText.visibility == VISIBLE) {
            translationLoadingDrawable.draw(canvas)
        }
    }

    /**
     * Stacks the children in the same order and with the same gaps that onMeasure sums: caption,
     * the 38dp fold row, a 12dp gap, site name, 4dp, description, a 5dp gap unless folded, then
     * the translation bar. A change here needs the same change in onMeasure. It ends by retracing
     * the shimmer, because the caption layout may have changed.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var h = 0
        if (contentText.visibility != GONE) {
            val lp = contentText.layoutParams as LayoutParams
            contentText.layout(
                lp.marginStart,
                0,
                lp.marginStart + contentText.measuredWidth,
                contentText.measuredHeight
            )
            h = contentText.measuredHeight
        }
        if (foldButton.visibility != GONE) {
            // Centers the button in the fold row. For example, a 30px button in the 38px row gets
            // top = h + 4.
            val foldTop = h + (FOLD_ROW_HEIGHT - foldButton.measuredHeight) / 2
            foldButton.layout(
                0,
                foldTop,
                foldButton.measuredWidth,
                foldTop + foldButton.measuredHeight
            )
            h += FOLD_ROW_HEIGHT
        }
        if (siteNameView.visibility != GONE || linkDescriptionView.visibility != GONE) {
            h += AutoSizeEtx.dp(12f)
            // The bar spans from the top of the site name to the bottom of the description at the
            // left edge; its bottom is set once both are placed.
            bgRect.left = 0f
            bgRect.right = AutoSizeEtx.dpf2(2f)
            bgRect.top = h.toFloat()
            if (siteNameView.visibility != GONE) {
                val lp = siteNameView.layoutParams as LayoutParams
                siteNameView.layout(
                    lp.marginStart,
                    h,
                    lp.marginStart + siteNameView.measuredWidth,
                    h + siteNameView.measuredHeight
                )
                h += siteNameView.measuredHeight
            }

            if (linkDescriptionView.visibility != GONE) {
                if (siteNameView.visibility != GONE) {
                    h += AutoSizeEtx.dp(4f)
                }
                val lp = siteNameView.layoutParams as LayoutParams
                linkDescriptionView.layout(
                    lp.marginStart,
                    h,
                    lp.marginStart + linkDescriptionView.measuredWidth,
                    h + linkDescriptionView.measuredHeight
                )
                h += linkDescriptionView.measuredHeight
            }

            bgRect.bottom = h.toFloat()
        }
        if (barBinding.root.visibility != GONE) {
            // The 5dp gap above the translation bar is left out when the fold row already sits
            // above it.
            if (!folded) {
                h += AutoSizeEtx.dp(5f)
            }
            val lp = barBinding.root.layoutParams as LayoutParams
            barBinding.root.layout(
                lp.marginStart,
                h,
                lp.marginStart + barBinding.root.measuredWidth,
                h + barBinding.root.measuredHeight
            )
            h += barBinding.root.measuredHeight
        }
        updateTranslationLoading()
    }

    /**
     * Saves the visibilities bindContent set, hides everything but the caption and measures, so
     * the caption's text layout can decide ellipsized and folded. It then restores those
     * visibilities, measures again, and replaces the height with the summed stack. Example: a
     * 7-line caption under the 5-line cap lays out 5 lines with the last one ellipsized, so the
     * row shows "Unfold". Once expanded, 7 lines with no ellipsis still exceed 5, so the row shows
     * "Fold". A 3-line caption gets no row.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val siteNameVisibility = siteNameView.visibility
        val linkDescriptionVisibility = linkDescriptionView.visibility
        val translateButtonVisibility = barBinding.root.visibility
        // First pass measures the text alone to decide whether the fold button is needed
        for (child in children) {
            if (child != contentText) {
                child.visibility = GONE
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val textLayout = contentText.layout
        ellipsized = textLayout != null && textLayout.lineCount > 0 &&
                textLayout.getEllipsisCount(textLayout.lineCount - 1) > 0
        folded = textLayout != null && (textLayout.lineCount > COLLAPSED_MAX_LINES || ellipsized)
        if (folded) {
            // Selected while the caption is collapsed, so state-dependent drawables on the button
            // can tell the two states apart.
            foldButton.isSelected = ellipsized
            foldButton.visibility = VISIBLE
            foldButton.text = if (ellipsized) LocaleController.getString("Unfold", R.string.Unfold)
            else LocaleController.getString("Fold", R.string.Fold)
        } else {
            foldButton.visibility = GONE
        }

        // The restored visibilities are the ones bindContent set; the first pass changed them only
        // temporarily.
        siteNameView.visibility = siteNameVisibility
        linkDescriptionView.visibility = linkDescriptionVisibility
        barBinding.root.visibility = translateButtonVisibility

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var totalHeight = contentText.measuredHeight
        if (foldButton.visibility != GONE) {
            totalHeight += FOLD_ROW_HEIGHT
        }
        if (siteNameVisibility != GONE || linkDescriptionVisibility != GONE) {
            totalHeight += AutoSizeEtx.dp(12f)
            if (siteNameVisibility != GONE) {
                totalHeight += siteNameView.measuredHeight
            }
            if (linkDescriptionVisibility != GONE) {
                if (siteNameVisibility != GONE) {
                    totalHeight += AutoSizeEtx.dp(4f)
                }
                totalHeight += linkDescriptionView.measuredHeight
            }
        }
        if (translateButtonVisibility != GONE) {
            if (!folded) {
                totalHeight += AutoSizeEtx.dp(5f)
            }
            totalHeight += barBinding.root.measuredHeight
        }

        // Keeps the width from the second pass and uses the summed stack as the height. The
        // listener then hears about every completed measure.
        setMeasuredDimension(measuredWidth, totalHeight)
        onMeasureCompleteListener?.onComplete()
    }

    /**
     * A GONE view is not measured, so the listener is also notified here, letting callers that
     * wait for a measure still get a signal.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (visibility == GONE) {
            onMeasureCompleteListener?.onComplete()
        }
    }

    /**
     * The size is in pixels, matching the unit the caption uses at construction.
     */
    fun setTextSize(size: Float) {
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * Called at the end of each onMeasure and again when this view becomes GONE.
     */
    fun interface OnMeasureCompleteListener {

        fun onComplete()
    }

    /**
     * Implemented by the host. This view picks between translate and cancel from the message's
     * translated flag, and calls onAiCountClick only when content is bound.
     */
    interface TranslateBarClickListener {

        fun onTranslateClick()

        fun onCancelTranslateClick()

        fun onAiCountClick()
    }

    /**
     * Accepting the shimmer drawable here lets its own invalidations redraw this view.
     */
    override fun verifyDrawable(who: Drawable): Boolean {
        return (::translationLoadingDrawable.isInitialized && who == translationLoadingDrawable) || super.verifyDrawable(who)
    }
}
