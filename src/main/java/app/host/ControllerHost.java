/*
 * Declares what a controller needs from its host: the parent activity, contacts controller, user
 * config and dialog display.
 */
package app.host;

import android.app.Activity;
import android.app.Dialog;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserConfig;

public interface ControllerHost {
    Activity getParentActivity();

    ContactsController getContactsController();

    UserConfig getUserConfig();

    Dialog showDialog(Dialog dialog);
}
