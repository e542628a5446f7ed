/*
 * Bridges per-account contact sync settings and contact permissions to a host screen through four
 * Boolean LiveData streams that the UI observes. Activity lookups, dialogs, config saving and the
 * contacts controller all go through the attached host, so with no host attached those calls do
 * nothing. loadAccountSettings takes a snapshot of the stored flags, the toggle methods flip both
 * UserConfig and LiveData, and isFullySynced compares that snapshot with the current values.
 * requestContactsPermission shows a confirmation dialog before asking the system, and the host
 * must forward onRequestPermissionsResult so the outcome is published.
 */
package app.host

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.ArrayList
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.ContactsController
import org.telegram.messenger.FileLog
import org.telegram.messenger.UserConfig
import org.telegram.ui.Components.AlertsCreator

class ContactsSyncViewModel : ViewModel() {

    /**
     * Source of the activity, dialogs, UserConfig and ContactsController; it stays null from
     * detachHost until the next attachHost.
     */
    private var host: ControllerHost? = null

    /**
     * True only when both read and write contact permissions are held; onSyncClicked uses it to
     * choose between opening settings and requesting.
     */
    private val permissionGrantedLive = MutableLiveData<Boolean>()
    private val syncToPhoneLive = MutableLiveData<Boolean>()
    private val writeToPhoneLive = MutableLiveData<Boolean>()
    private val contactsReadyLive = MutableLiveData<Boolean>()

    /**
     * Elapsed-realtime stamp taken just before the system permission request, used to tell an
     * instant denial from a slower one.
     */
    private var lastRequestTime = 0L
    /**
     * Snapshot of the stored flags from loadAccountSettings, compared by isFullySynced against the
     * LiveData values.
     */
    private var writeContactsEnabled = false
    private var syncContactsEnabled = false

    fun attachHost(controllerHost: ControllerHost) {
        host = controllerHost
    }

    fun detachHost(controllerHost: ControllerHost) {
        // Clears only when the given host is the attached one, so a late detach from an older host
        // cannot drop a newer one.
        if (host === controllerHost) {
            host = null
        }
    }

    fun getContactsReadyLiveData(): MutableLiveData<Boolean> = contactsReadyLive

    fun getSyncToPhoneLiveData(): MutableLiveData<Boolean> = syncToPhoneLive

    fun getPermissionGrantedLiveData(): MutableLiveData<Boolean> = permissionGrantedLive

    fun getWriteToPhoneLiveData(): MutableLiveData<Boolean> = writeToPhoneLive

    /**
     * postValue is asynchronous, so observers and isFullySynced see these values only after the
     * main thread has processed the posts.
     */
    fun loadAccountSettings(currentAccountId: Int) {
        val syncEnabled = UserConfig.getInstance(currentAccountId).syncPhoneToContacts
        val writeEnabled = UserConfig.getInstance(currentAccountId).writeContactsToPhone
        syncContactsEnabled = syncEnabled
        writeContactsEnabled = writeEnabled
        syncToPhoneLive.postValue(syncEnabled)
        writeToPhoneLive.postValue(writeEnabled)
    }

    fun refreshPermissionState() {
        val hasReadContacts: Boolean = ContactsController.hasContactsPermission()
        val hasWriteContacts: Boolean = ContactsController.hasContactsWritePermission()
        FileLog.d("hasContactReadPermission:$hasReadContacts hasContactWritePermission:$hasWriteContacts")
        val hasPermission = hasReadContacts && hasWriteContacts
        permissionGrantedLive.postValue(hasPermission)

        // Losing either permission forces all three UI flags to false, but UserConfig is not
        // changed here.
        if (!hasPermission) {
            writeToPhoneLive.postValue(false)
            syncToPhoneLive.postValue(false)
            contactsReadyLive.postValue(false)
        } else {
            contactsReadyLive.postValue(true)
        }
    }

    fun hasPermission(permission: String?): Boolean {
        // Returns false when no activity is attached, the same result as a denied permission.
        val activity: Activity? = getCurrentActivity()
        return activity != null && permission != null &&
                activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }

    val isFullySynced: Boolean
        get() = writeContactsEnabled == writeToPhoneLive.value && syncContactsEnabled == syncToPhoneLive.value

    fun saveUserConfig() {
        // Saves only when a toggle has moved a value away from the loaded snapshot; toggling twice
        // back to the start saves nothing.
        if (!isFullySynced) {
            host?.userConfig?.saveConfig(false)
        }
    }

    fun onSyncClicked() {
        // A null value counts as not granted and starts the request flow.
        if (permissionGrantedLive.getValue() == true) {
            openAppSettings()
        } else {
            requestContactsPermission()
        }
    }

    /**
     * Null counts as off; for example, off becomes on in UserConfig and LiveData, and only that
     * off-to-on switch asks ContactsController to import new contacts.
     */
    fun toggleSyncToPhone(currentAccountId: Int) {
        val enabled =
            syncToPhoneLive.getValue() ?: false
        UserConfig.getInstance(currentAccountId).syncPhoneToContacts = !enabled
        syncToPhoneLive.postValue(!enabled)
        if (enabled) {
            return
        }
        host?.contactsController?.importNewAddContacts()
    }

    /**
     * Same flip as toggleSyncToPhone but with no import step.
     */
    fun toggleWriteToPhone(currentAccountId: Int) {
        val enabled =
            writeToPhoneLive.getValue() ?: false
        UserConfig.getInstance(currentAccountId).writeContactsToPhone = !enabled
        writeToPhoneLive.postValue(!enabled)
    }

    fun requestContactsPermission() {
        if (getCurrentActivity() == null) {
            return
        }
        // Nothing happens when both READ_CONTACTS and WRITE_CONTACTS are already granted.
        val requireRequest: Boolean = !hasPermission(Manifest.permission.READ_CONTACTS) ||
                !hasPermission(Manifest.permission.WRITE_CONTACTS)
        if (requireRequest) {
            showPermissionDialog(object : ResultCallback {
                override fun onConfirmed() {
                    // Set right before requestPermissions so onRequestPermissionsResult can
                    // measure how quickly a denial arrived.
                    lastRequestTime = SystemClock.elapsedRealtime()
                    val permissions: MutableList<String?> = ArrayList<String?>()
                    permissions.add(Manifest.permission.READ_CONTACTS)
                    permissions.add(Manifest.permission.WRITE_CONTACTS)
                    // Requested together with the others, but only the READ_CONTACTS result is
                    // inspected.
                    permissions.add(Manifest.permission.GET_ACCOUNTS)
                    // A failing request is logged and swallowed, which leaves every LiveData value
                    // unchanged.
                    try {
                        getCurrentActivity()?.requestPermissions(
                            permissions.toTypedArray<String?>(),
                            REQUEST_CODE_CONTACTS
                        )
                    } catch (e: Exception) {
                        FileLog.e(e)
                    }
                }
            })
        }
    }

    private fun showPermissionDialog(callback: ResultCallback) {
        val activity: Activity? = host?.getParentActivity()

        if (activity == null) {
            return
        }

        // Any button index other than 0 confirms; index 0 ends the flow without a request.
        val builder = AlertsCreator.createContactsPermissionDialog(activity) { which: Int ->
            if (which != 0) {
                callback.onConfirmed()
            }
        }

        host?.showDialog(builder.create())
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        if (requestCode != REQUEST_CODE_CONTACTS) {
            return
        }
        // Skips indices beyond grantResults and acts on the first READ_CONTACTS entry only.
        for (i in permissions.indices) {
            if (grantResults.size <= i || Manifest.permission.READ_CONTACTS != permissions[i]) {
                continue
            }
            // If the request was stamped at 1000 ms, a denial at 1150 ms (150 < 200) opens
            // settings, while one at 1300 ms changes nothing.
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                permissionGrantedLive.postValue(true)
                contactsReadyLive.postValue(true)
            } else if (SystemClock.elapsedRealtime() - lastRequestTime < 200L) {
                // Denied within 200 ms of the request: open the app's settings page instead.
                try {
                    openAppSettings()
                } catch (e: Exception) {
                    FileLog.e(e)
                }
            }
            break
        }
    }

    fun openAppSettings() {
        // With no activity the package name is empty, and openAppDetails also finds no activity,
        // so nothing opens.
        openAppDetails(getCurrentActivity()?.getPackageName() ?: "")
    }

    // Opens the details page of the Telegram app, then that of its web build shortly after.
    fun openAppDetailsThenWeb() {
        try {
            openAppDetails("org.telegram.messenger")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        // The second page is posted 200 ms later on the application handler; each open has its own
        // try, so a failure in the first does not skip the second.
        ApplicationLoader.applicationHandler.postDelayed(Runnable {
            try {
                openAppDetails("org.telegram.messenger.web")
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }, 200)
    }

    fun openAppDetails(pkg: String?) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // A null pkg is rendered into the URI as the text null.
        intent.setData(Uri.parse("package:$pkg"))
        val activity: Activity? = getCurrentActivity()
        activity?.startActivity(intent)
    }

    fun getCurrentActivity(): Activity? = host?.getParentActivity()

    /**
     * Called only after the user confirms the explanation dialog.
     */
    interface ResultCallback {
        fun onConfirmed()
    }

    companion object {
        /**
         * Passed to requestPermissions and matched in onRequestPermissionsResult.
         */
        private const val REQUEST_CODE_CONTACTS = 4113
    }
}
