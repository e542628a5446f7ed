/*
 * Builds a video card in code: a 101dp image area with corner labels, a views row and a duration
 * overlaid, above a padded block holding a two-line title and a hashtag flow. bind fills every
 * part from a MediaPost and a search query, and clear drops the model and image when the holder is
 * recycled. model and query are kept so applySkin can redraw the theme-dependent parts, the
 * placeholder thumbnail and the highlighted title, after a skin change. setBottomGap lifts the
 * content above a shadow strip for albums holding two or more videos.
 */
package app.ui3

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import app.common.DensityUtils
import app.watchvideo.MediaPost
import app.watchvideo.MessageIdentity
import skin.widget.SkinSupportable
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.BackupImageView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

class VideoCardView(context: Context) : FrameLayout(context), SkinSupportable {

    private val shadowView: View
    private val contentLayout: LinearLayout
    private val thumbnail: BackupImageView
    private val titleView: TextView
    private val badgeView: TagFlowLayout
    private val leftLabel: TextView
    private val rightLabel: TextView
    private val viewsRow: LinearLayout
    private val viewsCount: TextView
    private val durationLabel: TextView
    private val infoLayout: LinearLayout
    /**
     * Shared by every formatDuration call and emptied at the start of each one, so no new builder
     * is made per bind.
     */
    private val timeBuilder = StringBuilder(8)

    var model: MediaPost? = null
        private set
    var query: String = ""
        private set

    /**
     * Last duration written to durationLabel. Long.MIN_VALUE never equals a clamped non-negative
     * duration, so the first bind always sets the text.
     */
    private var lastDuration: Long = Long.MIN_VALUE


    init {
        isClickable = true
        isFocusable = true
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Hidden by default. setBottomGap shows it as a strip below the card for albums.
        shadowView = View(context).apply {
            visibility = GONE
        }
        // clipToOutline clips children such as the thumbnail to the rounded background's outline.
        // Duplicating the parent state lets the ripple background react when the outer card is
        // pressed.
        contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            clipToOutline = true
            isDuplicateParentStateEnabled = true
        }
        thumbnail = BackupImageView(context).apply {
            setRoundRadius(DensityUtils.dpi(8), DensityUtils.dpi(8), 0, 0)
        }
        titleView = TextView(context).apply {
            maxLines = 2
            ellipsize = TextUtils.TruncateAt.END
            includeFontPadding = false
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(14).toFloat())
            setLineSpacing(DensityUtils.dpi(2).toFloat(), 1f)
        }
        badgeView = TagFlowLayout(context)
        leftLabel = createBadgeLabel()
        rightLabel = createBadgeLabel()
        viewsRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        viewsCount = createInfoLabel()
        durationLabel = createInfoLabel()

        // The shadow is 74dp tall, anchored to the bottom and inset 6dp on each side. Only the
        // part below the content's 4dp bottom margin shows when the gap is on.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpi(74), Gravity.BOTTOM)
        layoutParams.marginStart = DensityUtils.dpi(6)
        layoutParams.marginEnd = DensityUtils.dpi(6)
        addView(shadowView, layoutParams)

        addView(
            contentLayout,
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
        )

        // Image area with a fixed 101dp height. The FrameLayout stacks the labels over the
        // thumbnail at its four corners.
        contentLayout
            .addView(
                FrameLayout(context).apply {
                    val thumbnailLp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                    addView(thumbnail, thumbnailLp)
                    // A 20dp gradient, transparent at its top, lies along the bottom edge under
                    // the white views row and duration label.
                    val gradientLp = LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dpi(20), Gravity.BOTTOM)
                    addView(
                        View(context).apply {
                            background = GradientDrawable(
                                GradientDrawable.Orientation.TOP_BOTTOM,
                                intArrayOf(Color.TRANSPARENT, Int.MIN_VALUE)
                            )
                        },
                        gradientLp
                    )
                    addView(
                        leftLabel, LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            Gravity.START or Gravity.TOP
                        ).apply {
                            marginStart = DensityUtils.dpi(6)
                            topMargin = DensityUtils.dpi(6)
                        })
                    addView(
                        rightLabel, LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            Gravity.END or Gravity.TOP
                        ).apply {
                            marginEnd = DensityUtils.dpi(6)
                            topMargin = DensityUtils.dpi(6)
                        })
                    viewsRow.addView(
                        ImageView(context).apply {
                            setImageResource(R.drawable.ic_watch_video_views)
                            imageTintList = ColorStateList.valueOf(Color.WHITE)
                        },
                        LinearLayout.LayoutParams(DensityUtils.dpi(12), DensityUtils.dpi(12))
                    )
                    viewsRow.addView(viewsCount, LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        marginStart = DensityUtils.dpi(3)
                    })
                    addView(
                        viewsRow, LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            Gravity.START or Gravity.BOTTOM
                        ).apply {
                            marginStart = DensityUtils.dpi(6)
                            bottomMargin = DensityUtils.dpi(2)
                        })
                    addView(
                        durationLabel, LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT,
                            Gravity.END or Gravity.BOTTOM
                        ).apply {
                            marginEnd = DensityUtils.dpi(6)
                            bottomMargin = DensityUtils.dpi(2)
                        })
                },
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpi(101)
                )
            )
        infoLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(DensityUtils.dpi(6), DensityUtils.dpi(4), DensityUtils.dpi(6), DensityUtils.dpi(6))
            addView(titleView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ))
            addView(badgeView, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                topMargin = DensityUtils.dpi(2)
            })
        }
        contentLayout.addView(
            infoLayout,
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        )

        // Runs once at construction so backgrounds and text colors exist before any bind. model is
        // still null here, so nothing is rebound.
        applySkin()
    }

    /**
     * Called from VideoCardHolder with the controller name as query. Each call rewrites every
     * part, so a recycled view keeps nothing from its previous post. The duration text is the one
     * exception: it is rewritten only when the value changes.
     */
    fun bind(data: MediaPost, query: String) {
        this.model = data
        this.query = query
        // The gap is shown only for an album identity with at least two videos. A single-video
        // album gets no gap.
        setBottomGap(data.stableKey is MessageIdentity.Album && data.videoMessages.size >= 2)
        bindThumbnail(data)
        setTitleHighlighted(data.sourceTitle, query)
        // The badge row's visibility follows the Boolean that setTags returns.
        badgeView.setTags(data.sourceHashtags).also { badgeView.isVisible = it }
        infoLayout.isVisible = true
        setTextOrHide(leftLabel, data.sourceAuthor)
        setTextOrHide(rightLabel, data.sourceCaption)
        viewsRow.isVisible = data.sourceCount != null
        // Counts are truncated to Int and raised to at least 1, so 0 displays as 1. A null count
        // hides the row and leaves empty text.
        viewsCount.text = data.sourceCount?.toInt()?.coerceAtLeast(1)?.let {
            LocaleController.formatShortNumber(it, null)
        }.orEmpty()
        // sourceScore is read as seconds. Negatives clamp to 0 and fractions are dropped, so 125.9
        // becomes 125 and shows as 02:05.
        val duration = data.sourceScore.coerceAtLeast(0.0).toLong()
        if (lastDuration != duration) {
            lastDuration = duration
            durationLabel.text = formatDuration(duration)
        }

    }

    /**
     * Picks a main size near the card width and an optional smaller preview. It then hands both to
     * the image view under a dp-based filter key.
     */
    fun bindThumbnail(data: MediaPost) {
        val parentObject = data.cover.media
        // Before the first layout the width is 0, so half the screen width in pixels stands in for
        // it.
        val imageWidth = width.takeIf { it > 0 } ?: (context.resources.displayMetrics.widthPixels / 2)
        val imageHeight = DensityUtils.dpi(101)

        val drawable = ColorDrawable(Theme.getColor(Theme.key_sharedMedia_photoPlaceholder))
        // The target is the larger of width and height, because findClosestPhoto compares it
        // against each size's longer side.
        val thumb = findClosestPhoto(data.cover.thumbnails, imageWidth.coerceAtLeast(imageHeight))
        // Stripped sizes are allowed for the small preview only when the cover has no thumb of its
        // own.
        var smallSize = findClosestPhoto(data.cover.thumbnails, DensityUtils.dpi(40), data.cover.thumbnail == null)
        // A preview equal to the main size adds nothing, so it is dropped.
        if (smallSize == thumb) smallSize = null

        if (thumb != null && parentObject != null) {
            val density = AndroidUtilities.density
            // The filter is in dp. For example, 540 by 303 pixels at density 3 gives "180_101".
            // coerceAtLeast(1) keeps very small views from producing 0.
            val imageWidthInt = (imageWidth / density).roundToInt().coerceAtLeast(1)
            val imageHeightInt = (imageHeight / density).roundToInt().coerceAtLeast(1)
            val filter = "${imageWidthInt}_${imageHeightInt}"
            val coverThumb = data.cover.thumbnail
            // When the cover carries its own thumb, that thumb is the placeholder and the small
            // size is not requested.
            if (coverThumb != null) {
                thumbnail.setImage(
                    ImageLocation.getForObject(thumb, parentObject),
                    filter,
                    null,
                    null,
                    coverThumb,
                    null,
                    0,
                    1,
                    data.cover.message
                )
                return
            }
            // Otherwise the small size, if any, is passed as the preview under the same dimensions
            // with a _b suffix, over the theme placeholder color.
            val nn = if (smallSize != null) ImageLocation.getForObject(smallSize, parentObject) else null
            val nn2 = "${imageWidthInt}_${imageHeightInt}_b"
            val nn3 = 1
            thumbnail.setImage(ImageLocation.getForObject(
                thumb, parentObject),
                filter,
                nn,
                nn2,
                drawable,
                null,
                0,
                nn3,
                data.cover.message)
        } else {
            // Without a usable size or parent object, only a static image is shown: the cover
            // thumb or the placeholder color.
            thumbnail.setImage(
                null,
                null,
                data.cover.thumbnail ?: drawable,
                data.cover.message
            )
        }
    }

    /**
     * Blank or null hides the label. The text is still set to an empty string, so stale text never
     * remains.
     */
    fun setTextOrHide(view: TextView, value: String?) {
        view.visibility = if (value.isNullOrBlank()) GONE else VISIBLE
        view.text = value.orEmpty()
    }

    fun createBadgeLabel(): TextView {
        return TextView(context).apply {
            includeFontPadding = false
            isSingleLine = true
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(10).toFloat())
            setPadding(DensityUtils.dpi(4), 0, DensityUtils.dpi(4), 0)
            background = GradientDrawable().apply {
                cornerRadius = DensityUtils.sp(4).toFloat()
                setColor(0x80000000.toInt())
            }
        }
    }

    /**
     * Highlights every case-insensitive, non-overlapping match of query in the title with the
     * theme's blue text color.
     */
    fun setTitleHighlighted(title: String, query: String) {
        val displayTitle = if (title.isBlank()) LocaleController.getString("TitleVideo", R.string.TitleVideo) else title
        titleView.visibility = VISIBLE

        // A blank title shows the localized fallback without highlighting, so a query is never
        // matched against placeholder text.
        if (query.isBlank() || title.isBlank()) {
            titleView.text = displayTitle
            return
        }

        val spannable = SpannableString(displayTitle)
        var index = displayTitle.indexOf(query, ignoreCase = true)
        val color = Theme.getColor(Theme.key_windowBackgroundWhiteBlueText)
        while (index >= 0) {
            spannable.setSpan(ForegroundColorSpan(color), index, index + query.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The next search starts after the current match. So "aa" in "aaaa" marks ranges 0 to
            // 2 and 2 to 4, never overlapping.
            index = displayTitle.indexOf(query, index + query.length, true)
        }
        titleView.text = spannable
    }

    fun createInfoLabel(): TextView {
        return TextView(context).apply {
            includeFontPadding = false
            isSingleLine = true
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.sp(12).toFloat())
            typeface = Typeface.DEFAULT
        }
    }

    /**
     * Returns the size whose longer side is nearest to width, keeping the first one on ties. An
     * empty list, or one holding only skipped stripped sizes, yields null. For longer sides 90,
     * 320 and 800 and width 540, the deltas are 450, 220 and 260, so 320 wins.
     */
    fun findClosestPhoto(sizes: List<TLRPC.PhotoSize>, width: Int, includeStripped: Boolean = false): TLRPC.PhotoSize? {
        var best: TLRPC.PhotoSize? = null
        var bestDelta = Int.MAX_VALUE
        sizes.forEach { size ->
            if (!includeStripped && size is TLRPC.TL_photoStrippedSize) return@forEach
            val delta = abs(max(size.w, size.h) - width)
            if (delta < bestDelta) {
                bestDelta = delta
                best = size
            }
        }
        return best
    }

    /**
     * Formats seconds as mm:ss, or as h:mm:ss once an hour is reached. 65 gives "01:05" and 3725
     * gives "1:02:05". Hours are neither padded nor capped.
     */
    private fun formatDuration(seconds: Long): String {
        val sec = (seconds % 60).toInt()
        val min = (seconds / 60 % 60).toInt()
        val hour = seconds / 3600
        timeBuilder.setLength(0)
        if (hour > 0) {
            timeBuilder.append(hour).append(':')
            appendPadded(timeBuilder, min)
            timeBuilder.append(':')
            appendPadded(timeBuilder, sec)
        } else {
            appendPadded(timeBuilder, min)
            timeBuilder.append(':')
            appendPadded(timeBuilder, sec)
        }
        return timeBuilder.toString()
    }

    /**
     * Pads to two digits only, which covers the 0 to 59 values formatDuration passes.
     */
    fun appendPadded(builder: StringBuilder, value: Int) {
        if (value < 10) builder.append('0')
        builder.append(value)
    }


    /**
     * Called on recycle. lastDuration is left as is, which stays consistent because durationLabel
     * still holds the text for that value.
     */
    fun clear() {
        model = null
        query = ""
        setBottomGap(false)
        thumbnail.clearImage()
    }

    /**
     * A 4dp bottom margin on contentLayout uncovers the bottom of the shadow view behind it. The
     * layout params are reassigned only when the margin changes, so a bind with an unchanged gap
     * triggers no relayout.
     */
    fun setBottomGap(show: Boolean) {
        shadowView.visibility = if (show) VISIBLE else GONE
        (contentLayout.layoutParams as LayoutParams).let {
            val margin = if (show) DensityUtils.dpi(4) else 0
            if (it.bottomMargin != margin) {
                it.bottomMargin = margin
                contentLayout.layoutParams = it
            }
        }
    }

    /**
     * Rebuilds both backgrounds from the current theme and VideoCardColors. It then rebinds the
     * thumbnail and title, because their placeholder and highlight colors come from the theme.
     */
    override fun applySkin() {
        contentLayout.background = RippleDrawable(
            ColorStateList.valueOf(
                Theme.getColor(
                    Theme.key_listSelector
                )
            ), 
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                cornerRadius = DensityUtils.sp(8).toFloat()
                setColor(ThemeColors2.instance.backgroundColor)
            }, null
        )
        shadowView.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = DensityUtils.sp(4).toFloat()
            setColor(ThemeColors2.instance.mixedColor)
        }

        titleView.setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlackText))
        badgeView.updateTextColor()

        model?.let {
            bindThumbnail(it)
            setTitleHighlighted(it.sourceTitle, query)
        }
    }

    companion object

}
