/*
 * A bottom sheet for choosing a sleep-timer duration and whether to finish the current track,
 * built in code from a title row, a TimerSlider, a hint and a switch. On creation it reads the
 * stored config from SleepTimer into its fields and pushes it into the slider, the switch and the
 * title. Slider callbacks and switch clicks only update those fields and the title. The choice
 * takes effect on dismiss: a positive duration starts SleepTimer and reports onTimerSet, and zero
 * stops it and reports onTimerCancelled.
 */
package app.sleeptimer

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.FakeBoldTextView
import com.lanmerex.view.SwitchView

import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.ui.ActionBar.BottomSheet
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.LayoutHelper

class SleepTimerSheet(context: Context) : BottomSheet(context, false) {

    /**
     * dismiss calls onTimerSet or onTimerCancelled, and the close button also calls
     * onTimerCancelled before it dismisses.
     */
    interface TimerListener {
        fun onTimerSet(minutes: Int, finishCurrent: Boolean)
        fun onTimerCancelled()
    }

    private var slider: TimerSlider? = null
    private var finishCurrentSwitch: SwitchView? = null
    private var titleView: TextView? = null
    private var timerMinutes = 0
    private var finishCurrent = false
    private var presetIndex = 0

    private var listener: TimerListener? = null

    init {
        init()
    }

    private fun init() {
        setCustomView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL

            // Title bar with close button
            addView(LinearLayout(context).apply {
                orientation = LinearLayout.HORIZONTAL

                addView(FakeBoldTextView(context).apply {
                    text = LocaleController.getString(R.string.time_shutdown)
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(19f))
                    setTextColor(Theme.getColor(Theme.key_dialogTextBlack, resourcesProvider))
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    // A reference is kept here so updateTitle can rewrite the text with the chosen
                    // time.
                    titleView = this
                }, LayoutHelper.createLinear(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f, Gravity.START or Gravity.CENTER_VERTICAL, 20, 0, 0, 0))

                addView(ImageView(context).apply {
                    setImageResource(R.drawable.ic_close)
                    setColorFilter(Theme.getColor(Theme.key_dialogTextBlack, resourcesProvider))
                    setPadding(AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f), AndroidUtilities.dp(8f))
                    background = Theme.createSelectorDrawable(Theme.getColor(Theme.key_listSelector, resourcesProvider), 2)
                    // Closing goes through dismiss, which still applies whatever duration is
                    // selected.
                    setOnClickListener {
                        listener?.onTimerCancelled()
                        dismiss()
                    }
                }, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END or Gravity.CENTER_VERTICAL, 0, 0, 20, 0))
            }, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.FILL_HORIZONTAL, 0, 0, 0, 24))

            // Slider
            slider = TimerSlider(context).apply {
                // timerMinutes still holds its default here, and loadSettings overwrites the
                // slider value once all views exist.
                value = timerMinutes
                // Drags and tick taps are handled the same way: store the minutes and refresh the
                // title. The timer itself changes only in dismiss.
                setListener(object : TimerSlider.SliderListener {
                    override fun onValueChanged(minutes: Int) {
                        timerMinutes = minutes
                        updateTitle()
                        onSettingChanged()
                    }
                    override fun onTickSelected(index: Int, minutes: Int) {
                        timerMinutes = minutes
                        updateTitle()
                        onSettingChanged()
                    }
                })
            }
            addView(slider, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.FILL_HORIZONTAL, 8, 0, 18, 0))

            // Hint text
            addView(TextView(context).apply {
                text = LocaleController.getString(R.string.music_shut_time_label)
                setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(13f))
                setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteGrayText2, resourcesProvider))
                gravity = Gravity.START or Gravity.CENTER_VERTICAL
            }, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, 20, 0, 20, 22))

            // Choice row
            finishCurrentSwitch = SwitchView(context).apply {
                setTitleAndDesc(LocaleController.getString(R.string.music_shut_finish_current), null)
                setChecked(finishCurrent)
                setOnClickListener {
                    // The view is set from finishCurrent instead of toggling itself, so the field
                    // and the switch stay in step.
                    finishCurrent = !finishCurrent
                    setChecked(finishCurrent)
                    onSettingChanged()
                }
            }
            addView(finishCurrentSwitch, LayoutHelper.createLinear(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START, 20, 0, 25, 14))
        })
        // This must run after the views are built, because it writes into slider,
        // finishCurrentSwitch and titleView.
        loadSettings()
    }

    private fun onSettingChanged() {
    }

    private fun updateTitle() {
        // Zero shows the plain title. Any other value is shown as minutes with ":00" appended, so
        // 45 becomes 45:00.
        titleView?.text = if (timerMinutes == 0) {
            LocaleController.getString(R.string.time_shutdown)
        } else {
            LocaleController.formatString(R.string.music_shut_timer_title_format, "$timerMinutes:00")
        }
    }

    /**
     * Maps the minutes to the matching index in TimerSlider.timeValues. A value between ticks,
     * such as 45 after a drag, gives -1.
     */
    private fun indexForMinutes(): Int {
        return when (timerMinutes) {
            0 -> 0
            30 -> 1
            60 -> 2
            90 -> 3
            else -> -1
        }
    }

    fun setListener(listener: TimerListener) {
        this.listener = listener
    }

    private fun loadSettings() {
        val config = SleepTimer.getConfig()
        timerMinutes = config.minutes
        finishCurrent = config.finishCurrent
        presetIndex = indexForMinutes()
        slider?.value = timerMinutes
        finishCurrentSwitch?.setChecked(finishCurrent)
        updateTitle()
    }

    /**
     * Every way of closing the sheet applies the selection. super.dismiss runs last, after
     * SleepTimer and the listener have been updated.
     */
    override fun dismiss() {
        onSettingChanged()
        if (timerMinutes > 0) {
            SleepTimer.start2(timerMinutes, finishCurrent)
            listener?.onTimerSet(timerMinutes, finishCurrent)
        } else {
            SleepTimer.stop()
            listener?.onTimerCancelled()
        }
        super.dismiss()
    }
}
