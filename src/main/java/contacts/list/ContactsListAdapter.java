/*
 * Feeds a sectioned RecyclerListView with the current account's contacts. In letter mode the rows
 * come from the ContactsController section maps. In sort types 2 and 3 they come from one flat
 * copy in onlineContacts, ordered by online status or by latest dialog date. Every sectioned
 * callback works out the same layout: mode 2 switches to the mutual-contact maps, and mode 0 or a
 * non-zero header type adds a leading section of three action rows plus a gray title row. The
 * per-section calls all read sectionsEmpty as getSectionCount last stored it. setSortType rebuilds
 * and re-sorts the data, and each sort path ends in notifyDataSetChanged.
 */
package contacts.list;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmerex.common.AutoSizeEtx;
import com.lanmerex.view.TextIconCell;
import app.ui2.LayoutParamsFactory;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.telegram.group.R;
import org.telegram.messenger.AccountInstance;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.Cells.DividerCell;
import org.telegram.ui.Cells.GraySectionCell;
import org.telegram.ui.Cells.LetterSectionCell;
import org.telegram.ui.Cells.ShadowSectionCell;
import org.telegram.ui.Cells.UserCell;
import org.telegram.ui.Components.CombinedDrawable;
import org.telegram.ui.Components.ContactsEmptyView;
import org.telegram.ui.Components.RecyclerListView;

/**
 * View types used across the adapter are 0 for a contact row, 1 for an icon text row, 2 for the
 * gray title, 3 for a divider and 4 for the empty placeholder. onCreateViewHolder builds a
 * ShadowSectionCell for any other type.
 */
public abstract class ContactsListAdapter extends RecyclerListView.SectionsAdapter{

    private Context context;
    /**
     * Maps a user id to the formatted date of that user's last dialog message.
     * sortContactsByLastChat fills it, and it is read only when binding rows under sort type 3.
     */
    private HashMap<Long, String> lastSeenTexts;
    /**
     * Copy of the account's contact list with the own user removed, built by setSortType. It stays
     * null until sort type 2 or 3 is first chosen, and only the branches for those sort types
     * dereference it.
     */
    private ArrayList<TLRPC.TL_contact> onlineContacts;
    private boolean disableCheckAnimation;
    /**
     * Only the key presence is used: a contact row is checked when its user id is a key here.
     * While this is null, binding leaves the cell's check state untouched.
     */
    private LongSparseArray<?> checkedIds;
    /**
     * Contacts whose user id is a key here are drawn at half opacity.
     */
    private LongSparseArray<?> disabledIds;
    /**
     * Sort types 0 and 1 show letter sections, titled "Contacts" and "SortedByName". Sort type 2
     * shows one list sorted by last seen, and sort type 3 one list sorted by last chat.
     */
    private int sortType;
    /**
     * True when there is nothing to list, meaning no letter sections or an empty onlineContacts.
     * Only getSectionCount writes it.
     */
    private boolean sectionsEmpty;
    private boolean sectionsDisabled;
    /**
     * Value 2 reads the mutual-contact maps instead of the full ones. Value 0 always adds the top
     * section, whatever the header type.
     */
    private int mode;
    private boolean compactMode;
    private boolean showPhoneBook;
    private boolean hasHeaderSection;
    /**
     * Captured once when the adapter is created, so a later account switch does not affect an
     * existing adapter.
     */
    private int currentAccount = UserConfig.selectedAccount;

    public ContactsListAdapter(Context _context, int _mode, boolean _showPhoneBook, LongSparseArray<?> _disabledIds, int _headerType){
        super();

        lastSeenTexts = new HashMap<>();

        context = _context;
        mode = _mode;
        showPhoneBook = _showPhoneBook;
        disabledIds = _disabledIds;
        // Header type 0 means no top section outside mode 0; any other value adds one.
        hasHeaderSection = _headerType != 0;
        compactMode = _headerType == 2;
    }

    /**
     * Turns each user into a comparable number: the own user gets the server time plus 50000, any
     * other user gets status.expires, and a null user or null status gets 0. Two positive values,
     * or two negative ones, compare in ascending order. A negative value sorts before a positive
     * one, and 0 sorts before any non-zero value. For example, expires values 100 and 200 return
     * -1, so 100 comes first.
     */
    private int compareUsersByStatus(TLRPC.User lhs, TLRPC.User rhs){
        int online1 = 0;
        int online2 = 0;
        int currentTime = ConnectionsManager.getInstance(currentAccount).getCurrentTime();
        if(lhs != null){
            if(lhs.self){
                online1 = currentTime + 50000;
            } else{
                online1 = lhs.status != null ? lhs.status.expires : 0;
            }
        }
        if(rhs != null){
            if(rhs.self){
                online2 = currentTime + 50000;
            } else{
                online2 = rhs.status != null ? rhs.status.expires : 0;
            }
        }

        if(online1 > 0 && online2 > 0){
            if(online1 > online2){
                return 1;
            } else if(online1 < online2){
                return -1;
            }
            return 0;
        } else if(online1 < 0 && online2 < 0){
            if(online1 > online2){
                return 1;
            } else if(online1 < online2){
                return -1;
            }
            return 0;
        } else if(online1 < 0 && online2 > 0 || online1 == 0 && online2 != 0){
            return -1;
        } else if(online2 < 0 && online1 > 0 || online2 == 0 && online1 != 0){
            return 1;
        }
        return 0;
    }

    /**
     * Sort type 3: orders onlineContacts by the date of each user's dialog and caches a readable
     * date per user for the status line. Entries in lastSeenTexts are added but never cleared, so
     * a user keeps a previous text until overwritten. With no dialogs this returns early: the list
     * stays in copy order but is still refreshed.
     */
    private void sortContactsByLastChat(){
        // Dialogs supply both the ranking and the date text, so the contact order depends entirely
        // on the list returned for folder 0.
        ArrayList<TLRPC.Dialog> dialogs;
        MessagesController messagesController = AccountInstance.getInstance(currentAccount)
                .getMessagesController();
        dialogs = messagesController.getDialogs(0);

        // check if list is empty
        if(dialogs == null || dialogs.size() == 0){
            notifyDataSetChanged();
            return;
        }

        // sorting with dialogs
        Collections.sort(dialogs,
                (tl_dialog, tl_dialog1) -> compareDialogsByDate(tl_dialog,
                        tl_dialog1));

        // sorting of contacts
        HashMap<Long, Integer> checkHasDialog = new HashMap<>();
        // Only dialog ids greater than zero are ranked. Those ids are matched against contact
        // user_id values below. For example, the newest such dialog with id 42 stores rank 0 for
        // key 42 together with its formatted date.
        for(int i = 0; i < dialogs.size(); i++){
            if(dialogs.get(i).id > 0){
                checkHasDialog.put(dialogs.get(i).id, i);
                lastSeenTexts.put(dialogs.get(i).id,
                        formatLastSeen(dialogs.get(i).last_message_date));
            }

        }
        // Contacts that have a ranked dialog come first, in dialog order. The rest follow and are
        // ordered among themselves by compareUsersByStatus.
        Collections.sort(onlineContacts,
                (contact1,
                        contact2) -> compareContactsByRank(checkHasDialog,
                        messagesController,
                        contact1,
                        contact2));
        notifyDataSetChanged();
    }

    /**
     * Three action rows: add contact, mark user and recent calls.
     */
    private int getTopRowCount(){
        return 3;
    }

    /**
     * One extra row after the action rows holds the gray title cell, so section 0 has 4 rows, and
     * its row 3 is the title.
     */
    private int getTopSectionCount(){
        return getTopRowCount() + 1;
    }

    /**
     * Height reserved for the top section: 30 for the title plus 56 for each action row, giving
     * dp(198) with three rows. The empty placeholder subtracts it in mode 0.
     */
    private int getHeaderHeight(){
        return AutoSizeEtx.dp(30 + getTopRowCount() * 56);
    }

    // for sortContactsByLastChat()
    private static int compareDialogsByDate(TLRPC.Dialog lhs, TLRPC.Dialog rhs){
        if(lhs == null || rhs == null){
            return 0;
        }
        return rhs.last_message_date - lhs.last_message_date;
    }

    /**
     * ranks maps user id to dialog position. A contact with a rank always sorts before one
     * without. Two ranked contacts compare by rank, so ranks 0 and 3 give -3 and rank 0 comes
     * first. Two unranked contacts fall back to status order.
     */
    private int compareContactsByRank(HashMap<Long, Integer> ranks,
            MessagesController msgController, TLRPC.TL_contact lhs,
            TLRPC.TL_contact rhs){
        if(lhs == null || rhs == null){
            return 0;
        }

        Integer rank1 = ranks.get(lhs.user_id);
        Integer rank2 = ranks.get(rhs.user_id);
        if(rank1 == null && rank2 == null){
            return compareUsersByStatus(msgController.getUser(lhs.user_id),
                    msgController.getUser(rhs.user_id));
        } else if(rank1 == null){
            return 1;
        } else if(rank2 == null){
            return -1;
        }

        return (rank1 - rank2);
    }

    /**
     * last_message_date is in seconds. It is widened to long before multiplying by 1000, because
     * values around 1.7e9 seconds would overflow int as milliseconds.
     */
    private String formatLastSeen(int last_message_date){
        Date last_seen = new Date((long) last_message_date * 1000);
        Calendar msg_time = Calendar.getInstance(
                LocaleController.getInstance().getCurrentLocale());
        msg_time.setTime(last_seen);

        Date current_time = new Date(System.currentTimeMillis());
        Calendar curr_time = Calendar.getInstance(
                LocaleController.getInstance().getCurrentLocale());
        curr_time.setTime(current_time);

        // Same year and same day of year: only the time of day is shown.
        if(curr_time.get(Calendar.YEAR) == msg_time.get(Calendar.YEAR)
                && curr_time.get(Calendar.DAY_OF_YEAR) == msg_time.get(
                Calendar.DAY_OF_YEAR)){
            // HH is the 24-hour clock (00–23).
            SimpleDateFormat localDateFormat = new SimpleDateFormat("HH:mm");
            return localDateFormat.format(last_seen);
        }

        // Exactly one day earlier in the same year gives the localized "Yesterday" plus a time.
        // The "hh" pattern is the 12-hour clock with no AM/PM marker. A message from Dec 31 viewed
        // on Jan 1 has different years, so it falls through to the full date.
        if(curr_time.get(Calendar.YEAR) == msg_time.get(Calendar.YEAR)
                && curr_time.get(Calendar.DAY_OF_YEAR) - msg_time.get(
                Calendar.DAY_OF_YEAR) == 1){
            return LocaleController.getString("Yesterday",
                    R.string.Yesterday) + " " + new SimpleDateFormat(
                    "hh:mm").format(last_seen);
        }

        // Earlier in the current year shows month and day; any other year shows the full
        // yyyy-MM-dd date.
        if(curr_time.get(Calendar.YEAR) == msg_time.get(Calendar.YEAR)){
            SimpleDateFormat localDateFormat = new SimpleDateFormat("MM-dd");
            return localDateFormat.format(last_seen);
        }

        SimpleDateFormat localDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return localDateFormat.format(last_seen);
    }

    @Override
    public int getCountForSection(int section) {
        HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = mode == 2
                ? ContactsController.getInstance(currentAccount).usersMutualSectionsDict
                : ContactsController.getInstance(currentAccount).usersSectionsDict;
        ArrayList<String> sortedSectionsArray = mode == 2
                ? ContactsController.getInstance(currentAccount).sortedUsersMutualSectionsArray
                : ContactsController.getInstance(currentAccount).sortedUsersSectionsArray;

        // Without a top section, section indexes map straight onto letters. An empty list shows a
        // single placeholder row.
        if(mode != 0 && !hasHeaderSection){
            if(sectionsEmpty){
                return 1;
            }
            if(section < sortedSectionsArray.size()){
                int contacts_section = usersSectionsDict.get(
                        sortedSectionsArray.get(section)).size();
                if(section != sortedSectionsArray.size() - 1 || showPhoneBook){
                    contacts_section++;
                }
                return contacts_section;
            }
        } else {
            // With a top section, section 0 holds the action rows and title, and every later index
            // is shifted down by one.
            if(section == 0){
                return getTopSectionCount();
            } else {
                if(sectionsEmpty){
                    return 1;
                }
                if(sortType == 2 || sortType == 3){
                    if(section == 1){
                        // The flat list gets one divider row after its contacts. The 0 branch is
                        // reached only if onlineContacts became empty after getSectionCount last
                        // ran, because otherwise sectionsEmpty already returned 1.
                        return onlineContacts.isEmpty() ? 0
                                : onlineContacts.size() + 1;
                    }
                } else {
                    section--;
                    if(section < sortedSectionsArray.size()){
                        int contacts_section = usersSectionsDict.get(
                                sortedSectionsArray.get(section)).size();
                        if(section != sortedSectionsArray.size() - 1
                                || showPhoneBook){
                            contacts_section++;
                        }
                        return contacts_section;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int section, int position) {
        HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = mode == 2
                ? ContactsController.getInstance(currentAccount).usersMutualSectionsDict
                : ContactsController.getInstance(currentAccount).usersSectionsDict;
        ArrayList<String> sortedSectionsArray = mode == 2
                ? ContactsController.getInstance(currentAccount).sortedUsersMutualSectionsArray
                : ContactsController.getInstance(currentAccount).sortedUsersSectionsArray;

        if(mode != 0 && !hasHeaderSection){
            if(section < sortedSectionsArray.size()){
                ArrayList<TLRPC.TL_contact> arr = usersSectionsDict.get(
                        sortedSectionsArray.get(section));
                if(position < arr.size()){
                    return MessagesController.getInstance(currentAccount).getUser(
                            arr.get(position).user_id);
                }
            }
        } else {
            if(section == 0){
                return null;
            } else if(sortType == 2 || sortType == 3){
                if(section == 1){
                    if(position < onlineContacts.size()){
                        return MessagesController.getInstance(currentAccount)
                                .getUser(onlineContacts.get(position).user_id);
                    } else {
                        // Setting -1 marks a row past the contacts, such as the divider, so the
                        // phone-book lookup below skips it.
                        position = -1;
                    }
                }
            } else {
                section--;
                if(section < sortedSectionsArray.size()){
                    ArrayList<TLRPC.TL_contact> arr = usersSectionsDict.get(
                            sortedSectionsArray.get(section));
                    if(position < arr.size()){
                        return MessagesController.getInstance(currentAccount)
                                .getUser(arr.get(position).user_id);
                    } else {
                        position = -1;
                    }
                }
            }
            // Only rows whose position was not reset reach the phone-book lookup with a real
            // index, such as sections beyond the letter list. They index phoneBookContacts
            // directly by row position.
            if(showPhoneBook){
                if(position >= 0 && position < ContactsController.getInstance(
                        currentAccount).phoneBookContacts.size()){
                    return ContactsController.getInstance(
                            currentAccount).phoneBookContacts.get(position);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemViewType(int section, int position) {
        HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = mode == 2
                ? ContactsController.getInstance(currentAccount).usersMutualSectionsDict
                : ContactsController.getInstance(currentAccount).usersSectionsDict;
        ArrayList<String> sortedSectionsArray = mode == 2
                ? ContactsController.getInstance(currentAccount).sortedUsersMutualSectionsArray
                : ContactsController.getInstance(currentAccount).sortedUsersSectionsArray;

        // In the layout without a top section, the section index is used directly as a letter
        // index.
        if(mode != 0 && !hasHeaderSection){
            if(sectionsEmpty){
                return 4;
            }
            int count = usersSectionsDict.get(
                    sortedSectionsArray.get(section)).size();
            if(position >= count){
                return 3;
            }
            return 0;
        } else {
            if(section == 0){
                if(position == getTopRowCount()){
                    return 2;
                }
                return 1;
            } else {
                if(sectionsEmpty){
                    return 4;
                }
                int count;
                int localSection;
                if(sortType == 2 || sortType == 3){
                    // With a flat list, any section other than 1 (outside the top section) is
                    // treated as a plain text row.
                    if(section != 1){
                        return 1;
                    }
                    count = onlineContacts.size();
                    localSection = 0;
                } else {
                    localSection = section - 1;
                    // A section past the letter list is treated as a plain text row.
                    if(localSection >= sortedSectionsArray.size()){
                        return 1;
                    }
                    count = usersSectionsDict.get(
                            sortedSectionsArray.get(localSection)).size();
                }
                if(position >= count){
                    return 3;
                } else {
                    return 0;
                }
            }
        }
    }

    @Override
    public String getLetter(int position) {
        if(sortType == 2 || sortType == 3 || sectionsEmpty){
            return null;
        }

        ArrayList<String> sortedSectionsArray = mode == 2
                ? ContactsController.getInstance(currentAccount).sortedUsersMutualSectionsArray
                : ContactsController.getInstance(currentAccount).sortedUsersSectionsArray;

        int section = getSectionForPosition(position);
        // A position that maps to no section shows the last letter.
        if(section == -1){
            section = sortedSectionsArray.size() - 1;
        }

        if(mode != 0 && !hasHeaderSection){
            if(section >= 0 && section < sortedSectionsArray.size()){
                return sortedSectionsArray.get(section);
            }
        } else {
            // With a top section, section 0 has no letter and section n shows letter n-1.
            if(section > 0 && section <= sortedSectionsArray.size()){
                return sortedSectionsArray.get(section - 1);
            }
        }
        return null;
    }

    @Override
    public void getPositionForScrollProgress(RecyclerListView list,
            float progress, int[] position) {
        // Maps scrollbar progress linearly over all items. For example, 200 items at progress 0.25
        // jump to item 50 with a pixel offset of 0.
        position[0] = (int) (getItemCount() * progress);
        position[1] = 0;
    }

    /**
     * This also recomputes sectionsEmpty. getCountForSection, getItemViewType, getLetter and
     * isEnabled read that flag as last set here. With sort 2/3 there is a single contact section;
     * otherwise there is one section per letter, and at least one placeholder section when there
     * are none. Mode 0 or a header section adds one section for the top block.
     */
    @Override
    public int getSectionCount() {
        // Reset first, so a list that has refilled clears the empty state on the next count.
        sectionsEmpty = false;
        int count;
        if(sortType == 2 || sortType == 3){
            sectionsEmpty = onlineContacts.isEmpty();
            count = 1;
        } else {
            ArrayList<String> sortedSectionsArray = mode == 2
                    ? ContactsController.getInstance(
                    currentAccount).sortedUsersMutualSectionsArray
                    : ContactsController.getInstance(
                            currentAccount).sortedUsersSectionsArray;
            count = sortedSectionsArray.size();
            if(count == 0){
                sectionsEmpty = true;
                count = 1;
            }
        }
        // Worked counts: mode 0 with 5 letters gives 6 sections, and mode 1 with a header type
        // under sort 2 gives 2.
        if(mode == 0){
            count++;
        }
        if(hasHeaderSection && mode != 0){
            count++;
        }
        return count;
    }

    @Override
    public View getSectionHeaderView(int section, View view) {
        HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = mode == 2
                ? ContactsController.getInstance(currentAccount).usersMutualSectionsDict
                : ContactsController.getInstance(currentAccount).usersSectionsDict;
        ArrayList<String> sortedSectionsArray = mode == 2
                ? ContactsController.getInstance(currentAccount).sortedUsersMutualSectionsArray
                : ContactsController.getInstance(currentAccount).sortedUsersSectionsArray;

        if(view == null){
            view = new LetterSectionCell(context);
        }
        LetterSectionCell headerView = (LetterSectionCell) view;
        if(sortType == 2 || sortType == 3 || sectionsDisabled
                || sectionsEmpty){
            headerView.setLetter("");
        } else {
            if(mode != 0 && !hasHeaderSection){
                if(section < sortedSectionsArray.size()){
                    headerView.setLetter(sortedSectionsArray.get(section));
                } else {
                    headerView.setLetter("");
                }
            } else {
                if(section == 0){
                    headerView.setLetter("");
                } else {
                    section--;
                    if(section < sortedSectionsArray.size()){
                        headerView.setLetter(sortedSectionsArray.get(section));
                    } else {
                        headerView.setLetter("");
                    }
                }
            }
        }
        return view;
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder, int section,
            int row) {
        HashMap<String, ArrayList<TLRPC.TL_contact>> usersSectionsDict = mode == 2
                ? ContactsController.getInstance(currentAccount).usersMutualSectionsDict
                : ContactsController.getInstance(currentAccount).usersSectionsDict;
        ArrayList<String> sortedSectionsArray = mode == 2
                ? ContactsController.getInstance(currentAccount).sortedUsersMutualSectionsArray
                : ContactsController.getInstance(currentAccount).sortedUsersSectionsArray;

        // Only the placeholder in section 1 is disabled. Without a top section the placeholder
        // sits in section 0, so it stays enabled there.
        return !(section == 1 && sectionsEmpty);
    }

    @Override
    public void onBindViewHolder(int section, int position,
            RecyclerView.ViewHolder holder) {
        switch(holder.getItemViewType()){
            case 0:
                UserCell userCell = (UserCell) holder.itemView;
                // Rows get the narrow padding of 6 when no letters are shown (flat sorts or
                // disabled sections) and 52 otherwise.
                userCell.setAvatarPadding(
                        sortType == 2 || sortType == 3 || sectionsDisabled
                                ? 6 : 52);
                long userId;
                if(sortType == 2 || sortType == 3){
                    userId = onlineContacts.get(position).user_id;
                } else {
                    // The letter index is the section minus one whenever a top section exists,
                    // which is the same offset getSectionCount adds.
                    ArrayList<TLRPC.TL_contact> arr = (mode == 2
                            ? ContactsController.getInstance(
                                    currentAccount).usersMutualSectionsDict
                            : ContactsController.getInstance(
                                    currentAccount).usersSectionsDict)
                            .get((mode == 2
                                    ? ContactsController.getInstance(
                                            currentAccount).sortedUsersMutualSectionsArray
                                    : ContactsController.getInstance(
                                            currentAccount).sortedUsersSectionsArray)
                                    .get(section
                                            - (mode == 0 || hasHeaderSection ? 1
                                            : 0)));
                    userId = arr.get(position).user_id;
                }
                TLRPC.User user = MessagesController.getInstance(currentAccount).getUser(
                        userId);
                String status = null;
                // Sort 3 shows the cached last-message date, or a fixed text for contacts with no
                // ranked dialog. Other sorts pass a null status.
                if(sortType == 3){
                    status = lastSeenTexts.containsKey(userId) ? lastSeenTexts.get(
                            userId)
                            : LocaleController.getString(
                                    R.string.no_message_tip);
                }
                userCell.setData(user, null, status, 0,
                        sortType == 2 || sortType == 3);
                if(checkedIds != null){
                    userCell.setChecked(checkedIds.indexOfKey(user.id) >= 0,
                            !disableCheckAnimation);
                }
                if(disabledIds != null){
                    // Both branches set alpha because cells are recycled: a cell dimmed for a
                    // disabled user must be restored when it is bound to an enabled one.
                    if(disabledIds.indexOfKey(user.id) >= 0){
                        userCell.setAlpha(0.5f);
                    } else {
                        userCell.setAlpha(1.0f);
                    }
                }
                break;
            case 1:
                TextIconCell textCell = (TextIconCell) holder.itemView;
                // Section 0 rows 0 to 2 are the fixed actions, and each one gets the same sizing
                // applied below.
                if(section == 0){
                    if(position == 0){
                        textCell.setTextAndIcon(
                                LocaleController.getString(
                                        R.string.AddContactTitle),
                                R.drawable.ic_contact_add_contact, true);
                    } else if(position == 1){
                        textCell.setTextAndIcon(
                                LocaleController.getString(R.string.mark_user),
                                R.drawable.ic_contact_mark_user, true);
                    } else if(position == 2){
                        textCell.setTextAndIcon(
                                LocaleController.getString(
                                        R.string.VoipChatRecentCalls),
                                R.drawable.ic_contact_call_log, false);
                    }
                    textCell.setDefaultHeight(56f);
                    textCell.setLeftIconSize(40f);
                    textCell.setLeftTextSize(16f);
                    textCell.setDivideLineToRight(66f);
                    textCell.setRightIcon(false, 0);
                } else {
                    // Rows outside the top section show a phone-book contact at this position. The
                    // name is both parts joined by a space, or whichever single part is not null.
                    ContactsController.Contact contact = ContactsController.getInstance(
                            currentAccount).phoneBookContacts.get(position);
                    if(contact.first_name != null
                            && contact.last_name != null){
                        textCell.setText(
                                contact.first_name + " " + contact.last_name,
                                false);
                    } else if(contact.first_name != null
                            && contact.last_name == null){
                        textCell.setText(contact.first_name, false);
                    } else {
                        textCell.setText(contact.last_name, false);
                    }
                }
                break;
            case 2:
                GraySectionCell graySectionCell = (GraySectionCell) holder.itemView;
                // The title text follows the current sort type. A sort type outside 0 to 3 leaves
                // the cell's previous text.
                if(sortType == 0){
                    graySectionCell.setText(
                            LocaleController.getString("Contacts",
                                    R.string.Contacts));
                } else if(sortType == 1){
                    graySectionCell.setText(
                            LocaleController.getString("SortedByName",
                                    R.string.SortedByName));
                } else if(sortType == 2){
                    graySectionCell.setText(
                            LocaleController.getString("SortedByLastSeen",
                                    R.string.SortedByLastSeen));
                } else if(sortType == 3){
                    graySectionCell.setText(
                            LocaleController.getString("SortedByLastChat",
                                    R.string.SortedByLastChat));
                }
                break;
            // Divider rows have no data to bind.
            case 3:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch(viewType){
            case 0:
                view = new UserCell(context, 58, 1, false);
                break;
            case 1:
                view = new TextIconCell(context);
                break;
            case 2:
                view = new GraySectionCell(context);
                break;
            case 3:
                view = new DividerCell(context);
                float height = 8.0f;
                // Horizontal padding is mirrored for right-to-left layouts: 72 on the leading side
                // and 28 on the trailing side, with 8 above and below.
                view.setPadding(
                        AutoSizeEtx.dp(LocaleController.isRTL ? 28.0f : 72.0f),
                        AutoSizeEtx.dp(height), AutoSizeEtx.dp(
                                LocaleController.isRTL ? 72.0f : 28.0f),
                        AutoSizeEtx.dp(height));
                // Divider cells are created hidden, so a divider row takes up no space.
                view.setVisibility(View.GONE);
                break;
            case 4:
                FrameLayout contactsEmptyView = new FrameLayout(context) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec,
                            int heightMeasureSpec) {
                        // The height comes from the measure spec, then the parent's measured
                        // height, then the screen height minus the action bar and status bar.
                        int viewHeight = MeasureSpec.getSize(
                                heightMeasureSpec);
                        if(viewHeight == 0){
                            viewHeight = parent.getMeasuredHeight();
                        }
                        if(viewHeight == 0){
                            viewHeight =
                                    AndroidUtilities.displaySize.y - ActionBar
                                            .getCurrentActionBarHeight()
                                            - AndroidUtilities.statusBarHeight;
                        }
                        // In mode 0 the header rows sit above the placeholder, so their height is
                        // subtracted. For example, a 1000-pixel viewport with a 400-pixel header
                        // leaves 600 pixels, and a header taller than the viewport gives 0.
                        int height =
                                mode != 0 ? 0 : getHeaderHeight();
                        if(height < viewHeight){
                            height = viewHeight - height;
                        } else {
                            height = 0;
                        }
                        super.onMeasure(
                                MeasureSpec.makeMeasureSpec(
                                        MeasureSpec.getSize(
                                                widthMeasureSpec),
                                        MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height,
                                        MeasureSpec.EXACTLY));
                    }
                };
                ContactsEmptyView contactsEmpty = new ContactsEmptyView(
                        context);
                // The empty-state view is centered inside the frame, which takes the full width
                // and the height computed above.
                contactsEmptyView.addView(contactsEmpty,
                        LayoutParamsFactory.createFrame(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                Gravity.CENTER));
                view = contactsEmptyView;
                break;
            default:
                view = new ShadowSectionCell(context);
                Drawable drawable = Theme.getThemedDrawableByKey(context,
                        R.drawable.greydivider,
                        Theme.key_windowBackgroundGrayShadow);
                CombinedDrawable combinedDrawable = new CombinedDrawable(
                        new ColorDrawable(
                                Theme.getColor(Theme.key_windowBackgroundGray)),
                        drawable);
                combinedDrawable.setFullsize(true);
                view.setBackgroundDrawable(combinedDrawable);
                break;
        }
        return new RecyclerListView.Holder(view);
    }

    public void setDisableSections(boolean value) {
        sectionsDisabled = value;
    }

    /**
     * Sort types 2 and 3 copy the contact list only when no copy exists yet or reload is true.
     * Later calls re-sort the existing copy. Any other type just redraws from the section maps.
     */
    public void setSortType(int type, boolean reload) {
        sortType = type;
        if(sortType == 2){
            if(onlineContacts == null || reload){
                onlineContacts = new ArrayList<>(
                        ContactsController.getInstance(
                                currentAccount).contacts);
                long selfId = UserConfig.getInstance(
                        currentAccount).clientUserId;
                // Removes the first entry whose user_id equals the own user id, then stops
                // scanning, so removing during the loop does not skip entries.
                for(int a = 0, size = onlineContacts.size(); a < size; a++){
                    if(onlineContacts.get(a).user_id == selfId){
                        onlineContacts.remove(a);
                        break;
                    }
                }
            }
            sortOnlineContacts();
        } else if(sortType == 3){
            if(onlineContacts == null || reload){
                onlineContacts = new ArrayList<>(
                        ContactsController.getInstance(
                                currentAccount).contacts);
                long selfId = UserConfig.getInstance(
                        currentAccount).clientUserId;
                for(int a = 0, size = onlineContacts.size(); a < size; a++){
                    if(onlineContacts.get(a).user_id == selfId){
                        onlineContacts.remove(a);
                        break;
                    }
                }
            }
            sortContactsByLastChat();
        } else {
            notifyDataSetChanged();
        }
    }

    public void sortOnlineContacts() {
        // Does nothing before setSortType has built the list for sort 2 or 3.
        if(onlineContacts == null){
            return;
        }
        try{
            ConnectionsManager.getInstance(
                    currentAccount).getCurrentTime();
            MessagesController messagesController = MessagesController.getInstance(
                    currentAccount);
            // The comparator fetches users from MessagesController on every comparison, so the
            // order reflects status values at sort time.
            Collections.sort(onlineContacts,
                    (contact1,
                            contact2) -> compareContactsByStatus(
                            messagesController, contact1,
                            contact2));
            notifyDataSetChanged();
        } catch(Exception e){
            FileLog.e(e);
        }
    }

    /**
     * The arguments are swapped before calling compareUsersByStatus, which reverses its order. The
     * own user and later expiry values come first, positive values precede negative ones, and
     * users with a value of 0 go last. For example, expires 100 and 200 put the 200 user first.
     */
    private int compareContactsByStatus(MessagesController msgController,
            TLRPC.TL_contact lhs, TLRPC.TL_contact rhs){
        // sort by now contacts status
        TLRPC.User lhsUser = msgController.getUser(lhs.user_id);
        TLRPC.User rhsUser = msgController.getUser(rhs.user_id);
        return compareUsersByStatus(rhsUser, lhsUser);
    }
}
