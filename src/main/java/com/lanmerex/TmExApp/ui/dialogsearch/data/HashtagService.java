/*
 * Keeps the selected account's recent hashtags in memory, as a list sorted newest first plus a map
 * keyed by hashtag text, backed by the hashtag_recent_v2 table. loadForDb reads the table on the
 * storage queue, sorts it and publishes the result on the UI thread. It applies the result only if
 * the account and the data version have not changed since the request. addHashtags and clearInDb
 * change memory at once, bump the version so a pending load cannot overwrite them, and then write
 * to the table on the storage queue. checkAccount drops all in-memory state when the selected
 * account differs from the one loaded.
 */
package com.lanmerex.TmExApp.ui.dialogsearch.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.telegram.SQLite.SQLiteCursor;
import org.telegram.SQLite.SQLitePreparedStatement;
import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.UserConfig;

public class HashtagService {
    /**
     * Bumped by each load request and each write; a finished load is applied only if this still
     * equals the value it captured, so the newest request or change wins.
     */
    private int dataVersion = Integer.MIN_VALUE;
    private boolean isLoaded;
    private ArrayList<HashtagObject> hashtags = new ArrayList<>();
    private HashMap<String, HashtagObject> hashtagsByText = new HashMap<>();
    /**
     * Account whose hashtags are held; writes go to this account's storage even if the selection
     * changed later.
     */
    private int useAccount = UserConfig.selectedAccount;

    /**
     * The holder class creates the instance on first call, and the constructor immediately starts
     * a background load.
     */
    public static HashtagService getInstance() {
        return InstanceHolder.instance;
    }

    private HashtagService() {
        loadForDb();
    }

    /**
     * Returns false whenever the selected account has changed, and through checkAccount that also
     * empties the list and map.
     */
    public boolean isLoaded() {
        if (checkAccount()) {
            return isLoaded;
        }
        return false;
    }

    /**
     * Returns the live list that addHashtags reorders in place, so callers see later changes.
     */
    public ArrayList<HashtagObject> getHashtags() {
        return hashtags;
    }

    public void loadForDb() {
        loadForDb(null);
    }

    public void loadForDb(DataLoadListener onEnd) {
        loadForDb(false, onEnd);
    }

    /**
     * The early return needs a listener; with onEnd null the table is queried again even if data
     * is already loaded. Calling isLoaded here may also clear stale data from another account.
     */
    public void loadForDb(boolean isForce, DataLoadListener onEnd) {
        if (isLoaded() && !isForce && onEnd != null) {
            onEnd.onEnd(hashtags, hashtagsByText);
            return;
        }
        int currentAccount = UserConfig.selectedAccount;
        // Capturing a fresh version here means any later load or write makes this load's result be
        // discarded.
        int ver = getDataVersion();
        MessagesStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
            try {
                SQLiteCursor cursor = MessagesStorage.getInstance(currentAccount).getDatabase().queryFinalized("SELECT id, date FROM hashtag_recent_v2 WHERE 1");
                final ArrayList<HashtagObject> arr = new ArrayList<>();
                final HashMap<String, HashtagObject> map = new HashMap<>();
                while (cursor.next()) {
                    HashtagObject hashtagObject = new HashtagObject();
                    hashtagObject.hashtag = cursor.stringValue(0);
                    hashtagObject.date = cursor.intValue(1);
                    arr.add(hashtagObject);
                    map.put(hashtagObject.hashtag, hashtagObject);
                }
                cursor.dispose();
                // Sorts by date descending, so dates 200, 150, 300 end up as 300, 200, 150.
                Collections.sort(arr, (hashtagObject, hashtagObject2) -> {
                    if (hashtagObject.date < hashtagObject2.date) {
                        return 1;
                    } else if (hashtagObject.date > hashtagObject2.date) {
                        return -1;
                    }
                    return 0;
                });
                AndroidUtilities.runOnUIThread(() -> {
                    // If the account or version changed meanwhile, the fresh rows are dropped, but
                    // the listener is still called with whatever is in memory.
                    if (currentAccount == UserConfig.selectedAccount && dataVersion == ver) {
                        useAccount = currentAccount;
                        hashtags = arr;
                        hashtagsByText = map;
                        isLoaded = true;
                    }
                    if (onEnd != null) {
                        onEnd.onEnd(hashtags, hashtagsByText);
                    }
                });
            } catch (Exception e) {
                // On a database error, the listener still runs on the UI thread with the unchanged
                // in-memory data.
                FileLog.e(e);
                if (onEnd != null) {
                    AndroidUtilities.runOnUIThread(() -> onEnd.onEnd(hashtags, hashtagsByText));
                }
            }
        });
    }

    public void addHashtags(CharSequence text) {
        if (text == null) {
            return;
        }
        // Captured before checkAccount, which may reset state; if the account changed, nothing is
        // added at all.
        int currentAccount = useAccount;
        if (!checkAccount()) {
            return;
        }
        boolean changed = false;
        // Matches a # at the start or after whitespace, whose next character is not a digit,
        // followed by one or more word characters, @ or dots; "a #tag1 b" matches " #tag1", while
        // "#1abc" does not match.
        Pattern hashTagPattern = Pattern.compile("(^|\\s)#[^0-9][\\w@.]+");
        Matcher matcher = hashTagPattern.matcher(text);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            // A match after whitespace begins with that space, so start is moved past it; for "
            // #tag1" this gives "#tag1".
            if (text.charAt(start) != '@' && text.charAt(start) != '#') {
                start++;
            }
            String hashtag = text.subSequence(start, end).toString();
            HashtagObject hashtagObject = hashtagsByText.get(hashtag);
            if (hashtagObject == null) {
                hashtagObject = new HashtagObject();
                hashtagObject.hashtag = hashtag;
                hashtagsByText.put(hashtag, hashtagObject);
            } else {
                // A known hashtag is removed and re-added at the front with a new date, so the
                // list never holds duplicates.
                hashtags.remove(hashtagObject);
            }
            // Dates are stored in seconds since the epoch.
            hashtagObject.date = (int) (System.currentTimeMillis() / 1000);
            hashtags.add(0, hashtagObject);
            changed = true;
        }
        if (changed) {
            // The returned value is unused; only the bump matters, so an in-flight load is not
            // applied over these additions.
            getDataVersion();
            // The background task writes from this snapshot, so later UI-thread changes to
            // hashtags do not affect it.
            final ArrayList<HashtagObject> arr = new ArrayList<>(hashtags);
            MessagesStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
                try {
                    MessagesStorage.getInstance(currentAccount).getDatabase().beginTransaction();
                    SQLitePreparedStatement state_replace = MessagesStorage.getInstance(currentAccount).getDatabase().executeFast("REPLACE INTO hashtag_recent_v2 VALUES(?, ?)");
                    for (int a = 0, N = arr.size(); a < N; a++) {
                        // Only the newest 100 entries are saved; rows for entries at index 100 and
                        // beyond are deleted below, while the in-memory list keeps them.
                        if (a == 100) {
                            break;
                        }
                        HashtagObject hashtagObject = arr.get(a);
                        state_replace.requery();
                        state_replace.bindString(1, hashtagObject.hashtag);
                        state_replace.bindInteger(2, hashtagObject.date);
                        state_replace.step();
                    }
                    state_replace.dispose();
                    if (arr.size() > 100) {
                        SQLitePreparedStatement state_replace1 = MessagesStorage.getInstance(currentAccount).getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE id = ?");
                        for (int a = 100; a < arr.size(); a++) {
                            state_replace1.requery();
                            state_replace1.bindString(1, arr.get(a).hashtag);
                            state_replace1.step();
                        }
                        state_replace1.dispose();
                    }
                    MessagesStorage.getInstance(currentAccount).getDatabase().commitTransaction();
                } catch (Exception e) {
                    FileLog.e(e);
                }
            });
        }
    }

    /**
     * Resets memory only; the table and the version are left untouched, and the next isLoaded
     * returns false.
     */
    public void clear() {
        isLoaded = false;
        hashtags = new ArrayList<>();
        hashtagsByText = new HashMap<>();
    }

    /**
     * Empties memory and marks it loaded, so isLoaded reports true with an empty list, then
     * deletes all rows for useAccount on the storage queue.
     */
    public void clearInDb() {
        getDataVersion();
        hashtags = new ArrayList<>();
        hashtagsByText = new HashMap<>();
        isLoaded = true;
        int currentAccount = useAccount;
        MessagesStorage.getInstance(currentAccount).getStorageQueue().postRunnable(() -> {
            try {
                SQLitePreparedStatement state_replace = MessagesStorage.getInstance(currentAccount)
                        .getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE 1");
                state_replace.stepThis().dispose();
            } catch (Exception e) {
                FileLog.e(e);
            }
        });
    }

    /**
     * Returns true if the held data belongs to the selected account; otherwise it clears memory
     * and returns false.
     */
    private boolean checkAccount() {
        if (useAccount == UserConfig.selectedAccount) {
            return true;
        }
        clear();
        return false;
    }

    public static class HashtagObject {
        public String hashtag;
        public int date;

        @Override
        public String toString() {
            return hashtag + "|" + date;
        }
    }

    /**
     * Increments and wraps before overflow: MAX_VALUE-1 becomes MAX_VALUE, which is reset to
     * MIN_VALUE, so MAX_VALUE is never returned.
     */
    private int getDataVersion() {
        if (++dataVersion == Integer.MAX_VALUE) {
            dataVersion = Integer.MIN_VALUE;
        }
        return dataVersion;
    }

    /**
     * Called on the UI thread with the current in-memory list and map, whether or not a load
     * succeeded.
     */
    @FunctionalInterface
    public interface DataLoadListener {
        void onEnd(ArrayList<HashtagObject> hashtags, HashMap<String, HashtagObject> hashtagsByText);
    }

    private static final class InstanceHolder {
        static final HashtagService instance = new HashtagService();
    }
}
