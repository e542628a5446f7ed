/*
 * Tracks whether the app is in the foreground and which activated account is current, and relays
 * this to listeners as foreground and background events. Detector callbacks set isForeground and
 * then run updateForegroundAccount. That method compares UserConfig.selectedAccount with
 * foregroundAccount, where -1 means no account. Switching accounts sends background, then
 * foreground, to every listener.
 */
package com.lanmerex.maze

import androidx.annotation.Keep
import app.bot.ForegroundAccountState
import app.message.summary.AccountSession
import com.lanmerex.TmExApp.adapter.NodeList
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.UserConfig
import org.telegram.ui.Components.ForegroundDetector

object UserInForegroundHelp : ForegroundDetector.Listener {
    private var isForeground = false

    private var domainCenter: AccountSession? = null
    private var foregroundAccount: Int = -1
    private val listeners = NodeList<ForegroundDetector.Listener>()
    
    init {
        // Reuses the shared detector or creates one. It syncs at once if the app is already in the
        // foreground, because this listener missed that event.
        val detector = ForegroundDetector.getInstance() ?: ForegroundDetector(ApplicationLoader.applicationLoaderInstance)
        detector.addListener(this)
        if (detector.isForeground) {
            onBecameForeground()
        }
        AndroidUtilities.runOnUIThread {
            registerDefaultListener()
        }
    }

    @JvmStatic
    fun registerDefaultListener() {
        addListener(ForegroundAccountState)
    }

    @Keep
    private fun ensureDomainCenterCreated(account: Int) {
        domainCenter = AccountSession.forAccount(account)
    }

    // Notifies listeners when the active foreground account changes or the app leaves the foreground.
    fun updateForegroundAccount() {
        val selectedAccount = UserConfig.selectedAccount
        val userConfig = UserConfig.getInstance(selectedAccount)
        if (userConfig.isClientActivated && isForeground) {
            ensureDomainCenterCreated(selectedAccount)
            // Example: account 0 is in the foreground and the user selects 1. Listeners get
            // background, foregroundAccount becomes 1, then listeners get foreground.
            if (foregroundAccount != selectedAccount) {
                if (foregroundAccount != -1) {
                    for (listener in listeners) {
                        listener.onBecameBackground()
                    }
                }
                foregroundAccount = selectedAccount
                for (listener in listeners) {
                    listener.onBecameForeground()
                }
            }
        } else if (foregroundAccount != -1) {
            for (listener in listeners) {
                listener.onBecameBackground()
            }
            foregroundAccount = -1
            domainCenter = null
        }
    }

    val currentAccount: Int
        get() = foregroundAccount

    fun getForegroundAccount(): Int = foregroundAccount

    fun addListener(listener: ForegroundDetector.Listener) {
        listeners.add(listener)
        // Late listeners get an immediate foreground callback to match the current state. This
        // follows isForeground alone, even when no activated account is tracked.
        if (isForeground) {
            listener.onBecameForeground()
        }
    }

    override fun onBecameBackground() {
        isForeground = false
        updateForegroundAccount()
    }

    override fun onBecameForeground() {
        isForeground = true
        updateForegroundAccount()
    }
}
