/*
 * Renders the timeline's empty-state row: a title and button picked by an integer state, a guide
 * line whose tail is tappable, and an animated placeholder sticker. The constructor sets the fixed
 * texts, listeners and the container background. onBindData picks the title and button from
 * data.value and rebuilds the guide text on every bind. The sticker is loaded by setAnime only
 * when the row is attached, and it is stopped and cleared on detach, so the image only lives while
 * the row is on screen.
 */
package com.lanmerex.explore.holder

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat

import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.explore.timeline.TimelineRepository
import com.lanmerex.explore.view.timeline.TimeLineContext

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

import skin.support.app.SkinCompatDelegate
import skin.support.widget.SkinCompatSupportable

class TimeLineEmptyHolder(
    parent: ViewGroup
) : SuperViewHolder<TimeLineContext, TimelineRepository.IntWarp>(
    LayoutInflater.from(parent.context).inflate(
        R.layout.item_timeline_empty, parent, false
    )
) {
    private val binding = ItemTimelineEmptyBinding.bind(itemView)
    /**
     * Runs the same background recolor as the init block, so the container can be repainted from
     * the current theme after construction.
     */
    private val skinCompatSupportable = SkinCompatSupportable {
        binding.timelineEmptyImageContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
    }

    init {
        binding.timelineEmptyImageContainer.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        // The button text is set once here, not per bind, because it does not depend on the bound
        // state.
        binding.timelineEmptyBtn.text = LocaleController.getString("selectChannel", R.string.selectChannel)
        // Without LinkMovementMethod the ClickableSpan added to the guide in onBindData would draw
        // but never get taps.
        binding.timelineEmptyGuide.movementMethod = LinkMovementMethod.getInstance()
        binding.timelineEmptyBtn.setOnClickListener {
            mDomainContext.gotoSelectChannel()
        }
        // Tapping the sticker replays its animation on the image receiver that setAnime filled.
        binding.timelineEmptyImage.setOnClickListener {
            binding.timelineEmptyImage.imageReceiver.startAnimation()
        }

        // Registers the callback with the skin delegate of this context's inflater, which is what
        // lets the recolor in the lambda run again later.
        SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(binding.root.context), skinCompatSupportable)
    }

    override fun onBindData(data: TimelineRepository.IntWarp) {
        super.onBindData(data)
        // Value 3 shows the title and the button, 2 and 1 show only the title with different
        // texts, and any other value hides both. For example, value 2 shows the noChannel text and
        // hides the button. The guide below is built for every value.
        if (data.value == 3) {
            binding.timelineEmptyTitle.text = LocaleController.getString("noSubscriptChannel", R.string.noSubscriptChannel)
            binding.timelineEmptyTitle.visibility = View.VISIBLE
            binding.timelineEmptyBtn.visibility = View.VISIBLE
        } else if (data.value == 2) {
            binding.timelineEmptyTitle.text = LocaleController.getString("noChannel", R.string.noChannel)
            binding.timelineEmptyTitle.visibility = View.VISIBLE
            binding.timelineEmptyBtn.visibility = View.GONE
        } else if (data.value == 1) {
            binding.timelineEmptyTitle.text = LocaleController.getString("timelineNoMessage", R.string.timelineNoMessage)
            binding.timelineEmptyTitle.visibility = View.VISIBLE
            binding.timelineEmptyBtn.visibility = View.GONE
        } else {
            binding.timelineEmptyTitle.visibility = View.GONE
            binding.timelineEmptyBtn.visibility = View.GONE
        }

        // Rebuilt from scratch on each bind, so appends from an earlier bind never pile up: a
        // plain prefix, then a clickable suffix.
        val ssb = SpannableStringBuilder()
        ssb.append(LocaleController.getString("timelineSubscriptGuidePre", R.string.timelineSubscriptGuidePre))
        val gotoExplore = LocaleController.getString("timelineSubscriptGuideSuf", R.string.timelineSubscriptGuideSuf)
        // If the suffix text is null or empty, the guide shows only the prefix and nothing in it
        // is clickable.
        if (!gotoExplore.isNullOrEmpty()) {
            val spanGotoExplore = SpannableString(gotoExplore)
            // A trailing '>' is replaced by the arrow drawable
            if (spanGotoExplore.last() == '>') {
                // If the drawable cannot be loaded, the '>' stays as plain text but still carries
                // the click span below.
                ContextCompat.getDrawable(itemView.context, R.drawable.ic_timeline_guide_arrow)?.let {
                    val top = AutoSizeEtx.dp(0f)

                    // An image span draws its drawable inside these bounds, so they must be set
                    // before the span is attached; top is dp(0), so the box starts at 0.
                    it.setBounds(
                        0, top, it.intrinsicWidth, top + it.intrinsicHeight
                    )
                    // The image span covers only the last character, the '>', so the rest of the
                    // suffix keeps its text.
                    spanGotoExplore.setSpan(
                        SettingsSearchCell.VerticalImageSpan(it),
                        spanGotoExplore.length - 1,
                        spanGotoExplore.length,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            }
            // The click span covers the whole suffix, arrow included, so a tap anywhere on it goes
            // to gotoExplore.
            spanGotoExplore.setSpan(
                object : ClickableSpan() {
                    // Draws the link text bold, in the primary color, with the default underline
                    // turned off.
                    override fun updateDrawState(ds: TextPaint) {
                        super.updateDrawState(ds)
                        ds.isFakeBoldText = true
                        ds.isUnderlineText = false
                        ds.color = ContextCompat.getColor(itemView.context, R.color.color_primary)
                    }

                    override fun onClick(widget: View) {
                        (mDomainContext as TimeLineContext).gotoExplore()
                    }
                }, 0, spanGotoExplore.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            ssb.append(spanGotoExplore)
        }

        binding.timelineEmptyGuide.text = ssb
        // Restarts whatever animation the receiver currently holds, so a rebind replays the
        // sticker.
        binding.timelineEmptyImage.imageReceiver.startAnimation()
    }

    /**
     * Looks the placeholder sticker set up by name and falls back to the emoji-or-name lookup. The
     * document at index 1 is used only when the set has more than one document.
     */
    private fun setAnime() {
        var url: String?
        val view = binding.timelineEmptyImage
        val currentAccount = UserConfig.selectedAccount
        val mediaDataController = MediaDataController.getInstance(currentAccount)
        url = "130_130"

        var set =
            mediaDataController.getStickerSetByName("tg_placeholders_android")
        if (set == null) {
            set = mediaDataController.getStickerSetByEmojiOrName("tg_placeholders_android")
        }
        var document: TLRPC.Document? = null
        if (set != null) {
            if (set.documents.size > 1) {
                document = set.documents[1]
            }
        }

        // When this LiteMode check fails, the filter string gets "_firstframe" appended, so
        // "130_130" becomes "130_130_firstframe".
        if (!LiteMode.isEnabled(3)) {
            url += "_firstframe"
        }
        if (document != null) {
            // The SVG thumb, when one exists, is the placeholder shown while the tgs sticker
            // loads; it is resized to 512 by 512.
            var svgThumb = DocumentObject.getSvgThumb(
                document.thumbs, Theme.key_emptyListPlaceholder, 0.2f,
            )
            svgThumb?.overrideWidthAndHeight(512, 512)
            view.setImage(
                ImageLocation.getForDocument(document),
                url,
                "tgs",
                svgThumb,
                set
            )
            view.imageReceiver.setAutoRepeat(2)
        } else {
            // No usable document yet, so a load is requested and the image is cleared. The third
            // argument tells whether the set was missing entirely. Because setAnime runs only from
            // onViewAttachedToWindow, the sticker appears on a later attach.
            mediaDataController.loadStickersByEmojiOrName(
                "tg_placeholders_android",
                false,
                set == null
            )
            view.imageReceiver.clearImage()
        }
    }

    override fun onViewAttachedToWindow() {
        super.onViewAttachedToWindow()
        setAnime()
    }

    override fun onViewDetachedFromWindow() {
        super.onViewDetachedFromWindow()
        // Stopping and clearing on detach pairs with setAnime on attach, so a recycled row never
        // keeps an old sticker running.
        binding.timelineEmptyImage.imageReceiver.stopAnimation()
        binding.timelineEmptyImage.imageReceiver.clearImage()
    }


}
