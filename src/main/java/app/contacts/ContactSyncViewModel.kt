/*
 * Holds the contact-sync screen's state: two toggles backed by UserConfig for the given account,
 * plus whether both contacts read and write permissions are held, all published through
 * MutableLiveData. attachController must run first, since the dialog, the activity, saving the
 * config and the contact import all go through the attached DialogHost and do nothing without it.
 * loadSettings snapshots the stored toggles so that saveUserConfig can tell whether they changed.
 * A permission request goes through a rationale dialog, then the runtime request with code 4113,
 * then onRequestPermissionsResult, which the host must forward. If permission is already held, the
 * app's system settings page is opened instead.
 */
package app.contacts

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
import org.telegram.messenger.ContactsController
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import org.telegram.ui.Components.AlertsCreator

class ContactSyncViewModel : ViewModel() {
    /**
     * Elapsed-realtime timestamp of the last runtime permission request, read by
     * onRequestPermissionsResult; it is zero until a request is made.
     */
    private var lastPermissionRequestTime: Long = 0L

    /**
     * Values captured by loadSettings; the live toggles are compared against them to detect edits.
     */
    private var writeContactsEnabled = false
    private var syncPhoneEnabled = false

    private var controller: DialogHost? = null

    /**
     * Posted by refreshPermissionState and onRequestPermissionsResult; onSyncRequested reads it
     * and treats null as not granted.
     */
    val hasPermissionLive = MutableLiveData<Boolean>()

    val syncPhoneLive = MutableLiveData<Boolean>()
    val writeContactsLive = MutableLiveData<Boolean>()
    val permissionGrantedLive = MutableLiveData<Boolean>()

    /**
     * True when both live toggles still equal the values captured by loadSettings, so it means
     * unchanged rather than both on; a live value that is still null never equals the stored
     * Boolean and counts as changed.
     */
    private fun isBothSyncEnabled(): Boolean {
        return writeContactsEnabled == writeContactsLive.value && syncPhoneEnabled == syncPhoneLive.value
    }

    /**
     * Writes the config only when a toggle differs from the loaded snapshot; postValue is applied
     * later on the main thread, so a call made right after a toggle may still see the old value.
     */
    fun saveUserConfig() {
        if (!isBothSyncEnabled()) {
            controller?.userConfig?.saveConfig(false)
        }
    }

    /**
     * Flips the stored flag and the live value, and only the off-to-on change asks the contacts
     * controller to import contacts. The current value is read from the LiveData, so two calls
     * made before the posted value lands both see the same state.
     */
    fun toggleSyncPhone(account: Int) {
        val current = syncPhoneLive.value ?: false
        val next = current.not()
        UserConfig.getInstance(account).syncPhoneToContacts = next
        syncPhoneLive.postValue(next)
        if (current) {
            return
        }
        controller?.contactsController?.importNewAddContacts()
    }

    fun toggleWriteContacts(account: Int) {
        val current = writeContactsLive.value ?: false
        val next = current.not()
        UserConfig.getInstance(account).writeContactsToPhone = next
        writeContactsLive.postValue(next)
    }

    /**
     * Must run before saveUserConfig so that the snapshot fields hold the stored values; otherwise
     * both stay false.
     */
    fun loadSettings(account: Int) {
        val userConfig = UserConfig.getInstance(account)
        val syncPhone = userConfig.syncPhoneToContacts
        val writeContacts = userConfig.writeContactsToPhone
        syncPhoneEnabled = syncPhone
        writeContactsEnabled = writeContacts
        syncPhoneLive.postValue(syncPhone)
        writeContactsLive.postValue(writeContacts)
    }

    /**
     * Both read and write permission are required; missing either turns both toggles off in the UI
     * only, without changing UserConfig.
     */
    fun refreshPermissionState() {
        val hasRead = ContactsController.hasContactsPermission()
        val hasWrite = ContactsController.hasContactsWritePermission()
        FileLog.d("hasContactReadPermission:$hasRead hasContactWritePermission:$hasWrite")
        val hasPermission = hasRead && hasWrite
        hasPermissionLive.postValue(hasPermission)
        if (!hasPermission) {
            writeContactsLive.postValue(false)
            syncPhoneLive.postValue(false)
            permissionGrantedLive.postValue(false)
            return
        }
        permissionGrantedLive.postValue(true)
    }

    /**
     * With permission already held nothing is requested and the user is sent to the app's system
     * details page; otherwise the rationale dialog and the request start.
     */
    fun onSyncRequested() {
        val hasPermission = hasPermissionLive.value ?: false
        if (hasPermission) {
            openAppDetails()
            return
        }
        requestContactsPermission()
    }

    /**
     * Returns early below API 23, where runtime requests do not apply, when there is no activity,
     * or when read and write are both granted; GET_ACCOUNTS is requested together with them.
     */
    private fun requestContactsPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        currentActivity() ?: return
        if (hasPermission(Manifest.permission.READ_CONTACTS) && hasPermission(Manifest.permission.WRITE_CONTACTS)) {
            return
        }
        showPermissionDialog(object : PermissionCallback {
            override fun onResult() {
                // The timestamp is taken just before the request so onRequestPermissionsResult can
                // measure how fast a denial came back.
                lastPermissionRequestTime = SystemClock.elapsedRealtime()
                val permissions = arrayOf(
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS,
                    Manifest.permission.GET_ACCOUNTS
                )
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Request code 4113 must match the check in onRequestPermissionsResult, or
                        // the result is ignored.
                        currentActivity()?.requestPermissions(permissions, 4113)
                    }
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
        })
    }

    /**
     * The request runs only when the dialog reports a non-zero value; zero leaves permissions
     * untouched.
     */
    private fun showPermissionDialog(callback: PermissionCallback) {
        val activity = controller?.parentActivity ?: return
        val dialog = AlertsCreator.createContactsPermissionDialog(activity) { param ->
            if (param != 0) {
                callback.onResult()
            }
        }
        controller?.showDialog(dialog.create())
    }

    private fun openAppDetails() {
        // Without an activity the package name is empty, and the startActivity call that follows
        // is skipped anyway.
        val packageName = currentActivity()?.packageName ?: ""
        startSettingsIntent(packageName)
    }

    /**
     * Builds a package:<name> URI for the application details screen, e.g.
     * package:org.telegram.messenger.
     */
    private fun startSettingsIntent(action: String) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        intent.data = Uri.parse("package:$action")
        currentActivity()?.startActivity(intent)
    }

    /**
     * Below API 23 every permission counts as granted; with no activity to check against, it
     * counts as denied.
     */
    private fun hasPermission(permission: String): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        val activity = currentActivity() ?: return false
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    private fun currentActivity(): Activity? = controller?.parentActivity

    /**
     * Opens the details page for one package at once and for a second one 200 ms later on the main
     * handler; each launch has its own catch, so a failure for one does not stop the other.
     */
    fun openMessengerSettings() {
        try {
            startSettingsIntent("org.telegram.messenger")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        ApplicationLoader.applicationHandler.postDelayed({
            try {
                startSettingsIntent("org.telegram.messenger.web")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }, 200)
    }

    fun attachController(controller: DialogHost) {
        this.controller = controller
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for other request codes belong to other callers.
        if (requestCode != 4113) {
            return
        }
        // Only the READ_CONTACTS entry decides the outcome and the loop stops at it; an index with
        // no matching grant result is skipped.
        for (i in permissions.indices) {
            if (grantResults.size <= i) {
                continue
            }
            if (Manifest.permission.READ_CONTACTS == permissions[i]) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    hasPermissionLive.postValue(true)
                    permissionGrantedLive.postValue(true)
                    return
                }
                // A denial that comes back within 200 ms of the request, e.g. after 150 ms, sends
                // the user to the app details page; a slower denial changes nothing.
                if (SystemClock.elapsedRealtime() - lastPermissionRequestTime < 200) {
                    try {
                        openAppDetails()
                    } catch (e: Exception) {
                        FileLog.e(e)
                    }
                }
                return
            }
        }
    }

    interface PermissionCallback {
        fun onResult()
    }

    companion object {
        // No-op
    }
}
