/*
 * Builds the download settings screen once its layout has been inflated asynchronously:
 * onViewInflated hands the view to initView, which binds it, reads the stored path choice and
 * wires the rows. The path choice works like a radio group over the "no_ask" and
 * "downloadPathType" entries in AppPrefs. Two switch rows mirror the network and Wi-Fi
 * continue-download flags of AppSettings. initView must assign the binding field before it calls
 * the two switch setup methods, because both read that field.
 */
package org.telegram.ui

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.download.DownloadManager
import com.lanmerex.layoutinflate.AsyncInflateFragment
import com.lanmerex.setting.AppSettings
import app.ui2.SkinHelper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.LayoutDownloadPathSettingBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BackDrawable
import org.telegram.ui.ActionBar.Theme
import lanmerex.prefs.LanmerexPrefs as AppPrefs

class DownloadPathSettingActivity(args: Bundle? = null) : AsyncInflateFragment(R.layout.layout_download_path_setting, args) {

    /**
     * Assigned only at the end of initView; reading it earlier throws
     * UninitializedPropertyAccessException, which is why the two switch setup calls come after
     * that assignment.
     */
    private lateinit var binding: LayoutDownloadPathSettingBinding

    /**
     * Styles the network switch row and seeds it from AppSettings.isNetContinueDownload, so the
     * screen opens showing the stored value.
     */
    private fun initFlowSetting() {
        binding.netDownloadContinue.switchTitle.run {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
            setFakeBold(false)

        }
        binding.netDownloadContinue.setTitleMaxLine(2)

        binding.netDownloadContinue.setTitleAndDesc(LocaleController.getString(R.string.net_download_title), null)
        binding.netDownloadContinue.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding.netDownloadContinue.setPadding(AutoSizeEtx.dp(16F), AutoSizeEtx.dp(8F), AutoSizeEtx.dp(16F), AutoSizeEtx.dp(8F))
        binding.netDownloadContinue.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.netDownloadContinue.setChecked(AppSettings.instance.isNetContinueDownload)
        binding.netDownloadContinue.setOnClickListener {
            // The new value is the inverse of what the switch shows now, and it goes to both the
            // switch and AppSettings, so the two stay equal; for example, a switch that is off
            // becomes on and the setting becomes true.
            val b = !binding.netDownloadContinue.isSwitchChecked
            binding.netDownloadContinue.setChecked(b)
            AppSettings.instance.isNetContinueDownload = b
        }
    }

    private fun initView(view: View) {

        // This local binding is used throughout setup; the field of the same name is only filled
        // in further down.
        val binding = LayoutDownloadPathSettingBinding.bind(view)

        binding.clContent.background = ColorDrawable(Theme.getColor(Theme.key_windowBackgroundWhite))

        // re-apply the background whenever the skin changes
        SkinHelper.registerSkinCallback(LayoutInflater.from(context)) {
            binding.clContent.background = ColorDrawable(Theme.getColor(Theme.key_windowBackgroundWhite))
        }

        // Hands the bound root view to the fragment as its content.
        fragmentView = binding.root

        // When "no_ask" is false, the ask row is selected. When it is true, "downloadPathType"
        // picks the folder row, and it defaults to "publicFolder" when nothing is stored.
        val open = AppPrefs.getBooleanPref("no_ask", false)
        val downloadPathType = AppPrefs.getStringPref("downloadPathType", "publicFolder")

        if (!open) {
            // The second argument is false for the initial state. The click listeners below pass
            // true only for the button that was just tapped.
            binding.askCheckButton.setChecked(true, false)
            binding.publicCheckButton.setChecked(false, false)
            binding.secretCheckButton.setChecked(false, false)
        } else {
            binding.askCheckButton.setChecked(false, false)
            // With "no_ask" true and a stored type other than these two strings, none of the three
            // buttons ends up checked.
            binding.publicCheckButton.setChecked("publicFolder" == downloadPathType, false)
            binding.secretCheckButton.setChecked("secretFolder" == downloadPathType, false)
        }

        binding.tvTitle.text = LocaleController.getString(R.string.ChooseDownloadPath)
        binding.tvAskForever.text = LocaleController.getString(R.string.AskForever)
        binding.tvPublicFolder.text = LocaleController.getString(R.string.PublicFolder)
        binding.tvSecretFolder.text = LocaleController.getString(R.string.SecretFolder)
        binding.tvTips.text = LocaleController.getString(R.string.SecretFolderTips)
        binding.tvDesc.text = LocaleController.getString(R.string.DownloadPathDesc)
        // Each localized template receives the absolute path of the matching directory from the
        // selected DownloadManager instance.
        val publicPath = String.format(LocaleController.getString(R.string.PublicFolderPath), DownloadManager.Companion.getSelectedInstance().getPublicDownloadDir().absolutePath)
        val secretPath = String.format(LocaleController.getString(R.string.SecretFolderPath), DownloadManager.Companion.getSelectedInstance().getAppDownloadDir().absolutePath)

        binding.askCheckButton.setSize(AndroidUtilities.dp(18f))
        binding.askCheckButton.setColor(Theme.getColor(Theme.key_dialogRadioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));
        binding.publicCheckButton.setSize(AndroidUtilities.dp(18f))
        binding.publicCheckButton.setColor(Theme.getColor(Theme.key_dialogRadioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));
        binding.secretCheckButton.setSize(AndroidUtilities.dp(18f))
        binding.secretCheckButton.setColor(Theme.getColor(Theme.key_dialogRadioBackground), Theme.getColor(Theme.key_dialogRadioBackgroundChecked));

        binding.tvPublicPath.text = publicPath
        binding.tvSecretPath.text = secretPath

        // Choosing ask only clears "no_ask" and leaves "downloadPathType" as it was. On the next
        // open the ask row shows, and the old folder value is only used again once "no_ask"
        // becomes true.
        binding.rlAskForever.setOnClickListener {
            AppPrefs.putBooleanPref("no_ask", false)
            binding.askCheckButton.setChecked(true, true)
            binding.publicCheckButton.setChecked(false, false)
            binding.secretCheckButton.setChecked(false, false)
        }

        // Each folder row writes both prefs before it updates the buttons, so exactly one of the
        // three is checked and the stored choice matches it.
        binding.rlPublicFolder.setOnClickListener {
            AppPrefs.putBooleanPref("no_ask", true)
            AppPrefs.putStringPref("downloadPathType", "publicFolder")
            binding.askCheckButton.setChecked(false, false)
            binding.publicCheckButton.setChecked(true, true)
            binding.secretCheckButton.setChecked(false, false)
        }

        binding.rlSecretFolder.setOnClickListener {
            AppPrefs.putBooleanPref("no_ask", true)
            AppPrefs.putStringPref("downloadPathType", "secretFolder")
            binding.askCheckButton.setChecked(false, false)
            binding.publicCheckButton.setChecked(false, false)
            binding.secretCheckButton.setChecked(true, true)
        }

        this.binding = binding
        initWifiDownloadSetting()
        initFlowSetting()
    }

    /**
     * Same setup as initFlowSetting, but for the Wi-Fi row and AppSettings.isWifiContinueDownload.
     */
    private fun initWifiDownloadSetting() {
        binding.wifiDownloadContinue.switchTitle.run {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeEtx.dpf2(14f))
            setFakeBold(false)
        }
        binding.wifiDownloadContinue.setTitleMaxLine(2)

        binding.wifiDownloadContinue.setTitleAndDesc(LocaleController.getString(R.string.wifi_download_title), null)
        binding.wifiDownloadContinue.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
        binding.wifiDownloadContinue.setPadding(AutoSizeEtx.dp(16F), AutoSizeEtx.dp(8F), AutoSizeEtx.dp(16F), AutoSizeEtx.dp(8F))
        binding.wifiDownloadContinue.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.wifiDownloadContinue.setChecked(AppSettings.instance.isWifiContinueDownload)
        binding.wifiDownloadContinue.setOnClickListener {
            val b = !binding.wifiDownloadContinue.isSwitchChecked
            binding.wifiDownloadContinue.setChecked(b)
            AppSettings.instance.isWifiContinueDownload = b
        }
    }

    override fun createActionBar(context: Context?): ActionBar {
        val actionBar = super.createActionBar(context).apply {
            setTitle(LocaleController.getString(R.string.MyDownloadSetting))
            setBackButtonDrawable(BackDrawable(false))
            setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
                override fun onItemClick(id: Int) {
                    // Only id -1 closes the fragment; every other menu id is ignored.
                    if (id == -1) {
                        finishFragment()
                    }
                }
            })
        }

        return actionBar
    }

    /**
     * Setup starts here rather than in a view-creation override, because the layout arrives from
     * the asynchronous inflater.
     */
    override fun onViewInflated(view: View) {
        initView(view)
    }
}
