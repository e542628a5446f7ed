/*
 * Holds the state behind a settings screen: the user and chat ids from the arguments, the
 * logged-in account slots, the expanded-accounts flag, and live data for the user's name and
 * public username. A host attaches an ISettingView, then calls analysisBundle and updateUserInfo.
 * updateUserInfo posts the names and builds an avatar view in the host's container.
 * getActiveAccountNum and getAccount only return current values after refreshAccountNum has run.
 * The static switchTheme toggles between Arctic Blue and a dark theme through a global
 * notification.
 */
package com.lanmerex.setting

import android.content.Context
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.lanmerex.common.AutoSizeEtx

import org.telegram.group.R
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.MessagesController
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.messenger.UserObject
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.Theme
import org.telegram.ui.Components.AvatarDrawable
import org.telegram.ui.Components.BackupImageView

class SettingViewModel : ViewModel() {

    var userId: Long = 0
        private set
    var chatId: Long = 0
        private set
    private var settingView: ISettingView? = null
    val nickNameLiveData = MutableLiveData<String>()
    val publicUserNameLiveData = MutableLiveData<String>()

    companion object {
        @JvmStatic
        fun switchTheme() {
            val preferences = ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
            val oldThemeName = preferences.getString("lastDarkTheme", "Dark Blue")
            var newThemeName = if (Theme.getTheme(oldThemeName)?.isDark == true) {
                oldThemeName
            } else {
                "Dark Blue"
            }
            val activeTheme: Theme.ThemeInfo = Theme.getActiveTheme()
            if ("Arctic Blue" == newThemeName && !activeTheme.isDark) {
                newThemeName = "Dark Blue"
            }

            val newTheme = if (activeTheme.key == "Arctic Blue") {
                Theme.getTheme(newThemeName)
            } else {
                Theme.getTheme("Arctic Blue")
            }

            // Observers of needSetDayNightTheme get the chosen theme on the UI thread.
            AndroidUtilities.runOnUIThread({

                NotificationCenter.getGlobalInstance().postNotificationName(
                    NotificationCenter.needSetDayNightTheme,
                    newTheme,
                    false,
                    -1
                )
            }, 0)
        }
    }

    fun setSettingView(settingView: ISettingView?) {
        this.settingView = settingView
    }

    private val accountNumbers = ArrayList<Int>()
    fun refreshAccountNum() {
        accountNumbers.clear()
        // Only slots 0 to 3 are scanned, so at most four accounts can appear.
        for (i in 0..3) {
            if (UserConfig.getInstance(i).isClientActivated) {
                accountNumbers.add(i)
            }
        }
        // Sorted by ascending loginTime, so the earliest login comes first; for example, login
        // times 300 and 100 put the slot with 100 first.
        accountNumbers.sortWith { accountNumber1, accountNumber2 ->
            val lastLogin1 = UserConfig.getInstance(accountNumber1).loginTime
            val lastLogin2 = UserConfig.getInstance(accountNumber2).loginTime
            if (lastLogin1 > lastLogin2) {
                1
            } else if (lastLogin1 < lastLogin2) {
                -1
            } else {
                0
            }
        }
    }

    fun getActiveAccountNum(): Int {
        return accountNumbers.size
    }

    fun getAccount(position: Int): Int {
        // Throws IndexOutOfBoundsException if position is past the size found by the last refresh.
        return accountNumbers[position]
    }


    private var accountsShown = false

    fun analysisBundle(arguments: Bundle) {
        userId = arguments.getLong("user_id", 0)
        chatId = arguments.getLong("chat_id", 0)
        ApplicationLoader.applicationContext.getSharedPreferences("themeconfig", Context.MODE_PRIVATE)
        val accountCount = UserConfig.getActivatedAccountsCount()
        // The stored flag counts only when more than one account is activated; otherwise it is
        // forced to false.
        accountsShown = accountCount > 1 && MessagesController.getGlobalMainSettings().getBoolean(
            "accountsShown",
            false
        )
    }

    fun updateUserInfo() {
        // Returns quietly if no view is attached or the controller has no such user.
        val user = settingView?.getMessagesController()?.getUser(userId) ?: return
        val name = UserObject.getUserName(user)
        // postValue allows calls from any thread; observers may see only the latest of several
        // quick posts.
        nickNameLiveData.postValue(name)
        val publicUsername = UserObject.getPublicUsername(user)
        // A missing username is posted as an empty string, so observers never get null from this
        // path.
        publicUserNameLiveData.postValue(publicUsername ?: "")
        loadAvatar(user)
    }

    private fun loadAvatar(user: TLRPC.User) {
        val backupImageView = BackupImageView(settingView?.getContext() ?: return)
        backupImageView.setRoundRadius(smallAvatarRoundRadius)
        // Pivot at the top-left corner, so any scaling keeps that corner in place.
        backupImageView.pivotX = 0f
        backupImageView.pivotY = 0f
        val avatarDrawable = AvatarDrawable()
        avatarDrawable.setProfile(true)
        avatarDrawable.setInfo(user)
        backupImageView.setForUserOrChat(user, avatarDrawable)
        settingView?.getAvatarContainer()?.addView(backupImageView)
    }

    private val smallAvatarRoundRadius: Int
        get() = AutoSizeEtx.dp(32f)

    fun isDarkTheme(): Boolean {
        val currentTheme = Theme.getActiveTheme()
        return currentTheme.isDark
    }

    var isCountShow: Boolean
        get() = accountsShown
        set(accountsShown) {
            this.accountsShown = accountsShown
            MessagesController.getGlobalMainSettings().edit().putBoolean("accountsShown", accountsShown).commit()
        }

    fun getAccountPair(): Pair<Int, Int> {
        // Walks slots 3 down to 0, so freeSlotNum ends as the highest unused slot, or 0 if none is
        // free. The count drops by one without premium. Example: slots 0 and 1 active, no premium,
        // gives (3, 1).
        var freeSlotNum: Int? = null
        var freeSlotsCount = 0
        for (i in 3 downTo 0) {
            if (UserConfig.getInstance(i).isClientActivated) {
                continue
            }
            freeSlotsCount++
            if (freeSlotNum == null) {
                freeSlotNum = i
            }
        }
        if (!UserConfig.hasPremiumOnAccounts()) {
            freeSlotsCount--
        }
        return Pair(freeSlotNum ?: 0, freeSlotsCount)
    }

    fun getVersionText(): String {
        // Appends a fixed version number to the localized label.
        return ApplicationLoader.applicationContext.getString(R.string.version) + ": 1.4.2.0.0"
    }


}
