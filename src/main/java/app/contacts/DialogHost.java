package app.contacts;

import android.app.Activity;
import android.app.Dialog;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.UserConfig;

/**
 * Host that provides the activity, account state, contacts controller and dialog presenter.
 */
public interface DialogHost {
    Activity getParentActivity();

    UserConfig getUserConfig();

    ContactsController getContactsController();

    /**
     * Presentation is delegated to the host; callers receive whatever Dialog it returns.
     */
    Dialog showDialog(Dialog dialog);
}
