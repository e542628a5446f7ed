/*
 * Shows a loading state built from an inflated layout: an optional title, an optional description,
 * a looping animation and an optional pill-shaped refresh button. Callers fill it through the
 * setters. The text and button setters hide their view when given nothing. The button's theme
 * color is applied at construction and again in applySkin whenever the skin changes.
 */
package lanmerex.ai.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.RawRes
import app.common.DensityUtils
import org.telegram.messenger.databinding.ViewAiAnalyzeLoadingBinding
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import skin.widget.BaseLinearLayout

/**
 *  解析 加载界面
 **/
class AiAnalyzeLoadingView(context: Context) : BaseLinearLayout(context) {
    private val binding = ViewAiAnalyzeLoadingBinding.inflate(LayoutInflater.from(context), this)

    init {
        orientation = VERTICAL
        binding.refresh.run {
            // The drawable is white and tinted through a SRC_IN color filter, so applySkin only
            // has to swap the filter instead of rebuilding the drawable. The 25dp radius gives the
            // pill shape.
            this.background = GradientDrawable().apply {
                cornerRadius = DensityUtils.dpFloat(25)
                colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
                setColor(Color.WHITE)
            }
        }
        binding.loadingAnim.apply {
            setAutoRepeat(true)
        }
    }

    override fun applySkin() {
        super.applySkin()
        // Replaces only the filter on the existing background, so the button follows the current
        // theme's accent color.
        binding.refresh.background?.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_featuredStickers_addButton), PorterDuff.Mode.SRC_IN)
    }

    /**
     *  设置重新解析操作
     **/
    fun setRefreshAction(refresh:String?,listener: View.OnClickListener?) {
        // The button shows only when both a label and a listener are given. If either is missing
        // it is hidden, and any earlier text and listener stay set on the view.
        if (refresh.isNullOrEmpty() || listener == null) {
            binding.refresh.visibility = GONE
        } else {
            binding.refresh.text = refresh
            binding.refresh.setOnClickListener(listener)
            binding.refresh.visibility = VISIBLE
        }
    }

    /**
     *  设置描述
     **/
    fun setDes(des: String?) {
        // An empty string is treated like null and hides the description.
        if (des.isNullOrEmpty()) {
            binding.loadingDes.visibility = GONE
        } else {
            binding.loadingDes.text = des
            binding.loadingDes.visibility = VISIBLE
        }
    }

    /**
     *  设置标题
     **/
    fun setTitle(title: String?) {
        // Same rule as the description: null or empty hides the title.
        if (title.isNullOrEmpty()) {
            binding.loadingTitle.visibility = GONE
        } else {
            binding.loadingTitle.text = title
            binding.loadingTitle.visibility = VISIBLE
        }
    }

    /**
     *  设置动画
     *
     *  @param doc 动画文档
     **/
    fun setAnim(doc: TLRPC.Document?) {
        binding.loadingAnim.run {
            // Loads the document's animation at 160 by 160, turns on repeat and starts playback at
            // once. The raw-resource overload below follows the same steps.
            this.setAnimation(doc, 160, 160)
            setAutoRepeat(true)
            playAnimation()
        }
    }

    /**
     *  设置动画
     *
     *  @param anim 资源
     **/
    fun setAnim(@RawRes anim: Int) {
        binding.loadingAnim.run {
            this.setAnimation(anim, 160, 160)
            setAutoRepeat(true)
            playAnimation()
        }
    }
}
