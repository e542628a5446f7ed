package org.telegram.ui.Components;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.SendMessagesHelper;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.ActionBar.ActionBar;
import org.telegram.ui.ActionBar.ActionBarMenu;
import org.telegram.ui.ActionBar.ActionBarMenuItem;
import org.telegram.ui.ActionBar.BaseFragment;
import org.telegram.ui.ActionBar.Theme;
import org.telegram.ui.ActionBar.ThemeDescription;
import org.telegram.ui.Adapters.FiltersView;
import org.telegram.ui.DialogsActivity;
import org.telegram.ui.FilteredSearchView;
import org.telegram.ui.TopicsFragment;

import java.util.ArrayList;

import app.search.dialogs.DialogsSearchView;

/**
 * The chat list's search: a row of tabs (Chats, then the media filters of FiltersView), the
 * filter strip (the typed text's date tips, the chats the found media are in), and under them the
 * chosen tab's page: the chats search (DialogsSearchView) or the media search (FilteredSearchView).
 * A picked chip narrows every page's search to its day or chat until it is tapped again. Messages
 * picked on a media page (a long press) show their count and Forward in the fragment's action bar.
 */
public class SearchViewPager extends LinearLayout implements FilteredSearchView.Delegate {

    public final DialogsSearchView dialogsSearchView;
    public final FilteredSearchView filteredSearchView;
    private final LinearLayout tabsView;
    private final LinearLayout filtersStrip;
    private final HorizontalScrollView filtersScroll;
    /** The search field: a picked day takes the place of the typed tip, so the text is cleared. */
    private EditText searchField;
    /** 0 the chats page, n the page of FiltersView.filters[n - 1]. */
    private int currentPosition;
    private String query = "";
    private boolean archive;
    /** The picked chip: a FiltersView.DateData or a TLRPC.User / TLRPC.Chat; null: none. */
    private Object pickedFilter;
    private final BaseFragment fragment;

    public SearchViewPager(BaseFragment fragment, DialogsSearchView dialogsSearchView) {
        super(fragment.getContext());
        this.fragment = fragment;
        setOrientation(VERTICAL);
        setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        this.dialogsSearchView = dialogsSearchView;
        filteredSearchView = new FilteredSearchView(fragment);
        filteredSearchView.setVisibility(GONE);
        dialogsSearchView.setFiltersDelegate(this, false);
        filteredSearchView.setDelegate(this, false);

        tabsView = new LinearLayout(getContext());
        for (int a = 0; a <= FiltersView.filters.length; a++) {
            TextView tab = new TextView(getContext());
            tab.setText(a == 0 ? LocaleController.getString(R.string.Chats) : FiltersView.filters[a - 1].getTitle());
            tab.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tab.setGravity(Gravity.CENTER);
            int position = a;
            tab.setOnClickListener(v -> setPosition(position));
            tabsView.addView(tab, LayoutHelper.createLinear(0, 40, 1f));
        }
        addView(tabsView, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 40));

        filtersScroll = new HorizontalScrollView(getContext());
        filtersScroll.setHorizontalScrollBarEnabled(false);
        filtersStrip = new LinearLayout(getContext());
        filtersStrip.setPadding(AndroidUtilities.dp(8), AndroidUtilities.dp(4), AndroidUtilities.dp(8), AndroidUtilities.dp(4));
        filtersScroll.addView(filtersStrip);
        filtersScroll.setVisibility(GONE);
        addView(filtersScroll, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, LayoutHelper.WRAP_CONTENT));

        FrameLayout pages = new FrameLayout(getContext());
        pages.addView(dialogsSearchView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        pages.addView(filteredSearchView, LayoutHelper.createFrame(LayoutHelper.MATCH_PARENT, LayoutHelper.MATCH_PARENT));
        addView(pages, LayoutHelper.createLinear(LayoutHelper.MATCH_PARENT, 0, 1f));
        updateThemeColors(this);
    }

    public void setSearchField(EditText searchField) {
        this.searchField = searchField;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    /** Searches the typed text on the shown page (archive: the search runs from the archive). */
    public void search(String query, boolean archive) {
        this.query = query == null ? "" : query;
        this.archive = archive;
        runSearch();
    }

    /** Shows a tab's page and searches there. */
    public void setPosition(int position) {
        showPosition(position);
        runSearch();
    }

    private void showPosition(int position) {
        currentPosition = position;
        dialogsSearchView.setVisibility(position == 0 ? VISIBLE : GONE);
        filteredSearchView.setVisibility(position == 0 ? GONE : VISIBLE);
        filtersStrip.removeAllViews();
        filtersScroll.setVisibility(GONE);
        updateThemeColors(this);
    }

    /** The search opens: on the chats page with nothing picked. */
    public void reset() {
        pickedFilter = null;
        query = "";
        showPosition(0);
    }

    private void runSearch() {
        long dialogId = 0;
        long minDate = 0;
        long maxDate = 0;
        if (pickedFilter instanceof FiltersView.DateData) {
            minDate = ((FiltersView.DateData) pickedFilter).minDate;
            maxDate = ((FiltersView.DateData) pickedFilter).maxDate;
        } else if (pickedFilter instanceof TLRPC.User) {
            dialogId = ((TLRPC.User) pickedFilter).id;
        } else if (pickedFilter instanceof TLRPC.Chat) {
            dialogId = -((TLRPC.Chat) pickedFilter).id;
        }
        if (currentPosition == 0) {
            dialogsSearchView.setSearchFilter(dialogId, minDate, maxDate, archive, query);
        } else {
            filteredSearchView.search(dialogId, minDate, maxDate, FiltersView.filters[currentPosition - 1], query);
        }
    }

    /**
     * The strip under the tabs: the picked chip, then the day tips (dates) and the chats the
     * results are in (users, from the media pages).
     */
    @Override
    public void updateFiltersView(boolean showMediaFilters, ArrayList<Object> users, ArrayList<FiltersView.DateData> dates, boolean archive) {
        if (showMediaFilters == (currentPosition == 0)) {
            return;
        }
        filtersStrip.removeAllViews();
        ArrayList<Object> chips = new ArrayList<>();
        if (pickedFilter != null) {
            chips.add(pickedFilter);
        }
        if (dates != null) {
            chips.addAll(dates);
        }
        if (users != null && pickedFilter == null) {
            chips.addAll(users);
        }
        for (Object chip : chips) {
            TextView view = new TextView(getContext());
            view.setText(chipTitle(chip));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            view.setPadding(AndroidUtilities.dp(12), AndroidUtilities.dp(4), AndroidUtilities.dp(12), AndroidUtilities.dp(4));
            boolean picked = chip == pickedFilter;
            view.setBackground(Theme.createRoundRectDrawable(AndroidUtilities.dp(14), Theme.getColor(picked ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_graySection)));
            view.setTextColor(Theme.getColor(picked ? Theme.key_windowBackgroundWhite : Theme.key_windowBackgroundWhiteBlackText));
            view.setOnClickListener(v -> pickFilter(picked ? null : chip));
            filtersStrip.addView(view, LayoutHelper.createLinear(LayoutHelper.WRAP_CONTENT, LayoutHelper.WRAP_CONTENT, 0, 0, 8, 0));
        }
        filtersScroll.setVisibility(chips.isEmpty() ? GONE : VISIBLE);
    }

    private static CharSequence chipTitle(Object chip) {
        if (chip instanceof FiltersView.DateData) {
            return ((FiltersView.DateData) chip).title;
        } else if (chip instanceof TLRPC.User) {
            return UserObject.getUserName((TLRPC.User) chip);
        }
        return ((TLRPC.Chat) chip).title;
    }

    /** Narrows the search to a chip's day or chat (null: drops the pick); a day replaces the typed tip. */
    private void pickFilter(Object chip) {
        pickedFilter = chip;
        // the strip shows the pick alone until the narrowed search tells its own
        updateFiltersView(currentPosition != 0, null, null, archive);
        if (chip instanceof FiltersView.DateData && searchField != null && searchField.length() > 0) {
            // the field's text change runs the search
            searchField.setText("");
        } else {
            runSearch();
        }
    }

    /** A theme change recolours the tabs (the shown one in the accent colour). */
    public static void updateThemeColors(SearchViewPager pager) {
        pager.setBackgroundColor(Theme.getColor(Theme.key_windowBackgroundWhite));
        for (int a = 0; a < pager.tabsView.getChildCount(); a++) {
            ((TextView) pager.tabsView.getChildAt(a)).setTextColor(Theme.getColor(a == pager.currentPosition ? Theme.key_windowBackgroundWhiteBlueText : Theme.key_windowBackgroundWhiteGrayText));
        }
    }

    public ArrayList<ThemeDescription> getThemeDescriptions() {
        ArrayList<ThemeDescription> descriptions = dialogsSearchView.getThemeDescriptions();
        descriptions.addAll(filteredSearchView.getThemeDescriptions());
        descriptions.add(new ThemeDescription(null, 0, null, null, null, new SearchPagerThemeDelegate(this), Theme.key_windowBackgroundWhite));
        return descriptions;
    }

    private static final String ACTION_MODE_TAG = "search";
    private static final int ITEM_FORWARD = 11;
    private ActionBarMenuItem selectedCountItem;

    /** The action mode shows while messages are picked, their count and Forward in the search field's place. */
    @Override
    public void onSelectionChanged(int count) {
        ActionBar actionBar = fragment.getActionBar();
        if (searchField != null) {
            searchField.setVisibility(count == 0 ? VISIBLE : GONE);
        }
        if (count == 0) {
            if (actionBar.actionModeIsExist(ACTION_MODE_TAG)) {
                actionBar.hideActionMode();
            }
            return;
        }
        if (!actionBar.actionModeIsExist(ACTION_MODE_TAG)) {
            ActionBarMenu actionMode = actionBar.createActionMode(true, ACTION_MODE_TAG);
            selectedCountItem = actionMode.addItem(-10, "0");
            selectedCountItem.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutHelper.MATCH_PARENT, 1f));
            selectedCountItem.setPadding(AndroidUtilities.dp(72), 0, 0, 0);
            actionMode.addItem(ITEM_FORWARD, LocaleController.getString(R.string.Forward)).setOnClickListener(v -> openForward());
        }
        selectedCountItem.setText(String.valueOf(count));
        actionBar.showActionMode();
    }

    /** Forward: the chat list as a picker; SearchPagerDialogsDelegate hands the picks to onDialogsSelected. */
    private void openForward() {
        Bundle args = new Bundle();
        args.putBoolean("onlySelect", true);
        args.putInt("dialogsType", 3);
        DialogsActivity picker = new DialogsActivity(args);
        picker.setDelegate(new SearchPagerDialogsDelegate(this));
        fragment.presentFragment(picker);
    }

    /**
     * The picker's answer: each picked chat (its topic) gets the typed text, then the picked
     * messages forwarded; the picker closes and the selection mode ends.
     */
    public static boolean onDialogsSelected(SearchViewPager pager, DialogsActivity fragment, ArrayList dids, CharSequence message, boolean param, boolean notify, int scheduleDate, int topicId, TopicsFragment topicsFragment) {
        SendMessagesHelper helper = SendMessagesHelper.getInstance(fragment.getCurrentAccount());
        for (Object did : dids) {
            MessagesStorage.TopicKey key = (MessagesStorage.TopicKey) did;
            if (!TextUtils.isEmpty(message)) {
                SendMessagesHelper.SendMessageParams params = SendMessagesHelper.SendMessageParams.of(message.toString(), key.dialogId);
                if (key.topicId > 1) {
                    // in a forum topic (but General, 1) the text replies to the message that opened the topic
                    TLRPC.TL_message top = new TLRPC.TL_message();
                    top.id = (int) key.topicId;
                    params.replyToMsg = new MessageObject(fragment.getCurrentAccount(), top, false);
                }
                helper.sendMessage(params);
            }
            helper.sendMessage(pager.filteredSearchView.selectedMessages, key.dialogId, false, false, notify, scheduleDate, key.topicId);
        }
        fragment.finishFragment();
        pager.filteredSearchView.clearSelection();
        return true;
    }
}
