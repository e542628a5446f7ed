/*
 * Shows the timeline's empty state: a title picked by a numeric state code, a select-channel
 * button, an animated placeholder sticker and a guide line whose clickable suffix reloads
 * everything. Binding goes through onBindData into showEmptyState. The sticker is loaded when the
 * view attaches to the window and released when it detaches. The button and the guide link both
 * cast mDomainContext to PagerHost. A registered skin callback repaints the image container
 * background when the skin changes.
 */
package app.timeline

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.explore.timeline.PagerHost
import app.translate.timeline.TimelineTranslator.IntWarp as IntWrapper
import app.ui2.SkinViewHelper
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import app.ui2.SkinHelper
import text.SpanUtils
import org.telegram.group.R
import org.telegram.messenger.DocumentObject
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.LiteMode
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.ItemTimelineEmptyBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.SettingsSearchCell
import skin.widget.SkinSupportable

class TimelineEmptyHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_timeline_empty, parent, false
    )
) {
    private val binding = ItemTimelineEmptyBinding.bind(itemView)

    /**
     * Handed to SkinHelper in init; on a skin change it repaints the image container with the
     * current theme colour, which init also applies once up front.
     */
    private val refreshAction = SkinSupportable {
        applyEmptyBackground()
    }

    init {
        binding.timelineEmptyImageContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding.timelineEmptyBtn.text = LocaleController.getString("selectChannel", R.string.selectChannel)
        binding.timelineEmptyGuide.movementMethod = LinkMovementMethod.getInstance()
        binding.timelineEmptyBtn.setOnClickListener {
            onSelectChannelClick(it)
        }
        SkinViewHelper.applyRippleBackground(binding.timelineEmptyBtn)
        binding.timelineEmptyImage.setOnClickListener {
            onImageClick(it)
        }
        SkinHelper.register(LayoutInflater.from(binding.root.context), refreshAction)
    }

    private fun onSelectChannelClick(view: View?) {
        // The cast throws ClassCastException if the holder's domain context is not a PagerHost.
        val host = mDomainContext as PagerHost
        host.refresh()
    }

    /**
     * Tapping the sticker restarts its animation without reloading the image.
     */
    private fun onImageClick(view: View?) {
        binding.timelineEmptyImage.imageReceiver.startAnimation()
    }

    private fun applyEmptyBackground() {
        binding.timelineEmptyImageContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
    }

    fun showEmptyState(data: IntWrapper) {
        // Calls the base onBindData directly, because this class's override routes back into this
        // method and calling it would recurse.
        super.onBindData(data)
        // Codes 3, 2 and 1 select the no-subscribed-channel, no-channel and no-message titles, and
        // only code 3 shows the select button; any other value, such as 0, hides both the title
        // and the button.
        if (data.value == 3) {
            binding.timelineEmptyTitle.setText(LocaleController.getString("noSubscriptChannel", R.string.noSubscriptChannel))
            binding.timelineEmptyTitle.visibility = View.VISIBLE
            binding.timelineEmptyBtn.visibility = View.VISIBLE
        } else if (data.value == 2) {
            binding.timelineEmptyTitle.setText(LocaleController.getString("noChannel", R.string.noChannel))
            binding.timelineEmptyTitle.visibility = View.VISIBLE
            binding.timelineEmptyBtn.visibility = View.GONE
        } else if (data.value == 1) {
            binding.timelineEmptyTitle.setText(LocaleController.getString("timelineNoMessage", R.string.timelineNoMessage))
            binding.timelineEmptyTitle.visibility = View.VISIBLE
            binding.timelineEmptyBtn.visibility = View.GONE
        } else {
            binding.timelineEmptyTitle.visibility = View.GONE
            binding.timelineEmptyBtn.visibility = View.GONE
        }
        // The guide text is rebuilt on every bind: the prefix as plain text, then the suffix; a
        // null or empty suffix leaves only the prefix, with no link.
        val builder = SpannableStringBuilder(
            LocaleController.getString(
                "timelineSubscriptGuidePre", R.string.timelineSubscriptGuidePre
            )
        )
        val suffix = LocaleController.getString("timelineSubscriptGuideSuf", R.string.timelineSubscriptGuideSuf)
        if (!suffix.isNullOrEmpty()) {
            val suffixSpan = SpannableString(suffix)
            // A trailing '>' is replaced by the arrow icon
            if (SpanUtils.lastChar(suffixSpan) == '>') {
                val drawable = ContextCompat.getDrawable(
                    itemView.context,
                    R.drawable.ic_timeline_guide_arrow
                )
                // If the arrow drawable cannot be loaded, the '>' stays as plain text but the
                // click span is still applied below.
                if (drawable != null) {
                    val height = AutoSizeEtx.dp(0f)
                    // SRC_IN keeps only the drawable's shape and fills it with the blue text
                    // colour.
                    drawable.colorFilter = PorterDuffColorFilter(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.windowBackgroundWhiteBlueText4
                        ), PorterDuff.Mode.SRC_IN
                    )
                    drawable.setBounds(0, height, drawable.intrinsicWidth, drawable.intrinsicHeight + height)
                    // The image span covers only the last character: a suffix of length 8 gets it
                    // on the range 7 to 8, so the icon is drawn in place of the '>' glyph.
                    suffixSpan.setSpan(
                        SettingsSearchCell.VerticalImageSpan(drawable),
                        suffixSpan.length - 1,
                        suffixSpan.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // The click span covers the whole suffix, arrow included, so tapping any of it asks
            // the host to reload everything.
            suffixSpan.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val host = mDomainContext as PagerHost
                        host.reloadAll()
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Draws the link bold, without underline and in the value text colour,
                        // overriding the default link styling that super applies.
                        super.updateDrawState(ds)
                        ds.isFakeBoldText = true
                        ds.isUnderlineText = false
                        ds.color = ContextCompat.getColor(
                            itemView.context,
                            R.color.windowBackgroundWhiteValueText
                        )
                    }
                },
                0,
                suffixSpan.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(suffixSpan)
        }
        // The LinkMovementMethod set in init is what lets the ClickableSpan receive taps.
        binding.timelineEmptyGuide.text = builder
        // Restarting on every bind lets a recycled holder animate again.
        binding.timelineEmptyImage.imageReceiver.startAnimation()
    }

    /**
     * Looks the placeholder set up by name and falls back to the emoji-or-name lookup. It needs at
     * least two documents and uses the second one. If the set is missing or holds fewer, it
     * requests a load and clears the image. In this class the lookup runs again only on the next
     * attach to the window.
     */
    fun loadPlaceholderSticker() {
        val currentAccount = UserConfig.selectedAccount
        val stickers = MediaDataController.getInstance(currentAccount).getStickerSetByName("tg_placeholders_android")
            ?: MediaDataController.getInstance(currentAccount).getStickerSetByEmojiOrName("tg_placeholders_android")
        var document: TLRPC.Document? = null
        if (stickers != null && stickers.documents.size > 1) {
            document = stickers.documents[1]
        }
        val filter = "130_130"
        // Only the first frame is shown when animations are disabled
        val key = if (LiteMode.isEnabled(3)) filter else filter + "_firstframe"
        if (document != null) {
            // When the document has a usable vector thumb, it is drawn at 512 by 512 as the
            // placeholder until the animated sticker loads.
            val thumb = DocumentObject.getSvgThumb(document.thumbs, Theme.key_emptyListPlaceholder, 0.2f)
            thumb?.overrideWidthAndHeight(512, 512)
            binding.timelineEmptyImage.setImage(ImageLocation.getForDocument(document), key, "tgs", thumb, stickers)
            binding.timelineEmptyImage.imageReceiver.setAutoRepeat(2)
        } else {
            MediaDataController.getInstance(currentAccount)
                .loadStickersByEmojiOrName("tg_placeholders_android", false, stickers == null)
            binding.timelineEmptyImage.imageReceiver.clearImage()
        }
    }

    override fun onBindData(data: Any) {
        // Any data that is not an IntWrapper throws ClassCastException here.
        showEmptyState(data as IntWrapper)
    }

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        loadPlaceholderSticker()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        // Detaching stops and clears the sticker, and the next attach loads it again through
        // loadPlaceholderSticker.
        binding.timelineEmptyImage.imageReceiver.stopAnimation()
        binding.timelineEmptyImage.imageReceiver.clearImage()
    }
}
