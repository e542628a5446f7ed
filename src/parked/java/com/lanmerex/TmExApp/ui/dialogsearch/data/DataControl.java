/*
 * Builds and holds the sectioned result list that a SuperAdapter shows on a dialog search screen,
 * mixing a recent-searches section, a hints marker section and the results of a typed query.
 * search() does most of the work on Schedules.ioWorker. It starts global, message and local dialog
 * searches, waits on a CountDownLatch, and groups the results into ClassificationItem sections by
 * searchType. It then posts the list back to the UI thread, where it replaces currentResult only
 * if no newer search or cancel has bumped queryVersionCode. A RecentRepository listener keeps the
 * reused recentWarp section in step with stored recent entries, and that section is present only
 * while the current query is empty.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.data;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanmerex.TmExApp.adapter.SuperAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Adapters.FiltersView;
import org.telegram.ui.Adapters.RecentRepository;
import org.telegram.ui.Schedules;
import org.telegram.ui.SearchExt.SearchExtHelper;
import org.telegram.ui.SearchExt.SearchExtHelper.DialogSearchItem;
import org.telegram.ui.SearchExt.SearchHelpMini;

public class DataControl {
    
    /**
     * Source of the recent entries mirrored into recentWarp; loadListener is registered on
     * whichever repository is set here.
     */
    private RecentRepository recentRepository;
    /**
     * Receives currentResult through setData and is notified after each change; it may be null,
     * and every notify is guarded for that.
     */
    private SuperAdapter<?> adapter;
    private OnSearchListener listener;
    
    /**
     * Bumped by each search and cancel; a worker captures it and its result is applied only if the
     * value is still equal when the UI-thread post runs, so stale results are dropped.
     */
    private int queryVersionCode = Integer.MIN_VALUE;
    /**
     * Parameter whose result currentResult shows. It is null until the first search completes and
     * decides both the same-query shortcut and whether the recent section is shown.
     */
    private SearchParam currentResultQuery = null;
    private ClassificationList currentResult = new ClassificationList();
    /**
     * True only while reSearch runs, so that search() skips the equal-parameter shortcut.
     */
    private boolean ignoreSameParam = false;
    
    /**
     * Latch of the search still in progress; cancelSearch clears it and releases any worker
     * waiting on it.
     */
    private CountDownLatch countDownLatch;
    
    /**
     * Single recent section of type 11, reused for the object's lifetime. Its items list is edited
     * in place by fillRecent and loadListener, so edits appear in currentResult without rebuilding
     * it whenever this instance is inserted there.
     */
    private final ClassificationList.ClassificationItem recentWarp = new ClassificationList.ClassificationItem(
            11,
            LocaleController.getString("Recent", R.string.Recent),
            LocaleController.getString("ClearButton", R.string.ClearButton),
            null,
            Integer.MAX_VALUE
    );
    
    public DataControl() {
        // Asks for hints of the selected account early, so checkHits can later find
        // MediaDataController.hints filled.
        MediaDataController.getInstance(UserConfig.selectedAccount).loadHints(true);
    }
    
    public void setLoadListener(OnSearchListener listener){
        this.listener = listener;
    }
    
    public void setRecentRepository(RecentRepository recentRepository) {
        // Moves the listener from the old repository to the new one so only one repository edits
        // recentWarp.
        if (this.recentRepository != null) {
            this.recentRepository.removeListener(loadListener);
        }
        this.recentRepository = recentRepository;
        if (this.recentRepository != null) {
            this.recentRepository.addLoadListener(loadListener);
        }
    }
    
    
    public Object getData(int position) {
        // Positions are resolved by ClassificationList.get across its sections; an out-of-range
        // position yields null instead of an exception.
        try {
            return currentResult.get(position);
        } catch (IndexOutOfBoundsException ignored) {
            return null;
        }
    }
    
    /**
     * Keeps a HintsItem marker section in step with the account's hints: it is added when hints
     * exist and none is present, and removed when hints are empty. Returns true only when the list
     * actually changed, so callers can skip a redundant notify.
     */
    private boolean checkHitsInner() {
        MediaDataController mediaDataController = MediaDataController.getInstance(UserConfig.selectedAccount);
        List<TLRPC.TL_topPeer> hints = mediaDataController.hints;
        
        ClassificationList.HintsItem hintsItem = null;
        if (hints != null && !hints.isEmpty()) {
            hintsItem = new ClassificationList.HintsItem();
        }
        
        ClassificationList.ClassificationItem item = currentResult.getClassificationItem(ClassificationList.HintsItem.TYPE);
        if (hintsItem == null) {
            if (item != null) {
                currentResult.removeClassificationItem(ClassificationList.HintsItem.TYPE);
                return true;
            }
        } else {
            if (item == null) {
                currentResult.putClassificationItem(hintsItem);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Syncs recentWarp.items with the repository, reusing DialogSearchItem objects by index. With
     * 3 stored objects and 5 items, items 0 to 2 get new searchObject and extraData, and the loop
     * below removes index 3 twice. needCheckClear picks checkRecent, which notifies on change,
     * over checkRecentInner, which does not.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void fillRecent(boolean needCheckClear) {
        if (recentRepository == null) return;
        
        if (recentRepository.recentObjects().isEmpty()) {
            /*
                no recent data
             */
            recentWarp.items.clear();
            // With no stored entries the section is emptied and taken out of the result list.
            currentResult.removeClassificationItem(recentWarp.type);
        } else {
            int i = 0;
            List<DialogSearchItem> items = recentWarp.items;
            for (; i < recentRepository.recentObjects().size(); i++) {
                DialogsSearchAdapter.RecentSearchObject searchObject = recentRepository.recentObjects().get(i);
                if (i < items.size()) {
                    DialogSearchItem item = items.get(i);
                    
                    item.searchObject = searchObject.object;
                    item.extraData = searchObject;
                } else {
                    items.add(createRecentItem(searchObject));
                }
            }
            // Each removal shifts the tail down, so removing at the same index trims everything
            // past the repository's size.
            while (i < items.size()) {
                items.remove(i);
            }
            // if the recent section is missing, add it
            ClassificationList.ClassificationItem classificationItem = currentResult.getClassificationItem(recentWarp.type);
            if (classificationItem == null) {
                // The section is inserted even while a query is active; the check below removes it
                // again in that case.
                currentResult.putClassificationItem(recentWarp);
            }
        }
        if (needCheckClear) {
            checkRecent();
        } else {
            checkRecentInner();
        }
    }
    
    @SuppressLint("NotifyDataSetChanged")
    public void checkHits() {
        if (checkHitsInner()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @SuppressLint("NotifyDataSetChanged")
    public void checkRecent() {
        if (checkRecentInner()) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    private boolean checkRecentInner() {
        // A null parameter counts as empty, so before any search the recent section can show.
        boolean empty = currentResultQuery == null || currentResultQuery.isEmpty();
        if (empty) {
            ClassificationList.ClassificationItem classificationItem = currentResult.getClassificationItem(recentWarp.type);
            if (classificationItem == null) {
                // The section is added only when getRetractSize() is above zero, so an empty
                // recent list never appears as a bare header.
                int size = recentWarp.getRetractSize();
                if (size > 0) {
                    currentResult.putClassificationItem(recentWarp);
                    return true;
                }
            } else {
                int size = recentWarp.getRetractSize();
                if (size == 0) {
                    currentResult.removeClassificationItem(recentWarp.type);
                    return true;
                }
            }
        } else {
            // With a query active the recent section is always taken out.
            ClassificationList.ClassificationItem classificationItem = currentResult.getClassificationItem(recentWarp.type);
            if (classificationItem != null) {
                currentResult.removeClassificationItem(recentWarp.type);
                return true;
            }
        }
        return false;
    }
    
    /**
     * Unlike checkHits, notifies even when nothing changed.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void checkHitsForceNotify() {
        checkHitsInner();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    @SuppressLint("NotifyDataSetChanged")
    public void attachAdapter(SuperAdapter<?> adapter) {
        // The old adapter is given null data so it stops showing the list this object keeps
        // editing.
        if (this.adapter != null) {
            this.adapter.setData(null);
            this.adapter.notifyDataSetChanged();
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.setData(currentResult);
            this.adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Keys 0 to 3 match the grouping keys used for global results in search(); key 4 has no title,
     * so those items get no label there.
     */
    public String mapGlobalTitle(int searchType) {
        switch (searchType) {
            case 0:
                return LocaleController.getString("SearchTypeUser", R.string.SearchTypeUser);
            case 1:
                return LocaleController.getString("SearchTypeGroup", R.string.SearchTypeGroup);
            case 2:
                return LocaleController.getString("SearchTypeBot", R.string.SearchTypeBot);
            case 3:
                return LocaleController.getString("SearchTypeChannel", R.string.SearchTypeChannel);
            default:
                return null;
        }
    }
    
    /**
     * Returns 0 for keys without an icon.
     */
    public int mapGlobalIcon(int searchType) {
        switch (searchType) {
            case 0:
                return R.drawable.ic_type_person;
            case 1:
                return R.drawable.ic_type_group;
            case 2:
                return R.drawable.ic_type_bot;
            case 3:
                return R.drawable.ic_type_channel;
            default:
                return 0;
        }
    }
    
    public SearchParam getCurrentResultQuery() {
        return currentResultQuery;
    }
    
    public String getCurrentResultQueryString() {
        return currentResultQuery == null ? null : currentResultQuery.query;
    }
    
    /**
     * Detaches the latch before bumping the version code, so the pending UI post sees a mismatch
     * and drops its result. It expects a latch to be set; search() calls it only when one is still
     * counting.
     */
    public void cancelSearch() {
        CountDownLatch countDownLatch = this.countDownLatch;
        this.countDownLatch = null;
        
        makeQueryVersionCode();
        
        // Counting down to zero releases the worker's await at once; the worker then finishes and
        // its discarded list is never applied.
        while (countDownLatch.getCount() > 0) {
            countDownLatch.countDown();
        }
    }
    
    @SuppressLint("NotifyDataSetChanged")
    public void search(SearchParam param) {
        // When a search is replaced before finishing, onStart is not fired again; the replaced
        // search never reaches onEnd because its version no longer matches.
        if (countDownLatch != null && countDownLatch.getCount() > 0) {
            cancelSearch();
        } else {
            if (listener != null) {
                listener.onStart();
            }
        }
        
        int currentQueryCode = makeQueryVersionCode();
        // Slots are 0 local dialogs, 1 messages, 2 global. They are merged in that order, so
        // mergeWithRemove sees entries from earlier slots first.
        final ArrayList[] searchResult = new ArrayList[3];
        // clear
        if (param.isEmpty()) {
            currentResultQuery = param;
            currentResult = new ClassificationList();
            checkHits();
            checkRecent();
            if (adapter != null) {
                adapter.setData(currentResult);
                adapter.notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onEnd();
            }
            return;
        }
        // An equal parameter reuses the stored result instead of searching again, unless reSearch
        // forced ignoreSameParam.
        if (!ignoreSameParam && param.equals(currentResultQuery)) {
            if (adapter != null) {
                adapter.setData(currentResult);
                adapter.notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onEnd();
            }
            return;
        }
        // The adapter shows nothing while the new search runs.
        if (adapter != null) {
            adapter.setData(null);
            adapter.notifyDataSetChanged();
        }
        // A search scoped to a dialog or to a date range runs only the message search.
        boolean isGroup = param.dialogId != 0 || param.minDate > 0 || param.maxDate > 0;
        String query = param.query;
        
        boolean hashtag = false;
        if (!isGroup) {
            if (query != null) {
                // Only a query that is exactly "#" asks for stored hashtags.
                if (query.startsWith("#") && query.length() == 1) {
                    hashtag = true;
                }
            }
        }
        
        // one count for message search, one for global search unless scoped, one for hashtag loading
        countDownLatch = new CountDownLatch((isGroup ? 1 : 2) + (hashtag ? 1 : 0));
        
        // Captured so callbacks keep counting down this search's latch even after the field is
        // replaced or cleared.
        CountDownLatch currentCountDown = countDownLatch;
        
        boolean onlyMessage = isGroup;
        boolean checkHashtag = hashtag;
        Schedules.ioWorker.execute(new Runnable() {
            volatile boolean end = false;
            volatile boolean haveHashtag = false;
            final ArrayList<HashtagService.HashtagObject> hashtags;
            
            {
                if (checkHashtag) {
                    hashtags = new ArrayList<>();
                    HashtagService.getInstance().loadForDb((objects, integers) -> {
                        hashtags.addAll(objects);
                        haveHashtag = !hashtags.isEmpty();
                        if (haveHashtag) {
                            while (currentCountDown.getCount() > 0) {
                                currentCountDown.countDown();
                            }
                        } else {
                            currentCountDown.countDown();
                        }
                    });
                } else {
                    hashtags = null;
                }
            }
            
            @Override
            public void run() {
                SearchHelpMini helpMini = new SearchHelpMini();
                
                if (!onlyMessage && !haveHashtag) {
                    SearchExtHelper.globalSearch(param.query, helpMini, new SearchExtHelper.DialogSearchListener() {
                        @Override
                        public void onSearch(ArrayList<DialogSearchItem> result) {
                            // Once end is set after await, late callbacks are ignored so they
                            // cannot write into searchResult while it is being merged.
                            if (end) return;
                            
                            // Group keys: 0 non-bot user, 2 bot, 1 group or megagroup, 3 broadcast
                            // channel, and 4 for a user with searchType 0 or any item with
                            // searchType 7. Items fitting none of these are dropped.
                            SparseArray<List<DialogSearchItem>> allWarp = new SparseArray<>();
                            for (DialogSearchItem searchResultItem : result) {
                                TLObject object = searchResultItem.searchObject;
                                
                                int hashTag = -1;
                                if (object instanceof TLRPC.User) {
                                    TLRPC.User user = (TLRPC.User) object;
                                    if (searchResultItem.searchType == 0) {
                                        hashTag = 4;
                                    } else {
                                        if (user.bot) {
                                            hashTag = 2;
                                        } else {
                                            hashTag = 0;
                                        }
                                    }
                                } else if (object instanceof TLRPC.Chat) {
                                    TLRPC.Chat chat = (TLRPC.Chat) object;
                                    if (ChatObject.isChannel(chat) && !chat.megagroup) {
                                        hashTag = 3;
                                    } else {
                                        hashTag = 1;
                                    }
                                } else if (searchResultItem.searchType == 7) {
                                    hashTag = 4;
                                }
                                
                                if (hashTag >= 0) {
                                    List<DialogSearchItem> dialogSearchItems = allWarp.get(hashTag);
                                    if (dialogSearchItems == null) {
                                        dialogSearchItems = new LinkedList<>();
                                        allWarp.put(hashTag, dialogSearchItems);
                                    }
                                    dialogSearchItems.add(searchResultItem);
                                }
                            }
                            // dump in new order
                            ArrayList<DialogSearchItem> wReversal = new ArrayList<>();
                            for (int i = 0; i < 4; i++) {
                                String title = mapGlobalTitle(i);
                                if (title == null) continue;
                                List<DialogSearchItem> list = allWarp.get(i);
                                if (list == null || list.isEmpty()) continue;
                                DialogSearchItem labItem = new FakeDialogSearchLabelItem();
                                labItem.searchType = 9;
                                labItem.extraData = i;
                                list.add(0, labItem);
                                wReversal.addAll(list);
                            }
                            List<DialogSearchItem> cloud = allWarp.get(4);
                            if (cloud != null) {
                                wReversal.addAll(cloud);
                            }
                            // Checked again because grouping can take long enough for the search
                            // to be cancelled meanwhile.
                            if (end) return;
                            searchResult[2] = wReversal;
                            currentCountDown.countDown();
                        }
                        
                        // An error still counts down so await does not block forever; slot 2 stays
                        // null.
                        @Override
                        public void onErrorMessage(String message) {
                            FileLog.e("global search : " + message);
                            currentCountDown.countDown();
                        }
                    });
                }
                
                if (!haveHashtag) {
                    // The message search runs in every mode, and it is the only count a scoped
                    // search's latch holds.
                    SearchExtHelper.messageSearch(param.query, param.dialogId, (int) (param.minDate / 1000), (int) (param.maxDate / 1000), param.folderId, new SearchExtHelper.DialogSearchListener() {
                        @Override
                        public void onSearch(ArrayList<DialogSearchItem> result) {
                            if (end) return;
                            searchResult[1] = result;
                            currentCountDown.countDown();
                        }
                        
                        @Override
                        public void onErrorMessage(String message) {
                            FileLog.e("message search : " + message);
                            currentCountDown.countDown();
                        }
                    });
                }
                
                // The local dialog search runs synchronously on this worker and is not counted in
                // the latch; a throw is logged and slot 0 stays null.
                if (!onlyMessage && !haveHashtag) {
                    ArrayList<DialogSearchItem> dialogSearchItems = null;
                    try {
                        dialogSearchItems = SearchExtHelper.searchDialogs(param.query);
                    } catch (Throwable e) {
                        FileLog.e(e);
                    }
                    if (!end) {
                        searchResult[0] = dialogSearchItems;
                    }
                }
                
                try {
                    // An interrupt is logged and the merge goes on with whatever slots are filled.
                    currentCountDown.await();
                } catch (InterruptedException e) {
                    FileLog.e("search interrupted : " + param.query + " | " + e.getMessage());
                }
                
                end = true;
                
                final ClassificationList list = new ClassificationList();
                // In hashtag mode the result is a single type 10 section with one item per stored
                // hashtag, and the search slots are ignored.
                if (haveHashtag) {
                    ClassificationList.ClassificationItem item = createClassificationItem(10);
                    for (HashtagService.HashtagObject hashtag : hashtags) {
                        DialogSearchItem searchItem = new DialogSearchItem();
                        searchItem.searchType = 10;
                        searchItem.searchName = hashtag.hashtag;
                        searchItem.extraData = hashtag;
                        item.items.add(searchItem);
                    }
                    
                    list.putClassificationItem(item);
                } else {
                    // relationMap links each keyed item to the section that holds it, so an equal
                    // item from a later slot can be merged into it or can replace it.
                    HashMap<DialogSearchItem, ClassificationList.ClassificationItem> relationMap = new HashMap<>();
                    DialogSearchItem saveMessageItem = null;
                    for (ArrayList arr : searchResult) {
                        if (arr != null) {
                            for (DialogSearchItem searchItem : (ArrayList<DialogSearchItem>) arr) {
                                if (searchItem.searchObject instanceof TLRPC.User) {
                                    TLRPC.User user = (TLRPC.User) searchItem.searchObject;
                                    // The account's own user becomes a type 6 item and is held
                                    // back, so checkFunction places it in the function section.
                                    if (user.id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()) {
                                        searchItem.searchType = 6;
                                        saveMessageItem = searchItem;
                                        continue;
                                    }
                                }
                                // True means the item was merged into an existing equal entry and
                                // must not be added again.
                                if (mergeWithRemove(list, relationMap, searchItem)) {
                                    continue;
                                }
                                
                                ClassificationList.ClassificationItem classificationItem = list.getClassificationItem(searchItem.searchType);
                                if (classificationItem == null) {
                                    classificationItem = createClassificationItem(searchItem.searchType);
                                    list.putClassificationItem(classificationItem);
                                }
                                classificationItem.items.add(searchItem);
                                record(relationMap, searchItem, classificationItem);
                            }
                        }
                    }
                    if (param.query != null) {
                        // Adds the saved-messages and replies entries when the query matches their
                        // names.
                        checkFunction(list, relationMap, saveMessageItem, param.query);
                    }
                    // Prunes empty sections and dangling labels only after every slot is merged,
                    // because merges can empty a section.
                    checkNullList(list);
                }
                
                AndroidUtilities.runOnUIThread(() -> {
                    // Only the newest search applies its list and fires onEnd; older ones are
                    // dropped silently.
                    if (currentQueryCode == queryVersionCode) {
                        currentResultQuery = param;
                        currentResult = list;
                        if (adapter != null) {
                            adapter.setData(list);
                            adapter.notifyDataSetChanged();
                        }
                        if (listener != null) {
                            listener.onEnd();
                        }
                    }
                });
            }
        });
    }
    
    @SuppressLint("NotifyDataSetChanged")
    public void reSearch() {
        // Forces a fresh search for the same parameter and restores the flag right after, because
        // search() only uses it before going async.
        ignoreSameParam = true;
        search(currentResultQuery);
        ignoreSameParam = false;
    }
    
    /**
     * Returns a new code per call. Reaching MAX_VALUE wraps to MIN_VALUE, so MAX_VALUE - 1 is
     * followed by MIN_VALUE; only equality is compared, so the wrap is harmless.
     */
    private int makeQueryVersionCode() {
        queryVersionCode += 1;
        if (queryVersionCode == Integer.MAX_VALUE) {
            queryVersionCode = Integer.MIN_VALUE;
        }
        return queryVersionCode;
    }
    
    /**
     * Items without a key are never merged. If an equal item was recorded and allowMergeTo allows
     * it, the new item is merged into that entry and true is returned. Otherwise the earlier entry
     * leaves its section and the map, and false tells the caller to add the new one under its own
     * type. A type 5 item meeting one recorded in section 0 replaces it.
     */
    private boolean mergeWithRemove(ClassificationList mainThread, HashMap<DialogSearchItem, ClassificationList.ClassificationItem> relationMap, DialogSearchItem searchItem) {
        if (searchItem.key == null) {
            return false;
        }
        ClassificationList.ClassificationItem classificationItem = relationMap.get(searchItem);
        if (classificationItem == null) {
            return false;
        }
        if (allowMergeTo(searchItem.searchType, classificationItem.type)) {
            // If no equal item is found in the section, false is returned and nothing is removed.
            for (DialogSearchItem item : classificationItem.items) {
                if (item.equals(searchItem)) {
                    item.mergeWithOutType(searchItem);
                    return true;
                }
            }
        } else {
            classificationItem.items.remove(searchItem);
            relationMap.remove(searchItem);
        }
        return false;
    }
    
    private void record(HashMap<DialogSearchItem, ClassificationList.ClassificationItem> relationMap, DialogSearchItem searchItem, ClassificationList.ClassificationItem item) {
        // Unkeyed items are not tracked, which matches mergeWithRemove ignoring them.
        if (searchItem.key == null) return;
        
        relationMap.put(searchItem, item);
    }
    
    /**
     * Removes sections left empty. In the type 9 section it also drops any label that is last or
     * directly followed by another label, and then drops the section if that leaves it empty.
     */
    private void checkNullList(ClassificationList list) {
        ListIterator<ClassificationList.ClassificationItem> iterator = list.innerList.listIterator();
        while (iterator.hasNext()) {
            ClassificationList.ClassificationItem next = iterator.next();
            if (next.items.isEmpty()) {
                iterator.remove();
                continue;
            }
            if (next.getType() == 9) {
                // drop labels that are last or directly followed by another label
                ListIterator<DialogSearchItem> globalIterator = next.items.listIterator();
                while (globalIterator.hasNext()) {
                    Class<?> gItem = globalIterator.next().getClass();
                    if (gItem == FakeDialogSearchLabelItem.class) {
                        if (globalIterator.hasNext()) {
                            gItem = globalIterator.next().getClass();
                            if (gItem == FakeDialogSearchLabelItem.class) {
                                // Two steps back put the cursor before the first label, so
                                // remove() deletes it. [L0, a, L1, L2, b, L3] becomes [L0, a, L2,
                                // b] once the last L3 is also removed.
                                globalIterator.previous();
                                globalIterator.previous();
                                globalIterator.remove();
                            }
                        } else {
                            globalIterator.remove();
                        }
                    }
                }
                if (next.items.isEmpty()) {
                    iterator.remove();
                }
            }
        }
    }
    
    /**
     * Builds the function section of type 6 with up to two entries, saved messages and replies,
     * placed only when the query is a prefix of their localized or English names.
     */
    private void checkFunction(ClassificationList list, HashMap<DialogSearchItem, ClassificationList.ClassificationItem> relationMap, DialogSearchItem saveMessageItem, String query) {
        if (saveMessageItem == null) {
            // When the account's own user did not turn up in the results, a saved-messages entry
            // is made from the current user if the name matches.
            if (LocaleController.getString("SavedMessages", R.string.SavedMessages).toLowerCase().startsWith(query) || "saved messages".startsWith(query)) {
                TLRPC.User user = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
                DialogSearchItem item = new DialogSearchItem(user.id);
                item.searchName = LocaleController.getString("SavedMessages", R.string.SavedMessages);
                item.searchType = 6;
                item.searchObject = user;
                saveMessageItem = item;
            }
        }
        DialogSearchItem repliesItem = null;
        if (LocaleController.getString("RepliesTitle", R.string.RepliesTitle).toLowerCase().startsWith(query) || "replies".startsWith(query)) {
            // Looks up a user by one fixed id, then by another if the first is not cached; with
            // neither known, no replies entry is made.
            TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(708513L);
            if (user == null) {
                user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(1271266957L);
            }
            if (user != null) {
                DialogSearchItem item = new DialogSearchItem(user.id);
                item.searchName = LocaleController.getString("RepliesTitle", R.string.RepliesTitle);
                item.searchType = 6;
                item.searchObject = user;
                // The replies entry is type 6, so it merges only with an entry recorded in a type
                // 6 section. Otherwise an equal entry elsewhere is removed and this one takes its
                // place.
                if (!mergeWithRemove(list, relationMap, item)) {
                    repliesItem = item;
                }
            }
        }
        
        if (saveMessageItem != null || repliesItem != null) {
            // The section is inserted before its items are added, so records made below point at
            // the instance in the list.
            ClassificationList.ClassificationItem item = createClassificationItem(6);
            list.putClassificationItem(item);
            if (saveMessageItem != null) {
                if (!mergeWithRemove(list, relationMap, saveMessageItem)) {
                    item.items.add(saveMessageItem);
                    record(relationMap, saveMessageItem, item);
                }
            }
            if (repliesItem != null) {
                item.items.add(repliesItem);
                record(relationMap, repliesItem, item);
            }
        }
    }
    
    /**
     * onLoaded notifies only when the recent section is added or removed, while onDataChange
     * always notifies after resyncing.
     */
    private final RecentRepository.OnLoadListener loadListener = new RecentRepository.OnLoadListener() {
        @Override
        public void onLoaded() {
            fillRecent(true);
        }
        
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onDataChange() {
            fillRecent(false);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onNew(DialogsSearchAdapter.RecentSearchObject searchObject, boolean recent) {
            List<DialogSearchItem> items = recentWarp.items;
            // An empty list before the insert means the recent section may not be in the result
            // list yet.
            boolean newR = items.isEmpty();
            // For a repeated recent entry, the old item is removed first so the entry moves to the
            // front instead of appearing twice.
            if (recent) {
                ListIterator<DialogSearchItem> listIterator = items.listIterator();
                while (listIterator.hasNext()) {
                    DialogSearchItem next = listIterator.next();
                    if (searchObject.equals(next.extraData)) {
                        listIterator.remove();
                        break;
                    }
                }
            }
            items.add(0, createRecentItem(searchObject));
            if (newR) {
                checkRecentInner();
            }
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onRemove(DialogsSearchAdapter.RecentSearchObject removeItem) {
            boolean haveRemove = false;
            ListIterator<DialogSearchItem> iterator = recentWarp.items.listIterator();
            while (iterator.hasNext()) {
                DialogSearchItem next = iterator.next();
                if (removeItem.equals(next.extraData)) {
                    
                    iterator.remove();
                    haveRemove = true;
                    break;
                }
            }
            if (haveRemove) {
                // The section check runs only when the removal emptied the list, so only then can
                // the section disappear.
                if (recentWarp.getRetractSize() == 0) {
                    checkRecentInner();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        
        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onRemove(List<DialogsSearchAdapter.RecentSearchObject> removeItems) {
            boolean haveRemove = false;
            ListIterator<DialogSearchItem> iterator = recentWarp.items.listIterator();
            while (iterator.hasNext()) {
                DialogSearchItem item = iterator.next();
                if (removeItems.contains(item.extraData)) {
                    iterator.remove();
                    haveRemove = true;
                }
            }
            if (haveRemove) {
                if (recentWarp.getRetractSize() == 0) {
                    checkRecent();
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };
    
    /**
     * Type 11 matches recentWarp, and extraData keeps the repository object so later removals can
     * find this item by equality.
     */
    private DialogSearchItem createRecentItem(DialogsSearchAdapter.RecentSearchObject searchObject) {
        DialogSearchItem recent = new DialogSearchItem();
        recent.searchType = 11;
        recent.searchObject = searchObject.object;
        recent.extraData = searchObject;
        return recent;
    }
    
    /**
     * Type 10 gets a clear-all button text, types 6 and 9 get no button texts, and both use an
     * unbounded size. Every other type gets show-more and show-less texts with size 5.
     */
    private ClassificationList.ClassificationItem createClassificationItem(int searchType) {
        switch (searchType) {
            case 10:
                return createClassificationItem(searchType, LocaleController.getString("PhotoEditorClearAll", R.string.PhotoEditorClearAll), null, Integer.MAX_VALUE);
            case 9:
            case 6:
                return createClassificationItem(searchType, null, null, Integer.MAX_VALUE);
            default:
                return createClassificationItem(searchType, LocaleController.getString("ShowMore", R.string.ShowMore), LocaleController.getString("ShowLess", R.string.ShowLess), 5);
        }
    }
    
    private ClassificationList.ClassificationItem createClassificationItem(int searchType, String showMore, String showLess, int size) {
        // Types without a case, such as 8 and 11, keep an empty title.
        String title = "";
        switch (searchType) {
            case 0:
                title = LocaleController.getString("SearchTypeContacts", R.string.SearchTypeContacts);
                break;
            case 1:
                title = LocaleController.getString("SearchTypeGroup", R.string.SearchTypeGroup);
                break;
            case 2:
                title = LocaleController.getString("SearchTypeBot", R.string.SearchTypeBot);
                break;
            case 3:
                title = LocaleController.getString("SearchTypeChannel", R.string.SearchTypeChannel);
                break;
            case 4:
                title = LocaleController.getString("SearchTypeNoneContacts", R.string.SearchTypeNoneContacts);
                break;
            case 5:
                title = LocaleController.getString("SearchTypeMessage", R.string.SearchTypeMessage);
                break;
            case 6:
                title = LocaleController.getString("SearchTypeFunction", R.string.SearchTypeFunction);
                break;
            case 9:
                title = LocaleController.getString("SearchTypeGlobal", R.string.SearchTypeGlobal);
                break;
            case 7:
                title = LocaleController.getString("SearchTypePhone", R.string.SearchTypePhone);
                break;
            case 10:
                title = LocaleController.getString("Hashtags", R.string.Hashtags);
                break;
        }
        return new ClassificationList.ClassificationItem(searchType, title, showMore, showLess, size);
    }
    
    
    /**
     * A type 9 item may merge only into a section of a lower type, and any other type only into
     * section 6. So (9,0) and (5,6) are true, while (9,9), (9,10) and (5,0) are false.
     */
    private boolean allowMergeTo(int fromType, int toType) {
        if (fromType == 9) {
            if (toType >= fromType) return false;
        } else {
            if (toType != 6) return false;
        }
        return true;
    }
    
    /**
     * onStart fires when a search chain begins; onEnd fires once the applied result, or the empty
     * or unchanged shortcut, reaches the adapter.
     */
    public interface OnSearchListener {
        void onStart();
        
        void onEnd();
    }
    
    /**
     * Describes one search: an optional dialog scope, a date range, a folder and a trimmed query,
     * plus hints derived from the query text.
     */
    public static class SearchParam {
        public final long dialogId;
        public final long minDate;
        public final long maxDate;
        public final String query;
        public final int folderId;
        
        /**
         * Filled from the query by FiltersView.fillTipDates; it is not part of equals.
         */
        public ArrayList<FiltersView.DateData> queryCheckDate = new ArrayList<>();
        public boolean queryArchive = false;
        
        public SearchParam(long dialogId, long minDate, long maxDate, int folderId, String query) {
            this.dialogId = dialogId;
            this.minDate = minDate;
            this.maxDate = maxDate;
            
            this.folderId = folderId;
            // The query is trimmed before every use, so "  cat " and "cat" give equal parameters.
            this.query = query == null ? null : query.trim();
            
            if (this.query != null) {
                FiltersView.fillTipDates(this.query, queryCheckDate);
                // Set when a query longer than 3 characters is a prefix of the archive filter
                // name; "arch" qualifies, "arc" does not.
                if (this.query.length() > 3 && (LocaleController.getString("ArchiveSearchFilter", R.string.ArchiveSearchFilter).toLowerCase().startsWith(this.query) || "archive".startsWith(this.query))) {
                    queryArchive = true;
                }
            }
        }
        
        public boolean isEmpty() {
            // True only with no query text, no dialog scope and no positive date bounds.
            return TextUtils.isEmpty(query) && dialogId == 0 && minDate <= 0 && maxDate <= 0;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof SearchParam) {
                SearchParam sp = (SearchParam) obj;
                // Compares the fields that drive the search; queryCheckDate and queryArchive are
                // derived from query, so they are left out.
                return sp.dialogId == dialogId && sp.minDate == minDate && sp.maxDate == maxDate && sp.folderId == folderId && TextUtils.equals(sp.query, query);
            }
            return false;
        }
    }
    
}
