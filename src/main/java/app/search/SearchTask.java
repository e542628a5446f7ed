/*
 * Runs one non-empty dialog search on a background thread. It starts the global, message and local
 * dialog searches, then waits on the shared latch until each expected source has reported or the
 * search is cancelled. The collected lists are then merged into a fresh SearchEntries. Listeners
 * store into resultLists and count the latch down, and the cancelled flag, set once waiting ends,
 * makes late callbacks drop their data. A lone "#" shows loaded hashtags instead, and results are
 * published on the UI thread only while requestId matches the manager's counter.
 */
package app.search;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import app.hashtag.data.RecentHashtags;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.SearchExt.SearchExtHelper;
import org.telegram.ui.SearchExt.SearchHelpMini;

public class SearchTask implements Runnable {
    public final DialogSearchManager manager;

    /**
     * Volatile because listener callbacks read it from other threads.
     */
    public volatile boolean cancelled;

    public final boolean isHashtag;
    /**
     * Written by the hashtag callback and read at the start of run. It changes which searches
     * start only if the callback fired before then.
     */
    public volatile boolean hasHints;
    public final ArrayList hintItems;

    public final CountDownLatch latch;
    public final boolean hasQuery;
    public final DialogSearchManager.SearchRequest request;

    // 0 - cache 1 - message 2 - global
    public final ArrayList[] resultLists;
    public final int requestId;

    public SearchTask(DialogSearchManager manager, boolean isHashtag, CountDownLatch loadLatch, boolean hasQuery, DialogSearchManager.SearchRequest request, ArrayList[] resultList, int currentRequestId) {
        this.manager = manager;
        this.isHashtag = isHashtag;
        latch = loadLatch;
        this.hasQuery = hasQuery;
        this.request = request;
        resultLists = resultList;
        requestId = currentRequestId;
        cancelled = false;
        hasHints = false;

        // The loader starts in the constructor, before the executor runs the task. Non-empty hints
        // drain the whole latch so the task stops waiting for the other sources; an empty result
        // counts down only its own slot.
        if (isHashtag) {
            hintItems = new ArrayList();

            RecentHashtags.getInstance().loadWithCallback((hints, s) -> {
                hintItems.addAll(hints);
                hasHints = !hintItems.isEmpty();

                if (hasHints) {
                    while (loadLatch.getCount() > 0) {
                        loadLatch.countDown();
                    }
                } else {
                    loadLatch.countDown();
                }
            });
        } else {
            hintItems = null;
        }
    }

    @Override
    public void run() {
        var helpMini = new SearchHelpMini();
        // The global and cache searches are skipped for dialog- or date-limited requests, matching
        // the latch count set in runSearch.
        if (!hasQuery && !hasHints) {
            SearchExtHelper.globalSearch(request.query, helpMini, new GlobalSearchListener(this));
        }
        if (!hasHints) {
            SearchExtHelper.messageSearch(request.query, request.dialogId, (int) (request.minDate / 1000), (int) (request.maxDate / 1000), request.filterType, new MessageSearchListener(this));
        }
        if (!hasQuery && !hasHints) {
            ArrayList<SearchExtHelper.DialogSearchItem> allCacheResult = null;

            try {
                // The cache search runs synchronously on this thread and never touches the latch.
                // A failure is logged and leaves slot 0 null.
                allCacheResult = SearchExtHelper.searchDialogs(request.query);
            } catch (Throwable e) {
                FileLog.e(e);
            }

            if (!cancelled) {
                resultLists[0] = allCacheResult;
            }
        }

        // 等待完成
        try {
            // Returns once every expected source has counted down, or once cancelPendingSearch
            // drains the latch.
            latch.await();
        } catch (InterruptedException e) {
            FileLog.e("search interrupted : " + request.query + " | " + e.getMessage());
        }

        // Set before merging, so a listener callback arriving from now on leaves resultLists
        // alone.
        cancelled = true;

        SearchEntries newEntries = new SearchEntries();

        if (hasHints) {
            SearchEntries.ResultGroup resultGroup = manager.getOrCreateGroup(10);

            for (var object : hintItems) {
                var hint = (RecentHashtags.HashtagEntry) object;
                SearchExtHelper.DialogSearchItem item = new SearchExtHelper.DialogSearchItem();
                item.searchType = 10;
                item.searchName = hint.tag;
                item.extraData = hint;
                resultGroup.items.add(item);
            }

            newEntries.addGroup(resultGroup);
        } else {
            var managedResultPool = new HashMap<SearchExtHelper.DialogSearchItem, SearchEntries.ResultGroup>();
            SearchExtHelper.DialogSearchItem additionSaveItem = null;

            // Lists are walked in the order cache, message, global. An item found by several
            // sources stays where it was first filed, and later copies merge into it when
            // shouldShowGroup allows.
            for (var list : resultLists) {
                if (list == null) {
                    continue;
                }

                for (var object : list) {
                    var item = (SearchExtHelper.DialogSearchItem) object;
                    if (item.searchObject instanceof TLRPC.User user) {
                        // The current user's own entry is held back and passed to
                        // addSpecialMatches as the saved-messages item.
                        if (user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
                            item.searchType = 6;
                            additionSaveItem = item;
                            continue;
                        }
                    }

                    if(manager.mergeIntoExisting(newEntries, managedResultPool, item)){
                        continue;
                    }

                    // 以除当前搜索出的所有结果的合并项完成后，再生成新的结果集
                    SearchEntries.ResultGroup resultGroup = newEntries.getGroup(item.searchType);
                    if (resultGroup == null) {
                        resultGroup = manager.getOrCreateGroup(item.searchType);
                        newEntries.addGroup(resultGroup);
                    }

                    resultGroup.items.add(item);

                    // 把项添加到搜索到的结果池
                    manager.registerItem(managedResultPool, item, resultGroup);
                }
            }

            if (request.query != null) {
                manager.addSpecialMatches(newEntries, managedResultPool, additionSaveItem, request.query);
            }

            // cleanup 移除空分组
            manager.pruneEmptyGroups(newEntries);
        }

        AndroidUtilities.runOnUIThread(() -> {
            // Another search or a cancel since dispatch has changed manager.requestId, so these
            // results are discarded.
            if (requestId == manager.requestId) {
                manager.currentRequest = request;
                manager.results = newEntries;

                if (manager.adapter != null) {
                    manager.adapter.setData(newEntries);
                    manager.adapter.notifyDataSetChanged();
                }
                if (manager.listener != null) {
                    manager.listener.onEnd();
                }
            }
        });
    }
}
