/*
 * Shows a security settings screen with four mutually exclusive privacy levels and three rows for
 * two-step verification, passcode and active sessions. On creation it starts loading privacy
 * settings, blocked peers, sessions and the account password, and it listens for privacy and
 * two-step password notifications. Each result ends in updateActionCell, which rewrites the status
 * text on the right of the three rows. The chosen level is held in selectedPrivacyMode and is
 * saved and pushed to the server by updatePrivacyPreset when the screen is left by the back
 * button, the back arrow, item 1 or a slide gesture. Levels 0 to 2 map to fixed rule tables in the
 * companion object, while level 3 is only stored.
 */
package com.lanmerex.TmExApp.ui.security

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import com.lanmerex.common.AutoSizeEtx
import com.lanmerex.view.TextIconCell
import org.telegram.ui.Components.LayoutHelper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ContactsController
import org.telegram.messenger.DownloadController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.NotificationCenter.NotificationCenterDelegate
import org.telegram.messenger.R
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.Utilities
import org.telegram.messenger.databinding.FundSecuritySettingBinding
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.TLRPC.InputPrivacyKey
import org.telegram.tgnet.TLRPC.InputPrivacyRule
import org.telegram.tgnet.TLRPC.TL_inputPrivacyValueAllowAll
import org.telegram.tgnet.TLRPC.TL_inputPrivacyValueAllowContacts
import org.telegram.tgnet.TLRPC.TL_inputPrivacyValueDisallowAll
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AlertsCreator
import org.telegram.ui.PasscodeActivity
import org.telegram.ui.SessionsActivity
import org.telegram.ui.TwoStepVerificationActivity
import org.telegram.ui.TwoStepVerificationSetupActivity

/**
 * Takes an optional Bundle and passes it straight to BaseFragment. onFragmentCreate must run
 * before createView, because the rows read the session preload and password request set up there.
 */
class FundSecurityFragment(bundle: Bundle?) : BaseFragment(bundle), NotificationCenterDelegate {

    private lateinit var binding : FundSecuritySettingBinding

    /**
     * Stays null until the password request answers or a two-step notification carries a value.
     * While it is null, the two-step row shows empty status text and ignores taps.
     */
    private var currentPassword: TLRPC.account_Password? = null
    private lateinit var twoStepTextCell: TextIconCell
    private lateinit var passcodeTextCell: TextIconCell
    private lateinit var sessionsTextCell: TextIconCell
    /**
     * Created and loaded in onFragmentCreate, so the session count is known before the sessions
     * screen opens. The same instance is presented when the sessions row is tapped, and its
     * delegate refreshes the rows when its load finishes.
     */
    private lateinit var sessionsActivityPreload : SessionsActivity
    /**
     * -1 means the stored value has not been read yet. Otherwise 0, 1, 2 and 3 match the default,
     * recommend, strict and custom blocks, which is the order updatePrivacyPreset maps to presets.
     */
    private var selectedPrivacyMode = -1

    /**
     * Starts the asynchronous loads before any view exists and registers two notifications, which
     * onFragmentDestroy removes again.
     */
    override fun onFragmentCreate(): Boolean {
        super.onFragmentCreate()
        contactsController.loadPrivacySettings()
        messagesController.getBlockedPeers(true)
        contactsController.globalPrivacySettings
        sessionsActivityPreload = SessionsActivity(0)
        sessionsActivityPreload.setDelegate { updateActionCell() }
        sessionsActivityPreload.loadSessions(false)
        // The answer arrives later and is applied on the UI thread through initPassword.
        loadPasswordSettings()
        notificationCenter.addObserver(this, NotificationCenter.privacyRulesUpdated)
        notificationCenter.addObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword)
        return true
    }

    override fun createView(context: Context): View {
        // The stored level is read only once. A view rebuilt after the user picked a block
        // therefore keeps that unsaved pick.
        if (selectedPrivacyMode == -1) {
            selectedPrivacyMode = initPresetValue()
        }
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString("EssentialSecurity",R.string.EssentialSecurity))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                // Id -1 takes the checkDiscard path, which always saves and pushes the level
                // before closing. Id 1 does the same only when a level has been set.
                if (id == -1) {
                    checkDiscard();
                } else if (id == 1) {
                    // Keeps an unread mode from being saved. By this point createView has normally
                    // replaced -1 already.
                    if (selectedPrivacyMode != -1){
                        updatePrivacyPreset(selectedPrivacyMode)
                    }
                    finishFragment()
                }
            }
        })
        binding = FundSecuritySettingBinding.inflate(LayoutInflater.from(context))
        binding.root.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))

        // Each block starts checked or unchecked from the current mode. When a block is turned on,
        // its listener unchecks the other three and records its own index, so the checked block
        // and selectedPrivacyMode stay in step.
        binding.privacyBlockDefault.setChecked(selectedPrivacyMode == 0)
        binding.privacyBlockDefault.setTitleIcon(R.drawable.icon_privacy_level_default)
        binding.privacyBlockDefault.seTitleText(LocaleController.getString("PrivacyLevelDefault", R.string.PrivacyLevelDefault))
        binding.privacyBlockDefault.setDescribeText(LocaleController.getString("PrivacyLevelDefaultDescription", R.string.PrivacyLevelDefaultDescription))
        binding.privacyBlockDefault.enableClick(object : ItemStateChangeListener {
            override fun onItemStateChanged(the: Boolean) {
                if (the) {
                    binding.privacyBlockRecommend.setChecked(false)
                    binding.privacyBlockStrict.setChecked(false)
                    binding.privacyBlockCustom.setChecked(false)
                    selectedPrivacyMode = 0
                }
            }
        })

        binding.privacyBlockRecommend.setChecked(selectedPrivacyMode == 1)
        binding.privacyBlockRecommend.setTitleIcon(R.drawable.icon_privacy_level_recommend)
        binding.privacyBlockRecommend.seTitleText(LocaleController.getString("PrivacyLevelRecommend", R.string.PrivacyLevelRecommend))
        binding.privacyBlockRecommend.setDescribeText(LocaleController.getString("PrivacyLevelRecommendDescription", R.string.PrivacyLevelRecommendDescription))

        binding.privacyBlockRecommend.enableClick(object : ItemStateChangeListener {
            override fun onItemStateChanged(the: Boolean) {
                if (the) {
                    binding.privacyBlockDefault.setChecked(false)
                    binding.privacyBlockStrict.setChecked(false)
                    binding.privacyBlockCustom.setChecked(false)
                    selectedPrivacyMode = 1
                }
            }
        })

        binding.privacyBlockStrict.setChecked(selectedPrivacyMode == 2)
        binding.privacyBlockStrict.setTitleIcon(R.drawable.icon_privacy_level_strict)
        binding.privacyBlockStrict.seTitleText(LocaleController.getString("PrivacyLevelStrict", R.string.PrivacyLevelStrict))
        binding.privacyBlockStrict.setDescribeText(LocaleController.getString("PrivacyLevelStrictDescription", R.string.PrivacyLevelStrictDescription))
        binding.privacyBlockStrict.enableClick(object : ItemStateChangeListener {
            override fun onItemStateChanged(the: Boolean) {
                if (the) {
                    binding.privacyBlockDefault.setChecked(false)
                    binding.privacyBlockRecommend.setChecked(false)
                    binding.privacyBlockCustom.setChecked(false)
                    selectedPrivacyMode = 2
                }
            }
        })

        // The custom block also opens SecuritySettingActivity. Choosing it records mode 3, which
        // updatePrivacyPreset stores without sending any preset rules.
        binding.privacyBlockCustom.isCustom(true) {
            presentFragment(SecuritySettingActivity(bundleOf()));
        }
        binding.privacyBlockCustom.setChecked(selectedPrivacyMode == 3)
        binding.privacyBlockCustom.setTitleIcon(R.drawable.icon_privacy_level_custom)
        binding.privacyBlockCustom.seTitleText(LocaleController.getString("PrivacyLevelCustom", R.string.PrivacyLevelCustom))
        binding.privacyBlockCustom.setDescribeText(LocaleController.getString("PrivacyLevelCustomDescription", R.string.PrivacyLevelCustomDescription))
        binding.privacyBlockCustom.enableClick(object : ItemStateChangeListener{
            override fun onItemStateChanged(the: Boolean) {
                if (the){
                    binding.privacyBlockDefault.setChecked(false)
                    binding.privacyBlockRecommend.setChecked(false)
                    binding.privacyBlockStrict.setChecked(false)
                    binding.privacyBlockCustom.setChecked(true)
                    selectedPrivacyMode = 3
                }
            }
        })

        twoStepTextCell = TextIconCell(context).apply {
            layoutParams = LayoutHelper.createLinear(-1, -2)
        }
        binding.actionCellList.addView(twoStepTextCell)
        // Taps do nothing until the password is known. If a password is set, the management screen
        // opens. Otherwise the setup screen opens with type 6 when the unconfirmed email pattern
        // is empty, and type 5 when it is not.
        twoStepTextCell.setOnClickListener { v ->
            if (currentPassword == null) {
                return@setOnClickListener
            }

            if (!TwoStepVerificationActivity.canHandleCurrentPassword(currentPassword, false)) {
                AlertsCreator.showUpdateAppAlert(parentActivity, LocaleController.getString("UpdateAppAlert", R.string.UpdateAppAlert), true)
            }
            if (currentPassword!!.has_password) {
                val fragment = TwoStepVerificationActivity()
                fragment.setPassword(currentPassword)
                presentFragment(fragment)
            } else {
                val type = if (TextUtils.isEmpty(currentPassword!!.email_unconfirmed_pattern)) 6 else 5
                presentFragment(TwoStepVerificationSetupActivity(type, currentPassword))
            }
        }

        // Opens whichever screen PasscodeActivity.determineOpenFragment picks for the current
        // passcode state.
        passcodeTextCell = TextIconCell(context)
        binding.actionCellList.addView(passcodeTextCell)
        passcodeTextCell.setOnClickListener {
            presentFragment(PasscodeActivity.determineOpenFragment())
        }
        sessionsTextCell = TextIconCell(context)
        binding.actionCellList.addView(sessionsTextCell)
        sessionsTextCell.setOnClickListener{
            presentFragment(sessionsActivityPreload)
        }
        // Fills the three rows once now. Later refreshes come from onResume, the sessions
        // delegate, the password callback and the two-step notification.
        updateActionCell()
        fragmentView = binding.root
        return binding.root
    }

    /**
     * Always saves the selected level, pushes it and closes the fragment through checkDiscard.
     */
    override fun onBackPressed(): Boolean {
        return checkDiscard()
    }

    /**
     * Saves and pushes the selected level whenever a slide is about to start. The slide itself is
     * never refused.
     */
    override fun canBeginSlide(): Boolean {
        updatePrivacyPreset(selectedPrivacyMode)
        return true
    }

    /**
     * Refreshes the statuses on return from the passcode, two-step or sessions screens, since any
     * of them may have changed the values shown.
     */
    override fun onResume() {
        super.onResume()
        updateActionCell()
    }

    /**
     * Removes the same two observers that onFragmentCreate added.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.privacyRulesUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword)
    }

    /**
     * Only the two-step notification changes anything here, and privacyRulesUpdated falls through
     * with no action. With arguments, the first one becomes the new password and the rows refresh
     * at once. With none, the password is fetched again.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.didSetOrRemoveTwoStepPassword) {
            if (args.isNotEmpty()) {
                currentPassword = args[0] as TLRPC.account_Password
                updateActionCell()
            } else {
                loadPasswordSettings()
            }
        }
    }

    /**
     * Rebuilds the text, icon and status of all three rows from currentPassword, the stored
     * passcode hash and the session counts. The cells built in createView must already exist.
     */
    private fun updateActionCell(){
        var passwordValueText = ""
        if (currentPassword != null) {
            passwordValueText = if (currentPassword!!.has_password) {
                LocaleController.getString("PasswordOn", R.string.PasswordOn)
            } else {
                LocaleController.getString("PasswordOff", R.string.PasswordOff)
            }
        }
        twoStepTextCell.setTextAndIcon(LocaleController.getString("TwoStepVerification", R.string.TwoStepVerification), R.drawable.icon_passowrd_twostep, true)
        twoStepTextCell.setRightText(passwordValueText)
        twoStepTextCell.setRightArrowVisible(false, AutoSizeEtx.dp2(17f))

        // A non-empty passcode hash counts as a passcode being set.
        val passcode: String = if (SharedConfig.passcodeHash.isNotEmpty()) {
            LocaleController.getString("PasswordOn", R.string.PasswordOn)
        } else {
            LocaleController.getString("PasswordOff", R.string.PasswordOff)
        }
        passcodeTextCell.setTextAndIcon(LocaleController.getString("Passcode", R.string.Passcode), R.drawable.icon_passcode_lock, true)
        passcodeTextCell.setRightText(passcode)
        passcodeTextCell.setRightArrowVisible(false,AutoSizeEtx.dp2(17f))

        // Example: a preload count of 0 with a cached count of 4 shows 4. A preload count of 3
        // shows 3. When both counts are 0, the status stays empty.
        var sessions = ""
        if (sessionsActivityPreload.sessionsCount == 0) {
            if (messagesController.lastKnownSessionsCount != 0) {
                sessions = String.format(LocaleController.getInstance().currentLocale, "%d", messagesController.lastKnownSessionsCount)
            }
        } else {
            sessions = String.format(LocaleController.getInstance().currentLocale, "%d", sessionsActivityPreload.sessionsCount)
        }
        // The cached count is replaced by the preload count on every refresh where that count is
        // not 0.
        if (sessionsActivityPreload.sessionsCount != 0) {
            messagesController.lastKnownSessionsCount = sessionsActivityPreload.sessionsCount
        }
        sessionsTextCell.setTextAndIcon(LocaleController.getString("SessionsTitle", R.string.SessionsTitle), R.drawable.icon_device,false)
        sessionsTextCell.setRightText(sessions)
        sessionsTextCell.setRightArrowVisible(false,AutoSizeEtx.dp2(17f))
    }

    /**
     * Only successful responses are used, so on an error currentPassword keeps its previous value.
     * A response is handed to the UI thread before it touches the field or any view.
     */
    private fun loadPasswordSettings() {
        val req = TLRPC.TL_account_getPassword()
        connectionsManager.sendRequest(req, { response: TLObject?, error: TLRPC.TL_error? ->
            if (response != null) {
                val currentPassword = response as TLRPC.account_Password
                AndroidUtilities.runOnUIThread(Runnable {
                    this.currentPassword = currentPassword
                    initPassword()
                })
            }
        }, 10)
    }

    /**
     * Prepares the password's new-algorithm data, then marks the account as having secure data
     * once the server reports secure values. This method only sets that flag and never clears it.
     * It relies on currentPassword being non-null, which holds on its only call path from
     * loadPasswordSettings.
     */
    private fun initPassword() {
        TwoStepVerificationActivity.initPasswordNewAlgo(currentPassword)
        if (!userConfig.hasSecureData) {
            if (currentPassword!!.has_secure_values) {
                userConfig.hasSecureData = true
                userConfig.saveConfig(false)
            }
        }
        updateActionCell()
    }

    /**
     * Falls back to 3, the custom level, when no level was ever stored. An account that never
     * picked a level therefore sends no preset rules.
     */
    private fun initPresetValue(): Int{
        return MessagesController.getMainSettings(currentAccount).getInt("lanmerex_privacy_mode",3)
    }

    /**
     * The mode is stored first for every value. Mode 3 and any unknown value then return before a
     * request is sent. For 0 to 2, the preset's rules are sent one key at a time on the stage
     * queue, and each successful reply updates the local privacy rules, users and chats on the UI
     * thread.
     */
    private fun updatePrivacyPreset(mode: Int) {
        MessagesController.getMainSettings(currentAccount).edit().putInt("lanmerex_privacy_mode", mode).apply()
        val preset: Map<Int, ArrayList<InputPrivacyRule>> = when (mode) {
            0 -> privacyDefaultPreset
            1 -> privacyRecommendPreset
            2 -> privacyStrictPreset
            else -> null
        }?:return
        Utilities.stageQueue.postRunnable {
            // The default preset has six keys and the other two have seven each, so one push holds
            // the stage queue for about 600 or 700 ms because of the pause below.
            for (cats in preset.keys){
                val rule = preset[cats]
                if (rule != null) {
                    val req = TLRPC.TL_account_setPrivacy()
                    // The loop variable cats is captured by the reply callback, so each reply
                    // updates the same category it was sent for.
                    req.key = convertPrivacy(cats)
                    req.rules = rule
                    connectionsManager.sendRequest(req, { response: TLObject?, _: TLRPC.TL_error? ->
                        if (response != null){
                            val privacyRules = response as TLRPC.TL_account_privacyRules
                            AndroidUtilities.runOnUIThread {
                                ContactsController.getInstance(currentAccount).setPrivacyRules(privacyRules.rules,cats)
                                MessagesController.getInstance(currentAccount).putUsers(privacyRules.users,false)
                                MessagesController.getInstance(currentAccount).putChats(privacyRules.chats,false)
                                ContactsController.getInstance(currentAccount)
                            }
                        }
                    })
                }
                // Waits 100 ms after each key before the next request is built, including after
                // the last key.
                Thread.sleep(100)
            }
            // The strict level also copies the low auto-download preset into the mobile, Wi-Fi and
            // roaming presets, selects index 0 for each one, saves them and asks the download
            // controller to recheck. This is queued once all rule requests have been sent, not
            // after their replies arrive.
            if (mode == 2) AndroidUtilities.runOnUIThread {
                val editor = MessagesController.getMainSettings(currentAccount).edit()
                DownloadController.getInstance(currentAccount).lowPreset.let { lowPreset ->
                    DownloadController.getInstance(currentAccount).mobilePreset.set(lowPreset)
                    DownloadController.getInstance(currentAccount).currentMobilePreset = 0
                    editor.putString("mobilePreset", lowPreset.toString())
                    editor.putInt("currentMobilePreset", 0)

                    DownloadController.getInstance(currentAccount).wifiPreset.set(lowPreset)
                    DownloadController.getInstance(currentAccount).currentWifiPreset = 0
                    editor.putString("wifiPreset", lowPreset.toString())
                    editor.putInt("currentWifiPreset", 0)

                    DownloadController.getInstance(currentAccount).roamingPreset.set(lowPreset)
                    DownloadController.getInstance(currentAccount).currentRoamingPreset = 0
                    editor.putString("roamingPreset", lowPreset.toString())
                    editor.putInt("currentRoamingPreset", 0)
                    editor.apply()
                    DownloadController.getInstance(currentAccount).checkAutodownloadSettings()
                }
            }
        }
    }

    /**
     * Turns a preset key into the server privacy key it stands for. Any index outside 0 to 8 falls
     * back to the same key as 7.
     */
    private fun convertPrivacy(index: Int): InputPrivacyKey {
        return when (index) {
            0 -> TLRPC.TL_inputPrivacyKeyStatusTimestamp()
            1 -> TLRPC.TL_inputPrivacyKeyChatInvite()
            2 -> TLRPC.TL_inputPrivacyKeyPhoneCall()
            3 -> TLRPC.TL_inputPrivacyKeyPhoneP2P()
            4 -> TLRPC.TL_inputPrivacyKeyProfilePhoto()
            5 -> TLRPC.TL_inputPrivacyKeyForwards()
            6 -> TLRPC.TL_inputPrivacyKeyPhoneNumber()
            7 -> TLRPC.TL_inputPrivacyKeyAddedByPhone()
            8 -> TLRPC.TL_inputPrivacyKeyVoiceMessages()
            else -> TLRPC.TL_inputPrivacyKeyAddedByPhone()
        }
    }

    /**
     * Used by both the back button and the back arrow. It always saves, pushes and closes the
     * fragment without asking the user first.
     */
    private fun checkDiscard(): Boolean{
        updatePrivacyPreset(selectedPrivacyMode)
        finishFragment()
        return true
    }

    /**
     * All instances share these tables and reuse the same rule objects in every request. The
     * presets differ only in the rule for each key. Key 7 is missing from the default preset, so
     * that level leaves it unchanged, while recommend allows it for everyone and strict limits it
     * to contacts. Keys 3 and 8 appear in no preset.
     */
    companion object{
        // Keys are the privacy indices understood by convertPrivacy
        private val privacyDefaultPreset = mutableMapOf<Int,ArrayList<InputPrivacyRule>>(
            6 to arrayListOf(TL_inputPrivacyValueAllowAll()),
            0 to arrayListOf(TL_inputPrivacyValueAllowAll()),
            4 to arrayListOf(TL_inputPrivacyValueAllowAll()),
            5 to arrayListOf(TL_inputPrivacyValueAllowAll()),
            2 to arrayListOf(TL_inputPrivacyValueAllowAll()),
            1 to arrayListOf(TL_inputPrivacyValueAllowAll())
        )

        private val privacyRecommendPreset = mutableMapOf<Int,ArrayList<InputPrivacyRule>>(
            6 to arrayListOf(TL_inputPrivacyValueAllowContacts()),
            7 to arrayListOf(TL_inputPrivacyValueAllowAll()),
            0 to arrayListOf(TL_inputPrivacyValueAllowContacts()),
            4 to arrayListOf(TL_inputPrivacyValueAllowContacts()),
            5 to arrayListOf(TL_inputPrivacyValueAllowContacts()),
            2 to arrayListOf(TL_inputPrivacyValueAllowContacts()),
            1 to arrayListOf(TL_inputPrivacyValueAllowContacts())
        )

        private val privacyStrictPreset = mutableMapOf<Int,ArrayList<InputPrivacyRule>>(
            6 to arrayListOf(TL_inputPrivacyValueDisallowAll()),
            7 to arrayListOf(TL_inputPrivacyValueAllowContacts()),
            0 to arrayListOf(TL_inputPrivacyValueDisallowAll()),
            4 to arrayListOf(TL_inputPrivacyValueDisallowAll()),
            5 to arrayListOf(TL_inputPrivacyValueDisallowAll()),
            2 to arrayListOf(TL_inputPrivacyValueDisallowAll()),
            1 to arrayListOf(TL_inputPrivacyValueDisallowAll())
        )
    }
}
