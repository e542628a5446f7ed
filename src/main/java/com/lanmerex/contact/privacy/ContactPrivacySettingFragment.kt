/*
 * Builds the contact privacy settings screen and keeps it in step with a shared
 * ContactsSyncViewModel. The fragment registers itself as the model's host, observes its LiveData
 * for permission, sync-to-phone, write-to-phone and contacts-ready state, and draws that state
 * into the switches, labels and status card. Clicks on the sync rows, permission card and close
 * button are passed to the model. Privacy rows show a summary of their rule and open
 * PrivacyControlActivity for it. createView must run first because it assigns viewBinding, which
 * every other method reads; onResume refreshes state and onFragmentDestroy saves the model's user
 * config.
 */
package com.lanmerex.contact.privacy

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.color.ColorUtils2
import app.ui2.DrawableFactory
import app.host.ContactsSyncViewModel
import app.host.ControllerHost
import app.util2.UiHelper
import com.lanmerex.common.AutoSizeEtx
import org.telegram.group.R
import org.telegram.messenger.AccountInstance
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ContactsController
import org.telegram.messenger.LocaleController
import org.telegram.messenger.MessagesController
import org.telegram.messenger.regular.databinding.LayoutContactPrivacySettingFragmentBinding
import org.telegram.ui.ActionBar.ActionBar
import org.telegram.ui.ActionBar.AlertDialog
import org.telegram.ui.ActionBar.BaseFragment
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.PrivacyControlActivity
import org.telegram.ui.PrivacySettingsActivity

class ContactPrivacySettingFragment : BaseFragment(), ControllerHost {
    /**
     * Assigned only in createView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewBinding: LayoutContactPrivacySettingFragmentBinding
    /**
     * Created on first access and scoped to lifecycleOwner, so repeated accesses return the same
     * model instance for this fragment.
     */
    val viewModel by lazy { ViewModelProvider(lifecycleOwner).get(ContactsSyncViewModel::class.java) }

    /**
     * Returns BaseFragment's value unchanged, exposing the fragment's own account instance through
     * ControllerHost.
     */
    override fun getAccountInstance(): AccountInstance {
        return super.getAccountInstance()
    }

    override fun getContactsController(): ContactsController {
        return super.getContactsController()
    }

    override fun createView(context: Context): View {
        // Inflated with no parent and not attached; the root becomes fragmentView below.
        viewBinding = LayoutContactPrivacySettingFragmentBinding.inflate(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater, null, false)
        // Both cards get the same span-background color with a 6dp rounded corner.
        viewBinding.contactPermission.setBackground(DrawableFactory.createRoundedDrawable(ContextCompat.getColor(context, R.color.groupcreate_spanBackground), AutoSizeEtx.dpf2(6.0f)))
        viewBinding.friendlyReminderRoot.setBackground(DrawableFactory.createRoundedDrawable(ContextCompat.getColor(context, R.color.groupcreate_spanBackground), AutoSizeEtx.dpf2(6.0f)))
        // The host is attached before observers are registered and before loadAccountSettings
        // runs, so the model can reach this fragment when loading starts.
        viewModel.attachHost(this)

        initViews()
        // Observers are registered before initData, so any value the load publishes reaches the
        // UI.
        initObserver()
        initData()
        fragmentView = viewBinding.root
        return viewBinding.root
    }

    private fun initData() {
        viewModel.loadAccountSettings(currentAccount)
        // Marks this screen as opened for the current account on every view creation; apply writes
        // asynchronously.
        MessagesController.getMainSettings(currentAccount).edit().putBoolean("open_privacy_setting", true)
            .apply()
    }

    override fun onFragmentDestroy() {
        super.onFragmentDestroy()
        // The model persists its user config each time the fragment is destroyed.
        viewModel.saveUserConfig()
    }

    private fun initObserver() {
        viewModel.getPermissionGrantedLiveData().observe(lifecycleOwner, Observer { updateContactPermissionUi(it) })
        viewModel.getSyncToPhoneLiveData().observe(lifecycleOwner, Observer { setReadContactCheck(it) })
        viewModel.getWriteToPhoneLiveData().observe(lifecycleOwner, Observer { setWriteContactCheck(it) })
        // Controls both sync rows together: when contacts are not ready, clicks are off and labels
        // drop to alpha 127, about half of 255.
        viewModel.getContactsReadyLiveData().observe(lifecycleOwner, Observer { enabled ->
            viewBinding.writeContact.isClickable = enabled
            viewBinding.readContact.isClickable = enabled
            if (enabled) {
                viewBinding.writeContact.setLeftTextColor(UiHelper.getColorCompat(context, R.color.windowBackgroundWhiteBlackText))
                viewBinding.readContact.setLeftTextColor(UiHelper.getColorCompat(context, R.color.windowBackgroundWhiteBlackText))
            } else {
                // Dimmed labels while the sync switches are not clickable
                viewBinding.writeContact.setLeftTextColor(ColorUtils2.withAlpha(UiHelper.getColorCompat(context, R.color.windowBackgroundWhiteBlackText), 127))
                viewBinding.readContact.setLeftTextColor(ColorUtils2.withAlpha(UiHelper.getColorCompat(context, R.color.windowBackgroundWhiteBlackText), 127))
            }
        })
    }

    private fun initViews() {
        initActionBar()
        initTitles()
        initLabels()
        bindSyncClicks()
        bindClearContactClick()
        initReminderTexts()
    }

    override fun onRequestPermissionsResultFragment(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Passes the result on unchanged; the model decides which request codes it handles.
        viewModel.onRequestPermissionsResult(requestCode, Array<String?>(permissions.size) { permissions[it] }, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Permission can change in system settings while the screen is in the background, so it is
        // checked again on every resume. Rule summaries are also re-read here.
        viewModel.refreshPermissionState()
        updateRulesAndClicks()
    }

    private fun initActionBar() {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back)
        actionBar.setAllowOverlayTitle(true)
        actionBar.title = LocaleController.getString("ContactPrivacySettings",R.string.ContactPrivacySettings)
        actionBar.setActionBarMenuOnItemClick(object :ActionBar.ActionBarMenuOnItemClick(){
            override fun onItemClick(id: Int) {
                // The action bar reports its back button as id -1, which closes this screen.
                if(id == -1){
                    finishFragment()
                }
            }
        })
        actionBar.setCastShadows(false)
    }

    fun initTitles() {
        viewBinding.tvContactPrivacy.text = LocaleController.getString("ContactPrivacy",R.string.ContactPrivacy)
        viewBinding.tvContactSetting.text = LocaleController.getString("ContactSetting",R.string.ContactSetting)
    }

    private fun initLabels() {
        viewBinding.privacyPhone.setLeftText(LocaleController.getString(R.string.PrivacyPhone))
        viewBinding.privacyLastSeen.setLeftText(LocaleController.getString(R.string.PrivacyLastSeen))
        viewBinding.calls.setLeftText(LocaleController.getString(R.string.Calls))
        viewBinding.readContact.setLeftText(LocaleController.getString(R.string.SyncPhoneToContact))
        viewBinding.writeContact.setLeftText(LocaleController.getString(R.string.WriteContactToPhone))
        viewBinding.clearContact.setLeftText(LocaleController.getString("CloudContactsDelete", R.string.CloudContactsDelete))
    }

    fun bindSyncClicks() {
        // The clicks do not flip the switches directly. The model toggles the value, and the
        // LiveData observers then call setCheck.
        viewBinding.readContact.setOnClickListener { viewModel.toggleSyncToPhone(currentAccount) }
        viewBinding.writeContact.setOnClickListener { viewModel.toggleWriteToPhone(currentAccount) }

    }


    fun bindClearContactClick() {
        viewBinding.clearContact.setOnClickListener { showDeleteContactsDialog() }
    }

    fun updateContactPermissionUi(isGranted: Boolean) {
        // Texts and colors are skipped when the fragment has no context, but the click listener
        // below is still set.
        if (context != null) {
            // Granted shows the authorized text in gray with a disable button; not granted shows
            // the no-permission text in red with an enable button.
            val statusText = if (isGranted) {
                LocaleController.getString("ContactPermissionAuthorized", R.string.ContactPermissionAuthorized)
            } else {
                LocaleController.getString("NoContactPermission", R.string.NoContactPermission)
            }

            val buttonText = if (isGranted) {
                LocaleController.getString("ToDisableContact", R.string.ToDisableContact)
            } else {
                LocaleController.getString("ToEnableContact", R.string.ToEnableContact)
            }

            val statusColor = if (isGranted) {
                UiHelper.getColorCompat(context, R.color.windowBackgroundWhiteGrayText2)
            } else {
                UiHelper.getColorCompat(context, R.color.fill_RedNormal)
            }

            viewBinding.contactPermissionTitle.text = statusText
            viewBinding.btEnableContact.text = buttonText
            viewBinding.contactPermissionTitle.setTextColor(statusColor)
        }

        // Set again on every emission. The card always calls onSyncClicked, whether or not
        // permission is granted.
        viewBinding.contactPermission.setOnClickListener { viewModel.onSyncClicked() }

    }

    /**
     * Called from onResume, so summaries changed in PrivacyControlActivity appear once the user
     * returns.
     */
    fun updateRulesAndClicks() {
        // Privacy rule types: 6 = phone number, 0 = last seen, 2 = calls
        viewBinding.privacyPhone.setRightText(
            PrivacySettingsActivity.formatRulesString(
                accountInstance,
                6
            )
        )
        viewBinding.privacyLastSeen.setRightText(
            PrivacySettingsActivity.formatRulesString(
                accountInstance,
                0
            )
        )
        viewBinding.calls.setRightText(
            PrivacySettingsActivity.formatRulesString(
                accountInstance,
                2
            )
        )
        // Each row opens the editor for the same rule type whose summary it shows. Listeners are
        // replaced on every resume.
        viewBinding.privacyPhone.setOnClickListener { presentFragment(PrivacyControlActivity(6)) }
        viewBinding.privacyLastSeen.setOnClickListener { presentFragment(PrivacyControlActivity(0)) }
        viewBinding.calls.setOnClickListener { presentFragment(PrivacyControlActivity(2)) }

    }

    fun initReminderTexts() {
        viewBinding.friendlyReminderTitle.text =
            LocaleController.getString("FriendlyReminderTitle", R.string.FriendlyReminderTitle)
        viewBinding.friendlyReminderContent.text =
            LocaleController.getString("FriendlyReminderContent", R.string.FriendlyReminderContent)
        viewBinding.solution.text = LocaleController.getString("Solution", R.string.Solution)
        viewBinding.btClose.text = LocaleController.getString("ToClose", R.string.ToClose)
        viewBinding.closeContactPermission.text =
            LocaleController.getString("CloseContactPermission", R.string.CloseContactPermission)
        viewBinding.closeContactSync.text =
            LocaleController.getString("CloseContactSync", R.string.CloseContactSync)
        // Forwards the close button to the model's openAppDetailsThenWeb.
        viewBinding.btClose.setOnClickListener { viewModel.openAppDetailsThenWeb() }
    }

    fun showDeleteContactsDialog() {
        // The dialog uses the host activity as its context.
        val builder = AlertDialog.Builder(parentActivity)
        builder.setTitle(LocaleController.getString("CloudContactsDelete", R.string.CloudContactsDelete))
        builder.setMessage(AndroidUtilities.replaceTags(LocaleController.getString("CloudContactsDeleteText", R.string.CloudContactsDeleteText)))
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null)
        builder.setPositiveButton(LocaleController.getString("Clear", R.string.Clear)) { dialogInterface: DialogInterface?, i: Int ->
            // Non-cancelable progress dialog while the contacts are being deleted
            val progressDialog = AlertDialog.Builder(parentActivity, 3, null).show()
            progressDialog.setCanCancel(false)
            // When deletion finishes, the callback closes the progress dialog and clears the
            // username resolver cache for this account.
            contactsController.deleteAllContacts {
                progressDialog.dismiss()
                MessagesController.getInstance(currentAccount).userNameResolver.clearCache()
            }
        }
        val dialog = builder.create()
        // The dialog is shown through BaseFragment.showDialog, and then its Clear button text is
        // tinted with the theme's bold red.
        showDialog(dialog)
        (dialog.getButton(DialogInterface.BUTTON_POSITIVE) as TextView).setTextColor(Theme.getColor(Theme.key_text_RedBold))
    }

    /**
     * Called by the syncToPhone observer; it only updates the switch state.
     */
    fun setReadContactCheck(checked: Boolean) {
        viewBinding.readContact.setCheck(checked)
    }

    /**
     * Called by the writeToPhone observer; it only updates the switch state.
     */
    fun setWriteContactCheck(checked: Boolean) {
        viewBinding.writeContact.setCheck(checked)
    }
}
