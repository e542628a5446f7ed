/*
 * Builds a rounded options panel for video playback whose rows forward clicks to a single
 * OptionListener. The init block inflates the layout into this view, labels each row and tints the
 * icons of the visible rows. It hides the mini-window, clear-window, pause-load and collect rows,
 * and only collect can be shown again, through setCollectVisible. Speed changes reach the host two
 * ways: onSpeedChange through the listener, and a separate OnPlaybackSpeedChangedListener handed
 * straight to the speed control.
 */
package app.cache.settings

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import app.playback.OnPlaybackSpeedChangedListener
import com.lanmerex.common.AutoSizeEtx
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.ViewVideoOptionBinding
import org.telegram.ui.ActionBar.Theme
import skin.widget.OptionView

/**
 * Only a Context constructor exists, so this view is created in code; inflating it from layout XML
 * needs a constructor that also takes an AttributeSet.
 */
class VideoOptionsView : OptionView {
    /**
     * Inflated with this view as parent, so the rows become its children. Property initializers
     * and init run in source order after the super constructor, so binding is ready when init uses
     * it.
     */
    private val binding = ViewVideoOptionBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Read at click time, so it can be set after construction, and while it is null all row clicks
     * are ignored. Each callback gets this panel, except onSave, which gets the tapped row.
     */
    var onOptionClickListener: OptionListener? = null

    constructor(context: Context) : super(context)

    init {
        binding.videoOpRoot.background = GradientDrawable().apply {
            setColor(Theme.getColor(Theme.key_windowBackgroundWhite))
            val r = AutoSizeEtx.dpf2(12f)
            // FloatArray(8) fills every x and y radius with 12dp, rounding all four corners,
            // unlike the dialog's bottom-only rounding.
            this.cornerRadii = FloatArray(8) { r }
        }
        // Passes the panel itself, not the speed control, to onSpeedChange.
        binding.videoOpSpeed.onSpeedChangeListener = View.OnClickListener {
            onOptionClickListener?.onSpeedChange(this@VideoOptionsView)
        }
        // Hidden and given no click listener, like the clear-window and pause-load rows, so
        // nothing in this class shows them or reacts to taps on them.
        binding.videoOpMiniWindow.run {
            setLeftIconAndText(
                LocaleController.getString("VideoMiniWindow", R.string.VideoMiniWindow),
                R.drawable.ic_video_mini,
                true
            )
            setRightArrow(false, 0)
            isVisible = false
        }
        binding.videoOpClearWindow.run {
            setLeftIconAndText(
                LocaleController.getString("VideoClearWindow", R.string.VideoClearWindow),
                R.drawable.ic_video_clear_window,
                true
            )
            setRightArrow(false, 0)
            isVisible = false
        }
        binding.videoOpCollect.run {
            setLeftIconAndText(
                LocaleController.getString("VideoCollect", R.string.VideoCollect),
                R.drawable.ic_video_collect,
                true
            )
            // Starts hidden; setCollectVisible is the only member that reveals it.
            setOnClickListener { onOptionClickListener?.onCollect(this@VideoOptionsView) }
            isVisible = false
        }
        binding.videoOpOtherApp.run {
            setLeftIconAndText(
                LocaleController.getString("VideoOtherApp", R.string.VideoOtherApp),
                R.drawable.ic_video_other_app,
                true
            )
            setRightArrow(false, 0)
            // Visible rows tint their left icon with the submenu icon color through SRC_IN; the
            // rows hidden at start keep their untinted icons.
            setOnClickListener { onOptionClickListener?.onOtherApp(this@VideoOptionsView) }
            setLeftIconColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        this@VideoOptionsView.context,
                        R.color.actionBarDefaultSubmenuItemIcon
                    ), PorterDuff.Mode.SRC_IN
                )
            )
        }
        binding.videoOpJumpToGroup.run {
            setLeftIconAndText(
                LocaleController.getString("VideoJumpToGroup", R.string.VideoJumpToGroup),
                R.drawable.ic_video_to_group,
                true
            )
            setRightArrow(false, 0)
            setOnClickListener { onOptionClickListener?.onJumpToGroup(this@VideoOptionsView) }
            setLeftIconColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        this@VideoOptionsView.context,
                        R.color.actionBarDefaultSubmenuItemIcon
                    ), PorterDuff.Mode.SRC_IN
                )
            )
        }
        binding.videoOpShareFile.run {
            setLeftIconAndText(
                LocaleController.getString("VideoShareFile", R.string.VideoShareFile),
                R.drawable.ic_video_share_video_file,
                true
            )
            setRightArrow(false, 0)
            setOnClickListener { onOptionClickListener?.onShareFile(this@VideoOptionsView) }
            setLeftIconColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        this@VideoOptionsView.context,
                        R.color.actionBarDefaultSubmenuItemIcon
                    ), PorterDuff.Mode.SRC_IN
                )
            )
        }
        binding.videoOpSave.run {
            setLeftIconAndText(
                LocaleController.getString("VideoSave", R.string.VideoSave),
                R.drawable.ic_video_save,
                true
            )
            setRightArrow(false, 0)
            // Unlike the other rows, this passes the tapped row view rather than the panel, so an
            // onSave handler receives videoOpSave.
            setOnClickListener { view -> onOptionClickListener?.onSave(view) }
            setLeftIconColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        this@VideoOptionsView.context,
                        R.color.actionBarDefaultSubmenuItemIcon
                    ), PorterDuff.Mode.SRC_IN
                )
            )
        }
        binding.videoOpPauseLoad.run {
            setLeftIconAndText(
                LocaleController.getString("VideoPauseLoad", R.string.VideoPauseLoad),
                R.drawable.ic_video_pause_load,
                true
            )
            setRightArrow(false, 0)
            isVisible = false
        }
        binding.videoOpLoadSpeed.run {
            setLeftIconAndText(
                LocaleController.getString("VideoLoadSpeed", R.string.VideoLoadSpeed),
                R.drawable.ic_video_load_speed,
                false
            )
            // The only row that skips setRightArrow and passes false as the third
            // setLeftIconAndText argument; its click still reports the panel.
            setOnClickListener { onOptionClickListener?.onLoadSpeed(this@VideoOptionsView) }
            setLeftIconColorFilter(
                PorterDuffColorFilter(
                    ContextCompat.getColor(
                        this@VideoOptionsView.context,
                        R.color.actionBarDefaultSubmenuItemIcon
                    ), PorterDuff.Mode.SRC_IN
                )
            )
        }
    }

    /**
     * Toggles only the collect row; the other hidden rows have no setter.
     */
    fun setCollectVisible(visible: Boolean) {
        binding.videoOpCollect.isVisible = visible
    }

    /**
     * Goes straight to the speed control, separate from OptionListener.onSpeedChange, which
     * receives no speed value, only this panel.
     */
    fun setOnPlaybackSpeedChanged(listener: OnPlaybackSpeedChangedListener) {
        binding.videoOpSpeed.onPlaybackSpeedChanged = listener::onPlaybackSpeedChanged
    }

    /**
     * onSpeedChange has an empty default body, so implementers may omit it; every other callback
     * must be implemented.
     */
    interface OptionListener {
        fun onSpeedChange(view: View) {}

        fun onCollect(view: View)

        fun onOtherApp(view: View)

        fun onJumpToGroup(view: View)

        fun onShareFile(view: View)

        fun onLoadSpeed(view: View)

        fun onSave(view: View)
    }
}
