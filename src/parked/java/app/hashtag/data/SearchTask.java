/*
 * Runs one search off the UI thread. It starts the global and message searches, whose listeners
 * fill lists[2] and lists[1] and count down the shared latch, runs the dialog search inline into
 * lists[0], then waits on the latch. Afterwards it builds a new SectionedList: either a hashtag
 * section or the merged results with special items added. That list is posted to the UI thread and
 * applied only if the task's id is still the controller's newest. Setting cancelled when the wait
 * ends makes late listener callbacks drop their results.
 */
package app.hashtag.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.UserConfig;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.SearchExt.SearchExtHelper;
import org.telegram.ui.SearchExt.SearchHelpMini;

class SearchTask implements Runnable {
  final boolean loadHashtags;

  final CountDownLatch latch;

  final boolean hasFilters;

  final SearchController.SearchQuery query;

  final ArrayList<SearchExtHelper.DialogSearchItem>[] lists;

  final int searchId;

  final ArrayList<?> hashtagResults;

  /**
   * Volatile flag read by listener callbacks to decide whether to store results.
   */
  volatile boolean cancelled;

  /**
   * Set by the hashtag callback and checked by run before each search is started.
   */
  volatile boolean hashtagMode;

  final SearchController controller;

  SearchTask(SearchController controller, boolean loadHashtags, CountDownLatch latch, boolean hasFilters, SearchController.SearchQuery query, ArrayList<SearchExtHelper.DialogSearchItem>[] lists, int searchId) {
    this.controller = controller;
    this.loadHashtags = loadHashtags;
    this.latch = latch;
    this.hasFilters = hasFilters;
    this.query = query;
    this.lists = lists;
    this.searchId = searchId;
    this.cancelled = false;
    this.hashtagMode = false;

    // The hashtag load starts in the constructor, before the task is queued, so it may finish
    // before run checks hashtagMode.
    if (loadHashtags) {
      hashtagResults = new ArrayList<>();
      RecentHashtags.getInstance().loadWithCallback((list, InvalidatedTags) -> onHashtagsLoaded(latch, list, InvalidatedTags));
    } else {
      hashtagResults = null;
    }
  }

  private void onHashtagsLoaded(CountDownLatch latch, ArrayList stringArrayList, HashMap stringListHashMap) {
    hashtagResults.addAll(stringArrayList);

    // Non-empty hashtags drain the whole latch, so run stops waiting for the other searches. Empty
    // ones release only their own count.
    hashtagMode = !hashtagResults.isEmpty();
    if (hashtagMode) {
      while (latch.getCount() > 0) {
        latch.countDown();
      }
    } else {
      latch.countDown();
    }
  }

  private void applyResults(int searchId, SearchController.SearchQuery query, SectionedList currResults) {
    // A newer search or cancelSearch has advanced the counter, so these results are discarded.
    if (searchId != controller.searchCounter) {
      return;
    }
    controller.currentQuery = query;
    controller.results = currResults;
    if (null != controller.adapter) {
      controller.adapter.setData(currResults);
      controller.adapter.notifyDataSetChanged();
    }
    if (null != controller.listener) {
      controller.listener.onEnd();
    }
  }

  @Override public void run() {
    final SearchHelpMini helpMini = new SearchHelpMini();

    // 全局搜索
    if (!hasFilters && !hashtagMode) {
      SearchExtHelper.globalSearch(query.text, helpMini, new GlobalSearchListener(this));
    }

    // 群组内消息搜索
    if (!hashtagMode) {
      // minDate and maxDate are divided by 1000 and narrowed to int before being passed on.
      SearchExtHelper.messageSearch(query.text, query.peerId, (int) (query.minDate / 1000L), (int) (query.maxDate / 1000L), query.filterType, new MessageSearchListener(this));
    }

    // 搜索所有对话列表
    // 切换模式的时候取消对话列表搜索
    if (!hasFilters && !hashtagMode) {
      // The dialog search runs on this thread. A failure is logged and leaves lists[0] null.
      ArrayList<SearchExtHelper.DialogSearchItem> currList = null;
      try {
        currList = SearchExtHelper.searchDialogs(query.text);
      } catch (Throwable e) {
        FileLog.e(e);
      }

      if (!cancelled) {
        lists[0] = currList;
      }
    }

    // 阻塞到所有搜索动作完成或被显式取消
    try {
      // An interrupt is logged and treated like completion, so whichever lists were filled are
      // used.
      latch.await();
    } catch (InterruptedException e) {
      FileLog.e("search interrupted : " + query.text + " | " + e.getMessage());
    }
    // Set once waiting ends, so listeners that report later leave lists and the latch untouched.
    cancelled = true;
    final SectionedList currResults = new SectionedList();

    if (hashtagMode) {
      final SectionedList.Section hashtags = controller.createSection(10);
      for (Object o : hashtagResults) {
        RecentHashtags.HashtagEntry h = (RecentHashtags.HashtagEntry) o;
        final SearchExtHelper.DialogSearchItem item = new SearchExtHelper.DialogSearchItem();
        item.searchType = 10;
        item.searchName = h.tag;
        item.extraData = h;
        hashtags.items.add(item);
      }
      currResults.insertSorted(hashtags);
    } else {
      SearchExtHelper.DialogSearchItem selfItem = null;
      final HashMap<SearchExtHelper.DialogSearchItem, SectionedList.Section> existList = new HashMap<>();

      for (ArrayList<SearchExtHelper.DialogSearchItem> list : lists) {
        if (null == list) {
          continue;
        }
        for (SearchExtHelper.DialogSearchItem newItem : list) {
          // 收藏夹归到功能项中
          if (
              newItem.searchObject instanceof TLRPC.User
                  && ((TLRPC.User) newItem.searchObject).id == UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId()
          ) {
            // The current user's entry is held back, with the last one seen kept. addSpecialItems
            // later places it in section 6.
            selfItem = newItem;
            newItem.searchType = 6;
            continue;
          }

          // Merged into an equal, compatible earlier item; otherwise the item goes into the
          // section whose id equals its searchType.
          if (controller.mergeExisting(currResults, existList, newItem)) {
            continue;
          }

          SectionedList.Section section = currResults.findById(newItem.searchType);
          if (null == section) {
            section = controller.createSection(newItem.searchType);
            currResults.insertSorted(section);
          }

          section.items.add(newItem);
          controller.registerItem(existList, newItem, section);
        }
      }

      // 添加收藏夹、回复等功能项
      if (null != query.text) {
        controller.addSpecialItems(currResults, existList, selfItem, query.text);
      }
      // Runs after the special items are added, so empty sections and orphaned global headers are
      // removed from the final list.
      controller.cleanupSections(currResults);
    }

    // 返回UI线程，合并结果
    AndroidUtilities.runOnUIThread(() -> applyResults(searchId, query, currResults));
  }
}
