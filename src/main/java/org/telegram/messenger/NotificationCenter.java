package org.telegram.messenger;

import android.os.Looper;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Delivers events to observers on the main thread: one instance per account, plus a global one.
 * An observer added or removed while an event is being delivered takes effect once that delivery
 * ends.
 */
public class NotificationCenter {

    private static int totalEvents = 1;

    public static final int updateInterfaces = totalEvents++;
    public static final int emojiLoaded = totalEvents++;
    public static final int userConfigUpdate = totalEvents++;
    public static final int appConfigUpdate = totalEvents++;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, int account, Object... args);
    }

    public static final int MAX_ACCOUNTS = 16;

    private static final NotificationCenter[] Instance = new NotificationCenter[MAX_ACCOUNTS];
    private static volatile NotificationCenter globalInstance;

    private final int currentAccount;
    private final SparseArray<ArrayList<NotificationCenterDelegate>> observers = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> removeAfterBroadcast = new SparseArray<>();
    private final SparseArray<ArrayList<NotificationCenterDelegate>> addAfterBroadcast = new SparseArray<>();
    private int broadcasting = 0;

    public static NotificationCenter getInstance(int num) {
        NotificationCenter localInstance = Instance[num];
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = Instance[num];
                if (localInstance == null) {
                    Instance[num] = localInstance = new NotificationCenter(num);
                }
            }
        }
        return localInstance;
    }

    public static NotificationCenter getGlobalInstance() {
        NotificationCenter localInstance = globalInstance;
        if (localInstance == null) {
            synchronized (NotificationCenter.class) {
                localInstance = globalInstance;
                if (localInstance == null) {
                    globalInstance = localInstance = new NotificationCenter(-1);
                }
            }
        }
        return localInstance;
    }

    public NotificationCenter(int account) {
        currentAccount = account;
    }

    public int getCurrentAccount() {
        return currentAccount;
    }

    public void postNotificationName(final int id, Object... args) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            AndroidUtilities.runOnUIThread(() -> postNotificationName(id, args));
            return;
        }
        broadcasting++;
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null && !objects.isEmpty()) {
            for (int a = 0; a < objects.size(); a++) {
                objects.get(a).didReceivedNotification(id, currentAccount, args);
            }
        }
        broadcasting--;
        if (broadcasting == 0) {
            for (int a = 0; a < removeAfterBroadcast.size(); a++) {
                int key = removeAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate observer : removeAfterBroadcast.get(key)) {
                    removeObserver(observer, key);
                }
            }
            removeAfterBroadcast.clear();
            for (int a = 0; a < addAfterBroadcast.size(); a++) {
                int key = addAfterBroadcast.keyAt(a);
                for (NotificationCenterDelegate observer : addAfterBroadcast.get(key)) {
                    addObserver(observer, key);
                }
            }
            addAfterBroadcast.clear();
        }
    }

    public void addObserver(NotificationCenterDelegate observer, int id) {
        if (broadcasting != 0) {
            pending(addAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = pending(observers, id);
        if (!objects.contains(observer)) {
            objects.add(observer);
        }
    }

    public void removeObserver(NotificationCenterDelegate observer, int id) {
        if (broadcasting != 0) {
            pending(removeAfterBroadcast, id).add(observer);
            return;
        }
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        if (objects != null) {
            objects.remove(observer);
        }
    }

    public boolean hasObservers(int id) {
        ArrayList<NotificationCenterDelegate> objects = observers.get(id);
        return objects != null && !objects.isEmpty();
    }

    private static ArrayList<NotificationCenterDelegate> pending(SparseArray<ArrayList<NotificationCenterDelegate>> map, int id) {
        ArrayList<NotificationCenterDelegate> list = map.get(id);
        if (list == null) {
            map.put(id, list = new ArrayList<>());
        }
        return list;
    }
}
