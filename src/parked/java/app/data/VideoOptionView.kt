/*
 * Builds the video options panel, a rounded card of option rows whose taps are forwarded to one
 * OptionClickListener. The init block sets each row's label, icon and click handler once. The mini
 * window, clear window, pause load and collect rows start hidden, and only collect can be shown
 * again, through setCollectVisible. Every callback goes through the nullable listener, so taps
 * made before it is set do nothing.
 */
package app.data

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.widget.VideoOptionBase
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewVideoOptionBinding
import org.telegram.ui.ActionBar.Theme

class VideoOptionView(context: Context) : VideoOptionBase(context) {

    /**
     * Passing this as the parent attaches the inflated layout to this view.
     */
    private val binding = ViewVideoOptionBinding.inflate(LayoutInflater.from(context), this)

    /**
     * Assign this to receive row taps and speed changes; while it is null, events are dropped.
     */
    var onOptionClickListener: OptionClickListener? = null

    init {
        binding.videoOpRoot.background = GradientDrawable().apply {
            setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            val radius = AutoSizeEtx.dpf2(12.0f)
            // All eight values are equal, so every corner is rounded by 12dp.
            cornerRadii = floatArrayOf(
                    radius, radius, radius, radius,
                    radius, radius, radius, radius)
        }

        binding.apply {
            // Speed changes report this panel rather than the speed control.
            videoOpSpeed.setOnSpeedChangeListener {
                onOptionClickListener?.onSpeedChanged(this@VideoOptionView)
            }
            videoOpMiniWindow.apply {
                setTextAndIcon(LocaleController.getString("VideoMiniWindow", R.string.VideoMiniWindow), R.drawable.ic_video_mini, true)
                setEndIcon(false, 0)
                isVisible = false
            }
            videoOpClearWindow.apply {
                setTextAndIcon(LocaleController.getString("VideoClearWindow", R.string.VideoClearWindow), R.drawable.ic_video_clear_window, true)
                setEndIcon(false, 0)
                isVisible = false
            }
            // Collect is the only hidden row given a click handler, since setCollectVisible can
            // reveal it; it also skips the setEndIcon(false, 0) call the other rows make.
            videoOpCollect.apply {
                setTextAndIcon(LocaleController.getString("VideoCollect", R.string.VideoCollect), R.drawable.ic_video_collect, true)
                setOnClickListener {
                    onOptionClickListener?.onCollectClicked(this@VideoOptionView)
                }
                isVisible = false
            }
            videoOpOtherApp.apply {
                setTextAndIcon(LocaleController.getString("VideoOtherApp", R.string.VideoOtherApp), R.drawable.ic_video_other_app, true)
                setEndIcon(false, 0)
                setOnClickListener {
                    onOptionClickListener?.onOtherAppClicked(this@VideoOptionView)
                }
                // SRC_IN repaints the left icon in the submenu icon color while keeping its shape;
                // the same filter is repeated on each visible row.
                setLeftIconColorFilter(
                    PorterDuffColorFilter(ContextCompat.getColor(this@VideoOptionView.context, R.color.actionBarDefaultSubmenuItemIcon), PorterDuff.Mode.SRC_IN)
                )
            }
            videoOpJumpToGroup.apply {
                setTextAndIcon(LocaleController.getString("VideoJumpToGroup", R.string.VideoJumpToGroup), R.drawable.ic_video_to_group, true)
                setEndIcon(false, 0)
                setOnClickListener {
                    onOptionClickListener?.onJumpToGroupClicked(this@VideoOptionView)
                }
                setLeftIconColorFilter(
                    PorterDuffColorFilter(ContextCompat.getColor(this@VideoOptionView.context, R.color.actionBarDefaultSubmenuItemIcon), PorterDuff.Mode.SRC_IN)
                )
            }
            videoOpShareFile.apply {
                setTextAndIcon(LocaleController.getString("VideoShareFile", R.string.VideoShareFile), R.drawable.ic_video_share_video_file, true)
                setEndIcon(false, 0)
                setOnClickListener {
                    onOptionClickListener?.onShareFileClicked(this@VideoOptionView)
                }
                setLeftIconColorFilter(
                    PorterDuffColorFilter(ContextCompat.getColor(this@VideoOptionView.context, R.color.actionBarDefaultSubmenuItemIcon), PorterDuff.Mode.SRC_IN)
                )
            }
            videoOpSave.apply {
                setTextAndIcon(LocaleController.getString("VideoSave", R.string.VideoSave), R.drawable.ic_video_save, true)
                setEndIcon(false, 0)
                setOnClickListener {
                    // Unlike the other callbacks, save passes the tapped row itself rather than
                    // the panel.
                    onOptionClickListener?.onSaveClicked(it)
                }
                setLeftIconColorFilter(
                    PorterDuffColorFilter(ContextCompat.getColor(this@VideoOptionView.context, R.color.actionBarDefaultSubmenuItemIcon), PorterDuff.Mode.SRC_IN)
                )
            }
            videoOpPauseLoad.apply {
                setTextAndIcon(LocaleController.getString("VideoPauseLoad", R.string.VideoPauseLoad), R.drawable.ic_video_pause_load, true)
                setEndIcon(false, 0)
                isVisible = false
            }

            // 下载速度
            videoOpLoadSpeed.apply {
                // Unlike the other rows, this one passes false as the last argument and does not
                // call setEndIcon.
                setTextAndIcon(LocaleController.getString("VideoLoadSpeed", R.string.VideoLoadSpeed), R.drawable.ic_video_load_speed, false)
                setOnClickListener {
                    onOptionClickListener?.onLoadSpeedClicked(this@VideoOptionView)
                }
                setLeftIconColorFilter(
                    PorterDuffColorFilter(ContextCompat.getColor(this@VideoOptionView.context, R.color.actionBarDefaultSubmenuItemIcon), PorterDuff.Mode.SRC_IN)
                )
            }
        }
    }

    /**
     * Only the collect row can be toggled from outside; the other hidden rows stay hidden.
     */
    fun setCollectVisible(visible: Boolean) {
        binding.videoOpCollect.isVisible = visible
    }

    /**
     * onSpeedChanged has an empty default body, so implementers may leave it out, but every click
     * callback must be implemented.
     */
    interface OptionClickListener {
        fun onSpeedChanged(view: View) {}
        fun onLoadSpeedClicked(view: View)
        fun onSaveClicked(view: View)
        fun onShareFileClicked(view: View)
        fun onCollectClicked(view: View)
        fun onOtherAppClicked(view: View)
        fun onJumpToGroupClicked(view: View)
    }
}
