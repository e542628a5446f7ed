/*
 * Renders one queued download as a list row, showing its name, a thumbnail or file-type
 * placeholder, and a size/info line, with delete and reorder controls. The bind path runs from
 * onBindData into bindDownloadInfo, which picks one of three layouts: the message has a document,
 * the message is a photo (type 1), or neither. Delete clicks and reorder touches are passed to the
 * hosting WaitDownloadCallback held in mDomainContext. While the row is attached to a window, an
 * emoji-loaded observer is registered so the info line can redraw its emoji.
 */
package app.download.ui2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.ui2.DotSpan
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.WaitDownloadFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.DownloadController
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.ItemWaitDownloadBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.FilteredSearchView

/**
 * The constructor inflates item_wait_download and wires the thumbnail draw callback and the attach
 * listener once, while bindDownloadInfo resets every view again on each bind.
 */
class WaitDownloadHolder : BaseViewHolder {

    /**
     * The helpers here take the holder as an explicit parameter, and the lambdas built in the
     * constructor and in bindDownloadInfo call them with it.
     */
    companion object {

        /**
         * Fades the type placeholder out as the real thumbnail fades in: with a bitmap at
         * currentAlpha 0.25, the placeholder gets 0.75, and without a bitmap it stays fully
         * opaque.
         */
        private fun updatePlaceholderAlpha(vh: WaitDownloadHolder) {
            val placeholderAlpha = if (vh.binding.downloadFileThumb.imageReceiver.hasBitmapImage()) {
                1f - vh.binding.downloadFileThumb.imageReceiver.currentAlpha
            } else {
                1f
            }

            vh.binding.downloadFilePlaceDesc.alpha = placeholderAlpha
            vh.binding.downloadFilePlaceThumb.alpha = placeholderAlpha
        }

        /**
         * Only emojiLoaded is acted on; invalidating the info line lets emoji inside its text draw
         * once they finish loading.
         */
        private fun onNotification(vh: WaitDownloadHolder, id: Int, account: Int, args: Array<out Any?>) {
            if (id == NotificationCenter.emojiLoaded) {
                vh.binding.downloadFileDesc.invalidate()
            }
        }

        /**
         * On ACTION_DOWN on the order handle, the host is asked to start dragging this holder.
         * Returning false leaves the event unconsumed.
         */
        private fun onOrderTouch(vh: WaitDownloadHolder, view: View, event: MotionEvent): Boolean {
            if (event.action == MotionEvent.ACTION_DOWN) {
                (vh.mDomainContext as WaitDownloadFragment.WaitDownloadCallback?)?.onStartDrag(vh)
            }
            return false
        }

        /**
         * The host is cast without a null check, so a delete click expects mDomainContext to be a
         * WaitDownloadCallback.
         */
        private fun onDeleteClick(vh: WaitDownloadHolder, info: DownloadInfo, view: View) {
            val context = vh.mDomainContext as WaitDownloadFragment.WaitDownloadCallback
            context.onDeleteClick(view, info)
        }
    }

    /**
     * Kotlin runs property initializers before the secondary constructor body, so binding and
     * separatorText already exist when the constructor uses them.
     */
    private val binding: ItemWaitDownloadBinding = ItemWaitDownloadBinding.bind(itemView)

    constructor(parent: ViewGroup) : super(LayoutInflater.from(parent.context).inflate(R.layout.item_wait_download, parent, false)) {
        // The thumbnail calls back on each draw, which keeps the placeholder alpha in step with
        // the image fade.
        binding.downloadFileThumb.setDrawCallback { updatePlaceholderAlpha(this) }
        binding.downloadFileThumb.setRoundRadius(AutoSizeEtx.dp(4f))
        val delegate = NotificationCenter.NotificationCenterDelegate { id, account, args -> onNotification(this, id, account, args) }
        // The observer is added on attach and removed on detach, so the global NotificationCenter
        // holds this delegate only while the row is on screen.
        itemView.addOnAttachStateChangeListener(AttachListener(delegate))
    }

    // Dot placed between the file size and the info text
    private val separatorText = SpannableStringBuilder(".").apply {
        // DotSpan covers the single character, so the dot drawn in the text comes from the span.
        setSpan(DotSpan(), 0, 1, 0)
    }

    // Draws the spanned text over a rounded background
    class RoundedLabelSpan(
        color: Int,
        private val textColor: Int,
    ) : ReplacementSpan() {

        /**
         * This span's own paint fills the background, while the paint passed to draw is the text
         * paint shared with the layout.
         */
        private val paint = Paint().apply {
            isAntiAlias = true
            this.color = color
        }

        private val cornerRadius = AndroidUtilities.dpf2(4f)
        private val horizontalPadding = AndroidUtilities.dpf2(2f)

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // The shared paint's color is saved and restored after drawing, so text drawn after
            // this span keeps its original color.
            val oldColor = paint.color
            val textWidth = paint.measureText(text, start, end)
            val textHeight = y.toFloat()

            // The rect runs from ascent minus padding to descent plus padding around the baseline
            // y, and is padded on both sides. For example, 40px of text with 4px padding gives a
            // 48px-wide rect starting at x.
            val rect = RectF(
                x,
                textHeight + paint.fontMetrics.ascent - horizontalPadding,
                x + textWidth + 2 * horizontalPadding,
                textHeight + paint.fontMetrics.descent + horizontalPadding
            )

            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.paint)

            paint.color = textColor
            canvas.drawText(text!!, start, end, x + horizontalPadding, textHeight, paint)
            paint.color = oldColor
        }

        /**
         * The width matches the rect in draw: the text width plus padding on both sides, truncated
         * to Int. The font metrics are left alone, so the line height follows the surrounding
         * text.
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            return (paint.measureText(text, start, end) + 2 * horizontalPadding).toInt()
        }
    }

    /**
     * The label is appended only when privateFlag is "secretFolder". The span runs from 0, so it
     * covers only the label because the label is appended first into an empty builder.
     */
    private fun appendPrivateLabel(sb: SpannableStringBuilder, info: DownloadInfo) {
        if (info.privateFlag == "secretFolder") {
            sb.append(LocaleController.getString(R.string.TypePrivate))
            sb.setSpan(RoundedLabelSpan(Theme.getColor(Theme.key_windowBackgroundGray), Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader)), 0, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(" ")
        }
    }

    /**
     * info.date is read as epoch milliseconds by Date and produces a name like the localized Gif
     * word, an underscore, then yyyyMMddHHmmss.
     */
    private fun formatGifFileName(info: DownloadInfo): String {
        val date = Date(info.date)
        val format = SimpleDateFormat("yyyyMMddHHmmss").format(date)
        val string = LocaleController.getString("AttachGif", R.string.AttachGif)
        return "${string}_$format"
    }

    fun bindDownloadInfo(data: DownloadInfo) {
        super.onBindData(data)

        // A row without a message object falls through to the generic "unknown" layout below,
        // and still gets its listeners.
        val msg = data.messageObject
        val document = msg?.document
        if (msg != null && document != null) {

            var messageFileName: String? = null

            // For music with a non-empty performer or title, the shown name becomes "author -
            // title". Otherwise it falls back to the file name at the merge step below.
            if (msg.isMusic) {

                val attributes = document.attributes
                for (attr in attributes) {
                    if (attr is TLRPC.TL_documentAttributeAudio) {
                        if (!TextUtils.isEmpty(attr.performer) || !TextUtils.isEmpty(attr.title)) {
                            messageFileName = msg.musicAuthor + " - " + msg.musicTitle
                        }
                    }
                }
            }

            var fileName = data.fileName
            // With no stored file name, a localized generic name is picked from the MIME prefix.
            // GIF documents under video or image get a timestamped name instead. A null MIME type
            // leaves fileName empty or null.
            if (TextUtils.isEmpty(fileName)) {

                if (document.mime_type != null) {
                    val mimeType = document.mime_type
                    fileName = if (mimeType.startsWith("video")) {
                        if (MessageObject.isGifDocument(document)) {
                            formatGifFileName(data)
                        } else {
                            LocaleController.getString("AttachVideo", R.string.AttachVideo)
                        }
                    } else if (mimeType.startsWith("image")) {
                        if (MessageObject.isGifDocument(document)) {
                            formatGifFileName(data)
                        } else {
                            LocaleController.getString("AttachPhoto", R.string.AttachPhoto)
                        }
                    } else if (mimeType.startsWith("audio")) {
                        LocaleController.getString("AttachAudio", R.string.AttachAudio)
                    } else {
                        LocaleController.getString("AttachDocument", R.string.AttachDocument)
                    }
                }
            }

            messageFileName = messageFileName ?: fileName

            // highlightText returns a spanned copy with the message's highlighted words marked.
            // When it returns null, the plain name is shown.
            val highlightedWords = AndroidUtilities.highlightText(messageFileName, msg.highlightedWords, null)
            if (highlightedWords != null) {
                binding.downloadFileName.text = highlightedWords
            } else {
                binding.downloadFileName.text = messageFileName
            }

            val defaultThumb = AndroidUtilities.getThumbForNameOrMime(fileName, document.mime_type, false)
            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            binding.downloadFilePlaceDesc.visibility = View.VISIBLE
            binding.downloadFilePlaceThumb.setImageResource(defaultThumb)
            if (fileName == null) {
                binding.downloadFilePlaceDesc.text = ""
            } else {
                // The extension starts after the last dot, so "report.final.PDF" shows
                // "pdf", and a name without a dot shows an empty label.
                val index = fileName.lastIndexOf('.')
                val extension = if (index == -1) "" else fileName.substring(index + 1).lowercase(Locale.getDefault())
                binding.downloadFilePlaceDesc.text = extension
            }

            // The 320 size is the preferred image and the 40 size is a small fallback. When both
            // lookups return the same object, the larger one is dropped so it is not loaded twice.
            var thumbPhotoSize = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320)
            val thumb = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 40)
            if (thumb === thumbPhotoSize) {
                thumbPhotoSize = null
            }
            if (thumb !is TLRPC.TL_photoSizeEmpty && thumb != null) {

                // A quality thumb is requested and generated only when there is no separate larger
                // size to load.
                binding.downloadFileThumb.imageReceiver.setNeedsQualityThumb(thumbPhotoSize == null)
                binding.downloadFileThumb.imageReceiver.setShouldGenerateQualityThumb(thumbPhotoSize == null)
                binding.downloadFileThumb.visibility = View.VISIBLE

                // A stripped thumb is used as the in-memory placeholder when the message has one.
                // Otherwise the small thumb is loaded as a blurred "40_40_b" placeholder.
                if (msg.strippedThumb != null) {

                    binding.downloadFileThumb.setImage(
                        ImageLocation.getForDocument(thumbPhotoSize, document),
                        "40_40", null, null,
                        msg.strippedThumb, null, null, 1, msg
                    )

                } else {

                    binding.downloadFileThumb.setImage(
                        ImageLocation.getForDocument(thumbPhotoSize, document),
                        "40_40",
                        ImageLocation.getForDocument(thumb, document),
                        "40_40_b", null, 0, 1, msg
                    )

                }

            } else {

                // The image is cleared and the placeholders are forced opaque, so a recycled row
                // does not keep an old bitmap or a faded placeholder from an earlier item.
                binding.downloadFileThumb.visibility = View.INVISIBLE
                binding.downloadFileThumb.setImageBitmap(null)
                binding.downloadFilePlaceDesc.alpha = 1f
                binding.downloadFilePlaceThumb.alpha = 1f

            }

            // The info line is built from the optional private label, then the formatted size,
            // then, only if the info string is non-empty, a spaced dot and that string.
            val infoStr = FilteredSearchView.createFromInfoString(msg, 0)
            binding.downloadFileDesc.text = SpannableStringBuilder().apply {
                appendPrivateLabel(this, data)
                append(AndroidUtilities.formatFileSize(data.fileSize))
                if (!TextUtils.isEmpty(infoStr)) {
                    append(' ').append(separatorText).append(' ').append(infoStr)
                }
            }
        } else if (msg != null && msg.type == 1) {
            // For photo messages, one size is chosen near the device photo size for the main image
            // and one near 100 for the blurred placeholder.
            val photoPath = FileLoader.getClosestPhotoSizeWithSize(msg.photoThumbs, AndroidUtilities.getPhotoSize())
            val thumbPhotoSize = FileLoader.getClosestPhotoSizeWithSize(msg.photoThumbs, 100)
            if (photoPath != null) {
                val imagePath = FileLoader.getInstance(UserConfig.selectedAccount).getPathToMessage(msg.messageOwner).exists()
                // Rows that need a blurred preview never show the thumbnail. Otherwise the full
                // image is loaded only when the file already exists locally or auto-download
                // allows this media, and failing that, just the blurred small size is shown.
                if (!msg.needDrawBluredPreview()) {
                    if (imagePath || DownloadController.getInstance(msg.currentAccount).canDownloadMedia(msg)) {
                        binding.downloadFileThumb.setImage(
                            ImageLocation.getForObject(photoPath, msg.photoThumbsObject), "100_100",
                            ImageLocation.getForObject(thumbPhotoSize, msg.photoThumbsObject), "100_100_b", photoPath.size, msg
                        )
                        binding.downloadFileThumb.visibility = View.VISIBLE
                    } else {
                        if (thumbPhotoSize != null) {
                            binding.downloadFileThumb.setImage(
                                ImageLocation.getForObject(thumbPhotoSize, msg.photoThumbsObject), "100_100_b",
                                null, null, msg
                            )
                            binding.downloadFileThumb.visibility = View.VISIBLE
                        } else {
                            binding.downloadFileThumb.visibility = View.INVISIBLE
                            binding.downloadFileThumb.setImageBitmap(null)
                        }
                    }
                } else {
                    binding.downloadFileThumb.visibility = View.INVISIBLE
                    binding.downloadFileThumb.setImageBitmap(null)
                }
            } else {
                binding.downloadFileThumb.visibility = View.INVISIBLE
                binding.downloadFileThumb.setImageBitmap(null)
            }

            // The draw callback can fade the placeholders here as well, so they are reset to
            // opaque before each photo bind.
            binding.downloadFilePlaceDesc.alpha = 1f
            binding.downloadFilePlaceThumb.alpha = 1f

            var fileName = data.fileName
            if (fileName == null) {
                fileName = "unknown"
            }

            binding.downloadFileName.text = fileName

            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            binding.downloadFilePlaceDesc.visibility = View.VISIBLE

            // When no MIME type is stored, the text after the last dot stands in for it, and that
            // same string drives both the placeholder icon and its label.
            var mime = data.fileMime
            val index = fileName.lastIndexOf('.')
            if (TextUtils.isEmpty(mime)) {
                if (index == -1) {
                    mime = ""
                } else {
                    mime = fileName.substring(index + 1).lowercase(Locale.getDefault())
                }
            }

            binding.downloadFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime(fileName, mime, false))
            binding.downloadFilePlaceDesc.text = mime

            val infoStr = FilteredSearchView.createFromInfoString(msg, 0)
            binding.downloadFileDesc.text = SpannableStringBuilder().apply {
                appendPrivateLabel(this, data)
                append(AndroidUtilities.formatFileSize(data.fileSize))
                if (!TextUtils.isEmpty(infoStr)) {
                    append(' ').append(separatorText).append(' ').append(infoStr)
                }
            }
        } else {
            // Messages that are neither documents nor photos get a generic "unknown" row, with the
            // default icon for an empty name and MIME type.
            binding.downloadFileName.text = "unknown"
            binding.downloadFilePlaceDesc.text = ""
            binding.downloadFilePlaceDesc.visibility = View.VISIBLE
            binding.downloadFilePlaceDesc.alpha = 1f
            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            binding.downloadFilePlaceThumb.alpha = 1f
            binding.downloadFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime("", "", false))
            binding.downloadFileThumb.setImageBitmap(null)
            binding.downloadFileThumb.visibility = View.INVISIBLE
        }

        // The listeners are replaced on every bind, so their lambdas capture the DownloadInfo
        // currently shown rather than one from an earlier bind.
        binding.labelDelete.setOnClickListener { onDeleteClick(this, data, it) }
        binding.labelOrder.setOnTouchListener { view, event -> onOrderTouch(this, view, event) }
    }

    /**
     * Binds the emojiLoaded subscription to the view's window attachment, which pairs every
     * addObserver with a removeObserver.
     */
    class AttachListener(
        private val delegate: NotificationCenter.NotificationCenterDelegate
    ) : View.OnAttachStateChangeListener {

        override fun onViewAttachedToWindow(v: View) {
            NotificationCenter.getGlobalInstance().addObserver(delegate, NotificationCenter.emojiLoaded)
        }

        override fun onViewDetachedFromWindow(v: View) {
            NotificationCenter.getGlobalInstance().removeObserver(delegate, NotificationCenter.emojiLoaded)
        }
    }

    /**
     * Bind requests from the base holder go straight to bindDownloadInfo, which also calls
     * super.onBindData.
     */
    override fun onBindData(data: Any?) {
        data as DownloadInfo
        bindDownloadInfo(data)
    }
}
