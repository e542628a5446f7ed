/*
 * Stores message-search results in the task's second slot and counts down its latch; an error only
 * logs and counts down, and a cancelled task ignores late results.
 */
package app.hashtag.data;

import java.util.ArrayList;

import org.telegram.messenger.FileLog;
import org.telegram.ui.SearchExt.SearchExtHelper;

class MessageSearchListener implements SearchExtHelper.DialogSearchListener {
  final SearchTask s;

  MessageSearchListener(SearchTask s) {
    this.s = s;
  }

  @Override public void onErrorMessage(String s) {
    FileLog.e("message search : " + s);
    this.s.latch.countDown();
  }

  @Override public void onSearch(ArrayList<SearchExtHelper.DialogSearchItem> arr) {
    if (s.cancelled) {
      return;
    }
    s.lists[1] = arr;
    s.latch.countDown();
  }
}
