/*
 * Feeds a recycler list with a search field at position 0, then an "existing" section and a
 * phone-book section, each with a tip header, a window of contact rows and a load-more row. A
 * placeholder row appears when both sections are empty. setData stores the two lists and opens
 * each window at up to five rows. getItemCount recalculates every row position, and
 * getItemViewType and onBindViewHolder read those positions. The search field filters the copies
 * kept by setOriginData and passes the result back through setData. Each contact row's button
 * either sends an SMS invite or imports the phone number as a contact.
 */
package com.lanmerex.contact.invite;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.common.MainEntranceHelper;

import java.util.ArrayList;
import java.util.List;

import org.telegram.group.R;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.Components.AlertsCreator;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickerEmptyView;

public class PhoneBookAdapter extends RecyclerView.Adapter {

    private final Context context;
    /**
     * These hold the caller's own lists, which compareData checks by identity.
     */
    private List<ContactsController.Contact> existingContacts;
    private List<ContactsController.Contact> phoneBookContacts;
    /**
     * These are private copies that each search filters from, so a narrowed result never shrinks
     * the next search.
     */
    private List<ContactsController.Contact> originExistingContacts = new ArrayList<>();
    private List<ContactsController.Contact> originPhoneBookContacts = new ArrayList<>();
    private final BaseFragment fragment;

    /**
     * Import requests are bound to this guid.
     */
    private int classGuid;
    // item index
    private int itemSearch = 0;
    /**
     * These are row positions, with -1 meaning the row is absent. updateItemIndex rewrites them on
     * every getItemCount call.
     */
    private int itemTipExsiting = -1;
    private int itemTipPhoneBook = -1;
    private int itemExistLoadMore = -1;
    private int itemPhoneBookLoadMore = -1;
    private int itemEmpty = -1;

    //item data index
    private int indexExisting = -1;
    /**
     * Like indexExisting, this is the inclusive index of the last contact shown in its section, so
     * index + 1 rows are visible.
     */
    private int indexPhoneBook = -1;

    public PhoneBookAdapter(Context context, BaseFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        classGuid = ConnectionsManager.generateClassGuid();
    }

    /**
     * Each non-empty list resets its window to min(size, 5) - 1: 3 contacts give index 2, and 12
     * give 4. An empty list leaves its index untouched, but updateItemIndex ignores it then.
     */
    public void setData(List<ContactsController.Contact> existing, List<ContactsController.Contact> phoneBook) {
        this.existingContacts = existing;
        this.phoneBookContacts = phoneBook;
        if (existingContacts != null && existingContacts.size() > 0) {
            if (existingContacts.size() >= 5) {
                indexExisting = 4;
            } else {
                indexExisting = existingContacts.size() - 1;
            }
        }
        if (phoneBookContacts != null && phoneBookContacts.size() > 0) {
            if (phoneBookContacts.size() >= 5) {
                indexPhoneBook = 4;
            } else {
                indexPhoneBook = phoneBookContacts.size() - 1;
            }
        }
        // All positions can move, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    /**
     * The contents are copied, so later changes to the caller's lists do not affect searches. The
     * Contact objects themselves are shared.
     */
    public void setOriginData(List<ContactsController.Contact> originExistingContacts, List<ContactsController.Contact> originPhoneBookContacts) {
        this.originExistingContacts.clear();
        this.originExistingContacts.addAll(originExistingContacts);
        this.originPhoneBookContacts.clear();
        this.originPhoneBookContacts.addAll(originPhoneBookContacts);
    }

    /**
     * This is a reference comparison: equal contents held in different lists give false.
     */
    public boolean compareData(List<ContactsController.Contact> existing, List<ContactsController.Contact> phoneBook) {
        return existingContacts == existing && phoneBookContacts == phoneBook;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_holder_layout, parent, false);
                return new SearchHolder(view);
            }
            case 0:
                return new TextInfoHolder(new TextInfoCell(parent.getContext()));
            case 1:
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loadmore, parent, false);
                return new LoadMoreHolder(v);
            case 2:
                return new PhoneBookHolder(new InviteUserCell(parent.getContext(), false));
            case 3:
                // Height logic: usable height is the root height minus the status bar (when the
                // visible frame starts below the top) and the inset. Available height removes the
                // measured action bar and 60 dp, and stays 0 until the action bar has been
                // measured. Above 200 dp the view fills that space. Otherwise it is fixed at 200
                // dp.
                StickerEmptyView emptyView = new StickerEmptyView(context, null, 1) {

                    private final Rect rect = new Rect();

                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        View rootView = getRootView();
                        getWindowVisibleDisplayFrame(rect);
                        int usableViewHeight = rootView.getHeight() - (rect.top != 0 ? AndroidUtilities.statusBarHeight : 0) - AndroidUtilities.getViewInset(rootView);
                        int emptyViewHeight = AutoSizeEtx.dp(200);
                        int availableHeight = 0;
                        if (fragment.getActionBar() != null && fragment.getActionBar().getMeasuredHeight()  > 0) {
                            availableHeight = usableViewHeight - fragment.getActionBar().getMeasuredHeight() - AutoSizeEtx.dp(60f);
                        }
                        if (availableHeight > emptyViewHeight) {
                            // This is the part of the usable height that lies outside the visible
                            // frame, such as space covered by the keyboard.
                            int actualHeight = Math.max(0, usableViewHeight - (rect.bottom - rect.top));
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.EXACTLY));
                            if (availableHeight - actualHeight > emptyViewHeight) {
                                // The keyboard height is handed on only when more than 200 dp
                                // would still remain beside it.
                                AndroidUtilities.runOnUIThread(() -> setKeyboardHeight(actualHeight, true));
                            }
                        } else {
                            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(emptyViewHeight, MeasureSpec.EXACTLY));
                        }
                    }
                };
                // Only the sticker image remains, with no progress, title or subtitle.
                emptyView.showProgress(false);
                emptyView.title.setVisibility(View.GONE);
                emptyView.subtitle.setVisibility(View.GONE);
                return new RecyclerListView.Holder(emptyView) {
                };
            default:
                return new TextInfoHolder(new TextInfoCell(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 0:
                TextInfoHolder ht = (TextInfoHolder) holder;
                // Both section headers use view type 0, so the position decides which tip text
                // appears.
                String text = context.getResources().getString(position == itemTipExsiting ? R.string.ContactExistingTip : R.string.ContactPhonebookTip);
                ht.bind(text);
                break;
            case 1:
                LoadMoreHolder h = (LoadMoreHolder) holder;
                h.setLoadType(position == itemExistLoadMore ? 0 : 1);
                // The row stays in the list but is hidden when its section has five or fewer
                // contacts, or when the window already reaches the last one. With 12 contacts it
                // shows at index 4 and 9, and hides at 11.
                if (position == itemExistLoadMore && existingContacts.size() <= 5 || position == itemPhoneBookLoadMore && phoneBookContacts.size() <= 5
                    || (position == itemExistLoadMore && existingContacts.size() > 5 && indexExisting == existingContacts.size() - 1)
                    || (position == itemPhoneBookLoadMore && phoneBookContacts.size() > 5 && indexPhoneBook == phoneBookContacts.size() -1)) {
                    h.itemView.setVisibility(View.GONE);
                } else {
                    h.itemView.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                PhoneBookHolder p = (PhoneBookHolder) holder;
                // Existing contacts start at position 2, after the search row and their tip. With
                // no existing section, itemExistLoadMore is -1, so every contact row falls into
                // the phone-book branch.
                if (position < itemExistLoadMore) {
                    ContactsController.Contact c = existingContacts.get(position - 2);
                    // A row without a user, or whose user is not yet a contact, gets the "add"
                    // state (1). A contact already added gets state 0.
                    p.inviteUserCell.setButtonState(c.user == null || !c.user.contact ? 1 : 0);
                    p.bind(c);
                } else {
                    // Phone-book rows begin one after their tip, so the first one maps to index 0.
                    ContactsController.Contact c = phoneBookContacts.get(position - itemTipPhoneBook - 1);
                    p.inviteUserCell.setButtonState(2);
                    p.bind(c);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        // The positions are recalculated here, and the other methods depend on this call having
        // run after the latest change.
        updateItemIndex();
        // For example, 12 existing contacts (index 4) and 3 phone-book contacts (index 2) give the
        // search row at 0, tip 1, rows 2–6, load-more 7, tip 8, rows 9–11 and load-more 12, so the
        // count is 13. With both lists empty the count is 2: the search row and the placeholder.
        if (itemPhoneBookLoadMore > 0) {
            return itemPhoneBookLoadMore + 1;
        } else if (itemExistLoadMore > 0) {
            return itemExistLoadMore + 1;
        }
        return itemEmpty + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // These checks run in order, and any position that matches none of them is a contact row.
        if (position == itemSearch) {
            return -1;
        } else if (position == itemTipExsiting || position == itemTipPhoneBook) {
            return 0;
        } else if (position == itemExistLoadMore || position == itemPhoneBookLoadMore) {
            return 1;
        } else if (position == itemEmpty) {
            return 3;
        }
        return 2;
    }

    private void updateItemIndex() {
        itemSearch = 0;
        if (existingContacts == null || existingContacts.size() == 0) {
            itemTipExsiting = -1;
            itemExistLoadMore = -1;
        } else {
            itemTipExsiting = 1;
            // The tip is at 1, rows run from 2 to indexExisting + 2, and load-more comes right
            // after. With index 4 it lands at 7.
            itemExistLoadMore = 1 + indexExisting + 1 + 1;
        }

        if (phoneBookContacts == null || phoneBookContacts.size() == 0) {
            itemTipPhoneBook = -1;
            itemPhoneBookLoadMore = -1;
        } else if (itemExistLoadMore > 0) {
            // The phone-book section starts just after the existing section's load-more row.
            itemTipPhoneBook = itemExistLoadMore + 1;
            itemPhoneBookLoadMore = itemTipPhoneBook + indexPhoneBook + 1 + 1;
        } else {
            itemTipPhoneBook = 1;
            itemPhoneBookLoadMore = 1 + indexPhoneBook + 1 + 1;
        }

        // The placeholder appears only when neither section has any contacts.
        if (itemTipExsiting < 0 && itemTipPhoneBook < 0) {
            itemEmpty = 1;
        } else {
            itemEmpty = -1;
        }
    }

    /**
     * On an editor action, empty text closes the fragment. Otherwise both origin lists are
     * filtered, the visible lists are replaced, and the keyboard is hidden.
     */
    public class SearchHolder extends RecyclerView.ViewHolder {
        public EditText editText;

        public SearchHolder(View view) {
            super(view);
            editText = view.findViewById(R.id.edit_search_contacts);
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (v.getText() == null || v.getText().length() == 0) {
                    fragment.onBackPressed();
                } else {
                    List<ContactsController.Contact> existing = new ArrayList<>();
                    List<ContactsController.Contact> phoneBook = new ArrayList<>();
                   for (ContactsController.Contact contact : originExistingContacts) {
                       // Names are joined with no space and compared in lower case, so "annlee"
                       // matches Ann Lee but "ann lee" does not. Phone matching checks only the
                       // first number and keeps the case of the text.
                       if ((contact.first_name + contact.last_name).toLowerCase().contains(v.getText().toString().toLowerCase())
                               || (contact.phones != null && contact.phones.size() > 0 && contact.phones.get(0).contains(v.getText().toString()))) {
                           existing.add(contact);
                       }
                   }
                   for (ContactsController.Contact contact : originPhoneBookContacts) {
                       if ((contact.first_name + contact.last_name).toLowerCase().contains(v.getText().toString().toLowerCase())
                               || (contact.phones != null && contact.phones.size() > 0 && contact.phones.get(0).contains(v.getText().toString()))) {
                           phoneBook.add(contact);
                       }
                   }
                    // setData resets both windows to at most five rows for the filtered result.
                    AndroidUtilities.runOnUIThread(() -> {
                        setData(existing, phoneBook);
                    });
                    AndroidUtilities.hideKeyboard(v);
                    return true;
                }
                // This is reached only for empty text, so that action is reported as not consumed.
                return false;
            });
        }
    }

    private class TextInfoHolder extends RecyclerView.ViewHolder {

        private TextInfoCell textInfoCell;

        public TextInfoHolder(TextInfoCell itemView) {
            super(itemView);
            textInfoCell = itemView;
        }

        public void bind(String text) {
            textInfoCell.setText(text);
        }
    }

    private class LoadMoreHolder extends RecyclerView.ViewHolder {

        private int loadType;
        public LoadMoreHolder(View itemView) {
            super(itemView);
            // Each click widens the window by five rows, but never past the last contact. With 12
            // contacts the index goes 4, then 9, then 11.
            itemView.setOnClickListener(v -> {
                if (loadType == 0) {
                    if (indexExisting + 5 < existingContacts.size()) {
                        indexExisting += 5;
                    } else {
                        indexExisting = existingContacts.size() - 1;
                    }
                } else {
                    if (indexPhoneBook + 5 < phoneBookContacts.size()) {
                        indexPhoneBook += 5;
                    } else {
                        indexPhoneBook = phoneBookContacts.size() - 1;
                    }
                }
                // The widened section pushes later rows down, so every position is refreshed.
                PhoneBookAdapter.this.notifyDataSetChanged();
            });
        }
        // 0:existing  1:phonebook
        public void setLoadType(int type) {
            loadType = type;
        }
    }

    public class PhoneBookHolder extends RecyclerView.ViewHolder {

        private ContactsController.Contact contact;
        private InviteUserCell inviteUserCell;

        public PhoneBookHolder(InviteUserCell itemView) {
            super(itemView);
            inviteUserCell = itemView;
        }

        /**
         * The listener is replaced on each bind, so it always captures the contact and cell
         * currently shown.
         */
        public void bind(ContactsController.Contact contact) {
            this.contact = contact;
            inviteUserCell.setUser(contact, null);
            inviteUserCell.getInviteButton().setOnClickListener(v -> {
                // State 2 opens an SMS to the first phone number with the invite text. Rows
                // without a phone number do nothing.
                if (inviteUserCell.getInviteButtonState() == 2) {
                    if (contact.phones != null && contact.phones.size() > 0) {
                        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + contact.phones.get(0)));
                        intent.putExtra("sms_body", ContactsController.getInstance(UserConfig.selectedAccount).getInviteText(contact.imported));

                        MainEntranceHelper.getILaunchActivity().getActivity().startActivityForResult(intent, 500);
                    }
                } else if (inviteUserCell.getInviteButtonState() == 1) {
                    // State 1 imports the contact's name and first phone number through a contacts
                    // import request.
                    if (contact.phones != null && contact.phones.size() > 0) {
                        final TLRPC.TL_contacts_importContacts req = new TLRPC.TL_contacts_importContacts();
                        TLRPC.TL_inputPhoneContact c = new TLRPC.TL_inputPhoneContact();
                        c.first_name = contact.first_name;
                        c.last_name = contact.last_name;
                        c.phone = contact.phones.get(0);
                        req.contacts.add(c);
                        // The response is cast before the null check, so a failed request reaches
                        // the UI thread with respos null and goes to the error branch.
                        int reqId = ConnectionsManager.getInstance(UserConfig.selectedAccount).sendRequest(req, (response, error) -> {
                            final TLRPC.TL_contacts_importedContacts respos = (TLRPC.TL_contacts_importedContacts) response;
                            AndroidUtilities.runOnUIThread(() -> {
                                if (respos != null) {
                                    if (!respos.users.isEmpty()) {
                                        MessagesController.getInstance(UserConfig.selectedAccount).putUsers(respos.users, false);
                                        // Refreshing the contact's user here changes what the next
                                        // bind shows, because onBindViewHolder reads contact.user.
                                        contact.user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(respos.users.get(0).id);
                                        // Any origin entry for the same user id gets the refreshed
                                        // user, so later searches show it too.
                                        for (ContactsController.Contact ec : originExistingContacts) {
                                            if (ec.user != null && ec.user.id == contact.user.id) {
                                                ec.user = contact.user;
                                                break;
                                            }
                                        }
                                    }
                                    // Only this cell switches to "added". A later bind works the
                                    // state out again from contact.user.contact.
                                    inviteUserCell.setButtonState(0);
                                } else {
                                    AlertsCreator.processError(UserConfig.selectedAccount, error, fragment, req);
                                }
                            });
                        }, 2);
                        // This ties the pending request to the adapter's classGuid.
                        ConnectionsManager.getInstance(UserConfig.selectedAccount).bindRequestToGuid(reqId, classGuid);
                    }
                }
            });
        }
    }
}
