/*
 * Renders one dialog search result into a DialogCell2 and highlights the part of the name,
 * username, phone number or description that matches the current query. onBindData casts the data
 * and passes it to bindSearchItem. That method resolves the search object into a user, chat or
 * encrypted chat, preferring the MessagesController copy, and picks one of five bind methods by
 * searchType. Each bind method reads the query from mDomainContext cast to SearchContext, builds
 * the title and description text, then calls setData on the cell followed by setChecked with that
 * context's selection state for the cell's dialog id.
 */
package app.search.dialog;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lanmerex.TmExApp.adapter.BaseViewHolder;
import com.lanmerex.widget.TouchFeedback;

import java.util.List;

import dialogcell.DialogCell2;

import textspan.TextColorSpan;

import app.search.dialogs.SearchContext;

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
 * View holder whose item view is always a DialogCell2; all text building happens in the private
 * bind methods below.
 */
public class SearchDialogBinder extends BaseViewHolder {
    /**
     * The same view that is passed to super, kept with its concrete type so setData and setChecked
     * can be called without casts.
     */
    private final DialogCell2 cell;

    public SearchDialogBinder(DialogCell2 heightItemView) {
        super(heightItemView);
        cell = heightItemView;
        // Set once here because every result this holder shows is a search row.
        heightItemView.searchMode = true;
        // The touch-feedback callback resets the cell to the plain white window background through
        // applyBackground.
        TouchFeedback.Companion.register(heightItemView, () -> {
            applyBackground(cell);
        });
    }

    private void bindChat(SearchExtHelper.DialogSearchItem item, TLRPC.Chat chat) {
        String query = ((SearchContext) mDomainContext).getQuery();
        String username = ChatObject.getPublicUsername(chat);
        //聊天订立名称
        CharSequence chatName = null;
        CharSequence desc = null;
        // Both chatName and desc stay null unless the query is non-empty.
        if (!TextUtils.isEmpty(query)) {
            //高亮聊天名称匹配词
            String name = chat.title;
            if (name != null) {
                int index;
                index = AndroidUtilities.indexOfIgnoreCase(name, query);
                // The span starts at the match index and covers the query length. For example,
                // title "Android Devs" with query "dev" gives index 8 and span 8..11.
                if (index != -1) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(name);
                    builder.setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), index, index + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    chatName = builder;
                }
            }
            //匹配聊天群订立名
            if (username != null) {
                // Only the local copy of the query loses a leading "@", so "@dev" can match the
                // username "devhub".
                if (query.startsWith("@")) {
                    query = query.substring(1);
                }
                try {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("@").append(username);
                    int index = AndroidUtilities.indexOfIgnoreCase(username, query);
                    if (index != -1) {
                        int len = query.length();
                        // The builder starts with "@", so username indexes are off by one. A match
                        // at 0 widens the span to cover the "@". Any other match is shifted right
                        // by one. Example with "@devhub": query "dev" gives span 0..4 ("@dev"),
                        // and query "hub" gives index 3, shifted to span 4..7.
                        if (index == 0) {
                            len++;
                        } else {
                            index++;
                        }
                        builder.setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    desc = builder;
                } catch (Throwable e2) {
                    FileLog.e(e2);
                    desc = username;
                }
            }
        }

        // A zero participant count adds nothing to the description.
        int count = chat.participants_count;
        if (count != 0) {
            String membersString;
            // A channel that is not a megagroup counts "Subscribers"; groups and megagroups count
            // "Members".
            if (ChatObject.isChannel(chat) && !chat.megagroup) {
                membersString = LocaleController.formatPluralStringComma("Subscribers", chat.participants_count, ' ');
            } else {
                membersString = LocaleController.formatPluralStringComma("Members", chat.participants_count, ' ');
            }
            // Appending in place keeps the username highlight span. Other non-empty text is joined
            // with TextUtils.concat, and empty text is replaced by the count alone.
            if (desc instanceof SpannableStringBuilder) {
                ((SpannableStringBuilder) desc).append(", ").append(membersString);
            } else {
                if (!TextUtils.isEmpty(desc)) {
                    desc = TextUtils.concat(desc, ", ", membersString);
                } else {
                    desc = membersString;
                }
            }
        }

        cell.setData(chat, null, chatName, desc, false, false);
        cell.setChecked(((SearchContext) mDomainContext).isSelected(cell.getDialogId()), false);
    }

    /**
     * The description is the user status, optionally prefixed by the search description or the
     * phone number. matchOriginType picks which field gets the highlight: 1 for description, 2 for
     * phone, anything else for name.
     */
    private void bindUser(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat) {
        String query = ((SearchContext) mDomainContext).getQuery();
        CharSequence dialogText = item.searchName;
        CharSequence dialogDesc = null;

        // The one-element array lets formatUserStatus report a flag back. When the flag is set,
        // the whole status text is coloured blue.
        boolean[] found = new boolean[1];
        SpannableString namePart;
        switch (item.matchOriginType) {
            case 1:
                //优先匹配搜索描述词
                CharSequence status = LocaleController.formatUserStatus(UserConfig.selectedAccount, user, found);
                dialogDesc = new SpannableStringBuilder(status);
                if (found[0]) {
                    ((SpannableStringBuilder) dialogDesc).setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteBlueText3), 0, dialogDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int descIdx;
                // The index is taken in searchDescription alone. The description is inserted at
                // position 0, so the same index is valid in the builder. The status span is
                // exclusive at its start, so the inserted prefix stays outside it. Example:
                // "Designer" with query "sign" gives span 2..6.
                if (!TextUtils.isEmpty(item.searchDescription)) {
                    descIdx = AndroidUtilities.indexOfIgnoreCase(item.searchDescription, query);
                    ((SpannableStringBuilder) dialogDesc).insert(0, item.searchDescription + ", ");
                    if (descIdx >= 0) {
                        ((SpannableStringBuilder) dialogDesc).setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), descIdx, descIdx + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            case 2:
                //优先匹配手机号码
                status = LocaleController.formatUserStatus(UserConfig.selectedAccount, user, found);
                dialogDesc = new SpannableStringBuilder(status);
                if (found[0]) {
                    ((Spannable) dialogDesc).setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteBlueText3), 0, dialogDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The phone number is shown as "+<phone>, " ahead of the status, and only the
                // number is searched for the query. Example: phone "15551234" with query "555"
                // gives index 1, shifted to 2, so the span is 2..5 in "+15551234, ".
                if (!TextUtils.isEmpty(user.phone)) {
                    String text = "+" + user.phone + ", ";
                    int start = AndroidUtilities.indexOfIgnoreCase(user.phone, query);
                    ((SpannableStringBuilder) dialogDesc).insert(0, text);
                    if (start >= 0) {
                        // the phone number follows the leading "+"
                        start++;
                        ((SpannableStringBuilder) dialogDesc).setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                break;
            default:
                //优先匹配名字
                String name = item.searchName;
                // A null name becomes empty so SpannableString can be built.
                if (name == null) {
                    name = "";
                }

                namePart = new SpannableString(name);
                int index = AndroidUtilities.indexOfIgnoreCase(name, query);
                if (index >= 0) {
                    namePart.setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), index, index + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                dialogText = namePart;

                status = LocaleController.formatUserStatus(UserConfig.selectedAccount, user, found);
                dialogDesc = new SpannableStringBuilder(status);
                if (found[0]) {
                    ((Spannable) dialogDesc).setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteBlueText3), 0, dialogDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // In this case the description prefix is added without any highlight.
                if (!TextUtils.isEmpty(item.searchDescription)) {
                    ((SpannableStringBuilder) dialogDesc).insert(0, item.searchDescription + ", ");
                }
                break;
        }

        boolean isSelf;
        // The account's own user is shown as Saved Messages with no description, overriding
        // whatever the switch built.
        if (user != null && user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
            dialogText = LocaleController.getString("SavedMessages", R.string.SavedMessages);
            dialogDesc = null;
            isSelf = true;
        } else {
            isSelf = false;
        }

        cell.setData(user, encryptedChat, dialogText, dialogDesc, false, isSelf);
        cell.setChecked(((SearchContext) mDomainContext).isSelected(cell.getDialogId()), false);
    }

    /**
     * Used for searchType 2. Case 1 highlights the search description and keeps the name plain.
     * Case 0 highlights the name and sets an empty description. Any other match type shows both
     * fields unhighlighted.
     */
    private void bindMatchText(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat) {
        final String query = ((SearchContext) mDomainContext).getQuery();
        final CharSequence dialogText;
        final CharSequence dialogDesc;

        int index;
        switch (item.matchOriginType) {
            case 1:
                // A null description becomes empty text, and the highlight is skipped.
                SpannableString text = new SpannableString(item.searchDescription != null ? item.searchDescription : "");
                if (item.searchDescription != null) {
                    index = AndroidUtilities.indexOfIgnoreCase(item.searchDescription, query);
                    if (index >= 0) {
                        text.setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), index, index + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                dialogDesc = text;
                dialogText = item.searchName;
                break;
            case 0:
                //优先匹配名字
                text = new SpannableString(item.searchName != null ? item.searchName : "");
                if (item.searchName != null) {
                    index = AndroidUtilities.indexOfIgnoreCase(item.searchName, query);
                    if (index >= 0) {
                        text.setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), index, index + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                dialogText = text;
                dialogDesc = "";
                break;
            default:
                dialogText = item.searchName;
                dialogDesc = item.searchDescription;
                break;
        }

        cell.setData(user, encryptedChat, dialogText, dialogDesc, false, false);
        cell.setChecked(((SearchContext) mDomainContext).isSelected(cell.getDialogId()), false);
    }

    /**
     * Shows the public username as the title and the number of matches as the description. The
     * count comes from the size of item.extraData when that is a List.
     */
    private void bindCount(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat, TLRPC.Chat chat) {
        String name;
        if (user != null) {
            name = UserObject.getPublicUsername(user);
        } else if (chat != null) {
            name = ChatObject.getPublicUsername(chat);
        } else if (encryptedChat != null) {
            // An encrypted chat with no resolved user gets its user looked up again by user_id; if
            // that still fails, the name stays null.
            user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(encryptedChat.user_id);
            name = user != null ? UserObject.getPublicUsername(user) : null;
        } else {
            name = null;
        }
        String desc = null;
        if (item.extraData instanceof List) {
            try {
                List<?> matches = (List<?>) item.extraData;
                if (matches.size() > 0) {
                    // Counts above 999 are capped at "999+ ". For example, 5 matches give "5 "
                    // followed by the SearchCountSuffix string. An empty list leaves the
                    // description null.
                    desc = matches.size() > 999 ? "999+ " : matches.size() + " ";
                    desc += LocaleController.getString("SearchCountSuffix", R.string.SearchCountSuffix);
                }
            } catch (Throwable ignores) {
            }
        }

        // A user is passed to the cell when present; otherwise the chat is passed, which may also
        // be null.
        cell.setData(user != null ? user : chat, encryptedChat, name, desc, false, false);
        cell.setChecked(((SearchContext) mDomainContext).isSelected(cell.getDialogId()), false);
    }

    private void bindDialog(SearchExtHelper.DialogSearchItem item, TLRPC.User user, TLRPC.EncryptedChat encryptedChat, TLRPC.Chat chat) {
        int accountId = UserConfig.selectedAccount;
        String query = ((SearchContext) mDomainContext).getQuery();

        // name stays null unless the query matches, and username ends up null for users.
        CharSequence username = null, name = null;
        String publicUsername;
        if (user != null) {
            publicUsername = UserObject.getPublicUsername(user);
            username = publicUsername;
        } else if (chat != null) {
            publicUsername = ChatObject.getPublicUsername(chat);
            username = publicUsername;
        } else {
            publicUsername = null;
        }

        //高亮名称|群订立名, 群成员数

        CharSequence dialogDesc = null;
        boolean isSelf = false;
        if (!TextUtils.isEmpty(query)) {
            //匹配聊天名称
            String text = user != null
                    ? ContactsController.formatName(user.first_name, user.last_name)
                    : chat != null
                    ? chat.title
                    : null;
            if (text != null) {
                var index = AndroidUtilities.indexOfIgnoreCase(text, query);
                if (index != -1) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(text);
                    builder.setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), index, index + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    name = builder;
                }
            }

            // The username line is built only for chats; a user's username is cleared in the else
            // branch.
            if (username != null && user == null) {
                if (query.startsWith("@")) {
                    query = query.substring(1);
                }
                try {
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("@").append(username);
                    // The index is taken in the plain public username, then shifted for the
                    // leading "@" exactly as in bindChat.
                    int index = AndroidUtilities.indexOfIgnoreCase(publicUsername, query);
                    if (index != -1) {
                        int len = query.length();
                        if (index == 0) {
                            len++;
                        } else {
                            index++;
                        }
                        builder.setSpan(new TextColorSpan(itemView.getContext(), R.color.windowBackgroundWhiteValueText), index, index + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    username = builder;
                } catch (Exception ignored) {
                    FileLog.e(ignored);
                }
            } else {
                username = null;
            }
        } else {
            username = null;
        }

        //是否保存消息
        if (user != null && user.id == UserConfig.getInstance(accountId).getClientUserId()) {
            name = LocaleController.getString("SavedMessages", R.string.SavedMessages);
            isSelf = true;
        } else {
            dialogDesc = username;
        }

        int count;
        // The assignment inside the condition reads the count only when a chat exists. A zero
        // count skips the suffix.
        if (chat != null && (count = chat.participants_count) != 0) {
            String membersString;
            boolean broadcast = ChatObject.isChannel(chat);
            if (broadcast && !chat.megagroup) {
                membersString = LocaleController.formatPluralStringComma("Subscribers", chat.participants_count, ' ');
            } else {
                membersString = LocaleController.formatPluralStringComma("Members", chat.participants_count, ' ');
            }
            // Same joining rule as in bindChat: an existing builder is appended to so its
            // highlight survives.
            if (dialogDesc instanceof SpannableStringBuilder) {
                ((SpannableStringBuilder) dialogDesc).append(", ").append(membersString);
            } else {
                if (!TextUtils.isEmpty(dialogDesc)) {
                    dialogDesc = TextUtils.concat(dialogDesc, ", ", membersString);
                } else {
                    dialogDesc = membersString;
                }
            }
        }

        cell.setData(user != null ? user : chat, encryptedChat, name, dialogDesc, false, isSelf);
        cell.setChecked(((SearchContext) mDomainContext).isSelected(cell.getDialogId()), false);
    }

    /**
     * Static so the touch-feedback lambda can call it with the cell alone.
     */
    private static void applyBackground(DialogCell2 cell) {
        cell.setBackgroundColor(ContextCompat.getColor(cell.getContext(), R.color.windowBackgroundWhite));
    }

    /**
     * Must resolve the objects before dispatch. Search types 0 and 4 need a user, 1 and 3 need a
     * chat, and 2 needs a user; each binds nothing when its object is missing. Type 5 and every
     * other type bind with whatever was resolved.
     */
    public void bindSearchItem(SearchExtHelper.DialogSearchItem item) {
        super.onBindData(item);
        TLRPC.User user = null;
        TLRPC.EncryptedChat encryptedChat = null;
        TLRPC.Chat chat = null;
        int accountId = UserConfig.selectedAccount;
        if (item.searchObject instanceof TLRPC.User) {
            user = (TLRPC.User) item.searchObject;
        } else if (item.searchObject instanceof TLRPC.Chat) {
            // The MessagesController copy is preferred when cached. Otherwise the object carried
            // by the search result is used.
            chat = MessagesController.getInstance(accountId).getChat(((TLRPC.Chat) item.searchObject).id);
            if (chat == null) {
                chat = ((TLRPC.Chat) item.searchObject);
            }
        } else if (item.searchObject instanceof TLRPC.EncryptedChat) {
            encryptedChat = MessagesController.getInstance(accountId).getEncryptedChat(((TLRPC.EncryptedChat) item.searchObject).id);
            if (encryptedChat == null) {
                encryptedChat = ((TLRPC.EncryptedChat) item.searchObject);
            }
            // The user of an encrypted chat comes from its user_id and may be null.
            user = MessagesController.getInstance(accountId).getUser(encryptedChat.user_id);
        }
        switch (item.searchType) {
            case 0:
            case 4:
                if (user != null) {
                    bindUser(item, user, encryptedChat);
                }
                break;
            case 1:
            case 3:
                if (chat != null) {
                    bindChat(item, chat);
                }
                break;
            case 2:
                if (user != null) {
                    bindMatchText(item, user, encryptedChat);
                }
                break;
            case 5:
                bindCount(item, user, encryptedChat, chat);
                break;
            default:
                bindDialog(item, user, encryptedChat, chat);
                break;
        }
    }

    /**
     * Any data that is not a DialogSearchItem fails here with a ClassCastException.
     */
    @Override
    public void onBindData(Object data) {
        bindSearchItem((SearchExtHelper.DialogSearchItem) data);
    }
}
