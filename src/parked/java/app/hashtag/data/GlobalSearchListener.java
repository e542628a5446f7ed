/*
 * Receives the results of the global search run by a SearchTask, regroups them into buckets by
 * item kind and stores the flattened list in the task's third result slot. Users with searchType 0
 * and other objects with searchType 7 go to a trailing bucket 4. Other users split into bucket 2
 * for bots and bucket 0 for the rest, and chats into bucket 3 for non-megagroup channels and
 * bucket 1 for the rest. Buckets 0 to 3 are emitted in index order, each preceded by a header
 * item, and bucket 4 is appended last. Both callbacks count down the task's latch.
 */
package app.hashtag.data;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.SearchExt.SearchExtHelper;

class GlobalSearchListener implements SearchExtHelper.DialogSearchListener {
  final SearchTask s;

  GlobalSearchListener(SearchTask s) {
    this.s = s;
  }

  @Override public void onErrorMessage(String s) {
    FileLog.e("global search : " + s);
    // An error still counts down, so the task does not wait on a failed global search. lists[2]
    // stays null and the task skips it when merging.
    this.s.latch.countDown();
  }

  @Override public void onSearch(ArrayList<SearchExtHelper.DialogSearchItem> arr) {
    // A cancelled task has already stopped waiting, so late results are dropped without touching
    // lists or the latch.
    if (s.cancelled) {
      return;
    }

    final SparseArray<List<SearchExtHelper.DialogSearchItem>> sortedList = new SparseArray<>();
    for (SearchExtHelper.DialogSearchItem item : arr) {
      int key;
      if (item.searchObject instanceof TLRPC.User) {
        final TLRPC.User user = (TLRPC.User) item.searchObject;
        key = item.searchType == 0
            ? 4
            : user.bot ? 2 : 0;
      } else if (item.searchObject instanceof TLRPC.Chat) {
        final TLRPC.Chat chat = (TLRPC.Chat) item.searchObject;
        key = (ChatObject.isChannel(chat) && !chat.megagroup)
            ? 3
            : 1;
      } else {
        key = item.searchType == 7
            ? 4
            : -1;
      }

      if (key < 0) {
        // Objects that are neither user nor chat and have any searchType other than 7 are dropped.
        continue;
      }

      List<SearchExtHelper.DialogSearchItem> list = sortedList.get(key);
      if (null == list) {
        list = new LinkedList<>();
        sortedList.put(key, list);
      }
      list.add(item);
    }

    final ArrayList<SearchExtHelper.DialogSearchItem> resultList = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      // getTypeTitle returns a title for all four indexes 0 to 3, so no bucket in this loop is
      // skipped.
      if (s.controller.getTypeTitle(i) == null) {
        continue;
      }
      final List<SearchExtHelper.DialogSearchItem> aItemList = sortedList.get(i);

      if (null != aItemList && !aItemList.isEmpty()) {
        final SearchExtHelper.DialogSearchItem global = new HashtagSearchItem();
        global.searchType = 9;
        // The header carries its bucket index in extraData. cleanupSections later removes a header
        // that is last or directly followed by another header.
        global.extraData = i;
        aItemList.add(0, global);
        resultList.addAll(aItemList);
      }
    }

    final List<SearchExtHelper.DialogSearchItem> other = sortedList.get(4);
    if (null != other) {
      resultList.addAll(other);
    }

    // Checked again because the task may have stopped waiting while the buckets were being built.
    if (s.cancelled) {
      return;
    }

    s.lists[2] = resultList;
    s.latch.countDown();
  }
}
