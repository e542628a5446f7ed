package org.telegram.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.UserObject;
import org.telegram.messenger.R;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Adapters.FiltersView;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Components.StickerEmptyView;

import java.util.ArrayList;

/**
 * The messenger's search-results list of media, links, files, music or voice messages (one
 * FiltersView.MediaFilterData at a time), over all chats or one, narrowed by a date range; a tap
 * on a row opens its chat at the message. Also the helper for the rows that show a message's file
 * elsewhere (download lists, My Disk).
 */
public class FilteredSearchView extends FrameLayout {

    public FilteredSearchView(BaseFragment fragment) {
        super(fragment.getContext());
        this.fragment = fragment;
        listView = new RecyclerListView(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setAdapter(adapter);
        // in selection mode (a long press starts it, not in the chat picker) a tap picks or drops the row's message
        listView.setOnItemClickListener((view, position) -> {
            if (selectedMessages.isEmpty()) {
                openMessage(position);
            } else {
                toggleSelected(position);
            }
        });
        listView.setOnItemLongClickListener((view, position) -> (fragment.getArguments() == null || !fragment.getArguments().getBoolean("onlySelect")) && toggleSelected(position));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!endReached && !loading && !messages.isEmpty() && layoutManager.findLastVisibleItemPosition() >= messages.size() - 3) {
                    loadMore();
                }
            }
        });
        emptyView = new StickerEmptyView(getContext(), null, StickerEmptyView.STICKER_TYPE_SEARCH);
        emptyView.title.setText(LocaleController.getString(R.string.NoResult));
        emptyView.subtitle.setVisibility(GONE);
        emptyView.setVisibility(GONE);
        addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
    }

    /**
     * Where a message's file came from, for the second line of a file row: the chat's title, or
     * the user's name in a private chat; in a group, "sender → group" when the sender is a known
     * user. Empty when the dialog is not known. Callers pass type 0 (the row's line).
     */
    public static CharSequence createFromInfoString(MessageObject messageObject, int type) {
        if (messageObject == null || messageObject.messageOwner == null) {
            return "";
        }
        MessagesController controller = MessagesController.getInstance(messageObject.currentAccount);
        long dialogId = messageObject.getDialogId();
        if (dialogId > 0) {
            TLRPC.User user = controller.getUser(dialogId);
            return user == null ? "" : UserObject.getUserName(user);
        }
        TLRPC.Chat chat = controller.getChat(-dialogId);
        if (chat == null) {
            return "";
        }
        long senderId = messageObject.getSenderId();
        TLRPC.User sender = senderId > 0 ? controller.getUser(senderId) : null;
        if (sender != null) {
            return UserObject.getUserName(sender) + " \u2192 " + chat.title;
        }
        return chat.title == null ? "" : chat.title;
    }

    /** Told which filters fit the typed search: media filters, chats to search in, date tips, the archive. */
    public interface Delegate {
        void updateFiltersView(boolean showMediaFilters, java.util.ArrayList<Object> users, java.util.ArrayList<org.telegram.ui.Adapters.FiltersView.DateData> dates, boolean archive);

        /** The picked messages changed (count 0: the selection mode ends). */
        default void onSelectionChanged(int count) {
        }
    }

    /** Messages asked for a page. */
    private static final int PAGE_SIZE = 20;

    private final BaseFragment fragment;
    public final RecyclerListView listView;
    public final StickerEmptyView emptyView;
    private Delegate delegate;

    /** What is searched: the filter, the text, the chat (0: all chats) and the days (ms, 0: any). */
    private FiltersView.MediaFilterData currentFilter;
    private String currentQuery = "";
    private long currentDialogId;
    private long currentMinDate;
    private long currentMaxDate;
    /** The messages found, newest first, and their "dialog:id" keys (a page repeating one is not listed twice). */
    public final ArrayList<MessageObject> messages = new ArrayList<>();
    private final ArrayList<String> messageKeys = new ArrayList<>();
    /** The listed messages picked with a long press (selection mode while not empty). */
    public final ArrayList<MessageObject> selectedMessages = new ArrayList<>();
    /** The chats the found messages are in, in order of first hit: the filter strip offers them. */
    private final ArrayList<Object> foundChats = new ArrayList<>();
    private boolean loading;
    private boolean endReached;
    private Runnable searchRunnable;

    /** delegate hears the chats the results come from; with update they are told at once. */
    public void setDelegate(Delegate delegate, boolean update) {
        this.delegate = delegate;
        if (update && delegate != null && !messages.isEmpty()) {
            delegate.updateFiltersView(true, foundChats, null, false);
        }
    }

    public FiltersView.MediaFilterData getCurrentFilter() {
        return currentFilter;
    }

    /**
     * Lists the messages of the filter's kind holding query in dialogId (0: every chat) between
     * minDate and maxDate (ms; 0: no bound); the same search again keeps the list. The request
     * goes out after a short pause, so fast typing sends only the last text.
     */
    public void search(long dialogId, long minDate, long maxDate, FiltersView.MediaFilterData filter, String query) {
        String q = query == null ? "" : query.trim();
        if (filter == currentFilter && q.equals(currentQuery) && dialogId == currentDialogId && minDate == currentMinDate && maxDate == currentMaxDate && (loading || !messages.isEmpty() || endReached)) {
            return;
        }
        currentFilter = filter;
        currentQuery = q;
        currentDialogId = dialogId;
        currentMinDate = minDate;
        currentMaxDate = maxDate;
        messages.clear();
        messageKeys.clear();
        foundChats.clear();
        clearSelection();
        endReached = false;
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(GONE);
        if (searchRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(searchRunnable);
        }
        loading = true;
        searchRunnable = new FilteredSearchRunnable(this, dialogId, 0, q, filter, filter.filterType, minDate, maxDate, true, false, null, PAGE_SIZE);
        AndroidUtilities.runOnUIThread(searchRunnable, 300);
    }

    /** The next page after the last listed message. */
    private void loadMore() {
        loading = true;
        new FilteredSearchRunnable(this, currentDialogId, 0, currentQuery, currentFilter, currentFilter.filterType, currentMinDate, currentMaxDate, true, true, null, PAGE_SIZE).run();
    }

    /**
     * Sends the search: messages.search in chatId (from userId when not 0), else
     * messages.searchGlobal over every chat; dates are ms. loadMore asks for the page after the
     * last listed message. The answer is newest first (descending); hashtag, when given, is
     * searched instead of query. An answer for other dates than the view shows now is dropped.
     */
    public static void runSearch(FilteredSearchView view, long chatId, long userId, String query, FiltersView.MediaFilterData filterData, int mediaType, long minDate, long maxDate, boolean descending, boolean loadMore, String hashtag, int limit) {
        String q = hashtag != null ? hashtag : query;
        int offsetId = loadMore && !view.messages.isEmpty() ? view.messages.get(view.messages.size() - 1).getId() : 0;
        MessagesController controller = MessagesController.getInstance(view.fragment.getCurrentAccount());
        org.telegram.tgnet.TLObject req;
        if (chatId != 0) {
            TLRPC.TL_messages_search search = new TLRPC.TL_messages_search();
            search.peer = controller.getInputPeer(chatId);
            if (userId != 0) {
                search.from_id = controller.getInputPeer(userId);
            }
            search.q = q;
            search.filter = filterData.filter;
            search.min_date = (int) (minDate / 1000);
            search.max_date = (int) (maxDate / 1000);
            search.offset_id = offsetId;
            search.limit = limit;
            req = search;
        } else {
            TLRPC.TL_messages_searchGlobal search = new TLRPC.TL_messages_searchGlobal();
            search.q = q;
            search.filter = filterData.filter;
            search.min_date = (int) (minDate / 1000);
            search.max_date = (int) (maxDate / 1000);
            search.offset_id = offsetId;
            search.limit = limit;
            req = search;
        }
        FilteredSearchResultCallback callback = new FilteredSearchResultCallback(view, mediaType, query, offsetId, loadMore, filterData, userId, chatId, view.messageKeys, view.foundChats);
        ConnectionsManager.getInstance(view.fragment.getCurrentAccount()).sendRequest(req, (response, error) -> AndroidUtilities.runOnUIThread(() -> {
            if (minDate == view.currentMinDate && maxDate == view.currentMaxDate) {
                callback.run(response, error);
            }
        }));
    }

    /**
     * A search's answer (runSearch drops one for other dates). One asked for another filter, text or chat than the view shows now, or
     * for a page after a message that is no longer the last listed, is dropped. hasMore: the page
     * continues the list; resultIds and filters are the view's lists of listed keys and found chats.
     */
    public static void onSearchResponse(FilteredSearchView view, int mediaType, String query, int offset, boolean hasMore, FiltersView.MediaFilterData filterData, long fromId, long toId, ArrayList resultIds, ArrayList filters, TLRPC.messages_Messages response, TLRPC.TL_error error) {
        if (filterData != view.currentFilter || mediaType != view.currentFilter.filterType || !query.equals(view.currentQuery) || toId != view.currentDialogId) {
            return;
        }
        int lastId = view.messages.isEmpty() ? 0 : view.messages.get(view.messages.size() - 1).getId();
        if (hasMore && offset != lastId) {
            return;
        }
        view.loading = false;
        if (response == null) {
            view.endReached = error == null;
            view.emptyView.title.setText(LocaleController.getString(error != null ? R.string.ErrorOccurred : R.string.NoResult));
        } else {
            view.emptyView.title.setText(LocaleController.getString(R.string.NoResult));
            MessagesController controller = MessagesController.getInstance(view.fragment.getCurrentAccount());
            controller.putUsers(response.users, false);
            controller.putChats(response.chats, false);
            int added = 0;
            for (TLRPC.Message message : response.messages) {
                MessageObject messageObject = new MessageObject(view.fragment.getCurrentAccount(), message, false, true);
                String key = messageObject.getDialogId() + ":" + message.id;
                if (resultIds.contains(key)) {
                    continue;
                }
                resultIds.add(key);
                view.messages.add(messageObject);
                added++;
                Object chat = controller.getUserOrChat(messageObject.getDialogId());
                if (chat != null && !filters.contains(chat)) {
                    filters.add(chat);
                }
            }
            view.endReached = added == 0 || response.messages.size() < PAGE_SIZE;
        }
        view.adapter.notifyDataSetChanged();
        view.emptyView.setVisibility(view.messages.isEmpty() ? VISIBLE : GONE);
        if (view.delegate != null && toId == 0 && !hasMore) {
            view.delegate.updateFiltersView(true, filters, null, false);
        }
    }

    /** A theme change recolours the list. */
    public static void onThemeColorsSet(FilteredSearchView view) {
        view.listView.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        view.adapter.notifyDataSetChanged();
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new FilteredSearchThemeDelegate(this), Theme.key_windowBackgroundWhite));
        return descriptions;
    }

    /** Opens the row's chat at its message. */
    private void openMessage(int position) {
        if (position < 0 || position >= messages.size()) {
            return;
        }
        MessageObject messageObject = messages.get(position);
        long dialogId = messageObject.getDialogId();
        Bundle args = new Bundle();
        if (dialogId > 0) {
            args.putLong("user_id", dialogId);
        } else {
            args.putLong("chat_id", -dialogId);
        }
        args.putInt("message_id", messageObject.getId());
        fragment.presentFragment(new ChatActivity(args));
    }

    /** Picks or drops a row's message; the delegate hears the count. */
    private boolean toggleSelected(int position) {
        if (position < 0 || position >= messages.size()) {
            return false;
        }
        MessageObject messageObject = messages.get(position);
        if (!selectedMessages.remove(messageObject)) {
            selectedMessages.add(messageObject);
        }
        adapter.notifyDataSetChanged();
        if (delegate != null) {
            delegate.onSelectionChanged(selectedMessages.size());
        }
        return true;
    }

    /** Ends the selection mode: the picks are dropped. */
    public void clearSelection() {
        if (selectedMessages.isEmpty()) {
            return;
        }
        selectedMessages.clear();
        adapter.notifyDataSetChanged();
        if (delegate != null) {
            delegate.onSelectionChanged(0);
        }
    }

    /** A row's first line: a link's text, a file's name, a photo's or video's caption. */
    private CharSequence rowTitle(MessageObject messageObject) {
        if (currentFilter.filterType == FiltersView.FILTER_TYPE_LINKS || messageObject.messageOwner.media == null || messageObject.messageOwner.media.document == null) {
            return messageObject.messageOwner.message == null ? "" : messageObject.messageOwner.message;
        }
        return messageObject.getDocumentName();
    }

    private final RecyclerListView.SelectionAdapter adapter = new RecyclerListView.SelectionAdapter() {
        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
            for (int a = 0; a < 2; a++) {
                TextView text = new TextView(parent.getContext());
                text.setSingleLine(true);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, a == 0 ? 16 : 13);
                text.setTextColor(Theme.getColor(a == 0 ? Theme.key_windowBackgroundWhiteBlackText : Theme.key_windowBackgroundWhiteGrayText));
                row.addView(text);
            }
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(row);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageObject messageObject = messages.get(position);
            LinearLayout row = (LinearLayout) holder.itemView;
            row.setBackgroundColor(selectedMessages.contains(messageObject) ? Theme.getColor(Theme.key_windowBackgroundGray) : 0);
            ((TextView) row.getChildAt(0)).setText(rowTitle(messageObject));
            ((TextView) row.getChildAt(1)).setText(createFromInfoString(messageObject, 0) + ", " + LocaleController.formatShortDateTime(messageObject.messageOwner.date));
        }
    };
}
