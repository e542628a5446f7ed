/*
 * Holds the state of the two contact sync switches and the contact permission in LiveData for a
 * screen, and writes switch changes into UserConfig. The host must call setIContactPrivacy first;
 * until then every call that needs the activity or the contacts controller does nothing.
 * initSyncContactsState records the starting values that checkSaveConfig later compares against,
 * so the config is saved only if a switch ended in a different state. Permission requests made
 * here use request code 4113, so the host must forward its permission results to
 * onRequestPermissionsResultFragment.
 */
package com.lanmerex.contact.privacy

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import org.telegram.ui.Components.AlertsCreator

class ContactPrivacyViewModel : ViewModel() {

    /**
     * Run when the user confirms the permission explanation dialog.
     */
    interface PermissionCallback {
        fun onPositive()
    }

    companion object {
        // 申请后极短时间内就返回结果，说明系统没有弹窗，200ms有容错
        private const val USER_FINISH_REQUEST_MS = 200L
    }


    // region - controller
    private var permissionRequestTime = 0L
    /**
     * Host supplied by setIContactPrivacy; it stays null until then, and callers reached through
     * it are skipped.
     */
    private var iContactPrivacy: IContactPrivacy? = null
    // endregion

    // region -- live data
    /** 是否有通讯录权限 */
    val hasContactPermissionLiveData = MutableLiveData<Boolean>()

    /** 同步手机通讯录 */
    val syncPhoneToContactsLiveData = MutableLiveData<Boolean>()

    /** 同步写联系人 */
    val writeContactsToPhoneLiveData = MutableLiveData<Boolean>()

    /** 控制同步联系人开关可点击性 */
    val contactsToggleClickEnable = MutableLiveData<Boolean>()

    /**
     * Values read in initSyncContactsState; noNeedSaveUserConfig compares the current LiveData
     * values against them.
     */
    private var origSyncPhoneToContactsState = false
    private var origWriteContactsToPhoneState = false

    // endregion

    // region -- public method

    fun initSyncContactsState(currentAccount: Int) {
        val syncPhoneToContacts = UserConfig.getInstance(currentAccount).syncPhoneToContacts
        val writeContactsToPhone = UserConfig.getInstance(currentAccount).writeContactsToPhone
        origSyncPhoneToContactsState = syncPhoneToContacts
        origWriteContactsToPhoneState = writeContactsToPhone
        syncPhoneToContactsLiveData.postValue(syncPhoneToContacts)
        writeContactsToPhoneLiveData.postValue(writeContactsToPhone)
    }

    fun setIContactPrivacy(controller: IContactPrivacy) {
        iContactPrivacy = controller
    }

    /** 切换同步通讯录开关 */
    fun changeSyncPhoneToContacts(currentAccount: Int) {
        // A switch whose value was never set counts as off, so the first toggle turns it on.
        val syncPhoneToContacts = syncPhoneToContactsLiveData.value ?: false
        // 将原来的值取反
        val newSyncPhoneToContacts = !syncPhoneToContacts
        // Only checkSaveConfig in this class calls saveConfig, so this change is persisted only
        // when the page is left.
        UserConfig.getInstance(currentAccount).syncPhoneToContacts = newSyncPhoneToContacts
        syncPhoneToContactsLiveData.postValue(newSyncPhoneToContacts)
        // 从关到开会触发一次获取通讯录
        if (syncPhoneToContacts) {
            // 如果原来是true，那么现在就是false，不需要拉取通讯录
            return
        }
        // 如果原来是false，那么现在就是true，那么就要拉取通讯录
        iContactPrivacy?.contactsController?.importNewAddContacts()
    }

    /** 同步写入通讯录 */
    fun changeWriteContactsToPhone(currentAccount: Int) {
        val writeContactsToPhone = writeContactsToPhoneLiveData.value ?: false
        val newWriteStatus = !writeContactsToPhone
        UserConfig.getInstance(currentAccount).writeContactsToPhone = newWriteStatus
        writeContactsToPhoneLiveData.postValue(newWriteStatus)
    }

    fun checkHasContactPermission() {
        // A missing host or controller counts as no permission.
        val hasContactReadPermission = iContactPrivacy?.contactsController?.hasContactsPermission() ?: false
        val hasContactWritePermission = iContactPrivacy?.contactsController?.hasContactsWritePermission() ?: false
        FileLog.d("hasContactReadPermission:$hasContactReadPermission hasContactWritePermission:$hasContactWritePermission")
        // Both read and write are required. Example: read granted and write denied gives false, so
        // both switches show off and are locked.
        val hasContactPermission = hasContactReadPermission && hasContactWritePermission
        hasContactPermissionLiveData.postValue(hasContactPermission)
        if (!hasContactPermission) {
            // 没有权限，所有都直接关闭
            writeContactsToPhoneLiveData.postValue(false)
            syncPhoneToContactsLiveData.postValue(false)
            contactsToggleClickEnable.postValue(false)
            return
        }
        contactsToggleClickEnable.postValue(true)
    }

    /** 已有权限时跳转应用设置，否则申请权限 */
    fun setContactPermission() {
        // Depends on checkHasContactPermission having posted a value; a null value is treated as
        // no permission, so a request is made.
        if (hasContactPermissionLiveData.value == true) {
            goMyAppSetting()
            return
        }
        askForContactPermissions()
    }
    // endregion

    // region -- private method

    private fun showPermissionDialog(callback: PermissionCallback) {
        val activity = iContactPrivacy?.parentActivity ?: return
        val builder = AlertsCreator.createContactsPermissionDialog(activity) { param ->
            if (param == 0) {
                return@createContactsPermissionDialog
            }
            callback.onPositive()
        }
        iContactPrivacy?.showDialog(
            builder.create()
        )
    }

    private fun hasPermission(permission: String): Boolean {
        // Below Android M there are no runtime permissions, so install-time grants make this true.
        // From M onward, having no activity gives false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val activity = getActivity()
        return activity != null && activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun getActivity(): Activity? {
        return iContactPrivacy?.parentActivity
    }

    private fun askForContactPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        getActivity() ?: return
        // A request is made only when read or write is missing; GET_ACCOUNTS is added to the
        // request, but the check here does not test it.
        if (!hasPermission(Manifest.permission.READ_CONTACTS) || !hasPermission(Manifest.permission.WRITE_CONTACTS)
        ) {
            showPermissionDialog(object : PermissionCallback {
                override fun onPositive() {
                    // Recorded before the system request so that
                    // onRequestPermissionsResultFragment can measure how fast the result came
                    // back.
                    permissionRequestTime = SystemClock.elapsedRealtime()
                    val permissionAll = arrayOf(
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.WRITE_CONTACTS,
                        Manifest.permission.GET_ACCOUNTS
                    )
                    try {
                        if (Build.VERSION.SDK_INT >= 23) {
                            // 4113 must match the request code checked in
                            // onRequestPermissionsResultFragment.
                            getActivity()?.requestPermissions(permissionAll, 4113)
                        }
                    } catch (e: Exception) {
                        FileLog.e(e)
                    }
                }

            })
        }
    }

    /** 离开页面保存修改的配置 */
    fun checkSaveConfig() {
        if (noNeedSaveUserConfig()) {
            // 没有改变过
            // 不需要保存
            return
        }
        iContactPrivacy?.userConfig?.saveConfig(false)
    }

    /** 判断是否需要保存UserConfig */
    private fun noNeedSaveUserConfig(): Boolean {
        // 开关状态和初始值一样时，就没有必要保存了
        return (origWriteContactsToPhoneState == writeContactsToPhoneLiveData.value) && (origSyncPhoneToContactsState == syncPhoneToContactsLiveData.value)
    }

    private fun goToAppSetting(targetPackageName: String) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:$targetPackageName")
        getActivity()?.startActivity(intent)
    }

    private fun goMyAppSetting() {
        // Opens the details page for this app's own package.
        goToAppSetting(getActivity()?.packageName ?: "")
    }

    fun goToTgSetting() {
        // Each attempt has its own try, so a failure on the first package does not stop the
        // delayed attempt on the second one 200 ms later.
        try {
            goToAppSetting("org.telegram.messenger")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        ApplicationLoader.applicationHandler.postDelayed({
            try {
                goToAppSetting("org.telegram.messenger.web")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }, 200L)
    }

    fun onRequestPermissionsResultFragment(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 4113) {
            // Entries with no matching grant result are skipped.
            for (a in permissions.indices) {
                if (grantResults.size <= a) {
                    continue
                }
                // Only the READ_CONTACTS entry decides the outcome, and it returns at once, so
                // entries after it are never looked at.
                when (permissions[a]) {
                    Manifest.permission.READ_CONTACTS -> {
                        if (grantResults[a] == PackageManager.PERMISSION_GRANTED) {
                            // Write permission is not checked here; the next
                            // checkHasContactPermission call checks both.
                            hasContactPermissionLiveData.postValue(true)
                            contactsToggleClickEnable.postValue(true)
                            return
                        }
                        val elapsedTime = SystemClock.elapsedRealtime()
                        // Example: a request at 10,000 ms and a denial at 10,150 ms gives 150,
                        // which is under 200, so app settings open. A denial at 10,900 ms gives
                        // 900 and does nothing.
                        if (elapsedTime - permissionRequestTime < USER_FINISH_REQUEST_MS) {
                            try {
                                goMyAppSetting()
                            } catch (e: Exception) {
                                FileLog.e(e)
                            }
                        }
                        return
                    }
                }
            }
        }
    }
    // endregion
}
