/*
 * Shows a search row on top and then up to two sections: contacts the account already knows, then
 * phonebook-only contacts. Each section has a header tip, a partly expanded run of contacts and an
 * expand row; when both sections are empty, a single placeholder row is shown instead. setContacts
 * stores the lists and their starting shown counts, and getItemCount recomputes every row position
 * through updatePositions. getItemViewType and onBindViewHolder read those stored positions.
 * Expand clicks raise the shown counts, search filters the snapshot from setFilteredContacts and
 * passes the matches back through setContacts, and each contact row's button either sends an SMS
 * invite or imports the contact through a server request.
 */
package com.lanmerex.contact.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.common.MainEntranceHelper;

import java.util.ArrayList;
import java.util.List;

import ui.invite.InfoTextView;
import ui.invite.InviteContactView;

import org.telegram.group.R;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickerEmptyView;

/**
 * View type codes used throughout: -1 is the search row, 0 a section tip, 1 an expand row, 2 a
 * contact, 3 the empty placeholder.
 */
public class ContactInviteAdapter extends RecyclerView.Adapter {

    public final Context context;
    public final BaseFragment fragment;
    /**
     * Generated once per adapter; each import request sent from a contact row is bound to it.
     */
    public int classGuid;

    /**
     * The lists currently displayed. setContacts replaces them by reference, which is how search
     * results take their place.
     */
    public List<ContactsController.Contact> existingContacts;
    public List<ContactsController.Contact> phonebookContacts;
    /**
     * A position of -1 means that row is absent; the search row is always at 0.
     */
    public int searchPosition = 0;
    public int existingTipPosition = -1;
    public int phonebookTipPosition = -1;
    public int existingMorePosition = -1;
    public int phonebookMorePosition = -1;
    public int emptyPosition = -1;

    /**
     * setFilteredContacts copies into these lists, so a search always runs over the full set
     * rather than over the result of an earlier search.
     */
    public List<ContactsController.Contact> filteredExistingContacts = new ArrayList<>();
    public List<ContactsController.Contact> filteredPhonebookContacts = new ArrayList<>();
    /**
     * Each holds the index of the last visible contact in its section, one less than the number
     * shown, and -1 before any contacts arrive.
     */
    public int shownExistingCount = -1;
    public int shownPhonebookCount = -1;

    public ContactInviteAdapter(Context context, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        this.classGuid = ConnectionsManager.generateClassGuid();
    }

    /**
     * Compares references only, so two different lists with equal contents count as different
     * data.
     */
    public boolean isSameData(List<ContactsController.Contact> existing, List<ContactsController.Contact> phonebook) {
        return existingContacts == existing && phonebookContacts == phonebook;
    }

    /**
     * A null or empty list leaves its shown count unchanged; that is harmless because
     * updatePositions skips a section whose list is empty.
     */
    public void setContacts(List<ContactsController.Contact> existing, List<ContactsController.Contact> phonebook) {
        existingContacts = existing;
        phonebookContacts = phonebook;

        if (existingContacts != null && existingContacts.size() > 0) {
            // At most five contacts are shown at first (index 4). A shorter list is shown in full,
            // for example 3 contacts give a count of 2.
            if (existingContacts.size() >= 5) {
                shownExistingCount = 4;
            } else {
                shownExistingCount = existingContacts.size() - 1;
            }
        }

        if (phonebookContacts != null && phonebookContacts.size() > 0) {
            if (phonebookContacts.size() >= 5) {
                shownPhonebookCount = 4;
            } else {
                shownPhonebookCount = phonebookContacts.size() - 1;
            }
        }

        // A full refresh is needed because every later row position moves when the lists change.
        notifyDataSetChanged();
    }

    /**
     * Worked example with 10 existing and 8 phonebook contacts, both counts at 4: existing tip at
     * 1, contacts at 2–6, expand row at 7; phonebook tip at 8, contacts at 9–13, expand row at 14.
     * getItemCount then returns 15.
     */
    public final void updatePositions() {
        // search  position equals to 0
        searchPosition = 0;
        if (existingContacts != null && existingContacts.size() != 0) {
            existingTipPosition = 1;
            existingMorePosition = existingTipPosition + shownExistingCount + 2;
        } else {
            existingTipPosition = -1;
            existingMorePosition = -1;
        }
        if (phonebookContacts != null && phonebookContacts.size() != 0) {
            // The phonebook section starts directly after the existing section's expand row when
            // that section is present, and otherwise right after the search row.
            if (existingMorePosition > 0) {
                phonebookTipPosition = existingMorePosition + 1;
                phonebookMorePosition = phonebookTipPosition + shownPhonebookCount + 2;
            } else {
                phonebookTipPosition = 1;
                phonebookMorePosition = phonebookTipPosition + shownPhonebookCount + 2;
            }
        } else {
            phonebookTipPosition = -1;
            phonebookMorePosition = -1;
        }
        // The placeholder appears only when both sections are absent.
        if (existingTipPosition < 0 && phonebookTipPosition < 0) {
            emptyPosition = 1;
        } else {
            emptyPosition = -1;
        }
    }

    public void setFilteredContacts(List<ContactsController.Contact> existing, List<ContactsController.Contact> phonebook) {
        filteredExistingContacts.clear();
        filteredExistingContacts.addAll(existing);
        filteredPhonebookContacts.clear();
        filteredPhonebookContacts.addAll(phonebook);
    }

    @Override
    public int getItemCount() {
        // Positions are rebuilt on every call, and the view type and bind methods read the fields
        // set here.
        updatePositions();
        if (phonebookMorePosition > 0) {
            return phonebookMorePosition + 1;
        }
        if (existingMorePosition > 0) {
            return existingMorePosition + 1;
        }
        // With both sections empty, emptyPosition is 1, so the list holds two rows: search and
        // placeholder.
        return emptyPosition + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == searchPosition) {
            return -1;
        }
        if (position == existingTipPosition || position == phonebookTipPosition) {
            return 0;
        }
        if (position == existingMorePosition || position == phonebookMorePosition) {
            return 1;
        }
        if (position == emptyPosition) {
            return 3;
        }
        // Any position not matched above lies inside a section's run of contacts.
        return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0: {
                TipHolder tipHolder = (TipHolder) holder;
                // The same view type serves both headers, so the text is picked by comparing the
                // position.
                String tip = LocaleController.getString(position == existingTipPosition ? R.string.ContactExistingTip : R.string.ContactPhonebookTip);
                tipHolder.setTipText(tip);
                break;
            }
            case 1: {
                LoadMoreHolder loadMoreHolder = (LoadMoreHolder) holder;
                // 0 marks the existing section and 1 the phonebook section; the LoadMoreHolder
                // click reads this to decide which count to raise.
                int expandMode = 0;
                if (position == existingMorePosition) {
                    expandMode = 0;
                } else {
                    expandMode = 1;
                }
                loadMoreHolder.setExpandMode(expandMode);
                // 当前已经到底不需要展示了
                if ((position == existingMorePosition && existingContacts.size() <= 5)
                        || (position == phonebookMorePosition && phonebookContacts.size() <= 5)
                ) {
                    loadMoreHolder.itemView.setVisibility(View.GONE);
                } else if ((position == existingMorePosition && existingContacts.size() > 5 && shownExistingCount == existingContacts.size() - 1)
                        || (position == phonebookMorePosition && phonebookContacts.size() > 5 && shownPhonebookCount == phonebookContacts.size() - 1)) {
                    loadMoreHolder.itemView.setVisibility(View.GONE);
                } else {
                    loadMoreHolder.itemView.setVisibility(View.VISIBLE);
                }
                break;
            }
            case 2: {
                ContactHolder contactHolder = (ContactHolder) holder;
                // Existing contacts start at 2, right after the tip at 1. When there is no
                // existing section, existingMorePosition is -1, so every contact row takes the
                // phonebook branch.
                if (position < existingMorePosition) {
                    ContactsController.Contact contact = existingContacts.get(position - 2);
                    // Known contacts that are already contacts get state 0. Those with no user, or
                    // whose user is not a contact, get state 1, which imports on click. Phonebook
                    // rows get state 2, which sends an SMS.
                    contactHolder.getContactView().setButtonState(contact.user == null || !contact.user.contact ? 1 : 0);
                    contactHolder.bindContact(contact);
                } else {
                    // Phonebook indexes count from the row after its tip; with the tip at 8,
                    // position 9 maps to index 0.
                    ContactsController.Contact contact = phonebookContacts.get(position - phonebookTipPosition - 1);
                    contactHolder.getContactView().setButtonState(2);
                    contactHolder.bindContact(contact);
                }
                break;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 3: {
                // 空布局，统一显示
                StickerEmptyView emptyView = new StickerEmptyView(context, null, 1) {

                    public final Rect windowRect = new Rect();

                    @Override
                    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        View view = getRootView();

                        getWindowVisibleDisplayFrame(windowRect);

                        // Root height minus the status bar (only when the visible frame does not
                        // start at the top) and minus the bottom inset.
                        int availableHeight = view.getHeight()
                                - (windowRect.top != 0 ? AndroidUtilities.statusBarHeight : 0)
                                - AndroidUtilities.getViewInset(view);
                        int emptyViewHeight = AutoSizeEtx.dp(200.0F);

                        int emptyViewFixHeight = 0;
                        if (fragment.getActionBar() != null && fragment.getActionBar().getMeasuredHeight() > 0) {
                            // Stays 0 until the action bar has been measured, which forces the
                            // 200dp branch.
                            emptyViewFixHeight = availableHeight - fragment.getActionBar().getMeasuredHeight() - AutoSizeEtx.dp(60.0F);
                        }
                        if (emptyViewFixHeight > emptyViewHeight) {
                            // The keyboard height is estimated as the gap between the available
                            // height and the visible window frame, never below zero.
                            int newKeyboardSize = Math.max(0, availableHeight - (windowRect.bottom - windowRect.top));
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(emptyViewFixHeight, MeasureSpec.EXACTLY));
                            // The keyboard height is passed on only while the remaining space
                            // still exceeds 200dp. It is posted to the UI thread rather than
                            // applied during measurement.
                            if ((emptyViewFixHeight - newKeyboardSize) > emptyViewHeight) {
                                AndroidUtilities.runOnUIThread(() -> setKeyboardHeight(newKeyboardSize, true));
                            }
                        } else {
                            // 不考虑键盘高度了
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(emptyViewHeight, MeasureSpec.EXACTLY));
                        }
                    }
                };
                emptyView.showProgress(false);
                emptyView.title.setVisibility(View.GONE);
                emptyView.subtitle.setVisibility(View.GONE);
                return new RecyclerListView.Holder(emptyView) {
                };
            }
            case 2: {
                InviteContactView contactView = new InviteContactView(parent.getContext(), false);
                return new ContactHolder(contactView);
            }
            case 1: {
                View loadMoreView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loadmore, parent, false);
                return new LoadMoreHolder(loadMoreView);
            }
            case 0: {
                InfoTextView textView = new InfoTextView(parent.getContext());
                return new TipHolder(textView);
            }
            case -1: {
                View searchView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_holder_layout, parent, false);
                return new SearchHolder(searchView);
            }
        }
        // Unknown view types fall back to an empty tip row.
        return new TipHolder(new InfoTextView(parent.getContext()));
    }

    public class SearchHolder extends RecyclerView.ViewHolder {

        public EditText searchInput;

        public SearchHolder(View itemView) {
            super(itemView);
            searchInput = itemView.findViewById(R.id.edit_search_contacts);
            searchInput.setHint(LocaleController.getString("Search", R.string.Search));
            searchInput.setImeActionLabel(LocaleController.getString("Search", R.string.Search), EditorInfo.IME_ACTION_SEARCH);

            // 搜索逻辑处理，基于原有的数据进行匹配
            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                // An empty query asks the fragment to go back, and returns false so the action is
                // not consumed.
                if (v.getText() == null || v.getText().length() == 0) {
                    fragment.onBackPressed(true);
                    return false;
                }
                List<ContactsController.Contact> searched_existing = new ArrayList<>();
                List<ContactsController.Contact> searched_phonebook = new ArrayList<>();

                for (ContactsController.Contact contact : filteredExistingContacts) {
                    // A contact matches if first and last name joined without a space contain the
                    // query (ignoring case), or if the first phone number contains the query text
                    // exactly as typed.
                    if (
                            ((contact.first_name + contact.last_name).toLowerCase().contains(v.getText().toString().toLowerCase()))
                                    || (contact.phones != null && contact.phones.size() > 0 && contact.phones.get(0).contains(v.getText().toString()))) {
                        searched_existing.add(contact);
                    }
                }

                for (ContactsController.Contact contact : filteredPhonebookContacts) {
                    if (
                            ((contact.first_name + contact.last_name).toLowerCase().contains(v.getText().toString().toLowerCase()))
                                    || (contact.phones != null && contact.phones.size() > 0 && contact.phones.get(0).contains(v.getText().toString()))) {
                        searched_phonebook.add(contact);
                    }
                }

                // Matches replace the displayed lists. The snapshot is untouched, so a later
                // search starts again from the full set.
                AndroidUtilities.runOnUIThread(() -> {
                    ContactInviteAdapter.this.setContacts(searched_existing, searched_phonebook);
                });
                AndroidUtilities.hideKeyboard(v);
                return true;
            });
        }
    }

    public class TipHolder extends RecyclerView.ViewHolder {

        public InfoTextView textView;

        public TipHolder(InfoTextView itemView) {
            super(itemView);
            textView = itemView;
        }

        public void setTipText(String tip) {
            textView.setText(tip);
        }
    }

    public class ContactHolder extends RecyclerView.ViewHolder {

        public InviteContactView contactView;

        public ContactsController.Contact contact;

        public ContactHolder(InviteContactView contactView) {
            super(contactView);
            this.contactView = contactView;
        }

        public InviteContactView getContactView() {
            return contactView;
        }

        /**
         * Called on every bind, so the click listener is replaced whenever the holder is reused
         * for another contact.
         */
        public void bindContact(ContactsController.Contact contact) {
            this.contact = contact;
            contactView.bind(contact, null);
            // The listener reads this.contact at click time, so it always acts on the holder's
            // current contact.
            contactView.getInviteButton().setOnClickListener(v -> {
                if (contactView.getInviteButtonState() == 2) {
                    if (this.contact.phones != null && this.contact.phones.size() > 0) {
                        // Opens an SMS composer to the first phone number with the account's
                        // invite text; 500 is the request code passed with it.
                        Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse("smsto:" + this.contact.phones.get(0)));
                        intent.putExtra("sms_body", ContactsController.getInstance(UserConfig.selectedAccount).getInviteText(this.contact.imported));
                        MainEntranceHelper.getILaunchActivity().getActivity().startActivityForResult(intent, 500);
                    }
                } else if (contactView.getInviteButtonState() == 1) {
                    if (this.contact.phones != null && this.contact.phones.size() > 0) {
                        // Imports a single contact made from the name and first phone number; a
                        // contact without a phone number does nothing.
                        ContactsController.Contact importing = this.contact;
                        TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
                        TLRPC.TL_inputPhoneContact inputPhoneContact = new TLRPC.TL_inputPhoneContact();
                        inputPhoneContact.first_name = this.contact.first_name;
                        inputPhoneContact.last_name = this.contact.last_name;
                        inputPhoneContact.phone = this.contact.phones.get(0);
                        req.contacts.add(inputPhoneContact);
                        int reqId = ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> {
                            // The response arrives off the UI thread; the cast result is null when
                            // the request failed, and error then carries the reason.
                            TLRPC.TL_contacts_importedContacts resp = (TLRPC.TL_contacts_importedContacts) response;
                            AndroidUtilities.runOnUIThread(() -> {
                                if (resp != null) {
                                    if (!resp.users.isEmpty()) {
                                        MessagesController.getInstance(UserConfig.selectedAccount).putUsers(resp.users, false);
                                        importing.user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(resp.users.get(0).id);
                                        // Also updates the matching entry in the search snapshot
                                        // by user id, so later searches show the imported user.
                                        for (ContactsController.Contact contact1 : filteredExistingContacts) {
                                            if (contact1.user != null && contact1.user.id == importing.user.id) {
                                                contact1.user = importing.user;
                                                break;
                                            }
                                        }
                                    }
                                    // 只需要设置状态为发消息即可了
                                    if (this.contact == importing) {
                                        contactView.setButtonState(0);
                                    }
                                } else {
                                    AlertsCreator.processError(UserConfig.selectedAccount, error, fragment, req);
                                }
                            });
                        }, ConnectionsManager.RequestFlagFailOnServerErrors);
                        // Binds the request id to the guid generated in the constructor.
                        ConnectionsManager.getInstance(UserConfig.selectedAccount).bindRequestToGuid(reqId, classGuid);
                    }
                }
            });
        }
    }

    public class LoadMoreHolder extends RecyclerView.ViewHolder {

        public final TextView label;

        public int expandMode;

        public LoadMoreHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_loadmore);
            label.setText(LocaleController.getString("PollExpand", R.string.PollExpand));
            // Each click reveals up to five more rows and then refreshes everything, which moves
            // later positions.
            itemView.setOnClickListener(v -> {
                if (expandMode == 0) {
                    // Example with 12 contacts: count 4 becomes 9 (since 9 < 12); on the next
                    // click 14 is not below 12, so the count becomes 11, the last index, and the
                    // expand row hides.
                    if ((shownExistingCount + 5) < existingContacts.size()) {
                        shownExistingCount = shownExistingCount + 5;
                    } else {
                        shownExistingCount = existingContacts.size() - 1;
                    }
                } else {
                    if ((shownPhonebookCount + 5) < phonebookContacts.size()) {
                        shownPhonebookCount = shownPhonebookCount + 5;
                    } else {
                        shownPhonebookCount = phonebookContacts.size() - 1;
                    }
                }
                ContactInviteAdapter.this.notifyDataSetChanged();
            });
        }

        /**
         * Set on every bind, because holders are reused for either section's expand row.
         */
        public void setExpandMode(int expandMode) {
            this.expandMode = expandMode;
        }
    }
}
