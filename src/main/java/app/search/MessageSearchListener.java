/*
 * Stores message search results in slot 1 of the task's result array and counts the latch down
 * once. An error also counts it down, and results arriving after cancellation are dropped without
 * counting.
 */
package app.search;

import java.util.ArrayList;

import org.telegram.messenger.FileLog;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class MessageSearchListener implements SearchExtHelper.DialogSearchListener {
    public final SearchTask task;

    public MessageSearchListener(SearchTask task) {
        this.task = task;
    }

    @Override
    public void onErrorMessage(String s) {
        FileLog.e("message search : " + s);
        task.latch.countDown();
    }

    @Override
    public void onSearch(ArrayList dialogSearchItems) {
        if (task.cancelled) {
            return;
        }

        task.resultLists[1] = dialogSearchItems;
        task.latch.countDown();
    }
}
