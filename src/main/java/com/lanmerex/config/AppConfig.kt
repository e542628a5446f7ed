/*
 * Keeps the app's remote startup configuration in memory, on disk and in step with a server
 * endpoint, and tells the rest of the app which parts changed. On construction the singleton loads
 * the cached JSON file and swaps it in. Later, updateOnNetwork asks ConfigFetcher to download a
 * fresh Holder, which is compared part by part against the current one. Each ConfigPart adds bits
 * to an update mask through makeUpdateCode, and the combined mask is sent as the appConfigUpdate
 * notification argument. The holder reference is shared state: this code replaces it as a whole on
 * NetworkProbeManager.stateAlias.dispatcher, while file and network work runs in the config
 * coroutine context.
 */
package com.lanmerex.config

import app.cyvoro.AccountHelper
import app.common.AppCredentials
import app.ids.NetworkProbeManager
import app.json.JsonHelper
import app.repository.BaseRepository
import app.translate2.TranslatorPicker
import app.translate3.RichTranslateController
import app.ai.AiResultListener
import com.google.gson.annotations.SerializedName
import com.lanmerex.config.data.Banner
import com.lanmerex.config.data.CryptoConfSt
import com.lanmerex.config.data.PopupInfo
import com.lanmerex.config.data.PromptInfo
import com.lanmerex.config.data.RecSourceInfo
import com.lanmerex.config.data.SupportTranslator
import com.lanmerex.language.TranslationManager
import java.io.File
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.http.Body
import retrofit2.http.POST
import okio.buffer
import okio.sink
import okio.source
import org.telegram.messenger.FileLog
import org.telegram.messenger.NotificationCenter
import org.telegram.messenger.UserConfig
import org.telegram.ui.Schedules


/**
 * Singleton reached through getInstance. Readers get parts of the current holder, and the two
 * loaders (disk at start, network on demand) replace that holder.
 */
class AppConfig {
    /**
     * Coroutine context for all disk and network work: the "config" executor plus a handler that
     * logs failures.
     */
    val scope:CoroutineContext
    /**
     * Replaced as a whole, never patched field by field here. Starts empty, so every getter below
     * yields null or its default until the disk or network load finishes.
     */
    private var holder:Holder = Holder()
    private val fetcher = ConfigFetcher()
    /**
     * Starts at 0. Set to -1 when a refresh was skipped because the account was not activated, and
     * to 1 once a refresh was started.
     */
    private var fullUpdateState = 0
    /**
     * These getters read holder at each call. A caller that keeps the returned object keeps the
     * old values after a swap.
     */
    val baseConf get() = holder.baseConf
    val popupConf get() = holder.popupConfSt
    val translatorConf get() = holder.translatorConfSt


    val exploreBanners2 get() = holder.bannerSet?.exploreBanners

    val profileBanners2 get() = holder.bannerSet?.profileBanners

    /**
     * False both when discoveryConf is missing and when it carries no searchEnable value.
     */
    val isSearchEnable get() = holder.discoveryConf?.searchEnable ?: false

    val searchRiskWords2 get() = holder.discoveryConf?.searchRiskWords

    val submitUsername2 get() = holder.discoveryConf?.submitUsername

    val fallbackUsername2 get() = holder.supportConf?.fallbackUsername
    val supportUrl get() = holder.supportConf?.supportUrl

    /**
     * Falls back to an empty list, so callers can iterate without a null check.
     */
    val regexSimpleList get() = holder.cryptoConfSt?.getRegexSimpleList() ?: emptyList()

    val conversationConf2 get() = holder.conversationConf

    val riskUserKeywords2 get() = holder.reportConf?.riskUserKeywords?: emptyList()

    companion object {
        // Kotlin's default lazy is synchronized, so only one AppConfig is built, and the disk load
        // starts on the first getInstance call.
        private val instanceLazy = lazy { createInstance() }

        fun getInstance() = instanceLazy.value

        @get:JvmName("instance")
        val instance: AppConfig get() = getInstance()

        private fun createInstance() = AppConfig()
    }

    init {
        val scheduler = Schedules.createSingleFreeExecutor("config")
        // Passing the CoroutineExceptionHandler key puts ConfigExceptionHandler in the handler
        // slot. Uncaught exceptions from coroutines launched in this context are then logged
        // rather than passed on to the thread's default handler.
        scope = scheduler.asCoroutineDispatcher()+ConfigExceptionHandler(CoroutineExceptionHandler)
        // Must come after scope is assigned, because fetchConfig launches in scope.
        fetchConfig()
    }

    /**
     * Logs every exception it receives and does nothing else, so a failed load or refresh leaves
     * holder unchanged.
     */
    class ConfigExceptionHandler(key: CoroutineContext.Key<*>): AbstractCoroutineContextElement(key),
        CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            FileLog.e(exception)
        }
    }

    private fun getConfigFile():File? {
        // Null when there is no root directory, which makes both the read and the write skip
        // silently.
        return File(UserConfig.getFileRootDir()?:return null,"app_config")
    }

    /**
     * Persists the downloaded holder so fetchConfig can restore it on the next start. It returns
     * quietly if the file cannot be created.
     */
    private fun writeConfig(holder: Holder) {
        val file = getConfigFile()?:return
        if(!file.exists())
            if(!file.createNewFile()) return
        // okio's File.sink() opens without append, so each write replaces the previous file
        // contents.
        file.sink().buffer().use {
            it.writeUtf8(JsonHelper.toJSONString(holder))
        }
    }

    /**
     * type selects the list: 0 for message translators, 1 for sender translators, 2 for correction
     * translators. Any other type, or a missing translatorConf, yields null.
     */
    fun findTranslator(translatorId: Int, type: Int): SupportTranslator? {
        val conf = translatorConf?:return null
        return when(type){
            0-> conf.messageTranslators?.find { it.id == translatorId }
            1-> conf.senderTranslators?.find { it.id == translatorId }
            // Only type 2 has a fallback, and it is reached only when translatorConf exists but
            // holds no match. For example, with id 7 and an empty correctTranslators list, the
            // result comes from TranslationManager.
            2 -> conf.correctTranslators?.find { it.id == translatorId }?:TranslationManager.getSupportTranslator(translatorId)
            else -> null
        }
    }

    /**
     * Restores the last saved config from disk in the background. A missing or unreadable file
     * throws inside the coroutine and is only logged by ConfigExceptionHandler.
     */
    private fun fetchConfig() {
        val config = this
        GlobalScope.launch(scope) {
            val file = config.getConfigFile()?:return@launch
            // Lines are joined with no separator. JSON needs no whitespace between tokens, so the
            // parsed result is the same.
            file.source().buffer().use {val builder = StringBuilder()
                var string = it.readUtf8Line()
                while(string!=null) {
                    builder.append(string)
                    string = it.readUtf8Line()
                }
                // If parsing yields null, the current holder and listeners are left untouched.
                JsonHelper.parseObjectAs(builder.toString(),Holder::class.java)?.let { newHolder ->
                    withContext(NetworkProbeManager.stateAlias.dispatcher) {
                        // The swap runs on the same dispatcher as refreshConfig's read and write
                        // of holder, so both loaders touch the reference from one place.
                        config.holder = newHolder
                        // Int.MAX_VALUE is Holder.ALL_CHANGED. No comparison is made with the old
                        // holder, so listeners must treat every part as changed.
                        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appConfigUpdate, Int.MAX_VALUE)
                    }
                }
            }
        }
    }

    /**
     * When it is false, a refresh starts at once if the account is activated; otherwise the call
     * is marked as pending (-1). When it is true, a refresh starts only if a pending mark exists
     * and the account has since been activated. With the initial state 0, a true call does
     * nothing.
     */
    fun updateOnNetwork(it: Boolean, listener: AiResultListener?){

        if(it){
            // Setting the state to 1 clears the pending mark, so later true calls do not refresh
            // again.
            if(fullUpdateState == -1&& AccountHelper.isActivated()){
                fetcher.refreshConfig(listener)
                fullUpdateState = 1
            }
        }else if(AccountHelper.isActivated()) {
            fetcher.refreshConfig(listener)
            fullUpdateState = 1
        }else {
            // A deferred refresh is retried by a later call with it = true.
            fullUpdateState = -1
        }
    }

    /**
     * Returns the whole Holder in one response. A null result makes refreshConfig stop without
     * touching state, the file or the listener.
     */
    interface ConfigApi {
        @POST("/common/startup_conf")
        suspend fun fetchStartupConfig(@Body request: AppConfigRequest): Holder?
    }

    /**
     * Inner class so refreshConfig can reach AppConfig's scope, holder and writeConfig.
     */
    inner class ConfigFetcher:BaseRepository() {
        /**
         * The service is created on the first refresh, not while AppConfig is being constructed.
         */
        private val api = lazy {
            createApi()
        }

        private fun ConfigFetcher.createApi(): ConfigApi {
            return getCachedService(ConfigApi::class.java)
        }

        private fun ConfigFetcher.getApi():ConfigApi {
            return api.value
        }

        /**
         * Order: read the old holder, download, compute the change mask, swap and notify if
         * anything changed, then apply to RichTranslateController, save to disk and report
         * success.
         */
        fun refreshConfig(listener: AiResultListener?) {
            val config = this@AppConfig
            GlobalScope.launch(config.scope) {
                val dispatcher = NetworkProbeManager.stateAlias.dispatcher
                // Reads holder on the dispatcher that writes it, so the comparison uses the
                // reference as last set there.
                val oldHolder = withContext(dispatcher) {
                    config.holder
                }
                val request = AppConfigRequest(AppCredentials.getAppId())
                // A null response skips everything below, including the listener callback.
                val response = getApi().fetchStartupConfig(request)?:return@launch
                // For example, an old holder without popupConf and a new one that has popupConf
                // and a different translator list gives POPUP_KEY or TRANSLATOR_KEY = 0x080 or
                // 0x004 = 0x084.
                val code2 = response.makeUpdateCode(oldHolder)
                when(code2) {
                    0-> {
                        //不需要更新
                    }
                    else-> {
                        withContext(dispatcher) {
                            config.holder = response
                            NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.appConfigUpdate, code2)
                            // With mask 0x084, the prompt bit 0x008 is clear and the translator
                            // bit 0x004 is set, so computeFlags gets (false, true).
                            TranslatorPicker.computeFlags((code2 and Holder.PROMPT_KEY) == Holder.PROMPT_KEY,(code2 and Holder.TRANSLATOR_KEY) == Holder.TRANSLATOR_KEY)
                        }
                    }
                }
                // This step and the file write run even when the mask was 0, so an unchanged
                // config is still re-applied and re-saved.
                RichTranslateController.updateHolders(null, null, response)
                config.writeConfig(response)
                // Called only after the save. It runs on the same dispatcher as the holder swap.
                listener?.let {
                    withContext(dispatcher) {
                        listener.success(true)
                    }
                }
            }
        }
    }

    /**
     * Contract for one section of the config, used by Holder to build a bit mask of changed
     * sections.
     */
    interface ConfigPart {
        /**
         * Bits reported when the whole part appears or disappears, with no field comparison.
         */
        fun getFullUpdateCode():Int

        // Bit mask of the parts that differ from oldHolder, 0 when nothing changed
        fun makeUpdateCode(oldHolder: Holder):Int
    }

    class Holder: ConfigPart {
        @SerializedName("promptConf")
        var promptConfSt:PromptConf? = null

        @SerializedName("translatorConf")
        var translatorConfSt:TranslatorConf? = null

        @SerializedName("feedConf")
        var feedConf: FeedConf? = null

        @SerializedName("bannerConf")
        var bannerSet: BannerSet? = null

        @SerializedName("baseConf")
        var baseConf: BaseConfSt? = null

        @SerializedName("popupConf")
        var popupConfSt: PopupConfSt? = null

        @SerializedName("cryptoConf")
        var cryptoConfSt: CryptoConfSt? = null

        @SerializedName("supportConf")
        var supportConf: SupportConf? = null

        @SerializedName("reportConf")
        var reportConf: ReportConfSt? = null

        @SerializedName("discoveryConf")
        var discoveryConf:DiscoveryConfSt? = null

        @SerializedName("conversationConf")
        var conversationConf:ConversationConfSt? = null

        /**
         * The whole holder counts as changed: every KEY bit is set.
         */
        override fun getFullUpdateCode(): Int {
            return ALL_CHANGED
        }

        /**
         * Compares all eleven parts by their own equals, so it is only as precise as each part's
         * equals.
         */
        override fun equals(other: Any?): Boolean {
            return if(other != null && other is Holder) {
                bannerSet == other.bannerSet&&
                        translatorConfSt == other.translatorConfSt&&
                        promptConfSt == other.promptConfSt &&
                        feedConf == other.feedConf &&
                        baseConf == other.baseConf &&
                            popupConfSt == other.popupConfSt &&
                                cryptoConfSt == other.cryptoConfSt&&
                                    supportConf == other.supportConf&&
                                        reportConf == other.reportConf &&
                                            discoveryConf == other.discoveryConf &&
                                                conversationConf == other.conversationConf

            }else false
        }

        /**
         * Called on the new holder with the old one. Each part is passed to
         * oldHolder.compareUpdate, and the results are ORed, so several changes combine. Example:
         * unchanged banners, supportConf gone from the new holder (SUPPORT_KEY 0x200) and changed
         * feed sources (FEED_KEY 0x020) give 0x220.
         */
        override fun makeUpdateCode(oldHolder: Holder):Int {
            var mask = 0
            mask = mask or oldHolder.compareUpdate(oldHolder.bannerSet, bannerSet)
            mask = mask or oldHolder.compareUpdate(oldHolder.translatorConfSt, translatorConfSt)
            mask = mask or oldHolder.compareUpdate(oldHolder.promptConfSt, promptConfSt)
            mask = mask or oldHolder.compareUpdate(oldHolder.feedConf, feedConf)
            mask = mask or oldHolder.compareUpdate(oldHolder.baseConf, baseConf)
            mask = mask or oldHolder.compareUpdate(oldHolder.popupConfSt, popupConfSt)
            mask = mask or oldHolder.compareUpdate(oldHolder.cryptoConfSt, cryptoConfSt)
            mask = mask or oldHolder.compareUpdate(oldHolder.supportConf, supportConf)
            mask = mask or oldHolder.compareUpdate(oldHolder.reportConf, reportConf)
            mask = mask or oldHolder.compareUpdate(oldHolder.discoveryConf, discoveryConf)
            mask = mask or oldHolder.compareUpdate(oldHolder.conversationConf, conversationConf)
            return mask
        }

        // a: part of this (old) holder, b: the same part of the new holder
        private fun compareUpdate(a:ConfigPart? ,b:ConfigPart?):Int {
            // Three cases: the part is new (full bits of the new part, or 0 if both are absent);
            // it exists on both sides (field comparison); or it was removed (full bits of the old
            // part).
            return when {
                a == null -> {
                    b?.getFullUpdateCode()?:0
                }
                b != null -> {
                    // this is the old holder here, because compareUpdate is invoked on oldHolder.
                    // Each part reads its previous value from it.
                    b.makeUpdateCode(this)
                }
                else -> a.getFullUpdateCode()
            }
        }

        /**
         * One bit per config section, so a receiver tests a section with (code and KEY) == KEY.
         */
        companion object {
            const val EXPLORE_BANNER_KEY = 0x001
            const val PROFILE_BANNER_KEY = 0x002
            const val TRANSLATOR_KEY = 0x004
            const val PROMPT_KEY = 0x008
            const val FEED_KEY = 0x020
            const val BASE_CHANGE = 0x040
            const val POPUP_KEY = 0x080
            const val SUPPORT_KEY = 0x200
            const val DISCOVERY_KEY = 0x400
            const val REPORT_KEY = 0x800
            const val CONVERSATION_KEY = 0x1000
            /**
             * Int.MAX_VALUE has all 31 non-sign bits set, so for any KEY above, (ALL_CHANGED and
             * KEY) == KEY holds.
             */
            const val ALL_CHANGED = Int.MAX_VALUE
        }
    }

    /**
     * The only part that reports two separate bits, one per banner list.
     */
    class BannerSet: ConfigPart {
        @SerializedName("exploreBanners")
        var exploreBanners: List<Banner>? = null

        @SerializedName("profileBanners")
        var profileBanners: List<Banner>? = null

        override fun getFullUpdateCode(): Int {
            return Holder.PROFILE_BANNER_KEY or Holder.EXPLORE_BANNER_KEY
        }

        /**
         * When there is no old set, a bit is set only for a non-empty list. Otherwise each list is
         * compared element by element with the elements' equals, and only the differing list's bit
         * is set.
         */
        override fun makeUpdateCode(oldHolder: Holder): Int {
            var result = 0
            val old = oldHolder.bannerSet
            if(old == null) {
                if(!exploreBanners.isNullOrEmpty()) result = result or Holder.EXPLORE_BANNER_KEY
                if(!profileBanners.isNullOrEmpty()) result = result or Holder.PROFILE_BANNER_KEY
            }else {
                if (exploreBanners != old.exploreBanners)
                    result = result or Holder.EXPLORE_BANNER_KEY
                if (profileBanners != old.profileBanners)
                    result = result or Holder.PROFILE_BANNER_KEY
            }
            return result
        }

        override fun equals(other: Any?): Boolean {
            return if(other != null && other is BannerSet) {
                exploreBanners == other.exploreBanners && this.profileBanners == other.profileBanners
            }else false
        }
    }

    /**
     * Two optional popup descriptions. A change in either sets the single POPUP_KEY bit.
     */
    class PopupConfSt: ConfigPart {
        @SerializedName("baseBanned")
        var popupInfo:PopupInfo? = null

        @SerializedName("startUp")
        var startUpInfo:PopupInfo? = null

        override fun getFullUpdateCode():Int {
            return Holder.POPUP_KEY
        }

        /**
         * The PopupInfo values are compared with their own equals.
         */
        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.popupConfSt
            return if(old == null) {
                Holder.POPUP_KEY
            }else {
                if(popupInfo!= old.popupInfo ||startUpInfo != old.startUpInfo) {
                    Holder.POPUP_KEY
                }else 0
            }
        }
    }

    /**
     * Server-provided appid and apphash.
     */
    class BaseConfSt: ConfigPart {
        @SerializedName("appid")
        var appid:Int? = null

        @SerializedName("apphash")
        var apphash:String? = null

        override fun getFullUpdateCode(): Int {
            return Holder.BASE_CHANGE
        }

        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.baseConf
            return if(old == null ) {
                Holder.BASE_CHANGE
            }else {
                // Each field is compared separately. Changing either one, for example apphash
                // alone, sets BASE_CHANGE.
                if(appid != old.appid ||apphash != old.apphash) {
                    Holder.BASE_CHANGE
                }else 0
            }
        }

        override fun toString():String {
            return "BaseConfSt(appid=${appid}, apphash=${apphash})"
        }
    }

    /**
     * Prompt lists keyed by string.
     */
    class PromptConf: ConfigPart {
        @SerializedName("promptData")
        var promptData:Map<String,List<PromptInfo>>? = null

        override fun getFullUpdateCode(): Int {
            return Holder.PROMPT_KEY
        }

        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.promptConfSt
            return when {
                old == null -> {
                    Holder.PROMPT_KEY
                }
                // Map equality ignores key order but compares each list in order. Reordering the
                // prompts under one key therefore sets PROMPT_KEY.
                promptData == old.promptData -> {
                    0
                }
                else -> {
                    Holder.PROMPT_KEY
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            return if(other !is PromptConf) false
            else promptData == other.promptData
        }
    }

    /**
     * Three translator lists looked up by findTranslator according to its type argument.
     */
    class TranslatorConf: ConfigPart {
        @SerializedName("senderTranslators")
        var senderTranslators: List<SupportTranslator>? = null

        @SerializedName("messageTranslators")
        var messageTranslators:List<SupportTranslator>? = null

        @SerializedName("correctTranslators")
        var correctTranslators:List<SupportTranslator>? = null

        override fun getFullUpdateCode(): Int {
            return Holder.TRANSLATOR_KEY
        }

        override fun makeUpdateCode(oldHolder: Holder):Int {
            val old = oldHolder.translatorConfSt
            return when {
                old == null -> {
                    Holder.TRANSLATOR_KEY
                }
                // A difference in any of the three lists sets the single TRANSLATOR_KEY bit.
                senderTranslators == old.senderTranslators&&messageTranslators == old.messageTranslators&&correctTranslators==old.correctTranslators -> {
                    0
                }
                else -> {
                    Holder.TRANSLATOR_KEY
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            return if(other !is TranslatorConf) false
            else senderTranslators == other.senderTranslators&&messageTranslators == other.messageTranslators&&correctTranslators == other.correctTranslators
        }
    }

    /**
     * Onboarding recommendation sources.
     */
    class FeedConf: ConfigPart {
        @SerializedName("onboardingSources")
        var onboardingSources:List<RecSourceInfo>? = null

        override fun getFullUpdateCode(): Int {
            return Holder.FEED_KEY
        }

        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.feedConf
            return when {
                old == null -> {
                    Holder.FEED_KEY
                }
                onboardingSources == old.onboardingSources -> {
                    0
                }
                else -> {
                    Holder.FEED_KEY
                }
            }
        }
    }

    /**
     * The fallbackUsername read through AppConfig.fallbackUsername2.
     */
    class SupportConf: ConfigPart {
        @SerializedName("fallbackUsername")
        var fallbackUsername:String? = null
        @SerializedName("supportUrl")
        var supportUrl:String? = null

        override fun getFullUpdateCode(): Int {
            return Holder.SUPPORT_KEY
        }

        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.supportConf
            return when {
                old == null -> {
                    Holder.SUPPORT_KEY
                }
                fallbackUsername == old.fallbackUsername&& supportUrl == old.supportUrl -> {
                    0
                }
                else -> {
                    Holder.SUPPORT_KEY
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            return if(other !is SupportConf) false
            else fallbackUsername == other.fallbackUsername&& supportUrl == other.supportUrl
        }
    }

    /**
     * Body of the startup config request, carrying the app id from AppCredentials.
     */
    data class AppConfigRequest(val appid:Int)

    /**
     * Keyword list exposed through riskUserKeywords2, which defaults to empty.
     */
    class ReportConfSt: ConfigPart {
        @SerializedName("riskUserKeywords")
        var riskUserKeywords:List<String>? = null

        override fun getFullUpdateCode(): Int {
            return Holder.REPORT_KEY
        }

        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.reportConf
            return when {
                old == null -> {
                    Holder.REPORT_KEY
                }
                riskUserKeywords == old.riskUserKeywords -> {
                    0
                }
                else -> {
                    Holder.REPORT_KEY
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            return if(other !is ReportConfSt) false
            else riskUserKeywords == other.riskUserKeywords
        }
    }

    /**
     * Search switch, risk-word settings and submit username, all under DISCOVERY_KEY.
     */
    class DiscoveryConfSt: ConfigPart {
        @SerializedName("searchEnable")
        var searchEnable: Boolean? = null

        @SerializedName("searchRiskWords")
        var searchRiskWords: SearchRiskWordsConf? = null

        @SerializedName("submitUsername")
        var submitUsername: String? = null
        override fun getFullUpdateCode(): Int {
            return Holder.DISCOVERY_KEY
        }

        /**
         * Checks stop at the first difference. Since every branch returns the same bit, the order
         * does not affect the result.
         */
        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.discoveryConf
            return when{
                old == null -> {
                    Holder.DISCOVERY_KEY
                }
                searchEnable != old.searchEnable -> {
                    Holder.DISCOVERY_KEY
                }
                submitUsername != old.submitUsername -> {
                    Holder.DISCOVERY_KEY
                }
                // Uses SearchRiskWordsConf.equals, so only the three numeric settings count.
                searchRiskWords != old.searchRiskWords ->{
                    Holder.DISCOVERY_KEY
                }
                else -> 0
            }
        }

        override fun equals(other: Any?): Boolean {
            return if(other is DiscoveryConfSt) {
                searchEnable == other.searchEnable&&submitUsername==other.submitUsername&&searchRiskWords==other.searchRiskWords
            } else false
        }
    }

    /**
     * Settings with no change bits of their own. Changes show up through DiscoveryConfSt.
     */
    class SearchRiskWordsConf {
        @SerializedName("baselineVersion")
        var baselineVersion: Int? = null

        @SerializedName("nsfwVersion")
        var nsfwVersion: Int? = null

        @SerializedName("nsfwMode")
        var nsfwMode: Int? = null

        /**
         * All three fields must match; two nulls count as equal.
         */
        override fun equals(other: Any?): Boolean {
            return if(other is SearchRiskWordsConf) {
                (baselineVersion == other.baselineVersion)&&(nsfwMode == other.nsfwMode)&&(nsfwVersion == other.nsfwVersion)
            } else false
        }
    }

    /**
     * Holds the feature tag lists under CONVERSATION_KEY.
     */
    class ConversationConfSt: ConfigPart {
        @SerializedName("featureTags")
        var featureTags: FeatureTagSt? = null

        override fun getFullUpdateCode(): Int {
            return Holder.CONVERSATION_KEY
        }

        override fun makeUpdateCode(oldHolder: Holder): Int {
            val old = oldHolder.conversationConf
            return when {
                old == null -> {
                    Holder.CONVERSATION_KEY
                }
                featureTags == old.featureTags -> {
                    0
                }
                else -> {
                    Holder.CONVERSATION_KEY
                }
            }
        }

        override fun equals(other: Any?): Boolean {
            return if(other !is ConversationConfSt) false
            else featureTags == other.featureTags
        }
    }

    /**
     * Lists of tag strings compared as a whole by ConversationConfSt.
     */
    class FeatureTagSt {
        @SerializedName("videoQuality")
        var videoQuality: List<String>? = null

        @SerializedName("subtitle")
        var subtitle: List<String>? = null

        @SerializedName("resourceGroup")
        var resourceGroup: List<String>? = null

        /**
         * List equality depends on order, so ["a","b"] and ["b","a"] differ and set
         * CONVERSATION_KEY.
         */
        override fun equals(other: Any?): Boolean {
            return if(other is FeatureTagSt) {
                videoQuality == other.videoQuality&&resourceGroup == other.resourceGroup&&subtitle==other.subtitle
            } else false
        }
    }


}
