/*
 * Binds one download entry to a list row, with a title, a thumbnail or a file-type placeholder, a
 * description line, and progress controls that follow the download state. onBindData fills every
 * view from the DownloadInfo and its MessageObject. It then calls updateDownloadState, which
 * onUpdate also calls for change codes 1 to 3. The image receiver's draw callback fades the
 * placeholder as the real thumbnail appears. An attach listener keeps an emojiLoaded observer
 * registered only while the row is on screen. Clicks are passed to the host's DownloadItemActions
 * through mDomainContext.
 */
package app.download.ui2

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ReplacementSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui2.DotSpan
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadFragment
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager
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
import org.telegram.messenger.regular.databinding.ItemDownloadFileBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.FilteredSearchView

class DownloadFileViewHolder(parent: ViewGroup) :
    BaseViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_download_file, parent, false)) {

    /**
     * Bound once to the inflated item view and reused for every later bind of this holder.
     */
    val binding: ItemDownloadFileBinding = ItemDownloadFileBinding.bind(itemView)

    /**
     * A one-character string whose only character carries a DotSpan. It is built once and appended
     * between the size and the info text in every description.
     */
    val separator = SpannableStringBuilder(".")


    init {
        separator.setSpan(DotSpan(), 0, 1, 0)

        // Runs on every draw of the thumbnail so the placeholder alpha follows the image's fade-in
        // frame by frame.
        binding.downloadFileThumb.setDrawCallback { updatePlaceholderAlpha(this) }
        binding.downloadFileThumb.imageReceiver.setListenOnly(true)
        binding.downloadFileThumb.setRoundRadius(AutoSizeEtx.dp(4f))


        binding.downloadFileProgress.setProgressColor(ContextCompat.getColor(itemView.context, R.color.player_progress))


        // The delegate is held by AttachObserver so the same instance is added on attach and
        // removed on detach.
        val delegate = NotificationCenter.NotificationCenterDelegate { id, account, args -> onEmojiLoaded(id, account, args) }
        itemView.addOnAttachStateChangeListener(AttachObserver(delegate))
    }

    /**
     * Redraws the description when emoji finish loading, so emoji inside the info string can be
     * drawn.
     */
    private fun onEmojiLoaded(id: Int, account: Int, args: Array<out Any>) {
        if (id == NotificationCenter.emojiLoaded) {
            binding.downloadFileDesc.invalidate()
        }
    }

    /**
     * The placeholder is drawn as the inverse of the thumbnail's alpha. For example, an image at
     * currentAlpha 0.3 leaves the placeholder at 0.7. With no bitmap the placeholder stays fully
     * opaque.
     */
    private fun updatePlaceholderAlpha(holder: DownloadFileViewHolder) {
        var alpha = 1f
        if (holder.binding.downloadFileThumb.imageReceiver.hasBitmapImage()) {
            alpha = 1f - holder.binding.downloadFileThumb.imageReceiver.currentAlpha
        }
        holder.binding.downloadFilePlaceDesc.alpha = alpha
        holder.binding.downloadFilePlaceThumb.alpha = alpha
    }

    /**
     * State 2 hides the speed, progress and icon and reloads the thumbnail. State 1 shows progress
     * with the icon selected. Any other state hides progress and leaves the icon unselected.
     * forceRefresh is not read.
     */
    fun updateDownloadState(info: DownloadInfo, forceRefresh: Boolean = false) {
        if (info.downloadState() == 2) {
            binding.downloadFileSpeed.visibility = View.GONE
            binding.downloadFileProgress.visibility = View.GONE
            binding.downloadFileIcon.visibility = View.GONE
            updateThumbnail(info)
        } else {
            binding.downloadFileIcon.visibility = View.VISIBLE
            binding.downloadFileSpeed.visibility = View.VISIBLE
            if (info.downloadState() == 1) {
                // When the total size is unknown or zero, no ratio can be shown, so both progress
                // and speed are hidden even while state 1 holds.
                if (info.fileSize <= 0) {
                    binding.downloadFileProgress.visibility = View.GONE
                    binding.downloadFileSpeed.visibility = View.GONE
                } else {
                    binding.downloadFileProgress.visibility = View.VISIBLE
                    // The fraction is downloaded bytes over total bytes, so 512 of 2048 gives
                    // 0.25. Doubles are used before the cast to avoid integer division.
                    binding.downloadFileProgress.setProgress(if (info.fileSize <= 0) 0f else (info.currentDownloadedSize * 1.0 / info.fileSize).toFloat(), true)
                    binding.downloadFileSpeed.text = "${AndroidUtilities.formatFileSize(info.currentDownloadedSize)}/${AndroidUtilities.formatFileSize(info.fileSize)}"
                }
                binding.downloadFileIcon.isSelected = true
            } else {
                binding.downloadFileProgress.visibility = View.GONE
                binding.downloadFileSpeed.visibility = View.GONE
                binding.downloadFileIcon.isSelected = false
            }
        }
    }

    /**
     * Returns without touching any view when there is no MessageObject, so the row keeps whatever
     * the previous bind left. There are three layouts: document, photo, and a generic "unknown"
     * fallback. All of them end in updateDownloadState and listener setup.
     */
    override fun onBindData(data: Any?) {
        data as DownloadInfo
        super.onBindData(data)
        val messageObject = data.messageObject ?: return

        if (messageObject.document != null) {
            var musicTitle: String? = null
            // For music, the title becomes "author - title" when any audio attribute has a
            // performer or title. The text comes from the MessageObject's musicAuthor and
            // musicTitle rather than from the attribute, and the loop does not stop at the first
            // match.
            if (messageObject.isMusic) {
                var a = 0
                val N = messageObject.document.attributes.size
                while (a < N) {
                    val attribute = messageObject.document.attributes[a]
                    if (attribute is TLRPC.TL_documentAttributeAudio) {
                        if (!TextUtils.isEmpty(attribute.performer) || !TextUtils.isEmpty(attribute.title)) {
                            musicTitle = "${messageObject.musicAuthor} - ${messageObject.musicTitle}"
                        }
                    }
                    a++
                }
            }

            var name = data.fileName
            // With no stored file name, a label is chosen from the MIME prefix. GIFs in video or
            // image types get a timestamped name. When mime_type is null, the name stays empty.
            if (TextUtils.isEmpty(name)) {
                if (messageObject.document.mime_type != null) {
                    when {
                        messageObject.document.mime_type.startsWith("video") -> {
                            name = if (MessageObject.isGifDocument(messageObject.document)) {
                                buildDefaultFileName(data)
                            } else {
                                LocaleController.getString("AttachVideo", R.string.AttachVideo)
                            }
                        }

                        messageObject.document.mime_type.startsWith("image") -> {
                            name = if (MessageObject.isGifDocument(messageObject.document)) {
                                buildDefaultFileName(data)
                            } else {
                                LocaleController.getString("AttachPhoto", R.string.AttachPhoto)
                            }
                        }

                        messageObject.document.mime_type.startsWith("audio") -> {
                            name = LocaleController.getString("AttachAudio", R.string.AttachAudio)
                        }

                        else -> {
                            name = LocaleController.getString("AttachDocument", R.string.AttachDocument)
                        }
                    }
                }
            }

            // The music title wins. Otherwise the display text is the file name or the MIME-based
            // label.
            if (musicTitle == null) musicTitle = name

            // Highlights the message's search words in the title. When highlightText returns null,
            // the plain string is used.
            val charSequence = AndroidUtilities.highlightText(musicTitle, messageObject.highlightedWords, null)
            if (charSequence != null) {
                binding.downloadFileName.text = charSequence
            } else {
                binding.downloadFileName.text = musicTitle
            }

            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            binding.downloadFilePlaceDesc.visibility = View.VISIBLE
            binding.downloadFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime(name, messageObject.document.mime_type, false))
            if (name == null) {
                binding.downloadFilePlaceDesc.text = ""
            } else {
                // The extension starts after the last dot, so "Report.PDF" gives "pdf" and
                // "a.tar.gz" gives "gz". A name with no dot shows no extension.
                val index = name.lastIndexOf('.')
                binding.downloadFilePlaceDesc.text = if (index == -1) "" else name.substring(index + 1).lowercase(Locale.getDefault())
            }
            // The roughly 320 px size becomes the main image and the roughly 40 px size the
            // preview. If both resolve to the same object, the main size is dropped and the
            // receiver is asked to produce a quality thumb from the small one.
            var photoSize = FileLoader.getClosestPhotoSizeWithSize(messageObject.document.thumbs, 320)
            var thumb = FileLoader.getClosestPhotoSizeWithSize(messageObject.document.thumbs, 40)
            if (thumb === photoSize) {
                photoSize = null
            }

            if (thumb !is TLRPC.TL_photoSizeEmpty && thumb != null) {
                binding.downloadFileThumb.imageReceiver.setNeedsQualityThumb(photoSize == null)
                binding.downloadFileThumb.imageReceiver.setShouldGenerateQualityThumb(photoSize == null)
                binding.downloadFileThumb.visibility = View.VISIBLE
                // A stripped thumb, when present, is used as the inline placeholder. Otherwise the
                // 40 px size is loaded blurred ("40_40_b") underneath the main image.
                if (messageObject.strippedThumb != null) {
                    binding.downloadFileThumb.setImage(ImageLocation.getForDocument(photoSize, messageObject.document), "40_40", null, null, messageObject.strippedThumb, null, null, 1, messageObject)
                } else {
                    binding.downloadFileThumb.setImage(ImageLocation.getForDocument(photoSize, messageObject.document), "40_40", ImageLocation.getForDocument(thumb, messageObject.document), "40_40_b", null, 0, 1, messageObject)
                }
            } else {
                // With no usable thumb the image view is cleared and hidden, and the placeholder
                // is forced fully visible because the draw callback no longer runs for it.
                binding.downloadFileThumb.visibility = View.INVISIBLE
                binding.downloadFileThumb.setImageBitmap(null)
                binding.downloadFilePlaceDesc.alpha = 1f
                binding.downloadFilePlaceThumb.alpha = 1f
            }

            val infoString = FilteredSearchView.createFromInfoString(messageObject, 0)

            // The description reads: optional private tag, then the size if known, then the
            // separator, then the info string. The separator is added only when something precedes
            // the info.
            val sb = SpannableStringBuilder()
            appendPrivateTag(sb, data)
            if (data.fileSize > 0) {
                sb.append(AndroidUtilities.formatFileSize(data.fileSize))
            }
            if (!TextUtils.isEmpty(infoString)) {
                if (sb.isNotEmpty()) {
                    sb.append(' ').append(separator).append(' ')
                }
                sb.append(infoString)
            }
            binding.downloadFileDesc.text = sb

        } else if (messageObject.type == MessageObject.TYPE_PHOTO) {
            val photoSize: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, AndroidUtilities.getPhotoSize())
            val photoSizeThumb: TLRPC.PhotoSize? = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 100)
            if (photoSize != null) {
                // The on-disk check uses the selected account, while the download permission check
                // uses the message's own account.
                val exists: Boolean = FileLoader.getInstance(UserConfig.selectedAccount).getPathToMessage(messageObject.messageOwner).exists()
                if (!messageObject.needDrawBluredPreview()) {
                    // When the full photo is neither on disk nor allowed to download
                    // automatically, only the 100 px blurred thumb is shown. If that thumb is
                    // missing too, the view is hidden.
                    if (!exists && !DownloadController.getInstance(messageObject.currentAccount).canDownloadMedia(messageObject)) {
                        if (photoSizeThumb == null) {
                            binding.downloadFileThumb.visibility = View.INVISIBLE
                            binding.downloadFileThumb.setImageBitmap(null)
                        } else {
                            binding.downloadFileThumb.setImage(ImageLocation.getForObject(photoSizeThumb, messageObject.photoThumbsObject), "100_100_b", null, null, messageObject)
                            binding.downloadFileThumb.visibility = View.VISIBLE
                        }
                    } else {
                        // Loads the full photo, with the 100 px size as a blurred placeholder.
                        // photoSize.size is passed along with the image.
                        binding.downloadFileThumb.setImage(ImageLocation.getForObject(photoSize, messageObject.photoThumbsObject), "100_100", ImageLocation.getForObject(photoSizeThumb, messageObject.photoThumbsObject), "100_100_b", photoSize.size, messageObject)
                        binding.downloadFileThumb.visibility = View.VISIBLE
                    }
                } else {
                    // A photo that must be shown blurred gets no thumbnail at all in this row.
                    binding.downloadFileThumb.visibility = View.INVISIBLE
                    binding.downloadFileThumb.setImageBitmap(null)
                }
            } else {
                binding.downloadFileThumb.visibility = View.INVISIBLE
                binding.downloadFileThumb.setImageBitmap(null)
            }
            // The placeholder is shown at full alpha here whatever image state results, unlike the
            // document branch, which leaves it to the draw callback.
            binding.downloadFilePlaceDesc.alpha = 1f
            binding.downloadFilePlaceThumb.alpha = 1f
            // Falls back to "unknown", which has no dot, so the extension derived from it is
            // empty.
            val name: String? = data.fileName ?: "unknown"
            binding.downloadFileName.text = name
            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            binding.downloadFilePlaceDesc.visibility = View.VISIBLE
            // A stored MIME string takes priority. Only without one is the extension cut from the
            // name after its last dot.
            val ext = if (TextUtils.isEmpty(data.fileMime)) {
                val index: Int = name?.lastIndexOf('.') ?: -1
                if (index == -1) {
                    ""
                } else {
                    name?.substring(index + 1)?.lowercase(Locale.getDefault())
                }
            } else {
                data.fileMime
            }
            binding.downloadFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime(name, ext, false))
            binding.downloadFilePlaceDesc.text = ext
            val infoString = FilteredSearchView.createFromInfoString(messageObject, 0)

            val sb = SpannableStringBuilder()
            appendPrivateTag(sb, data)
            if (data.fileSize > 0) {
                sb.append(AndroidUtilities.formatFileSize(data.fileSize))
            }
            if (!TextUtils.isEmpty(infoString)) {
                if (sb.isNotEmpty()) {
                    sb.append(' ').append(separator).append(' ')
                }
                sb.append(infoString)
            }
            binding.downloadFileDesc.text = sb

        } else {
            // Messages that are neither documents nor photos get a fixed generic row with an empty
            // placeholder label and no image.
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

        // Refreshes the state-dependent controls after the layout above, so state 2 also reloads
        // the thumbnail through updateThumbnail.
        updateDownloadState(data)

        binding.downloadFileIcon.setOnClickListener {
            toggleDownload(data, it)
        }
        itemView.setOnClickListener {
            handleItemClick(this@DownloadFileViewHolder, data, it)
        }
        itemView.setOnLongClickListener {
            handleLongClick(this@DownloadFileViewHolder, data, it)
        }
        // mDomainContext must implement DownloadFragment.DownloadItemActions. Otherwise this cast,
        // and the ones in the click handlers, throw ClassCastException.
        binding.downloadFileSelect.visibility = if ((mDomainContext as DownloadFragment.DownloadItemActions).canHandleItem(data)) {
            View.VISIBLE
        } else {
            View.GONE
        }

    }

    /**
     * Draws its text on a rounded background. The pill is 2 dp wider than the text on each side
     * and extends 2 dp beyond the font's ascent and descent.
     */
    class RoundBackgroundSpan(backgroundColor: Int, private val textColor: Int) : ReplacementSpan() {
        private val paint = Paint().apply {
            isAntiAlias = true
            color = backgroundColor
        }
        private val cornerRadius = AndroidUtilities.dpf2(4f)
        private val paddingHorizontal = AndroidUtilities.dpf2(2f)

        override fun draw(
            canvas: Canvas, text: CharSequence?, start: Int, end: Int,
            x: Float, top: Int, y: Int, bottom: Int, paint: Paint
        ) {
            // The paint is shared with the surrounding text, so its color is swapped for the tag
            // text and then restored, keeping later text in its own color.
            val originalColor = paint.color
            val textWidth = paint.measureText(text, start, end)
            val rect = RectF(
                x, y + paint.fontMetrics.ascent - paddingHorizontal,
                x + textWidth + 2 * paddingHorizontal,
                y + paint.fontMetrics.descent + paddingHorizontal
            )
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, this.paint)
            paint.color = textColor
            canvas.drawText(text!!, start, end, x + paddingHorizontal, y.toFloat(), paint)
            paint.color = originalColor
        }

        /**
         * Reports only the padded width. The font metrics are left untouched, so the tag does not
         * change the line height.
         */
        override fun getSize(
            paint: Paint, text: CharSequence?, start: Int,
            end: Int, fm: Paint.FontMetricsInt?
        ): Int {
            return (paint.measureText(text, start, end) + 2 * paddingHorizontal).toInt()
        }
    }

    /**
     * Only change codes 1, 2 and 3 refresh the download controls. Other codes only reach the base
     * class.
     */
    override fun onUpdate(data: Any?, i: Int) {
        data as DownloadInfo
        super.onUpdate(data, i)
        when (i) {
            1, 2, 3 -> {
                updateDownloadState(data)
            }
        }
    }


    /**
     * Reloads the thumbnail without changing visibility or placeholder alpha, using the same size
     * choices as onBindData. When no usable document thumb or photo size exists, it does nothing.
     */
    fun updateThumbnail(info: DownloadInfo) {
        val messageObject = info.messageObject

        if (messageObject != null) {
            val document = messageObject.document
            if (document != null) {
                var photoSize = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320)
                val thumb = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 40)
                if (thumb === photoSize) {
                    photoSize = null
                }

                if (thumb !is TLRPC.TL_photoSizeEmpty && thumb != null) {
                    binding.downloadFileThumb.imageReceiver.setNeedsQualityThumb(photoSize == null)
                    binding.downloadFileThumb.imageReceiver.setShouldGenerateQualityThumb(photoSize == null)
                    if (messageObject.strippedThumb != null) {
                        binding.downloadFileThumb.setImage(ImageLocation.getForDocument(photoSize, document), "40_40", null, null, messageObject.strippedThumb, null, null, 1, messageObject)
                    } else {
                        binding.downloadFileThumb.setImage(ImageLocation.getForDocument(photoSize, document), "40_40", ImageLocation.getForDocument(thumb, document), "40_40_b", null, 0, 1, messageObject)
                    }
                }
            } else if (messageObject.type == MessageObject.TYPE_PHOTO) {
                // Blurred-preview photos are skipped, matching onBindData, which hides their
                // thumbnail.
                if (!messageObject.needDrawBluredPreview()) {
                    val photoSize = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, AndroidUtilities.getPhotoSize())
                    if (photoSize != null) {
                        val thumb = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 100)
                        binding.downloadFileThumb.setImage(ImageLocation.getForObject(photoSize, messageObject.photoThumbsObject), "100_100", ImageLocation.getForObject(thumb, messageObject.photoThumbsObject), "100_100_b", photoSize.size, messageObject)
                    }
                }
            }
        }
    }

    /**
     * Adds the private tag only when privateFlag equals "secretFolder". The span runs from 0 to
     * the current length, which covers just the tag because callers pass an empty builder. The
     * trailing space is added after the span and stays outside it.
     */
    private fun appendPrivateTag(sb: SpannableStringBuilder, info: DownloadInfo?) {
        if (info?.privateFlag == "secretFolder") {
            sb.append(LocaleController.getString(R.string.TypePrivate))
            sb.setSpan(RoundBackgroundSpan(Theme.getColor(Theme.key_windowBackgroundGray), Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader)), 0, sb.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(" ")
        }
    }

    /**
     * info.date is read as milliseconds since the epoch and formatted as a 14-digit local
     * timestamp after the localized GIF label, joined by an underscore.
     */
    fun buildDefaultFileName(info: DownloadInfo): String {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss").format(Date(info.date))
        return String.format("%s_%s", LocaleController.getString("AttachGif", R.string.AttachGif), sdf);
    }

    companion object {
        /**
         * Does nothing in state 2. State 1 stops the download, and any other state starts it. The
         * view argument is not used.
         */
        fun toggleDownload(info: DownloadInfo, view: View) {
            if (info.downloadState() == 2) {
                return
            }
            if (info.downloadState() == 1) {
                DownloadManager.getInstance().stopDownload(info)
            } else {
                DownloadManager.getInstance().startDownload(info, false)
            }
        }

        private fun handleItemClick(holder: DownloadFileViewHolder, info: DownloadInfo, view: View) {
            (holder.mDomainContext as DownloadFragment.DownloadItemActions).onItemClick(view, info)
        }

        /**
         * Returns true so the long press is consumed and does not also fire a normal click.
         */
        private fun handleLongClick(holder: DownloadFileViewHolder, info: DownloadInfo, view: View): Boolean {
            (holder.mDomainContext as DownloadFragment.DownloadItemActions).onItemLongClick(view, info)
            return true
        }
    }

    /**
     * Ties the emojiLoaded registration to window attachment, so detached or recycled rows stop
     * receiving updates and the global NotificationCenter does not keep the delegate afterward.
     */
    class AttachObserver(val delegate: NotificationCenter.NotificationCenterDelegate) : View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            NotificationCenter.getGlobalInstance().addObserver(delegate, NotificationCenter.emojiLoaded)
        }

        override fun onViewDetachedFromWindow(v: View) {
            NotificationCenter.getGlobalInstance().removeObserver(delegate, NotificationCenter.emojiLoaded)
        }

    }

}
