/*
 * Receives global search results for one SearchTask, sorts them into categories and stores the
 * flattened list in slot 2 of the task's result array, then counts the latch down once. An error
 * counts it down too, so the task does not wait on this source.
 */
package app.search;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.telegram.messenger.ChatObject;
import org.telegram.messenger.FileLog;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.SearchExt.SearchExtHelper;

public class GlobalSearchListener implements SearchExtHelper.DialogSearchListener {
    public final SearchTask task;

    public GlobalSearchListener(SearchTask task) {
        this.task = task;
    }

    @Override
    public void onErrorMessage(String s) {
        FileLog.e("global search : " + s);
        task.latch.countDown();
    }

    @Override
    public void onSearch(ArrayList dialogSearchItems) {
        if (task.cancelled) {
            return;
        }

        SparseArray<List> resultMap = new SparseArray<>();

        for (var object : dialogSearchItems) {
            var item = (SearchExtHelper.DialogSearchItem) object;
            int type = -1;
            var searchObject = item.searchObject;

            if (searchObject instanceof TLRPC.User user) {
                // A user whose searchType is 0 maps to 4, a bot to 2, any other user to 0.
                // Channels that are not megagroups map to 3 and other chats to 1. searchType 7
                // without a user or chat maps to 4. Anything else gets -1 and is dropped.
                type = item.searchType == 0 ? 4 : (user.bot ? 2 : 0);
            } else if (searchObject instanceof TLRPC.Chat chat) {
                type = ChatObject.isChannel(chat) && !chat.megagroup ? 3 : 1;
            } else if (item.searchType == 7) {
                type = 4;
            }

            if (type >= 0) {
                List _temp = resultMap.get(type);
                if (_temp == null) {
                    _temp = new LinkedList();
                    resultMap.put(type, _temp);
                }

                _temp.add(item);
            }
        }

        ArrayList _list = new ArrayList<>();

        // Types 0 to 3 each get a label (searchType 9, extraData = type) ahead of their items,
        // while type 4 is appended afterwards with no label. For example, one bot and two users
        // give [label 0, user, user, label 2, bot].
        for (int i = 0; i < 4; i++) {
            if (task.manager.getTypeTitle(i) == null) {
                continue;
            }

            List _temp = resultMap.get(i);
            if (_temp == null || _temp.isEmpty()) {
                continue;
            }

            var labelItem = new LabelModel();
            labelItem.searchType = 9;
            labelItem.extraData = i;

            _temp.add(0, labelItem);

            _list.addAll(_temp);
        }

        List _temp = resultMap.get(4);
        if (_temp != null) {
            _list.addAll(_temp);
        }

        // Checked again because the task may have stopped waiting during the sort; a late result
        // is neither stored nor counted.
        if(task.cancelled){
            return;
        }

        task.resultLists[2] = _list;
        task.latch.countDown();
    }
}
