package com.lanmerex.TmExApp.netconfig

import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.server.MessengerServer

/**
 * Calls to the app's backend need a logged-in account (CyvoRoInterceptor signs in through the bot
 * web app): points the messenger at a fresh server stand-in and logs in its seeded own user.
 */
object SignedInAccount {
    fun logIn() {
        val seed = MessengerServer.AccountSeed.load()
        ConnectionsManager.setRequestHandler(MessengerServer(seed))
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(TLRPC.TL_user().apply {
            id = seed.self
            self = true
        })
    }
}
