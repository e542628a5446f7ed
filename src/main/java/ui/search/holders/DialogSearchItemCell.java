/*
 * Fills one search-result row: a DialogCell2 gets a title and a status line, with the parts that
 * match the current query coloured. bindSearchItem turns the result's searchObject into a user,
 * chat or encrypted chat, then picks one of five bind methods by searchType. Each bind method
 * reads the query from mDomainContext, which it treats as a SearchCallbacks. It builds the spanned
 * texts and passes them to cell.setData. Only after that does it call setChecked with isSelected2
 * for cell.getDialogId(), since the dialog id is known only once setData has run.
 */
package ui.search.holders;

import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;

import java.util.List;

import ui.span.ColorResSpan;

import cells.DialogCell2;

import app.ui2.SkinViewHelper;

import app.search.dialogs.SearchCallbacks;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.SearchExt.SearchExtHelper;

/**
 * Wraps exactly one DialogCell2. Every bind method casts mDomainContext to SearchCallbacks, so
 * binding throws ClassCastException if the holder's domain context is anything else.
 */
public class DialogSearchItemCell extends BaseViewHolder {
    public final DialogCell2 cell;

    public DialogSearchItemCell(DialogCell2 itemView) {
        super(itemView);
        this.cell = itemView;
        // Search mode is switched on once here, for the life of the holder, rather than on each
        // bind.
        this.cell.searchMode = true;
        // The skin callback sets the row background again from the colour resource, so the cell
        // follows skin changes without being rebound.
        SkinViewHelper.INSTANCE.attachSkinSupport(this.cell, () -> {
            this.cell.setBackgroundColor(ContextCompat.getColor(this.cell.getContext(), R.color.windowBackgroundWhite));
        });
    }

    public final void bindChatItem(SearchExtHelper.DialogSearchItem item, TLRPC.Chat chat) {

        final SearchCallbacks cb = (SearchCallbacks) this.mDomainContext;
        // query[0] is changed below when a leading '@' is stripped. So the title search uses the
        // raw query and the username search uses the stripped one.
        String[] query = {cb.getQuery()};

        String username = ChatObject.getPublicUsername(chat);
        CharSequence nameEx = username;
        CharSequence statusEx = null;
        SpannableStringBuilder titleEx = null;
        // With an empty query, titleEx stays null and no username line is built. The status then
        // holds only the count, or stays null if the count is zero.
        if (!TextUtils.isEmpty(query[0])) {
            if (chat.title != null) {
                int idx = AndroidUtilities.indexOfIgnoreCase(chat.title, query[0]);
                // Only the first case-insensitive match is coloured. If the title has no match,
                // titleEx stays null and setData gets null as the title.
                if (idx != -1) {
                    titleEx = new SpannableStringBuilder(chat.title);
                    titleEx.setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), idx, idx + query[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }


            if (nameEx != null) {
                // Stripping '@' lets a query such as "@abc" match the bare username "abc".
                if (query[0].startsWith("@")) {
                    query[0] = query[0].substring(1);
                }
                statusEx = nameEx;
                try {
                    final SpannableStringBuilder username2 = new SpannableStringBuilder();
                    username2.append("@").append(nameEx);
                    // The index is found in the bare username but applied to the text with '@' in
                    // front, so it shifts by one. For username "newsbot" and query "bot", the
                    // index is 4 and the span covers 5..8 of "@newsbot".
                    int usernameFounded = AndroidUtilities.indexOfIgnoreCase(username, query[0]);
                    if (usernameFounded != -1) {
                        int start;
                        int end;
                        // For query "news" the index is 0. The span then covers 0..5 and takes in
                        // the '@' as well.
                        if (usernameFounded == 0) {
                            // a match at the start also covers the leading '@'
                            start = 0;
                            end = query[0].length() + 1;
                        } else {
                            start = usernameFounded + 1;
                            end = usernameFounded + 1 + query[0].length();
                        }
                        username2.setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    statusEx = username2;
                } catch (Throwable e) {
                    FileLog.e(e);
                }
            }
        }
        // Broadcast channels that are not megagroups show a "Subscribers" plural; every other chat
        // shows "Members". A zero count adds nothing.
        if (chat.participants_count != 0) {
            String count;
            if (ChatObject.isChannel(chat) && !chat.megagroup) {
                count = LocaleController.formatPluralStringComma("Subscribers", chat.participants_count, ' ');
            } else {
                count = LocaleController.formatPluralStringComma("Members", chat.participants_count, ' ');
            }
            // When the username line was built, the count is appended to the same builder so its
            // colour span is kept. A plain non-empty status is joined with TextUtils.concat, and
            // an empty one is replaced by the count.
            if (statusEx instanceof SpannableStringBuilder) {
                ((SpannableStringBuilder) statusEx).append(", ").append(count);
            } else if (!TextUtils.isEmpty(statusEx)) {
                statusEx = TextUtils.concat(statusEx, ", ", count);
            } else {
                statusEx = count;
            }
        }

        cell.setData(chat, null, titleEx, statusEx, false, false);
        cell.setChecked(cb.isSelected2(cell.getDialogId()), false);
    }

    /**
     * Builds a user row. matchOriginType tells which field matched: 1 is the description, 2 is the
     * phone, and any other value is the name. The user's online status always goes on the status
     * line.
     */
    public final void bindUserItem(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat) {
        final SearchCallbacks cb = (SearchCallbacks) this.mDomainContext;
        String[] query = {cb.getQuery()};

        CharSequence nameEx = item.searchName;

        // One-element array that formatUserStatus fills with the online flag.
        boolean[] isOnline = new boolean[1];


        CharSequence statusEx;

        switch (item.matchOriginType) {
            // Name match: the first match in searchName is coloured, and a null name is shown as
            // an empty string. The status line becomes "description, status" when a description
            // exists.
            default: {
                String name = item.searchName;
                if (name == null) {
                    name = "";
                }
                SpannableString span = new SpannableString(name);
                int idx = AndroidUtilities.indexOfIgnoreCase(name, query[0]);
                if (idx >= 0) {
                    span.setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), idx, idx + query[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                statusEx = new SpannableStringBuilder(LocaleController.formatUserStatus(UserConfig.selectedAccount, user, isOnline));
                // The online colour covers the status text as it is at this point. Text later
                // inserted at index 0 does not take on this exclusive span, so only the status
                // stays blue.
                if (isOnline[0]) {
                    ((SpannableStringBuilder) statusEx).setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteBlueText3), 0, statusEx.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(item.searchDescription)) {
                    ((SpannableStringBuilder) statusEx).insert(0, item.searchDescription + ", ");
                }
                nameEx = span;
                break;
            }

            case 1:
                statusEx = new SpannableStringBuilder(LocaleController.formatUserStatus(UserConfig.selectedAccount, user, isOnline));
                if (isOnline[0]) {
                    ((SpannableStringBuilder) statusEx).setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteBlueText3), 0, statusEx.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (!TextUtils.isEmpty(item.searchDescription)) {

                    // The index is found in the description on its own. The description is then
                    // inserted at index 0, so the same offsets still apply. For description "likes
                    // chess" and query "chess", the index is 6 and the span covers 6..11.
                    int idx2 = AndroidUtilities.indexOfIgnoreCase(item.searchDescription, query[0]);

                    ((SpannableStringBuilder) statusEx).insert(0, item.searchDescription + ", ");
                    if (idx2 != -1) {
                        ((SpannableStringBuilder) statusEx).setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), idx2, idx2 + query[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;

            case 2: {
                statusEx = new SpannableStringBuilder(LocaleController.formatUserStatus(UserConfig.selectedAccount, user, isOnline));

                if (isOnline[0]) {
                    ((SpannableStringBuilder) statusEx).setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteBlueText3), 0, statusEx.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                if (!TextUtils.isEmpty(user.phone)) {

                    // The phone is shown with a '+' prefix and a trailing ", ", then put before
                    // the status text.
                    String phone = "+" + user.phone + ", ";
                    int idx2 = AndroidUtilities.indexOfIgnoreCase(user.phone, query[0]);

                    ((SpannableStringBuilder) statusEx).insert(0, phone);
                    // The match is searched in the phone without '+', so both ends shift by one.
                    // For phone "15551234" and query "555", the index is 1 and the span covers
                    // 2..5 of "+15551234, ...".
                    if (idx2 >= 0) {
                        // the phone is shown after a leading '+'
                        ((SpannableStringBuilder) statusEx).setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), idx2 + 1, idx2 + 1 + query[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            }
        }

        // This check runs after the switch, so for the account's own user it replaces whatever was
        // built. The row shows "Saved Messages" with no status, and setData is told it is a
        // saved-messages row.
        boolean isSavedMessages = false;
        if (user != null && user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
            nameEx = LocaleController.getString("SavedMessages", R.string.SavedMessages);
            statusEx = null;
            isSavedMessages = true;
        }

        cell.setData(user, encryptedChat, nameEx, statusEx, false, isSavedMessages);
        cell.setChecked(cb.isSelected2(cell.getDialogId()), false);
    }

    /**
     * Builds a row from searchName and searchDescription. Case 0 colours the name and leaves the
     * status empty. Case 1 colours the description on the status line and leaves the name plain.
     * Any other value shows both as plain text.
     */
    public final void bindNameDescriptionItem(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat) {
        final String[] query = {((SearchCallbacks) this.mDomainContext).getQuery()};

        CharSequence nameEx;
        CharSequence statusEx = null;
        switch (item.matchOriginType) {

            default:
                String name = item.searchName;
                String desc = item.searchDescription;
                nameEx = name;
                statusEx = desc;
                break;
            case 0: {
                SpannableString span = new SpannableString(item.searchName != null ? item.searchName : "");
                if (item.searchName != null) {
                    int idx2 = AndroidUtilities.indexOfIgnoreCase(item.searchName, query[0]);
                    if (idx2 >= 0) {
                        span.setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), idx2, idx2 + query[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                // The status is set to an empty string rather than null, so the row shows the name
                // with a blank second line.
                statusEx = "";
                nameEx = item.searchName != null ? span : null;
                break;
            }
            case 1: {
                SpannableString span = new SpannableString(item.searchDescription != null ? item.searchDescription : "");
                if (item.searchDescription != null) {
                    int idx2 = AndroidUtilities.indexOfIgnoreCase(item.searchDescription, query[0]);
                    if (idx2 >= 0) {
                        span.setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), idx2, idx2 + query[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                nameEx = item.searchName;
                statusEx = span;

                break;
            }
        }

        cell.setData(user, encryptedChat, nameEx, statusEx, false, false);
        cell.setChecked(((SearchCallbacks) mDomainContext).isSelected2(cell.getDialogId()), false);

    }


    /**
     * Builds a row that shows a username and how many hits the result holds. For an encrypted
     * chat, the user is looked up through its user_id and then used as the dialog.
     */
    public final void bindSearchCountItem(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat, TLRPC.Chat chat) {

        CharSequence nameEx = null;
        if (user != null) {
            nameEx = UserObject.getPublicUsername(user);
        } else if (chat != null) {
            nameEx = ChatObject.getPublicUsername(chat);
        } else if (encryptedChat != null) {
            user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(encryptedChat.user_id);
            if (user != null) {
                nameEx = UserObject.getPublicUsername(user);
            }
        }
        String countStr = null;
        try {
            // extraData is expected to be a List. A null value or a value of another type is
            // caught by the empty handler, and countStr stays null.
            List<?> list = (List<?>) item.extraData;
            if (list.size() > 0) {
                // The count is capped at 999. 1200 entries give "999+ " plus the suffix, 3 entries
                // give "3 " plus the suffix, and an empty list gives no status line.
                countStr = list.size() > 999 ? "999+ " : list.size() + " ";
                countStr += LocaleController.getString("SearchCountSuffix", R.string.SearchCountSuffix);
            }
        } catch (Throwable ignore) {
        }
        // A user takes priority over a chat as the row's dialog.
        cell.setData(user != null ? user : chat, encryptedChat, nameEx, countStr, false, false);
        cell.setChecked(((SearchCallbacks) mDomainContext).isSelected2(cell.getDialogId()), false);

    }

    public final void bindUserOrChatItem(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat, TLRPC.Chat chat) {

        int account = UserConfig.selectedAccount;
        final SearchCallbacks cb = (SearchCallbacks) this.mDomainContext;
        // Unlike the other methods, this uses a plain String that is reassigned when the leading
        // '@' is stripped.
        String query = cb.getQuery();

        CharSequence statusEx = null;


        CharSequence nameEx = null;
        CharSequence userNameEx = null;
        String username = null;


        if (user != null) {
            username = UserObject.getPublicUsername(user);
        } else if (chat != null) {
            username = ChatObject.getPublicUsername(chat);
        }
        userNameEx = username;
        if (!TextUtils.isEmpty(query)) {
            String tempName = null;
            if (user != null) {
                String firstName = user.first_name;
                String lastName = user.last_name;
                // The user's displayed name is built from first and last name, and the match is
                // searched in that combined text.
                tempName = ContactsController.formatName(firstName, lastName);
            } else if (chat != null) {
                tempName = chat.title;
            }
            if (tempName != null) {
                int idx = AndroidUtilities.indexOfIgnoreCase(tempName, query);
                if (idx != -1) {
                    final SpannableStringBuilder titleEx = new SpannableStringBuilder(tempName);
                    titleEx.setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), idx, idx + query.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    nameEx = titleEx;
                }
            }
            // Users never get the username line here; only a chat (user == null) with a public
            // username does.
            if (userNameEx != null && user == null) {
                if (query.startsWith("@")) {
                    query = query.substring(1);
                }
                statusEx = userNameEx;
                try {
                    final SpannableStringBuilder username2 = new SpannableStringBuilder();
                    username2.append("@");
                    username2.append(userNameEx);
                    // Same '@' offset as in bindChatItem. A match at index 0 colours "@" plus the
                    // query, and any other index shifts by one.
                    int usernameFounded = AndroidUtilities.indexOfIgnoreCase(username, query);
                    if (usernameFounded != -1) {
                        int start;
                        int end;
                        if (usernameFounded == 0) {
                            // a match at the start also covers the leading '@'
                            start = 0;
                            end = query.length() + 1;
                        } else {
                            start = usernameFounded + 1;
                            end = usernameFounded + 1 + query.length();
                        }
                        username2.setSpan(new ColorResSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    statusEx = username2;
                } catch (Exception e) {
                    FileLog.e(e);
                }
            }
        }


        boolean isSavedMessages = false;
        // The check compares against the selected account's own user id. For that user it
        // overrides the coloured name and clears the status.
        if (user != null &&  user.id == UserConfig.getInstance(account).getClientUserId()) {
            nameEx = LocaleController.getString("SavedMessages", R.string.SavedMessages);
            statusEx = null;
            isSavedMessages = true;
        }

        // Runs after the saved-messages check, which only applies when a user is present. The
        // count rules match bindChatItem: it is appended to a builder, joined to plain text, or
        // used alone.
        if (chat != null && chat.participants_count != 0) {
            String count;
            if (ChatObject.isChannel(chat) && !chat.megagroup) {
                count = LocaleController.formatPluralStringComma("Subscribers", chat.participants_count, ' ');
            } else {
                count = LocaleController.formatPluralStringComma("Members", chat.participants_count, ' ');
            }
            if (statusEx instanceof SpannableStringBuilder) {
                ((SpannableStringBuilder) statusEx).append(", ").append(count);
            } else if (!TextUtils.isEmpty(statusEx)) {
                statusEx = TextUtils.concat(statusEx, ", ", count);
            } else {
                statusEx = count;
            }
        }

        cell.setData(user != null ? user : chat, encryptedChat, nameEx, statusEx, false, isSavedMessages);
        cell.setChecked(cb.isSelected2(cell.getDialogId()), false);
    }

    public void bindSearchItem(SearchExtHelper.DialogSearchItem item) {
        // Calls the base class's onBindData directly. Calling this class's onBindData would loop
        // back into bindSearchItem.
        super.onBindData(item);

        int account = UserConfig.selectedAccount;

        TLRPC.Chat chat = null;
        TLRPC.User user = null;
        TLRPC.EncryptedChat encryptedChat = null;

        if (item.searchObject instanceof TLRPC.User) {
            user = (TLRPC.User) item.searchObject;
        } else if (item.searchObject instanceof TLRPC.Chat) {
            // Uses the MessagesController's chat with the same id when one is loaded, and
            // otherwise falls back to the chat object carried by the result.
            chat = MessagesController.getInstance(account).getChat(((TLRPC.Chat) item.searchObject).id);
            if (chat == null) {
                chat = (TLRPC.Chat) item.searchObject;
            }
        } else if (item.searchObject instanceof TLRPC.EncryptedChat) {
            // An encrypted chat is re-read from the MessagesController by id, and its peer user is
            // resolved from user_id for display.
            encryptedChat = MessagesController.getInstance(account).getEncryptedChat(((TLRPC.EncryptedChat) item.searchObject).id);
            if (encryptedChat == null) {
                encryptedChat = (TLRPC.EncryptedChat) item.searchObject;
            }
            user = MessagesController.getInstance(account).getUser(encryptedChat.user_id);
        }

        // Types 0 and 4 need a user, types 1 and 3 need a chat, and type 2 needs a user; when that
        // object is null, no bind method is called. Type 5 and every other type always bind,
        // whatever objects are present.
        switch (item.searchType) {
            case 0:
            case 4:
                if (user != null) {
                    bindUserItem(item, user, encryptedChat);
                }
                break;
            case 1:
            case 3:
                if (chat != null) {
                    bindChatItem(item, chat);
                }
                break;
            case 2:
                if (user != null) {
                    bindNameDescriptionItem(item, user, encryptedChat);
                }
                break;
            case 5:
                bindSearchCountItem(item, user, encryptedChat, chat);
                break;
            default:
                bindUserOrChatItem(item, user, encryptedChat, chat);

        }
    }

    /**
     * Entry point from the adapter. The data must be a SearchExtHelper.DialogSearchItem, otherwise
     * the cast throws.
     */
    @Override
    public void onBindData(Object data) {
        bindSearchItem((SearchExtHelper.DialogSearchItem) data);
    }
}
