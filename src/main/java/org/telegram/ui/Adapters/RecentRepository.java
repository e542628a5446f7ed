package org.telegram.ui.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.MessagesController;
import org.telegram.tgnet.TLObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An account's recent searches: the dialogs opened from the search, newest first, kept in the
 * account's preferences. Listeners hear the load, each new entry and each removal.
 */
public class RecentRepository {

    public interface OnLoadListener {
        void onDataChange();

        void onLoaded();

        void onNew(DialogsSearchAdapter.RecentSearchObject object, boolean removeDuplicated);

        void onRemove(DialogsSearchAdapter.RecentSearchObject object);

        void onRemove(List<DialogsSearchAdapter.RecentSearchObject> objects);
    }

    private static final int MAX_COUNT = 20;
    private final int account;
    private final ArrayList<DialogsSearchAdapter.RecentSearchObject> objects = new ArrayList<>();
    private final ArrayList<OnLoadListener> listeners = new ArrayList<>();
    private boolean loaded;

    public RecentRepository(int account) {
        this.account = account;
    }

    private SharedPreferences prefs() {
        return ApplicationLoader.applicationContext.getSharedPreferences("search_recent" + account, Context.MODE_PRIVATE);
    }

    public ArrayList<DialogsSearchAdapter.RecentSearchObject> recentObjects() {
        return objects;
    }

    public void addLoadListener(OnLoadListener listener) {
        listeners.add(listener);
        if (loaded) {
            listener.onLoaded();
        } else {
            load();
        }
    }

    public void removeListener(OnLoadListener listener) {
        listeners.remove(listener);
    }

    /** Reads the stored entries whose dialog is known; each listener hears onLoaded. */
    public void load() {
        objects.clear();
        String stored = prefs().getString("ids", "");
        MessagesController controller = MessagesController.getInstance(account);
        for (String part : TextUtils.isEmpty(stored) ? new String[0] : stored.split(",")) {
            String[] fields = part.split(":");
            long did = Long.parseLong(fields[0]);
            TLObject object = controller.getUserOrChat(did);
            if (object != null) {
                objects.add(new DialogsSearchAdapter.RecentSearchObject(did, Integer.parseInt(fields[1]), object));
            }
        }
        loaded = true;
        for (OnLoadListener listener : new ArrayList<>(listeners)) {
            listener.onLoaded();
        }
    }

    /** The dialog goes to the top (an older entry for it is dropped). */
    public void put(long did, TLObject object) {
        DialogsSearchAdapter.RecentSearchObject entry = new DialogsSearchAdapter.RecentSearchObject(did, (int) (System.currentTimeMillis() / 1000), object);
        objects.remove(entry);
        objects.add(0, entry);
        while (objects.size() > MAX_COUNT) {
            objects.remove(objects.size() - 1);
        }
        save();
        for (OnLoadListener listener : new ArrayList<>(listeners)) {
            listener.onNew(entry, true);
        }
    }

    public void remove(long did) {
        for (DialogsSearchAdapter.RecentSearchObject entry : objects) {
            if (entry.did == did) {
                objects.remove(entry);
                save();
                for (OnLoadListener listener : new ArrayList<>(listeners)) {
                    listener.onRemove(entry);
                }
                return;
            }
        }
    }

    public void clear() {
        ArrayList<DialogsSearchAdapter.RecentSearchObject> removed = new ArrayList<>(objects);
        objects.clear();
        save();
        for (OnLoadListener listener : new ArrayList<>(listeners)) {
            listener.onRemove(removed);
        }
    }

    private void save() {
        StringBuilder builder = new StringBuilder();
        for (DialogsSearchAdapter.RecentSearchObject entry : objects) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(entry.did).append(':').append(entry.date);
        }
        prefs().edit().putString("ids", builder.toString()).apply();
    }
}
