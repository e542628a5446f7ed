/*
 * Builds a settings screen where the user picks a download speed level on a four-step slider and
 * toggles two continue-download switches. onFragmentCreate loads the account's main preferences,
 * and initView, which runs once the layout is inflated, reads the stored level from them, so that
 * order is required. Each slider move goes through one callback that updates the tip text, saves
 * the level, sets it on messagesController and posts a notification. Each switch takes its
 * starting state from LanmerexSettings and writes the inverted value back on click.
 */
package com.lanmerex.premium

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.layoutinflate.AsyncInflateFragment
import com.lanmerex.setting.LanmerexSettings
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.UserConfig
import org.telegram.messenger.databinding.FragmentBandwidthSettingBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.SlideChooseView

class BandwidthSettingFragment:AsyncInflateFragment(R.layout.fragment_bandwidth_setting) {

    private lateinit var binding:FragmentBandwidthSettingBinding

    private lateinit var slideChooseView: SlideChooseView

    /**
     * Set in onFragmentCreate. Because it is lateinit, any read before that throws.
     */
    private lateinit var mainPreference: SharedPreferences

    override fun onViewInflated(view: View) {
        initView(view)
    }


    @SuppressLint("SetTextI18n")
    private fun initView(view: View) {
        binding = FragmentBandwidthSettingBinding.bind(view)

        binding.speedRateTitle.text = LocaleController.getString("speed_rate", R.string.speed_rate)

        slideChooseView = SlideChooseView(context)
        // Both -1 values are MATCH_PARENT, so the slider fills its container.
        binding.speddSliderContainer.addView(slideChooseView, FrameLayout.LayoutParams(-1,-1))
        binding.layoutSetting.setBackgroundColor(context.resources.getColor(R.color.windowBackgroundWhite))

        // Persist the chosen speed level and notify listeners of the change
        slideChooseView.setCallback(app.bandwidth.BandwidthSlideListener(this))

        // With nothing stored, level 1 is used. That is the "1x" label, which shows the normal
        // speed tip.
        val index = mainPreference.getInt("lanmerex_download_speed_level",1)

        // The first argument is the selected position. The four labels give positions 0 to 3.
        slideChooseView.setOptions(index,"0.5x","1x","3x","∞")

        updateSpeedRateText(index)

        initWifiDownloadSetting()

        initFlowSetting()
    }

    @SuppressLint("SetTextI18n")
    fun updateSpeedRateText(index:Int){
        // Positions 0, 1 and 2 each have their own tip. Position 3 ("∞") and any out-of-range
        // stored value fall to the else branch, so a stored 5 also shows the real speed tip.
        when(index){
            0->{
                binding.speedRateText.setText(LocaleController.getString(R.string.slow_speed_tip))

            }
            1->{
                binding.speedRateText.setText(LocaleController.getString("normal_speed_tip", R.string.normal_speed_tip))
            }
            2->{
                binding.speedRateText.setText(LocaleController.getString(R.string.triple_speed_tip))
            }
            else->{
                binding.speedRateText.setText(LocaleController.getString("real_speed_tip", R.string.real_speed_tip))
            }
        }
    }

    override fun createActionBar(context: Context?): ActionBar {
        return super.createActionBar(context).apply {
            setTitle(LocaleController.getString(R.string.bandwidth_setting))
            setBackButtonDrawable(BackDrawable(false))
            setActionBarMenuOnItemClick(object:ActionBar.ActionBarMenuOnItemClick(){
                override fun onItemClick(id: Int) {
                    // Only item id -1 closes the screen. Other ids are ignored.
                    if(id == -1){
                        this@BandwidthSettingFragment.finishFragment()
                    }
                }
            })
        }
    }

    fun initFlowSetting(){
        binding.netDownloadContinue.switchTitle.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
            setFakeBold(false)
        }
        binding.netDownloadContinue.setTitleMaxLine(2)
        binding.netDownloadContinue.setTitleAndDesc(LocaleController.getString(R.string.net_download_title), null)
        binding.netDownloadContinue.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding.netDownloadContinue.setPadding(AutoSizeEtx.dp(16f), AutoSizeEtx.dp(8f), AutoSizeEtx.dp(16f), AutoSizeEtx.dp(8f))
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row spans the full width and its
        // height follows the title, which may wrap to two lines.
        binding.netDownloadContinue.layoutParams = LinearLayout.LayoutParams(-1, -2)
        binding.netDownloadContinue.setChecked(LanmerexSettings.instance.netContinueDownload)
        binding.netDownloadContinue.setOnClickListener {
            // The new value is the inverse of what the switch shows now. A switched-off row
            // becomes true, and both the switch and LanmerexSettings are set to that same value, so
            // they stay in step.
            val newValue = !binding.netDownloadContinue.isSwitchChecked
            binding.netDownloadContinue.setChecked(newValue)
            LanmerexSettings.instance.netContinueDownload = newValue
        }
    }

    fun initWifiDownloadSetting(){
        binding.wifiDownloadContinue.switchTitle.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
            setFakeBold(false)
        }

        binding.wifiDownloadContinue.setTitleMaxLine(2)
        binding.wifiDownloadContinue.setTitleAndDesc(LocaleController.getString(R.string.wifi_download_title), null)
        binding.wifiDownloadContinue.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding.wifiDownloadContinue.setPadding(AutoSizeEtx.dp(16f), AutoSizeEtx.dp(8f), AutoSizeEtx.dp(16f), AutoSizeEtx.dp(8f))
        binding.wifiDownloadContinue.layoutParams = LinearLayout.LayoutParams(-1, -2)
        binding.wifiDownloadContinue.setChecked(LanmerexSettings.instance.isWifiContinueDownload)
        binding.wifiDownloadContinue.setOnClickListener {
            // Same toggle pattern as the other row, but bound to isWifiContinueDownload.
            val newValue = !binding.wifiDownloadContinue.isSwitchChecked
            binding.wifiDownloadContinue.setChecked(newValue)
            LanmerexSettings.instance.isWifiContinueDownload = newValue
        }
    }

    override fun onFragmentCreate(): Boolean {
        // This must be set before initView runs, because both initView and the slider callback use
        // mainPreference for the speed level.
        mainPreference =  MessagesController.getMainSettings(UserConfig.selectedAccount)
        return super.onFragmentCreate()
    }

    companion object {
        /** The slider's listener (app.bandwidth.BandwidthSlideListener) hands each chosen level here. */
        @JvmStatic
        fun applySpeedLevel(fragment: BandwidthSettingFragment, downloadPremiumLevel: Int) = with(fragment) {
            updateSpeedRateText(downloadPremiumLevel)
            // Uses the same key that initView reads at startup, so the chosen level is still there
            // when the screen is reopened.
            mainPreference.edit().putInt("lanmerex_download_speed_level",downloadPremiumLevel).apply()
            messagesController.downloadPremiumLevel = downloadPremiumLevel
            NotificationCenter.getInstance(UserConfig.selectedAccount).postNotificationName(NotificationCenter.notifySpeedChangeAction)
        }
    }
}
