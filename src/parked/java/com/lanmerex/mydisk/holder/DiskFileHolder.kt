/*
 * Shows one FileInfo as a disk file row, with its name, date, size and info line, an extension
 * label with a type icon, and an optional remote thumbnail. A link-type entry gets a coloured,
 * underlined name and a "web" label. A draw callback fades the placeholder icon and label as the
 * thumbnail image fades in. An emoji-loaded observer is registered only while the row is attached,
 * so the description redraws once emoji are available. Clicks, long clicks and the selection state
 * all go through the FolderFragment.HolderServer context supplied by SuperViewHolder.
 */
package com.lanmerex.mydisk.holder

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.mydisk.FileInfo
import com.lanmerex.mydisk.MyDiskFileType
import com.lanmerex.mydisk.diskType
import com.lanmerex.mydisk.pager.FolderFragment
import com.lanmerex.widget.DotSpan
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
import java.util.Locale

class DiskFileHolder(parent: ViewGroup) :
    SuperViewHolder<FolderFragment.HolderServer, FileInfo>(
        LayoutInflater.from(parent.context).inflate(R.layout.item_disk_file, parent, false)
    ) {

    private val binding = ItemDiskFileBinding.bind(itemView)

    /**
     * This single-character builder is created once per holder and reused on every bind as the dot
     * between the size and the info text, padded by a space on each side.
     */
    private val dotSpan by lazy {
        SpannableStringBuilder(".").apply {
            setSpan(DotSpan(), 0, 1, 0)
        }
    }

    init {
        itemView.isHapticFeedbackEnabled = false
        // The placeholder's alpha is the inverse of the thumbnail's current fade. For example, a
        // currentAlpha of 0.3 gives the placeholder 0.7. With no bitmap loaded, the placeholder
        // stays fully opaque.
        binding.diskFileThumb.setDrawCallback {
            val alpha = if (binding.diskFileThumb.imageReceiver.hasBitmapImage()) {
                1 - binding.diskFileThumb.imageReceiver.currentAlpha
            } else {
                1f
            }
            binding.diskFilePlaceDesc.alpha = alpha
            binding.diskFilePlaceThumb.alpha = alpha
        }
        binding.diskFileThumb.setRoundRadius(AutoSizeEtx.dp(4f))

        // Emoji in the description may be drawn before their images are loaded, so the view is
        // invalidated when that notification arrives.
        val observer = NotificationCenter.NotificationCenterDelegate { id, account, args ->
            if (id == NotificationCenter.emojiLoaded) {
                binding.diskFileDesc.invalidate()
            }
        }

        // The observer is tied to window attachment rather than to the holder's lifetime, so a
        // detached row receives no emoji notifications.
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                NotificationCenter.getGlobalInstance()
                    .addObserver(observer, NotificationCenter.emojiLoaded)
            }

            override fun onViewDetachedFromWindow(v: View) {
                NotificationCenter.getGlobalInstance()
                    .removeObserver(observer, NotificationCenter.emojiLoaded)

            }
        })

    }


    @SuppressLint("SetTextI18n")
    override fun onBindData(data: FileInfo) {
        super.onBindData(data)

        // When messageObject is null, type is null, so the entry is treated as a non-link.
        val type = data.messageObject?.diskType()
        val isLink = type == MyDiskFileType.LINK

        if (isLink) {
            SpannableString(data.filename).let { string ->
                val color = ContextCompat.getColor(itemView.context, R.color.text_5293EB)
                string.setSpan(
                    ColorSpanUnderline(color),
                    0,
                    string.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                binding.diskFileName.text = string
            }

        } else {
            binding.diskFileName.text = data.filename
        }
        // A null ct hides the date view instead of leaving the previous row's text in it.
        data.ct?.let {
            binding.diskFileSpeed.isVisible = true
            binding.diskFileSpeed.text = LocaleController.formatDiskDate(it)
        } ?: let {
            binding.diskFileSpeed.isVisible = false
        }
        data.messageObject?.let { it ->
            val document = it.document
            // The info string is computed once and reused by both size branches below.
            val info = FilteredSearchView.createFromInfoString(it, 3)
            if (document != null) {

                // The result looks like "1.2 MB · info". If info is empty, only the size is shown.
                binding.diskFileDesc.text = SpannableStringBuilder().apply {
                    append(AndroidUtilities.formatFileSize(document.size))
                    if (!TextUtils.isEmpty(info)) {
                        append(' ').append(dotSpan).append(' ').append(info)
                    }
                }
            } else if (it.type == 1) {
                // message type 1 is a photo
                getSizeInPhoto(it.messageOwner)?.let { size ->
                    binding.diskFileDesc.text = SpannableStringBuilder().apply {
                        append(AndroidUtilities.formatFileSize(size))
                        if (!TextUtils.isEmpty(info)) {
                            append(' ').append(dotSpan).append(' ').append(info)
                        }
                    }
                } ?: let {
                    // If no photo size could be read, only the info text is shown.
                    binding.diskFileDesc.text = info
                }
            } else {
                binding.diskFileDesc.text = ""
            }
        } ?: let {
            binding.diskFileDesc.text = ""
        }
        // The extension label is the text after the last dot, in lowercase. For example,
        // "a.TAR.GZ" gives "gz", "notes" gives "", and "notes." also gives "".
        if (isLink) {
            binding.diskFilePlaceDesc.text = "web"
        } else {
            "".apply {
                binding.diskFilePlaceDesc.text = if (!TextUtils.isEmpty(data.filename)) {
                    val filename = data.filename
                    val dotIndex = filename.lastIndexOf('.')
                    if (dotIndex == -1) {
                        ""
                    } else {
                        filename.substring(dotIndex + 1).lowercase(Locale.getDefault())
                    }
                } else {
                    ""
                }
            }
        }
        // The type icon is picked from the filename alone, since the mime argument is empty.
        binding.diskFilePlaceThumb.setImageResource(
            AndroidUtilities.getThumbForNameOrMime(
                data.filename,
                "",
                false
            )
        )
        // These views are reset on every bind so a recycled row does not keep the faded alpha from
        // a previous thumbnail.
        binding.diskFilePlaceThumb.isVisible = true
        binding.diskFilePlaceDesc.isVisible = true
        binding.diskFilePlaceThumb.alpha = 1f
        binding.diskFilePlaceDesc.alpha = 1f

        // Clearing the old request and bitmap keeps a recycled row from showing the previous
        // item's image or receiving its late result.
        Glide.with(binding.diskFileThumb).clear(binding.diskFileThumb)
        binding.diskFileThumb.setImageBitmap(null)
        // If either imgUrl or its url is null, no load starts and the placeholder stays visible.
        data.imgUrl?.url?.let {
            Glide.with(binding.diskFileThumb)
                .asBitmap()
                .load(it)
                .into(object : CustomViewTarget<BackupImageView, Bitmap>(binding.diskFileThumb) {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        binding.diskFileThumb.setImageBitmap(resource)
                    }

                    // On a failed load nothing changes, so the placeholder remains.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                    }

                    override fun onResourceCleared(placeholder: Drawable?) {
                    }
                })
        }

        binding.diskFileSelect.isVisible = mDomainContext.isSelect(data)

        itemView.setOnClickListener {
            mDomainContext.click(data)
        }

        // Returning true consumes the long press, so the click listener does not also fire.
        itemView.setOnLongClickListener {
            mDomainContext.selectClick(data)
            return@setOnLongClickListener true
        }

    }


    /**
     * Returns the byte size of the photo size closest to AndroidUtilities.getPhotoSize(). It
     * returns null when the message, media, photo or sizes are null, and also when a
     * NullPointerException is thrown while reading the chosen size.
     */
    private fun getSizeInPhoto(message: TLRPC.Message?): Long? {
        return try {
            message?.media?.photo?.sizes?.let { s ->
                FileLoader.getClosestPhotoSizeWithSize(
                    s,
                    AndroidUtilities.getPhotoSize()
                ).size.toLong()
            }
        } catch (e: NullPointerException) {
            null
        }

    }

}
