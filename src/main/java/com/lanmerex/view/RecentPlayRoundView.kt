/*
 * Shows a rounded thumbnail card for a recently played media message. The init block inflates the
 * layout and styles the downloaded tag. bindMessage picks a thumbnail from the message's webpage
 * preview or from its document thumbs, and the setters update the duration text, progress bar,
 * downloaded tag and corner radius. Every path in bindMessage ends in either a setImage call or
 * showPlaceholder, so callers can pass any message, or null.
 */
package com.lanmerex.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import com.lanmerex.common.AutoSizeEtx
import monitor.InflateMonitor
import app.util.DurationUtils
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLoader
import org.telegram.messenger.ImageLocation
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessageObject
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutRecentPlayRoundViewBinding
import org.telegram.tgnet.TLRPC
import skin.support.widget.SkinCompatFrameLayout

class RecentPlayRoundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : SkinCompatFrameLayout(context, attrs, defStyleAttr) {
    
    lateinit var binding: LayoutRecentPlayRoundViewBinding
    
    init {
        // Inflation time is measured in milliseconds around the binding inflate call and reported
        // under this class's simple name.
        val start = System.currentTimeMillis()
        binding = LayoutRecentPlayRoundViewBinding.inflate(LayoutInflater.from(context), this)
        InflateMonitor.recordInflateTime(System.currentTimeMillis() - start, RecentPlayRoundView::class.java.simpleName)
        
        val drawable = GradientDrawable()
        drawable.gradientType= GradientDrawable.LINEAR_GRADIENT
        
        val unreadColor = ContextCompat.getColor(context, R.color.chats_unreadCounter)
        // The two gradient stops are the unread counter color and that same color blended 40%
        // toward white, drawn from bottom-left to top-right.
        val color = intArrayOf(
            unreadColor,
            ColorUtils.blendARGB(unreadColor, Color.WHITE, 0.4f))
        val d = AutoSizeEtx.dpf2(6f) //右上角和左下角的圆角半径
        // GradientDrawable reads these as x/y pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so only the second and fourth pairs get radius d.
        drawable.cornerRadii = floatArrayOf(0f, 0f, d, d , 0f, 0f, d, d)
        drawable.colors = color
        drawable.setGradientCenter(0.5f,0.5f)
        drawable.orientation=GradientDrawable.Orientation.BL_TR
        binding.tagDownloaded.background=drawable
        binding.tagDownloaded.text=LocaleController.getString("downloaded",R.string.downloaded)
    }
    
    /**
     * The image source is chosen in a fixed order. A null message gets the placeholder. A webpage
     * preview wins over a document. A document is used only when it has a non-empty small thumb.
     * Anything else gets the placeholder.
     */
    fun bindMessage(messageObject: MessageObject?) {
        // 检查 MessageObject 不为 null
        if (messageObject == null) {
            showPlaceholder()
            return
        }
        
        // 从消息对象获取文档和媒体信息
        val document = messageObject.document
        val media = MessageObject.getMedia(messageObject.messageOwner)
        val webpage = media?.webpage
        
        // 获取照片缩略图和大小
        val photoThumbs = messageObject.photoThumbs
        val photoThumbsObject = messageObject.photoThumbsObject
        // This is computed for every message but only read in the webpage branch; the document
        // branch declares its own variable of the same name from document.thumbs.
        val currentPhotoObjectThumb = FileLoader.getClosestPhotoSizeWithSize(
            photoThumbs, 
            AndroidUtilities.getPhotoSize(), 
            false, 
            null, 
            true
        )
        
        // 处理网页预览
        if (webpage != null) {
            // 设置网页预览图片
            binding.videoThumb.setImage(
                ImageLocation.getForObject(currentPhotoObjectThumb, photoThumbsObject),
                "124_70",
                ImageLocation.getForObject(currentPhotoObjectThumb, photoThumbsObject),
                "124_70_b", 
                null, 
                0, 
                1, 
                messageObject
            )
            return
        }
        
        // 处理文档类型
        if (document != null) {
            // One thumb is picked closest to the larger requested size and one closest to the
            // smaller. If both calls return the same object, there is only one size, so noSize is
            // null.
            val currentPhotoObject = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 320)
            val currentPhotoObjectThumb = FileLoader.getClosestPhotoSizeWithSize(document.thumbs, 70)
            val noSize = if (currentPhotoObject !== currentPhotoObjectThumb) {
                currentPhotoObject
            } else {
                null
            }
            
            // 检查缩略图是否有效
            if (currentPhotoObjectThumb is TLRPC.TL_photoSizeEmpty || currentPhotoObjectThumb == null) {
                showPlaceholder()
                return
            }
            
            // 配置图片加载器
            binding.videoThumb.imageReceiver.setNeedsQualityThumb(noSize == null)
            binding.videoThumb.imageReceiver.setShouldGenerateQualityThumb(noSize == null)
            binding.videoThumb.visibility = VISIBLE
            
            // 如果有模糊效果缩略图，优先使用
            if (messageObject.strippedThumb != null) {
                binding.videoThumb.setImage(
                    ImageLocation.getForDocument(noSize, document),
                    "124_70",
                    null, 
                    null,
                    messageObject.strippedThumb, 
                    null, 
                    null, 
                    1, 
                    messageObject
                )
            } else {
                // 否则加载普通缩略图
                binding.videoThumb.setImage(
                    ImageLocation.getForDocument(noSize, document),
                    "124_70",
                    ImageLocation.getForDocument(currentPhotoObjectThumb, document),
                    "124_70_b", 
                    null, 
                    0, 
                    1, 
                    messageObject
                )
            }
            return
        }
        
        // 如果没有有效的文档或网页预览，显示默认占位图
        showPlaceholder()
    }
    
    /**
     * Used for null messages, for documents without a usable small thumb, and for messages with
     * neither a webpage nor a document.
     */
    fun showPlaceholder() {
        binding.videoThumb.clearImage()
        binding.videoThumb.setImageDrawable(context.resources.getDrawable(R.drawable.ic_video_default))
    }
    
    fun setBackgroundRadius(radius: Float) {
        binding.roundContainer.setRadius(radius)
    }
    
    fun setDownloadedTagVisible(visible: Boolean) {
        if (visible) {
            binding.tagDownloaded.visibility = VISIBLE
        }else {
            binding.tagDownloaded.visibility = GONE
        }
    }
    
    fun setDuration(duration: String) {
        binding.videoDuration.text = duration
    }
    
    /**
     * Expects a fraction, which is scaled by 100 before calcDuration, so 0.35 reaches it as 35.
     * The bar and its background are made visible here, and nothing in this class hides them
     * again.
     */
    fun setProgress(progress: Float) {
        binding.videoProgress.visibility = VISIBLE
        binding.videoProgress.progress = DurationUtils.calcDuration(progress * 100)
        if (binding.videoProgressBg.visibility == GONE) {
            binding.videoProgressBg.visibility = VISIBLE
        }
    }
}
