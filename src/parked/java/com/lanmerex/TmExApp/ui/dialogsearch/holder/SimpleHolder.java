/*
 * Renders one dialog-search result into a ProfileSearchCellV2 row. onBindData turns the item's
 * searchObject into a user, chat or encrypted chat, preferring the current account's
 * MessagesController copies, then picks a bind method by searchType. Each bind method builds the
 * name and status text, tinting the first case-insensitive match of mDomainContext's current
 * query, then calls cell.setData and sets the check mark from mDomainContext's selection for that
 * dialog. A skin callback repaints the row background with the search-item colour.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.holder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.SuperViewHolder;
import com.lanmerex.TmExApp.ui.ForegroundColorSpanThemableForRes;
import com.lanmerex.TmExApp.ui.cell.ProfileSearchCellV2;
import com.lanmerex.TmExApp.ui.dialogsearch.IHolderServer;

import java.util.List;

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

import skin.support.app.SkinCompatDelegate;
import skin.support.widget.SkinCompatSupportable;

public class SimpleHolder  extends SuperViewHolder<IHolderServer, SearchExtHelper.DialogSearchItem> {
    /**
     * The same view handed to super, kept with its concrete type so the bind methods can call
     * setData, setChecked and getDialogId without casting.
     */
    private final ProfileSearchCellV2 cell;
    /**
     * The skin callback registered with the skin delegate; its applySkin only resets the
     * background colour.
     */
    private final SkinCompatSupportable skinCompatSupportable;

    public SimpleHolder(ProfileSearchCellV2 itemView) {
        super(itemView);
        this.cell = itemView;
        cell.useSeparator = true;
        skinCompatSupportable = () -> {
            cell.setBackgroundColor(ContextCompat.getColor(cell.getContext(), R.color.bg_search_item));
        };
        // Applied once directly, so the background is set at construction and not only when the
        // skin delegate calls back.
        skinCompatSupportable.applySkin();
        // Registers the callback through the LayoutInflater of the cell's own context.
        SkinCompatDelegate.injectSkinCompatSupportable(LayoutInflater.from(cell.getContext()), skinCompatSupportable);
    }

    @Override
    public void onBindData(SearchExtHelper.DialogSearchItem data) {
        super.onBindData(data);
        // Every MessagesController and UserConfig lookup in this holder goes through the globally
        // selected account.
        int currentAccount = UserConfig.selectedAccount;
        TLRPC.User user = null;
        TLRPC.EncryptedChat encryptedChat = null;
        TLRPC.Chat chat = null;
        // The runtime type of searchObject decides which of user, chat and encryptedChat is
        // filled. Any other type leaves all three null, and then only searchType 5 and the default
        // branch still reach setData.
        if (data.searchObject instanceof TLRPC.User) {
            user = (TLRPC.User) data.searchObject;
        } else if (data.searchObject instanceof TLRPC.Chat) {
            // Prefers the chat cached by MessagesController and falls back to the searched object
            // when no cached copy exists.
            chat = MessagesController.getInstance(currentAccount).getChat(((TLRPC.Chat) data.searchObject).id);
            if (chat == null) {
                chat = (TLRPC.Chat) data.searchObject;
            }
        } else if (data.searchObject instanceof TLRPC.EncryptedChat) {
            // A secret chat is shown as its peer: user is looked up from the encrypted chat's
            // user_id, and the encrypted chat is passed on beside it.
            encryptedChat = MessagesController.getInstance(currentAccount).getEncryptedChat(((TLRPC.EncryptedChat) data.searchObject).id);
            user = MessagesController.getInstance(currentAccount).getUser(encryptedChat.user_id);
        }
        // Types 0 and 4 bind as contacts, 1 and 3 as chats, 2 as bots, 5 as a message hit, and
        // every other value uses bindTg. For types 0 to 4, a missing peer means setData is not
        // called at all.
        switch (data.searchType) {
            case 0:
            case 4:
                if (user != null) {
                    bindContacts(data, user, encryptedChat);
                }
                break;
            case 1:
            case 3:
                if (chat != null) {
                    bindTgChat(data, chat);
                }
                break;
            case 2:
                if (user != null) {
                    bindBot(data, user, encryptedChat);
                }
                break;
            case 5:
                bindMessage(data, user, encryptedChat, chat);
                break;
            default:
                bindTg(data, user, encryptedChat, chat);
                break;
        }
    }


    /**
     * Shows the dialog's public username in the name slot and, as status, how many matches
     * extraData holds. The encrypted-chat branch is reached only when user is null, and it retries
     * the peer lookup.
     */
    private void bindMessage(SearchExtHelper.DialogSearchItem data, TLRPC.User user, TLRPC.EncryptedChat chat1, TLRPC.Chat chat) {
        String username = null;
        if (user != null) {
            username = UserObject.getPublicUsername(user);
        } else if (chat != null) {
            username = ChatObject.getPublicUsername(chat);
        } else if (chat1 != null) {
            user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(chat1.user_id);
            if (user != null) {
                username = UserObject.getPublicUsername(user);
            }
        }
        String result = null;

        // Anything other than a List leaves result null. Any error while reading the list is
        // swallowed, so the row is still bound without a count.
        if (data.extraData instanceof List) {
            try {
                List<?> list = (List<?>) data.extraData;
                if (list.size() > 0) {
                    // Counts are capped for display: a list of 12 gives "12 " plus the suffix, and
                    // a list of 1500 gives "999+ " plus the suffix.
                    result = (list.size() > 999 ? "999+ " : list.size() + " ") + LocaleController.getString("SearchCountSuffix", R.string.SearchCountSuffix);
                }
            } catch (Throwable ignore) {

            }
        }
        // The user wins over the chat when both are present. Here the third argument is the
        // username, where the other bind methods pass a display name.
        cell.setData(user != null ? user : chat, chat1, username, result, false, false);
        // Runs after setData, so getDialogId reads the peer that was just bound.
        cell.setChecked(mDomainContext.isSelectDialog(cell.getDialogId()), false);
    }

    private void bindTg(SearchExtHelper.DialogSearchItem data, TLRPC.User user, TLRPC.EncryptedChat chat1, TLRPC.Chat chat) {
        CharSequence nameFinal;
        int currentAccount = UserConfig.selectedAccount;
        CharSequence statusFinal;
        String currentQuery = mDomainContext.getCurrentQuery();
        CharSequence name = null;
        CharSequence username = null;
        String usernameOrigin = null;
        if (user != null) {
            usernameOrigin = UserObject.getPublicUsername(user);
            username = usernameOrigin;
        } else if (chat != null) {
            usernameOrigin = ChatObject.getPublicUsername(chat);
            username = usernameOrigin;
        }
        if (!TextUtils.isEmpty(currentQuery)) {
            String nameS = user != null ? ContactsController.formatName(user.first_name, user.last_name) : chat != null ? chat.title : null;
            // indexOfIgnoreCase returns -1 when there is no match, and -1 is also used when there
            // is no name to search.
            int index = nameS != null ? AndroidUtilities.indexOfIgnoreCase(nameS, currentQuery) : -1;
            if (index != -1) {
                name = new SpannableStringBuilder(nameS);
                ((SpannableStringBuilder) name).setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A username status is built only for chats (user == null); users get no username line
            // here.
            if (username != null && user == null) {
                if (currentQuery.startsWith("@")) {
                    // A leading "@" is dropped from the query, because usernameOrigin is searched
                    // without its "@".
                    currentQuery = currentQuery.substring(1);
                }
                try {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    stringBuilder.append("@").append(username);
                    // The match is found in the bare username but tinted in the "@"-prefixed text.
                    // For "newsroom" with query "@news", the query becomes "news", index is 0 and
                    // length 5, which tints "@news". With query "room", index 4 becomes 5, which
                    // tints chars 5..9, i.e. "room".
                    index = AndroidUtilities.indexOfIgnoreCase(usernameOrigin, currentQuery);
                    if (index != -1) {
                        int length = currentQuery.length();
                        // a match at the start also highlights the leading "@"
                        if (index == 0) {
                            length++;
                        } else {
                            index++;
                        }
                        stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    username = stringBuilder;
                } catch (Exception e) {
                    FileLog.e(e);
                }
            } else {
                username = null;
            }
        } else {
            username = null;
        }
        boolean savedMessage = false;
        // The signed-in user's own row is relabelled as Saved Messages, and its status is cleared.
        if (user != null && user.id == UserConfig.getInstance(currentAccount).getClientUserId()) {
            nameFinal = LocaleController.getString("SavedMessages", R.string.SavedMessages);
            statusFinal = null;
            savedMessage = true;
        } else {
            nameFinal = name;
            statusFinal = username;
        }

        // A zero participants_count adds nothing. Broadcast channels that are not megagroups are
        // counted as subscribers, and everything else as members.
        if (chat != null && chat.participants_count != 0) {
            String membersString;
            if (ChatObject.isChannel(chat) && !chat.megagroup) {
                membersString = LocaleController.formatPluralStringComma("Subscribers", chat.participants_count, ' ');
            } else {
                membersString = LocaleController.formatPluralStringComma("Members", chat.participants_count, ' ');
            }
            // A SpannableStringBuilder is appended to in place so the username's highlight span
            // survives. Plain text is concatenated, and an empty status is replaced by the count
            // alone.
            if (statusFinal instanceof SpannableStringBuilder) {
                ((SpannableStringBuilder) statusFinal).append(", ").append(membersString);
            } else if (!TextUtils.isEmpty(statusFinal)) {
                statusFinal = TextUtils.concat(statusFinal, ", ", membersString);
            } else {
                statusFinal = membersString;
            }
        }

        cell.setData(user != null ? user : chat, chat1, nameFinal, statusFinal, false, savedMessage);
        cell.setChecked(mDomainContext.isSelectDialog(cell.getDialogId()), false);
    }

    /**
     * Bots are labelled from the item's searchName and searchDescription rather than from the user
     * object. matchOriginType says which of the two held the match, and only that one is tinted.
     */
    private void bindBot(SearchExtHelper.DialogSearchItem data, TLRPC.User user, TLRPC.EncryptedChat chat1) {
        CharSequence statusFinal;
        CharSequence nameFinal;
        String currentQuery = mDomainContext.getCurrentQuery();
        switch (data.matchOriginType) {
            case 0:
                // matched in the name
                SpannableString string = data.searchName != null ? new SpannableString(data.searchName) : null;
                if (data.searchName != null) {
                    int index = AndroidUtilities.indexOfIgnoreCase(data.searchName, currentQuery);
                    if (index >= 0) {
                        string.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                nameFinal = string;
                // When the match is in the name, the status is the empty string rather than null.
                statusFinal = "";
                break;
            case 1:
                // matched in the description
                SpannableString spannableString = new SpannableString(data.searchDescription);
                if (data.searchDescription != null) {
                    int index = AndroidUtilities.indexOfIgnoreCase(data.searchDescription, currentQuery);
                    if (index >= 0) {
                        spannableString.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                statusFinal = spannableString;
                nameFinal = data.searchName;
                break;
            default:
                // Any other match origin shows both texts without a highlight.
                nameFinal = data.searchName;
                statusFinal = data.searchDescription;
                break;
        }
        cell.setData(user, chat1, nameFinal, statusFinal, false, false);
        cell.setChecked(mDomainContext.isSelectDialog(cell.getDialogId()), false);
    }

    private void bindTgChat(SearchExtHelper.DialogSearchItem data, TLRPC.Chat chat) {
        CharSequence nameFinal;
        String currentQuery = mDomainContext.getCurrentQuery();
        String publicUsername = ChatObject.getPublicUsername(chat);
        // The status starts as the bare public username; a null username skips the "@" line
        // entirely.
        CharSequence statusFinal = publicUsername;
        if (!TextUtils.isEmpty(currentQuery)) {
            String name = chat.title;
            int index = name != null ? AndroidUtilities.indexOfIgnoreCase(name, currentQuery) : -1;
            if (index != -1) {
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(name);
                stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                nameFinal = stringBuilder;
            } else {
                nameFinal = null;
            }

            if (statusFinal != null) {
                if (currentQuery.startsWith("@")) {
                    currentQuery = currentQuery.substring(1);
                }
                try {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    stringBuilder.append("@").append(statusFinal);
                    // The offset works as in bindTg: a match at index 0 extends the span over the
                    // "@", and any later match shifts right by one to skip it.
                    index = AndroidUtilities.indexOfIgnoreCase(publicUsername, currentQuery);
                    if (index != -1) {
                        int length = currentQuery.length();
                        // a match at the start also highlights the leading "@"
                        if (index == 0) {
                            length++;
                        } else {
                            index++;
                        }
                        stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    statusFinal = stringBuilder;
                } catch (Throwable e) {
                    FileLog.e(e);
                }
            } else {
                statusFinal = null;
            }
        } else {
            nameFinal = null;
            statusFinal = null;
        }

        // The count is appended in place when the status is a builder, so the username highlight
        // is kept.
        if (chat.participants_count != 0) {
            String membersString;
            if (ChatObject.isChannel(chat) && !chat.megagroup) {
                membersString = LocaleController.formatPluralStringComma("Subscribers", chat.participants_count, ' ');
            } else {
                membersString = LocaleController.formatPluralStringComma("Members", chat.participants_count, ' ');
            }
            if (statusFinal instanceof SpannableStringBuilder) {
                ((SpannableStringBuilder) statusFinal).append(", ").append(membersString);
            } else if (!TextUtils.isEmpty(statusFinal)) {
                statusFinal = TextUtils.concat(statusFinal, ", ", membersString);
            } else {
                statusFinal = membersString;
            }
        }

        // The encrypted-chat argument is always null for this path.
        cell.setData(chat, null, nameFinal, statusFinal, false, false);
        cell.setChecked(mDomainContext.isSelectDialog(cell.getDialogId()), false);
    }

    /**
     * The status starts from formatUserStatus, tinted whole in the online colour when isOnline[0]
     * is set. The field that matched (description, phone or name) is prepended or tinted according
     * to matchOriginType.
     */
    private void bindContacts(SearchExtHelper.DialogSearchItem data, TLRPC.User user, TLRPC.EncryptedChat chat1) {
        CharSequence nameFinal;
        CharSequence statusFinal;
        String currentQuery = mDomainContext.getCurrentQuery();
        CharSequence lastName = data.searchName;
        // A one-element array, so formatUserStatus can report the online flag back to the caller.
        final boolean[] isOnline = new boolean[1];
        boolean savedMessage = false;
        switch (data.matchOriginType) {
            case 1: {
                // matched in the description
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(LocaleController.formatUserStatus(UserConfig.selectedAccount, user, isOnline));
                if (isOnline[0]) {
                    stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_online), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(data.searchDescription)) {
                    // The index is taken in the bare description, and it stays valid after the
                    // insert because the description then starts at 0. For "designer" with query
                    // "sign", index 2 tints chars 2..6 of "designer, ...".
                    int index = AndroidUtilities.indexOfIgnoreCase(data.searchDescription, currentQuery);
                    // Inserting at 0 pushes the online span right. Its exclusive start keeps the
                    // inserted prefix out of the online colour.
                    stringBuilder.insert(0, data.searchDescription + ", ");
                    if (index >= 0) {
                        stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                statusFinal = stringBuilder;
            }
            break;
            case 2: {
                // matched in the phone number
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(LocaleController.formatUserStatus(UserConfig.selectedAccount, user, isOnline));
                if (isOnline[0]) {
                    stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_online), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (!TextUtils.isEmpty(user.phone)) {
                    // The phone is shown as "+" plus the number, followed by ", " and then the
                    // status.
                    String number = "+" + user.phone + ", ";
                    int index = AndroidUtilities.indexOfIgnoreCase(user.phone, currentQuery);
                    stringBuilder.insert(0, number);
                    if (index >= 0) {
                        // skip the leading "+"
                        index++;
                        stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                statusFinal = stringBuilder;
                break;
            }
            default: {
                // A null searchName becomes the empty string, so the SpannableString and the
                // indexOf call below get a non-null value.
                if (lastName == null) {
                    lastName = "";
                }
                SpannableString firstNameString = new SpannableString(lastName);
                int index = AndroidUtilities.indexOfIgnoreCase(lastName.toString(), currentQuery);
                if (index >= 0) {
                    firstNameString.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_4577f7), index, index + currentQuery.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder(LocaleController.formatUserStatus(UserConfig.selectedAccount, user, isOnline));
                if (isOnline[0]) {
                    stringBuilder.setSpan(new ForegroundColorSpanThemableForRes(itemView.getContext(), R.color.text_online), 0, stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // In the default case the description is prepended without a highlight, because
                // the match is tinted in the name instead.
                if (!TextUtils.isEmpty(data.searchDescription)) {
                    stringBuilder.insert(0, data.searchDescription + ", ");
                }
                lastName = firstNameString;
                statusFinal = stringBuilder;
                break;
            }
        }
        nameFinal = lastName;
        // The current account's own user is relabelled as Saved Messages, and its status is
        // dropped, overriding whatever the switch built.
        if (user != null && user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
            nameFinal = LocaleController.getString("SavedMessages", R.string.SavedMessages);
            statusFinal = null;
            savedMessage = true;
        }

        cell.setData(user, chat1, nameFinal, statusFinal, false, savedMessage);
        cell.setChecked(mDomainContext.isSelectDialog(cell.getDialogId()), false);
    }
}
