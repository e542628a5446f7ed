/*
 * Reports the selected account index and whether its client is activated; currentAccount returns
 * selectedAccount on both branches.
 */
package com.lanmerex.TmExApp.feature

import org.telegram.messenger.UserConfig

object TGAccount {

    val currentAccount: Int
        get() = if (UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated) {
            UserConfig.selectedAccount
        } else {
            UserConfig.selectedAccount
        }

    fun isAccountActivated(): Boolean {
        return UserConfig.getInstance(UserConfig.selectedAccount).isClientActivated
    }

}
