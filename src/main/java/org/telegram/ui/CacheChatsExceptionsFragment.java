/*
 * Keep-media exceptions of one kind of chat (0 private chats, 1 groups, 2 channels): chats that
 * keep their media for a period of their own (CacheByChatsController's keep-media exceptions).
 * Add an Exception picks a chat of the kind in DialogsActivity; a tap on an exception steps its
 * period (a day, a week, a month, forever); Delete All Exceptions clears them. Nothing opens it yet.
 */
package org.telegram.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import org.telegram.messenger.CacheByChatsController;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.R;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.UItem;
import org.telegram.ui.Components.UniversalAdapter;
import org.telegram.ui.Components.UniversalFragment;

import java.util.ArrayList;

public class CacheChatsExceptionsFragment extends UniversalFragment {

    private static final int ID_ADD = 1;
    private static final int ID_DELETE_ALL = 2;
    private static final int ID_EXCEPTION = 100;
    public static final int[] KEEP_MEDIA_TITLES = {R.string.KeepMediaDay, R.string.KeepMediaWeek, R.string.KeepMediaMonth, R.string.KeepMediaForever};

    public final int type;
    private ArrayList<long[]> exceptions = new ArrayList<>();

    public CacheChatsExceptionsFragment(int type) {
        this.type = type;
    }

    @Override
    public boolean onFragmentCreate() {
        exceptions = CacheByChatsController.getKeepMediaExceptions(currentAccount, type);
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        View view = super.createView(context);
        listView.setOnItemClickListener(new CacheChatsExceptionsClickListener(this));
        return view;
    }

    private void setException(long did, Integer keepMedia) {
        CacheByChatsController.setKeepMediaException(currentAccount, did, keepMedia);
        exceptions = CacheByChatsController.getKeepMediaExceptions(currentAccount, type);
        if (listView != null) {
            listView.adapter.update(true);
        }
    }

    private String dialogName(long did) {
        TLRPC.User user = did > 0 ? getMessagesController().getUser(did) : null;
        TLRPC.Chat chat = did < 0 ? getMessagesController().getChat(-did) : null;
        return user != null ? UserObject.getUserName(user) : chat != null ? chat.title : "";
    }

    @Override
    public CharSequence getTitle() {
        return LocaleController.getString(R.string.NotificationsExceptions);
    }

    @Override
    public void fillItems(ArrayList<UItem> items, UniversalAdapter adapter) {
        items.add(UItem.asButton(ID_ADD, LocaleController.getString(R.string.NotificationsAddAnException)));
        for (int i = 0; i < exceptions.size(); i++) {
            UItem row = UItem.asButton(ID_EXCEPTION + i, dialogName(exceptions.get(i)[0]));
            row.subtext = LocaleController.getString(KEEP_MEDIA_TITLES[(int) exceptions.get(i)[1]]);
            items.add(row);
        }
        if (!exceptions.isEmpty()) {
            items.add(UItem.asShadow(null));
            items.add(UItem.asButton(ID_DELETE_ALL, LocaleController.getString(R.string.NotificationsDeleteAllException)));
        }
    }

    /** The list's taps, routed here by CacheChatsExceptionsClickListener. */
    public static void onItemClick(CacheChatsExceptionsFragment fragment, View view, int position, float x, float y) {
        UItem item = fragment.listView.adapter.getItem(position);
        if (item != null) {
            fragment.onClick(item, view, position, x, y);
        }
    }

    /** The older click route (CacheExceptionsItemClickListener): the same as onItemClick. */
    public static void onListItemClick(CacheChatsExceptionsFragment fragment, View view, int position, float x, float y) {
        onItemClick(fragment, view, position, x, y);
    }

    @Override
    public void onClick(UItem item, View view, int position, float x, float y) {
        int index = item.id - ID_EXCEPTION;
        if (item.id == ID_ADD) {
            Bundle args = new Bundle();
            args.putBoolean("onlySelect", true);
            DialogsActivity picker = new DialogsActivity(args);
            picker.setDelegate(new CacheChatsDialogsDelegate(this, picker));
            presentFragment(picker);
        } else if (item.id == ID_DELETE_ALL) {
            for (long[] exception : new ArrayList<>(exceptions)) {
                CacheByChatsController.setKeepMediaException(currentAccount, exception[0], null);
            }
            setException(0, null);
        } else if (index >= 0 && index < exceptions.size()) {
            setException(exceptions.get(index)[0], (int) ((exceptions.get(index)[1] + 1) % KEEP_MEDIA_TITLES.length));
        }
    }

    @Override
    public boolean onLongClick(UItem item, View view, int position, float x, float y) {
        return false;
    }

    /**
     * A chat picked in Add an Exception (CacheChatsDialogsDelegate): one of this kind keeps its
     * media forever until its period is changed, and the picker closes; a chat of another kind is
     * not taken.
     */
    public static boolean onCacheDialogsSelected(CacheChatsExceptionsFragment fragment, DialogsActivity picker, DialogsActivity dialogsActivity, ArrayList<MessagesStorage.TopicKey> dids,
                                                 CharSequence message, boolean param, boolean notify, int scheduleDate, int scheduleRepeatPeriod, TopicsFragment topicsFragment) {
        if (dids == null || dids.isEmpty()) {
            return false;
        }
        long did = dids.get(0).dialogId;
        if (NotificationsCustomSettingsActivity.typeOf(fragment.currentAccount, did) != fragment.type) {
            return false;
        }
        fragment.setException(did, CacheByChatsController.KEEP_MEDIA_FOREVER);
        dialogsActivity.finishFragment();
        return true;
    }
}
