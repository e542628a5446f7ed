/*
 * The contact list, under a letter for each first letter of the names (ContactsController's
 * sections). A tap opens the chat with the contact; when the list was opened to pick someone
 * (destroyAfterSelect) it takes its own place in the stack. Arguments: onlyUsers, allowBots and
 * allowSelf decide who is listed; destroyAfterSelect and createSecretChat say what a pick is for.
 * Secret chats need the server's end-to-end handshake, which the messenger stand-in does not
 * offer, so such a pick opens the ordinary chat instead.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class ContactsActivity extends UniversalFragment implements NotificationCenter.NotificationCenterDelegate {

    /** The mode ContactsItemClickListener passes for taps on the contact list. */
    public static final int MODE_LIST = 0;

    private boolean destroyAfterSelect;
    private boolean allowBots = true;
    private boolean allowSelf = true;

    public ContactsActivity(Bundle args) {
        arguments = args;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        if (arguments != null) {
            destroyAfterSelect = arguments.getBoolean("destroyAfterSelect", false);
            allowBots = arguments.getBoolean("allowBots", true);
            allowSelf = arguments.getBoolean("allowSelf", true);
        }
        getNotificationCenter().addObserver(this, NotificationCenter.contactsDidLoad);
        ContactsController contacts = getContactsController();
        if (!contacts.contactsLoaded) {
            contacts.loadContacts(false, 0);
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        getNotificationCenter().removeObserver(this, NotificationCenter.contactsDidLoad);
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new ContactsItemClickListener(this, MODE_LIST));
        return view;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ContactsThemeDelegate(this), Theme.key_windowBackgroundWhiteBlackText));
        return descriptions;
    }

    /** After a theme colour changed: the rows are bound again in the new colours. */
    public static void onThemeColorSet(ContactsActivity activity) {
        if (activity.listView != null) {
            activity.listView.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(destroyAfterSelect ? R.string.SelectContact : R.string.Contacts);
    }

    private boolean listed(TLRPC.User user) {
        if (user == null || UserObject.isDeleted(user)) {
            return false;
        }
        return (allowBots || !user.bot) && (allowSelf || !UserObject.isUserSelf(user));
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        ContactsController contacts = getContactsController();
        if (!contacts.contactsLoaded) {
            items.add(UItem.asHeader(LocaleController.getString(R.string.Loading)));
            return;
        }
        for (String section : contacts.sortedUsersSectionsArray) {
            boolean header = false;
            for (TLRPC.TL_contact contact : contacts.usersSectionsDict.get(section)) {
                TLRPC.User user = getMessagesController().getUser(contact.user_id);
                if (!listed(user)) {
                    continue;
                }
                if (!header) {
                    items.add(UItem.asGraySection(section));
                    header = true;
                }
                UItem row = UItem.asButton((int) contact.user_id, ContactsController.formatName(user.first_name, user.last_name));
                row.subtext = LocaleController.formatUserStatus(currentAccount, user);
                row.object = user;
                items.add(row);
            }
        }
        if (items.isEmpty()) {
            items.add(UItem.asShadow(LocaleController.getString(R.string.NoContacts)));
        }
    }

    /** The list's taps, routed here by ContactsItemClickListener. */
    public static void onContactsItemClick(ContactsActivity activity, int mode, View view, int position, float x, float y) {
        UItem item = activity.listView.adapter.getItem(position);
        if (mode == MODE_LIST && item != null) {
            activity.onClick(item, view, position, x, y);
        }
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        if (!(item.object instanceof TLRPC.User)) {
            return;
        }
        TLRPC.User user = (TLRPC.User) item.object;
        presentFragment(ChatActivity.of(user.id), destroyAfterSelect);
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }
}
