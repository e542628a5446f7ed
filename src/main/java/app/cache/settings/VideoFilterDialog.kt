/*
 * Shows a dialog where the user picks video filters, held as bit flags in one Int. The value
 * starts from the VideoFilterStore, and chip clicks rewrite it through toggleFlag.
 * refreshSelection then copies it into each chip's selected state, which the styleChip drawables
 * draw. Nothing is saved until the confirm button calls setFilterValue; reset only zeroes the
 * local value. The dismiss callback runs whenever the dialog closes without a successful apply,
 * and show() grows the content from zero height over 250 ms.
 */
package app.cache.settings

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
import app.analytics4.StatsReporter
import app.ui2.DrawableFactory
import app.ui2.SkinViewHelper
import app.videofilter.VideoFilterStore
import app.videofilter.hasFlag
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.DialogVideoFilterBinding

/**
 * anchorTop is a pixel offset: above zero it pins the window to the top and pads the content down
 * by that amount; at zero or below the window is centered with no padding.
 */
class VideoFilterDialog(context: Context, private val anchorTop: Int, config: VideoFilterStore) : Dialog(context) {
    private val binding = DialogVideoFilterBinding.inflate(LayoutInflater.from(context))
    private val config = config
    /**
     * Working copy of the filter bits, edited by the chips and by reset; the store keeps its old
     * value until confirm writes this one.
     */
    private var selectedFilters = config.getFilterValue()
    /**
     * Set only from setFilterValue's result on confirm; the dismiss listener reads it to decide
     * whether the dismiss callback fires.
     */
    private var applied = false
    private var dismissListener: View.OnClickListener? = null
    private var heightAnimator: ObjectAnimator? = null

    init {
        binding.root.background = GradientDrawable().apply {
            setColor(Color.parseColor("#161616"))
            val r = AutoSizeEtx.dpf2(11f)
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // the top edge stays square and only the bottom corners round by 11dp.
            this.cornerRadii = floatArrayOf(0f, 0f, 0f, 0f, r, r, r, r)
        }
        arrayOf(
            binding.filterDuration1,
            binding.filterDuration2,
            binding.filterDuration3,
            binding.filterDuration4,
            binding.filterSize1,
            binding.filterSize2
        ).forEach { it.styleChip() }
        ContextCompat.getDrawable(context, R.drawable.ic_download_reset)
            ?.let { drawable ->
                val sz = AutoSizeEtx.dp(18f)
                // setCompoundDrawables draws with the drawable's existing bounds rather than its
                // intrinsic size, so the bounds are set to 18dp before it is attached.
                drawable.setBounds(0, 0, sz, sz)
                // SRC_IN recolors the icon to the reset label's current text color, so icon and
                // text match.
                drawable.colorFilter = PorterDuffColorFilter(binding.filterResetText.currentTextColor, PorterDuff.Mode.SRC_IN)
                binding.filterResetText.setCompoundDrawables(drawable, null, null, null)
            }
        binding.filterDurationTitle.text = LocaleController.getString("VideoFilterDialogDurationTitle", R.string.VideoFilterDialogDurationTitle)
        binding.filterDuration1.text = LocaleController.getString("VideoFilterDuration1M", R.string.VideoFilterDuration1M)
        binding.filterDuration2.text = LocaleController.getString("VideoFilterDuration15M", R.string.VideoFilterDuration15M)
        binding.filterDuration3.text = LocaleController.getString("VideoFilterDuration530M", R.string.VideoFilterDuration530M)
        binding.filterDuration4.text = LocaleController.getString("VideoFilterDuration30M", R.string.VideoFilterDuration30M)
        binding.filterSizeTitle.text = LocaleController.getString("VideoFilterDialogSizeTitle", R.string.VideoFilterDialogSizeTitle)
        binding.filterSize1.text = LocaleController.getString("VideoFilterSizeH", R.string.VideoFilterSizeH)
        binding.filterSize2.text = LocaleController.getString("VideoFilterSizeV", R.string.VideoFilterSizeV)
        binding.filterSizeCheckContent.text = LocaleController.getString("VideoFilterSize1GB", R.string.VideoFilterSize1GB)
        binding.filterResetText.text = LocaleController.getString("ResetTg", R.string.ResetTg)
        binding.filterSure.text = LocaleController.getString("Confirm", R.string.Confirm)
        SkinViewHelper.applyRippleBackground(binding.filterSure, 7f)
        // Durations share mask 63 and sizes share mask 192, so each group holds at most one chip,
        // while the row with mask 256 toggles on its own. Bits do not follow view order (second
        // chip 8, third chip 2), and each bit must match the one used in refreshSelection.
        // Example: from 65 (1 or 64), tapping the third duration chip gives (65 and not 63) or 2 =
        // 66.
        binding.filterDuration1.setOnClickListener { v -> v.toggleFlag(1, 63) }
        binding.filterDuration2.setOnClickListener { v -> v.toggleFlag(8, 63) }
        binding.filterDuration3.setOnClickListener { v -> v.toggleFlag(2, 63) }
        binding.filterDuration4.setOnClickListener { v -> v.toggleFlag(4, 63) }
        binding.filterSize1.setOnClickListener { v -> v.toggleFlag(64, 192) }
        binding.filterSize2.setOnClickListener { v -> v.toggleFlag(128, 192) }
        binding.filterOpLine4.setOnClickListener { v -> v.toggleFlag(256, 256) }
        binding.filterReset.background = DrawableFactory
            .createRoundedDrawable(Color.parseColor("#2D3542"), AutoSizeEtx.dpf2(7f))
        // Clears every filter in the working value only; the store is untouched until confirm.
        binding.filterReset.setOnClickListener {
            selectedFilters = 0
            refreshSelection()
        }
        // applied is assigned before dismiss() so the dismiss listener below sees whether the save
        // succeeded; the stats report is sent either way.
        binding.filterSure.setOnClickListener {
            applied = config.setFilterValue(selectedFilters)
            StatsReporter.reportVideoQuality(selectedFilters)
            dismiss()
        }
        // Taps on the root area outside the content panel close the dialog without applying.
        binding.root.setOnClickListener { dismiss() }
        // The empty listener consumes taps on the content panel so they never reach the root and
        // dismiss the dialog.
        binding.filterContentRoot.setOnClickListener { }
        // Every close that did not apply (an outside tap, a cancel, or setFilterValue returning
        // false) passes the root view to the registered callback.
        setOnDismissListener {
            if (!applied) dismissListener?.onClick(binding.root)
        }
    }

    // Clears the bits of the mask group, then sets value inside it unless the chip was already selected.
    private fun View.toggleFlag(value: Int, mask: Int) {
        // Because mask.inv() already clears the value's bits, the selected branch just empties the
        // group. For example, tapping the selected first size chip at 66 leaves 2.
        selectedFilters = if (isSelected) {
            selectedFilters and mask.inv() and (value and mask).inv()
        } else {
            (selectedFilters and mask.inv()) or (value and mask)
        }
        refreshSelection()
    }

    /**
     * Both states share the fill and the 18dp radius, and only the selected state adds the 1dp
     * outline. Selection therefore shows as a border once refreshSelection sets isSelected.
     */
    private fun View.styleChip() {
        background = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), GradientDrawable().apply {
                setColor(Color.parseColor("#1F2833"))
                setStroke(
                    AutoSizeEtx.dp(1f),
                    ContextCompat.getColor(this@VideoFilterDialog.context, R.color.windowBackgroundWhiteValueText)
                )
                cornerRadius = AutoSizeEtx.dpf2(18f)
            })
            addState(intArrayOf(), GradientDrawable().apply {
                setColor(Color.parseColor("#1F2833"))
                cornerRadius = AutoSizeEtx.dpf2(18f)
            })
        }
    }

    /**
     * The callback fires from the dismiss listener only when no apply succeeded; passing null
     * drops it.
     */
    fun setDismissCallback(callback: View.OnClickListener?) {
        dismissListener = callback
    }

    /**
     * Sets each chip's selected state from selectedFilters, using the same bit per chip as the
     * click handlers. It must run after every write to selectedFilters, or the chips show stale
     * state and toggleFlag reads the wrong isSelected.
     */
    private fun refreshSelection() {
        binding.filterDuration1.isSelected = config.hasFlag(selectedFilters, 1)
        binding.filterDuration2.isSelected = config.hasFlag(selectedFilters, 8)
        binding.filterDuration3.isSelected = config.hasFlag(selectedFilters, 2)
        binding.filterDuration4.isSelected = config.hasFlag(selectedFilters, 4)
        binding.filterSize1.isSelected = config.hasFlag(selectedFilters, 64)
        binding.filterSize2.isSelected = config.hasFlag(selectedFilters, 128)
        binding.filterOpLine4.isSelected = config.hasFlag(selectedFilters, 256)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestFeature must come before setContentView. If any window change throws, runCatching
        // skips the rest of this block and the dialog still opens.
        runCatching {
            window?.apply {
                decorView.setPadding(0, 0, 0, 0)
                requestFeature(Window.FEATURE_NO_TITLE)
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                attributes = attributes.also { attrs ->
                    attrs.width = ViewGroup.LayoutParams.MATCH_PARENT
                    attrs.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    // TOP works together with the root's top padding set below, so the panel
                    // starts anchorTop pixels down. On Android P and later, short-edges cutout
                    // mode lets the window extend into a display cutout area.
                    attrs.gravity = if (anchorTop > 0) Gravity.TOP else Gravity.CENTER
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        attrs.layoutInDisplayCutoutMode =
                            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                    }
                }
                // These flags lay the root out as if the status bar were hidden, so the top
                // padding alone sets the vertical offset.
                binding.root.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            }
        }
        binding.root.run {
            setPadding(0, if (anchorTop <= 0) 0 else anchorTop, 0, 0)
            // MATCH_PARENT width and WRAP_CONTENT height; show() later replaces the height with an
            // animated value.
            layoutParams = ViewGroup.MarginLayoutParams(-1, -2)
        }
        setContentView(binding.root)
        // Syncs the chips with the stored value read at construction, before the dialog is first
        // drawn.
        refreshSelection()
    }

    override fun show() {
        super.show()
        // Clears the window animations so only the height animation below plays.
        window?.setWindowAnimations(0)
        // AT_MOST with the display size yields the content's wrapped height, which becomes the
        // animation's end value.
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
        // A still-running animation from an earlier show is cancelled so two animators never fight
        // over the height; a finished one is simply replaced below.
        heightAnimator?.apply {
            if (isRunning) {
                cancel()
                heightAnimator = null
            }
        }
        val params = binding.root.layoutParams
            ?: ViewGroup.LayoutParams(-1, -2).also { binding.root.layoutParams = it }
        // A zero height keeps the content hidden until the animator grows it.
        params.height = 0
        // Grows the content from zero to its measured height.
        heightAnimator = ObjectAnimator.ofInt(binding.root, "animHeight", 0, binding.root.measuredHeight).apply {
            duration = 250L
            start()
        }
    }
}
