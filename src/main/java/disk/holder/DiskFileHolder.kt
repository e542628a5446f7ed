/*
 * Binds a FileInfo into a disk list row: its name, date, a size-and-tags description, an extension
 * badge with a type icon, and an optional remote thumbnail loaded with Glide. bindFileInfo
 * rewrites every view on each bind and resets the placeholder alpha and the thumbnail, so a
 * recycled row carries nothing over. After that, the thumbnail view's draw callback fades the
 * placeholder badge as the real image becomes opaque. Clicks and long clicks go to mDomainContext,
 * which must implement DiskFolderFragment.FileActionListener. An emoji-loaded observer is
 * registered only while the row is attached.
 */
package disk.holder

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.disk.api.MessageKind
import app.disk.api.getMediaType
import app.ui2.DotSpan
import com.bumptech.glide.Glide
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.pager.DiskFolderFragment
import java.util.Locale
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.LocaleController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ItemDiskFileBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.Components.BackupImageView
import org.telegram.ui.Components.ColorSpanUnderline
import org.telegram.ui.FilteredSearchView

class DiskFileHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context)
        .inflate(R.layout.item_disk_file, parent, false)
) {
    private val binding = ItemDiskFileBinding.bind(itemView)
    /**
     * Holds a single "." with DotSpan over index 0..1. It is built once per holder and appended
     * between the size and the tags, giving "size <span> tags".
     */
    private val separator = SpannableStringBuilder(".").apply {
        setSpan(DotSpan(), 0, 1, 0);
    }

    init {
        itemView.isHapticFeedbackEnabled = false
        // The callback runs on each draw of the thumbnail, so the placeholder alpha follows the
        // image's fade-in frame by frame.
        binding.diskFileThumb.setDrawCallback { updatePlaceholderAlpha() }
        binding.diskFileThumb.setRoundRadius(AutoSizeEtx.dp(4f))
        // Invalidates the description so emoji inside the tags redraw once they finish loading.
        val delegate = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
            if (id == NotificationCenter.emojiLoaded) {
                binding.diskFileDesc.invalidate()
            }
        }
        // Adding the observer on attach and removing it on detach keeps the global
        // NotificationCenter from holding this row while it is off screen.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                NotificationCenter.getGlobalInstance().addObserver(delegate, NotificationCenter.emojiLoaded)
            }

            override fun onViewDetachedFromWindow(v: View) {
                NotificationCenter.getGlobalInstance().removeObserver(delegate, NotificationCenter.emojiLoaded)
            }
        })
    }

    /**
     * If resolving the closest photo size throws a NullPointerException, this returns null. The
     * caller then shows the tags without a size.
     */
    fun getPhotoSizeBytes(msg: TLRPC.Message?): Long? {
        return try {
            FileLoader.getClosestPhotoSizeWithSize(msg?.media?.photo?.sizes, AndroidUtilities.getPhotoSize()).size.toLong()
        } catch (e: NullPointerException) {
            null
        }
    }

    fun bindFileInfo(data: FileInfo) {
        super.onBindData(data)
        val msgObject = data.messageObject
        val typeExtensionId = msgObject?.getMediaType()
        // For links the filename holds the URL, and the underline span covers the whole text. For
        // example, a 20-character URL gets a span over 0..20.
        if (typeExtensionId == MessageKind.LINK) {
            val url = data.filename
            val str = SpannableString(url)
            val strLength = str.length
            str.setSpan(ColorSpanUnderline(ContextCompat.getColor(itemView.context, R.color.windowBackgroundWhiteValueText)), 0, strLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            binding.diskFileName.text = str
        } else {
            binding.diskFileName.text = data.filename
        }
        val timestamp = data.ct
        // A null ct hides the date view entirely instead of leaving it blank.
        if (timestamp == null) {
            binding.diskFileSpeed.visibility = View.GONE
        } else {
            binding.diskFileSpeed.visibility = View.VISIBLE
            binding.diskFileSpeed.text = LocaleController.formatDiskDate(timestamp)
        }

        // The tags are null when there is no message object.
        val tags = msgObject?.run { FilteredSearchView.createFromInfoString(msgObject, 3) }
        if (msgObject != null) {
            val document = msgObject.document
            if (document != null) {
                binding.diskFileDesc.text = SpannableStringBuilder().apply {
                    append(AndroidUtilities.formatFileSize(document.size))
                    // The separator is added only when the tags are non-empty, so a bare size has
                    // no trailing dot.
                    if (!TextUtils.isEmpty(tags)) {
                        append(' ')
                            .append(separator)
                            .append(' ')
                            .append(tags)
                    }
                }
            } else if (msgObject.type == 1) {
                val fileSize = getPhotoSizeBytes(msgObject.messageOwner)
                if (fileSize == null) {
                    binding.diskFileDesc.text = tags
                } else {
                    binding.diskFileDesc.text = SpannableStringBuilder().apply {
                        append(AndroidUtilities.formatFileSize(fileSize))
                        if (!TextUtils.isEmpty(tags)) {
                            append(' ')
                                .append(separator)
                                .append(' ')
                                .append(tags)
                        }
                    }
                }
            } else {
                binding.diskFileDesc.text = ""
            }
        } else {
            binding.diskFileDesc.text = ""
        }
        if (typeExtensionId == MessageKind.LINK) {
            binding.diskFilePlaceDesc.text = "web"
        } else {
            val filename = data.filename
            if (filename.isNullOrEmpty()) {
                binding.diskFilePlaceDesc.text = ""
            } else {
                // Takes everything after the first dot, lowercased. For example,
                // "Report.final.PDF" gives "final.pdf", ".bashrc" gives "bashrc", and "notes"
                // gives "".
                binding.diskFilePlaceDesc.text = filename.indexOf('.').takeIf { it != -1 }?.let { index ->
                    filename.substring(index + 1).lowercase(Locale.getDefault())
                } ?: ""
            }
        }
        binding.diskFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime(data.filename, "", false))
        binding.diskFilePlaceThumb.visibility = View.VISIBLE
        binding.diskFilePlaceDesc.visibility = View.VISIBLE
        // The draw callback may have lowered these alphas during a previous bind, so they are
        // restored before the new image arrives.
        binding.diskFilePlaceThumb.alpha = 1f
        binding.diskFilePlaceDesc.alpha = 1f
        // Clears any bitmap left from the previous item before the asynchronous load, so a reused
        // row never shows a stale thumbnail.
        Glide.with(binding.diskFileThumb).clear(binding.diskFileThumb)
        binding.diskFileThumb.setImageBitmap(null)
        data.imgUrl?.url?.let { thumbUrl ->
            Glide.with(binding.diskFileThumb)
                .asBitmap()
                .load(thumbUrl)
                .into(object : CustomViewTarget<BackupImageView, Bitmap>(binding.diskFileThumb) {
                    override fun onLoadFailed(drawable: Drawable?) {}

                    // Only this override does work. It puts the loaded bitmap on the thumbnail
                    // view, and the other two overrides are left empty.
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        binding.diskFileThumb.setImageBitmap(resource)
                    }

                    override fun onResourceCleared(drawable: Drawable?) {}
                })
        }
        // The select indicator shows only when the listener's canOpenFile accepts this item. The
        // cast throws if mDomainContext does not implement FileActionListener.
        binding.diskFileSelect.visibility = if ((mDomainContext as DiskFolderFragment.FileActionListener).canOpenFile(data)) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // The listeners are rebound on every bind so that their lambdas capture the current data,
        // not an earlier item's.
        itemView.setOnClickListener { handleClick(data, it) }
        itemView.setOnLongClickListener { handleLongClick(data, it) }
    }

    override fun onBindData(data: Any) {
        bindFileInfo(data as FileInfo)
    }

    private fun handleClick(data: FileInfo, view: View) {
        (mDomainContext as DiskFolderFragment.FileActionListener).onFileClick(data)
    }

    private fun handleLongClick(data: FileInfo, view: View): Boolean {
        (mDomainContext as DiskFolderFragment.FileActionListener).onFileSelected(data)
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }

    private fun updatePlaceholderAlpha() {
        // While the real image fades in, the placeholder takes the complement of its alpha. For
        // example, currentAlpha 0.3 gives 0.7. Without a bitmap image, the placeholder stays fully
        // opaque.
        val alpha = if (binding.diskFileThumb.imageReceiver.hasBitmapImage()) {
            1f - binding.diskFileThumb.imageReceiver.currentAlpha
        } else {
            1f
        }
        binding.diskFilePlaceDesc.alpha = alpha
        binding.diskFilePlaceThumb.alpha = alpha
    }
}
