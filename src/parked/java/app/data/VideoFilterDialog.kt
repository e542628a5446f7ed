/*
 * Shows a filter sheet where the user picks video duration and size options, held as bits in one
 * Int. The selection starts from the flags the settings provider returns. Chip click handlers
 * change it only in memory, through toggleFlags, and it is written back through save only when the
 * confirm button is tapped. refreshSelection copies the bit state onto each chip's selected state,
 * and toggleFlags reads that state back, so the two must stay in step. onCreate styles the window
 * and sets the content, then show grows the sheet from zero to its measured height.
 */
package app.data

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import app.analytics.PlaybackStats
import app.compat.WindowLayoutUtils
import app.schedule.SettingsProvider
import app.schedule.hasFlag
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.widget.DrawableFactory
import com.lanmerex.widget.TouchFeedback
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogVideoFilterBinding

/**
 * When topOffset is positive it pins the sheet to the top of the window and becomes the root's top
 * padding; zero or less centres the sheet with no padding.
 */
class VideoFilterDialog(
    context: Context,
    private val topOffset: Int,
    private val videoFilterConfig: SettingsProvider
) : Dialog(context) {

    private val binding = DialogVideoFilterBinding.inflate(LayoutInflater.from(context))
    private var dismissListener: View.OnClickListener? = null
    private var heightAnimator: ObjectAnimator? = null

    /**
     * Working copy of the flags; reset and the chips change only this value until confirm saves
     * it.
     */
    private var selectedFlags = videoFilterConfig.getFlags()
    /**
     * Set from the result of save and read by the dismiss listener, so the external dismiss
     * callback runs only when nothing was stored.
     */
    private var confirmed = false

    /**
     * Makes each mask group single-choice and leaves bits outside mask untouched. If the tapped
     * chip is selected, every bit in mask is cleared; otherwise the mask bits are cleared and the
     * chip's bit is set. Example with mask 63: flags 0b100000010 and an unselected chip for bit 3
     * give 0b100001000, so bit 1 is replaced and bit 8 is kept; tapping the chip again gives
     * 0b100000000.
     */
    private fun toggleFlags(v: View, flags: Int, mask: Int) {
        // Relies on v.isSelected having been set by refreshSelection, which is why every path that
        // changes selectedFlags ends with that call.
        selectedFlags = if (v.isSelected) {
            (selectedFlags and mask.inv()) and (flags and mask).inv()
        } else {
            (selectedFlags and mask.inv()) or (flags and mask)
        }
        refreshSelection()
    }

    /**
     * Both states share the fill and the 18dp corners; only the selected state adds a 1dp stroke,
     * so selection shows as an outline.
     */
    private fun applySelectorBackground(view: View) {
        val sl = StateListDrawable()
        val selected = GradientDrawable().apply {
            setColor("#1F2833".toColorInt())
            setStroke(
                AutoSizeEtx.dp(1.0f),
                ContextCompat.getColor(context, R.color.windowBackgroundWhiteValueText)
            )
            cornerRadius = AutoSizeEtx.dpf2(18.0f)
        }
        val normal = GradientDrawable().apply {
            setColor("#1F2833".toColorInt())
            cornerRadius = AutoSizeEtx.dpf2(18.0f)
        }
        sl.addState(intArrayOf(android.R.attr.state_selected), selected)
        // The empty state set matches any state, so it has to be added after the selected entry or
        // it would win every lookup.
        sl.addState(intArrayOf(), normal)
        view.background = sl
    }

    /**
     * The bit for each chip here must match the bit its click handler passes to toggleFlags; the
     * duration chips map to bits 0, 3, 1 and 2 in view order, not in sequence.
     */
    private fun refreshSelection() {
        binding.filterDuration1.isSelected = hasFlag(videoFilterConfig, selectedFlags, 1 shl 0)
        binding.filterDuration2.isSelected = hasFlag(videoFilterConfig, selectedFlags, 1 shl 3)
        binding.filterDuration3.isSelected = hasFlag(videoFilterConfig, selectedFlags, 1 shl 1)
        binding.filterDuration4.isSelected = hasFlag(videoFilterConfig, selectedFlags, 1 shl 2)
        binding.filterSize1.isSelected = hasFlag(videoFilterConfig, selectedFlags, 1 shl 6)
        binding.filterSize2.isSelected = hasFlag(videoFilterConfig, selectedFlags, 1 shl 7)
        binding.filterOpLine4.isSelected = hasFlag(videoFilterConfig, selectedFlags, 1 shl 8)
    }

    fun setDismissListener(listener: View.OnClickListener?) {
        dismissListener = listener
    }

    init {
        // 设置背景圆角
        binding.root.background = GradientDrawable().apply {
            setColor("#161616".toColorInt())
            val cornerRadius = AutoSizeEtx.dpf2(11.0f)
            // cornerRadii takes x/y pairs for top-left, top-right, bottom-right and bottom-left,
            // so the top edge stays square and only the bottom corners are rounded.
            cornerRadii = floatArrayOf(
                0f, 0f, 0f, 0f,
                cornerRadius, cornerRadius, cornerRadius, cornerRadius
            )
        }
        // 设置选择器
        applySelectorBackground(binding.filterDuration1)
        applySelectorBackground(binding.filterDuration2)
        applySelectorBackground(binding.filterDuration3)
        applySelectorBackground(binding.filterDuration4)
        applySelectorBackground(binding.filterSize1)
        applySelectorBackground(binding.filterSize2)

        // 设置重置按钮样式
        ContextCompat.getDrawable(context, R.drawable.ic_download_reset)?.let { drawable ->
            drawable.setBounds(0, 0, AutoSizeEtx.dp(18.0f), AutoSizeEtx.dp(18.0f))
            drawable.colorFilter = PorterDuffColorFilter(
                binding.filterResetText.currentTextColor,
                PorterDuff.Mode.SRC_IN
            )
            binding.filterResetText.setCompoundDrawables(drawable, null, null, null)
        }
        // 更新文本
        binding.apply {
            filterDurationTitle.text = LocaleController.getString(
                "VideoFilterDialogDurationTitle", R.string.VideoFilterDialogDurationTitle
            )
            filterDuration1.text = LocaleController.getString(
                "VideoFilterDuration1M", R.string.VideoFilterDuration1M
            )
            filterDuration2.text = LocaleController.getString(
                "VideoFilterDuration15M", R.string.VideoFilterDuration15M
            )
            filterDuration3.text = LocaleController.getString(
                "VideoFilterDuration530M", R.string.VideoFilterDuration530M
            )
            filterDuration4.text = LocaleController.getString(
                "VideoFilterDuration30M", R.string.VideoFilterDuration30M
            )
            filterSizeTitle.text = LocaleController.getString(
                "VideoFilterDialogSizeTitle", R.string.VideoFilterDialogSizeTitle
            )
            filterSize1.text = LocaleController.getString(
                "VideoFilterSizeH", R.string.VideoFilterSizeH
            )
            filterSize2.text = LocaleController.getString(
                "VideoFilterSizeV", R.string.VideoFilterSizeV
            )
            filterSizeCheckContent.text = LocaleController.getString(
                "VideoFilterSize1GB", R.string.VideoFilterSize1GB
            )
            filterResetText.text = LocaleController.getString("ResetTg", R.string.ResetTg)
            filterSure.text = LocaleController.getString("Confirm", R.string.Confirm)
            TouchFeedback.setRadius(filterSure, 7.0f)
        }

        // 设置点击事件
        binding.apply {
            // Mask 63 covers bits 0 to 5 for duration and mask 192 covers bits 6 and 7 for size;
            // bit 8 is its own mask, so that row toggles on and off independently.
            filterDuration1.setOnClickListener { toggleFlags(it, 1 shl 0, 63) }
            filterDuration2.setOnClickListener { toggleFlags(it, 1 shl 3, 63) }
            filterDuration3.setOnClickListener { toggleFlags(it, 1 shl 1, 63) }
            filterDuration4.setOnClickListener { toggleFlags(it, 1 shl 2, 63) }
            filterSize1.setOnClickListener { toggleFlags(it, 1 shl 6, 192) }
            filterSize2.setOnClickListener { toggleFlags(it, 1 shl 7, 192) }
            filterOpLine4.setOnClickListener { toggleFlags(it, 1 shl 8, 1 shl 8) }

            filterReset.background = DrawableFactory.createRoundRect(
                "#2D3542".toColorInt(),
                AutoSizeEtx.dpf2(7.0f)
            )

            filterReset.setOnClickListener {
                // Clears every group in memory only; nothing is saved unless confirm follows.
                selectedFlags = 0
                refreshSelection()
            }
            filterSure.setOnClickListener {
                // If save returns false, confirmed stays false and the dismiss callback below
                // still fires.
                confirmed = videoFilterConfig.save(selectedFlags)
                PlaybackStats.reportVideoInfo(selectedFlags)
                dismiss()
            }
            // Taps on the root outside the content close the dialog; the empty listener makes the
            // content root clickable, so taps inside it are consumed and never reach the root.
            root.setOnClickListener { dismiss() }
            filterContentRoot.setOnClickListener { }
        }

        // 设置对话框行为
        setOnDismissListener {
            // Runs on every dismissal, including back presses and outside taps, and passes the
            // root as the clicked view.
            if (!confirmed) {
                dismissListener?.onClick(binding.root)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 设置窗口属性，失败时忽略
        try {
            window?.let { window ->
                window.decorView.setPadding(0, 0, 0, 0)
                // requestFeature has to run before setContentView below, or the framework throws;
                // the surrounding catch swallows any such failure.
                window.requestFeature(Window.FEATURE_NO_TITLE)
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                val params = window.attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                    gravity = if (topOffset > 0) Gravity.TOP else Gravity.CENTER
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowLayoutUtils.setCutoutMode(
                        params,
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    )
                }

                window.attributes = params
                // These flags let the root lay out under the status bar, which is why the top
                // offset is applied as padding below.
                binding.root.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        } catch (e: Throwable) {
        }

        // 设置布局
        binding.root.apply {
            setPadding(0, if (topOffset > 0) topOffset else 0, 0, 0)
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        setContentView(binding.root)
        // Syncs the chip states with the loaded flags once the views are part of the window.
        refreshSelection()
    }

    override fun show() {
        // super.show creates the dialog on its first call, so onCreate has run and the content is
        // set before the measuring below.
        super.show()

        // 关闭默认动画
        window?.setWindowAnimations(0)

        // 计算高度
        binding.root.measure(
            View.MeasureSpec.makeMeasureSpec(
                AndroidUtilities.displaySize.x,
                View.MeasureSpec.AT_MOST
            ),
            View.MeasureSpec.makeMeasureSpec(
                AndroidUtilities.displaySize.y,
                View.MeasureSpec.AT_MOST
            )
        )

        // Measuring with AT_MOST display bounds gives the wrap height used as the animation
        // target; a still-running animation from an earlier show is cancelled so two animators do
        // not fight over the height.
        heightAnimator?.takeIf { it.isRunning }?.let {
            it.cancel()
            heightAnimator = null
        }

        val layoutParams = binding.root.layoutParams
            ?: ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).also { binding.root.layoutParams = it }
        // Starting from height 0 hides the content until the animator grows it. ObjectAnimator
        // resolves "animHeight" to a setAnimHeight(int) setter on the root's class and steps it
        // from 0 to the measured height over 250 ms.
        layoutParams.height = 0

        // 创建并启动高度动画
        heightAnimator = ObjectAnimator.ofInt(
            binding.root,
            "animHeight",
            0,
            binding.root.measuredHeight
        ).apply {
            duration = 250L
            start()
        }
    }
}
