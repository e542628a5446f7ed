/*
 * Per-account hub for message translation. There is one instance per account slot, created on
 * demand. It caches translation settings read from account or global preferences, builds language
 * lists for pickers, and decides which messages may be translated or summarized. Three API
 * adapters send entity translation to the remote translation server under a locally fetched token,
 * and send plain, rich and summary requests through the connections manager. These adapters are
 * handed to a TranslationCoordinator together with resetState and cleanupLazy as its callbacks.
 * translateText keeps each caller's delegate in pendingDelegates until TranslateResultCallback
 * removes and runs it.
 */
package com.lanmerex.language;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.language.net.RemoteTranslateServer;
import com.lanmerex.language.net.TranslationFailure;
import com.lanmerex.tlog.TLog;

import java.util.Objects;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import fallback.DeliveryMode;
import app.translate.DeliveryRequestDelegate;
import app.translate.TranslationFallbackState;
import app.translate.TranslateResultDelegate;

import lazyinit.LazyValue;

import app.translate2.MessageTranslator;
import app.translate2.AiTranslationManager;
import app.translate2.TranslateParams;
import app.translate2.SummaryTranslateApi;
import app.translate2.RichTranslateApi;
import app.translate2.TextTranslateApi;
import app.translate2.MessageTranslationController;
import app.translate2.ArticleTranslator;

import app.translate3.SenderTranslatorSelector;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.BaseController;
import org.telegram.messenger.Emoji;
import org.telegram.messenger.FileLog;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessageObject;
import org.telegram.messenger.MessagesController;
import org.telegram.messenger.NotificationCenter;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.messenger.Utilities;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLObject;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.TranslateAlert2;
import org.telegram.ui.LanguageSelectActivity;
import org.telegram.ui.RestrictedLanguagesSelectActivity;

public class TranslationManager extends BaseController {

    /**
     * Each Boolean cache is null until its getter first reads the account settings; resetState
     * sets exploreEnabled back to null so the next read reloads it.
     */
    public Boolean exploreEnabled;
    public Boolean chatButtonEnabled;
    public Boolean preEnabled;

    /**
     * Raw stored pre-translator id, null when none is saved; getPreTranslatorId returns it passed
     * through SenderTranslatorSelector, getPreTranslatorIdOrNull returns it as is.
     */
    public Integer preTranslatorId;

    /**
     * Cached per-account translate-button setting, null until isTranslateButtonEnabled first reads
     * it.
     */
    public Boolean translateButtonEnabled;

    /**
     * Order used by getSortedLocales: locales whose plural code appears here come right after the
     * current locale, ranked by their position in this list.
     */
    public final static List priorityLanguages = Arrays.asList("en", "ar","zh", "fr", "de", "it" , "ja", "ko", "pt", "ru", "es", "uk");
    /**
     * Codes offered by buildPriorityLanguageList in this order; "no" is shown as "nb" there, and
     * codes with no display name are dropped.
     */
    public final static List supportedLanguages = Arrays.asList("en","zh-tw","zh",  "es","fr",  "ar", "ru", "hi", "de", "ja", "ko",  "fa",  "th","it", "af", "sq", "am", "hy", "az", "eu", "be", "bn", "bs", "bg", "ca", "ceb", "co", "hr", "cs", "da","nl","eo",  "et",  "fi"  ,"fy", "gl", "ka", "el", "gu", "ht",  "ha", "haw", "he","hmn", "hu", "is", "ig", "id", "ga", "jv", "kn", "kk", "km", "rw", "ku", "ky", "lo", "la", "lv", "lt", "lb", "mk", "mg", "ms", "ml", "mt", "mi", "mr", "mn", "my", "ne", "no", "ny", "or", "ps", "pl", "pt",  "pt-br", "pa", "ro", "sm", "gd", "sr", "st", "sn", "sd", "si", "sk", "sl", "so", "su", "sw", "sv", "tl", "tg", "ta", "tt", "te", "tr", "tk", "uk", "ur", "ug", "uz", "vi", "cy", "xh", "yi", "yo", "zu");
    /**
     * One manager per account slot, so account ids must lie in 0..9 or instanceFor throws
     * ArrayIndexOutOfBoundsException; each slot has its own lock in instanceLocks.
     */
    public final static TranslationManager[] instances = new TranslationManager[10];
    public final static Object[] instanceLocks = new Object[10];

    static {
        // Fills every lock slot up front, because instanceFor synchronizes on the lock before any
        // manager exists for that account.
        for (int i = 0; i < 10; i++) {
            instanceLocks[i] = new Object();
        }
    }

    /**
     * Helpers are built on first getValue; the notify methods and the translatable checks test
     * isInitialized first, so they never create a helper just to clear or query it.
     */
    public final LazyValue<ArticleTranslator> aiHelperLazy = lazyinit.LazyFactory.create(() -> new ArticleTranslator(currentAccount, this));
    public final LazyValue<MessageTranslationController> summaryHelperLazy = lazyinit.LazyFactory.create(() -> new MessageTranslationController(currentAccount, this));
    /**
     * Set once getTranslatorId has read the stored id; setTranslatorId also sets it so the value
     * it wrote is not read back from settings.
     */
    public boolean translatorLoaded;
    public Boolean timelineEnabled;
    /**
     * resetState clears this flag so the next getAiTranslatorId reloads the id from settings.
     */
    public boolean aiTranslatorLoaded;
    /**
     * Loaded from this account's settings on the first getTranslatorId and saved there on
     * setTranslatorId.
     */
    public Integer translatorId;
    public Integer aiTranslatorId;
    public final LazyValue<AiTranslationManager> timelineHelperLazy = lazyinit.LazyFactory.create(() -> new AiTranslationManager(currentAccount, this));
    public final MessageLockRegistry requestTracker = new MessageLockRegistry();
    /**
     * Remote client bound to this account; the entity adapters below send work to it under tokens
     * from fetchToken, and clearRequest cancels those tokens on it.
     */
    public final RemoteTranslateServer remoteServer = new RemoteTranslateServer(currentAccount);
    /**
     * Adapter for plain message translation: cancelRequest is for requests sent through the
     * connections manager, clearRequest for tokens handed to the remote server.
     */
    public final TextTranslateApi textTranslator = new TextTranslateApi() {
        @Override
        public void cancelRequest(int requestId) {
            getConnectionsManager().cancelRequest(requestId, true);
        }

        @Override
        public void clearRequest(int requestId) {
            remoteServer.cancelRequest(requestId);
        }

        @Override
        public int translateEntities(ArrayList<TLRPC.TL_textWithEntities> textEntities, String lang, RequestDelegate delegate) {
            ConnectionsManager connections = getConnectionsManager();
            // The token comes from the connections manager but is never sent there; it only names
            // the remote request so it can be cancelled later through clearRequest.
            int requestToken = connections.fetchToken();
            try {
                // The translator id and, when the delegate is a TranslateResultDelegate, its
                // fallback state are passed along with the request.
                remoteServer.translateContentWithOptions(textEntities, lang, requestToken, new RemoteTranslateServer.ErrorCallback() {
                    @Override
                    public void onInvalidLanguage(Throwable throwable) {
                        // An unusable target language is reported as the TO_LANG_INVALID error
                        // with no response.
                        delegate.run(null, newError("TO_LANG_INVALID"));
                    }

                    @Override
                    public void onTranslated(ArrayList<TLRPC.TL_textWithEntities> texts) {
                        TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
                        // A null result list still yields a success response, with an empty
                        // result.
                        if (texts != null) {
                            response.result.addAll(texts);
                        }
                        delegate.run(response, null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // errorFromThrowable sets code -100 for timeouts; other failures carry
                        // only the TO_LANG_INVALID text.
                        delegate.run(null, errorFromThrowable(throwable));
                    }
                }   , getTranslatorId(), null, delegate instanceof TranslateResultDelegate ? ((TranslateResultDelegate) delegate).getResultHandler() : null);
            } catch (RuntimeException | Error throwable) {
                // If the remote call throws before returning, the token is cancelled on the server
                // and the exception rethrown, so the caller gets the exception instead of a token
                // left open on the server.
                remoteServer.cancelRequest(requestToken);
                throw throwable;
            }
            return requestToken;
        }

        @Override
        public int translateText(TLRPC.TL_messages_translateText text, RequestDelegate delegate) {
            // Plain text requests go through the connections manager, so their ids are cancelled
            // with cancelRequest rather than clearRequest.
            return getConnectionsManager().sendRequest(text, delegate);
        }
    };
    /**
     * Same routing as textTranslator, with rich messages sent through the connections manager.
     */
    public final RichTranslateApi richTranslator = new RichTranslateApi() {
        @Override
        public void cancelRequest(int requestId) {
            getConnectionsManager().cancelRequest(requestId, true);
        }

        @Override
        public void clearRequest(int requestId) {
            remoteServer.cancelRequest(requestId);
        }

        @Override
        public int translateEntities(ArrayList<TLRPC.TL_textWithEntities> textEntities, String lang, RequestDelegate delegate) {
            ConnectionsManager connections = getConnectionsManager();
            // As in textTranslator, the token only names the remote request for a later
            // clearRequest.
            int requestToken = connections.fetchToken();
            try {
                remoteServer.translateContentWithOptions(textEntities, lang, requestToken, new RemoteTranslateServer.ErrorCallback() {
                    @Override
                    public void onInvalidLanguage(Throwable throwable) {
                        delegate.run(null, newError("TO_LANG_INVALID"));
                    }

                    @Override
                    public void onTranslated(ArrayList<TLRPC.TL_textWithEntities> texts) {
                        TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
                        if (texts != null) {
                            response.result.addAll(texts);
                        }
                        delegate.run(response, null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        delegate.run(null, errorFromThrowable(throwable));
                    }
                }   , getTranslatorId(), null, delegate instanceof TranslateResultDelegate ? ((TranslateResultDelegate) delegate).getResultHandler() : null);
            } catch (RuntimeException | Error throwable) {
                // Cancels the token on the server before rethrowing when the remote call fails
                // synchronously.
                remoteServer.cancelRequest(requestToken);
                throw throwable;
            }
            return requestToken;
        }

        @Override
        public int translateRichMessage(TLRPC.TL_messages_translateRichMessage richMessage, RequestDelegate delegate) {
            return getConnectionsManager().sendRequest(richMessage, delegate);
        }
    };
    /**
     * Adapter for summaries: summary and rich summary requests go through the connections manager,
     * while translating a single text goes to the remote server.
     */
    public final SummaryTranslateApi summaryTranslator = new SummaryTranslateApi() {
        @Override
        public void cancelRequest(int requestId) {
            getConnectionsManager().cancelRequest(requestId, true);
        }

        @Override
        public void clearRequest(int requestId) {
            remoteServer.cancelRequest(requestId);
        }

        @Override
        public int translateEntities(TLRPC.TL_textWithEntities textEntities, String lang, RequestDelegate delegate) {
            int requestToken = getConnectionsManager().fetchToken();
            // The single text is wrapped in a one-item list because the remote call takes a list.
            ArrayList<TLRPC.TL_textWithEntities> items = new ArrayList<>(1);
            items.add(textEntities);
            try {
                // Unlike the other adapters this uses translateContent, with no translator id and
                // no fallback state.
                remoteServer.translateContent(items, lang, requestToken, new RemoteTranslateServer.ErrorCallback() {
                    @Override
                    public void onInvalidLanguage(Throwable throwable) {
                        delegate.run(null, newError("TO_LANG_INVALID"));
                    }

                    @Override
                    public void onTranslated(ArrayList<TLRPC.TL_textWithEntities> texts) {
                        TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
                        if (texts != null) {
                            response.result.addAll(texts);
                        }
                        delegate.run(response, null);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        delegate.run(null, errorFromThrowable(throwable));
                    }
                });
            } catch (RuntimeException | Error throwable) {
                // A synchronous failure cancels the token and rethrows, as in the other adapters.
                remoteServer.cancelRequest(requestToken);
                throw throwable;
            }
            return requestToken;
        }

        @Override
        public int summarizeText(TLRPC.TL_messages_summarizeText request, RequestDelegate delegate) {
            return getConnectionsManager().sendRequest(request, delegate);
        }

        @Override
        public int summarizeRichText(TLRPC.TL_messages_summarizeText request, RequestDelegate delegate) {
            return getConnectionsManager().sendRequest(request, delegate);
        }
    };
    /**
     * Delegates of translateText calls, keyed by request token; every path that runs one removes
     * it first, so a token's delegate runs through this map at most once.
     */
    public final HashMap<Integer, RequestDelegate> pendingDelegates = new HashMap<>();
    public final TranslateCallback localTranslator = new AiTranslator();
    public final TranslationCoordinator translationHelper;
    public boolean preTranslatorLoaded;
    public final DialogsTranslateController dialogsTranslate;

    /**
     * Static cache of the global pre-translation target; preTargetLoaded records that it was read,
     * since null is also a valid stored value.
     */
    public static String prePreTargetLanguage;
    public static boolean preTargetLoaded;

    /**
     * Null means not loaded yet; buildLanguageList fills it through loadAvailableLanguages, and
     * resetAvailableLanguages clears it to force a rebuild.
     */
    public static LinkedHashSet<String> availableLanguages = null;

    public TranslationManager(int num) {
        super(num);
        // dialogsTranslate is assigned before the coordinator is created, because resetState,
        // passed to the coordinator as a callback, uses dialogsTranslate.
        dialogsTranslate = new DialogsTranslateController(num, this);
        translationHelper = TranslationCoordinator.create(currentAccount, textTranslator, richTranslator, summaryTranslator, requestTracker, localTranslator, this::resetState, this::cleanupLazy);
    }

    /**
     * Forwards to the dialogs controller, which always exists, unlike the lazy helpers below.
     */
    public void notifyDialogUpdate(long dialogId, int unused) {
        dialogsTranslate.resetDialogTranslation(dialogId, unused);
    }

    public void notifyAiUpdate(long dialogId, int unused) {
        // Skips when the helper was never created: it has nothing to cancel, and getValue would
        // build it.
        if (!aiHelperLazy.isInitialized()) {
            return;
        }
        aiHelperLazy.getValue().cancelTranslations(dialogId, unused);
    }

    public void notifySummaryUpdate(long dialogId, int unused) {
        if (!summaryHelperLazy.isInitialized()) {
            return;
        }
        summaryHelperLazy.getValue().clearMessage(dialogId, unused);
    }

    public void notifyTimelineUpdate(long dialogId, int unused) {
        if (!timelineHelperLazy.isInitialized()) {
            return;
        }
        timelineHelperLazy.getValue().clearTranslationState(dialogId, unused);
    }

    public static TranslationManager getInstance() {
        // Uses the account selected at call time, so a caller keeping the result keeps that
        // account's manager after a switch.
        return instanceFor(UserConfig.selectedAccount);
    }

    public static DialogsTranslateController dialogsTranslateOf(int accountId) {
        return instanceFor(accountId).dialogsTranslate;
    }

    public static TranslationManager instanceFor(int accountId) {
        // Double-checked creation: the unlocked read serves the common case, and the second read
        // under the account's lock keeps two threads from creating two managers for one slot.
        TranslationManager cached = instances[accountId];
        if (cached == null) {
            synchronized (instanceLocks[accountId]) {
                cached = instances[accountId];
                if (cached == null) {
                    cached = new TranslationManager(accountId);
                    instances[accountId] = cached;
                }
            }
        }
        return cached;
    }

    public void refreshHelper() {
        // Refresh with no-op callbacks for callers that need no follow-up.
        runHelperPair(() -> {
        }, () -> {
        });
    }

    public void runHelperPair(Runnable first, Runnable second) {
        translationHelper.refresh(first, second);
    }

    public void releaseHelper(Runnable runnable) {
        translationHelper.release(runnable);
    }

    public void cleanup() {
        // Release with no follow-up runnable.
        releaseHelper(null);
    }

    public static void setTargetLanguage(String to_language) {
        // Stored in global settings, so every account shares the same target language.
        MessagesController.getGlobalMainSettings().edit().putString("translate_to_language", to_language).apply();
    }

    public static String getTargetLanguage() {
        // Falls back to the current locale tag when nothing is stored, so this never shows that no
        // choice was made; getStoredTargetLanguage returns null in that case.
        return MessagesController.getGlobalMainSettings().getString("translate_to_language", LocaleController.getInstance().getCurrentLocaleTag());
    }

    public static String getPreTargetLanguage() {
        // Read from settings once per process; the flag keeps a stored null from causing a new
        // read on every call.
        if (!preTargetLoaded) {
            prePreTargetLanguage = MessagesController.getGlobalMainSettings().getString("translate_pre_target", null);
            preTargetLoaded = true;
        }
        return prePreTargetLanguage;
    }


    public static String getStoredTargetLanguage() {
        return MessagesController.getGlobalMainSettings().getString("translate_to_language", null);
    }

    public static boolean canTranslateAsText(MessageObject messageObject) {
        // Messages of type 8 take their own path: they count only when translatable and their
        // message text is non-blank, so a text of three spaces gives false.
        if (messageObject != null && messageObject.type == 8) {
            if (!isTranslatable(messageObject)) {
                return false;
            }
            String text = messageObject.messageOwner.message;
            return text != null && TextUtils.getTrimmedLength(text) > 0;
        }
        // All other types, and null, are judged by hasTranslatableText.
        return hasTranslatableText(messageObject);
    }

    public static boolean hasTranslatableText(MessageObject messageObject) {
        if (!isTranslatable(messageObject)) {
            return false;
        }

        // Only these message types can carry translatable text; any other type is rejected even
        // when it has text.
        if (!(messageObject.type == 0 || messageObject.type == 3 || messageObject.type == 1 || messageObject.type == 2 || messageObject.type == 9 || messageObject.type == 14 || messageObject.type == 17 || messageObject.type == 36)) {
            return false;
        }

        // Any one content source is enough: message text, a poll, a rich message, or a voice
        // transcription that is open, final and non-empty.
        return !TextUtils.isEmpty(messageObject.messageOwner.message) ||
                MessageObject.getMedia(messageObject) instanceof TLRPC.TL_messageMediaPoll ||
                messageObject.messageOwner.rich_message != null ||
                (messageObject.messageOwner.voiceTranscriptionOpen &&
                        !TextUtils.isEmpty(messageObject.messageOwner.voiceTranscription) &&
                        messageObject.messageOwner.voiceTranscriptionFinal);
    }

    public static boolean isTranslatable(MessageObject messageObject) {
        // Null-safe gate used by both checks: restricted, sponsored and widget-media messages are
        // never translatable.
        return messageObject != null && messageObject.messageOwner != null && !messageObject.isRestrictedMessage && !messageObject.isSponsored() && !(MessageObject.getMedia(messageObject) instanceof TLRPC.TL_messageMediaWidget);
    }

    public static void resetAvailableLanguages() {
        availableLanguages = null;
    }

    public static void loadAvailableLanguages() {
        // Insertion-ordered and free of duplicates, so the app language comes first and a language
        // found by several sources appears once.
        LinkedHashSet<String> languages = new LinkedHashSet<>();
        // Each source has its own try block, so one failing source does not lose the languages
        // found by the others.
        try {
            languages.add(LocaleController.getInstance().getCurrentLocaleInfo().pluralLangCode);
        } catch (Exception e) {
            FileLog.e(e);
        }
        try {
            languages.add(Resources.getSystem().getConfiguration().locale.getLanguage());
        } catch (Exception e) {
            FileLog.e(e);
        }
        try {
            languages.addAll(RestrictedLanguagesSelectActivity.getRestrictedLanguages());
        } catch (Exception e) {
            FileLog.e(e);
        }
        try {
            InputMethodManager imm = (InputMethodManager) ApplicationLoader.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
            for (InputMethodInfo inputMethod : inputMethods) {
                List<InputMethodSubtype> subtypes = imm.getEnabledInputMethodSubtypeList(inputMethod, true);
                for (InputMethodSubtype subtype : subtypes) {
                    // Only keyboard subtypes count; other input modes are skipped.
                    if (!"keyboard".equals(subtype.getMode())) continue;
                    String lang = subtype.getLocale();
                    // The region suffix is dropped, so "en_US" becomes "en"; the code is kept only
                    // if a language name is known for it.
                    if (lang != null && lang.contains("_")) {
                        lang = lang.split("_")[0];
                    }
                    if (TranslateAlert2.languageName(lang) != null) {
                        languages.add(lang);
                    }
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
        // Assigned only after all sources ran, so readers never see a half-filled set.
        availableLanguages = languages;
    }

    public static String currentPluralLangCode() {
        String pluralLangCode = LocaleController.getInstance().getCurrentLocaleInfo().pluralLangCode;
        if (pluralLangCode != null) {
            // Keeps the part before the first underscore, so "pt_BR" gives "pt"; a null code is
            // returned as null.
            pluralLangCode = pluralLangCode.split("_")[0];
        }
        return pluralLangCode;
    }

    public static ArrayList getSortedLocales() {
        HashMap<String, LocaleController.LocaleInfo> localesDict = LocaleController.getInstance().languagesDict;
        ArrayList<LocaleController.LocaleInfo> allLangs = new ArrayList<>(localesDict.values());
        for (int i = 0; i < allLangs.size(); i++) {
            LocaleController.LocaleInfo l = allLangs.get(i);
            // Keeps a locale only when it is non-null, not a "_raw" entry, and loaded from
            // "remote"; otherwise it is removed and i steps back to check the element that moved
            // into its slot.
            if (l != null && (l.shortName == null || !l.shortName.endsWith("_raw")) && "remote".equals(l.pathToFile)) continue;
            allLangs.remove(i--);
        }
        LocaleController.LocaleInfo currentLocaleInfo = LocaleController.getInstance().getCurrentLocaleInfo();
        // Order: the current locale first, then locales in priorityLanguages order, then
        // serverIndex ascending, then name. With Italian current, English, Dutch and Arabic sort
        // as Italian, English, Arabic, then Dutch by its serverIndex.
        Collections.sort(allLangs, (a, b) -> {
            if (a == currentLocaleInfo) return -1;
            if (b == currentLocaleInfo) return 1;

            int ai = priorityLanguages.indexOf(a.pluralLangCode);
            int bi = priorityLanguages.indexOf(b.pluralLangCode);
            if (ai >= 0 && bi >= 0) return ai - bi;
            if (ai >= 0) return -1;
            if (bi >= 0) return 1;

            if (a.serverIndex == b.serverIndex) {
                return a.name.compareTo(b.name);
            } else if (a.serverIndex <= b.serverIndex) {
                return a.serverIndex < b.serverIndex ? -1 : 0;
            } else {
                return 1;
            }
        });
        return allLangs;
    }

    public static ArrayList buildPriorityLanguageList() {
        ArrayList<TranslateParams> answerItems = new ArrayList<>();
        // Walks supportedLanguages in order, so the result keeps that order minus languages with
        // no display name.
        for (int i = 0; i < supportedLanguages.size(); ++i) {
            TranslateParams params = new TranslateParams();
             params.label =(String) supportedLanguages.get(i);
            // "no" is looked up and labelled as "nb".
            if ("no".equals(params.label)) {
                params.label = "nb";
            }
            params.value = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(params.label));
            params.hint = TranslateAlert2.capitalFirst(TranslateAlert2.systemLanguageName(params.label, true));
            // Languages with no name are skipped after both lookups have run.
            if (params.value == null) {
                continue;
            }
            // A missing hint adds only a trailing space, so "French" becomes "french ".
            params.detail = (params.value + " " + (params.hint != null ? params.hint : "")).toLowerCase();
            answerItems.add(params);
        }

        return answerItems;
    }

    public static ArrayList buildLanguageList(String currentLang) {
        ArrayList<TranslateParams> answerItems = new ArrayList<>();
        // Loads the set on first use; the second null check returns an empty list if loading left
        // it unset.
        if (availableLanguages == null) {
            loadAvailableLanguages();
            if (availableLanguages == null) return answerItems;
        }
        for (String lang : availableLanguages) {
            // Leaves out the current language, and treats "no" and "nb" as the same, so neither is
            // offered while the other is current.
            if (TextUtils.equals(lang, currentLang)) continue;
            if ("no".equals(currentLang) && "nb".equals(lang) || "nb".equals(currentLang) && "no".equals(lang)) continue;
            TranslateParams params = new TranslateParams();
            params.label = lang;
            if ("no".equals(params.label)) {
                params.label = "nb";
            }
            params.value = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(params.label));
            params.hint = TranslateAlert2.capitalFirst(TranslateAlert2.systemLanguageName(params.label, true));
            if (params.value == null) {
                continue;
            }
            // Joined and lower-cased as in buildPriorityLanguageList.
            params.detail = (params.value + " " + (params.hint != null ? params.hint : "")).toLowerCase();
            answerItems.add(params);
        }
        return answerItems;
    }

    /**
     * Cleans only helpers that already exist, each through runCleanup so one failure does not stop
     * the other.
     */
    public final void cleanupLazy() {
        if (aiHelperLazy.isInitialized()) {
            runCleanup(aiHelperLazy.getValue()::cleanup);
        }
        if (timelineHelperLazy.isInitialized()) {
            runCleanup(timelineHelperLazy.getValue()::reset);
        }
    }

    public final void resetState() {
        // Drops the sender override and all dialog translation state first, then cleans the
        // helpers, then clears the cached settings.
        SenderTranslatorSelector.removeOverride(currentAccount);
        runCleanup(dialogsTranslate::resetAllState);
        if (aiHelperLazy.isInitialized()) {
            runCleanup(aiHelperLazy.getValue()::cleanup);
        }
        if (timelineHelperLazy.isInitialized()) {
            runCleanup(timelineHelperLazy.getValue()::reset);
        }
        // Only these cached values are cleared, so their getters reload from settings;
        // translatorLoaded and the button and pre-enabled caches keep their values.
        aiTranslatorLoaded = false;
        preTranslatorLoaded = false;
        exploreEnabled = null;
        timelineEnabled = null;
    }

    public final void runCleanup(Runnable ac) {
        // Catches Exception and logs only the account and the exception class, so the remaining
        // cleanup steps still run.
        try {
            ac.run();
        } catch (Exception e) {
            FileLog.e("Translation cleanup failed account=" + currentAccount + " type=" + e.getClass().getSimpleName());
        }
    }

    public static boolean isIncomingTextTranslatable(MessageObject messageObject) {
        // Same as canTranslateAsText, but rejects messages this account sent.
        return canTranslateAsText(messageObject) && !messageObject.isOutOwner();
    }

    public static boolean canSummarize(MessageObject messageObject) {
        // Needs a summary source language, an incoming message that is neither restricted nor
        // sponsored, one of the listed types, and text longer than 100 characters: 100 characters
        // fail, 101 pass.
        return messageObject != null
                && messageObject.messageOwner != null
                && messageObject.messageOwner.summary_from_language != null
                && !messageObject.isOutOwner()
                && !messageObject.isRestrictedMessage
                && !messageObject.isSponsored()
                && (messageObject.type == 0
                || messageObject.type == 3
                || messageObject.type == 1
                || messageObject.type == 9
                || messageObject.type == 14
                || messageObject.type == 17)
                && !TextUtils.isEmpty(messageObject.messageOwner.message)
                && messageObject.messageOwner.message.length() > 100;
    }

    // Restores entities the translation lost: plain links and mentions, code block languages and custom emoji.
    public static TLRPC.TL_textWithEntities mergeEntities(TLRPC.TL_textWithEntities original, TLRPC.TL_textWithEntities translated) {
        // Returns null when there is no translated text; otherwise translated is changed in place
        // and returned.
        if (translated == null || translated.text == null) return null;
        for (int j = 0; j < translated.entities.size(); ++j) {
            TLRPC.MessageEntity entity = translated.entities.get(j);
            // A text link whose visible text equals its target becomes a plain URL entity with the
            // same offset and length.
            if (entity instanceof TLRPC.TL_messageEntityTextUrl) {
                if (entity.url == null) {
                    continue;
                }
                // Offset and length must lie within the translated text, or substring throws.
                String url = translated.text.substring(entity.offset, entity.offset + entity.length);
                if (TextUtils.equals(url, entity.url)) {
                    TLRPC.TL_messageEntityUrl newEntity = new TLRPC.TL_messageEntityUrl();
                    newEntity.offset = entity.offset;
                    newEntity.length = entity.length;
                    translated.entities.set(j, newEntity);
                } else if (entity.url.startsWith("https://t.me/") && url.startsWith("@") && TextUtils.equals(url.substring(1), entity.url.substring(13))) {
                    TLRPC.TL_messageEntityMention newEntity = new TLRPC.TL_messageEntityMention();
                    newEntity.offset = entity.offset;
                    newEntity.length = entity.length;
                    translated.entities.set(j, newEntity);
                }
            } else if (entity instanceof TLRPC.TL_messageEntityPre) {
                // A code block takes its language from the original entity at the same index, so
                // this relies on the translation keeping entity order.
                if (original != null && original.entities != null && j < original.entities.size() && original.entities.get(j) instanceof TLRPC.TL_messageEntityPre) {
                    TLRPC.TL_messageEntityPre _original = (TLRPC.TL_messageEntityPre) original.entities.get(j);
                    ((TLRPC.TL_messageEntityPre) entity).language = _original.language;
                }
            }
        }
        // Custom emoji are restored only when the translation lost some, judged by document id
        // counts.
        if (original != null && original.text != null && !original.entities.isEmpty() && !sameCustomEmojiCounts(original.entities, translated.entities)) {
            HashMap<String, ArrayList<Emoji.EmojiSpanRange>> originalEmojiGroups = groupEmojiRanges(original.text);
            HashMap<String, ArrayList<Emoji.EmojiSpanRange>> translatedEmojiGroups = groupEmojiRanges(translated.text);
            for (int i = 0; i < original.entities.size(); ++i) {
                TLRPC.MessageEntity entity = original.entities.get(i);
                if (!(entity instanceof TLRPC.TL_messageEntityCustomEmoji)) continue;
                // Skips original entities whose range falls outside the original text.
                if (entity.offset < 0 || entity.offset >= original.text.length() || entity.length <= 0 || entity.length > original.text.length() - entity.offset)
                    continue;

                String emojiText = original.text.substring(entity.offset, entity.offset + entity.length);
                if (TextUtils.isEmpty(emojiText)) continue;
                ArrayList<Emoji.EmojiSpanRange> originalEmojiRanges = originalEmojiGroups.get(emojiText);
                ArrayList<Emoji.EmojiSpanRange> translatedEmojiRanges = translatedEmojiGroups.get(emojiText);
                if (originalEmojiRanges == null || translatedEmojiRanges == null) continue;

                // Finds which occurrence of this emoji the entity covers in the original; the
                // second of two identical emoji gives index 1, and the occurrence with the same
                // index in the translation is used.
                int rangeIndex = -1;
                for (int j = 0; j < originalEmojiRanges.size(); ++j) {
                    Emoji.EmojiSpanRange range = originalEmojiRanges.get(j);
                    if (range.start == entity.offset && range.end == entity.offset + entity.length) {
                        rangeIndex = j;
                        break;
                    }
                }
                // Skips when the entity matches no parsed range, or the translation has fewer
                // occurrences of that emoji.
                if (rangeIndex < 0 || rangeIndex >= translatedEmojiRanges.size()) continue;

                Emoji.EmojiSpanRange range = translatedEmojiRanges.get(rangeIndex);
                if (range == null) continue;

                // An occurrence already covered by a custom emoji entity in the translation is
                // left alone, so no emoji gets two entities.
                boolean hasOverlap = false;
                for (int j = 0; j < translated.entities.size(); ++j) {
                    TLRPC.MessageEntity translatedEntity = translated.entities.get(j);
                    if (!(translatedEntity instanceof TLRPC.TL_messageEntityCustomEmoji)) continue;
                    if (AndroidUtilities.intersect1d(range.start, range.end, translatedEntity.offset, translatedEntity.offset + translatedEntity.length)) {
                        hasOverlap = true;
                        break;
                    }
                }
                if (hasOverlap) continue;

                // The new entity reuses the original document and spans the translated occurrence.
                TLRPC.TL_messageEntityCustomEmoji entity2 = new TLRPC.TL_messageEntityCustomEmoji();
                entity2.document_id = ((TLRPC.TL_messageEntityCustomEmoji) entity).document_id;
                entity2.document = ((TLRPC.TL_messageEntityCustomEmoji) entity).document;
                entity2.offset = range.start;
                entity2.length = range.end - entity2.offset;
                translated.entities.add(entity2);
            }
        }

        return translated;
    }

    public static HashMap<String, ArrayList<Emoji.EmojiSpanRange>> groupEmojiRanges(CharSequence text) {
        HashMap<String, ArrayList<Emoji.EmojiSpanRange>> groups = new HashMap<>();
        // A null text or a null parse result gives an empty map.
        if (text == null) return groups;

        List<Emoji.EmojiSpanRange> ranges = Emoji.parseEmojis(text);
        if (ranges == null) return groups;

        String fullText = text.toString();
        for (int i = 0; i < ranges.size(); ++i) {
            Emoji.EmojiSpanRange range = ranges.get(i);
            // Ranges without a code are skipped; keys are the emoji's own text, so equal emoji
            // share one list in parse order.
            if (range == null || range.code == null) continue;

            String key = fullText.substring(range.start, range.end);
            ArrayList<Emoji.EmojiSpanRange> list = groups.get(key);
            if (list == null) {
                list = new ArrayList<>();
                groups.put(key, list);
            }
            list.add(range);
        }
        return groups;
    }

    /**
     * Multiset check: true when every custom emoji document id in original appears in translated
     * at least as often, and extra ones in translated are ignored. Original ids A, A against
     * translated A returns false at the second A.
     */
    public static boolean sameCustomEmojiCounts(ArrayList<TLRPC.MessageEntity> original, ArrayList<TLRPC.MessageEntity> translated) {
        HashMap<Long, Integer> counts = new HashMap<>();
        for (TLRPC.MessageEntity entity : translated) {
            if (entity instanceof TLRPC.TL_messageEntityCustomEmoji) {
                long id = ((TLRPC.TL_messageEntityCustomEmoji) entity).document_id;
                counts.put(id, Utilities.getOrDefault(counts, id,0) + 1);
            }
        }
        for (TLRPC.MessageEntity entity : original) {
            if (entity instanceof TLRPC.TL_messageEntityCustomEmoji) {
                long id = ((TLRPC.TL_messageEntityCustomEmoji) entity).document_id;
                int count = Utilities.getOrDefault(counts, id, 0);
                if (count == 0) return false;
                counts.put(id, count - 1);
            }
        }
        return true;
    }

    public MessageTranslator newTranslateHelper() {
        // Builds a new translator on every call; unlike the lazy helpers it is not cached.
        return new MessageTranslator(currentAccount, this);
    }

    public ArticleTranslator getAiHelper() {
        // Creates the helper on first call.
        return aiHelperLazy.getValue();
    }

    public AiTranslationManager getTimelineHelper() {
        return timelineHelperLazy.getValue();
    }

    public MessageTranslationController getSummaryHelper() {
        return summaryHelperLazy.getValue();
    }

    public TranslationCoordinator getTranslationHelper() {
        return translationHelper;
    }

    public String getSelfId(Integer accountId) {
        // Keyed by account id inside this account's settings; an empty string means none is
        // stored.
        return getMessagesController().getMainSettings().getString("self_id" + accountId, "");
    }

    public boolean setSelfId(String id, Integer accountId) {

        // An empty id removes the key instead of storing an empty value; the method always returns
        // true.
        if(TextUtils.isEmpty(id)){
            getMessagesController().getMainSettings().edit().remove("self_id" + accountId).apply();
        }else{
            getMessagesController().getMainSettings().edit().putString("self_id" + accountId, id).apply();
        }
        return true;
    }

    public boolean isTranslateButtonEnabled() {
        if (translateButtonEnabled == null) {
            // Per-account value, falling back to the global setting and then to true.
            translateButtonEnabled = getMessagesController().getMainSettings().getBoolean("translate_button", MessagesController.getGlobalMainSettings().getBoolean("translate_button", true));
        }
        return translateButtonEnabled;
    }

    public void setTranslateButtonEnabled(boolean value) {
        translateButtonEnabled = value;
        getMessagesController().getMainSettings().edit().putBoolean("translate_button", value).apply();
    }

    public boolean isChatButtonEnabled() {
        if (chatButtonEnabled == null) {
            chatButtonEnabled = getMessagesController().getMainSettings().getBoolean("translate_chat_button", true);
        }
        return chatButtonEnabled;
    }

    public boolean isChatButtonVisible() {
        if (chatButtonEnabled == null) {
            chatButtonEnabled = getMessagesController().getMainSettings().getBoolean("translate_chat_button", true);
        }
        // Visible when the chat button is on or auto-translate is on, even with the button
        // switched off.
        return chatButtonEnabled || LanguageSelectActivity.getAutoTranslate();
    }

    public void setChatButtonEnabled(boolean value) {
        chatButtonEnabled = value;
        getMessagesController().getMainSettings().edit().putBoolean("translate_chat_button", value).apply();
    }

    public boolean isPreEnabled() {
        if (preEnabled == null) {
            preEnabled = getMessagesController().getMainSettings().getBoolean("translate_pre", true);
        }
        return preEnabled;
    }

    public void setPreEnabled(boolean rawValue) {
        // Calling isPreEnabled first loads the cache, so an unchanged value writes nothing.
        if (isPreEnabled() == rawValue) {
            return;
        }
        preEnabled = rawValue;
        getMessagesController().getMainSettings().edit().putBoolean("translate_pre", preEnabled).apply();
    }

    public Integer getAiTranslatorId() {
        if(!aiTranslatorLoaded){
            aiTranslatorLoaded=true;
            // -1 marks that no id is stored and becomes null.
            int id = getMessagesController().getMainSettings().getInt("ai_translator_id", -1);
            if(id==-1){
                aiTranslatorId=null;
            }else{
                aiTranslatorId=id;
            }
        }

        // With no id stored this returns 2001, the one id for which getSupportTranslator builds an
        // entry.
        return null==aiTranslatorId? 2001 : aiTranslatorId;
    }

    public boolean setAiTranslatorId(Integer rawValue) {
        // An unchanged value after loading saves and posts nothing and returns false.
        if(aiTranslatorLoaded && Objects.equals(rawValue, aiTranslatorId)){
            return false;
        }
        aiTranslatorLoaded=true;
        aiTranslatorId= rawValue;

        // Null removes the key, so the next load yields null.
        if(aiTranslatorId ==null){
            getMessagesController().getMainSettings().edit().remove("ai_translator_id").apply();
        }else {
            getMessagesController().getMainSettings().edit().putInt("ai_translator_id", aiTranslatorId).apply();
        }

        getNotificationCenter().postNotificationName(NotificationCenter.aiTranslatorChange);
        return true;
    }

    public Integer getPreTranslatorIdOrNull() {
        // Called only to load preTranslatorId from settings; its resolved result is discarded, so
        // this returns the stored id as is.
        getPreTranslatorId();

        return preTranslatorId;
    }

    public Integer getPreTranslatorId() {
        if(!preTranslatorLoaded){
            preTranslatorLoaded=true;
            int id = getMessagesController().getMainSettings().getInt("translator_pre_id", -1);
            if(id==-1){
                preTranslatorId=null;
            }else{
                preTranslatorId=id;
            }
        }

        // The stored id, possibly null, is passed through SenderTranslatorSelector for this
        // account.
        return SenderTranslatorSelector.resolveTranslatorId(currentAccount, preTranslatorId);
    }

    public boolean setPreTranslatorId(Integer rawValue) {
        // The override is removed on every call, even when the id is unchanged.
        boolean flag = SenderTranslatorSelector.removeOverride(currentAccount);

        if(preTranslatorLoaded && Objects.equals(preTranslatorId, rawValue)){
            // For an unchanged id this notifies and returns true only if an override was actually
            // removed.
            if (flag) {
                getNotificationCenter().postNotificationName(NotificationCenter.preTranslatorChange);
            }
            return flag;
        }

        preTranslatorLoaded=true;
        preTranslatorId= rawValue;

        if(preTranslatorId ==null){
            getMessagesController().getMainSettings().edit().remove("translator_pre_id").apply();
        }else{
            getMessagesController().getMainSettings().edit().putInt("translator_pre_id", preTranslatorId).apply();
        }

        getNotificationCenter().postNotificationName(NotificationCenter.preTranslatorChange);

        return true;
    }

    public static void setPreTargetLanguage(String lang) {
        // Marks the cache loaded so getPreTargetLanguage uses this value without reading settings;
        // an empty language clears both the cache and the stored key.
        preTargetLoaded = true;
        if (TextUtils.isEmpty(lang)) {
            prePreTargetLanguage = null;
            MessagesController.getGlobalMainSettings().edit().remove("translate_pre_target").apply();
        } else {
            prePreTargetLanguage = lang;
            MessagesController.getGlobalMainSettings().edit().putString("translate_pre_target", lang).apply();
        }
    }

    public boolean isExploreEnabled() {
        if (exploreEnabled == null) {
            // Per-account setting, default false; resetState clears this cache.
            exploreEnabled = getMessagesController().getMainSettings().getBoolean("translate_explore", false);
        }
        return exploreEnabled;
    }

    public boolean isTimelineEnabled() {
        if (timelineEnabled == null) {
            // Per-account setting, default true; resetState clears this cache.
            timelineEnabled = getMessagesController().getMainSettings().getBoolean("translate_auto_timeline_2", true);
        }
        return timelineEnabled;
    }

    public void setTimelineEnabled(boolean enabled) {
        // No write and no notification when the value does not change.
        if (isTimelineEnabled() == enabled) {
            return;
        }
        timelineEnabled = enabled;
        getMessagesController().getMainSettings().edit().putBoolean("translate_auto_timeline_2", enabled).apply();
        // Turning the feature off cleans the summary helper if it was created.
        if (!timelineEnabled && summaryHelperLazy.isInitialized()) {
            summaryHelperLazy.getValue().cleanup();
        }
        getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslateSetting);
    }

    // Translates through the remote server; the fallback state records the outcome only while the same account is still active.
    public int translateText(TLRPC.TL_messages_translateText request, RequestDelegate delegate) {
        // Same token scheme as the adapters: fetched from the connections manager and used only as
        // the key for pendingDelegates and the remote request.
        int requestToken = getConnectionsManager().fetchToken();
        // The fallback state is started before any callback can run, and one of the paths below
        // records the outcome in it.
        TranslationFallbackState fallbackState = new TranslationFallbackState(DeliveryMode.SINGLE);
        fallbackState.start();
        // Remembered so a result counts only if the same user is still on this account when it
        // arrives.
        long expectedClientUserId = UserConfig.getInstance(currentAccount).clientUserId;
        // A DeliveryRequestDelegate reports its own outcome, which is passed on only while this
        // account and user are still selected; otherwise null is recorded.
        if (delegate instanceof DeliveryRequestDelegate) {
            ((DeliveryRequestDelegate) delegate).observeDelivery(result -> {
                boolean primary = UserConfig.selectedAccount == currentAccount && UserConfig.getInstance(currentAccount).clientUserId == expectedClientUserId;
                fallbackState.complete(primary ? result : null);
            });
        }
        // Wrapper stored under the token; TranslateResultCallback removes and runs it on the UI
        // thread.
        pendingDelegates.put(requestToken, new TranslateResultDelegate() {
            @Override
            public TranslationFallbackState getResultHandler() {
                return fallbackState;
            }

            @Override
            public void run(TLObject response, TLRPC.TL_error error) {
                try {
                    // The caller's delegate runs first; for a DeliveryRequestDelegate the observer
                    // above completes the state, so the wrapper stops here.
                    delegate.run(response, error);
                    if (delegate instanceof DeliveryRequestDelegate) {
                        return;
                    }
                    boolean primary = UserConfig.selectedAccount == currentAccount && UserConfig.getInstance(currentAccount).clientUserId == expectedClientUserId;
                    // Success means no error and a non-null response; if the account or user
                    // changed meanwhile, null is recorded instead.
                    fallbackState.complete(primary ? Boolean.valueOf(error == null && response != null) : null);
                } catch (Exception error1) {
                    // If the caller's delegate throws, the outcome is recorded as failure and only
                    // the exception class is logged.
                    boolean primary = UserConfig.selectedAccount == currentAccount && UserConfig.getInstance(currentAccount).clientUserId == expectedClientUserId;
                    fallbackState.complete(primary ? Boolean.FALSE : null);
                    try {
                        TLog.e("TranslationFallbackDelivery", "stage=web type=" + error1.getClass().getSimpleName());
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        try {
            // Sends with the current translator id; TranslateResultCallback carries the token and
            // fallback state back to pendingDelegates.
            remoteServer.translateTextWithOptions(request.text, request.to_lang, requestToken, new TranslateResultCallback(this, requestToken, fallbackState), getTranslatorId(), null, fallbackState);
        } catch (Throwable throwable) {
            // If sending throws, the wrapper is removed and run right away with TO_LANG_INVALID,
            // and the token is still returned.
            RequestDelegate failedDelegate = pendingDelegates.remove(requestToken);
            if (failedDelegate != null) {
                failedDelegate.run(null, newError("TO_LANG_INVALID"));
            }
        }
        return requestToken;
    }

    public boolean setTranslatorId(Integer rawValue) {
        // Same save-and-notify pattern as setAiTranslatorId, posting translatorChange.
        if(translatorLoaded && Objects.equals(rawValue, translatorId)){
            return false;
        }
        translatorLoaded=true;
        translatorId= rawValue;

        if(translatorId ==null){
            getMessagesController().getMainSettings().edit().remove("translator_id").apply();
        }else{
            getMessagesController().getMainSettings().edit().putInt("translator_id", translatorId).apply();
        }

        getNotificationCenter().postNotificationName(NotificationCenter.translatorChange);
        return true;
    }

    public Integer getTranslatorId() {
        if(!translatorLoaded){
            translatorLoaded=true;
            // -1 marks that no id is stored; unlike getAiTranslatorId, this then returns null with
            // no default.
            int id = getMessagesController().getMainSettings().getInt("translator_id", -1);
            if(id==-1){
                translatorId=null;
            }else{
                translatorId=id;
            }
        }

        return translatorId;
    }

    public static TLRPC.TL_error newError(String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.text = text;
        return error;
    }

    public static TLRPC.TL_error errorFromThrowable(Throwable throwable) {
        // Every failure keeps the TO_LANG_INVALID text.
        TLRPC.TL_error error = newError("TO_LANG_INVALID");
        // A RemoteTranslateException is unwrapped one level to its cause before the timeout check.
        Throwable cause = throwable instanceof RemoteTranslateServer.RemoteTranslateException ? throwable.getCause() : throwable;
        // A socket timeout, or a TranslationFailure of type "timeout", gets code -100 so timeouts
        // can be told apart; everything else keeps the default code.
        if (cause instanceof SocketTimeoutException || cause instanceof TranslationFailure && "timeout".equals(((TranslationFailure) cause).getErrorType())) {
            error.code = -100;
        }
        return error;
    }

    public static SupportTranslator getSupportTranslator(int id) {
        // Only 2001 has an entry: built once, cached in defaultAiTranslator and reused, with its
        // display name resolved at first creation. Any other id returns null.
        if (id == 2001) {
            if (defaultAiTranslator == null) {
                defaultAiTranslator = new SupportTranslator();
                defaultAiTranslator.setId(id);
                defaultAiTranslator.setDisplay(LocaleController.getString("LanmerexDefaultTranslatorAIName", R.string.LanmerexDefaultTranslatorAIName));
                defaultAiTranslator.setAccRate(-1);
                defaultAiTranslator.setAiType(1);
                defaultAiTranslator.setTransType(1);
            }
            return defaultAiTranslator;
        }
        return null;
    }

    public static SupportTranslator defaultAiTranslator = null;

    public static String normalizeLocale(String locale) {
        if (locale == null) {
            return null;
        }
        // An underscore splits language from region once; the language is lower-cased and the rest
        // upper-cased, so "en_us" becomes "en-US".
        if (locale.contains("_")) {
            String[] parts = locale.split("_", 2);
            return (parts[0].toLowerCase() + "-" + parts[1].toUpperCase());
        }
        // A hyphenated tag gets the same casing, so "pt-br" becomes "pt-BR"; tags without either
        // separator come back unchanged.
        if (locale.contains("-")) {
            String[] parts = locale.split("-", 2);
            locale = (parts[0].toLowerCase() + "-" + parts[1].toUpperCase());
        }
        return locale;
    }

    public boolean isTimelineTranslatable(MessageObject messageObject) {
        // Returns false without creating the helper when it was never used.
        if (!timelineHelperLazy.isInitialized()) {
            return false;
        }

        AiTranslationManager helper = timelineHelperLazy.getValue();
        return helper.isTranslationActive(messageObject);
    }

    public boolean isAiTranslatable(MessageObject messageObject) {
        // Returns false without creating the helper when it was never used.
        if (!aiHelperLazy.isInitialized()) {
            return false;
        }

        ArticleTranslator helper = aiHelperLazy.getValue();
        return helper.isTranslationPending(messageObject);
    }

    public void clearTranslation(MessageObject messageObject) {
        // Does nothing when the translate button is off and auto-translate is off.
        if (!isChatButtonVisible()) {
            return;
        }
        if (messageObject == null || messageObject.messageOwner == null) {
            return;
        }

        long dialogId = messageObject.getDialogId();
        // Clears all translation and summary fields of the message; the flag is set to 4 only when
        // AiTranslationManager.hasTranslation reports one, otherwise to 0.
        messageObject.messageOwner.translatedToLanguage = null;
        messageObject.messageOwner.translatedText = null;
        messageObject.messageOwner.translatedPoll = null;
        messageObject.messageOwner.translatedRichMessage = null;
        messageObject.messageOwner.messageTranslateContent = null;
        messageObject.messageOwner.translatedTextFlag = AiTranslationManager.hasTranslation(messageObject) ? 4 : 0;
        messageObject.messageOwner.translatedVoiceTranscription = null;
        messageObject.messageOwner.summaryText = null;
        messageObject.messageOwner.translatedSummaryText = null;
        messageObject.messageOwner.translatedSummaryLanguage = null;
        // Saves the cleared fields before the UI is told.
        getMessagesStorage().updateMessageCustomParams(dialogId, messageObject.messageOwner);

        // Posts messageTranslated on the UI thread, with a flag for whether the dialog is still
        // being translated.
        AndroidUtilities.runOnUIThread(() ->
                NotificationCenter.getInstance(currentAccount).postNotificationName(
                        NotificationCenter.messageTranslated, messageObject, false, false,
                        dialogsTranslate.isDialogTranslating(dialogId), false));
    }

    /**
     * Whether this message is left to the chat-level translation: the chat button shows and the
     * message's dialog is being translated as a whole.
     */
    public boolean isChatButtonVisible(MessageObject messageObject) {
        return messageObject != null && isChatButtonVisible() && dialogsTranslate.isDialogTranslating(messageObject.getDialogId());
    }

    private final app.analytics4.SummaryTrackers summaryTrackers = new app.analytics4.SummaryTrackers();

    /** The chat-summary trackers of this account's dialogs (DialogsTranslateController adds them). */
    public app.analytics4.SummaryTrackers getSummaryTrackers() {
        return summaryTrackers;
    }
}
