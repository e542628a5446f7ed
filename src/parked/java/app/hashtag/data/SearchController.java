/*
 * Keeps the sectioned result list that a MultiTypeAdapter displays, and rebuilds it for each
 * query. search handles blank and repeated queries directly. For any other query it detaches the
 * adapter's data, sizes a CountDownLatch by the number of asynchronous sources and hands a
 * SearchTask to a background executor. The task calls back into the package-level helpers and
 * swaps in its results on the UI thread. A counter gives each search an id so that stale tasks are
 * ignored. Separately, a RecentRepository listener keeps the recent section in step, and a hints
 * placeholder section is added or removed as top peers appear or disappear.
 */
package app.hashtag.data;

import android.text.TextUtils;

import com.lanmerex.TmExApp.adapter.MultiTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CountDownLatch;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MediaDataController;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Adapters.DialogsSearchAdapter;
import org.telegram.ui.Adapters.FiltersView;
import org.telegram.ui.Adapters.RecentRepository;
import org.telegram.ui.SearchExt.SearchExtHelper;

import dispatch.AppDispatchers;

/**
 * 负责缓存、更新搜索栏数据
 */
public class SearchController {

  /**
   * onStart fires only when a search begins with no task still waiting. onEnd fires after blank or
   * repeated queries and when a task's results are applied.
   */
  SearchStateListener listener;

  public void setSearchListener(SearchStateListener listener) {
    this.listener = listener;
  }

  public interface SearchStateListener {
    void onStart();

    void onEnd();
  }

  private RecentRepository repository;
  MultiTypeAdapter adapter;

  /**
   * Id of the newest search. applyResults compares a task's id against it. The first call to
   * nextSearchId yields MIN_VALUE + 1.
   */
  int searchCounter = Integer.MIN_VALUE;

  /**
   * 当前section列表的引用
   */
  SectionedList results = new SectionedList();

  /**
   * 当前搜索条件的引用
   */
  SearchQuery currentQuery;

  /**
   * Latch of the search in flight. It is null before the first search and after cancelSearch.
   */
  private CountDownLatch latch;

  /**
   * Set only during repeatSearch, so that search bypasses its equal-query shortcut.
   */
  private boolean isRepeating = false;

  /**
   * One recent section object is reused across result lists. Repository callbacks edit its items
   * directly and then add it to, or remove it from, whichever SectionedList is current.
   */
  private final SectionedList.Section
      recentSection = new SectionedList.Section(
      11,
      LocaleController.getString("Recent", R.string.Recent),
      LocaleController.getString("ClearButton", R.string.ClearButton),
      null,
      Integer.MAX_VALUE
  );

  /**
   * Mirrors repository events into recentSection. Every change ends in a full adapter refresh
   * rather than item-level updates.
   */
  private final RecentRepository.OnLoadListener repositoryListener = new RecentRepository.OnLoadListener() {
    @Override
    public void onLoaded() {
      // refreshRecent notifies the adapter only when updateRecentSection actually changes results.
      syncRecent(true);
    }

    @Override
    public void onDataChange() {
      // The adapter is notified unconditionally below, so syncRecent here only needs to fix
      // section membership.
      syncRecent(false);
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onRemove(DialogsSearchAdapter.RecentSearchObject obj) {
      // Removes only the first item whose extraData equals obj. If that leaves no visible items,
      // updateRecentSection drops the section from results.
      final ListIterator<SearchExtHelper.DialogSearchItem> iterator = recentSection.items.listIterator();
      while (iterator.hasNext()) {
        SearchExtHelper.DialogSearchItem item = iterator.next();
        if (!obj.equals(item.extraData)) {
          continue;
        }

        iterator.remove();
        if (recentSection.getVisibleCount() == 0) {
          updateRecentSection();
        }
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        break;
      }
    }

    @Override
    public void onRemove(List<DialogsSearchAdapter.RecentSearchObject> list) {
      boolean removed = false;

      final ListIterator<SearchExtHelper.DialogSearchItem> iterator = recentSection.items.listIterator();
      while (iterator.hasNext()) {
        SearchExtHelper.DialogSearchItem item = iterator.next();
        if (list.contains(item.extraData)) {
          iterator.remove();
          removed = true;
        }
      }
      // Nothing matched, so the refresh is skipped entirely.
      if (!removed) {
        return;
      }

      // todo 是否要做更加细致的定向刷新？
      if (recentSection.getVisibleCount() == 0) {
        // This path goes through refreshRecent, which may notify once; the notify below runs in
        // any case.
        refreshRecent();
      }

      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }

    @Override
    public void onNew(DialogsSearchAdapter.RecentSearchObject obj, boolean compareBefore) {
      final List<SearchExtHelper.DialogSearchItem> l = recentSection.items;
      // Emptiness is measured before the insert, because a first item is what makes the section
      // eligible to join results.
      final boolean isEmpty = l.isEmpty();

      // With compareBefore, an equal earlier entry is removed, so the object moves to the top
      // instead of appearing twice.
      if (compareBefore) {
        ListIterator<SearchExtHelper.DialogSearchItem> iterator = l.listIterator();
        while (iterator.hasNext()) {
          SearchExtHelper.DialogSearchItem item = iterator.next();
          if (!obj.equals(item.extraData)) {
            continue;
          }
          iterator.remove();
          break;
        }
      }

      // New items always go to index 0, keeping the section newest-first.
      l.add(0, createRecentItem(obj));

      if (isEmpty) {
        updateRecentSection();
      }

      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  };

  public SearchController() {
    // Requests top-peer hints for the selected account. updateHintsSection later reads
    // MediaDataController.hints.
    MediaDataController.getInstance(UserConfig.selectedAccount).loadHints(true);
  }

  /**
   * Decides whether a new item may merge into the section where an equal item was registered. An
   * item of type 9 matches any section id below 9; any other type matches only section 6. Example:
   * type 0 against section 3 gives false, so mergeExisting evicts the old entry. Type 9 against
   * section 3 gives true, so the items merge.
   */
  private boolean matchesType(
      int t,
      int h
  ) {
    return t == 9
        ? h < t
        : h == 6;
  }

  /**
   * 向创建好的SectionedList中添加功能项<br>
   */
  final void addSpecialItems(SectionedList results, HashMap<SearchExtHelper.DialogSearchItem, SectionedList.Section> existList, SearchExtHelper.DialogSearchItem selfItem, String query) {
    // recentSearchExtHelperDialogSearchItem ends up holding the replies entry when that entry
    // could not be merged.
    SearchExtHelper.DialogSearchItem recentSearchExtHelperDialogSearchItem = null;

    // With no current-user item from the searches, a saved-messages entry is built if the
    // lower-cased localized title or the English phrase starts with query.
    if (null == selfItem) {
      if (
          LocaleController.getString("SavedMessages", R.string.SavedMessages).toLowerCase().startsWith(query)
              || "saved messages".startsWith(query)
      ) {
        TLRPC.User savedMessage = UserConfig.getInstance(UserConfig.selectedAccount).getCurrentUser();
        selfItem = new SearchExtHelper.DialogSearchItem(savedMessage.id);
        selfItem.searchName = LocaleController.getString("SavedMessages", R.string.SavedMessages);
        selfItem.searchType = 6;
        selfItem.searchObject = savedMessage;
      }
    }
    if (
        LocaleController.getString("RepliesTitle", R.string.RepliesTitle).toLowerCase().startsWith(query)
            || "replies".startsWith(query)
    ) {
      // Looks up a fixed user id and falls back to a second one. If neither user is cached, no
      // replies entry is added.
      TLRPC.User replies = MessagesController.getInstance(UserConfig.selectedAccount).getUser(708513L);
      if (null == replies) {
        replies = MessagesController.getInstance(UserConfig.selectedAccount).getUser(1271266957L);
      }
      if (null != replies) {
        final SearchExtHelper.DialogSearchItem recentSearchExtHelperDialogSearchItem2 = new SearchExtHelper.DialogSearchItem(replies.id);
        recentSearchExtHelperDialogSearchItem2.searchName = LocaleController.getString("RepliesTitle", R.string.RepliesTitle);
        recentSearchExtHelperDialogSearchItem2.searchType = 6;
        recentSearchExtHelperDialogSearchItem2.searchObject = replies;
        // A replies user already placed in a compatible section is merged there and not added
        // again.
        if (!mergeExisting(results, existList, recentSearchExtHelperDialogSearchItem2)) {
          recentSearchExtHelperDialogSearchItem = recentSearchExtHelperDialogSearchItem2;
        }
      }
    }

    // Section 6 is created only when at least one entry must go into it.
    if (null != selfItem || null != recentSearchExtHelperDialogSearchItem) {
      SectionedList.Section section = createSection(6);
      results.insertSorted(section);
      if (null != selfItem) {
        // selfItem has type 6, so it merges only into an equal item already in section 6. An equal
        // item registered in another section is removed from there, and selfItem is added here
        // instead.
        if (!mergeExisting(results, existList, selfItem)) {
          section.items.add(selfItem);
          registerItem(existList, selfItem, section);
        }
      }
      if (null != recentSearchExtHelperDialogSearchItem) {
        section.items.add(recentSearchExtHelperDialogSearchItem);
        registerItem(existList, recentSearchExtHelperDialogSearchItem, section);
      }
    }
  }

  /**
   * Sections 6 and 9 get no extra texts. Section 10 gets the clear-all string. Every other type
   * gets the ShowMore and ShowLess strings and a default size of 5 instead of Integer.MAX_VALUE.
   */
  final SectionedList.Section createSection(int type) {
    switch (type) {
      case 6:
      case 9: {
        return newSection(type, null, null, Integer.MAX_VALUE);
      }
      case 10: {
        return newSection(type, LocaleController.getString("PhotoEditorClearAll", R.string.PhotoEditorClearAll), null, Integer.MAX_VALUE);
      }
      default: {
        return newSection(type, LocaleController.getString("ShowMore", R.string.ShowMore), LocaleController.getString("ShowLess", R.string.ShowLess), 5);
      }
    }
  }

  /**
   * Drops empty sections. In the global section it also drops any HashtagSearchItem header that is
   * last or directly followed by another header, and removes the section if that leaves it empty.
   */
  final void cleanupSections(SectionedList results) {
    final ListIterator<SectionedList.Section> itrSection = results.sections.listIterator();
    while (itrSection.hasNext()) {
      SectionedList.Section section = itrSection.next();
      if (section.items.isEmpty()) {
        itrSection.remove();
      } else if (section.getSectionId() == 9) {
        // 移除 SEARCH_GLOBAL 节点中没有子项的分类标题
        final ListIterator<SearchExtHelper.DialogSearchItem> itrItem = section.items.listIterator();
        while (itrItem.hasNext()) {
          SearchExtHelper.DialogSearchItem item = itrItem.next();
          if (item.getClass() == HashtagSearchItem.class) {
            // A header at the end has no items after it.
            if (!itrItem.hasNext()) {
              itrItem.remove();
            } else {
              final SearchExtHelper.DialogSearchItem next = itrItem.next();
              if (next.getClass() == HashtagSearchItem.class) {
                // The two previous calls step back over next and then over the header, so remove
                // deletes the header. The following header is then returned again by next and
                // checked in turn. Example: [H0, H1, a] becomes [H1, a].
                itrItem.previous();
                itrItem.previous();
                itrItem.remove();
              }
            }
          }
        }
        // 如果所有节点都移除之后为空
        if (section.items.isEmpty()) {
          itrSection.remove();
        }
      }
    }
  }

  /**
   * 刷新常用账号，仅在有必要更新的时候更新
   *
   * @return 指示 recyclerview 是否需要刷新
   */
  private boolean updateHintsSection() {
    // Only presence matters here. A PlaceholderSection is built when hints exist and is inserted
    // only if results has none. The method returns true exactly when results changed.
    ArrayList<TLRPC.TL_topPeer> hints = MediaDataController.getInstance(UserConfig.selectedAccount).hints;
    SectionedList.PlaceholderSection fBlock;
    if (null != hints && !hints.isEmpty()) {
      fBlock = new SectionedList.PlaceholderSection();
    } else {
      fBlock = null;
    }
    SectionedList.Section iBlock = results.findById(SectionedList.PlaceholderSection.placeholderId);

    if (null == fBlock) {
      // 需要移除
      if (null != iBlock) {
        results.removeById(SectionedList.PlaceholderSection.placeholderId);
        return true;
      }
    } else {
      // 需要添加
      if (null == iBlock) {
        results.insertSorted(fBlock);
        return true;
      }
    }
    return false;
  }

  /**
   * 更新最近搜索row，仅在有必要刷新时刷新
   *
   * @return 指示 recyclerview 是否需要刷新
   */
  private boolean updateRecentSection() {
    // 只有列表状态并且列表不为空的时候更新
    if (null != currentQuery && !currentQuery.isBlank()) {
      // 空白状态移除最近
      if (null != results.findById(recentSection.sectionId)) {
        results.removeById(recentSection.sectionId);
        return true;
      }
    } else {
      // 列表状态添加最近
      if (null == results.findById(recentSection.sectionId)) {
        // 当最近列表不为空的时候才添加
        if (recentSection.getVisibleCount() > 0) {
          // The section is inserted only for a null or blank query and only when it has visible
          // items.
          results.insertSorted(recentSection);
          return true;
        }
      } else {
        // 最近列表被移空之后需要移除
        if (recentSection.getVisibleCount() == 0) {
          results.removeById(recentSection.sectionId);
          return true;
        }
      }
    }
    // No membership change, so callers skip the adapter notification.
    return false;
  }

  /**
   * Recent items use type 11, which is also the recent section's id. They keep the repository
   * object in extraData, where the onRemove and onNew handlers compare against it.
   */
  private SearchExtHelper.DialogSearchItem createRecentItem(DialogsSearchAdapter.RecentSearchObject obj) {
    SearchExtHelper.DialogSearchItem item = new SearchExtHelper.DialogSearchItem();
    item.searchType = 11;
    item.searchObject = obj.object;
    item.extraData = obj;
    return item;
  }

  /**
   * 创建指定分类的 section <br>
   */
  private SectionedList.Section newSection(
      int searchType,
      String headerText,
      String recyclerViewText,
      int defaultSize
  ) {
    // The title depends only on searchType; any unlisted type gets an empty title.
    String title;
    switch (searchType) {
      case 7:
        title = LocaleController.getString("SearchTypePhone", R.string.SearchTypePhone);
        break;
      case 6:
        title = LocaleController.getString("SearchTypeFunction", R.string.SearchTypeFunction);
        break;
      case 0:
        title = LocaleController.getString("SearchTypeContacts", R.string.SearchTypeContacts);
        break;
      case 4:
        title = LocaleController.getString("SearchTypeNoneContacts", R.string.SearchTypeNoneContacts);
        break;
      case 1:
        title = LocaleController.getString("SearchTypeGroup", R.string.SearchTypeGroup);
        break;
      case 3:
        title = LocaleController.getString("SearchTypeChannel", R.string.SearchTypeChannel);
        break;
      case 2:
        title = LocaleController.getString("SearchTypeBot", R.string.SearchTypeBot);
        break;
      case 9:
        title = LocaleController.getString("SearchTypeGlobal", R.string.SearchTypeGlobal);
        break;
      case 5:
        title = LocaleController.getString("SearchTypeMessage", R.string.SearchTypeMessage);
        break;
      case 10:
        title = LocaleController.getString("Hashtags", R.string.Hashtags);
        break;
      default:
        title = "";
    }
    return new SectionedList.Section(
        searchType,
        title,
        headerText,
        recyclerViewText,
        defaultSize
    );
  }

  /**
   * 生成搜索id
   */
  private int nextSearchId() {
    // Wraps to MIN_VALUE one step before MAX_VALUE, so MAX_VALUE is never returned. Ids are
    // compared only for equality, in applyResults.
    searchCounter++;
    if (searchCounter == Integer.MAX_VALUE) {
      searchCounter = Integer.MIN_VALUE;
    }
    return searchCounter;
  }

  /**
   * 尝试添加到已存在的分类上
   */
  final boolean mergeExisting(
      SectionedList results,
      HashMap<SearchExtHelper.DialogSearchItem, SectionedList.Section> existList,
      SearchExtHelper.DialogSearchItem newItem
  ) {
    // existList is a HashMap keyed by item equality, so a hit means an equal item was registered
    // earlier in this result list. The method returns true only when newItem was merged in place;
    // false means the caller must add newItem itself.
    if (newItem.key == null) {
      return false;
    }
    SectionedList.Section section = existList.get(newItem);
    if (section == null) {
      return false;
    }
    if (matchesType(newItem.searchType, section.sectionId)) {
      for (SearchExtHelper.DialogSearchItem item : section.items) {
        if (item.equals(newItem)) {
          item.mergeWithOutType(newItem);
          return true;
        }
      }
    } else {
      // On a type mismatch, the earlier equal entry is removed from its section and from the map,
      // so the caller can place newItem in its own section.
      section.items.remove(newItem);
      existList.remove(newItem);
    }
    return false;
  }

  /**
   * 向section注册每个item<br>
   */
  final void registerItem(HashMap<SearchExtHelper.DialogSearchItem, SectionedList.Section> existList, SearchExtHelper.DialogSearchItem newItem, SectionedList.Section section) {
    // Null-key items stay out of the map, matching mergeExisting's early return for them.
    if (newItem.key == null) {
      return;
    }
    existList.put(newItem, section);
  }

  /**
   * 设置用于展示搜索结果的 adapter<br>
   */
  public void setAdapter(MultiTypeAdapter adapter) {
    // The previous adapter is emptied and refreshed before the new one receives the current
    // results.
    final MultiTypeAdapter prev = this.adapter;
    if (null != prev) {
      prev.setData(null);
      prev.notifyDataSetChanged();
    }
    this.adapter = adapter;
    if (null != adapter) {
      adapter.setData(results);
      this.adapter.notifyDataSetChanged();
    }
  }

  /**
   * 取消当前所有搜索动作，并标记下一次搜索为新的一次
   */
  public void cancelSearch() {
    // Drops the latch reference and advances the search id, so the running task's applyResults
    // returns early. It then counts the old latch down to zero so the task's await returns.
    final CountDownLatch countDownLatch = latch;
    latch = null;
    nextSearchId();
    while (countDownLatch != null && countDownLatch.getCount() > 0) {
      countDownLatch.countDown();
    }
  }

  /**
   * 刷新 recyclerview 的常用联系人部分
   */
  public void refreshHints() {
    if (updateHintsSection() && null != adapter) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 不管是否需要刷新，都直接刷新一遍常用联系人
   */
  public void forceRefreshHints() {
    updateHintsSection();
    if (null != adapter) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 刷新 recyclerview 的最近搜索部分
   */
  public void refreshRecent() {
    if (updateRecentSection() && null != adapter) {
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * 更新最近条目
   *
   * @param forceNotify 指示 是否需要立刻通知更新
   */
  public void syncRecent(boolean forceNotify) {
    // Without a repository, the section is left unchanged.
    if (null == repository) {
      return;
    }

    // With an empty repository, the items are cleared and the section is removed from results.
    if (repository.recentObjects().isEmpty()) {
      recentSection.items.clear();
      results.removeById(recentSection.sectionId);
    } else {
      // Item objects are reused by position, missing ones are appended and surplus ones are
      // trimmed from the tail. Example: 2 buffered items and 3 recent objects give 2 items updated
      // and 1 appended.
      final List<SearchExtHelper.DialogSearchItem> bufferList = recentSection.items;

      int i = 0;
      for (; i < repository.recentObjects().size(); i++) {
        final DialogsSearchAdapter.RecentSearchObject obj = repository.recentObjects().get(i);

        if (i < bufferList.size()) {
          final SearchExtHelper.DialogSearchItem searchItem = bufferList.get(i);
          searchItem.searchObject = obj.object;
          searchItem.extraData = obj;
        } else {
          bufferList.add(createRecentItem(obj));
        }
      }

      // Removing at index i repeatedly shortens the list until its size equals the repository's
      // count.
      while (i < bufferList.size()) {
        bufferList.remove(i);
      }

      // The section is added here even under a non-blank query. The updateRecentSection call below
      // then removes it again.
      if (null == results.findById(recentSection.sectionId)) {
        results.insertSorted(recentSection);
      }
    }

    if (forceNotify) {
      refreshRecent();
    } else {
      updateRecentSection();
    }
  }

  public String getQueryText() {
    return null == currentQuery ? null : currentQuery.text;
  }

  public SearchQuery getQuery() {
    return currentQuery;
  }

  /**
   * Positions out of range return null instead of throwing.
   */
  public Object getItem(int position) {
    try {
      return results.get(position);
    } catch (IndexOutOfBoundsException e) {
      return null;
    }
  }

  public void repeatSearch() {
    // isRepeating is read only inside search, so clearing it right after the call is enough.
    isRepeating = true;
    search(currentQuery);
    isRepeating = false;
  }

  /**
   * Icons for the four bucket types used by the global-search headers; any other type gets 0.
   */
  public int getTypeIcon(int type) {
    switch (type) {
      case 0:
        return R.drawable.ic_type_person;
      case 1:
        return R.drawable.ic_type_group;
      case 3:
        return R.drawable.ic_type_channel;
      case 2:
        return R.drawable.ic_type_bot;
    }
    return 0;
  }

  /**
   * Returns null for every type except 0 to 3. GlobalSearchListener uses that null to skip a
   * bucket.
   */
  public String getTypeTitle(int type) {
    switch (type) {
      case 0:
        return LocaleController.getString("SearchTypeUser", R.string.SearchTypeUser);
      case 1:
        return LocaleController.getString("SearchTypeGroup", R.string.SearchTypeGroup);
      case 3:
        return LocaleController.getString("SearchTypeChannel", R.string.SearchTypeChannel);
      case 2:
        return LocaleController.getString("SearchTypeBot", R.string.SearchTypeBot);
      default:
        return null;
    }
  }

  public void search(SearchQuery query) {
    // 取消先前的搜索
    if (null != latch && latch.getCount() > 0) {
      cancelSearch();
    } else if (null != listener) {
      listener.onStart();
    }
    // The id is taken before the blank and repeat checks, so even a search that returns early
    // invalidates any earlier task.
    final int searchId = nextSearchId();
    // Slot 0 receives dialog search results, slot 1 message search results and slot 2 global
    // search results. SearchTask merges them in that order.
    final ArrayList<SearchExtHelper.DialogSearchItem>[] lists = new ArrayList[]{null, null, null};

    // 如果搜索是空的，清空搜索结果
    if (query.isBlank()) {
      currentQuery = query;
      // A blank query gets a fresh list that holds only the hints placeholder and the recent
      // section, each when it applies.
      results = new SectionedList();

      refreshHints();
      refreshRecent();
      if (adapter != null) {
        adapter.setData(results);
        adapter.notifyDataSetChanged();
      }
      if (null != listener) {
        listener.onEnd();
      }
      return;
    }
    // 如果是重复的搜索，也直接忽略
    if (!isRepeating && query.equals(currentQuery)) {
      if (null != listener) {
        listener.onEnd();
      }
      return;
    }

    if (null != adapter) {
      // Results are detached from the adapter while the task runs. applyResults attaches the new
      // list.
      adapter.setData(null);
      adapter.notifyDataSetChanged();
    }

    // A query has filters when it sets a peer or either date bound.
    final boolean hasFilters = query.peerId != 0 || query.minDate > 0 || query.maxDate > 0;
    // Hashtags are loaded only when the text is exactly "#" and no filter is set.
    final boolean loadHashtags = !hasFilters && null != query.text && query.text.startsWith("#") && query.text.length() == 1;
    // One count per asynchronous source: message search always, global search only without
    // filters, plus one for the hashtag load. The dialog search runs inline and is not counted.
    // Example: "#" with no filters gives 3; any filter gives 1.
    latch = new CountDownLatch((hasFilters ? 1 : 2) + (loadHashtags ? 1 : 0));

    AppDispatchers.Companion.getExecutor().execute(
        new SearchTask(this, loadHashtags, latch, hasFilters, query, lists, searchId));
  }

  /**
   * Moves the listener from the old repository to the new one, so only the current repository
   * drives recentSection.
   */
  public void setRepository(RecentRepository repository) {
    final RecentRepository prev = this.repository;
    if (null != prev) {
      prev.removeListener(repositoryListener);
    }
    this.repository = repository;
    if (null != repository) {
      repository.addLoadListener(repositoryListener);
    }
  }

  /**
   * Only tipDates and archiveOnly can change after construction. equals compares peer, dates,
   * filter type and trimmed text, so those two fields do not affect repeat detection.
   */
  public static class SearchQuery {
    public final long peerId;

    /**
     * 起始日期
     */
    public final long minDate;

    /**
     * 结束日期
     */
    public final long maxDate;

    /**
     * 消息搜索类型
     */
    public final int filterType;

    /**
     * 搜索文本
     */
    public final String text;

    /**
     * 日期tip列表
     */
    public ArrayList tipDates = new ArrayList<>();

    /**
     * 是否仅搜索存档
     */
    public boolean archiveOnly = false;

    public SearchQuery(long peerId, long minDate, long maxDate, int filterType, String text) {
      this.peerId = peerId;
      this.minDate = minDate;
      this.maxDate = maxDate;
      this.filterType = filterType;
      // Text is trimmed, so " a " and "a" produce equal queries.
      this.text = text == null ? null : text.trim();

      if (null != this.text) {
        FiltersView.fillTipDates(this.text, tipDates);
      }

      // This test uses the untrimmed text and requires more than three characters. Example: "arch"
      // matches "archive", while "arc" is too short.
      if (null != text && text.length() > 3
          && (LocaleController.getString("ArchiveSearchFilter", R.string.ArchiveSearchFilter).toLowerCase().startsWith(text)
          || "archive".startsWith(text))
      ) {
        archiveOnly = true;
      }
    }

    public boolean isBlank() {
      // filterType alone does not make a query non-blank.
      return TextUtils.isEmpty(text)
          && peerId == 0L
          && minDate <= 0L
          && maxDate <= 0L;
    }

    @Override public boolean equals(Object obj) {
      return obj instanceof SearchQuery
          && ((SearchQuery) obj).peerId == peerId
          && ((SearchQuery) obj).minDate == minDate
          && ((SearchQuery) obj).maxDate == maxDate
          && ((SearchQuery) obj).filterType == filterType
          && TextUtils.equals(((SearchQuery) obj).text, text);
    }
  }
}
