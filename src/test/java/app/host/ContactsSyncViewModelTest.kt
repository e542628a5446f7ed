package app.host

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.ContactsController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.server.MessengerServer

/**
 * The contact-sync switch: turning it on stores the choice and imports the phone book's new
 * contacts (a phone the server knows becomes a contact); turning it off imports nothing, and a
 * contact imported once is not sent again.
 */
@RunWith(RobolectricTestRunner::class)
class ContactsSyncViewModelTest {

    /** The device's phone book: one row per phone (contact id, number, display name). */
    class PhoneBook : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
            MatrixCursor(projection).apply {
                addRow(arrayOf<Any>(7, "+1 555 000 1004", "Dara"))
                addRow(arrayOf<Any>(8, "+1 555 999 9999", "Nobody"))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun switchingSyncOnImportsNewPhoneBookContacts() {
        val account = 2
        val requests = java.util.Collections.synchronizedList(ArrayList<Any>())
        val server = MessengerServer(MessengerServer.AccountSeed.load())
        ConnectionsManager.setRequestHandler { acc, request -> requests.add(request); server.handleRequest(acc, request) }
        shadowOf(RuntimeEnvironment.getApplication() as Application)
            .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        Robolectric.setupContentProvider(PhoneBook::class.java, "com.android.contacts")

        val controller = ContactsController.getInstance(account)
        val config = UserConfig.getInstance(account)
        // read first, as the app's start does: a later first read (any getClientUserId) would undo the setting
        config.loadConfig()
        config.syncPhoneToContacts = false
        val model = ContactsSyncViewModel()
        model.attachHost(object : ControllerHost {
            override fun getParentActivity(): Activity? = null
            override fun getContactsController() = controller
            override fun getUserConfig() = config
            override fun showDialog(dialog: Dialog) = dialog
        })
        model.loadAccountSettings(account)
        idle()

        model.toggleSyncToPhone(account)
        val until = System.currentTimeMillis() + 5000
        while (!controller.isContact(1004) && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            idle()
        }
        assertTrue(config.syncPhoneToContacts)
        assertEquals(true, model.getSyncToPhoneLiveData().value)
        assertTrue(controller.isContact(1004))
        assertFalse(model.isFullySynced)

        // Off again: nothing is sent.
        val sent = requests.size
        model.toggleSyncToPhone(account)
        idle()
        assertFalse(config.syncPhoneToContacts)
        assertEquals(sent, requests.size)

        // On again: only the phone that matched no one is sent again, not Dara.
        model.toggleSyncToPhone(account)
        Thread.sleep(200)
        idle()
        val again = requests.drop(sent).filterIsInstance<org.telegram.tgnet.TLRPC.TL_contacts_importContacts>().single()
        assertEquals(listOf("+15559999999"), again.contacts.map { it.phone })
    }
}
