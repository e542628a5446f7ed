package org.telegram.ui;

import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

/**
 * Invite friends: the phone-book entries that are not on the messenger yet, by name. A tap opens
 * a text message to the entry's first phone with the invitation text and link.
 */
public class InviteContactsActivity extends UniversalFragment {

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString("InviteFriends", R.string.InviteFriends);
    }

    /** Phone-book entries with a phone and no messenger account, sorted by name. */
    public ArrayList<ContactsController.Contact> invitable() {
        ArrayList<ContactsController.Contact> result = new ArrayList<>();
        ContactsController controller = getContactsController();
        java.util.Collection<ContactsController.Contact> book = controller.contactsBook.isEmpty()
                ? controller.readContactsFromPhoneBook().values() : controller.contactsBook.values();
        for (ContactsController.Contact contact : book) {
            if (contact.user == null && !contact.phones.isEmpty()) {
                result.add(contact);
            }
        }
        result.sort((a, b) -> ContactsController.formatName(a.first_name, a.last_name).compareToIgnoreCase(ContactsController.formatName(b.first_name, b.last_name)));
        return result;
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        for (ContactsController.Contact contact : invitable()) {
            UItem row = UItem.asButton(contact.contact_id, ContactsController.formatName(contact.first_name, contact.last_name));
            row.subtext = contact.phones.get(0);
            row.object = contact;
            items.add(row);
        }
        if (items.isEmpty()) {
            items.add(UItem.asShadow(LocaleController.getString(R.string.NoContacts)));
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (!(item.object instanceof ContactsController.Contact)) {
            return;
        }
        ContactsController.Contact contact = (ContactsController.Contact) item.object;
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.phones.get(0)));
            intent.putExtra("sms_body", getContactsController().getInviteText(1));
            getParentActivity().startActivity(intent);
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new InviteContactsThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows are bound again in the new colours. */
    public static void updateThemeColors(InviteContactsActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }
}
