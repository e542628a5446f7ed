/*
 * Binds one DownloadInfo to a downloaded-file row: a title, a thumbnail or a type icon with an
 * extension label, a size-and-info line, and a control that starts or pauses the download.
 * onBindData follows one of three paths: a message with a document, a message of type 1 that uses
 * its photo thumbnails, or a fallback that shows "unknown". It then always calls
 * checkDownloadState. onUpdate calls that same method, so progress refreshes without a full
 * rebind. Clicks, long clicks and the selection mark are passed to mDomainContext.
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
import org.telegram.tgnet.TLRPC.DocumentAttribute
import org.telegram.tgnet.TLRPC.TL_documentAttributeAudio
import org.telegram.tgnet.TLRPC.TL_photoSizeEmpty
import org.telegram.ui.FilteredSearchView

class DownloadHolder(parent: ViewGroup) : SuperViewHolder<DefaultFragment.IHolderServer, DownloadInfo>(
	LayoutInflater.from(parent.context).inflate(R.layout.item_download_file, parent, false)
) {

	/**
	 * View binding over the inflated item_download_file layout; every widget access below goes
	 * through it.
	 */
	private val binding = ItemDownloadFileBinding.bind(itemView)

	/**
	 * A one-character string whose only character carries a DotSpan. It is built once per holder
	 * and reused in both bind paths as the separator between the file size and the info text.
	 */
	private val dotSpan = SpannableStringBuilder(".").apply {
		setSpan(
			/* what = */ DotSpan(),
			/* start = */ 0,
			/* end = */ 1,
			/* flags = */ 0
		)
	}

	init {
		// Runs on each draw of the thumbnail. Once a bitmap exists, the placeholder alpha is the
		// inverse of the image's fade-in alpha, e.g. an image at 0.3 leaves the placeholder at
		// 0.7. With no bitmap, the placeholder stays fully opaque.
		binding.downloadFileThumb.setDrawCallback {
			val alpha = if (binding.downloadFileThumb.imageReceiver.hasBitmapImage()) 1.0f - binding.downloadFileThumb.imageReceiver.currentAlpha else 1.0f
			binding.downloadFilePlaceDesc.alpha = alpha
			binding.downloadFilePlaceThumb.alpha = alpha
		}
		binding.downloadFileThumb.setRoundRadius(AutoSizeEtx.dp(4.0f))

		binding.downloadFileProgress.setProgressColor(ContextCompat.getColor(itemView.context, R.color.color_primary))

		// Invalidates the description when emojis finish loading, so its text is redrawn with them
		// without a rebind.
		val delegate = NotificationCenter.NotificationCenterDelegate { id, _, _ ->
			if (id == NotificationCenter.emojiLoaded) {
				binding.downloadFileDesc.invalidate()
			}
		}
		// The observer is added only while the row is attached and removed on detach, so the
		// global NotificationCenter does not keep holding a detached row's delegate.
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
	 * Fills the row for one item. set records whether either content branch ran; when neither did,
	 * the block after them resets the name, placeholder and thumbnail so they do not keep a
	 * previous item's values.
	 */
	override fun onBindData(data: DownloadInfo) {
		super.onBindData(data)

		val messageObject = data.messageObject
		var set = false
		val document = data.messageObject.document
		if (document != null) {
			var songName: String? = null
			// For music, use "author - title" when any audio attribute has a non-empty performer
			// or title. Otherwise songName stays null and the file name is shown instead.
			if (messageObject.isMusic()) {
				for (a in 0 until document.attributes.size) {
					val attribute: DocumentAttribute = document.attributes[a]
					if (attribute is TL_documentAttributeAudio) {
						val performer = attribute.performer
						val title = attribute.title
						if (performer != null && performer.isNotEmpty() || title != null && title.isNotEmpty()) {
							songName = messageObject.musicAuthor + " - " + messageObject.musicTitle
						}
					}
				}
			}
			var fileName = data.fileName
			if (TextUtils.isEmpty(fileName)) {
				val mimeType = document.mime_type
				if (mimeType != null) {
					fileName = if (mimeType.startsWith("video")) {
						if (MessageObject.isGifDocument(document)) {
							genGifFileName(data)
						} else {
							LocaleController.getString("AttachVideo", R.string.AttachVideo)
						}
					} else if (mimeType.startsWith("image")) {
						if (MessageObject.isGifDocument(document)) {
							genGifFileName(data)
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
			if (songName == null) {
				songName = fileName
			}
			// When highlightText yields null, the plain name is shown without highlighting.
			val spannableFileName = AndroidUtilities.highlightText(songName, messageObject.highlightedWords, null)
			if (spannableFileName != null) {
				binding.downloadFileName.text = spannableFileName
			} else {
				binding.downloadFileName.text = songName
			}
			binding.downloadFilePlaceThumb.visibility = View.VISIBLE
			binding.downloadFilePlaceDesc.visibility = View.VISIBLE
			// The type icon is chosen from the file name or the document MIME. The label shows the
			// lowercased text after the last dot, e.g. "Report.PDF" gives "pdf"; a name without a
			// dot gives an empty label.
			binding.downloadFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime(fileName, document.mime_type, false))
			if (fileName == null) {
				binding.downloadFilePlaceDesc.text = ""
			} else {
				val index = fileName.lastIndexOf('.')
				val ext = if (index == -1) "" else fileName.substring(index + 1).lowercase(Locale.getDefault())
				binding.downloadFilePlaceDesc.text = ext
			}
			// Takes the thumbnails closest to 320 and to 40. If both lookups return the same
			// object, there is no separate larger image, so photoSize is dropped and the receiver
			// is told to need and generate a quality thumb from the small one.
			var photoSize = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320)
			val qualityThumb = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 40)
			if (qualityThumb === photoSize) {
				photoSize = null
			}
			// An empty or missing small thumb hides the image view and clears its bitmap, so the
			// placeholder icon shows at full opacity. INVISIBLE keeps the view's layout space.
			if (qualityThumb is TL_photoSizeEmpty || qualityThumb == null) {
				binding.downloadFileThumb.visibility = View.INVISIBLE
				binding.downloadFileThumb.setImageBitmap(null)
				binding.downloadFilePlaceDesc.alpha = 1.0f
				binding.downloadFilePlaceThumb.alpha = 1.0f
			} else {
				binding.downloadFileThumb.imageReceiver.setNeedsQualityThumb(photoSize == null)
				binding.downloadFileThumb.imageReceiver.setShouldGenerateQualityThumb(photoSize == null)
				binding.downloadFileThumb.visibility = View.VISIBLE
				// When the message has a stripped thumb, it serves as the immediate preview.
				// Otherwise the small thumbnail, loaded with the 40_40_b filter, is the preview.
				if (messageObject.strippedThumb != null) {
					binding.downloadFileThumb.setImage(ImageLocation.getForDocument(photoSize, document), "40_40", null, null, messageObject.strippedThumb, null, null, 1, messageObject)
				} else {
					binding.downloadFileThumb.setImage(ImageLocation.getForDocument(photoSize, document), "40_40", ImageLocation.getForDocument(qualityThumb, document), "40_40_b", null, 0L, 1, messageObject)
				}
			}
			set = true

			// The description is the formatted file size, followed by a dot separator and the info
			// string only when createFromInfoString returns non-empty text. Otherwise it is the
			// size alone.
			val size = FilteredSearchView.createFromInfoString(messageObject, 0)
			val spannable = SpannableStringBuilder(AndroidUtilities.formatFileSize(data.fileSize))
			if (!TextUtils.isEmpty(size)) {
				spannable.append(' ')
					.append(dotSpan)
					.append(' ').append(size)
			}
			binding.downloadFileDesc.text = spannable
		} else if (messageObject.type == 1) {
			// Picks the thumbnails nearest the device photo size and nearest 100. The full image
			// loads only when the file is already on disk or the download controller allows the
			// media. Otherwise only the small thumb is set. No thumbnail is set when photoSize is
			// null or the message needs a blurred preview.
			var photoSize = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, AndroidUtilities.getPhotoSize())
			val qualityThumb = FileLoader.getClosestPhotoSizeWithSize(messageObject.photoThumbs, 100)
			val cacheExists: Boolean
			var thumbSet = false
			if (photoSize != null) {
				cacheExists = FileLoader.getInstance(UserConfig.selectedAccount).getPathToMessage(messageObject.messageOwner).exists()
				if (!messageObject.needDrawBluredPreview()) {
					if (cacheExists || DownloadController.getInstance(messageObject.currentAccount).canDownloadMedia(messageObject)) {
						binding.downloadFileThumb.setImage(ImageLocation.getForObject(photoSize, messageObject.photoThumbsObject), "100_100", ImageLocation.getForObject(qualityThumb, messageObject.photoThumbsObject), "100_100_b", photoSize.size, messageObject)
						thumbSet = true
					} else if (qualityThumb != null) {
						binding.downloadFileThumb.setImage(ImageLocation.getForObject(qualityThumb, messageObject.photoThumbsObject), "100_100_b", null, null, messageObject)
						thumbSet = true
					}
				}
			}
			if (thumbSet) {
				binding.downloadFileThumb.visibility = View.VISIBLE
			} else {
				binding.downloadFileThumb.visibility = View.INVISIBLE
				binding.downloadFileThumb.setImageBitmap(null)
			}
			binding.downloadFilePlaceDesc.alpha = 1.0f
			binding.downloadFilePlaceThumb.alpha = 1.0f


			// This path names the row only from the stored file name, falling back to "unknown".
			// The stored MIME, or the lowercased extension when the MIME is empty, serves as both
			// the icon hint and the label, e.g. "a.JPG" with no MIME gives "jpg".
			val fileName = data.fileName ?: "unknown"
			binding.downloadFileName.text = fileName
			binding.downloadFilePlaceThumb.visibility = View.VISIBLE
			binding.downloadFilePlaceDesc.visibility = View.VISIBLE
			var fileMime = data.fileMime
			if (TextUtils.isEmpty(fileMime)) {
				val index = fileName.lastIndexOf('.')
				fileMime = if (index == -1) "" else fileName.substring(index + 1).lowercase(Locale.getDefault())
			}
			set = true
			binding.downloadFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime(fileName, fileMime, false))
			binding.downloadFilePlaceDesc.text = fileMime

			val size = FilteredSearchView.createFromInfoString(messageObject, 0)
			val spannable = SpannableStringBuilder(AndroidUtilities.formatFileSize(data.fileSize))
			if (!TextUtils.isEmpty(size)) {
				spannable.append(' ')
					.append(dotSpan)
					.append(' ').append(size)
			}
			binding.downloadFileDesc.text = spannable
		}
		// Covers messages that are neither documents nor type 1: a generic icon from an empty name
		// and MIME, an empty label, and a hidden, cleared thumbnail.
		if (!set) {
			binding.downloadFileName.text = "unknown"
			binding.downloadFilePlaceDesc.text = ""

			binding.downloadFilePlaceDesc.visibility = View.VISIBLE
			binding.downloadFilePlaceDesc.alpha = 1.0f
			binding.downloadFilePlaceThumb.visibility = View.VISIBLE
			binding.downloadFilePlaceThumb.alpha = 1.0f
			binding.downloadFilePlaceThumb.setImageResource(AndroidUtilities.getThumbForNameOrMime("", "", false))
			binding.downloadFileThumb.setImageBitmap(null)
			binding.downloadFileThumb.visibility = View.INVISIBLE
		}

		checkDownloadState(data)

		// Listeners are replaced on every bind, so they capture the current data. The icon reads
		// the state at click time: it pauses an active download and starts a download in any state
		// other than the two handled here.
		binding.downloadFileIcon.setOnClickListener {
			val downloadState = data.downloadState()
			// 2: already downloaded, nothing to toggle
			if (downloadState == 2) {
				return@setOnClickListener
			}
			// 1: downloading
			if (downloadState == 1) {
				LanmerexDownloadManager.getCurrentAccountInstance().pauseDownloading(data)
			} else {
				LanmerexDownloadManager.getCurrentAccountInstance().startDownloading(data)
			}
		}
		// Row click and long click go to mDomainContext. The long-click listener returns true to
		// consume the event, so no plain click follows it.
		itemView.setOnClickListener {
			mDomainContext.click(it, data)
		}
		itemView.setOnLongClickListener {
			mDomainContext.longClick(it, data)
			true
		}
		// GONE rather than INVISIBLE, so the selection mark takes no space when the row is not
		// selected.
		binding.downloadFileSelect.visibility = if (mDomainContext.isSelect(data)) View.VISIBLE else View.GONE
	}

	/**
	 * Builds "<localized GIF label>_<timestamp>" from info.date, which Date reads as epoch
	 * milliseconds, formatted as yyyyMMddHHmmss. GIFs with dates in different seconds therefore
	 * get distinct names.
	 */
	private fun genGifFileName(info: DownloadInfo): String {
		val date = Date(info.date)
		val format = SimpleDateFormat("yyyyMMddHHmmss").format(date)
		return LocaleController.getString("AttachGif", R.string.AttachGif) + "_" + format
	}

	/**
	 * Update types 1, 2 and 3 each refresh only the download controls; any other type does nothing
	 * beyond the superclass.
	 */
	override fun onUpdate(data: DownloadInfo, updateType: Int) {
		super.onUpdate(data, updateType)
		when (updateType) {
			1 -> {
				checkDownloadState(data)
			}

			2 -> {
				checkDownloadState(data)
			}

			3 -> {
				checkDownloadState(data)
			}
		}
	}

	@SuppressLint("SetTextI18n")
	private fun checkDownloadState(info: DownloadInfo) {
		if (info.downloadState() == 2) {
			binding.downloadFileSpeed.visibility = View.GONE
			binding.downloadFileProgress.visibility = View.GONE
			binding.downloadFileIcon.visibility = View.GONE
			return
		}

		binding.downloadFileIcon.visibility = View.VISIBLE
		binding.downloadFileSpeed.visibility = View.VISIBLE

		if (info.downloadState() == 1) {
			binding.downloadFileProgress.visibility = View.VISIBLE
			// The fraction is computed in double, e.g. 5 MB of 20 MB gives 0.25.
			binding.downloadFileProgress.setProgress((info.currentDownloadedSize.toDouble() * 1.0 / info.fileSize.toDouble()).toFloat(), true)
			binding.downloadFileSpeed.text = "${AndroidUtilities.formatFileSize(info.currentDownloadedSize)}/${AndroidUtilities.formatFileSize(info.fileSize)}"
			// The selected icon marks the same state in which the click handler in onBindData
			// pauses the download.
			binding.downloadFileIcon.isSelected = true
		} else {
			binding.downloadFileSpeed.visibility = View.GONE
			binding.downloadFileProgress.visibility = View.GONE
			binding.downloadFileIcon.isSelected = false
		}
	}
}
