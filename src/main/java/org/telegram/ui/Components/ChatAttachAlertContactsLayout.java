package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BottomSheet;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.UserCell;

import java.util.ArrayList;

/**
 * The attach menu's contact page: the account's contacts, one row each; a tap hands the contact to
 * the delegate (by default ContactsLayoutShareDelegate, which sends its card to the chat).
 */
public class ChatAttachAlertContactsLayout extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /** What a pick on the contact page (or in a phonebook share alert) is handed to. */
    public interface PhonebookShareAlertDelegate {
        void didSelectContact(TLRPC.User user, boolean wasScheduled, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars);

        default void didSelectContacts(ArrayList users, String caption, boolean wasScheduled, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
            PhonebookShareAlertHelper.didSelectContacts(this, users, caption, wasScheduled, scheduleDate, topicId, sameTopic, sendPaidMessagesStars);
        }
    }

    final ChatAttachAlert parentAlert;
    private final Theme.ResourcesProvider resourcesProvider;
    private final LinearLayout listView;
    private final int currentAccount = UserConfig.selectedAccount;
    private PhonebookShareAlertDelegate delegate;
    BottomSheet sheet;

    public ChatAttachAlertContactsLayout(ChatAttachAlert alert, Context context, Theme.ResourcesProvider resourcesProvider) {
        super(context);
        parentAlert = alert;
        this.resourcesProvider = resourcesProvider;
        ScrollView scrollView = new ScrollView(context);
        listView = new LinearLayout(context);
        listView.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(listView);
        addView(scrollView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        ContactsController contacts = ContactsController.getInstance(currentAccount);
        if (contacts.contactsLoaded) {
            updateRows();
        } else {
            contacts.loadContacts(false, 0);
        }
    }

    public void setDelegate(PhonebookShareAlertDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsDidLoad);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsDidLoad);
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        updateRows();
    }

    /** One row per contact that is a person other than this account. */
    private void updateRows() {
        listView.removeAllViews();
        MessagesController controller = MessagesController.getInstance(currentAccount);
        for (TLRPC.TL_contact contact : ContactsController.getInstance(currentAccount).contacts) {
            TLRPC.User user = controller.getUser(contact.user_id);
            if (user == null || UserObject.isDeleted(user) || UserObject.isUserSelf(user) || user.bot) {
                continue;
            }
            UserCell cell = new UserCell(getContext(), 6, 0, false);
            cell.setData(user, ContactsController.formatName(user.first_name, user.last_name), null, 0);
            cell.setOnClickListener(v -> {
                if (delegate != null) {
                    delegate.didSelectContact(user, true, 0, 0, false, 0);
                }
            });
            listView.addView(cell, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));
        }
    }

    /** A contact was picked: the page closes and the chat gets the contact's card. */
    public static void onContactSelected(ChatAttachAlertContactsLayout layout, TLRPC.User user, boolean wasScheduled, int scheduleDate, long topicId, boolean sameTopic, long sendPaidMessagesStars) {
        if (layout.sheet != null) {
            layout.sheet.dismiss();
        }
        layout.parentAlert.sendContact(user, wasScheduled, scheduleDate);
    }

    /** The theme changed: the rows are drawn again in its colours. */
    public static void onThemeColorsChanged(ChatAttachAlertContactsLayout layout) {
        layout.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite, layout.resourcesProvider));
        layout.updateRows();
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new ContactsLayoutThemeDelegate(this), Theme.key_windowBackgroundWhite));
        return descriptions;
    }
}
