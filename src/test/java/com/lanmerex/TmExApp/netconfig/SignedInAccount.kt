package com.lanmerex.TmExApp.netconfig

import org.telegram.messenger.MessagesController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.tgnet.server.MessengerServer

/**
 * Calls to the app's backend need a logged-in account (CyvoRoInterceptor signs in through the bot
 * web app): points the messenger at a fresh server stand-in and logs in its seeded own user, with
 * a new stories controller (the old one holds stories of the previous server).
 */
object SignedInAccount {
    fun logIn() {
        // A signed-in account reaches the app's backend at once (LaunchActivity's probe and config).
        backend.server.BackendServer.start()
        val seed = MessengerServer.AccountSeed.load()
        ConnectionsManager.setRequestHandler(MessengerServer(seed))
        UserConfig.getInstance(UserConfig.selectedAccount).setCurrentUser(TLRPC.TL_user().apply {
            id = seed.self
            self = true
        })
        MessagesController::class.java.getDeclaredField("storiesController").apply { isAccessible = true }
            .set(MessagesController.getInstance(UserConfig.selectedAccount), null)
    }
}
