/*
 * Per-account translation hub. It keeps a fixed table of lazily built instances, one per account
 * slot. Each instance wires three host objects that send work either to the connections manager or
 * to a RemoteTranslateServer keyed by tokens from fetchToken, then hands them to a
 * TranslationManager along with reset and cleanup callbacks. Preferences are read from the
 * account's main settings on first access and cached in fields until a setter or resetState
 * changes them. The AI, chat and timeline sub-controllers are built only when a getter first asks
 * for them. Static helpers build language lists, check whether a message can be translated or
 * summarized, normalize language codes, and merge entities back into translated text.
 */
package com.lanmerex.language;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import com.lanmerex.config.data.SupportTranslator;
import com.lanmerex.language.net.RemoteTranslateServer;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import app.translate.LabelInfo;
import app.translate.SummaryApi;
import translate.TimelineTranslator;
import app.translate.TranslateController;
import app.translate.TranslationApi;
import app.translate.TranslationService;

import util.Lazy;
import util.LazyFactory;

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
import org.telegram.tgnet.RequestDelegate;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.Components.TranslateAlert2;
import org.telegram.ui.LanguageSelectActivity;
import org.telegram.ui.RestrictedLanguagesSelectActivity;

/**
 * Extends BaseController, which supplies currentAccount and the getConnectionsManager,
 * getMessagesController, getMessagesStorage and getNotificationCenter accessors used throughout.
 */
public class TranslationController extends BaseController {
    /**
     * The array holds ten slots, so getInstance only accepts account numbers 0 to 9; any other
     * index throws ArrayIndexOutOfBoundsException.
     */
    private static final TranslationController[] instances = new TranslationController[10];
    /**
     * There is one lock per slot, so building one account's controller never waits on another
     * account's construction.
     */
    private static final Object[] instanceLocks = new Object[10];

    static {
        // Filled once at class load, so getInstance never synchronizes on a null lock.
        for (int i = 0; i < 10; i++) {
            instanceLocks[i] = new Object();
        }
    }

    /**
     * 优先展示的语言代码列表
     * 用于语言列表排序，这些语言排在前面
     */
    private static final List priorityLangCodes = Arrays.asList("en", "ar", "zh", "fr", "de", "it", "ja", "ko", "pt", "ru", "es", "uk");

    /**
     * 支持的翻译目标语言代码列表
     */
    private static final List supportedLangCodes = Arrays.asList(
            "en", "zh-tw", "zh", "es", "fr", "ar", "ru", "hi", "de",
            "ja", "ko", "fa", "th", "it", "af", "sq", "am", "hy", "az", "eu", "be", "bn", "bs", "bg", "ca",
            "ceb", "co", "hr", "cs", "da", "nl", "eo", "et", "fi", "fy", "gl", "ka", "el", "gu",
            "ht",
            "ha",
            "haw", "he", "hmn", "hu", "is", "ig", "id", "ga", "jv", "kn", "kk", "km", "rw", "ku", "ky", "lo",
            "la", "lv", "lt", "lb", "mk", "mg", "ms", "ml", "mt", "mi", "mr", "mn", "my", "ne", "no",
            "ny",
            "or", "ps", "pl", "pt", "pt-br", "pa", "ro", "sm", "gd", "sr", "st", "sn", "sd", "si",
            "sk",
            "sl", "so", "su", "sw", "sv", "tl",
            "tg", "ta", "tt", "te", "tr", "tk", "uk", "ur", "ug", "uz", "vi", "cy", "xh", "yi", "yo", "zu"
    );

    /**
     * 本地化语言代码缓存
     * 缓存设备本地语言设置、系统语言、受限语言和输入法语言
     */
    private static LinkedHashSet localeCodes = null;
    /**
     * A single static object shared by every account. getSupportTranslator builds it on the first
     * request for id 2001, and it is never rebuilt after that.
     */
    private static SupportTranslator supportTranslator;
    /**
     * A static value, so it is shared across all accounts and backed by the global settings rather
     * than per-account settings.
     */
    private static String preTargetLanguage;
    /**
     * Separates "not read yet" from "read, and the stored value is null", so a missing key is
     * looked up only once.
     */
    private static boolean preTargetLoaded;

    /**
     * AI 翻译控制器实例（延迟初始化）
     */
    private final Lazy aiController;
    /**
     * 内部 AI 请求处理器
     */
    private final AiResultStore requestHelper;

    /**
     * 对话列表翻译控制器
     */
    public final DialogsTranslateController dialogsTranslate;
    /**
     * 远程翻译服务器
     */
    private final RemoteTranslateServer remoteServer;
    /**
     * AI 修正存储接口
     */
    private final AiCorrectApi translationStore;
    /**
     * 全局偏好自动全时间线翻译状态
     */
    private Boolean autoTimelineTranslate;
    /**
     * 全局偏好AI模型ID
     */
    private Integer aiTranslatorId;
    /**
     * Needed because a null aiTranslatorId means both "unset" and "not loaded". resetState clears
     * this flag, so the next getter call rereads settings.
     */
    private boolean aiTranslatorIdLoaded;
    /**
     * 全局偏好聊天界面翻译按钮显示状态
     */
    private Boolean chatButtonEnabled;
    /**
     * 全局偏好是否启用聊天时间线预翻译
     */
    private Boolean preTranslateEnabled;
    /**
     * A cached value that is null when no id is stored. Only trust it once preTranslatorIdLoaded
     * is true.
     */
    private Integer preTranslatorId;
    /**
     * resetState clears this flag so the next getPreTranslatorId call rereads settings.
     */
    private boolean preTranslatorIdLoaded;
    /**
     * 全局偏好发现页面翻译状态
     */
    private Boolean exploreTranslateEnabled;
    /**
     * 终端传统服务器翻译器ID
     */
    private Integer translatorId;
    /**
     * resetState does not clear this flag, so the cached translatorId survives a reset until
     * setTranslatorId changes it.
     */
    private boolean translatorIdLoaded;
    /**
     * 全局偏好翻译按钮显示状态
     */
    private Boolean translateButtonEnabled;

    /**
     * 聊天窗口翻译控制器实例（延迟初始化）
     */
    private final Lazy chatTranslator;

    /**
     * 时间线翻译控制器实例（延迟初始化）
     */
    private final Lazy timelineTranslator;
    /**
     * 待处理请求存储
     */
    private final HashMap pendingRequests = new HashMap<Integer, RequestDelegate>();
    /**
     * 翻译任务生命周期管理器
     */
    private final TranslationManager translationManager;
    /**
     * Host for plain-text batches and single text requests. It is passed to
     * TranslationManager.create as the first host.
     */
    private final TranslationService textTranslationHost;
    /**
     * Host for rich-message requests, which go to the backend, and for plain text lists, which go
     * to the remote server.
     */
    private final TranslationApi richMessageHost;
    /**
     * Host for summary requests, which go to the backend, and for single-text translation, which
     * goes to the remote server.
     */
    private final SummaryApi summaryHost;

    /**
     * The fields this constructor builds are passed into TranslationManager.create at the end, so
     * the hosts, requestHelper and translationStore must exist before that call. dialogsTranslate
     * receives `this` while construction is still running.
     */
    private TranslationController(int num) {
        super(num);
        // Each Lazy wraps a factory method reference. No sub-controller is built until its getter
        // calls getValue.
        aiController = LazyFactory.create(this::createAiController);
        timelineTranslator = LazyFactory.create(this::createTimelineTranslator);
        chatTranslator = LazyFactory.create(this::createChatTranslator);
        requestHelper = new AiResultStore();
        remoteServer = new RemoteTranslateServer();
        // Batches go through remoteServer and individual requests go through the connections
        // manager. The cancel paths match: cancelRequest handles backend tokens, and
        // onSessionEnded handles remote task ids.
        textTranslationHost = new TranslationService() {
            @Override
            public int submitBatch(ArrayList texts, String targetLanguage, RequestDelegate callback) {
                // The token from fetchToken doubles as the remote task id, so the caller can later
                // pass the returned value to onSessionEnded to cancel the remote task.
                int taskId = getConnectionsManager().fetchToken();
                try {
                    // The callback maps both onError and onException to the same TL_error with
                    // text "TO_LANG_INVALID". The caller cannot tell the two cases apart.
                    remoteServer.translate(texts, targetLanguage, taskId, new RemoteTranslateServer.TranslateCallback() {
                        @Override
                        public void onSuccess(ArrayList results) {
                            final TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
                            // A null result list still counts as success: the delegate receives a
                            // response whose result list is empty.
                            if (results != null) {
                                response.result.addAll(results);
                            }
                            callback.run(response, null);
                        }

                        @Override
                        public void onError(Throwable error) {
                            callback.run(null, makeError("TO_LANG_INVALID"));
                        }

                        @Override
                        public void onException(Throwable error) {
                            callback.run(null, makeError("TO_LANG_INVALID"));
                        }
                    });
                    return taskId;
                } catch (RuntimeException | Error error) {
                    // If translate throws synchronously, the task id is cancelled on the remote
                    // server before the exception is rethrown. The callback is then never invoked,
                    // and the caller only sees the exception.
                    remoteServer.cancel(taskId);
                    throw error;
                }
            }

            @Override
            public int sendTranslateRequest(TLRPC.TL_messages_translateText request, RequestDelegate callback) {
                // The returned token is what cancelRequest must receive later in order to cancel
                // this backend request.
                return getConnectionsManager().sendRequest(request, callback);
            }

            @Override
            public void cancelRequest(int token) {
                getConnectionsManager().cancelRequest(token, true);
            }

            @Override
            public void onSessionEnded(int token) {
                // Cancels only on the remote server. A backend token passed here is not cancelled
                // on the connections manager.
                remoteServer.cancel(token);
            }
        };
        // Rich messages go to the backend, and plain text lists go to the remote server.
        // clearPending cancels remote work, and cancelRequest cancels backend work.
        richMessageHost = new TranslationApi() {
            @Override
            public int translateRichMessage(TLRPC.TL_messages_translateRichMessage request, RequestDelegate callback) {
                return getConnectionsManager().sendRequest(request, callback);
            }

            @Override
            public void cancelRequest(int token) {
                getConnectionsManager().cancelRequest(token, true);
            }

            @Override
            public int translateTexts(ArrayList texts, String targetLanguage, RequestDelegate callback) {
                // This uses the same token-as-task-id scheme as submitBatch, so
                // clearPending(token) can cancel this remote task.
                int taskId = getConnectionsManager().fetchToken();
                try {
                    remoteServer.translate(texts, targetLanguage, taskId, new RemoteTranslateServer.TranslateCallback() {
                        @Override
                        public void onSuccess(ArrayList results) {
                            final TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
                            if (results != null) {
                                response.result.addAll(results);
                            }
                            callback.run(response, null);
                        }

                        @Override
                        public void onError(Throwable error) {
                            callback.run(null, makeError("TO_LANG_INVALID"));
                        }

                        @Override
                        public void onException(Throwable error) {
                            callback.run(null, makeError("TO_LANG_INVALID"));
                        }
                    });
                    // The token is returned right after the remote call is queued. The delegate
                    // fires later from the callback.
                    return taskId;
                } catch (RuntimeException | Error error) {
                    remoteServer.cancel(taskId);
                    throw error;
                }
            }

            @Override
            public void clearPending(int token) {
                // Only cancels on the remote server. It has no effect on backend tokens returned
                // by translateRichMessage.
                remoteServer.cancel(token);
            }
        };
        // Both summary calls go to the backend. translateText is the only method here that uses
        // the remote server.
        summaryHost = new SummaryApi() {
            @Override
            public int summarizeText(TLRPC.TL_messages_summarizeText request, RequestDelegate callback) {
                return getConnectionsManager().sendRequest(request, callback);
            }

            @Override
            public int summarizeRichText(TLRPC.TL_messages_summarizeText request, RequestDelegate callback) {
                return getConnectionsManager().sendRequest(request, callback);
            }

            @Override
            public void cancelRequest(int token) {
                getConnectionsManager().cancelRequest(token, true);
            }

            @Override
            public int translateText(TLRPC.TL_textWithEntities text, String targetLanguage, RequestDelegate callback) {
                int taskId = getConnectionsManager().fetchToken();
                // The single text is wrapped in a one-element list because remoteServer.translate
                // takes a list. The response therefore holds at most as many results as the server
                // returns for that one input.
                final ArrayList<TLRPC.TL_textWithEntities> inputs = new ArrayList<TLRPC.TL_textWithEntities>(1);
                inputs.add(text);
                try {
                    remoteServer.translate(inputs, targetLanguage, taskId, new RemoteTranslateServer.TranslateCallback() {
                        @Override
                        public void onSuccess(ArrayList results) {
                            final TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
                            if (results != null) {
                                response.result.addAll(results);
                            }
                            callback.run(response, null);
                        }

                        @Override
                        public void onError(Throwable error) {
                            callback.run(null, makeError("TO_LANG_INVALID"));
                        }

                        @Override
                        public void onException(Throwable error) {
                            callback.run(null, makeError("TO_LANG_INVALID"));
                        }
                    });
                    return taskId;
                } catch (RuntimeException | Error error) {
                    // Cancels the remote task before rethrowing, the same as in the other two
                    // hosts.
                    remoteServer.cancel(taskId);
                    throw error;
                }
            }

            @Override
            public void clearPending(int token) {
                remoteServer.cancel(token);
            }
        };
        // The store behind the AiCorrectApi interface. TranslationManager receives it, and this
        // class keeps no other reference to its contents.
        translationStore = new AiCorrectTranslator();
        dialogsTranslate = new DialogsTranslateController(num, this);
        // resetState and cleanupControllers are passed as method references. TranslationManager
        // decides when they run, and this class never calls them directly.
        translationManager = TranslationManager.create(
                num,
                textTranslationHost,
                richMessageHost,
                summaryHost,
                requestHelper,
                translationStore,
                this::resetState,
                this::cleanupControllers
        );
    }

    /**
     * 收集本地化语言代码
     * 收集来源：应用语言、系统语言、受限语言、输入法语言
     */
    private static void collectLocaleCodes() {
        // A fresh set replaces any cached one. LinkedHashSet keeps the first insertion order (app
        // language, system language, restricted languages, keyboard languages) and drops
        // duplicates, so a code reported by two sources appears once, at its first position.
        localeCodes = new LinkedHashSet<>();
        // Each source sits in its own try block, so a failure in one source is logged and the
        // remaining sources are still collected.
        try {
            String langCode = LocaleController.getInstance().getCurrentLocaleInfo().pluralLangCode;
            localeCodes.add(langCode);
        } catch (Exception e) {
            FileLog.e(e);
        }

        try {
            // getLanguage gives only the language part of the system locale, without region.
            String sysLang = Resources.getSystem().getConfiguration().locale.getLanguage();
            localeCodes.add(sysLang);
        } catch (Exception e) {
            FileLog.e(e);
        }

        try {
            localeCodes.addAll(RestrictedLanguagesSelectActivity.getRestrictedLanguages());
        } catch (Exception e) {
            FileLog.e(e);
        }

        try {
            // Only enabled subtypes in "keyboard" mode contribute. Other input modes are ignored.
            InputMethodManager imm = (InputMethodManager) ApplicationLoader.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            List<InputMethodInfo> imis = imm.getEnabledInputMethodList();
            for (InputMethodInfo imi : imis) {
                List<InputMethodSubtype> submethods = imm.getEnabledInputMethodSubtypeList(imi, true);
                for (InputMethodSubtype subtype : submethods) {
                    if ("keyboard".equals(subtype.getMode())) {
                        String lang = subtype.getLocale();
                        // Strips the region from locale tags, for example "pt_BR" becomes "pt".
                        // Tags without an underscore are kept as they are.
                        if (lang != null && lang.contains("_")) {
                            lang = lang.split("_")[0];
                        }
                        String langName = TranslateAlert2.languageName(lang);
                        // A keyboard code is added only when TranslateAlert2 can name it. The
                        // other sources are added without this check.
                        if (langName != null) {
                            localeCodes.add(lang);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLog.e(e);
        }
    }

    /**
     * 清理所有翻译控制器资源
     */
    private void cleanupControllers() {
        // Only controllers that already exist are touched, so cleanup never builds one. Each step
        // runs through runSafely, so a failure in one does not skip the next. The timeline
        // translator is not handled here.
        if (aiController.isInitialized()) {
            final MessageTranslator controller = getAiController();
            runSafely(controller::cleanup);
        }

        if (chatTranslator.isInitialized()) {
            final TranslateController controller = getChatTranslator();
            runSafely(controller::resetState);
        }
    }

    /**
     * 重置所有翻译状态和缓存
     */
    private void resetState() {
        // The dialog-list controller always exists, so it is cleared unconditionally. The AI and
        // chat controllers are cleared only if they were already built.
        final DialogsTranslateController controller = dialogsTranslate;
        runSafely(controller::clearAllState);

        if (aiController.isInitialized()) {
            final MessageTranslator controller2 = getAiController();
            runSafely(controller2::cleanup);
        }

        if (chatTranslator.isInitialized()) {
            final TranslateController controller3 = getChatTranslator();
            runSafely(controller3::resetState);
        }

        // Only these four cached preferences are forgotten, so their next getter rereads settings.
        // The chat button, translate button, preTranslateEnabled and translatorId caches keep
        // their values.
        aiTranslatorIdLoaded = false;
        preTranslatorIdLoaded = false;
        exploreTranslateEnabled = null;
        autoTimelineTranslate = null;
    }

    /**
     * 清除本地化语言代码缓存
     * 下次需要时会重新收集
     */
    public static void clearCache() {
        // The next getLanguagesExcept call rebuilds the set through collectLocaleCodes.
        localeCodes = null;
    }

    /**
     * 获取所有可用的语言列表
     *
     * @return 排序后的语言信息列表
     */
    public static ArrayList getAvailableLocales() {
        // Starts from every entry in the locale dictionary, then filters the list in place.
        HashMap localeInfos = LocaleController.getInstance().languagesDict;
        ArrayList locales = new ArrayList<>(localeInfos.values());
        for (int a = 0; a < locales.size(); a++) {
            final LocaleController.LocaleInfo info = (LocaleController.LocaleInfo) locales.get(a);
            // Keeps only non-null entries whose pathToFile is "remote" and whose shortName does
            // not end with "_raw".
            if (info == null || info.shortName != null && info.shortName.endsWith("_raw") || !"remote".equals(info.pathToFile)) {
                locales.remove(a);
                // Decrementing the index makes the loop re-examine the element that shifted into
                // slot a after the removal.
                a--;
            }
        }
        LocaleController.LocaleInfo currentInfo = LocaleController.getInstance().getCurrentLocaleInfo();
        // currentInfo is captured once so every comparison ranks the same current locale first.
        Collections.sort(locales, (o1, o2) -> compareLocaleInfo(currentInfo, (LocaleController.LocaleInfo) o1, (LocaleController.LocaleInfo) o2));
        return locales;
    }

    /**
     * Builds the error object that every failure path in this class sends to delegates.
     */
    private static TLRPC.TL_error makeError(String text) {
        TLRPC.TL_error error = new TLRPC.TL_error();
        error.text = text;
        return error;
    }

    /**
     * 获取当前应用的语言代码（复数形式），只取下划线前的部分
     *
     * @return 语言代码，pluralLangCode 为空时返回 null
     */
    public static String getPluralLangCode() {
        // A worked example: pluralLangCode "pt_BR" returns "pt", "en" returns "en", and a null
        // code returns null.
        LocaleController.LocaleInfo info = LocaleController.getInstance().getCurrentLocaleInfo();
        String langCode = info.pluralLangCode;
        if (langCode != null) {
            langCode = langCode.split("_")[0];
        }

        return langCode;
    }

    public static TranslationController getDefaultInstance() {
        // Resolves to whichever account is selected at the moment of the call.
        return getInstance(UserConfig.selectedAccount);
    }

    public static DialogsTranslateController getDialogsTranslate(int account) {
        final TranslationController controller = getInstance(account);
        return controller.dialogsTranslate;
    }

    /**
     * Double-checked creation: a first read without a lock, then a second check under the slot's
     * lock, so only one controller is constructed per slot even if two threads race.
     */
    public static TranslationController getInstance(int num) {
        TranslationController localInstance = instances[num];
        if (localInstance == null) {
            synchronized (instanceLocks[num]) {
                localInstance = instances[num];
                if (localInstance == null) {
                    instances[num] = localInstance = new TranslationController(num);
                }
            }
        }
        return localInstance;
    }

    /**
     * Builds a fresh list on each call, in the order of supportedLangCodes. Codes that
     * TranslateAlert2 cannot name are dropped.
     */
    public static ArrayList getSupportedLanguages() {
        final ArrayList list = new ArrayList<>();

        for (int a = 0; a < supportedLangCodes.size(); a++) {
            LabelInfo info = new LabelInfo();
            info.label = (String) (supportedLangCodes.get(a));
            // "no" is shown under the code "nb". getLanguagesExcept applies the same mapping.
            if ("no".equals(info.label)) {
                info.label = "nb";
            }
            // LabelInfo fields hold: label is the code, color is the capitalized display name, and
            // remark is the capitalized name from systemLanguageName.
            info.color = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(info.label));
            info.remark = TranslateAlert2.capitalFirst(TranslateAlert2.systemLanguageName(info.label, true));
            if (info.color == null) {
                continue;
            }
            // A lowercase "color remark" string. For example, color "Abc" with remark "Xyz" gives
            // "abc xyz". When remark is null the result keeps a trailing space: "abc ".
            info.icon = (info.color + " " + (info.remark == null ? "" : info.remark)).toLowerCase();

            list.add(info);
        }
        return list;
    }

    /**
     * 获取翻译目标语言列表
     * 排除指定的语言，返回本地化语言代码缓存中的语言
     */
    public static ArrayList getLanguagesExcept(String excludeLangCode) {
        // The locale set is built on first use and cached across calls until clearCache. If the
        // cache is still absent, the method returns an empty list.
        final ArrayList list = new ArrayList<>();
        if (localeCodes == null) {
            collectLocaleCodes();
            if (localeCodes == null) {
                return list;
            }
        }

        for (String code : (LinkedHashSet<String>) localeCodes) {
            // "no" and "nb" count as the same language both ways. Excluding "nb" skips a cached
            // "no", and excluding "no" skips a cached "nb".
            if (TextUtils.equals(code, excludeLangCode) || ("no".equals(excludeLangCode) && "nb".equals(code)) || ("nb".equals(excludeLangCode) && "no".equals(code))) {
                continue;
            }

            LabelInfo info = new LabelInfo();
            info.label = code;
            if ("no".equals(info.label)) {
                info.label = "nb";
            }
            info.color = TranslateAlert2.capitalFirst(TranslateAlert2.languageName(info.label));
            info.remark = TranslateAlert2.capitalFirst(TranslateAlert2.systemLanguageName(info.label, true));
            if (info.color == null) {
                continue;
            }
            info.icon = (info.color + " " + (info.remark == null ? "" : info.remark)).toLowerCase();

            list.add(info);
        }
        return list;
    }

    public static String getPreTargetLanguage() {
        if (!preTargetLoaded) {
            // A missing key yields null, and that null is cached as well because preTargetLoaded
            // is set right after.
            preTargetLanguage = MessagesController.getGlobalMainSettings().getString("translate_pre_target", null);
            preTargetLoaded = true;
        }
        return preTargetLanguage;
    }

    public static String getTranslateToLanguage() {
        // Read from the global settings on every call, with no caching. Returns null when the key
        // is unset.
        return MessagesController.getGlobalMainSettings().getString("translate_to_language", null);
    }

    /**
     * 按表情符号分组文本中的表达式
     * 用于处理自定义表情符号的翻译
     *
     * @param text 原始文本
     * @return 按表情符号分组的范围映射
     */
    private static HashMap groupEmojiRanges(CharSequence text) {
        // Maps each emoji string to its ranges in text order. This lets mergeEntities match the
        // n-th occurrence of an emoji in one text to the n-th occurrence in another.
        final HashMap groupMap = new HashMap<>();
        if (text == null) {
            return groupMap;
        }

        final ArrayList<Emoji.EmojiSpanRange> emojiRanges = Emoji.parseEmojis(text);
        if (emojiRanges == null) {
            return groupMap;
        }

        final String newText = text.toString();

        for (int i = 0; i < emojiRanges.size(); i++) {
            final Emoji.EmojiSpanRange range = emojiRanges.get(i);
            // Ranges without a code are skipped, so they never affect occurrence indexes.
            if (range == null || range.code == null) {
                continue;
            }

            // The map key is the literal substring covered by the range, not range.code.
            final String emoji = newText.substring(range.start, range.end);
            ArrayList list = (ArrayList) groupMap.get(emoji);
            if (list == null) {
                list = new ArrayList();
                groupMap.put(emoji, list);
            }
            list.add(range);
        }

        return groupMap;
    }

    /**
     * 检查是否可以总结该消息
     * 总结功能要求消息文本长度超过100字符
     *
     * @param messageObject 消息对象
     * @return true 表示可以总结，false 表示不可总结
     */
    public static boolean canSummarize(MessageObject messageObject) {
        // Every condition must pass: summary_from_language set, not outgoing, not restricted, not
        // sponsored, a type in {0, 1, 3, 9, 14, 17}, and text longer than 100 characters. For
        // example, exactly 100 characters returns false and 101 returns true.
        if (messageObject == null || messageObject.messageOwner == null || messageObject.messageOwner.summary_from_language == null) {
            return false;
        }
        if (messageObject.isOutOwner()) {
            return false;
        }
        if (messageObject.isRestrictedMessage) {
            return false;
        }
        if (messageObject.isSponsored()) {
            return false;
        }
        if (messageObject.type != 0 && messageObject.type != 3 && messageObject.type != 1 && messageObject.type != 9 && messageObject.type != 14 && messageObject.type != 17) {
            return false;
        }
        if (TextUtils.isEmpty(messageObject.messageOwner.message) || messageObject.messageOwner.message.length() <= 100) {
            return false;
        }
        return true;
    }

    /**
     * Sets preTargetLoaded first, so a later getPreTargetLanguage uses the value set here instead
     * of reading settings.
     */
    public static void setPreTargetLanguage(String preTargetLanguage) {
        preTargetLoaded = true;
        // An empty string is treated like null: the key is removed and the cache becomes null.
        if (TextUtils.isEmpty(preTargetLanguage)) {
            TranslationController.preTargetLanguage = null;
            MessagesController.getGlobalMainSettings().edit().remove("translate_pre_target").apply();
        } else {
            TranslationController.preTargetLanguage = preTargetLanguage;
            MessagesController.getGlobalMainSettings().edit().putString("translate_pre_target", preTargetLanguage).apply();
        }
    }

    public static void setTranslateToLanguage(String lang) {
        MessagesController.getGlobalMainSettings().edit().putString("translate_to_language", lang).apply();
    }

    public static String getTranslateToLanguageOrLocale() {
        // When no target language is stored, falls back to the current app locale tag.
        return MessagesController.getGlobalMainSettings().getString("translate_to_language", LocaleController.getInstance().getCurrentLocaleTag());
    }

    public static boolean canTranslateMessage(MessageObject message) {
        // The allowed types here add 2 and 36 to the summary list. Restricted and sponsored
        // messages are rejected before any content check.
        if (message == null || message.messageOwner == null || message.isRestrictedMessage || message.isSponsored() || !(message.type == 0 || message.type == 3 || message.type == 1 || message.type == 2 || message.type == 9 || message.type == 14 || message.type == 17 || message.type == 36)) {
            return false;
        }
        // Translatable content means any one of: non-empty text, poll media, a rich message, or a
        // voice transcription that is open, final and non-empty.
        if (!TextUtils.isEmpty(message.messageOwner.message) || MessageObject.getMedia(message) instanceof TLRPC.TL_messageMediaPoll || message.messageOwner.rich_message != null || (message.messageOwner.voiceTranscriptionOpen && !TextUtils.isEmpty(message.messageOwner.voiceTranscription) && message.messageOwner.voiceTranscriptionFinal)) {
            return true;
        }
        return false;
    }

    /**
     * 比较两种语言在列表中的优先级
     * 用于语言列表排序，确保应用语言和优先语言排在前面
     * 排序规则：当前语言优先 > 优先语言列表 > 服务器返回顺序 > 字母顺序
     *
     * @param currentLocaleInfo 当前应用语言
     * @param info1 第一个语言信息
     * @param info2 第二个语言信息
     * @return 比较结果，负数表示 info1 优先，正数表示 info2 优先
     */
    private static int compareLocaleInfo(LocaleController.LocaleInfo currentLocaleInfo, LocaleController.LocaleInfo info1, LocaleController.LocaleInfo info2) {
        // The current locale is matched by reference (==), not by code, and always sorts first.
        if (info1 == currentLocaleInfo) {
            return -1;
        } else if (info2 == currentLocaleInfo) {
            return 1;
        }
        // Both in the priority list: the index difference decides. For example, "en" (0) against
        // "zh" (2) gives -2, so "en" comes first. An entry in the list beats one outside it.
        int idx1 = priorityLangCodes.indexOf(info1.pluralLangCode);
        int idx2 = priorityLangCodes.indexOf(info2.pluralLangCode);
        if (idx1 >= 0 && idx2 >= 0) {
            return idx1 - idx2;
        } else if (idx1 >= 0) {
            return -1;
        } else if (idx2 >= 0) {
            return 1;
        }
        // Outside the priority list, a lower serverIndex comes first. Equal indexes fall back to
        // name order.
        if (info1.serverIndex == info2.serverIndex) {
            return info1.name.compareTo(info2.name);
        } else if (info1.serverIndex > info2.serverIndex) {
            return 1;
        } else if (info1.serverIndex < info2.serverIndex) {
            return -1;
        }
        return 0;
    }

    /**
     * 发送 messageTranslated 通知
     *
     * @param messageObject 消息对象
     * @param dialogId      对话ID
     */
    private void postMessageTranslated(MessageObject messageObject, long dialogId) {
        // Posts the message with fixed false flags and whether translation is enabled for its
        // dialog. clearTranslation calls this on the UI thread.
        NotificationCenter.getInstance(currentAccount).postNotificationName(
                NotificationCenter.messageTranslated,
                messageObject,
                false,
                false,
                dialogsTranslate.isDialogEnabled(dialogId),
                false
        );
    }

    private static void onPreCleanup() {
    }

    /**
     * 创建聊天翻译控制器实例
     *
     * @return 聊天翻译控制器
     */
    private TranslateController createChatTranslator() {
        // The factory behind chatTranslator. Lazy.getValue calls it when getChatTranslator first
        // needs an instance.
        return new TranslateController(currentAccount, this);
    }

    /**
     * 创建AI翻译控制器实例
     *
     * @return AI翻译控制器
     */
    private MessageTranslator createAiController() {
        // The factory behind aiController, reached through getAiController.
        return new MessageTranslator(currentAccount, this);
    }

    /**
     * 创建时间线翻译控制器实例
     *
     * @return 时间线翻译控制器
     */
    private TimelineTranslator createTimelineTranslator() {
        // The factory behind timelineTranslator, reached through getTimelineTranslator.
        return new TimelineTranslator(currentAccount, this);
    }

    private static void onPostCleanup() {
    }

    /**
     * Catches Exception but not Error. The log keeps only the account and the exception's simple
     * class name, with no message or stack trace.
     */
    private void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Exception e) {
            String errorType = e.getClass().getSimpleName();
            FileLog.e("Translation cleanup failed account=" + currentAccount + " type=" + errorType);
        }
    }

    /**
     * Only id 2001 yields an object, and every other id returns null. This matches the default
     * that getAiTranslatorId returns when no id is stored.
     */
    public static SupportTranslator getSupportTranslator(int id) {
        if (id == 2001) {
            if (supportTranslator == null) {
                supportTranslator = new SupportTranslator();
                supportTranslator.setId(id);
                // The display string is resolved once, when the shared object is first built.
                // Later locale changes do not update it.
                supportTranslator.setDisplay(LocaleController.getString("LanmerexDefaultTranslatorAIName", R.string.LanmerexDefaultTranslatorAIName));
                supportTranslator.setAccRate(-1);
                supportTranslator.setAiType(1);
                supportTranslator.setTransType(1);
            }
            return supportTranslator;
        } else {
            return null;
        }
    }

    /**
     * 标准化语言代码：使用连字符并将地区部分大写，例如 zh-CN。
     */
    public static String normalizeLanguageCode(String langCode) {
        // Worked examples: "zh_cn" becomes "zh-CN" and "pt-br" becomes "pt-BR". "EN" stays "EN"
        // because there is no separator. With split limit 2, "sr_latn_rs" becomes "sr-LATN_RS".
        if (langCode == null) {
            return null;
        }
        if (langCode.contains("_")) {
            String[] split = langCode.split("_", 2);
            langCode = split[0].toLowerCase() + "-" + split[1].toUpperCase();
        } else if (langCode.contains("-")) {
            String[] split = langCode.split("-", 2);
            langCode = split[0].toLowerCase() + "-" + split[1].toUpperCase();
        }

        return langCode;
    }

    /**
     * 合并实体对象
     * 处理翻译URL链接和提及
     *
     * @param original   原始实体文本
     * @param translated 翻译后的实体文本
     * @return 处理后的翻译实体
     */
    public static TLRPC.TL_textWithEntities mergeEntities(TLRPC.TL_textWithEntities original, TLRPC.TL_textWithEntities translated) {
        // Edits translated in place and returns it. The first pass rewrites link and code-block
        // entities. The second pass re-attaches custom emoji from the original by occurrence
        // index. Returns null when translated or its text is null.
        if (translated == null || translated.text == null) {
            return null;
        }

        for (int a = 0; a < translated.entities.size(); a++) {
            TLRPC.MessageEntity entity = translated.entities.get(a);

            if (entity instanceof TLRPC.TL_messageEntityTextUrl) {
                if (entity.url == null) {
                    continue;
                }

                String inside = translated.text.substring(entity.offset, entity.offset + entity.length);
                // A link whose visible text equals its url becomes a plain Url entity at the same
                // offset and length.
                if (TextUtils.equals(inside, entity.url)) {
                    TLRPC.MessageEntity newEntity = new TLRPC.TL_messageEntityUrl();
                    newEntity.offset = entity.offset;
                    newEntity.length = entity.length;
                    translated.entities.set(a, newEntity);
                } else if (entity.url.startsWith("https://t.me/") && inside.startsWith("@")) {
                    String username = entity.url.substring("https://t.me/".length());
                    if (TextUtils.equals(inside.substring(1), username)) {
                        TLRPC.MessageEntity newEntity = new TLRPC.TL_messageEntityMention();
                        newEntity.offset = entity.offset;
                        newEntity.length = entity.length;
                        translated.entities.set(a, newEntity);
                    }
                }
            } else if (entity instanceof TLRPC.TL_messageEntityPre) {
                // A code block takes its language from the original entity at the same index. This
                // only works if both entity lists are in the same order, and it is skipped when
                // the original entity there is not a code block.
                if (original == null || original.entities == null || a >= original.entities.size()) {
                    continue;
                }

                TLRPC.MessageEntity originalEntity = original.entities.get(a);
                if (!(originalEntity instanceof TLRPC.TL_messageEntityPre)) {
                    continue;
                }

                entity.language = ((TLRPC.TL_messageEntityPre) originalEntity).language;
            }
        }

        // With no original entities there are no custom emoji to restore, so the first-pass result
        // is returned.
        if (original == null || original.text == null || original.entities.isEmpty()) {
            return translated;
        }

        // Builds occurrence maps for both texts so each original emoji can be paired with the
        // same-numbered occurrence in the translation.
        HashMap map = groupEmojiRanges(original.text);
        HashMap translatedMap = groupEmojiRanges(translated.text);

        for (int i = 0; i < original.entities.size(); i++) {
            TLRPC.MessageEntity entity = original.entities.get(i);

            if (!(entity instanceof TLRPC.TL_messageEntityCustomEmoji)) {
                continue;
            }

            final TLRPC.TL_messageEntityCustomEmoji e = (TLRPC.TL_messageEntityCustomEmoji) entity;
            final String emoji = original.text.substring(entity.offset, entity.offset + entity.length);
            if (TextUtils.isEmpty(emoji)) {
                continue;
            }

            final ArrayList emojis = (ArrayList) map.get(emoji);
            final ArrayList translatedEmojis = (ArrayList) translatedMap.get(emoji);
            if (emojis == null || translatedEmojis == null) {
                continue;
            }

            // Finds which occurrence this entity covers. For example, an entity on the second copy
            // of an emoji gives index 1, which then selects the second copy's range in the
            // translated text.
            int emojiIndex = -1;
            for (int emputIndex = 0; emputIndex < emojis.size(); emputIndex++) {
                Emoji.EmojiSpanRange range = (Emoji.EmojiSpanRange) emojis.get(emputIndex);
                if (range.start == entity.offset && range.end == entity.offset + entity.length) {
                    emojiIndex = emputIndex;
                    break;
                }
            }

            // Skipped when the translation contains fewer copies of that emoji than the original
            // index needs.
            if (emojiIndex < 0 || emojiIndex >= translatedEmojis.size()) {
                continue;
            }

            Emoji.EmojiSpanRange range = (Emoji.EmojiSpanRange) translatedEmojis.get(emojiIndex);
            if (range == null) {
                continue;
            }

            // Skipped if the target range already overlaps a custom-emoji entity, including ones
            // added earlier in this loop. This prevents duplicate entities on the same span.
            boolean intersect = false;
            for (int b = 0; b < translated.entities.size(); b++) {
                TLRPC.MessageEntity en = translated.entities.get(b);
                if (!(en instanceof TLRPC.TL_messageEntityCustomEmoji)) {
                    continue;
                }

                if (AndroidUtilities.intersect1d(range.start, range.end, en.offset, en.offset + en.length)) {
                    intersect = true;
                    break;
                }
            }

            if (intersect) {
                continue;
            }

            // The new entity keeps the original document reference but takes its offset and length
            // from the translated text.
            TLRPC.TL_messageEntityCustomEmoji newEntity = new TLRPC.TL_messageEntityCustomEmoji();
            newEntity.document_id = e.document_id;
            newEntity.document = e.document;
            newEntity.offset = range.start;
            newEntity.length = range.end - range.start;

            translated.entities.add(newEntity);
        }

        return translated;
    }

    /**
     * 判断是否为可翻译的收到的消息
     *
     * @return true 表示可翻译且不是自己发出的消息
     */
    public static boolean isTranslatableIncoming(MessageObject messageObject) {
        // Adds the incoming-only check on top of canTranslateMessage. The null check inside
        // canTranslateMessage runs first, so a null message never reaches isOutOwner.
        return canTranslateMessage(messageObject) && !messageObject.isOutOwner();
    }

    /**
     * 取消 AI 消息翻译
     */
    public void cancelAiTranslation(long did, int mid) {
        // Does nothing when the AI controller was never built, so cancelling never creates one.
        if (aiController.isInitialized()) {
            getAiController().clearMessage(did, mid);
        }
    }

    /**
     * 取消聊天翻译请求
     */
    public void cancelChatTranslation(long did, int requestId) {
        if (chatTranslator.isInitialized()) {
            getChatTranslator().clearTranslation(did, requestId);
        }
    }

    /**
     * 取消对话列表翻译请求
     */
    public void cancelDialogsTranslation(long did, int requestId) {
        // The dialog-list controller is built in the constructor, so no initialization check is
        // needed.
        dialogsTranslate.clearTranslations(did, requestId);
    }

    /**
     * 取消时间线翻译请求
     */
    public void cancelTimelineTranslation(long did, int requestId) {
        if (timelineTranslator.isInitialized()) {
            getTimelineTranslator().clearTranslations(did, requestId);
        }
    }

    /**
     * 投递翻译任务
     */
    public void postTask(Runnable task) {
        // Every task is forwarded to translationManager. cleanup posts a null task through this
        // same path.
        translationManager.postDelayed(task);
    }

    /**
     * 获取保存的自身标识
     */
    public String getSelfId(Integer id) {
        // The key is "self_id" followed by the id. For example, id 7 reads "self_id7". A missing
        // key returns "".
        return getMessagesController().getMainSettings().getString("self_id" + id, "");
    }

    /**
     * 创建翻译任务
     */
    public TranslateTask createAiDelegate() {
        return new TranslateTask(currentAccount, this);
    }

    /**
     * 获取聊天翻译控制器实例
     *
     * @return 聊天翻译控制器
     */
    public TranslateController getChatTranslator() {
        return (TranslateController) chatTranslator.getValue();
    }

    /**
     * 获取全局偏好AI模型ID（未设置返回默认值2001）
     *
     * @return 全局偏好AI模型ID，未设置返回2001
     */
    public Integer getAiTranslatorId() {
        // A stored -1 means unset. The cache stays null in that case, and callers receive 2001.
        if (!aiTranslatorIdLoaded) {
            aiTranslatorIdLoaded = true;
            final int id = getMessagesController().getMainSettings().getInt("ai_translator_id", -1);
            if (id == -1) {
                aiTranslatorId = null;
            } else {
                aiTranslatorId = id;
            }
        }
        return aiTranslatorId == null ? 2001 : aiTranslatorId;
    }

    /**
     * 获取AI翻译控制器实例
     *
     * @return AI翻译控制器
     */
    public MessageTranslator getAiController() {
        return (MessageTranslator) aiController.getValue();
    }

    /**
     * 全局偏好全自动时间线翻译预处理器ID
     * 未设置返回 null
     *
     * @return 全局偏好全自动时间线翻译预处理器ID
     */
    public Integer getPreTranslatorId() {
        // Returns null when nothing is stored. There is no default, unlike getAiTranslatorId.
        if (!preTranslatorIdLoaded) {
            preTranslatorIdLoaded = true;
            final int id = getMessagesController().getMainSettings().getInt("translator_pre_id", -1);
            if (id == -1) {
                preTranslatorId = null;
            } else {
                preTranslatorId = id;
            }
        }
        return preTranslatorId;
    }

    /**
     * 获取时间线翻译控制器实例
     *
     * @return 时间线翻译控制器
     */
    public TimelineTranslator getTimelineTranslator() {
        return (TimelineTranslator) timelineTranslator.getValue();
    }

    TranslationManager getTranslationManager() {
        return translationManager;
    }

    /**
     * 终端传统服务器翻译器ID
     * 未设置返回 null
     *
     * @return 终端传统服务器翻译器ID
     */
    public Integer getTranslatorId() {
        // The value is loaded once per controller and not reloaded by resetState.
        if (!translatorIdLoaded) {
            translatorIdLoaded = true;
            final int id = getMessagesController().getMainSettings().getInt("translator_id", -1);
            if (id == -1) {
                translatorId = null;
            } else {
                translatorId = id;
            }
        }
        return translatorId;
    }

    /**
     * 清除消息翻译
     *
     * @param messageObject 需要清除翻译的消息对象
     */
    public void clearTranslation(MessageObject messageObject) {
        // Does nothing when the translate button is hidden. Otherwise every translated and summary
        // field on the message is cleared, the message's custom params are persisted, and then the
        // notification is posted on the UI thread.
        if (!shouldShowTranslateButton()) {
            return;
        }
        if (messageObject == null || messageObject.messageOwner == null) {
            return;
        }
        final long dialogId = messageObject.getDialogId();
        messageObject.messageOwner.translatedToLanguage = null;
        messageObject.messageOwner.translatedText = null;
        messageObject.messageOwner.translatedPoll = null;
        messageObject.messageOwner.translatedRichMessage = null;
        messageObject.messageOwner.messageTranslateContent = null;
        messageObject.messageOwner.translatedTextFlag = 0;
        messageObject.messageOwner.translatedVoiceTranscription = null;
        messageObject.messageOwner.summaryText = null;
        messageObject.messageOwner.translatedSummaryText = null;
        messageObject.messageOwner.translatedSummaryLanguage = null;
        getMessagesStorage().updateMessageCustomParams(dialogId, messageObject.messageOwner);
        AndroidUtilities.runOnUIThread(() -> postMessageTranslated(messageObject, dialogId));
    }

    /**
     * Runs through runWithCleanup with two hooks that have empty bodies.
     */
    public void clearAllTranslations() {
        runWithCleanup(
                TranslationController::onPreCleanup,
                TranslationController::onPostCleanup
        );
    }

    boolean isChatTranslatedMessage(MessageObject message) {
        // The initialization check means a message counts as translated only if the chat
        // translator was already built.
        return chatTranslator.isInitialized() && getChatTranslator().isTranslated(message);
    }

    /**
     * 检查是否应该显示翻译按钮
     * 考虑全局设置和自动翻译设置
     *
     * @return true 表示显示翻译按钮
     */
    public boolean shouldShowTranslateButton() {
        // Returns false only when the chat button is off and auto-translate is also off. For
        // example, button off with auto-translate on still returns true.
        if (chatButtonEnabled == null) {
            chatButtonEnabled = getMessagesController().getMainSettings().getBoolean("translate_chat_button", true);
        }
        if (!chatButtonEnabled && !LanguageSelectActivity.getAutoTranslate()) {
            return false;
        }
        return true;
    }

    public boolean isChatButtonEnabled() {
        if (chatButtonEnabled == null) {
            chatButtonEnabled = getMessagesController().getMainSettings().getBoolean("translate_chat_button", true);
        }
        return chatButtonEnabled;
    }

    public boolean isTranslateButtonEnabled() {
        if (translateButtonEnabled == null) {
            // The account setting's default is the global "translate_button" value, which itself
            // defaults to true.
            translateButtonEnabled = getMessagesController().getMainSettings().getBoolean("translate_button", MessagesController.getGlobalMainSettings().getBoolean("translate_button", true));
        }
        return translateButtonEnabled;
    }

    boolean isAiTranslatable(MessageObject message) {
        // Returns false without building the AI controller when it does not exist yet.
        return aiController.isInitialized()
                && getAiController().isTranslating(message);
    }

    /**
     * 全局偏好发现页面翻译状态
     *
     * @return 全局偏好发现页面翻译状态
     */
    public boolean isExploreTranslateEnabled() {
        if (exploreTranslateEnabled == null) {
            // Defaults to false, and the value stays cached until resetState clears it.
            exploreTranslateEnabled = getMessagesController().getMainSettings().getBoolean("translate_explore", false);
        }
        return exploreTranslateEnabled;
    }

    /**
     * 是否启用全自动时间线翻译预处理器
     * 默认启用
     *
     * @return 是否启用全自动时间线翻译预处理器
     */
    public boolean isPreTranslateEnabled() {
        if (preTranslateEnabled == null) {
            // Defaults to true. resetState does not clear this cache.
            preTranslateEnabled = getMessagesController().getMainSettings().getBoolean("translate_pre", true);
        }
        return preTranslateEnabled;
    }

    public void cleanup() {
        postTask(null);
    }

    /**
     * 全局偏好时间线内自动翻译状态
     *
     * @param value 时间线内自动翻译状态
     */
    public void setAutoTimelineTranslate(boolean value) {
        // The getter loads the stored value first, so an unchanged value writes nothing and posts
        // no notification.
        if (isAutoTimelineTranslate() == value) {
            return;
        }
        autoTimelineTranslate = value;
        getMessagesController().getMainSettings().edit().putBoolean("translate_auto_timeline_2", autoTimelineTranslate).apply();
        // Turning the setting off also cleans up the timeline translator, but only if it was
        // already built.
        if (!autoTimelineTranslate) {
            if (timelineTranslator.isInitialized()) {
                getTimelineTranslator().cleanup();
            }
        }
        // Posted for changes in both directions.
        getNotificationCenter().postNotificationName(NotificationCenter.timelineTranslateSetting);
    }

    /**
     * 全局偏好是否启用全自动时间线翻译预处理器
     *
     * @param preTranslateEnabled 是否启用全自动时间线翻译预处理器
     */
    public void setPreTranslateEnabled(boolean preTranslateEnabled) {
        // This setter posts no notification, unlike the other preference setters.
        if (isPreTranslateEnabled() == preTranslateEnabled) {
            return;
        }
        this.preTranslateEnabled = preTranslateEnabled;
        getMessagesController().getMainSettings().edit().putBoolean("translate_pre", this.preTranslateEnabled).apply();
    }

    /**
     * 设置全局偏好全自动时间线翻译预处理器ID
     *
     * @param aiId 全局偏好全自动时间线翻译预处理器ID
     */
    public boolean setPreTranslatorId(Integer aiId) {
        // The loaded check means that when nothing has been loaded yet, the value is written even
        // if it matches the cached null.
        if (preTranslatorIdLoaded && Objects.equals(preTranslatorId, aiId)) {
            return false;
        }
        preTranslatorIdLoaded = true;
        preTranslatorId = aiId;
        // Null removes the key, so getPreTranslatorId returns null afterwards.
        if (preTranslatorId == null) {
            getMessagesController().getMainSettings().edit().remove("translator_pre_id").apply();
        } else {
            getMessagesController().getMainSettings().edit().putInt("translator_pre_id", preTranslatorId).apply();
        }
        getNotificationCenter().postNotificationName(NotificationCenter.preTranslatorChange);
        return true;
    }

    /**
     * 设置终端传统服务器翻译器ID
     *
     * @return 是否更新成功（未变化时返回false）
     */
    public boolean setTranslatorId(Integer id) {
        // Returns false only when the id is already loaded and equal. Any other case writes,
        // notifies and returns true.
        if (translatorIdLoaded && Objects.equals(id, translatorId)) {
            return false;
        }
        translatorIdLoaded = true;
        translatorId = id;
        if (translatorId == null) {
            getMessagesController().getMainSettings().edit().remove("translator_id").apply();
        } else {
            getMessagesController().getMainSettings().edit().putInt("translator_id", translatorId).apply();
        }
        getNotificationCenter().postNotificationName(NotificationCenter.translatorChange);
        return true;
    }

    /**
     * 通过远程翻译服务器发送翻译文本请求，结果在主线程回调
     *
     * @param request  翻译请求对象
     * @param delegate 请求响应回调
     * @return 请求标识符
     */
    public int translateText(TLRPC.TL_messages_translateText request, RequestDelegate delegate) {
        // The delegate is stored before the remote call so either callback can find it. Callbacks
        // hop to the UI thread, and removing the entry on delivery means each delegate fires at
        // most once.
        int reqId = getConnectionsManager().fetchToken();
        pendingRequests.put(reqId, delegate);
        try {
            remoteServer.translateSingle(request.text, request.to_lang, reqId, new RemoteTranslateServer.ResultCallback() {
                @Override
                public void onSuccess(ArrayList results) {
                    AndroidUtilities.runOnUIThread(() -> deliverResult(reqId, results));
                }

                @Override
                public void onError(Throwable error) {
                    AndroidUtilities.runOnUIThread(() -> deliverError(reqId));
                }
            });
        } catch (Throwable e) {
            pendingRequests.remove(reqId);
            delegate.run(null, makeError("TO_LANG_INVALID"));
        }
        return reqId;
    }

    private void deliverError(int reqId) {
        // The lookup returns null if the request was already delivered, in which case nothing is
        // called.
        final RequestDelegate runnable = (RequestDelegate) pendingRequests.remove(reqId);
        if (runnable == null) {
            return;
        }
        runnable.run(null, makeError("TO_LANG_INVALID"));
    }

    private void deliverResult(int reqId, ArrayList results) {
        final RequestDelegate runnable = (RequestDelegate) pendingRequests.remove(reqId);
        if (runnable == null) {
            return;
        }
        // A null result list still produces a successful response with an empty result.
        final TLRPC.TL_messages_translateResult response = new TLRPC.TL_messages_translateResult();
        if (results != null) {
            response.result.addAll(results);
        }
        runnable.run(response, null);
    }

    public void setTranslateButtonEnabled(boolean value) {
        final SharedPreferences.Editor editor = getMessagesController().getMainSettings().edit();
        // The assignment inside the call updates the cache and writes the same value in one step.
        editor.putBoolean("translate_button", translateButtonEnabled = value).apply();
    }

    public void setChatButtonEnabled(boolean value) {
        final SharedPreferences.Editor editor = getMessagesController().getMainSettings().edit();
        // Updates the cached chatButtonEnabled and stores it, which also changes what
        // shouldShowTranslateButton returns.
        editor.putBoolean("translate_chat_button", chatButtonEnabled = value).apply();
    }

    /**
     * 设置指定账号的自身标识
     *
     * @param id        自身标识文本
     * @param accountId 目标账号ID
     * @return 是否存储成功
     */
    public boolean setSelfId(String id, Integer accountId) {
        // An empty or null id removes the key, so getSelfId returns "" for that account. The
        // method always returns true.
        if (TextUtils.isEmpty(id)) {
            getMessagesController().getMainSettings().edit().remove("self_id" + accountId).apply();
        } else {
            getMessagesController().getMainSettings().edit().putString("self_id" + accountId, id).apply();
        }
        return true;
    }

    public void runWithCleanup(Runnable setter, Runnable rollbacker) {
        // Delegates entirely to translationManager.mutateWithRollback with both runnables.
        translationManager.mutateWithRollback(setter, rollbacker);
    }

    /**
     * 全局偏好自动全时间线翻译状态
     * 默认启用
     *
     * @return 是否开启自动翻译
     */
    public boolean isAutoTimelineTranslate() {
        // Uses the "translate_auto_timeline_2" key and defaults to true when it is absent.
        if (autoTimelineTranslate == null) {
            autoTimelineTranslate = getMessagesController().getMainSettings().getBoolean("translate_auto_timeline_2", true);
        }
        return autoTimelineTranslate;
    }

    /**
     * Storing null removes the key, so getAiTranslatorId goes back to returning 2001. A change
     * posts aiTranslatorChange and returns true.
     */
    public boolean setAiTranslatorId(Integer aiId) {
        if (aiTranslatorIdLoaded && Objects.equals(aiId, aiTranslatorId)) {
            return false;
        }
        aiTranslatorIdLoaded = true;
        aiTranslatorId = aiId;
        if (aiTranslatorId == null) {
            getMessagesController().getMainSettings().edit().remove("ai_translator_id").apply();
        } else {
            getMessagesController().getMainSettings().edit().putInt("ai_translator_id", aiTranslatorId).apply();
        }
        getNotificationCenter().postNotificationName(NotificationCenter.aiTranslatorChange);
        return true;
    }
}
