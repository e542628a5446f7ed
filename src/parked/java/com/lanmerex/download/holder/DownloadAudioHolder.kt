/*
 * Shows one audio download row: a name taken from the message's document, a thumbnail or
 * placeholder, a description with size and sender, download progress controls and a cover on the
 * item that is playing. onBindData fills every view from a DownloadInfo and connects click,
 * long-click and icon actions to the host context, while onUpdate refreshes only the download
 * indicators. Playback and emoji observers are registered when the row attaches to a window and
 * removed when it detaches. Any playback notification re-checks the playing cover for the bound
 * item.
 */
package com.lanmerex.download.holder

import android.annotation.SuppressLint
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.lanmerex.TmExApp.adapter.SuperViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DefaultFragment
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager as LanmerexDownloadManager
import com.lanmerex.widget.DotSpan
import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MediaController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.regular.databinding.ItemDownloadAudioBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.FilteredSearchView

class DownloadAudioHolder(parent: ViewGroup) :
    SuperViewHolder<DefaultFragment.IHolderServer, DownloadInfo>(
        LayoutInflater.from(parent.context).inflate(R.layout.item_download_audio, parent, false)
    ), NotificationCenter.NotificationCenterDelegate {

    /**
     * Lazy, but first used in init, so the views are bound as soon as the holder is built.
     */
    private val binding by lazy {
        ItemDownloadAudioBinding.bind(itemView)
    }

    /**
     * Read once at construction; playback observers register with this account's
     * NotificationCenter even if the selected account changes later.
     */
    private val currentAccount = UserConfig.selectedAccount

    /**
     * A one-character span that draws a dot, reused as the separator between size and sender in
     * the description.
     */
    private val dotSpan = SpannableStringBuilder(".").apply {
        setSpan(DotSpan(), 0, 1, 0)
    }

    init {
        // The placeholder fades in the opposite way to the thumbnail: a loaded bitmap at alpha 0.3
        // gives the placeholder 0.7, and with no bitmap the placeholder is fully opaque.
        val place = if (binding.downloadFileThumb.imageReceiver.hasBitmapImage()) {
            1.0F - binding.downloadFileThumb.imageReceiver.currentAlpha
        } else 1.0F
        binding.downloadFilePlaceThumb.alpha = place

        binding.downloadFileThumb.setRoundRadius(AutoSizeEtx.dp(4.0F))

        // Playback observers exist only while the row is attached, so detached rows receive no
        // playback notifications and are not left registered.
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                NotificationCenter.getInstance(currentAccount).addObserver(this@DownloadAudioHolder, NotificationCenter.messagePlayingDidReset)
                NotificationCenter.getInstance(currentAccount).addObserver(this@DownloadAudioHolder, NotificationCenter.messagePlayingPlayStateChanged)
                NotificationCenter.getInstance(currentAccount).addObserver(this@DownloadAudioHolder, NotificationCenter.messagePlayingDidStart)
            }

            override fun onViewDetachedFromWindow(v: View) {
                NotificationCenter.getInstance(currentAccount).removeObserver(this@DownloadAudioHolder, NotificationCenter.messagePlayingDidReset)
                NotificationCenter.getInstance(currentAccount).removeObserver(this@DownloadAudioHolder, NotificationCenter.messagePlayingPlayStateChanged)
                NotificationCenter.getInstance(currentAccount).removeObserver(this@DownloadAudioHolder, NotificationCenter.messagePlayingDidStart)
            }
        })
        binding.downloadFileProgress.setProgressColor(ContextCompat.getColor(itemView.context, R.color.color_primary))

        // A separate delegate on the global NotificationCenter redraws the description when emoji
        // finish loading, so emoji in the sender text are drawn; it also registers on attach and
        // unregisters on detach.
        val delegate = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
            if (id == NotificationCenter.emojiLoaded) {
                binding.downloadFileDesc.invalidate()
            }
        }

        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                NotificationCenter.getGlobalInstance().addObserver(delegate, NotificationCenter.emojiLoaded)
            }

            override fun onViewDetachedFromWindow(v: View) {
                NotificationCenter.getGlobalInstance().removeObserver(delegate, NotificationCenter.emojiLoaded)
            }
        })
    }

    override fun onBindData(data: DownloadInfo) {
        super.onBindData(data)
        val messageObject = data.messageObject
        val document = data.messageObject.document
        if (document != null) {
            var name: String? = null
            // For music, the author - title form is used when an audio attribute has a non-empty
            // performer or title; otherwise name stays null and the file-name path below is taken.
            if (messageObject.isMusic()) {
                for (a in document.attributes.indices) {
                    val attribute = document.attributes[a]
                    if (attribute is TLRPC.TL_documentAttributeAudio) {
                        val performer = attribute.performer
                        val title = attribute.title
                        if ((performer?.length ?: 0) != 0 ||
                            (title?.isNotEmpty() == true)
                        ) {
                            name = messageObject.musicAuthor + " - " + messageObject.musicTitle
                        }
                    }
                }
            }
            if (name == null) {
                // Videos, photos and GIFs skip the document file name and get a localized label
                // chosen by MIME prefix; GIFs get the GIF label under both the video and image
                // prefixes.
                name = if (messageObject.isVideo() || messageObject.messageOwner.media is TLRPC.TL_messageMediaPhoto || MessageObject.isGifDocument(document)) {
                    null
                } else {
                    FileLoader.getDocumentFileName(document)
                }
                if (TextUtils.isEmpty(name)) {
                    name = if (document.mime_type != null) {
                        if (document.mime_type.startsWith("video")) {
                            if (MessageObject.isGifDocument(document)) {
                                LocaleController.getString("AttachGif", R.string.AttachGif)
                            } else {
                                LocaleController.getString("AttachVideo", R.string.AttachVideo)
                            }
                        } else if (document.mime_type.startsWith("image")) {
                            if (MessageObject.isGifDocument(document)) {
                                LocaleController.getString("AttachGif", R.string.AttachGif)
                            } else {
                                LocaleController.getString("AttachPhoto", R.string.AttachPhoto)
                            }
                        } else if (document.mime_type.startsWith("audio")) {
                            LocaleController.getString("AttachAudio", R.string.AttachAudio)
                        } else {
                            LocaleController.getString("AttachDocument", R.string.AttachDocument)
                        }
                    } else {
                        // With no MIME type, the null or empty name is kept.
                        name
                    }
                }
            }
            // Search words are highlighted when highlightText returns a result; otherwise the
            // plain name is shown.
            val highlightName = AndroidUtilities.highlightText(name, messageObject.highlightedWords, null)
            if (highlightName != null) {
                binding.downloadFileName.setText(highlightName)
            } else {
                binding.downloadFileName.text = name
            }

            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            // Two thumbnail sizes are picked, one near 320 and one near 40. If both are the same
            // object the larger is cleared, and the quality-thumb flags below take its place.
            var photoObject = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320)
            var currentPhotoObjectThumb = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 40)
            if (currentPhotoObjectThumb === photoObject) {
                photoObject = null
            }
            // No usable small thumbnail: hide and clear the image view and show the placeholder at
            // full opacity.
            if ((currentPhotoObjectThumb is TLRPC.TL_photoSizeEmpty) ||
                currentPhotoObjectThumb == null
            ) {
                binding.downloadFileThumb.visibility = View.INVISIBLE
                binding.downloadFileThumb.setImageBitmap(null)
                binding.downloadFilePlaceThumb.alpha = 1.0F
            } else {
                // Quality-thumb generation is requested only when there is no separate larger
                // size.
                val qualityThumb = photoObject == null
                binding.downloadFileThumb.imageReceiver.setNeedsQualityThumb(qualityThumb)
                binding.downloadFileThumb.imageReceiver.setShouldGenerateQualityThumb(qualityThumb)

                binding.downloadFileThumb.visibility = View.VISIBLE
                // A stripped thumbnail on the message serves as the immediate placeholder;
                // otherwise the small size is loaded with the 40_40_b filter as the thumbnail.
                if (messageObject.strippedThumb != null) {
                    binding.downloadFileThumb.setImage(
                        ImageLocation.getForDocument(photoObject, document),
                        "40_40",
                        null,
                        null,
                        messageObject.strippedThumb,
                        null,
                        null,
                        1,
                        messageObject
                    )
                } else {
                    binding.downloadFileThumb.setImage(
                        ImageLocation.getForDocument(photoObject, document),
                        "40_40",
                        ImageLocation.getForDocument(currentPhotoObjectThumb, document),
                        "40_40_b",
                        null,
                        0L,
                        1,
                        messageObject
                    )
                }
            }

            // The description is the formatted file size, then a dot and the sender text, which
            // are added only when that text is non-empty.
            val from = FilteredSearchView.createFromInfoString(messageObject, 0)
            binding.downloadFileDesc.text = SpannableStringBuilder().apply {
                append(AndroidUtilities.formatFileSize(data.fileSize))
                if (!TextUtils.isEmpty(from)) {
                    append(' ')
                    append(dotSpan)
                    append(' ')
                    append(from)
                }
            }
            checkDownloadState(data)
        } else {
            // Without a document the row is reset to an empty name and a fully visible
            // placeholder, because holders are reused for other items.
            binding.downloadFileName.text = ""
            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            binding.downloadFilePlaceThumb.alpha = 1.0F
            binding.downloadFileThumb.setImageBitmap(null)
            binding.downloadFileThumb.visibility = View.INVISIBLE
        }
        checkDownloadState(data)
        checkPlayStatus(data)
        // Listeners are set again on every bind, so they use the item being bound and not one
        // bound earlier.
        itemView.setOnClickListener {
            mDomainContext.click(it, data)
        }
        binding.downloadFileIcon.setOnClickListener {
            // The icon acts on the download state: 1 pauses, 2 does nothing, and any other state
            // starts the download through the download manager's current account instance.
            when (data.downloadState()) {
                2 -> {}
                1 -> {
                    LanmerexDownloadManager.currentAccountInstance.pauseDownloading(data)
                }
                else -> {
                    LanmerexDownloadManager.currentAccountInstance.startDownloading(data)
                }
            }
        }
        itemView.setOnLongClickListener {
            mDomainContext.longClick(it, data)
            // Returning true consumes the long press, so no click follows it.
            true
        }
        // The selection mark follows the host's selection state at the time of each bind.
        binding.downloadFileSelect.visibility =
            if (mDomainContext.isSelect(data)) View.VISIBLE else View.GONE
    }

    override fun onUpdate(data: DownloadInfo, type: Int) {
        super.onUpdate(data, type)
        // Update types 1, 2 and 3 all refresh the download indicators; any other type leaves the
        // row unchanged.
        when (type) {
            1,
            2,
            -> checkDownloadState(data)
            3 -> checkDownloadState(data)
        }
    }

    /**
     * State 2 hides the speed text, the progress and the icon. State 1 shows progress as the
     * downloaded fraction, so 512 KB of 2 MB gives 0.25, with downloaded/total text and a selected
     * icon. Any other state shows the icon unselected and hides the speed text.
     */
    @SuppressLint("SetTextI18n")
    private fun checkDownloadState(info: DownloadInfo) {
        if (info.downloadState() == 2) {
            binding.downloadFileSpeed.visibility = View.GONE
            binding.downloadFileProgress.visibility = View.GONE
            binding.downloadFileIcon.visibility = View.GONE
        } else {
            binding.downloadFileIcon.visibility = View.VISIBLE
            binding.downloadFileSpeed.visibility = View.VISIBLE
            if (info.downloadState() == 1) {
                binding.downloadFileProgress.visibility = View.VISIBLE
                binding.downloadFileProgress.setProgress((info.currentDownloadedSize * 1.0 / info.fileSize).toFloat(), true)
                binding.downloadFileSpeed.text = "${AndroidUtilities.formatFileSize(info.currentDownloadedSize)}/${AndroidUtilities.formatFileSize(info.fileSize)}"
                binding.downloadFileIcon.isSelected = true
            } else {
                binding.downloadFileSpeed.visibility = View.GONE
                binding.downloadFileIcon.isSelected = false
            }
        }
    }

    /**
     * The cover background and selected state appear only when MediaController is playing this
     * item's message and playback is not paused; in every other case both are cleared.
     */
    private fun checkPlayStatus(info: DownloadInfo) {
        if (MediaController.getInstance().isPlayingMessage(info.messageObject))
            if (!MediaController.getInstance().isMessagePaused) {
                binding.downloadFilePlaceDesc.isSelected = true
                binding.downloadFilePlaceDesc.setBackgroundResource(R.drawable.cover_download_audio)
                return
            }

        binding.downloadFilePlaceDesc.isSelected = false
        binding.downloadFilePlaceDesc.background = null
    }

    /**
     * Each registered playback notification, whatever its id or arguments, re-checks the cover for
     * the bound item; nothing happens when no item is bound.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        data?.let { checkPlayStatus(it) }
    }
}
