package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.telegram.messenger.DialogObject;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.BackDrawable;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.DrawerLayoutContainer;
import org.telegram.ui.ActionBar.MenuDrawable;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Cells.DialogCell;
import org.telegram.ui.Components.LayoutHelper;
import org.telegram.ui.Components.RecyclerListView;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Adapters.RecentRepository;
import org.telegram.ui.SearchExt.SearchExtHelper;

import app.search.LabelModel;
import app.search.dialogs.DialogsSearchView;

import java.util.ArrayList;

/**
 * The chat list: the account's dialogs (MessagesController, loaded from the server), newest first.
 * A tap opens the chat; with "onlySelect" in the arguments it is a picker instead, and the tapped
 * dialog goes to the DialogsActivityDelegate.
 *
 * Arguments: onlySelect (picker mode), dialogsType, folderId, canSelectTopics, useTurribtSearch
 * (the home's search), pager_server_id (the home's tab bar entry in its ServerBus).
 */
public class DialogsActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /** Gets the dialogs picked in picker mode. */
    public interface DialogsActivityDelegate {
        /**
         * dids: the picked dialogs (TopicKey), message: the text typed to go with them, param:
         * whether the pick was from a search, notify: whether to send with sound, scheduleDate /
         * scheduleRepeatPeriod: when to send, topicsFragment: the topics screen a topic was picked
         * in, or null. Returns whether the picker may close.
         */
        boolean didSelectDialogs(DialogsActivity fragment, ArrayList<MessagesStorage.TopicKey> dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment);

        default boolean canSelectStories() {
            return DialogsDelegateDefaults.canSelectStories(this);
        }

        default boolean didSelectStories(DialogsActivity fragment) {
            return DialogsDelegateDefaults.didSelectStories(this, fragment);
        }
    }

    /** One page of the list: the dialogs of one folder in a RecyclerListView. */
    public class ViewPage extends FrameLayout {
        public final RecyclerListView listView;
        public final DialogsAdapter dialogsAdapter;
        public final TextView emptyView;
        public int dialogsType;
        public int folderId;

        public ViewPage(Context context) {
            super(context);
            listView = new RecyclerListView(context, getResourceProvider());
            listView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            dialogsAdapter = new DialogsAdapter(this);
            listView.setAdapter(dialogsAdapter);
            listView.setOnItemClickListener(new DialogsPageClickListener(DialogsActivity.this, this));
            // a long press starts the selection mode (not in picker mode)
            listView.setOnItemLongClickListener((view, position) -> {
                TLRPC.Dialog dialog = dialogsAdapter.getItem(position);
                if (onlySelect || dialog == null) {
                    return false;
                }
                toggleSelected(dialog.id);
                return true;
            });
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Near the end of the loaded dialogs, the next page is asked for.
                    LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                    int count = dialogsAdapter.getItemCount();
                    if (count > 0 && layoutManager.findLastVisibleItemPosition() >= count - 5
                            && !getMessagesController().dialogsEndReached && !getMessagesController().loadingDialogs) {
                        getMessagesController().loadDialogs(shownFolderId(), count, 100, false);
                    }
                }
            });
            addView(listView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));

            emptyView = new TextView(context);
            emptyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            emptyView.setTextColor(getThemedColor(Theme.key_windowBackgroundWhiteGrayText));
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(LocaleController.getString(R.string.NoChats));
            emptyView.setVisibility(GONE);
            addView(emptyView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        }

        /** The dialogs this page shows now. */
        public ArrayList<TLRPC.Dialog> getDialogs() {
            // Customize's "Archive in folders": a folder takes the archived chats as well
            if (getSelectedFilter() != null && com.lanmerex.setting.LanmerexSettings.Companion.getInstance().isArchiveDialogFilter()) {
                return filterDialogs(new ArrayList<>(getMessagesController().allDialogs));
            }
            return filterDialogs(getMessagesController().getDialogs(shownFolderId()));
        }

        void update() {
            dialogsAdapter.notifyDataSetChanged();
            emptyView.setVisibility(getDialogs().isEmpty() && !getMessagesController().loadingDialogs ? VISIBLE : GONE);
        }
    }

    public class DialogsAdapter extends RecyclerListView.SelectionAdapter {
        private final ViewPage page;
        private ArrayList<TLRPC.Dialog> dialogs = new ArrayList<>();

        DialogsAdapter(ViewPage page) {
            this.page = page;
        }

        public TLRPC.Dialog getItem(int position) {
            return position >= 0 && position < dialogs.size() ? dialogs.get(position) : null;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            dialogs = page.getDialogs();
            return dialogs.size();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            DialogCell cell = new DialogCell(parent.getContext(), currentAccount, getResourceProvider());
            cell.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new RecyclerListView.Holder(cell);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            TLRPC.Dialog dialog = getItem(position);
            if (dialog != null) {
                ((DialogCell) holder.itemView).setDialog(dialog);
                holder.itemView.setBackgroundColor(selectedDialogs.contains(dialog.id) ? getThemedColor(Theme.key_windowBackgroundGray) : 0);
            }
        }
    }

    private DialogsActivityDelegate delegate;
    private ViewPage[] viewPages;
    private boolean onlySelect;
    private int initialDialogsType;
    private int folderId;
    // Kept from the arguments for the topic picking and the home's search, which are not written yet.
    private boolean canSelectTopics;
    private boolean useTurribtSearch;
    private String pagerServerId;

    public DialogsActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        if (arguments != null) {
            onlySelect = arguments.getBoolean("onlySelect", false);
            initialDialogsType = arguments.getInt("dialogsType", 0);
            folderId = arguments.getInt("folderId", 0);
            canSelectTopics = arguments.getBoolean("canSelectTopics", false);
            useTurribtSearch = arguments.getBoolean("useTurribtSearch", false);
            pagerServerId = arguments.getString("pager_server_id");
        }
        getNotificationCenter().addObserver(this, NotificationCenter.dialogsNeedReload);
        getNotificationCenter().addObserver(this, NotificationCenter.dialogFiltersUpdated);
        getNotificationCenter().addObserver(this, NotificationCenter.reloadHints);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.customDialogFilterArchiveChange);
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.chatListTitleChanged);
        if (!onlySelect) {
            getNotificationCenter().addObserver(this, NotificationCenter.needDeleteDialog);
        }
        if (!onlySelect && getMessagesController().dialogFilters.isEmpty()) {
            getMessagesController().loadRemoteFilters();
        }
        if (getMessagesController().allDialogs.isEmpty() && !getMessagesController().loadingDialogs) {
            getMessagesController().loadDialogs(folderId, 0, 100, true);
        }
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogsNeedReload);
        getNotificationCenter().removeObserver(this, NotificationCenter.dialogFiltersUpdated);
        getNotificationCenter().removeObserver(this, NotificationCenter.needDeleteDialog);
        getNotificationCenter().removeObserver(this, NotificationCenter.reloadHints);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.customDialogFilterArchiveChange);
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.chatListTitleChanged);
        if (searchView != null) {
            searchView.setRecentRepository(null);
        }
        super.onFragmentDestroy();
    }

    public void setDelegate(DialogsActivityDelegate dialogsActivityDelegate) {
        delegate = dialogsActivityDelegate;
    }

    @Override
    public View createView(Context context) {
        if (onlySelect) {
            actionBar.setBackButtonDrawable(new BackDrawable(false));
            actionBar.setTitle(LocaleController.getString(R.string.SelectChat));
        } else {
            actionBar.setTitle(chatListTitle());
            // the chat list's menu button opens the drawer of the stack's container
            if (drawerContainer() != null) {
                actionBar.setBackButtonDrawable(new MenuDrawable());
                actionBar.getBackButton().setContentDescription(LocaleController.getString(R.string.AccDescrOpenMenu));
            }
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                if (id == ITEM_MUTE || id == ITEM_ARCHIVE) {
                    runSelectionAction(id);
                } else if (id == -1 && !selectedDialogs.isEmpty()) {
                    // the bar's back button has closed the action mode: the selection goes too
                    clearSelection();
                } else if (id == -1) {
                    if (!onlySelect && drawerContainer() != null) {
                        drawerContainer().openDrawer(false);
                    } else {
                        finishFragment();
                    }
                }
            }
        });

        createSearchItem();

        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));
        viewPages = new ViewPage[1];
        ViewPage page = new ViewPage(context);
        page.dialogsType = initialDialogsType;
        page.folderId = folderId;
        viewPages[0] = page;
        frameLayout.addView(page, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        if (!onlySelect) {
            createFilterTabs(context, frameLayout);
        }
        createSearchList(context, frameLayout);
        page.update();
        return fragmentView = frameLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePages();
    }

    @Override
    public void didReceivedNotification(int id, int account, Object... args) {
        if (id == NotificationCenter.dialogsNeedReload) {
            updatePages();
        } else if (id == NotificationCenter.dialogFiltersUpdated || id == NotificationCenter.customDialogFilterArchiveChange) {
            updateFilterTabs();
        } else if (id == NotificationCenter.chatListTitleChanged && !onlySelect && actionBar != null) {
            actionBar.setTitle(chatListTitle());
        } else if (id == NotificationCenter.reloadHints && searchView != null) {
            searchView.model.refreshHints();
        } else if (id == NotificationCenter.needDeleteDialog) {
            // a chat's Delete (its header menu): dialog id, user, chat, for the other side too
            getMessagesController().deleteDialog((Long) args[0], 0, (Boolean) args[3]);
        }
    }

    private void updatePages() {
        if (viewPages == null) {
            return;
        }
        for (ViewPage page : viewPages) {
            page.update();
        }
    }

    /** Opens the chat of a dialog (a forum: its topics). */
    public void openDialog(long dialogId) {
        Bundle args = new Bundle();
        if (DialogObject.isEncryptedDialog(dialogId)) {
            args.putInt("enc_id", DialogObject.getEncryptedChatId(dialogId));
        } else if (DialogObject.isUserDialog(dialogId)) {
            args.putLong("user_id", dialogId);
        } else {
            args.putLong("chat_id", -dialogId);
        }
        // A forum opens on its list of topics.
        TLRPC.Chat chat = dialogId < 0 ? getMessagesController().getChat(-dialogId) : null;
        presentFragment(chat != null && chat.forum ? new TopicsFragment(args) : new ChatActivity(args));
    }

    /**
     * A dialog picked in picker mode goes to the delegate as one TopicKey; without a delegate the
     * picker just closes.
     */
    public void didSelectDialog(long dialogId) {
        if (delegate == null) {
            finishFragment();
            return;
        }
        ArrayList<MessagesStorage.TopicKey> dids = new ArrayList<>();
        dids.add(MessagesStorage.TopicKey.of(dialogId, 0));
        delegate.didSelectDialogs(this, dids, null, false, true, 0, 0, null);
    }

    /** A tap on a row of a page's list: opens the chat, or in picker mode hands the dialog on. */
    public static void onViewPageItemClick(DialogsActivity activity, ViewPage viewPage, View view, int position, float x, float y) {
        if (activity.getParentActivity() == null) {
            return;
        }
        TLRPC.Dialog dialog = viewPage.dialogsAdapter.getItem(position);
        if (dialog == null) {
            return;
        }
        if (activity.onlySelect) {
            activity.didSelectDialog(dialog.id);
        } else {
            activity.openDialog(dialog.id);
        }
    }

    /** A theme colour was set: the rows read their colours again. */
    public static void onThemeColorsSet(DialogsActivity activity) {
        if (activity.viewPages == null) {
            return;
        }
        for (ViewPage page : activity.viewPages) {
            page.listView.setAdapter(page.dialogsAdapter);
            page.update();
        }
    }

    /** Colours changed while animating: redraw the rows. */
    public static void onThemeColorsUpdated(DialogsActivity activity) {
        if (activity.viewPages == null) {
            return;
        }
        for (ViewPage page : activity.viewPages) {
            page.listView.invalidate();
            for (int a = 0; a < page.listView.getChildCount(); a++) {
                page.listView.getChildAt(a).invalidate();
            }
        }
    }

    @Override
    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = new ArrayList<>();
        descriptions.add(new ThemeDescription(fragmentView, ThemeDescription.FLAG_BACKGROUND, null, null, null, null, Theme.key_windowBackgroundWhite));
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new DialogsThemeDelegate(this), Theme.key_chats_name));
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new DialogsThemeColorDelegate(this), Theme.key_chats_message));
        if (searchViewPager != null) {
            descriptions.addAll(searchViewPager.getThemeDescriptions());
        }
        return descriptions;
    }

    /** The folder tabs over the list ("All chats", then each folder), shown while the account has folders. */
    private org.telegram.ui.Components.FilterTabsView filterTabsView;
    /** The folder whose chats the list shows, 0 for all chats. */
    private int selectedFilterId;

    private void createFilterTabs(Context context, FrameLayout frameLayout) {
        filterTabsView = new org.telegram.ui.Components.FilterTabsView(context, getResourceProvider());
        filterTabsView.setBackgroundColor(getThemedColor(Theme.key_windowBackgroundWhite));
        filterTabsView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                return true;
            }

            @Override
            public int getItemCount() {
                return getMessagesController().dialogFilters.size() + (archiveTab() ? 2 : 1);
            }

            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView tab = new TextView(parent.getContext());
                tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                tab.setGravity(Gravity.CENTER);
                tab.setPadding(org.telegram.messenger.AndroidUtilities.dp(16), 0, org.telegram.messenger.AndroidUtilities.dp(16), 0);
                tab.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.MATCH_PARENT));
                return new RecyclerListView.Holder(tab);
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                TextView tab = (TextView) holder.itemView;
                if (position > getMessagesController().dialogFilters.size()) {
                    // the archive as a folder (Customize's "Archive as a folder"), after the account's folders
                    tab.setText(LocaleController.getString(R.string.Archive));
                    tab.setTextColor(getThemedColor(selectedFilterId == ARCHIVE_TAB_ID ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_windowBackgroundWhiteGrayText));
                    return;
                }
                MessagesController.DialogFilter filter = position == 0 ? null : getMessagesController().dialogFilters.get(position - 1);
                tab.setText(filter == null ? LocaleController.getString(R.string.FilterAllChats) : filter.name);
                boolean selected = (filter == null ? 0 : filter.id) == selectedFilterId;
                tab.setTextColor(getThemedColor(selected ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_windowBackgroundWhiteGrayText));
            }
        });
        filterTabsView.setOnItemClickListener(new DialogsFilterClickListener(this));
        frameLayout.addView(filterTabsView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 44, Gravity.TOP));
        updateFilterTabs();
    }

    /** Shows the tabs while the account has folders; a folder that is gone falls back to all chats. */
    private void updateFilterTabs() {
        if (filterTabsView == null) {
            return;
        }
        if (selectedFilterId == ARCHIVE_TAB_ID ? !archiveTab() : selectedFilterId != 0 && getMessagesController().dialogFiltersById.get(selectedFilterId) == null) {
            selectedFilterId = 0;
            filterTabsView.setSelectedPosition(0);
        }
        boolean show = getMessagesController().filtersEnabled && !getMessagesController().dialogFilters.isEmpty() || archiveTab();
        filterTabsView.setVisibility(show ? View.VISIBLE : View.GONE);
        filterTabsView.getAdapter().notifyDataSetChanged();
        for (ViewPage page : viewPages) {
            page.setPadding(0, show ? org.telegram.messenger.AndroidUtilities.dp(44) : 0, 0, 0);
        }
        updatePages();
    }

    /** A tap on a folder tab: the list shows that folder's chats (the first tab: all chats). */
    public static void onFilterItemClick(DialogsActivity activity, View view, int position, float x, float y) {
        ArrayList<MessagesController.DialogFilter> filters = activity.getMessagesController().dialogFilters;
        if (position < 0 || position > filters.size() + (activity.archiveTab() ? 1 : 0)) {
            return;
        }
        activity.selectedFilterId = position == 0 ? 0 : position > filters.size() ? ARCHIVE_TAB_ID : filters.get(position - 1).id;
        activity.filterTabsView.getAdapter().notifyDataSetChanged();
        activity.updatePages();
    }

    /** The folder shown now, or null for all chats. */
    public MessagesController.DialogFilter getSelectedFilter() {
        return selectedFilterId == 0 ? null : getMessagesController().dialogFiltersById.get(selectedFilterId);
    }

    private ArrayList<TLRPC.Dialog> filterDialogs(ArrayList<TLRPC.Dialog> dialogs) {
        MessagesController.DialogFilter filter = getSelectedFilter();
        if (filter == null) {
            return dialogs;
        }
        ArrayList<TLRPC.Dialog> result = new ArrayList<>();
        for (TLRPC.Dialog dialog : dialogs) {
            if (isInFilter(getMessagesController(), filter, dialog.id)) {
                result.add(dialog);
            }
        }
        return result;
    }

    /**
     * Whether a folder takes a dialog: one always shown is in, one kept out is not, else its kind
     * decides (a contact, another user, a bot, a group, a channel) against the folder's flags.
     */
    public static boolean isInFilter(MessagesController controller, MessagesController.DialogFilter filter, long dialogId) {
        if (filter.alwaysShow.contains(dialogId)) {
            return true;
        }
        if (filter.neverShow.contains(dialogId)) {
            return false;
        }
        int flag;
        if (DialogObject.isUserDialog(dialogId)) {
            TLRPC.User user = controller.getUser(dialogId);
            if (user != null && user.bot) {
                flag = MessagesController.DIALOG_FILTER_FLAG_BOTS;
            } else if (user != null && user.contact) {
                flag = MessagesController.DIALOG_FILTER_FLAG_CONTACTS;
            } else {
                flag = MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS;
            }
        } else if (DialogObject.isEncryptedDialog(dialogId)) {
            TLRPC.EncryptedChat encryptedChat = controller.getEncryptedChat(DialogObject.getEncryptedChatId(dialogId));
            TLRPC.User user = encryptedChat != null ? controller.getUser(encryptedChat.user_id) : null;
            if (user != null && user.bot) {
                flag = MessagesController.DIALOG_FILTER_FLAG_BOTS;
            } else if (user != null && user.contact) {
                flag = MessagesController.DIALOG_FILTER_FLAG_CONTACTS;
            } else {
                flag = MessagesController.DIALOG_FILTER_FLAG_NON_CONTACTS;
            }
        } else {
            TLRPC.Chat chat = controller.getChat(-dialogId);
            flag = org.telegram.messenger.ChatObject.isChannelAndNotMegaGroup(chat)
                    ? MessagesController.DIALOG_FILTER_FLAG_CHANNELS : MessagesController.DIALOG_FILTER_FLAG_GROUPS;
        }
        return (filter.flags & flag) != 0;
    }

    /** The drawer container holding the stack: only the chat list itself (no picker, no folder) opens it. */
    private DrawerLayoutContainer drawerContainer() {
        // as a home tab's page the list sits in the home's own layout: the drawer is the home's
        org.telegram.ui.ActionBar.INavigationLayout layout = newParentFragment != null ? newParentFragment.getParentLayout() : parentLayout;
        if (onlySelect || folderId != 0 || layout == null) {
            return null;
        }
        return layout.getDrawerLayoutContainer();
    }

    // ---- search and selection mode ----

    private static final int ITEM_SEARCH = 1;
    private static final int ITEM_MUTE = 2;
    private static final int ITEM_ARCHIVE = 3;

    /** The dialogs picked with a long press (selection mode while not empty). */
    private final ArrayList<Long> selectedDialogs = new ArrayList<>();
    private TextView selectedCountView;
    private org.telegram.ui.ActionBar.ActionBarMenuItem muteItem;
    private org.telegram.ui.ActionBar.ActionBarMenuItem archiveItem;

    private org.telegram.ui.ActionBar.ActionBarMenuItem searchItem;
    /** The search results over the list, shown while the search field is open. */
    private DialogsSearchView searchView;
    private RecentRepository recentRepository;

    private void createSearchItem() {
        searchItem = actionBar.createMenu().addItem(ITEM_SEARCH, R.drawable.ic_tu_search2).setIsSearchField(true)
                .setActionBarMenuItemSearchListener(new org.telegram.ui.ActionBar.ActionBarMenuItem.ActionBarMenuItemSearchListener() {
                    @Override
                    public void onSearchExpand() {
                        setSearching(true);
                    }

                    @Override
                    public void onSearchCollapse() {
                        setSearching(false);
                    }

                    @Override
                    public void onTextChanged(android.widget.EditText editText) {
                        search(editText.getText().toString());
                    }
                });
        searchItem.setSearchFieldHint(LocaleController.getString(R.string.Search));
        searchItem.getIconView().setContentDescription(LocaleController.getString(R.string.Search));
    }

    private void createSearchList(Context context, FrameLayout frameLayout) {
        searchView = new DialogsSearchView(this);
        searchView.setDialogsSearchAdapterDelegate(new SearchDelegate(this));
        recentRepository = new RecentRepository(currentAccount);
        searchView.setRecentRepository(recentRepository);
        // the chats page of the search, beside its media, links, files, music and voice pages
        searchViewPager = new org.telegram.ui.Components.SearchViewPager(this, searchView);
        searchViewPager.setSearchField(searchItem.getSearchField());
        searchViewPager.setVisibility(View.GONE);
        frameLayout.addView(searchViewPager, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        if (useTurribtSearch) {
            searchEnterView = new app.search3.SearchEnterView(context);
            searchEnterView.setVisibility(View.GONE);
            searchEnterView.setOnClickListener(v -> openSearchPages(searchItem.getSearchField().getText().toString()));
            frameLayout.addView(searchEnterView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, 48, Gravity.TOP));
        }
    }

    private void setSearching(boolean searching) {
        if (searching) {
            clearSelection();
            searchViewPager.reset();
            search("");
        }
        searchViewPager.setVisibility(searching ? View.VISIBLE : View.GONE);
        if (!searching) {
            showSearchEnter(null);
            searchViewPager.filteredSearchView.clearSelection();
        }
        // the results stand in place of the list and its folder tabs
        for (ViewPage page : viewPages) {
            page.setVisibility(searching ? View.GONE : View.VISIBLE);
        }
        if (filterTabsView != null) {
            if (searching) {
                filterTabsView.setVisibility(View.GONE);
            } else {
                updateFilterTabs();
            }
        }
    }

    /** Shows the search's sections for the typed text (DialogsSearchView). */
    private void search(String query) {
        // chats by name, messages holding the text and the server's users and channels; empty: top peers and recent
        searchViewPager.search(query, folderId == 1);
        showSearchEnter(query);
    }

    /**
     * The dialogs whose name has a word starting with the query, or whose public username starts
     * with it (a leading "@" is dropped), ignoring case; a blank query finds nothing.
     */
    public static ArrayList<TLRPC.Dialog> searchDialogs(MessagesController controller, ArrayList<TLRPC.Dialog> dialogs, String query) {
        ArrayList<TLRPC.Dialog> result = new ArrayList<>();
        String q = query == null ? "" : query.trim().toLowerCase();
        if (q.startsWith("@")) {
            q = q.substring(1);
        }
        if (q.isEmpty()) {
            return result;
        }
        for (TLRPC.Dialog dialog : dialogs) {
            String name;
            String username;
            if (DialogObject.isUserDialog(dialog.id)) {
                TLRPC.User user = controller.getUser(dialog.id);
                if (user == null) {
                    continue;
                }
                name = org.telegram.messenger.UserObject.getUserName(user);
                username = org.telegram.messenger.UserObject.getPublicUsername(user);
            } else {
                TLRPC.Chat chat = controller.getChat(-dialog.id);
                if (chat == null) {
                    continue;
                }
                name = chat.title;
                username = org.telegram.messenger.ChatObject.getPublicUsername(chat);
            }
            boolean found = username != null && username.toLowerCase().startsWith(q);
            if (!found && name != null) {
                String lower = name.toLowerCase();
                found = lower.startsWith(q) || lower.contains(" " + q);
            }
            if (found) {
                result.add(dialog);
            }
        }
        return result;
    }

    /**
     * A tap on a search result: the search closes and the chat opens (in picker mode: the dialog is
     * picked), and it goes to the top of the recent searches; a hashtag is searched for.
     */
    public static void onDialogsItemClick(DialogsActivity activity, View view, int position, float x, float y) {
        Object row = activity.searchView.model.getResultAt(position);
        if (activity.getParentActivity() == null || !(row instanceof SearchExtHelper.DialogSearchItem) || row instanceof LabelModel) {
            return;
        }
        SearchExtHelper.DialogSearchItem item = (SearchExtHelper.DialogSearchItem) row;
        if (item.searchType == 10) {
            activity.searchItem.setSearchFieldText(item.searchName);
            return;
        }
        if (item.searchType == 5 && item.extraData instanceof java.util.List) {
            // a chat's message hits open expanded: the chat's row, then each message
            activity.presentFragment(new com.lanmerex.TmExApp.ui.dialogsearch.expand.MessageExpandActivity(activity.searchItem.getSearchField().getText().toString(), item));
            return;
        }
        long dialogId = item.extraData instanceof DialogsSearchAdapter.RecentSearchObject ? ((DialogsSearchAdapter.RecentSearchObject) item.extraData).did : item.key == null ? 0 : item.key;
        if (dialogId == 0) {
            return;
        }
        activity.recentRepository.put(dialogId, activity.getMessagesController().getUserOrChat(dialogId));
        activity.actionBar.closeSearchField();
        if (activity.onlySelect) {
            activity.didSelectDialog(dialogId);
        } else {
            activity.openDialog(dialogId);
        }
    }

    /** Picks or drops a dialog; the action mode shows while any is picked, and taps then pick instead of opening. */
    public void toggleSelected(long dialogId) {
        if (!selectedDialogs.remove(dialogId)) {
            selectedDialogs.add(dialogId);
        }
        for (ViewPage page : viewPages) {
            page.listView.setOnItemClickListener(selectedDialogs.isEmpty() ? new DialogsPageClickListener(this, page) : new DialogsSelectionClickListener(this));
        }
        if (selectedDialogs.isEmpty()) {
            actionBar.hideActionMode();
        } else {
            createActionMode();
            selectedCountView.setText(String.valueOf(selectedDialogs.size()));
            boolean allMuted = true;
            for (long id : selectedDialogs) {
                allMuted &= getMessagesController().isDialogMuted(id, 0);
            }
            muteItem.getTextView().setText(LocaleController.getString(allMuted ? R.string.Unmute : R.string.Mute));
            archiveItem.getTextView().setText(LocaleController.getString(shownFolderId() == 0 ? R.string.Archive : R.string.Unarchive));
            actionBar.showActionMode();
        }
        updatePages();
    }

    /** The dialogs picked in selection mode. */
    public ArrayList<Long> getSelectedDialogs() {
        return selectedDialogs;
    }

    private void createActionMode() {
        // the search's action mode (its picked messages) has its own tag
        if (actionBar.actionModeIsExist(null)) {
            return;
        }
        org.telegram.ui.ActionBar.ActionBarMenu actionMode = actionBar.createActionMode();
        selectedCountView = new TextView(actionMode.getContext());
        selectedCountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        selectedCountView.setTypeface(org.telegram.messenger.AndroidUtilities.bold());
        selectedCountView.setTextColor(getThemedColor(Theme.key_actionBarActionModeDefaultIcon));
        selectedCountView.setGravity(Gravity.CENTER_VERTICAL);
        selectedCountView.setPadding(org.telegram.messenger.AndroidUtilities.dp(72), 0, 0, 0);
        actionMode.addView(selectedCountView, new android.widget.LinearLayout.LayoutParams(0, LayoutHelper.MATCH_PARENT, 1f));
        muteItem = actionMode.addItem(ITEM_MUTE, LocaleController.getString(R.string.Mute));
        archiveItem = actionMode.addItem(ITEM_ARCHIVE, LocaleController.getString(R.string.Archive));
    }

    /** In selection mode a tap on a row picks or drops its dialog. */
    public static void onSelectionItemClick(DialogsActivity activity, View view, int position, float x, float y) {
        TLRPC.Dialog dialog = activity.viewPages == null ? null : activity.viewPages[0].dialogsAdapter.getItem(position);
        if (dialog != null) {
            activity.toggleSelected(dialog.id);
        }
    }

    private void clearSelection() {
        if (selectedDialogs.isEmpty()) {
            return;
        }
        selectedDialogs.clear();
        for (ViewPage page : viewPages) {
            page.listView.setOnItemClickListener(new DialogsPageClickListener(this, page));
        }
        actionBar.hideActionMode();
        updatePages();
    }

    /**
     * Mute (or, when all picked dialogs are muted, unmute) or archive (in the archive: unarchive)
     * the picked dialogs; the selection mode ends with the last one.
     */
    private void runSelectionAction(int action) {
        boolean value;
        if (action == ITEM_MUTE) {
            value = false;
            for (long id : selectedDialogs) {
                value |= !getMessagesController().isDialogMuted(id, 0);
            }
        } else {
            value = shownFolderId() == 0;
        }
        ArrayList<Long> dialogs = new ArrayList<>(selectedDialogs);
        for (int a = 0; a < dialogs.size(); a++) {
            long dialogId = dialogs.get(a);
            TLRPC.Chat chat = DialogObject.isChatDialog(dialogId) ? getMessagesController().getChat(-dialogId) : null;
            new DialogsActivityRunnable(this, action, dialogId, chat, value, a == dialogs.size() - 1).run();
        }
    }

    /**
     * One picked dialog's action: ITEM_MUTE mutes it for good (value true) or lifts the mute,
     * ITEM_ARCHIVE moves it to the archive (value true) or back to the main list. chat is the
     * dialog's group or channel (null for a user); these two actions don't read it. last ends
     * the selection mode.
     */
    public static void runChatAction(DialogsActivity activity, int action, long dialogId, TLRPC.Chat chat, boolean value, boolean last) {
        if (action == ITEM_MUTE) {
            org.telegram.messenger.NotificationsController.getInstance(activity.currentAccount).muteDialog(dialogId, 0, value);
        } else if (action == ITEM_ARCHIVE) {
            activity.getMessagesController().addDialogToFolder(dialogId, value ? 1 : 0, -1, 0);
        }
        if (last) {
            activity.clearSelection();
        }
    }

    @Override
    public boolean onBackPressed(boolean invoked) {
        if (!selectedDialogs.isEmpty()) {
            if (invoked) {
                clearSelection();
            }
            return false;
        }
        if (searchViewPager != null && !searchViewPager.filteredSearchView.selectedMessages.isEmpty()) {
            if (invoked) {
                searchViewPager.filteredSearchView.clearSelection();
            }
            return false;
        }
        if (actionBar != null && actionBar.isSearchFieldVisible()) {
            if (invoked) {
                actionBar.closeSearchField();
            }
            return false;
        }
        return super.onBackPressed(invoked);
    }

    /** The chat list's answers to its search view: taps open, sections clear, hints go. */
    static class SearchDelegate implements DialogsSearchAdapter.DialogsSearchAdapterDelegate {
        final DialogsActivity activity;
        final DialogsItemClickListener clickListener;

        SearchDelegate(DialogsActivity activity) {
            this.activity = activity;
            this.clickListener = new DialogsItemClickListener(activity);
        }

        @Override
        public void onItemClick(View view, int position, RecyclerListView listView, RecyclerView.Adapter adapter) {
            clickListener.onItemClick(view, position, 0, 0);
        }

        @Override
        public boolean onItemLongClick(View view, int position, float x, float y, RecyclerListView listView, RecyclerView.Adapter adapter) {
            return false;
        }

        @Override
        public boolean isSelected(long dialogId) {
            return activity.selectedDialogs.contains(dialogId);
        }

        @Override
        public void clearHashtags() {
            app.hashtag.data.RecentHashtags.getInstance().clearAll();
            activity.searchView.clearResults();
        }

        @Override
        public void clearRecent() {
            activity.recentRepository.clear();
        }

        @Override
        public void didPressedOnSubDialog(long did) {
            activity.recentRepository.put(did, activity.getMessagesController().getUserOrChat(did));
            activity.actionBar.closeSearchField();
            if (activity.onlySelect) {
                activity.didSelectDialog(did);
            } else {
                activity.openDialog(did);
            }
        }

        @Override
        public void needRemoveHint(long did) {
            activity.getMediaDataController().hints.removeIf(hint -> hint.peer != null && (hint.peer.user_id == did || -hint.peer.chat_id == did || -hint.peer.channel_id == did));
            activity.searchView.model.forceRefreshHints();
        }
    }

    /** The home's chat list (useTurribtSearch): above the results, the typed text's entry to the search pages. */
    private app.search3.SearchEnterView searchEnterView;

    /** Shows the entry with the text while it is not blank, the results below it; null or blank hides it. */
    private void showSearchEnter(String query) {
        if (searchEnterView == null) {
            return;
        }
        boolean show = query != null && !query.trim().isEmpty();
        searchEnterView.setQuery(query);
        searchEnterView.setVisibility(show ? View.VISIBLE : View.GONE);
        ((FrameLayout.LayoutParams) searchViewPager.getLayoutParams()).topMargin = show ? org.telegram.messenger.AndroidUtilities.dp(48) : 0;
        searchViewPager.requestLayout();
    }

    /** The search pages (channels, groups and bots over /discovery/search) with the text in their field. */
    private void openSearchPages(String query) {
        Bundle args = new Bundle();
        args.putString("search_key", query.trim());
        BaseFragment search = com.lanmerex.common.MainEntranceHelper.newSearchFragment(args, null);
        if (search != null) {
            presentFragment(search);
        }
    }

    /** The search's pages: the chats (searchView) and the media kinds (FilteredSearchView). */
    private org.telegram.ui.Components.SearchViewPager searchViewPager;

    /** The folder tab of the archive: the server's own folder id of the archived chats. */
    private static final int ARCHIVE_TAB_ID = 1;

    /** Whether the chat list shows the archive as a folder tab (Customize's "Archive as a folder"). */
    private boolean archiveTab() {
        return folderId == 0 && com.lanmerex.setting.LanmerexSettings.Companion.getInstance().getCustomDialogFilterArchive();
    }

    /** The folder whose chats the list shows: the archive while its tab is picked, else this list's own. */
    private int shownFolderId() {
        return selectedFilterId == ARCHIVE_TAB_ID ? ARCHIVE_TAB_ID : folderId;
    }

    /** The chat list's title: the one set in Customize, else "Chats". */
    private static String chatListTitle() {
        String title = com.lanmerex.setting.LanmerexSettings.Companion.getInstance().getChatListTitle();
        return title != null ? title : LocaleController.getString(R.string.Chats);
    }

    /** A found message's row in the list's message search (DialogsClickListener): its chat opens at the message, searching for the text. */
    public static void onDialogsClick(DialogsActivity activity, long dialogId, String text, long messageId, View view) {
        ChatActivity chat = ChatActivity.of(dialogId);
        if (messageId > 0) {
            chat.getArguments().putInt("message_id", (int) messageId);
        }
        if (activity.presentFragment(chat) && text != null && !text.isEmpty()) {
            chat.openSearchWithText(text);
        }
    }
}
