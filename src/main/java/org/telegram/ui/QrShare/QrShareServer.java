/*
 * Drives a QR sharing screen for one account and one peer: it picks the link to show, manages the
 * no-fee message link (temporary or permanent), and keeps the peer's share theme in step with the
 * server. start() applies a locally held or in-memory theme at once, registers for notifications,
 * restores the fee mode and, for the own profile, starts a tick that repeats every second to
 * rotate temporary codes and refresh the contact token. User actions come in through onFeeMode,
 * onResetCode and onThemeChanged. Server replies run on the UI thread and mostly stop touching the
 * view once release() has run. A static per-account cache of edited themes outlives each instance,
 * so a reopened screen shows the user's edit until the server echoes it back.
 */
package org.telegram.ui.QrShare;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ChatObject;
import org.telegram.messenger.ContactsController;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.UserObject;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.SerializedData;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.tgnet.tl.TL_stars;

final class QrShareServer implements NotificationCenter.NotificationCenterDelegate {

	/**
	 * Seconds taken off a temporary token's server expiry so a new code is asked for early; with
	 * expires 1000 the code is due once server time reaches 995.
	 */
	private final static int TEMPORARY_CODE_MARGIN = 5;
	/**
	 * Measured on elapsedRealtime; in temporary mode a code older than this is replaced even if
	 * its expiry is still far off.
	 */
	private final static long TEMPORARY_CODE_ROTATION = 30_000L;
	/**
	 * Debounce for theme saves: each edit restarts this delay, so several quick edits send only
	 * the last one.
	 */
	private final static long THEME_SAVE_DELAY = 700L;
	/**
	 * After the server confirms a save, the local theme keeps overriding differing server data for
	 * this long.
	 */
	private final static long LOCAL_THEME_HOLD = 10_000L;
	/**
	 * Minimum gap between contact token requests, counted from the last request that has not yet
	 * succeeded.
	 */
	private final static long CONTACT_TOKEN_RETRY = 5_000L;
	private final static String PREF_NO_PAID_PERMANENT = "qrNoPaidPermanent";
	private final static String PREF_NO_PAID_TOKEN = "qrNoPaidToken";
	private final static String PREF_NO_PAID_URL = "qrNoPaidUrl";

	/**
	 * Indexed by account and keyed by peer id; shared by all instances for the same account and
	 * never cleared by release().
	 */
	private final static LongSparseArray<LocalTheme>[] localThemes = new LongSparseArray[10];

	private final int account;
	private final QrShareView view;
	private final Link link;

	@Nullable // NULL, пока ссылку не получили
	private TLRPC.TL_exportedNoPaidMessagesToken token;
	/**
	 * elapsedRealtime when the current token arrived; isTemporaryCodeDue measures the rotation
	 * period from it.
	 */
	private long tokenTime;
	/**
	 * Non-zero while an export request is in flight; callbacks compare against it to drop replies
	 * from superseded requests.
	 */
	private int tokenRequestId;
	private int mode = 0; // 0 - выключено, 1 - временная ссылка, 2 - бессрочная

	/**
	 * Set once a positive fee is known, so the saved permanent mode is restored at most once per
	 * instance.
	 */
	private boolean freeModeRestored;
	private int themeRequestId;
	/**
	 * Once true, themes arriving from the server no longer replace what the view shows.
	 */
	private boolean themeChangedByUser;
	/**
	 * Set when a custom backdrop edit could not be saved because Backdrops.IDS was still null;
	 * onPaletteChanged then retries the edit.
	 */
	private boolean backdropWaitsForIds;
	@Nullable
	private TLRPC.ShareTheme loadedTheme;
	@Nullable
	private TLRPC.ShareTheme pendingTheme;
	private boolean released;
	@Nullable
	private TLRPC.TL_exportedContactToken contactToken;
	/**
	 * Reset to 0 on success, so once the token expires the retry gap check passes at once.
	 */
	private long contactTokenRequestTime;

	public QrShareServer(int account, QrShareView view, Link link) {
		this.account = account;
		this.view = view;
		this.link = link;
	}

	/**
	 * A gift theme is shown only when its gift is a unique gift; anything else, including a
	 * non-unique gift, falls back to the default. Flag bit 1 marks a custom backdrop and bit 2
	 * marks that emojis are present.
	 */
	private void applyTheme(TLRPC.ShareTheme theme) {
		loadedTheme = theme;
		if (theme instanceof TLRPC.TL_shareThemeGift && ((TLRPC.TL_shareThemeGift) theme).stargift instanceof TL_stars.TL_starGiftUnique) {
			view.applyThemeGift((TL_stars.TL_starGiftUnique) ((TLRPC.TL_shareThemeGift) theme).stargift);
		} else if (theme instanceof TLRPC.TL_shareThemeEmojiBackdrop) {
			TLRPC.TL_shareThemeEmojiBackdrop backdrop = (TLRPC.TL_shareThemeEmojiBackdrop) theme;
			view.applyThemeEmojiBackdrop((backdrop.flags & 1) != 0, backdrop.backdrop_id, (backdrop.flags & 2) != 0 ? backdrop.emojis : null);
		} else {
			view.applyThemeDefault();
		}
	}

	/**
	 * Only an unconfirmed local entry (savedAt 0) is dropped; a confirmed one stays to cover its
	 * hold window.
	 */
	private void cancelThemeSave() {
		pendingTheme = null;
		AndroidUtilities.cancelRunOnUIThread(saveTheme);
		final LocalTheme localTheme = localThemes(account).get(link.peerId);
		if (localTheme != null && localTheme.savedAt == 0) {
			localThemes(account).remove(link.peerId);
		}
	}

	/**
	 * Rebuilt from preferences with expires left at 0, so isTemporary treats it as permanent; url
	 * may be null.
	 */
	@Nullable
	private TLRPC.TL_exportedNoPaidMessagesToken cachedPermanent() {
		final String textToken = getPrefs().getString(PREF_NO_PAID_TOKEN, null);
		if (TextUtils.isEmpty(textToken)) return null;
		TLRPC.TL_exportedNoPaidMessagesToken token = new TLRPC.TL_exportedNoPaidMessagesToken();
		token.token = textToken;
		token.url = getPrefs().getString(PREF_NO_PAID_URL, null);
		return token;
	}

	private long getFeeStars() {
		return getPaidMessagesStars();
	}

	/**
	 * With no server url, a public link gets the token as a query parameter: url "<prefix>name"
	 * and token "abc" give "<prefix>name?free=abc". Contact-token links get null instead.
	 */
	@Nullable
	private String getFreeLink(TLRPC.TL_exportedNoPaidMessagesToken token) {
		if (TextUtils.isEmpty(token.url) && link.url != null && !link.contactToken) {
			return link.url + "?free=" + token.token;
		}
		return TextUtils.isEmpty(token.url) ? null : token.url;
	}

	/**
	 * The own profile names the gift by slug; another peer needs its input peer plus the saved id
	 * the view reports. Null on either gap makes onThemeChanged cancel the save.
	 */
	@Nullable
	private TL_stars.InputSavedStarGift getInputGift(TL_stars.TL_starGiftUnique starGift) {
		if (link.self) {
			if (TextUtils.isEmpty(starGift.slug)) return null;
			TL_stars.TL_inputSavedStarGiftSlug slug = new TL_stars.TL_inputSavedStarGiftSlug();
			slug.slug = starGift.slug;
			return slug;
		}
		long savedId = view.getThemeGiftSavedId();
		TLRPC.InputPeer peer = getInputPeer();
		if (savedId == 0 || peer == null) return null;
		TL_stars.TL_inputSavedStarGiftChat giftChat = new TL_stars.TL_inputSavedStarGiftChat();
		giftChat.peer = peer;
		giftChat.saved_id = savedId;
		return giftChat;
	}

	@Nullable
	private TLRPC.InputPeer getInputPeer() {
		if (link.self) {
			return new TLRPC.TL_inputPeerSelf();
		}
		final TLRPC.InputPeer inputPeer = MessagesController.getInstance(account).getInputPeer(link.peerId);
		// An empty input peer counts as an unknown peer, so callers skip the request.
		return inputPeer instanceof TLRPC.TL_inputPeerEmpty ? null : inputPeer;
	}

	/**
	 * Until global privacy settings are loaded this returns 0 and starts a load; updateFee runs
	 * again on privacyRulesUpdated.
	 */
	private long getPaidMessagesStars() {
		final TLRPC.GlobalPrivacySettings globalPrivacySettings = ContactsController.getInstance(account).getGlobalPrivacySettings();
		if (globalPrivacySettings == null) {
			ContactsController.getInstance(account).loadGlobalPrivacySetting();
			return 0;
		}
		return globalPrivacySettings.noncontact_peers_paid_stars;
	}

	private SharedPreferences getPrefs() {
		return MessagesController.getMainSettings(account);
	}

	/**
	 * Rules of type 6 decide first: the first allow-all, disallow-all or allow-contacts rule sets
	 * the scope, and other rule types are skipped. Rules not yet loaded give false. When the
	 * number is hidden, or no rule matched, rules of type 7 decide: missing or empty gives true,
	 * the first allow-all gives true, the first disallow-all or allow-contacts gives false, and a
	 * list with none of them gives false.
	 */
	private static boolean isPhonePublic(int account) {
		final ArrayList<TLRPC.PrivacyRule> phoneRules = ContactsController.getInstance(account).getPrivacyRules(6);
		int phoneScope = 2; // 0 - всем, 1 - контактам, 2 - никому
		if (phoneRules == null) return false;
		for (TLRPC.PrivacyRule rule : phoneRules) {
			if (rule instanceof TLRPC.TL_privacyValueAllowAll) {
				phoneScope = 0;
				break;
			} else if (rule instanceof TLRPC.TL_privacyValueDisallowAll) {
				phoneScope = 2;
				break;
			} else if (rule instanceof TLRPC.TL_privacyValueAllowContacts) {
				phoneScope = 1;
				break;
			}
		}
		// номер скрыт: тогда решает второе правило (тип 7)
		if (phoneScope == 2) {
			final ArrayList<TLRPC.PrivacyRule> findRules = ContactsController.getInstance(account).getPrivacyRules(7);
			if (findRules == null || findRules.isEmpty()) return true;
			for (TLRPC.PrivacyRule rule : findRules) {
				if (rule instanceof TLRPC.TL_privacyValueAllowAll) return true;
				if (rule instanceof TLRPC.TL_privacyValueDisallowAll || rule instanceof TLRPC.TL_privacyValueAllowContacts) return false;
			}
		}
		return phoneScope == 0 || phoneScope == 1;
	}

	/**
	 * A zero expiry marks a permanent token.
	 */
	private static boolean isTemporary(@Nullable TLRPC.TL_exportedNoPaidMessagesToken token) {
		return token != null && token.expires != 0;
	}

	/**
	 * Never due while a request is in flight, which keeps the tick from stacking requests.
	 */
	private boolean isTemporaryCodeDue() {
		if (tokenRequestId != 0) {
			return false;
		}
		return token == null
				|| SystemClock.elapsedRealtime() - tokenTime >= TEMPORARY_CODE_ROTATION
				|| (isTemporary(token) && ConnectionsManager.getInstance(account).getCurrentTime() >= token.expires - TEMPORARY_CODE_MARGIN);
	}

	/**
	 * Positive peer ids are users and negative ones chats with id -peerId. The observer is added
	 * before the load so the reply reaches onFullTheme; an uncached peer loads nothing.
	 */
	private void loadTheme() {
		MessagesController mc = MessagesController.getInstance(account);
		if (link.peerId > 0) {
			TLRPC.User user = mc.getUser(link.peerId);
			if (user != null) {
				NotificationCenter.getInstance(account).addWeakObserver(this, NotificationCenter.userInfoDidLoad);
				mc.loadFullUser(user, 0, true);
			}
		} else {
			TLRPC.Chat chat = mc.getChat(-link.peerId);
			if (chat != null) {
				NotificationCenter.getInstance(account).addWeakObserver(this, NotificationCenter.chatInfoDidLoad);
				MessagesStorage.getInstance(account).loadChatInfo(chat.id, ChatObject.isChannel(chat), null, true, false);
			}
		}
	}

	/**
	 * Creates the account's map on first use.
	 */
	private static LongSparseArray<LocalTheme> localThemes(int account) {
		if (localThemes[account] == null) localThemes[account] = new LongSparseArray<>();
		return localThemes[account];
	}

	/**
	 * Null only when no full info is cached; cached full info without a theme yields the default
	 * theme.
	 */
	@Nullable
	private TLRPC.ShareTheme memoryFullTheme() {
		MessagesController mc = MessagesController.getInstance(account);
		if (link.peerId > 0) {
			TLRPC.UserFull full = mc.getUserFull(link.peerId);
			return full != null ? themeOf(full.share_theme) : null;
		}
		TLRPC.ChatFull full = mc.getChatFull(-link.peerId);
		return full != null ? themeOf(full.share_theme) : null;
	}

	/**
	 * Reconciles a server theme with the local edit. An equal theme ends the local override; a
	 * confirmed edit older than LOCAL_THEME_HOLD is dropped too. Otherwise, including every
	 * unconfirmed edit, the server copy is treated as stale: the local theme is written back into
	 * the cache and the server one is ignored.
	 */
	private void onFullTheme(@Nullable TLRPC.ShareTheme shareTheme) {
		if (released) return;
		shareTheme = themeOf(shareTheme);
		final LocalTheme localTheme = localThemes(account).get(link.peerId);
		if (localTheme != null) {
			if (same(shareTheme, localTheme.theme)) {
				localThemes(account).remove(link.peerId);
			} else if (localTheme.savedAt != 0 && SystemClock.elapsedRealtime() - localTheme.savedAt >= LOCAL_THEME_HOLD) {
				localThemes(account).remove(link.peerId);
			} else {
				// пришла ещё старая тема — оставляем в кэше нашу версию
				putFullTheme(localTheme.theme);
				return;
			}
		}
		if (!themeChangedByUser) {
			if (loadedTheme == null) {
				// The first theme is applied in instant mode, the same as in start(); later
				// changes are applied normally.
				view.setInstantTheme(true);
				applyTheme(shareTheme);
				view.setInstantTheme(false);
			} else if (!same(shareTheme, loadedTheme)) {
				applyTheme(shareTheme);
			}
		}
	}

	/**
	 * Writes into the cached full info and storage so later readers such as memoryFullTheme see
	 * the edit; does nothing when full info is not cached.
	 */
	private void putFullTheme(TLRPC.ShareTheme shareTheme) {
		MessagesController mc = MessagesController.getInstance(account);
		if (link.peerId > 0) {
			TLRPC.UserFull full = mc.getUserFull(link.peerId);
			if (full != null) {
				full.share_theme = shareTheme;
				MessagesStorage.getInstance(account).updateUserInfo(full, false);
			}
		} else {
			TLRPC.ChatFull full = mc.getChatFull(-link.peerId);
			if (full != null) {
				full.share_theme = shareTheme;
				MessagesStorage.getInstance(account).updateChatInfo(full, false);
			}
		}
	}

	private void requestContactToken() {
		// Stamped before sending, so tick waits CONTACT_TOKEN_RETRY even if no reply comes; a null
		// reply keeps the stamp and retries after that gap.
		contactTokenRequestTime = SystemClock.elapsedRealtime();
		MessagesController.getInstance(account).requestContactToken(token -> {
			if (released || token == null) return;
			contactToken = token;
			contactTokenRequestTime = 0;
			view.setLinks(token.url, link.caption, false);
			view.setLinkExpires(token.expires);
		});
	}

	/**
	 * Any in-flight export is cancelled first. The one-element array lets the callback know its
	 * own id, so a reply from a replaced request is ignored.
	 */
	private void requestToken(boolean revoke, boolean temporary) {
		if (tokenRequestId != 0) {
			ConnectionsManager.getInstance(account).cancelRequest(tokenRequestId, true);
		}
		TLRPC.TL_contacts_exportNoPaidMessagesToken req = new TLRPC.TL_contacts_exportNoPaidMessagesToken();
		req.revoke = revoke;
		req.temporary = temporary;
		final int[] requestId = new int[1];
		requestId[0] = tokenRequestId = ConnectionsManager.getInstance(account).sendRequestTyped(req, AndroidUtilities::runOnUIThread, (res, err) -> {
			if (tokenRequestId != requestId[0]) return;
			if (released) return;
			tokenRequestId = 0;
			if (res == null) {
				final String errorText = err != null ? err.text : null;
				FileLog.e("QrShare: exportNoPaidMessagesToken " + errorText);
				// если ссылка этого типа уже есть, оставляем её и лишь показываем ошибку
				if (token == null || isTemporary(token) != temporary) {
					// Clearing the preference also stops updateFee from restoring permanent mode
					// later.
					mode = 0;
					getPrefs().edit().putBoolean(PREF_NO_PAID_PERMANENT, false).apply();
					view.cancelFree(errorText);
				} else if (errorText != null) {
					view.showError(errorText);
				}
				return;
			}
			// A reply that comes after the mode was switched off or to the other kind is dropped,
			// such as a temporary code arriving after a switch to mode 2.
			if (mode == 0 || temporary != (mode == 1)) return;
			// Only permanent tokens are stored, so cachedPermanent never returns a temporary one.
			if (!isTemporary(res)) {
				getPrefs().edit().putString(PREF_NO_PAID_TOKEN, res.token).putString(PREF_NO_PAID_URL, res.url).apply();
			}
			token = res;
			tokenTime = SystemClock.elapsedRealtime();
			view.setFreeLink(getFreeLink(res));
		});
	}

	/**
	 * dialogId 0 with a shareId means the chat shareId, stored as peerId -shareId. A public
	 * username gives a username link, editable when the chat's info can be changed; otherwise only
	 * the prefix and title. Users with a username get a username link; other users get the prefix
	 * and their name. The own profile without a username uses the "+"-prefixed phone when
	 * isPhonePublic allows it, and otherwise a contact-token link whose url is the cached token's
	 * url or null.
	 */
	public static Link resolveLink(int account, long dialogId, long shareId) {
		MessagesController mc = MessagesController.getInstance(account);
		final String prefix = "https://" + mc.linkPrefix + "/";
		if (dialogId == 0 && shareId != 0) {
			final TLRPC.Chat chat = mc.getChat(shareId);
			final String username = ChatObject.getPublicUsername(chat);
			if (username != null) {
				return new Link(prefix + username, username, true, false, false, -shareId, ChatObject.canChangeChatInfo(chat));
			}
			return new Link(prefix, chat != null ? chat.title : "", false, false, false, -shareId, false);
		}
		final boolean self = dialogId == UserConfig.getInstance(account).getClientUserId();
		final TLRPC.User user = mc.getUser(dialogId);
		final String username = user != null ? UserObject.getPublicUsername(user) : null;
		if (username != null) {
			return new Link(prefix + username, username, true, false, self, dialogId, self);
		}
		if (!self) {
			return new Link(prefix, user != null ? UserObject.getUserName(user) : "", false, false, false, dialogId, false);
		}
		if (user != null && user.phone != null && QrShareServer.isPhonePublic(account)) {
			final String phone = user.phone.startsWith("+") ? user.phone : "+" + user.phone;
			return new Link(prefix + phone, phone, false, false, true, dialogId, true);
		}
		final TLRPC.TL_exportedContactToken cachedToken = mc.getCachedContactToken();
		return new Link(cachedToken != null ? cachedToken.url : null, user != null ? UserObject.getUserName(user) : "", false, true, true, dialogId, true);
	}

	/**
	 * Equality by serialized bytes; two nulls are equal, one null is not, and a failed
	 * serialization compares unequal.
	 */
	private static boolean same(@Nullable TLObject a, @Nullable TLObject b) {
		if (a == null || b == null) return a == b;
		byte[] b1 = toBytes(a), b2 = toBytes(b);
		return b1 != null && Arrays.equals(b1, b2);
	}

	/**
	 * Kept in a field so the same Runnable can be cancelled and rescheduled.
	 */
	private final Runnable saveTheme = this::saveTheme;

	/**
	 * Clears pendingTheme before sending, so a second call such as the one in release() sends
	 * nothing. account, peerId and localTheme are captured so the callback can update the static
	 * cache after release.
	 */
	private void saveTheme() {
		if (pendingTheme == null) return;
		TLRPC.TL_messages_setShareTheme req = new TLRPC.TL_messages_setShareTheme();
		req.peer = getInputPeer();
		req.theme = pendingTheme;
		pendingTheme = null;
		if (req.peer == null) return;

		if (themeRequestId != 0) {
			ConnectionsManager.getInstance(account).cancelRequest(themeRequestId, true);
		}
		final int[] requestId = new int[1];
		final LocalTheme localTheme = localThemes(account).get(link.peerId);
		final int account = this.account;
		final long peerId = link.peerId;
		requestId[0] = themeRequestId = ConnectionsManager.getInstance(account).sendRequestTyped(req, AndroidUtilities::runOnUIThread, (res, err) -> {
			if (themeRequestId == requestId[0]) {
				themeRequestId = 0;
			}
			// Only the entry this save was made for is touched; a newer edit that replaced it
			// stays unconfirmed. Success starts the hold window, and failure drops the entry so
			// server themes win again.
			if (localTheme != null && localThemes(account).get(peerId) == localTheme) {
				if (err == null) {
					localTheme.savedAt = SystemClock.elapsedRealtime();
				} else {
					localThemes(account).remove(peerId);
				}
			}
			if (err != null) {
				FileLog.e("QrShare: setShareTheme " + err.text);
				if (!released) {
					view.showError(err.text);
				}
			}
		});
	}

	/**
	 * Maps null to the default theme, so a missing theme and an explicit default compare equal in
	 * same().
	 */
	private static TLRPC.ShareTheme themeOf(@Nullable TLRPC.ShareTheme theme) {
		return theme != null ? theme : new TLRPC.TL_shareThemeDefault();
	}

	private final Runnable tick = this::tick;

	private void tick() {
		// Removes any other queued tick first so repeated calls never run two loops.
		AndroidUtilities.cancelRunOnUIThread(tick);
		if (released) return;
		if (mode == 1 && isTemporaryCodeDue()) {
			requestToken(false, true);
		}
		// Contact token expiry is compared in wall-clock seconds, unlike the elapsedRealtime retry
		// gap.
		if (link.contactToken && (contactToken == null || System.currentTimeMillis() / 1000L >= contactToken.expires)
				&& SystemClock.elapsedRealtime() - contactTokenRequestTime >= CONTACT_TOKEN_RETRY) {
			requestContactToken();
		}
		AndroidUtilities.runOnUIThread(tick, 1000);
	}

	/**
	 * Buffer sized from getObjectSize; any exception is logged and yields null.
	 */
	@Nullable
	private static byte[] toBytes(TLObject object) {
		try {
			SerializedData data = new SerializedData(object.getObjectSize());
			object.serializeToStream(data);
			final byte[] bytes = data.toByteArray();
			data.cleanup();
			return bytes;
		} catch (Exception e) {
			FileLog.e(e);
			return null;
		}
	}

	/**
	 * Always pushes the fee to the view. Restoring runs once and only after a positive fee, for
	 * non-contact links with the mode off and the permanent preference set: the cached link shows
	 * at once and a fresh token is still requested.
	 */
	private void updateFee() {
		final long stars = getFeeStars();
		view.setFeeStars(stars);
		if (stars <= 0 || freeModeRestored) return;
		freeModeRestored = true;
		// если бессрочная ссылка включена, восстанавливаем эту ссылку
		if (link.contactToken || mode != 0 || !getPrefs().getBoolean(PREF_NO_PAID_PERMANENT, false)) return;
		mode = 2;
		view.restoreFreeMode(false);
		token = cachedPermanent();
		if (token != null) {
			view.setFreeLink(getFreeLink(token));
		}
		requestToken(false, false);
	}

	@Override
	public void didReceivedNotification(int id, int account, Object... args) {
		if (id == NotificationCenter.privacyRulesUpdated) {
			updateFee();
		} else if (id == NotificationCenter.userInfoDidLoad) {
			if ((long) args[0] == link.peerId) onFullTheme(((TLRPC.UserFull) args[1]).share_theme);
		} else if (id == NotificationCenter.chatInfoDidLoad) {
			TLRPC.ChatFull full = (TLRPC.ChatFull) args[0];
			if (full != null && -full.id == link.peerId) onFullTheme(full.share_theme);
		}
	}

	/**
	 * Repeating the current value does nothing. The preference is saved on every change, so the
	 * permanent choice survives reopening.
	 */
	public void onFeeMode(int value) {
		if (mode == value) return;
		final int mode = link.contactToken && value == 2 // бессрочной ссылки нет при контактной
				? 1
				: value;
		this.mode = mode;
		getPrefs().edit().putBoolean(PREF_NO_PAID_PERMANENT, mode == 2).apply();
		if (mode != 0) {
			// ссылку запрашиваем, даже если бессрочная уже закэширована
			if (mode == 2) {
				TLRPC.TL_exportedNoPaidMessagesToken cachedPermanent = cachedPermanent();
				if (cachedPermanent != null) {
					token = cachedPermanent;
					view.setFreeLink(getFreeLink(cachedPermanent));
				}
			}
			requestToken(false, mode == 1);
		} else if (tokenRequestId != 0) {
			ConnectionsManager.getInstance(account).cancelRequest(tokenRequestId, true);
			tokenRequestId = 0;
		}
	}

	/**
	 * A deferred backdrop edit is retried here; otherwise a server theme with a custom backdrop is
	 * applied again so the view receives it after the palette change.
	 */
	public void onPaletteChanged() {
		if (released) return;
		if (backdropWaitsForIds) {
			onThemeChanged();
		} else if (!themeChangedByUser && loadedTheme instanceof TLRPC.TL_shareThemeEmojiBackdrop && (((TLRPC.TL_shareThemeEmojiBackdrop) loadedTheme).flags & 1) != 0) {
			applyTheme(loadedTheme);
		}
	}

	/**
	 * Revokes the current code and asks for one of the kind the mode needs.
	 */
	public void onResetCode() {
		requestToken(true, mode == 1);
	}

	/**
	 * Marks a user edit even when the theme cannot be edited, so server themes stop replacing the
	 * view. Two forms are built: apiTheme for the request, with the gift as an input reference,
	 * and theme for the view and caches. A backdrop index below 0 or a default backdrop is not
	 * custom; no custom backdrop and no emojis gives the default theme.
	 */
	public void onThemeChanged() {
		themeChangedByUser = true;
		backdropWaitsForIds = false;
		if (!link.themeEditable) return;

		TLRPC.ShareTheme apiTheme, theme;
		TL_stars.TL_starGiftUnique gift = view.getThemeGift();
		ArrayList<TLRPC.Reaction> emoji = view.getPickedEmoji();
		if (gift != null) {
			TL_stars.InputSavedStarGift inputGift = getInputGift(gift);
			if (inputGift == null) { // подарок не удаётся указать серверу — сохранить его нельзя
				cancelThemeSave();
				return;
			}
			TLRPC.TL_inputShareThemeGift giftApi = new TLRPC.TL_inputShareThemeGift();
			giftApi.stargift = inputGift;
			apiTheme = giftApi;
			TLRPC.TL_shareThemeGift giftTl = new TLRPC.TL_shareThemeGift();
			giftTl.stargift = gift;
			theme = giftTl;
		} else {
			final int backdrop = view.getThemeBackdropIndex();
			final boolean customBackdrop = backdrop >= 0 && !view.isDefaultBackdrop(backdrop);
			if (customBackdrop && Backdrops.IDS == null) { // id ещё не подгружены — сохранить пока нельзя
				cancelThemeSave();
				backdropWaitsForIds = true;
				return;
			}
			if (!customBackdrop && emoji.isEmpty()) {
				apiTheme = theme = new TLRPC.TL_shareThemeDefault();
			} else {
				TLRPC.TL_shareThemeEmojiBackdrop backdropTheme = new TLRPC.TL_shareThemeEmojiBackdrop();
				if (customBackdrop) {
					backdropTheme.flags |= 1;
					backdropTheme.backdrop_id = Backdrops.IDS[backdrop];
				}
				if (!emoji.isEmpty()) {
					backdropTheme.flags |= 2;
					backdropTheme.emojis = emoji;
				}
				apiTheme = theme = backdropTheme;
			}
		}
		loadedTheme = theme;

		// Stored with savedAt 0, so onFullTheme keeps it over server data until the save is
		// confirmed.
		final LocalTheme localTheme = new LocalTheme();
		localTheme.theme = theme;
		localThemes(account).put(link.peerId, localTheme);
		putFullTheme(theme);

		pendingTheme = apiTheme;
		AndroidUtilities.cancelRunOnUIThread(saveTheme);
		AndroidUtilities.runOnUIThread(saveTheme, THEME_SAVE_DELAY);
	}

	/**
	 * A pending save is sent at once instead of dropped; its callback still updates the static
	 * cache. A running theme request is not cancelled.
	 */
	public void release() {
		released = true;
		NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.privacyRulesUpdated);
		NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.userInfoDidLoad);
		NotificationCenter.getInstance(account).removeObserver(this, NotificationCenter.chatInfoDidLoad);
		AndroidUtilities.cancelRunOnUIThread(tick);
		AndroidUtilities.cancelRunOnUIThread(saveTheme);
		saveTheme();
		if (tokenRequestId != 0) {
			ConnectionsManager.getInstance(account).cancelRequest(tokenRequestId, true);
			tokenRequestId = 0;
		}
	}

	/**
	 * The instant theme comes from the local cache first and from in-memory full info otherwise.
	 * Links to other peers show no fee, skip the privacy observer and never start the tick.
	 */
	public void start() {
		view.setTimerOnly(link.contactToken);
		view.setTemporaryLink(link.contactToken);
		final LocalTheme localTheme = localThemes(account).get(link.peerId);
		final TLRPC.ShareTheme instantTheme = localTheme != null ? localTheme.theme : memoryFullTheme();
		if (instantTheme != null) {
			view.setInstantTheme(true);
			applyTheme(instantTheme);
			view.setInstantTheme(false);
		}
		view.setThemeEditable(link.themeEditable);
		if (link.themeEditable) {
			view.setGiftsOwner(link.peerId);
		}
		if (!link.self) {
			view.setFeeStars(0);
			loadTheme();
			return;
		}
		NotificationCenter.getInstance(account).addWeakObserver(this, NotificationCenter.privacyRulesUpdated);
		if (link.contactToken) {
			contactToken = MessagesController.getInstance(account).getCachedContactToken();
			if (contactToken == null) {
				requestContactToken();
			} else {
				view.setLinkExpires(contactToken.expires);
			}
		}
		updateFee();
		loadTheme();
		tick();
	}

	/**
	 * Holds an edited theme per peer; savedAt is elapsedRealtime of the server's confirmation.
	 */
	public static final class LocalTheme {
		TLRPC.ShareTheme theme;
		long savedAt; // 0, пока сервер не подтвердил сохранение

		private LocalTheme() {}
	}

	/**
	 * Built by resolveLink; peerId is positive for users and negative for chats, and url is null
	 * only for a contact-token link with no cached token.
	 */
	public static final class Link {
		@Nullable
		final String url;
		final String caption;
		final boolean captionIsUsername;
		final boolean contactToken;
		final boolean self;
		final long peerId;
		final boolean themeEditable;

		public Link(@Nullable String url, String caption, boolean captionIsUsername, boolean contactToken, boolean self, long peerId, boolean themeEditable) {
			this.url = url;
			this.caption = caption;
			this.captionIsUsername = captionIsUsername;
			this.contactToken = contactToken;
			this.self = self;
			this.peerId = peerId;
			this.themeEditable = themeEditable;
		}
	}
}
