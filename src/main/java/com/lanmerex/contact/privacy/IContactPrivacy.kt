/*
 * Declares what the contact privacy screen's host must supply: the current activity, a way to show
 * dialogs, the user config and the contacts controller.
 */
package com.lanmerex.contact.privacy

import android.app.Activity
import android.app.Dialog
import org.telegram.messenger.ContactsController
import org.telegram.messenger.UserConfig

interface IContactPrivacy {

    // 当前view显示的
    val parentActivity: Activity?

    fun showDialog(dialog: Dialog?): Dialog?

    val userConfig: UserConfig?

    val contactsController: ContactsController?
}
