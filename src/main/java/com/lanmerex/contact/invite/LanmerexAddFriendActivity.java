/*
 * Reads the device phone book, resolves each contact's first phone number to a user, and shows the
 * contacts in two groups: those that matched a known user and those that did not, with a search
 * field in the list's first row. createView either shows a permission view or starts loading.
 * fetchContacts fills allContacts. resolveContacts works on the phone-book queue and splits the
 * contacts into existingContacts and nonExistingContacts. setupContactsAdapter then hands both
 * lists to a new adapter on the UI thread. Back presses first clear or reset an active search
 * before the screen closes.
 */
package com.lanmerex.contact.invite;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.TmExApp.ui.permission.PermissionActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import dialog.LoadingDialog;

import org.telegram.group.R;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserNameResolver;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.NewContactBottomSheet;

public class LanmerexAddFriendActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {
    /**
     * Every phone-book contact read by fetchContacts, ordered by descending imported value; this
     * is the input that resolveContacts walks.
     */
    public ArrayList allContacts = new ArrayList();
    /**
     * Contacts whose number resolved to a user found in MessagesController; their contact.user
     * field is filled in during resolution.
     */
    public ArrayList existingContacts = new ArrayList();
    /**
     * Contacts with no matching account: a null or zero id, or an id whose user is not available
     * from MessagesController.
     */
    public ArrayList nonExistingContacts = new ArrayList();
    public RecyclerView contactsList;
    public FrameLayout emptyView;
    public FrameLayout contentView;
    public LinearLayoutManager layoutManager;
    public ActionBarMenuItem addContactItem;
    public ContactInviteAdapter contactsAdapter;

    /**
     * The action bar back item calls this; true means the press was used to reset the search, so
     * the fragment must stay open.
     */
    public static boolean onSearchBackPressed(LanmerexAddFriendActivity activity) {
        return activity.handleSearchBack();
    }

    /**
     * Builds a fresh adapter each time resolution finishes, because the callback may arrive on the
     * phone-book queue thread. Both lists are passed as the full set and as the initial filtered
     * set, so no filter is active at the start.
     */
    private void setupContactsAdapter() {
        resolveContacts(() -> {
            AndroidUtilities.runOnUIThread(() -> {
                LoadingDialog.dismiss(contentView);
                Log.d("LanmerexAddFriendActivity", "existingContacts: " + existingContacts.size() + ", nonExistingContacts: " + nonExistingContacts.size());
                contactsAdapter = new ContactInviteAdapter(getContext(), this);
                contactsList.setAdapter(contactsAdapter);
                contactsAdapter.setContacts(existingContacts, nonExistingContacts);
                contactsAdapter.setFilteredContacts(existingContacts, nonExistingContacts);
            });
        });
    }

    /**
     * Both result lists are cleared up front, so a repeated call rebuilds them rather than adding
     * to them. With no contacts, the callback runs at once on the caller's thread; otherwise it
     * runs on the phone-book queue thread.
     */
    public final void resolveContacts(Runnable callback) {
        UserNameResolver resolver = MessagesController.getInstance(currentAccount).getUserNameResolver();
        existingContacts.clear();
        nonExistingContacts.clear();
        if (allContacts.size() == 0) {
            callback.run();
            return;
        }
        Utilities.phoneBookQueue.postRunnable(() -> {
            // released once every contact's phone number has been resolved
            CountDownLatch latch = new CountDownLatch(1);
            // Counts resolver callbacks. The latch opens when this count reaches
            // allContacts.size(); for example, with 3 contacts the third callback raises it to 3
            // and releases the waiting thread.
            AtomicInteger index = new AtomicInteger();
            for (Object object : (allContacts)) {
                ContactsController.Contact contact = ((ContactsController.Contact) object);
                if (contact.phones != null && !contact.phones.isEmpty()) {
                    String phone = contact.phones.get(0);
                    if (phone != null) {
                        // The resolver is given the number without a leading plus, so "+441234" is
                        // looked up as "441234".
                        if (phone.startsWith("+")) {
                            phone = phone.substring(1);
                        }
                        resolver.resolve(phone, userId -> {
                            // A non-zero id alone is not enough: the user must also be returned by
                            // getUser, or the contact goes to the non-existing list.
                            if (userId != null && userId != 0) {
                                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(userId);
                                if (user == null) {
                                    nonExistingContacts.add(contact);
                                } else {
                                    contact.user = user;
                                    existingContacts.add(contact);
                                }
                            } else {
                                nonExistingContacts.add(contact);
                            }
                            if (index.incrementAndGet() >= allContacts.size()) {
                                Log.d("LanmerexAddFriendActivity", "all contact resolved");
                                latch.countDown();
                            }
                        });
                    }
                }
                try {
                    // Waits 20 ms between contacts, so 100 contacts take at least about two
                    // seconds to submit. An interrupt ends the task with a RuntimeException.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            try {
                // Blocks the phone-book queue thread until the last resolver callback has counted
                // down, so the callback sees both lists fully filled.
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            if (callback != null) {
                callback.run();
            }
        });
    }

    /**
     * The instance for the selected account is obtained before the static permission check.
     * Returns true when contacts permission is not granted.
     */
    public final boolean lacksContactsPermission() {
        ContactsController.getInstance(UserConfig.selectedAccount);
        return !ContactsController.hasContactsPermission();
    }

    /**
     * Only works when adapter position 0 is bound to a SearchHolder; if that row is scrolled away
     * or absent, the holder is null and this returns false. Typed text is cleared and the full
     * lists are restored. With empty text, the lists are restored only when the adapter still
     * shows a filtered subset.
     */
    public final boolean handleSearchBack() {
        RecyclerView.ViewHolder holder = contactsList.findViewHolderForAdapterPosition(0);
        if (holder instanceof ContactInviteAdapter.SearchHolder) {
            ContactInviteAdapter.SearchHolder searchHolder = (ContactInviteAdapter.SearchHolder) holder;
            if (searchHolder.searchInput.getText().length() > 0) {
                searchHolder.searchInput.clearFocus();
                searchHolder.searchInput.clearComposingText();
                searchHolder.searchInput.setText("");
                AndroidUtilities.hideKeyboard(searchHolder.searchInput);
                contactsAdapter.setContacts(existingContacts, nonExistingContacts);
                return true;
            } else {
                if (contactsAdapter.isSameData(existingContacts, nonExistingContacts)) {
                    return false;
                } else {
                    AndroidUtilities.hideKeyboard(searchHolder.searchInput);
                    contactsAdapter.setContacts(existingContacts, nonExistingContacts);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches on the phone-book queue. The loading dialog and resolution start only when at least
     * one contact was found, so an empty phone book leaves the list unchanged.
     */
    public final void loadContactsInBackground() {
        Utilities.phoneBookQueue.postRunnable(() -> {
            fetchContacts();
            if (allContacts.size() > 0) {
                AndroidUtilities.runOnUIThread(() -> LoadingDialog.show(contentView));
                setupContactsAdapter();
            }
        });
    }

    /**
     * Uses the same position-0 check as handleSearchBack: true when search text is present or the
     * adapter is not showing the full lists.
     */
    public final boolean hasUnsavedSearch() {
        RecyclerView.ViewHolder holder = contactsList.findViewHolderForAdapterPosition(0);
        if (holder instanceof ContactInviteAdapter.SearchHolder) {
            ContactInviteAdapter.SearchHolder holder1 = (ContactInviteAdapter.SearchHolder) holder;
            return holder1.searchInput.getText().length() > 0 || !contactsAdapter.isSameData(existingContacts, nonExistingContacts);
        }
        return false;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_ab_back);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("PhonebookDiscovery", R.string.PhonebookDiscovery));

        ActionBarMenu actionBarMenu = actionBar.createMenu();
        // This item handles its own clicks, so the menu item-click callback below sees only the
        // back button.
        addContactItem = actionBarMenu.addItem(0, R.mipmap.ic_add_contact);
        addContactItem.setContentDescription(LocaleController.getString("InviteFriends", R.string.InviteFriends));
        addContactItem.setOnClickListener(view -> {
            new NewContactBottomSheet(LanmerexAddFriendActivity.this, getContext(), false, 1).show();
        });

        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int i) {
                // Id -1 is the back button; resetting the search takes priority over closing the
                // fragment.
                if (i == -1) {
                    if (!onSearchBackPressed(LanmerexAddFriendActivity.this)) {
                        finishFragment();
                    }
                }
            }
        });

        contentView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.layout_contact_phonebook, null, false);
        contactsList = contentView.findViewById(R.id.phonebook_list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        contactsList.setLayoutManager(layoutManager);
        emptyView = contentView.findViewById(R.id.empty_view);
        TextView emptyTips = contentView.findViewById(R.id.empty_contact_tips);
        emptyTips.setText(LocaleController.getString("empty_contact_tips", R.string.empty_contact_tips));
        TextView openSetting = contentView.findViewById(R.id.btn_permission_setting);
        openSetting.setText(LocaleController.getString("contact_permission_open", R.string.contact_permission_open));
        openSetting.setOnClickListener(view -> {
            // Without permission, a request is shown: a denial opens the system permission page,
            // and a grant hides the empty view and loads. With permission already granted, loading
            // starts at once.
            if (lacksContactsPermission()) {
                new PermissionActivity.PermissionRequest(new String[]{Manifest.permission.READ_CONTACTS}).setCancelable(false).setDeniedCallback((p, permissions, grantResults) -> {
                    PermissionActivity.PermissionHelper.openPermissionPage(view.getContext());
                }).setResultCallback((p, requestCode, permissions, grantResults) -> {
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        emptyView.setVisibility(View.GONE);
                        loadContactsInBackground();
                    }
                }).presentIn(LanmerexAddFriendActivity.this);
            } else {
                emptyView.setVisibility(View.GONE);
                loadContactsInBackground();
            }
        });

        // Resolves the contacts that onFragmentCreate has already read, or shows the permission
        // view when access is missing.
        if (lacksContactsPermission()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            LoadingDialog.showWithMessage(contentView, "Loading...");

            emptyView.setVisibility(View.GONE);
            setupContactsAdapter();
        }
        return fragmentView = contentView;
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        // Only re-reads the phone book; existingContacts and nonExistingContacts are not resolved
        // again here.
        if (id == NotificationCenter.contactsImported) {
            Utilities.phoneBookQueue.postRunnable(this::fetchContacts);
        }
    }

    /**
     * Replaces allContacts with every phone-book entry, then sorts by imported, highest first.
     * Imported values 2, 0, 1 become 2, 1, 0; the sort is stable, so entries with equal values
     * keep their map order.
     */
    public final void fetchContacts() {
        Map<String, ContactsController.Contact> contactMap = ContactsController.getInstance(currentAccount).readContactsFromPhoneBook();
        allContacts.clear();
        for (Map.Entry<String, ContactsController.Contact> entry : contactMap.entrySet()) {
            ContactsController.Contact contact = entry.getValue();
            allContacts.add(contact);
        }
        // sort by imported status
        Collections.sort(allContacts, (contact, other) -> {
            if (((ContactsController.Contact) contact).imported > ((ContactsController.Contact) other).imported) {
                return -1;
            } else if (((ContactsController.Contact) contact).imported < ((ContactsController.Contact) other).imported) {
                return 1;
            } else {
                return 0;
            }
        });
    }

    @Override
    public ArrayList getThemeDescriptions() {
        // Apart from building the list, this also recolours the action bar popup and reloads the
        // add-contact icon each time it is called.
        ArrayList list = new ArrayList<>();
        if (actionBar != null) {
            actionBar.setPopupBackgroundColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuBackground), false);
            actionBar.setPopupItemsColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItem), false, false);
            actionBar.setPopupItemsColor(Theme.getColor(Theme.key_actionBarDefaultSubmenuItemIcon), true, false);
            actionBar.setPopupItemsSelectorColor(Theme.getColor(Theme.key_dialogButtonSelector), false);
        }
        if (addContactItem != null) {
            addContactItem.setIcon(ContextCompat.getDrawable(addContactItem.getContext(), R.mipmap.ic_add_contact));
        }
        list.add(new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite));
        list.add(new ThemeDescription(actionBar, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite));
        return list;
    }

    @Override
    public boolean onBackPressed(boolean swipe) {
        // While a search is pending, leaving is refused. Only a swipe also resets the search;
        // other back presses just return false.
        if (hasUnsavedSearch()) {
            if (swipe) {
                handleSearchBack();
            }
            return false;
        } else {
            return super.onBackPressed(swipe);
        }
    }

    @Override
    public boolean onFragmentCreate() {
        // The observer is registered before the first fetch, so an import finishing later triggers
        // a re-read; onFragmentDestroy removes it.
        NotificationCenter.getInstance(currentAccount).addObserver(this, NotificationCenter.contactsImported);
        fetchContacts();
        // Forces one contact re-import per account; the persisted flag keeps later screens from
        // forcing it again.
        if (!UserConfig.getInstance(currentAccount).contactsReimported) {
            ContactsController.getInstance(currentAccount).forceImportContacts();
            UserConfig.getInstance(currentAccount).contactsReimported = true;
            UserConfig.getInstance(currentAccount).saveConfig(false);
        }
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance(currentAccount).removeObserver(this, NotificationCenter.contactsImported);
    }

}
