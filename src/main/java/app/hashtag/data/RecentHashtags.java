/*
 * Keeps a newest-first list of hashtags and a map from tag to entry for the selected account, and
 * mirrors both to the hashtag_recent_v2 table. recordHashtags pulls tags out of text, moves them
 * to the front and posts a snapshot save to the account's storage queue. Loading reads the table
 * on that queue, sorts it by date and applies the result on the UI thread. A generation counter,
 * bumped by each load, each clear and each record that finds a tag, lets applyLoaded drop database
 * results that a later change has made stale. An account switch is noticed lazily by
 * isCurrentAccount, which empties the in-memory state.
 */
package app.hashtag.data;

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

public class RecentHashtags {

	/**
	 * One tag, stored with its leading '#', and the time in seconds it was last recorded or read
	 * from the table.
	 */
	public static class HashtagEntry {
		public String tag;
		public int date;

		@Override
		public String toString() {
			return tag + "|" + date;
		}
	}

	/**
	 * Receives the live list and map held at call time, not copies, so later records and resets
	 * change what the receiver sees.
	 */
	public interface ResultCallback {
		void onLoaded(ArrayList<HashtagEntry> entries, HashMap<String, HashtagEntry> byName);
	}

	private int account;

	private ArrayList<HashtagEntry> recent = new ArrayList<>();
	private HashMap<String, HashtagEntry> byName = new HashMap<>();
	private boolean loaded = false;

	/**
	 * Only equality with a load's captured value matters; nextGeneration goes from MIN_VALUE + 1
	 * upward and jumps back to MIN_VALUE on reaching MAX_VALUE, so MAX_VALUE is never returned.
	 */
	private int generation = Integer.MIN_VALUE;
	private int nextGeneration() {
		generation++;
		if (generation == Integer.MAX_VALUE) {
			generation = Integer.MIN_VALUE;
		}
		return generation;
	}

	/**
	 * Runs once, from InstanceHolder, and starts a load for the account selected at that moment.
	 */
	private RecentHashtags() {
		account = UserConfig.selectedAccount;
		load();
	}

	/**
	 * A mismatch empties the state but leaves account unchanged, so this keeps returning false
	 * until applyLoaded stores the new account.
	 */
	private boolean isCurrentAccount() {
		if (account == UserConfig.selectedAccount) {
			return true;
		}
		reset();
		return false;
	}

	public static RecentHashtags getInstance() {
		return InstanceHolder.instance;
	}

	private static class InstanceHolder {
		private static final RecentHashtags instance = new RecentHashtags();
	}

	/**
	 * Swaps in new collections instead of clearing them, so a list or map already passed to a
	 * callback keeps its contents; the generation is not bumped, so a pending load can still
	 * apply.
	 */
	public void reset() {
		loaded = false;
		recent = new ArrayList<>();
		byName = new HashMap<>();
	}

	public void recordHashtags(CharSequence text) {
		if (text == null) {
			return;
		}

		if (!isCurrentAccount()) {
			return;
		}

		boolean changed = false;

		// Start of text or one whitespace char, then '#', one non-digit char, then one or more
		// ASCII word chars, '@' or '.'.
		String ht = "(^|\\s)#[^0-9][\\w@.]+"; // hashtag
		Pattern pattern = Pattern.compile(ht);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			int s = matcher.start();
			int e = matcher.end();
			// A match begins with '#' only at the start of text; otherwise its first char is the
			// whitespace, which is skipped: " #tag1" becomes "#tag1".
			s += text.charAt(s) == '@' || text.charAt(s) == '#' ? 0 : 1;
			String h = text.subSequence(s, e).toString();
			// HashtagEntry does not override equals, so remove finds the same object by identity
			// and the tag moves to index 0 instead of appearing twice.
			HashtagEntry entry = byName.get(h);
			if (entry == null) {
				entry = new HashtagEntry();
				entry.tag = h;
				byName.put(h, entry);
			} else {
				recent.remove(entry);
			}
			entry.date = (int) (System.currentTimeMillis() / 1000);
			recent.add(0, entry);
			changed = true;
		}

		// The copy fixes the list as it is now for the queued save; the generation bump makes any
		// load already in flight skip its older table contents.
		if (changed) {
			int account = this.account;
			nextGeneration();
			final ArrayList<HashtagEntry> copy = new ArrayList<>(recent);
			MessagesStorage.getInstance(account).getStorageQueue().postRunnable(() -> saveToDatabase(account, copy));
		}
	}

	/**
	 * loaded is set to true because the empty state is final; the generation bump stops a pending
	 * load from restoring old rows.
	 */
	public void clearAll() {
		nextGeneration();

		recent = new ArrayList<>();
		byName = new HashMap<>();
		loaded = true;

		int account = UserConfig.selectedAccount;
		MessagesStorage.getInstance(account).getStorageQueue().postRunnable(() -> clearDatabase(account));
	}

	public ArrayList<HashtagEntry> getRecent() {
		return recent;
	}

	/**
	 * Besides reporting, this resets the state when the selected account has changed.
	 */
	public boolean isLoaded() {
		if (isCurrentAccount()) {
			return loaded;
		}
		return false;
	}

	public void load() {
		loadInternal(false, null);
	}

	public void loadWithCallback(ResultCallback callback) {
		loadInternal(false, callback);
	}

	/**
	 * The cached state is returned only when a callback is given; load(), a forced call or a
	 * not-yet-loaded state always queries the table, and only the newest query's result is
	 * applied.
	 */
	public void loadInternal(boolean force, ResultCallback callback) {
		if (isLoaded() && !force && callback != null) {
			callback.onLoaded(recent, byName);
			return;
		}
		int account = UserConfig.selectedAccount;
		final int gen = nextGeneration();
		MessagesStorage.getInstance(account).getStorageQueue().postRunnable(() -> loadFromDatabase(account, gen, callback));
	}

	private void loadFromDatabase(int account, int gen, ResultCallback callback) {
		try {
			// Rows come back in table order, hence the sort below.
			SQLiteCursor cursor = MessagesStorage.getInstance(account).getDatabase().queryFinalized("SELECT id, date FROM hashtag_recent_v2 WHERE 1");
			final ArrayList<HashtagEntry> entries = new ArrayList<>();
			final HashMap<String, HashtagEntry> dict = new HashMap<>();
			while (cursor.next()) {
				HashtagEntry entry = new HashtagEntry();
				entry.tag = cursor.stringValue(0);
				entry.date = cursor.intValue(1);
				entries.add(entry);
				dict.put(entry.tag, entry);
			}
			cursor.dispose();

			// Descending by date: entries dated 5 and 9 come out as 9, then 5.
			Collections.sort(entries, (a, b) -> a.date < b.date ? 1 : a.date > b.date ? -1 : 0);

			AndroidUtilities.runOnUIThread(() -> applyLoaded(account, gen, entries, dict, callback));
		} catch (Exception e) {
			FileLog.e(e);
			// On failure the callback still runs, on the UI thread, with whatever is currently
			// held.
			if (callback != null) {
				AndroidUtilities.runOnUIThread(() -> notifyCallback(callback));
			}
		}
	}

	private void applyLoaded(int account, int gen, ArrayList<HashtagEntry> entries, HashMap<String, HashtagEntry> dict, ResultCallback callback) {
		// Results are kept only if the account is still selected and no record, clear or later
		// load happened since; setting account here is what lets isCurrentAccount pass again after
		// a switch.
		if (account == UserConfig.selectedAccount && generation == gen) {
			this.account = account;
			this.recent = entries;
			this.byName = dict;
			this.loaded = true;
		}
		// The callback runs either way, with the applied or the newer current state.
		if (callback != null) callback.onLoaded(recent, byName);
	}

	private void notifyCallback(ResultCallback callback) {
		callback.onLoaded(recent, byName);
	}

	/**
	 * Writes the first 100 entries of the newest-first snapshot and deletes the rows for the rest;
	 * with 103 entries, indexes 0 to 99 are written and the tags at 100, 101 and 102 are deleted.
	 * Errors are only logged.
	 */
	private static void saveToDatabase(int account, ArrayList<HashtagEntry> entries) {
		try {
			MessagesStorage.getInstance(account).getDatabase().beginTransaction();
			SQLitePreparedStatement state = MessagesStorage.getInstance(account).getDatabase().executeFast("REPLACE INTO hashtag_recent_v2 VALUES(?, ?)");
			for (int i = 0; i < entries.size() && i != 100; i++) {
				HashtagEntry entry = entries.get(i);
				state.requery();
				state.bindString(1, entry.tag);
				state.bindInteger(2, entry.date);
				state.step();
			}
			state.dispose();
			if (entries.size() > 100) {
				state = MessagesStorage.getInstance(account).getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE id = ?");
				for (int a = 100; a < entries.size(); a++) {
					state.requery();
					state.bindString(1, entries.get(a).tag);
					state.step();
				}
				state.dispose();
			}
			MessagesStorage.getInstance(account).getDatabase().commitTransaction();
		} catch (Exception e) {
			FileLog.e(e);
		}
	}

	/**
	 * Removes every row for the given account; errors are only logged.
	 */
	private static void clearDatabase(int account) {
		try {
			MessagesStorage.getInstance(account).getDatabase().executeFast("DELETE FROM hashtag_recent_v2 WHERE 1").stepThis().dispose();
		} catch (Exception e) {
			FileLog.e(e);
		}
	}
}
