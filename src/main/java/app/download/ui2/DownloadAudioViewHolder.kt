/*
 * Renders one downloaded audio entry in a list: title, thumbnail, size and source description,
 * download progress, and a highlight while the message is playing. The adapter calls onBindData,
 * which goes to bindData; bindData fills every view, wires the click listeners, then runs
 * updateProgress and updatePlayingState. Later partial updates arrive through onUpdate and
 * handleUpdate and refresh only the progress views. While the view is attached, the holder
 * observes playback notifications on the account's NotificationCenter and emoji loading on the
 * global instance. Clicks are passed to mDomainContext cast to
 * DownloadFragment.DownloadItemActions, so the host must supply that interface.
 */
package app.download.ui2

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui2.DotSpan
import app.ui2.SkinViewHelper
import com.lanmerex.TmExApp.adapter.BaseViewHolder
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadFragment
import com.lanmerex.download.DownloadInfo
import com.lanmerex.download.DownloadManager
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
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.FilteredSearchView

class DownloadAudioViewHolder(parent: ViewGroup) : BaseViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_download_audio, parent, false)
), NotificationCenter.NotificationCenterDelegate {
    /**
     * Bound once in init to the inflated item_download_audio layout and reused for every bind.
     */
    private val binding: ItemDownloadAudioBinding
    /**
     * Captured at construction, so observer add and remove always target the same
     * NotificationCenter even if the selected account changes later.
     */
    private  val accountId = UserConfig.selectedAccount
    /**
     * A single character that carries a DotSpan set in init; bindData places it between the file
     * size and the info string.
     */
    private val dotSeparator: SpannableStringBuilder = SpannableStringBuilder(".")

    init {
        dotSeparator.setSpan(DotSpan(), 0, 1, 0)
        binding = ItemDownloadAudioBinding.bind(itemView)
        val imageReceiver = binding.downloadFileThumb.imageReceiver
        // The placeholder fades opposite to the thumbnail. If the thumbnail holds a bitmap at
        // alpha 0.3, the placeholder gets 0.7; with no bitmap it stays fully opaque.
        binding.downloadFilePlaceThumb.alpha = if (imageReceiver.hasBitmapImage()) 1.0f - imageReceiver.currentAlpha else 1.0f
        binding.downloadFileThumb.setRoundRadius(AutoSizeEtx.dp(4f))
        // Playback observers exist only while the view is in a window, so a detached holder
        // receives no calls. All three ids land in didReceivedNotification, which handles them the
        // same way.
        binding.root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                NotificationCenter.getInstance(accountId).addObserver(
                    this@DownloadAudioViewHolder,
                    NotificationCenter.messagePlayingDidReset
                )
                NotificationCenter.getInstance(accountId).addObserver(
                    this@DownloadAudioViewHolder, NotificationCenter.messagePlayingPlayStateChanged
                )
                NotificationCenter.getInstance(accountId).addObserver(
                    this@DownloadAudioViewHolder, NotificationCenter.messagePlayingDidStart
                )
            }

            override fun onViewDetachedFromWindow(v: View) {
                NotificationCenter.getInstance(accountId).removeObserver(
                    this@DownloadAudioViewHolder,
                    NotificationCenter.messagePlayingDidReset
                )
                NotificationCenter.getInstance(accountId).removeObserver(
                    this@DownloadAudioViewHolder,
                    NotificationCenter.messagePlayingPlayStateChanged
                )
                NotificationCenter.getInstance(accountId).removeObserver(
                    this@DownloadAudioViewHolder, NotificationCenter.messagePlayingDidStart
                )
            }
        })
        binding.downloadFileProgress.setProgressColor(ContextCompat.getColor(
            itemView.context,
            R.color.player_progress
        ))
        // A separate delegate redraws the description once emoji finish loading;
        // GlobalObserverAttachListener registers it on the global instance only while the view is
        // attached.
        val delegate = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
            if (id == NotificationCenter.emojiLoaded) {
                binding.downloadFileDesc.invalidate()
            }
        }
        itemView.addOnAttachStateChangeListener(GlobalObserverAttachListener(delegate))
        val skinHelper = SkinViewHelper
        skinHelper.applyRippleBackground(binding.downloadFilePlaceThumb, 4f)
    }

    fun bindData(data: DownloadInfo) {
        super.onBindData(data)
        // A missing messageObject returns before any view, listener or progress update, so
        // whatever the previous bind set stays on screen.
        val info = data.messageObject ?: return
        if (info.document != null) {
            val document = info.document
            var title: String? = null
            // A music file gets the title "author - title" only when an audio attribute has a
            // non-empty performer or title. For example, performer "A" with an empty title still
            // qualifies. Otherwise title stays null and the file name is used.
            if (info.isMusic) {
                for (attribute in document!!.attributes) {
                    if (attribute is TLRPC.TL_documentAttributeAudio) {
                        if ((attribute.performer != null && !attribute.performer.isEmpty()) || (attribute.title != null && !attribute.title.isEmpty())) {
                            title = info.musicAuthor + " - " + info.musicTitle
                        }
                    }
                }
            }
            var name: String? = null
            // The stored file name is read only for documents that are not video, photo media or
            // GIF.
            if (!info.isVideo && (info.messageOwner.media !is TLRPC.TL_messageMediaPhoto) && !MessageObject.isGifDocument(
                    document
                )
            ) {
                name = FileLoader.getDocumentFileName(document)
            }
            // Fallback label by MIME prefix. Video and image give AttachGif for GIFs and otherwise
            // AttachVideo or AttachPhoto; audio gives AttachAudio; any other type gives
            // AttachDocument. A null mime_type leaves name empty.
            if (TextUtils.isEmpty(name)) {
                if (document?.mime_type != null) {
                    name =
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
                }
            }
            if (title == null) {
                title = name
            }
            // highlightText marks the search's highlighted words; when it returns null the plain
            // title is shown instead.
            val textTitle = AndroidUtilities.highlightText(title, info.highlightedWords, null)
            if (textTitle != null) {
                binding.downloadFileName.text = textTitle
            } else {
                binding.downloadFileName.text = title
            }
            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            // Two sizes are looked up: the one closest to 320 for quality and the one closest to
            // 40 as the small image. If both resolve to the same object, fileThumb becomes null,
            // and the receiver is then asked to need and generate a quality thumb itself.
            var fileThumb = FileLoader.getClosestPhotoSizeWithSize(document!!.thumbs, 320)
           val fileThumbLoadWithBigSize = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 40)
            if (fileThumbLoadWithBigSize === fileThumb) {
                fileThumb = null
            }
            // With no usable small size, the thumbnail is hidden and cleared, and the placeholder
            // is made fully opaque.
            if ((fileThumbLoadWithBigSize is TLRPC.TL_photoSizeEmpty) || fileThumbLoadWithBigSize == null) {
                binding.downloadFileThumb.visibility = View.INVISIBLE
                binding.downloadFileThumb.setImageBitmap(null)
                binding.downloadFilePlaceThumb.alpha = 1f
            } else {
                binding.downloadFileThumb.imageReceiver.setNeedsQualityThumb(fileThumb == null)
                binding.downloadFileThumb.imageReceiver.setShouldGenerateQualityThumb(fileThumb == null)
                binding.downloadFileThumb.visibility = View.VISIBLE
                // A stripped thumb, when present, serves as the placeholder image. Otherwise the
                // small size is loaded under the "40_40_b" filter in that role.
                if (info.strippedThumb != null) {
                    binding.downloadFileThumb.setImage(
                        ImageLocation.getForDocument(
                            fileThumb,
                            document
                        ), "40_40", null, null, info.strippedThumb, null, null, 1, info
                    )
                } else {
                    binding.downloadFileThumb.setImage(
                        ImageLocation.getForDocument(
                            fileThumb,
                            document
                        ),
                        "40_40",
                        ImageLocation.getForDocument(fileThumbLoadWithBigSize, document),
                        "40_40_b",
                        null,
                        0,
                        1,
                        info
                    )
                }
            }
            // The description is built from an optional private tag, then the formatted file size,
            // then, if the info string is non-empty, a space, the dot separator, a space and the
            // info string.
            val fileInfoString = FilteredSearchView.createFromInfoString(info, 0)
            val descBuilder = SpannableStringBuilder()
            appendPrivateTag(descBuilder, data)
            descBuilder.append(AndroidUtilities.formatFileSize(data.fileSize))
            if (!TextUtils.isEmpty(fileInfoString)) {
                descBuilder.append(' ')
                descBuilder.append(dotSeparator)
                descBuilder.append(' ')
                descBuilder.append(fileInfoString)
            }
            binding.downloadFileDesc.text = descBuilder
            updateProgress(data)
        } else {
            binding.downloadFileName.text = ""
            binding.downloadFilePlaceThumb.visibility = View.VISIBLE
            binding.downloadFilePlaceThumb.alpha = 1f
            binding.downloadFileThumb.setImageBitmap(null)
            binding.downloadFileThumb.visibility = View.INVISIBLE
        }
        updateProgress(data)
        updatePlayingState(data)
        // Each listener casts mDomainContext at click time, so a host that does not implement
        // DownloadItemActions fails only when the item is tapped.
        itemView.setOnClickListener { view ->
            val actions = mDomainContext as DownloadFragment.DownloadItemActions
            actions.onItemClick(view, data)
        }
        // The icon acts by download state. State 2 does nothing, state 1 (the one that shows
        // progress) pauses, and any other state starts the download with false as the second
        // argument.
        binding.downloadFileIcon.setOnClickListener { _ ->
            when (data.downloadState()) {
                2 -> {}
                1 -> DownloadManager.instance.pauseDownload(data)
                else -> DownloadManager.instance
                    .startDownload(data, false)
            }
        }
        itemView.setOnLongClickListener { view ->
            val actions = mDomainContext as DownloadFragment.DownloadItemActions
            actions.onItemLongClick(view, data)
            true
        }
        // The selection view shows only when the host reports it can handle this item.
        binding.downloadFileSelect.visibility = if ((mDomainContext as DownloadFragment.DownloadItemActions).canHandleItem(data)) View.VISIBLE else View.GONE
    }

    /**
     * State 2 hides speed, progress and icon together. Every other state shows the icon, but only
     * state 1 shows the progress bar and the size text and marks the icon selected.
     */
    private fun updateProgress(messageObject: DownloadInfo) {
        if (messageObject.downloadState() == 2) {
            binding.downloadFileSpeed.visibility = View.GONE
            binding.downloadFileProgress.visibility = View.GONE
            binding.downloadFileIcon.visibility = View.GONE
        } else {
            binding.downloadFileIcon.visibility = View.VISIBLE
            binding.downloadFileSpeed.visibility = View.VISIBLE
            if (messageObject.downloadState() == 1) {
                binding.downloadFileProgress.visibility = View.VISIBLE
                // The ratio is computed in double. Example: 5 MB of 20 MB gives 0.25. A zero
                // fileSize gives NaN or Infinity rather than throwing.
                binding.downloadFileProgress.setProgress(
                    (messageObject.currentDownloadedSize * 1.0 / messageObject.fileSize).toFloat(), true
                )
                binding.downloadFileSpeed.text = (AndroidUtilities.formatFileSize(
                    messageObject.currentDownloadedSize
                ) + "/" + AndroidUtilities.formatFileSize(messageObject.fileSize))
                binding.downloadFileIcon.isSelected = true
            } else {
                binding.downloadFileSpeed.visibility = View.GONE
                binding.downloadFileProgress.visibility = View.GONE
                binding.downloadFileIcon.isSelected = false
            }
        }
    }

    /**
     * The highlight background and selected state appear only when MediaController is playing this
     * exact message and playback is not paused.
     */
    private fun updatePlayingState(messageObject: DownloadInfo) {
        val message = messageObject.messageObject
        if (message != null && MediaController.getInstance().isPlayingMessage(message) && !MediaController.getInstance().isMessagePaused) {
            binding.downloadFilePlaceDesc.isSelected = true
            binding.downloadFilePlaceDesc.setBackgroundResource(R.drawable.cover_download_audio)
        } else {
            binding.downloadFilePlaceDesc.isSelected = false
            binding.downloadFilePlaceDesc.background = null
        }
    }

    /**
     * Update types 1, 2 and 3 all refresh progress only; any other type reaches super.onUpdate and
     * nothing more.
     */
    fun handleUpdate(data: DownloadInfo, updateType: Int) {
        super.onUpdate(data, updateType)
        when (updateType) {
            1 -> updateProgress(data)
            2 -> updateProgress(data)
            3 -> updateProgress(data)
        }
    }

    /**
     * The id and args are ignored. Any playback event re-evaluates the playing state from the
     * holder's currently bound data, and does nothing when no data is bound.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        val data = data as DownloadInfo?
        if (data != null) {
            updatePlayingState(data)
        }
    }

    /**
     * Adapter entry point; the cast requires a non-null DownloadInfo.
     */
    override fun onBindData(data: Any?) {
        bindData(data as DownloadInfo)
    }

    /**
     * Adapter entry point for partial updates; it uses the same cast as onBindData.
     */
    override fun onUpdate(data: Any?, updateType: Int) {
        handleUpdate(data as DownloadInfo, updateType)
    }

    /**
     * Ties one observer's emojiLoaded registration on the global NotificationCenter to the view's
     * attach and detach.
     */
    private class GlobalObserverAttachListener(private val observer: NotificationCenter.NotificationCenterDelegate) :
        View.OnAttachStateChangeListener {
        override fun onViewAttachedToWindow(v: View) {
            NotificationCenter.getGlobalInstance().addObserver(observer, NotificationCenter.emojiLoaded)
        }

        override fun onViewDetachedFromWindow(v: View) {
            NotificationCenter.getGlobalInstance().removeObserver(
                observer,
                NotificationCenter.emojiLoaded
            )
        }
    }

    /**
     * Adds a localized private tag when privateFlag equals "secretFolder"; a null info skips it.
     * The span covers the whole builder, so this must run first on an empty builder, as bindData
     * does. Otherwise the rounded background would also cover earlier text. The trailing space is
     * appended after the span is set, so it sits outside it.
     */
    private fun appendPrivateTag(builder: SpannableStringBuilder, info: DownloadInfo?) {
        if (info?.privateFlag == "secretFolder") {
            builder.append(LocaleController.getString(R.string.TypePrivate))
            builder.setSpan(
                DownloadFileViewHolder.RoundBackgroundSpan(
                    Theme.getColor(Theme.key_windowBackgroundGray),
                    Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader)
                ), 0, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.append(" ")
        }
    }

}
