/*
 * Keeps the dialog search screen's result list. It turns each SearchRequest into a SearchEntries
 * set of typed groups and binds that set to the attached MultiTypeAdapter. Empty requests are
 * answered at once with the hints group and the recent-searches group. Other requests start a
 * SearchTask on a background executor; the task fills a latch-guarded result array and hands the
 * merged entries back on the UI thread. A wrapping request counter lets only the newest task
 * publish. The recent group follows a RecentRepository through recentListener, and the grouping
 * helpers are called by SearchTask while it builds entries.
 */
package app.search;

import android.text.TextUtils;

import app.dispatch.AppDispatchers;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Adapters.FiltersView;
import org.telegram.ui.Adapters.RecentRepository;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class DialogSearchManager {
    /**
     * Advanced by nextRequestId for every search. A SearchTask compares its own id with this value
     * on the UI thread, so results from a superseded task are dropped.
     */
    public int requestId = Integer.MIN_VALUE;
    /**
     * Request whose results are on screen, or null before the first search. updateRecentGroup
     * treats null like an empty query.
     */
    public SearchRequest currentRequest = null;

    public MultiTypeAdapter adapter;
    public SearchStateListener listener;

    /**
     * Entries bound to the adapter. runSearch replaces this instance for empty requests and
     * SearchTask replaces it for others, so a reference kept across searches can point to old
     * data.
     */
    public SearchEntries results = new SearchEntries();

    /**
     * True only during rerunCurrentSearch. It makes runSearch start a task even when the request
     * equals currentRequest.
     */
    public boolean refreshing = false;

    /**
     * Counted down by the hashtag loader and by the message and global listeners. A non-null latch
     * with a positive count means a task is still waiting.
     */
    public CountDownLatch loadLatch;

    /**
     * One recent-searches group instance is reused for every search. Its items mirror the
     * repository objects, and the group is added to or removed from results rather than rebuilt.
     * Type 11 matches the searchType set by createRecentItem.
     */
    public final SearchEntries.ResultGroup recentGroup = new SearchEntries.ResultGroup(
            11,
            LocaleController.getString("Recent", R.string.Recent),
            LocaleController.getString("ClearButton", R.string.ClearButton), null, Integer.MAX_VALUE
    );

    public RecentRepository recentRepository;

    /**
     * Each callback edits recentGroup.items in place. The group object is shared with results, so
     * the adapter is notified afterwards.
     */
    public final RecentRepository.OnLoadListener recentListener = new RecentRepository.OnLoadListener() {
        @Override
        public void onDataChange() {
            // false routes syncRecentGroup through updateRecentGroup, which never notifies, so the
            // adapter is notified below.
            syncRecentGroup(false);

            var adapter = DialogSearchManager.this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaded() {
            // The first load goes through refreshRecent. syncRecentGroup may already have added the
            // group, so the adapter is notified below as well.
            syncRecentGroup(true);

            var adapter = DialogSearchManager.this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onNew(DialogsSearchAdapter.RecentSearchObject object, boolean removeDuplicated) {
            var items = recentGroup.items;
            // Read before the insert, so updateRecentGroup runs only when the group goes from no
            // items to one. That is the only change here that can require adding the group to
            // results.
            var isEmpty = items.isEmpty();

            // Removes only the first equal entry, so a repeated search moves to the top instead of
            // being listed twice.
            if (removeDuplicated) {
                for (var iterator = items.listIterator(); iterator.hasNext();) {
                    var existingObject = iterator.next().extraData;

                    if (!object.equals(existingObject)) {
                        continue;
                    }

                    iterator.remove();
                    break;
                }
            }

            // Newest entry goes to index 0.
            items.add(0, createRecentItem(object));

            if (isEmpty) {
                updateRecentGroup();
            }

            var adapter = DialogSearchManager.this.adapter;

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onRemove(DialogsSearchAdapter.RecentSearchObject object) {
            var items = recentGroup.items;
            for (var iterator = items.listIterator(); iterator.hasNext();) {
                var target = iterator.next().extraData;

                if (!object.equals(target)) {
                    continue;
                }

                iterator.remove();
                // When the last item is gone, updateRecentGroup drops the group from results if an
                // empty query is showing.
                if (recentGroup.size() == 0) {
                    updateRecentGroup();
                }
                var adapter = DialogSearchManager.this.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // Stops after the first match; later equal entries stay.
                break;
            }
        }

        @Override
        public void onRemove(List<DialogsSearchAdapter.RecentSearchObject> objects) {
            var removed = false;

            var items = recentGroup.items;
            for (var iterator = items.listIterator(); iterator.hasNext();) {
                var target = iterator.next().extraData;

                // Uses contains, so every item whose extraData equals any listed object is
                // removed, not only the first.
                if (!objects.contains(target)) {
                    continue;
                }
                iterator.remove();

                removed = true;
            }

            // The adapter is notified only when at least one item was removed.
            if (removed) {
                if (recentGroup.size() == 0) {
                    refreshRecent();
                }

                var adapter = DialogSearchManager.this.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public DialogSearchManager() {
        // Starts loading hints for the selected account, so that a later syncHints can find them.
        MediaDataController.getInstance(UserConfig.selectedAccount).loadHints(true);
    }

    /**
     * For inType 9, true when resultType is below 9; for example resultType 3 gives true. For any
     * other inType, true only when resultType is 6. mergeIntoExisting passes the incoming item's
     * searchType and the existing group's type. True means merge into the existing item; false
     * means remove the existing entry.
     */
    public final boolean shouldShowGroup(int inType, int resultType) {
        return switch (inType) {
            case 9 -> resultType < inType;
            default -> resultType == 6;
        };
    }

    /**
     * Clears the old adapter's data so it stops showing these results, then binds the new adapter
     * to the current results.
     */
    public void setAdapter(MultiTypeAdapter adapter) {
        var preAdapter = this.adapter;

        if (preAdapter != null) {
            preAdapter.setData(null);
            preAdapter.notifyDataSetChanged();
        }

        this.adapter = adapter;

        if (adapter != null) {
            adapter.setData(results);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires loadLatch to be non-null; runSearch calls this only in that case. Dropping the
     * latch and bumping the id makes the waiting task's output stale. Counting down to zero lets
     * its await return at once.
     */
    public void cancelPendingSearch() {
        var latch = this.loadLatch;
        this.loadLatch = null;
        nextRequestId();

        while (latch.getCount() > 0) {
            latch.countDown();
        }
    }

    /**
     * Notifies only when the hints group was added or removed.
     */
    public void refreshHints() {
        if (syncHints()) {
            var adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Notifies even when the group's presence did not change, for example when the hint contents
     * changed.
     */
    public void forceRefreshHints() {
        syncHints();
        var adapter = this.adapter;
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns true only when the hints group was added to or removed from results. While hints
     * stay non-empty, an existing group is kept rather than replaced.
     */
    public final boolean syncHints() {
        var hints = MediaDataController.getInstance(UserConfig.selectedAccount).hints;
        SearchEntries.HintsType newGroup = null;

        if (hints != null && !hints.isEmpty()) {
            newGroup = new SearchEntries.HintsType();
        }

        var oldGroup = results.getGroup(SearchEntries.HintsType.HINTS);

        if (newGroup == null) {
            if (oldGroup != null) {
                results.removeGroup(SearchEntries.HintsType.HINTS);
                return true;
            }
        } else if (oldGroup == null) {
            results.addGroup(newGroup);
            return true;
        }

        return false;
    }

    public void refreshRecent() {
        if (updateRecentGroup()) {
            var adapter = this.adapter;
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns true when results changed. The recent group is shown only for a null or empty
     * request, and only while it has items. Any non-empty query removes it; for example, query
     * "ab" with the group present removes it and returns true.
     */
    public final boolean updateRecentGroup() {
        if (currentRequest == null || currentRequest.isEmptyQuery()) {
            if (results.getGroup(recentGroup.type) == null) {
                if (recentGroup.size() > 0) {
                    results.addGroup(recentGroup);
                    return true;
                }
            } else if (recentGroup.size() == 0) {
                results.removeGroup(recentGroup.type);
                return true;
            }
        } else {
            if (results.getGroup(recentGroup.type) != null) {
                results.removeGroup(recentGroup.type);
                return true;
            }
        }
        return false;
    }

    /**
     * The header title is chosen by type. Types with no case here, such as 8 or 11, get an empty
     * header.
     */
    public final SearchEntries.ResultGroup createGroup(int type, String titleRes, String rightActionText, int kind) {
        String headerTitle = "";

        switch (type) {
            case 0: headerTitle = LocaleController.getString("SearchTypeContacts", R.string.SearchTypeContacts); break;
            case 1: headerTitle = LocaleController.getString("SearchTypeGroup", R.string.SearchTypeGroup); break;
            case 2: headerTitle = LocaleController.getString("SearchTypeBot", R.string.SearchTypeBot); break;
            case 3: headerTitle = LocaleController.getString("SearchTypeChannel", R.string.SearchTypeChannel); break;
            case 4: headerTitle = LocaleController.getString("SearchTypeNoneContacts", R.string.SearchTypeNoneContacts); break;
            case 5: headerTitle = LocaleController.getString("SearchTypeMessage", R.string.SearchTypeMessage); break;
            case 6: headerTitle = LocaleController.getString("SearchTypeFunction", R.string.SearchTypeFunction); break;
            case 7: headerTitle = LocaleController.getString("SearchTypePhone", R.string.SearchTypePhone); break;
            case 9: headerTitle = LocaleController.getString("SearchTypeGlobal", R.string.SearchTypeGlobal); break;
            case 10: headerTitle = LocaleController.getString("Hashtags", R.string.Hashtags); break;
        }

        return new SearchEntries.ResultGroup(type, headerTitle, titleRes, rightActionText, kind);
    }

    /**
     * Always builds a new group and never looks up an existing one. Types 6 and 9 get no action
     * texts, 10 gets a clear-all action, and every other type gets show-more and show-less texts
     * with kind 5.
     */
    public final SearchEntries.ResultGroup getOrCreateGroup(int type) {
        return switch (type) {
            case 6,9 -> createGroup(type, null, null, Integer.MAX_VALUE);
            case 10 -> createGroup(type, LocaleController.getString("PhotoEditorClearAll", R.string.PhotoEditorClearAll), null, Integer.MAX_VALUE);
            default -> createGroup(type, LocaleController.getString("ShowMore", R.string.ShowMore), LocaleController.getString("ShowLess", R.string.ShowLess), 5);
        };
    }

    /**
     * Drops groups with no items. In groups of kind 9 it also removes labels that end the list or
     * are directly followed by another label, so each remaining label has at least one item after
     * it.
     */
    public final void pruneEmptyGroups(SearchEntries entries) {
        for (var iterator = entries.groups.listIterator(); iterator.hasNext();) {
            var group = iterator.next();

            if (group.items.isEmpty()) {
                iterator.remove();
                continue;
            }

            if (group.getKind() == 9) {
                var items = group.items;
                for (var iterator1 = items.listIterator(); iterator1.hasNext();) {
                    var labelItem = iterator1.next();

                    // Only the exact LabelModel class counts as a label; subclasses are skipped.
                    if (labelItem.getClass() != LabelModel.class){
                        continue;
                    }

                    // 如果label是最后一个，则移除
                    if (!iterator1.hasNext()) {
                        iterator1.remove();
                        continue;
                    }

                    // With [L1, L2, X], the cursor stands after L2. Two previous() calls step back
                    // over L2 and then L1, so remove() deletes L1. The loop then reads L2 again
                    // and checks it against X.
                    if (iterator1.next().getClass() == LabelModel.class) {
                        iterator1.previous();
                        iterator1.previous();
                        iterator1.remove();
                    }
                }

                // A group emptied by label removal is dropped as well.
                if (items.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Returns true when dest was merged into an equal item already in the pool, so the caller must
     * not add it. Items with a null key are never pooled. When shouldShowGroup is false, the
     * earlier equal item is removed from its group and from the pool, and false is returned so the
     * caller files dest in its own group.
     */
    public final boolean mergeIntoExisting(SearchEntries entries, HashMap<SearchExtHelper.DialogSearchItem, SearchEntries.ResultGroup> manager, SearchExtHelper.DialogSearchItem dest) {
        if (dest.key == null) {
            return false;
        }

        var existGroup = manager.get(dest);
        if (existGroup == null) {
            return false;
        }

        if (shouldShowGroup(dest.searchType, existGroup.type)) {
            for (var i : existGroup.items) {
                // The first equal item takes dest's data through mergeWithOutType and keeps its
                // current position.
                if (i.equals(dest)) {
                    i.mergeWithOutType(dest);

                    return true;
                }
            }
        } else {
            existGroup.items.remove(dest);
            manager.remove(dest);
        }

        return false;
    }

    /**
     * Items with a null key are never pooled, so they can never be merged later.
     */
    public final void registerItem(HashMap<SearchExtHelper.DialogSearchItem, SearchEntries.ResultGroup> manager, SearchExtHelper.DialogSearchItem item, SearchEntries.ResultGroup group) {
        if (item.key == null) {
            return;
        }

        manager.put(item, group);
    }

    /**
     * Adds saved-messages and replies entries to group 6 when the query is a prefix of their
     * localized or English names; for example, "sav" matches "saved messages". A non-null
     * existItem is the self entry the task found in results and is used instead of a new item
     * built from the current user.
     */
    public final void addSpecialMatches(SearchEntries entries, HashMap<SearchExtHelper.DialogSearchItem, SearchEntries.ResultGroup> manager, SearchExtHelper.DialogSearchItem existItem, String query) {
        var newSavedItem = existItem;
        if (newSavedItem == null
                && (LocaleController.getString("SavedMessages", R.string.SavedMessages).toLowerCase().startsWith(query)
                || "saved messages".startsWith(query))) {
            var user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
            var result = new SearchExtHelper.DialogSearchItem(user.id);

            result.searchName = LocaleController.getString("SavedMessages", R.string.SavedMessages);
            result.searchType = 6;
            result.searchObject = user;

            newSavedItem = result;
        }

        SearchExtHelper.DialogSearchItem newRepliesItem = null;
        if (LocaleController.getString("RepliesTitle", R.string.RepliesTitle).toLowerCase().startsWith(query)
                || "replies".startsWith(query)) {
            // replies bot, with a fallback id
            var user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(708513L);
            if (user == null) {
                user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(1271266957L);
            }

            if (user != null) {
                var result = new SearchExtHelper.DialogSearchItem(user.id);

                result.searchName = LocaleController.getString("RepliesTitle", R.string.RepliesTitle);
                result.searchType = 6;
                result.searchObject = user;

                // A replies entry already in results is merged into it and not added again.
                if (!mergeIntoExisting(entries, manager, result)) {
                    newRepliesItem = result;
                }
            }
        }

        if (newSavedItem != null || newRepliesItem != null) {
            var group = getOrCreateGroup(6);
            entries.addGroup(group);

            // The saved entry's merge check runs here, after the group exists. When it merges into
            // an existing item, it is not added.
            if (newSavedItem != null && !mergeIntoExisting(entries, manager, newSavedItem)) {
                group.items.add(newSavedItem);
                registerItem(manager, newSavedItem, group);
            }

            if (newRepliesItem != null) {
                group.items.add(newRepliesItem);
                registerItem(manager, newRepliesItem, group);
            }
        }
    }

    /**
     * The RecentSearchObject stored in extraData is what the recentListener callbacks compare
     * against to find this item.
     */
    public final SearchExtHelper.DialogSearchItem createRecentItem(DialogsSearchAdapter.RecentSearchObject searchObject) {
        var item = new SearchExtHelper.DialogSearchItem();

        item.searchType = 11;
        item.searchObject = searchObject.object;
        item.extraData = searchObject;

        return item;
    }

    /**
     * Reuses items position by position, appends missing ones and trims the tail, so the list ends
     * with one item per repository object in the same order. For example, 3 items and 2 objects
     * give two updated items with index 2 removed. isFirst chooses refreshRecent, which notifies,
     * over updateRecentGroup alone, after which the caller notifies.
     */
    public void syncRecentGroup(boolean isFirst) {
        var repository = recentRepository;
        if (repository == null) {
            return;
        }
        var objects = repository.recentObjects();
        if (objects.isEmpty()) {
            recentGroup.items.clear();
            results.removeGroup(recentGroup.type);
        } else {
            var list = recentGroup.items;
            int index = 0;
            for (; index < repository.recentObjects().size(); index++) {
                var object = repository.recentObjects().get(index);

                if (index < list.size()) {
                    var item = list.get(index);
                    item.searchObject = object.object;
                    item.extraData = object;
                } else {
                    list.add(createRecentItem(object));
                }
            }

            while (index < list.size()) {
                list.remove(index);
            }

            // Added here regardless of the query. The updateRecentGroup call below removes it
            // again when a non-empty query is showing.
            if (results.getGroup(recentGroup.type) == null) {
                results.addGroup(recentGroup);
            }
        }

        if (isFirst) {
            refreshRecent();
        } else {
            updateRecentGroup();
        }
    }

    public String getCurrentQueryText() {
        return currentRequest == null ? null : currentRequest.query;
    }

    public SearchRequest getCurrentRequest() {
        return currentRequest;
    }

    /**
     * An out-of-range position returns null instead of throwing.
     */
    public Object getResultAt(int position) {
        try {
            return results.get(position);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Wraps before reaching MAX_VALUE: after MAX_VALUE - 1 the next call yields MIN_VALUE, so
     * MAX_VALUE is never handed out.
     */
    public final int nextRequestId() {
        requestId++;

        if (requestId == Integer.MAX_VALUE) {
            requestId = Integer.MIN_VALUE;
        }

        return requestId;
    }

    /**
     * runSearch reads the flag only before dispatching, so resetting it right after the call does
     * not affect the task it started.
     */
    public void rerunCurrentSearch() {
        refreshing = true;
        runSearch(currentRequest);
        refreshing = false;
    }

    /**
     * request must be non-null. If a task is still waiting it is cancelled, and onStart is not
     * called again. Empty requests are answered synchronously. A non-empty request equal to
     * currentRequest only rebinds the current results and gets onEnd unless refreshing is set.
     */
    public void runSearch(SearchRequest request) {
        if (loadLatch != null && loadLatch.getCount() > 0) {
            cancelPendingSearch();
        } else {
            var listener = this.listener;
            if (listener != null) {
                listener.onStart();
            }
        }

        var currentRequestId = nextRequestId();
        // One slot per source: cache, message and global. The task and its listeners fill them.
        var resultList = new ArrayList[]{null, null, null,};
        if (request.isEmptyQuery()) {
            currentRequest = request;
            // A fresh SearchEntries lets the hints and recent groups be added anew without
            // leftover query groups.
            results = new SearchEntries();

            refreshHints();
            refreshRecent();

            var adapter = this.adapter;
            if (adapter != null) {
                adapter.setData(results);
                adapter.notifyDataSetChanged();
            }

            var listener = this.listener;
            if (listener != null) {
                listener.onEnd();
            }
        } else {
            if (refreshing || !request.equals(currentRequest)) {
                var adapter = this.adapter;
                if (adapter != null) {
                    // Clears the adapter while the task runs, so results for a different query are
                    // not shown.
                    adapter.setData(null);
                    adapter.notifyDataSetChanged();
                }

                // hasQuery means the search is limited to a dialog or a date range, and then only
                // the message search runs. The latch expects one countdown per source: message
                // always, global when hasQuery is false, the hashtag loader when isHashtag. So
                // "cat" gives 2, a lone "#" gives 3, and a dialog-limited search gives 1.
                boolean hasQuery = request.dialogId != 0 || request.maxDate > 0 || request.minDate > 0;

                String query = request.query;
                // Only a lone "#" counts as a hashtag search; "#tag" takes the normal path.
                boolean isHashtag = !hasQuery && query != null && query.startsWith("#") && query.length() == 1;

                loadLatch = new CountDownLatch((!hasQuery ? 2 : 1) + (isHashtag ? 1 : 0));

                SearchTask task = new SearchTask(this, isHashtag, loadLatch, hasQuery, request, resultList, currentRequestId);
                // The task blocks on the latch, so it runs on the executor and not on the calling
                // thread.
                AppDispatchers.INSTANCE.getScopeExecutor().execute(task);
            }else{
                var adapter = this.adapter;
                if (adapter != null) {
                    adapter.setData(results);
                    adapter.notifyDataSetChanged();
                }

                var listener = this.listener;
                if (listener != null) {
                    listener.onEnd();
                }
            }
        }
    }

    public int getTypeIcon(int type) {
        return switch (type) {
            case 0 -> R.drawable.ic_type_person;
            case 1 -> R.drawable.ic_type_group;
            case 2 -> R.drawable.ic_type_bot;
            case 3 -> R.drawable.ic_type_channel;
            default -> 0;
        };
    }

    /**
     * Null for any other type; GlobalSearchListener skips types whose title is null.
     */
    public String getTypeTitle(int type) {
        return switch (type) {
            case 0 -> LocaleController.getString("SearchTypeUser", R.string.SearchTypeUser);
            case 1 -> LocaleController.getString("SearchTypeGroup", R.string.SearchTypeGroup);
            case 2 -> LocaleController.getString("SearchTypeBot", R.string.SearchTypeBot);
            case 3 -> LocaleController.getString("SearchTypeChannel", R.string.SearchTypeChannel);
            default -> null;
        };
    }

    public void setListener(SearchStateListener listener) {
        this.listener = listener;
    }

    public void setRecentRepository(RecentRepository repository) {
        var preRepository = this.recentRepository;

        if (preRepository != null) {
            preRepository.removeListener(recentListener);
        }

        this.recentRepository = repository;

        if (repository != null) {
            repository.addLoadListener(recentListener);
        }
    }

    /**
     * equals compares every constructor field. tipDates and archiveSearch are not compared; the
     * constructor derives them from the query.
     */
    public static class SearchRequest {
        public final long dialogId;
        public final long minDate;
        public final long maxDate;
        public final int filterType;
        public final String query;

        public ArrayList tipDates = new ArrayList<>();

        public boolean archiveSearch = false;

        public SearchRequest(long dialogId, long minDate, long maxDate, int filterType, String query) {
            this.dialogId = dialogId;
            this.minDate = minDate;
            this.maxDate = maxDate;
            this.filterType = filterType;
            // Trimmed, so " cat " and "cat" make equal requests.
            this.query = query == null ? null : query.trim();

            var query2 = this.query;
            if (query2 != null) {
                FiltersView.fillTipDates(query2, tipDates);

                // Marks an archive search when the query is longer than three characters and a
                // prefix of the localized or English "archive"; for example, "arch" qualifies and
                // "arc" does not.
                if (query2.length() > 3 && (LocaleController.getString("ArchiveSearchFilter", R.string.ArchiveSearchFilter).toLowerCase().startsWith(query2) || "archive".startsWith(query2))) {
                    archiveSearch = true;
                }
            }
        }

        public boolean isEmptyQuery() {
            // Empty only with no text, no dialog and no date bounds.
            return TextUtils.isEmpty(query) && dialogId == 0 && minDate <= 0 && maxDate <= 0;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof SearchRequest sr)) {
                return false;
            }

            return sr.dialogId == dialogId && sr.minDate == minDate && sr.maxDate == maxDate && sr.filterType == filterType && TextUtils.equals(sr.query, query);
        }
    }

    /**
     * onStart fires when a search begins. onEnd fires when results are published or when nothing
     * needs loading.
     */
    public interface SearchStateListener {
        void onEnd();
        void onStart();
    }

}
