/*
 * Shows a privacy and security settings screen as a list. Each privacy row opens the matching rule
 * editor, and a media row opens the data settings screen. On creation the fragment starts loading
 * privacy rules, blocked peers, global privacy settings, active sessions and the two-step
 * password. It then refreshes rows as results and NotificationCenter events arrive, and bursts of
 * refreshes are merged through a main-looper Handler. The nested ListAdapter fixes every row
 * position once, in its init block. The companion object turns server privacy rules into a level
 * from 0 to 2 and sends a chosen level back, which the adapter's slider uses to apply one level to
 * six rule types and to auto-download.
 */
package com.lanmerex.TmExApp.ui.security

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.util.Log

import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ContactsController
import org.telegram.messenger.DownloadController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.R
import org.telegram.messenger.SharedConfig
import org.telegram.messenger.UserConfig
import org.telegram.messenger.Utilities
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Cells.HeaderCell
import org.telegram.ui.Cells.ShadowSectionCell
import org.telegram.ui.Cells.TextCell
import org.telegram.ui.Cells.TextCheckCell
import org.telegram.ui.Cells.TextInfoPrivacyCell
import org.telegram.ui.Cells.TextSettingsCell
import org.telegram.ui.Components.AlertsCreator
import org.telegram.ui.Components.LayoutHelper
import org.telegram.ui.Components.RecyclerListView
import org.telegram.ui.Components.SlideChooseView
import org.telegram.ui.DataSettingsActivity
import org.telegram.ui.PasscodeActivity
import org.telegram.ui.PrivacyControlActivity
import org.telegram.ui.PrivacySettingsActivity
import org.telegram.ui.SessionsActivity
import org.telegram.ui.TwoStepVerificationActivity
import org.telegram.ui.TwoStepVerificationSetupActivity

/**
 * Fragment that owns the list and the loaded password, and passes itself to ListAdapter so the
 * adapter can read currentPassword, sessionsActivityPreload, handler and the account controllers.
 */
class SecuritySettingActivity(args: Bundle) : BaseFragment(args), NotificationCenter.NotificationCenterDelegate {

    private var listView: RecyclerListView? = null
    private var listAdapter: ListAdapter? = null

    /**
     * Stays null until the getPassword request answers. It is set to null again when a
     * password-removed notification arrives without arguments, and the two-step row then shows an
     * empty value.
     */
    private var currentPassword: TLRPC.account_Password? = null

    /**
     * Created and told to load sessions in onFragmentCreate, so the device row can show a count
     * and a tap can present this same instance without waiting for a new load.
     */
    var sessionsActivityPreload: SessionsActivity? = null
        private set
    /**
     * The what-code of the refresh message, which handleMessage, hasMessages and the send calls
     * all compare against. It is 0, the same as an empty message's default.
     */
    private var MessageHandleListUpdate = 0
    /**
     * Lets onResume skip its refresh on the first resume, when the list is already being filled
     * for the first time.
     */
    private var isFirstOnResume = true

    /**
     * Main-looper handler whose only job is a full notifyDataSetChanged for the refresh code, so
     * refreshes asked for from any thread run on the UI thread. It returns true so the message
     * counts as handled.
     */
    val handler: Handler = Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == MessageHandleListUpdate && listAdapter != null) {
            listAdapter!!.notifyDataSetChanged()
            Log.d(TAG, "NotifyDatasetChanged")
        }
        true
    }

    /**
     * Starts every load this screen needs before any view exists. Results come back later and are
     * shown by row refreshes or by notifications. Observers are added here and removed in
     * onFragmentDestroy, so the two calls must stay paired.
     */
    override fun onFragmentCreate(): Boolean {
        super.onFragmentCreate()
        contactsController.loadPrivacySettings()
        messagesController.getBlockedPeers(true)
        contactsController.getGlobalPrivacySettings()
        // The delegate runs when sessions change and redraws only the device row, through
        // itemDevice.
        sessionsActivityPreload = SessionsActivity(0).also {
            it.setDelegate {
                if (listAdapter != null) {
                    listAdapter!!.notifyItemChanged(listAdapter!!.itemDevice)
                }
            }
        }
        sessionsActivityPreload!!.loadSessions(false)
        loadPasswordSettings()
        notificationCenter.addObserver(this, NotificationCenter.privacyRulesUpdated)
        notificationCenter.addObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword)
        return true
    }

    /**
     * Removes the same two observers added in onFragmentCreate, so no notification reaches a
     * destroyed fragment.
     */
    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        notificationCenter.removeObserver(this, NotificationCenter.privacyRulesUpdated)
        notificationCenter.removeObserver(this, NotificationCenter.didSetOrRemoveTwoStepPassword)
        // Drops any pending or delayed refresh message, so notifyDataSetChanged never runs after
        // the fragment is gone.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Builds the action bar, a full-screen FrameLayout and the RecyclerListView, then routes taps
     * to child screens by comparing the position with the adapter's row fields. A back tap arrives
     * as id -1 and closes the fragment.
     */
    override fun createView(context: Context?): View {

        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.setTitle(LocaleController.getString("PrivacyLevelCustom", R.string.PrivacyLevelCustom))
        actionBar.setActionBarMenuOnItemClick(object : ActionBar.ActionBarMenuOnItemClick() {
            override fun onItemClick(id: Int) {
                if (id == -1) {
                    finishFragment()
                }
            }
        })

        listAdapter = if (context == null){
            null
        }else {
            ListAdapter(this)
        }
        listAdapter?.updateRow()

        fragmentView = FrameLayout(context!!)
        fragmentView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundGray))

        listView = RecyclerListView(context)
        // Predictive item animations are turned off, and the item animator is set to null just
        // below. Full notifyDataSetChanged refreshes therefore redraw rows in place, without
        // running change animations.
        listView?.layoutManager = object : LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        listView?.setVerticalScrollBarEnabled(false)
        listView?.setLayoutAnimation(null)
        listView?.setItemAnimator(null)
        (fragmentView as FrameLayout).addView(
            listView,
            LayoutHelper.createFrame(
                LayoutHelper.MATCH_PARENT,
                LayoutHelper.MATCH_PARENT.toFloat()
            )
        )
        listView?.setAdapter(listAdapter)
        // Disabled views are ignored, and only positions that match a row field lead anywhere. A
        // row whose field is -1 can never match a real adapter position, so its branch is never
        // reached.
        listView?.setOnItemClickListener { view: View, position: Int ->

            if (!view.isEnabled) {
                return@setOnItemClickListener
            }
            val adapter = listAdapter ?: return@setOnItemClickListener
            if (position == adapter.itemPhoneNumber) {
                presentFragment(PrivacyControlActivity(ContactsController.PRIVACY_RULES_TYPE_PHONE))
            } else if (position == adapter.itemLastSeen) {
                presentFragment(PrivacyControlActivity(ContactsController.PRIVACY_RULES_TYPE_LASTSEEN))
            } else if (position == adapter.itemProfilePhoto) {
                presentFragment(PrivacyControlActivity(ContactsController.PRIVACY_RULES_TYPE_PHOTO))
            } else if (position == adapter.itemForwarded) {
                presentFragment(PrivacyControlActivity(ContactsController.PRIVACY_RULES_TYPE_FORWARDS))
            } else if (position == adapter.itemCalls) {
                presentFragment(PrivacyControlActivity(ContactsController.PRIVACY_RULES_TYPE_CALLS))
            } else if (position == adapter.itemGroup) {
                presentFragment(PrivacyControlActivity(ContactsController.PRIVACY_RULES_TYPE_INVITE))
            } else if (position == adapter.itemMediaDownload) {
                presentFragment(DataSettingsActivity())
            } else if (position == adapter.itemTwoStep) {
                // A tap before the password has loaded does nothing. The row shows an empty value
                // until then.
                if (currentPassword == null) {
                    return@setOnItemClickListener
                }
                // When the password can't be handled, an update alert is shown, but the code still
                // goes on and opens one of the two screens below.
                if (!TwoStepVerificationActivity.canHandleCurrentPassword(currentPassword, false)) {
                    AlertsCreator.showUpdateAppAlert(parentActivity, LocaleController.getString("UpdateAppAlert", R.string.UpdateAppAlert), true)
                }
                if (currentPassword!!.has_password) {
                    val fragment = TwoStepVerificationActivity()
                    fragment.setPassword(currentPassword)
                    presentFragment(fragment)
                } else {
                    // With no password set, the setup screen gets state 5 when an unconfirmed
                    // email pattern is present and state 6 when it is empty.
                    val state = if (TextUtils.isEmpty(currentPassword!!.email_unconfirmed_pattern)) 6 else 5
                    presentFragment(TwoStepVerificationSetupActivity(state, currentPassword))
                }
            } else if (position == adapter.itemPasscode) {
                presentFragment(PasscodeActivity.determineOpenFragment())
            } else if (position == adapter.itemDevice) {
                // The preloaded SessionsActivity is reset and then presented, so its already
                // loaded sessions are reused instead of fetched again.
                sessionsActivityPreload!!.resetFragment()
                presentFragment(sessionsActivityPreload)
            } else if (position == adapter.itemSecurityInfo) {
                presentFragment(PrivacySettingsActivity())
            }
        }

        return fragmentView
    }

    /**
     * Asks the server for the account password settings. A null response, for example on error,
     * leaves currentPassword unchanged, and no retry is made.
     */
    private fun loadPasswordSettings() {
        val req = TLRPC.TL_account_getPassword()
        connectionsManager.sendRequest(req, { response: TLObject?, error: TLRPC.TL_error? ->
            if (response != null){
                val password = response as TLRPC.account_Password
                // The network callback is not on the UI thread, so both the field write and
                // initPassword are moved to the UI thread, where the adapter reads
                // currentPassword.
                AndroidUtilities.runOnUIThread {
                    currentPassword = password
                    initPassword()
                }
            }
        }, ConnectionsManager.RequestFlagFailOnServerErrors or ConnectionsManager.RequestFlagWithoutLogin)
    }

    /**
     * Prepares the password's algorithm data and then redraws the two-step row. When the
     * secure-data flag is false and the password has secure values, the flag is saved and the
     * method returns before the redraw.
     */
    private fun initPassword() {
        TwoStepVerificationActivity.initPasswordNewAlgo(currentPassword)
        if (!userConfig.hasSecureData) {
            if (currentPassword!!.has_secure_values) {
                userConfig.hasSecureData = true
                userConfig.saveConfig(false)
                return
            }
        }
        if (listAdapter != null) {
            listAdapter!!.notifyItemChanged(listAdapter!!.itemTwoStep)
        }
    }

    /**
     * Reacts to privacy-rule changes by merging them into one delayed refresh, and to two-step
     * password changes by updating currentPassword and redrawing.
     */
    override fun didReceivedNotification(id: Int, account: Int, vararg args: Any?) {
        if (id == NotificationCenter.privacyRulesUpdated) {
            Log.d(TAG, "ReceiveNotification: privacyRulesUpdated")
            // While the slider is still applying a preset on the stage queue, rule updates are
            // ignored, so the list is not refreshed between the six separate rule writes.
            if (listAdapter!!.isSettingPreset) {
                return
            }
            contactsController.getGlobalPrivacySettings()
            // Only one delayed refresh can be pending at a time. For example, six updates within
            // 300 ms give a single notifyDataSetChanged, about 300 ms after the first update.
            if (!handler.hasMessages(MessageHandleListUpdate)) {
                handler.sendEmptyMessageDelayed(MessageHandleListUpdate, 300)
            }
        } else if (id == NotificationCenter.didSetOrRemoveTwoStepPassword) {
            // The new password object in args[0] replaces the loaded one directly. Without
            // arguments, the password is cleared and fetched again, and the whole list is
            // refreshed so the two-step row shows an empty value until the fetch returns.
            if (args.isNotEmpty()) {
                currentPassword = args[0] as TLRPC.account_Password
                if (listAdapter != null) {
                    listAdapter!!.notifyItemChanged(listAdapter!!.itemTwoStep)
                }
            } else {
                currentPassword = null
                loadPasswordSettings()
                listAdapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Refreshes the whole list on each resume after the first, for example after returning from a
     * child settings screen. A refresh that is already queued is not doubled.
     */
    override fun onResume() {
        super.onResume()

        // wont notify during first onResume() call cause NotifyDatasetChanged() init all view automatically
        if (!handler.hasMessages(MessageHandleListUpdate) && !isFirstOnResume) {
            handler.sendEmptyMessage(MessageHandleListUpdate)
        }
        isFirstOnResume = false
    }

    /**
     * Row positions are fixed once, in init, and are never changed later. Each position maps to a
     * view type, and binding fills the cell from the fragment's state and the account controllers.
     */
    class ListAdapter(fragment: SecuritySettingActivity) : RecyclerListView.SelectionAdapter() {

        private val fragment:SecuritySettingActivity

        fun updateRow(){
        }

        private var rowCount = 0
        /**
         * System time of the last slider change that was accepted. A new change within 3000 ms of
         * it is rejected.
         */
        private var lastSetTime: Long = 0

        @Volatile
        var isSettingPreset = false
            private set
        private val privacyInfo: Int
        private val slidePos: Int
        val itemPhoneNumber: Int
        val itemLastSeen: Int
        val itemProfilePhoto: Int
        val itemForwarded: Int
        val itemCalls: Int
        val itemGroup: Int
        val itemMediaDownload: Int
        private val dividerLine: Int
        val itemSecurityInfo: Int
        val itemTwoStep: Int
        val itemPasscode: Int
        val itemDevice: Int
        private val itemTipsInfo: Int

        /**
         * Numbers the visible rows in order: privacyInfo 0, phone 1, last seen 2, profile photo 3,
         * forwarded 4, calls 5, groups 6, media download 7, leaving rowCount at 8.
         */
        init {
            this.fragment = fragment
            privacyInfo = rowCount++
            // rows set to -1 are hidden
            slidePos = -1
            itemPhoneNumber = rowCount++
            itemLastSeen = rowCount++
            itemProfilePhoto = rowCount++
            itemForwarded = rowCount++
            itemCalls = rowCount++
            itemGroup = rowCount++
            itemMediaDownload = rowCount++
            dividerLine = -1
            itemSecurityInfo = -1
            itemTwoStep = -1
            itemPasscode = -1
            itemDevice = -1
            itemTipsInfo = -1
        }

        /**
         * Rows 1 through 7 are tappable. The security range runs from -1 to -1 while those rows
         * are hidden, so it adds no visible position.
         */
        override fun isEnabled(holder: RecyclerView.ViewHolder): Boolean {
            val position = holder.adapterPosition
            return (position in itemPhoneNumber..itemMediaDownload
                    || position in itemSecurityInfo..itemDevice)
        }

        override fun getItemCount(): Int {
            return rowCount
        }

        /**
         * Builds a cell for each view type: 0 settings text, 1 info text, 2 header, 3 preset
         * slider, 4 shadow divider, 5 icon text cell, and any other type a check cell. Most cells
         * get the white window background.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view: View = when (viewType) {
                0 -> {
                    TextSettingsCell(fragment.context).apply{
                        this.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                    }
                }

                1 -> {
                    TextInfoPrivacyCell(fragment.context)
                }
                2 -> {
                    HeaderCell(fragment.context, Theme.key_windowBackgroundWhiteBlueHeader, 21, 15, true).apply {
                        this.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                    }
                }
                3 -> {
                    SlideChooseView(fragment.context).apply {
                        // A change within 3 s of the last accepted one is rejected with a toast.
                        // Otherwise the slider index is mapped to a level from 0 to 2 and applied
                        // in the background.
                        this.setCallback { num ->
                            if (System.currentTimeMillis() - lastSetTime < 3000) {
                                Toast.makeText(
                                    fragment.parentActivity,
                                    LocaleController.getString("OperateTooFast", R.string.OperateTooFast),
                                    Toast.LENGTH_SHORT
                                ).show()
                                // Rebinding the slider row runs updatePresetChoseView again, which
                                // moves the slider back to the state the current rules describe.
                                notifyItemChanged(slidePos)
                                return@setCallback
                            }
                            lastSetTime = System.currentTimeMillis()
                            var tempNum = num
                            // In custom mode the slider has four options, with Custom placed after
                            // Low or after Medium. Index 0 maps to level 0, index 3 to level 2,
                            // and both the Medium and Custom positions map to level 1. For
                            // example, choosing Custom at index 1 applies level 1.
                            if (inCustomState) {
                                tempNum = when (num) {
                                    0 -> 0
                                    3 -> 2
                                    else -> 1
                                }
                            }

                            // These are the same six rule types that updatePresetChoseView reads.
                            // The order here decides the order of the server writes.
                            val rules = listOf<Int>(
                                ContactsController.PRIVACY_RULES_TYPE_PHONE,
                                ContactsController.PRIVACY_RULES_TYPE_LASTSEEN,
                                ContactsController.PRIVACY_RULES_TYPE_FORWARDS,
                                ContactsController.PRIVACY_RULES_TYPE_INVITE,
                                ContactsController.PRIVACY_RULES_TYPE_PHOTO,
                                ContactsController.PRIVACY_RULES_TYPE_CALLS
                            )
                            Log.d(TAG, "slideChooseView callback applyPresetValue:$tempNum")
                            val flag = tempNum
                            // Runs on Utilities.stageQueue, so the sleeps below don't block the
                            // UI. isSettingPreset brackets all six rule writes and the download
                            // change. The notifyItemChanged in applyAutoDownloadPreset is posted
                            // back to the main-looper handler.
                            Utilities.stageQueue.postRunnable {
                                isSettingPreset = true
                                for (rule in rules) {
                                    // Waits 100 ms before each request, so six rules take at least
                                    // 600 ms before the download preset is applied.
                                    Thread.sleep(100)
                                    applyPresetValue(rule, flag)
                                }
                                // The same level also sets auto-download for mobile, Wi-Fi and
                                // roaming at once: 0 low, 1 medium, 2 high.
                                applyAutoDownloadPreset(flag)
                                isSettingPreset = false
                                Log.d(TAG, "call set finish, isSettingPreset:$isSettingPreset")
                            }
                        }
                        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                    }
                }
                4 ->{
                    ShadowSectionCell(fragment.context)
                }
                5 -> {
                    TextCell(fragment.context).apply {
                        this.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                    }
                }
                else -> {
                    TextCheckCell(fragment.context).apply {
                        this.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite))
                    }
                }
            }

            return RecyclerListView.Holder(view)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // True only when this view was last bound to the same position. A recycled or new cell
            // gives false. The value is passed as the last argument of setDrawLoading.
            val topDivider = holder.itemView.tag != null && holder.itemView.tag as Int == position
            val bottomDivider: Boolean

            when (holder.itemViewType) {
                0 -> {
                    holder.itemView.tag = position
                    val textCell = holder.itemView as TextSettingsCell

                    var value:String? = null
                    var drawLoadingProgress = false
                    var loadingProgressLeftMargin = 16
                    // While a rule type is still loading, its value stays null and a loading
                    // indicator is drawn with a margin of 30 instead of 16. Once loaded, the text
                    // comes from formatRulesString for that type.
                    if (position == itemPhoneNumber) {
                        if (fragment.contactsController.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_PHONE)) {
                            drawLoadingProgress = true
                            loadingProgressLeftMargin = 30
                        } else {
                            value = PrivacySettingsActivity.formatRulesString(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_PHONE)
                        }
                        textCell.setTextAndValue(LocaleController.getString("PrivacyPhone", R.string.PrivacyPhone), value, true)
                    } else if (position == itemLastSeen) {
                        if (fragment.contactsController.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_LASTSEEN)) {
                            drawLoadingProgress = true
                            loadingProgressLeftMargin = 30
                        } else {
                            value = PrivacySettingsActivity.formatRulesString(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_LASTSEEN)
                        }
                        textCell.setTextAndValue(LocaleController.getString("PrivacyLastSeen", R.string.PrivacyLastSeen), value, true)
                    } else if (position == itemProfilePhoto) {
                        if (fragment.contactsController.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_PHOTO)) {
                            drawLoadingProgress = true
                            loadingProgressLeftMargin = 30
                        } else {
                            value = PrivacySettingsActivity.formatRulesString(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_PHOTO)
                        }
                        textCell.setTextAndValue(LocaleController.getString("PrivacyProfilePhoto", R.string.PrivacyProfilePhoto), value, true)
                    } else if (position == itemForwarded) {
                        if (fragment.contactsController.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_FORWARDS)) {
                            drawLoadingProgress = true
                            loadingProgressLeftMargin = 30
                        } else {
                            value = PrivacySettingsActivity.formatRulesString(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_FORWARDS)
                        }
                        textCell.setTextAndValue(LocaleController.getString("PrivacyForwards", R.string.PrivacyForwards), value, true)
                    } else if (position == itemCalls) {
                        if (fragment.contactsController.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_CALLS)) {
                            drawLoadingProgress = true
                            loadingProgressLeftMargin = 30
                        } else {
                            value = PrivacySettingsActivity.formatRulesString(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_CALLS)
                        }
                        textCell.setTextAndValue(LocaleController.getString("Calls", R.string.Calls), value, true)
                    } else if (position == itemGroup) {
                        if (fragment.contactsController.getLoadingPrivacyInfo(ContactsController.PRIVACY_RULES_TYPE_INVITE)) {
                            drawLoadingProgress = true
                            loadingProgressLeftMargin = 30
                        } else {
                            value = PrivacySettingsActivity.formatRulesString(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_INVITE)
                        }
                        textCell.setTextAndValue(LocaleController.getString("GroupsAndChannels", R.string.GroupsAndChannels), value, true)
                    } else if (position == itemMediaDownload) {
                        // Turns autoDownloadPreset into text: 0 shows No, 2 shows All, and 1 or
                        // any other value shows Some. This row passes false to setTextAndValue,
                        // unlike the privacy rows, which pass true.
                        when (autoDownloadPreset) {
                            0 -> value = LocaleController.getString("AutoDownloadNo", R.string.AutoDownloadNo)
                            2 -> value = LocaleController.getString("AutoDownloadAll", R.string.AutoDownloadAll)
                            else -> value = LocaleController.getString("AutoDownloadSome", R.string.AutoDownloadSome)
                        }
                        textCell.setTextAndValue(LocaleController.getString("AutoDownloadMedia", R.string.AutoDownloadMedia), value, false)
                    }
                    textCell.setDrawLoading(drawLoadingProgress, loadingProgressLeftMargin, topDivider)
                }
                1 -> {
                    val textCell = holder.itemView as TextInfoPrivacyCell
                    // A type-1 row gets text only when it is the tips row. Any other position
                    // leaves the cell's text as it was.
                    if (position == itemTipsInfo) {
                        textCell.setText(LocaleController.getString("SessionsSettingsInfo", R.string.SessionsSettingsInfo))
                    }
                }

                2 -> {
                    val headerCell = holder.itemView as HeaderCell
                    if (position == privacyInfo) {
                        headerCell.setText(LocaleController.getString("PrivacyTitle", R.string.PrivacyTitle))
                    } else if (position == itemSecurityInfo) {
                        headerCell.setText(LocaleController.getString("SecurityTitle", R.string.SecurityTitle))
                        headerCell.setText2(LocaleController.getString("SecurityDirectTo", R.string.SecurityDirectTo))
                        headerCell.getTextView2().setTextColor(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader))
                        val arrow = fragment.context.resources.getDrawable(R.drawable.attach_arrow_right)
                        arrow.colorFilter = PorterDuffColorFilter(Theme.getColor(Theme.key_windowBackgroundWhiteBlueHeader), PorterDuff.Mode.MULTIPLY)
                        headerCell.getTextView2().setRightDrawable(arrow)
                    }
                }

                3 ->{
                    val cell = holder.itemView as SlideChooseView
                    // The slider's position and options are rebuilt from the current privacy rules
                    // each time it is bound.
                    updatePresetChoseView(cell)
                }
                4 -> {

                }

                5 -> {

                    val textCell = holder.itemView as TextCell
                    if (textCell.tag != null) {
                        bottomDivider = textCell.tag as Int == position
                    }
                    textCell.tag = position
                    textCell.setPrioritizeTitleOverValue(false)

                    var value: String? = null
                    var imageResId: Int
                    when (position) {
                        itemTwoStep -> {

                            // An empty value means the password has not loaded yet. Otherwise it
                            // shows On or Off from has_password.
                            value = if (fragment.currentPassword == null){
                                ""
                            }else if (fragment.currentPassword!!.has_password){
                                LocaleController.getString("PasswordOn", R.string.PasswordOn)
                            }else{
                                LocaleController.getString("PasswordOff", R.string.PasswordOff)
                            }

                            imageResId = R.drawable.msg2_permissions
                            textCell.setTextAndValueAndIcon(
                                LocaleController.getString("TwoStepVerification", R.string.TwoStepVerification),
                                value,
                                true,
                                imageResId,
                                true,
                            )
                        }
                        itemPasscode -> {

                            // A non-empty passcode hash shows On. Both branches use the same icon.
                            if (SharedConfig.passcodeHash.isNotEmpty()){
                                value = LocaleController.getString("PasswordOn", R.string.PasswordOn)
                                imageResId = R.drawable.msg2_secret
                            }else{
                                value = LocaleController.getString("PasswordOff", R.string.PasswordOff)
                                imageResId = R.drawable.msg2_secret
                            }
                            textCell.setTextAndValueAndIcon(
                                LocaleController.getString("Passcode", R.string.Passcode),
                                value,
                                true,
                                imageResId,
                                true,
                            )
                        }
                        itemDevice -> {
                            val key = LocaleController.getInstance().currentLocale
                            // Uses the loaded session count when it is non-zero, then the last
                            // known count. The value is empty when both are 0. A non-zero loaded
                            // count is then stored as the last known one.
                            value = if (fragment.sessionsActivityPreload!!.sessionsCount == 0){
                                if (fragment.messagesController.lastKnownSessionsCount == 0){
                                    ""
                                }else{
                                    String.format(key, "%d", fragment.messagesController.lastKnownSessionsCount)
                                }
                            }else{
                                String.format(key, "%d", fragment.sessionsActivityPreload!!.sessionsCount)
                            }

                            if (fragment.sessionsActivityPreload!!.sessionsCount != 0) {
                                fragment.messagesController.lastKnownSessionsCount = fragment.sessionsActivityPreload!!.sessionsCount
                            }

                            imageResId = R.drawable.msg2_devices
                            textCell.setTextAndValueAndIcon(
                                LocaleController.getString("SessionsTitle", R.string.SessionsTitle),
                                value,
                                true,
                                imageResId,
                                false
                            )
                        }

                    }

                }
            }
        }

        /**
         * Type 0 is checked first, so any position that matches no field also gets type 0. The
         * media download row at position 7 is in no list and reaches the final return 0. Because
         * the hidden rows share -1, the order of these checks decides which type -1 would get.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == itemPhoneNumber || position == itemLastSeen || position == itemProfilePhoto || position == itemForwarded || position == itemCalls || position == itemGroup) {
                return 0
            } else if (position == itemTipsInfo) {
                return 1
            } else if (position == privacyInfo || position == itemSecurityInfo) {
                return 2
            } else if (position == slidePos){
                return 3
            }else if (position == dividerLine){
                return 4
            } else if (position == itemTwoStep || position == itemPasscode || position == itemDevice) {
                return 5
            }

            return 0
        }
        /**
         * True while the slider shows the extra Custom option. The slider callback reads it to map
         * the four-option index back to a level.
         */
        private var inCustomState = false

        /**
         * Reads the level of all six rule types. When all six agree on 0, 1 or 2, that is the
         * state. Any mix gives state 3, which adds a Custom option to the slider.
         */
        private fun updatePresetChoseView(view: SlideChooseView) {
            val phoneRule = ruleValues(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_PHONE)
            val lastSeenRule = ruleValues(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_LASTSEEN)
            val avatarRule = ruleValues(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_PHOTO)
            val forwardRule = ruleValues(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_FORWARDS)
            val callRule = ruleValues(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_CALLS)
            val inviteRule = ruleValues(fragment.accountInstance, ContactsController.PRIVACY_RULES_TYPE_INVITE)
            var state = 0
            if (0 == phoneRule && 0 == lastSeenRule && 0 == avatarRule && 0 == forwardRule && 0 == callRule && 0 == inviteRule) {

                // 都为0时0
                state = 0
            } else if (1 == phoneRule && 1 == lastSeenRule && 1 == avatarRule && 1 == forwardRule && 1 == callRule && 1 == inviteRule) {
                state = 1
            } else if (2 == phoneRule && 2 == lastSeenRule && 2 == avatarRule && 2 == forwardRule && 2 == callRule && 2 == inviteRule) {
                state = 2
            } else {
                state = 3
            }

            // When all six agree, three options are shown and the slider sits on the shared level.
            // For example, six level-1 rules put it on Medium at index 1.
            if (state < 3) {
                inCustomState = false
                view.setOptions(state,
                    LocaleController.getString("AutoDownloadLow", R.string.AutoDownloadLow),
                    LocaleController.getString("AutoDownloadMedium", R.string.AutoDownloadMedium),
                    LocaleController.getString("AutoDownloadHigh", R.string.AutoDownloadHigh))
            } else {
                inCustomState = true

                // 混乱时按最小权限开
                val ranking = minOf(
                    phoneRule, lastSeenRule, avatarRule, forwardRule, callRule, inviteRule
                )
                // The lowest of the six levels decides where Custom goes. A minimum of 0 puts
                // Custom at index 1, after Low, and a minimum of 1 puts it at index 2, after
                // Medium. For any other minimum, such as -1 from ruleValues, setOptions is not
                // called.
                when (ranking) {
                    0 -> view.setOptions(1,
                        LocaleController.getString("AutoDownloadLow", R.string.AutoDownloadLow),
                        LocaleController.getString("AutoDownloadCustom", R.string.AutoDownloadCustom),
                        LocaleController.getString("AutoDownloadMedium", R.string.AutoDownloadMedium),
                        LocaleController.getString("AutoDownloadHigh", R.string.AutoDownloadHigh))
                    1 -> view.setOptions(2,
                        LocaleController.getString("AutoDownloadLow", R.string.AutoDownloadLow),
                        LocaleController.getString("AutoDownloadMedium", R.string.AutoDownloadMedium),
                        LocaleController.getString("AutoDownloadCustom", R.string.AutoDownloadCustom),
                        LocaleController.getString("AutoDownloadHigh", R.string.AutoDownloadHigh))
                }
            }
        }

        /**
         * Sums up the three network auto-download settings as one level for the media row. The
         * levels must match exactly for 0 or 2. Any mix gives 1, so mobile 2, Wi-Fi 2 and roaming
         * 0 give 1.
         */
        private val autoDownloadPreset: Int
            private get() {
                val lowPreset = DownloadController.getInstance(fragment.currentAccount).lowPreset
                val mediumPreset = DownloadController.getInstance(fragment.currentAccount).mediumPreset
                val highPreset = DownloadController.getInstance(fragment.currentAccount).highPreset
                var mobilePreset = 0
                var wifiPreset = 0
                var roamingPreset = 0
                var size: DownloadController.Preset = DownloadController.getInstance(fragment.currentAccount).getCurrentMobilePreset()
                mobilePreset = DownloadController.getInstance(fragment.currentAccount).currentMobilePreset
                // Index 3 stands for a custom preset. Its settings are compared with the low,
                // medium and high presets to find a level, and when none match it counts as 0. Any
                // other index is used as it is.
                if (mobilePreset == 3) {
                    if (size.equals(lowPreset)) {
                        mobilePreset = 0
                    } else if (size.equals(mediumPreset)) {
                        mobilePreset = 1
                    } else if (size.equals(highPreset)) {
                        mobilePreset = 2
                    } else {
                        mobilePreset = 0
                    }
                }
                size = DownloadController.getInstance(fragment.currentAccount).getCurrentWiFiPreset()
                wifiPreset = DownloadController.getInstance(fragment.currentAccount).currentWifiPreset
                if (wifiPreset == 3) {
                    if (size.equals(lowPreset)) {
                        wifiPreset = 0
                    } else if (size.equals(mediumPreset)) {
                        wifiPreset = 1
                    } else if (size.equals(highPreset)) {
                        wifiPreset = 2
                    } else {
                        wifiPreset = 0
                    }
                }
                size = DownloadController.getInstance(fragment.currentAccount).getCurrentRoamingPreset()
                roamingPreset = DownloadController.getInstance(fragment.currentAccount).currentRoamingPreset
                if (roamingPreset == 3) {
                    if (size.equals(lowPreset)) {
                        roamingPreset = 0
                    } else if (size.equals(mediumPreset)) {
                        roamingPreset = 1
                    } else if (size.equals(highPreset)) {
                        roamingPreset = 2
                    } else {
                        roamingPreset = 0
                    }
                }
                // Only when all three networks share a level is that level returned. Every other
                // mix falls to 1.
                return if (mobilePreset == 0 && wifiPreset == 0 && roamingPreset == 0) {
                    0
                } else if (mobilePreset == 1 && wifiPreset == 1 && roamingPreset == 1) {
                    1
                } else if (mobilePreset == 2 && wifiPreset == 2 && roamingPreset == 2) {
                    2
                } else {
                    1
                }
            }

        /**
         * Sets the same preset for mobile, Wi-Fi and roaming, both in the DownloadController and
         * in the main settings preferences, and then rechecks auto-download. Levels other than 0
         * to 2 change nothing.
         */
        private fun applyAutoDownloadPreset(num: Int) {
            val preset: DownloadController.Preset
            when (num) {
                0 -> preset = DownloadController.getInstance(fragment.currentAccount).lowPreset
                1 -> preset = DownloadController.getInstance(fragment.currentAccount).mediumPreset
                2 -> preset = DownloadController.getInstance(fragment.currentAccount).highPreset
                else -> return
            }
            val preferences = MessagesController.getMainSettings(fragment.currentAccount)
            val editor = preferences.edit()
            // Each network gets the preset's values through set, along with its index under
            // current...Preset. The preset string and the index are written with the matching
            // preference keys.
            DownloadController.getInstance(fragment.currentAccount).mobilePreset.set(preset)
            DownloadController.getInstance(fragment.currentAccount).currentMobilePreset = num
            editor.putString("mobilePreset", preset.toString())
            editor.putInt("currentMobilePreset", num)
            DownloadController.getInstance(fragment.currentAccount).wifiPreset.set(preset)
            DownloadController.getInstance(fragment.currentAccount).currentWifiPreset = num
            editor.putString("wifiPreset", preset.toString())
            editor.putInt("currentWifiPreset", num)
            DownloadController.getInstance(fragment.currentAccount).roamingPreset.set(preset)
            DownloadController.getInstance(fragment.currentAccount).currentRoamingPreset = num
            editor.putString("roamingPreset", preset.toString())
            editor.putInt("currentRoamingPreset", num)
            editor.apply()
            DownloadController.getInstance(fragment.currentAccount).checkAutodownloadSettings()
            // This method runs on the stage queue, so the row redraw is posted to the fragment's
            // main-looper handler.
            fragment.handler.post { notifyItemChanged(itemMediaDownload) }
        }
    }
    companion object {
        private const val TAG = "SecuritySettingActivity"
        /**
         * Turns a rule type's rules into a level: 0 means everyone, 1 means something in between,
         * 2 means nobody. No rules or an empty list gives 1. Only the first rule that is not an
         * exception counts. For example, DisallowUsers then AllowContacts then AllowAll gives 1. A
         * list made only of exceptions returns -1.
         */
        fun ruleValues(accountInstance: AccountInstance,type:Int):Int{
            val rules = accountInstance.contactsController.getPrivacyRules(type)

            if (rules == null || rules.size == 0) {
                return 1
            }

            var num = -1
            for (rule in rules){
                if (rule is TLRPC.TL_privacyValueAllowChatParticipants) {
                    for (chatId in rule.chats) {
                        // For chat exceptions, getChat is called for each chat id, and its result
                        // is not used. These rules don't affect the level.
                        accountInstance.messagesController.getChat(chatId)
                    }

                } else if (rule is TLRPC.TL_privacyValueDisallowChatParticipants) {
                    for (chatId in rule.chats) {
                        accountInstance.messagesController.getChat(chatId)
                    }

                } else if (rule is TLRPC.TL_privacyValueAllowUsers) {
                    // user exceptions don't change the level

                } else if (rule is TLRPC.TL_privacyValueDisallowUsers) {
                    // user exceptions don't change the level

                } else if (num == -1) {
                    // AllowAll gives 0 and DisallowAll gives 2. Any other base rule, such as allow
                    // contacts, gives 1. Later base rules are skipped because num is no longer -1.
                    if (rule is TLRPC.TL_privacyValueAllowAll) {
                        num = 0
                    } else if (rule is TLRPC.TL_privacyValueDisallowAll) {
                        num = 2
                    } else {
                        num = 1
                    }
                }
            }
            return num
        }

        /**
         * Sends a request that replaces one rule type with a single base rule. The server answer
         * is stored as that type's rules.
         */
        fun applyPresetValue(type: Int, presetValue: Int) {
            val req = TLRPC.TL_account_setPrivacy()
            when (type) {
                ContactsController.PRIVACY_RULES_TYPE_PHONE -> {
                    req.key = TLRPC.TL_inputPrivacyKeyPhoneNumber()
                }
                ContactsController.PRIVACY_RULES_TYPE_LASTSEEN -> {
                    req.key = TLRPC.TL_inputPrivacyKeyStatusTimestamp()
                }
                ContactsController.PRIVACY_RULES_TYPE_INVITE -> {
                    req.key = TLRPC.TL_inputPrivacyKeyChatInvite()
                }
                ContactsController.PRIVACY_RULES_TYPE_CALLS -> {
                    req.key = TLRPC.TL_inputPrivacyKeyPhoneCall()
                }
                ContactsController.PRIVACY_RULES_TYPE_PHOTO -> {
                    req.key = TLRPC.TL_inputPrivacyKeyProfilePhoto()
                }
                ContactsController.PRIVACY_RULES_TYPE_FORWARDS -> {
                    req.key = TLRPC.TL_inputPrivacyKeyForwards()
                }
                ContactsController.PRIVACY_RULES_TYPE_P2P -> {
                    req.key = TLRPC.TL_inputPrivacyKeyPhoneP2P()
                }
                8 -> {
                    req.key = TLRPC.TL_inputPrivacyKeyVoiceMessages()
                }
                else -> {
                    // A type with no case of its own falls back to the last-seen key.
                    req.key = TLRPC.TL_inputPrivacyKeyStatusTimestamp()
                }
            }

            // 0 allows everyone, 1 allows contacts, and 2 disallows everyone. Any other value adds
            // no rule, and the request is still sent with an empty list.
            when (presetValue) {
                0 -> {
                    req.rules.add(TLRPC.TL_inputPrivacyValueAllowAll())
                }
                1 -> {
                    req.rules.add(TLRPC.TL_inputPrivacyValueAllowContacts())
                }
                2 -> {
                    req.rules.add(TLRPC.TL_inputPrivacyValueDisallowAll())
                }
            }

            // The request and the stored reply use UserConfig.selectedAccount, not the account of
            // any particular fragment.
            ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req) { response: TLObject?, error: TLRPC.TL_error? ->
                AndroidUtilities.runOnUIThread {
                    // On success, users and chats from the reply are stored before the rules. On
                    // error nothing is changed and nothing is retried.
                    if (error == null) {
                        val rules = response as TLRPC.TL_account_privacyRules?
                        MessagesController.getInstance(UserConfig.selectedAccount).putUsers(rules!!.users, false)
                        MessagesController.getInstance(UserConfig.selectedAccount).putChats(rules.chats, false)
                        ContactsController.getInstance(UserConfig.selectedAccount).setPrivacyRules(rules.rules, type)
                    }
                }
            }
        }
    }

}
