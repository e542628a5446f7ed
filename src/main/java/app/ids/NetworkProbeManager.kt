/*
 * Keeps one process-wide network and service state: init runs once, records whether a fixed
 * package is installed, and registers foreground and notification listeners that trigger
 * refreshes. Refreshes fetch issue page addresses through the bootstrap API on a lazily built
 * coroutine scope and store them as overrides. The getters build shared services on first use
 * under the object's lock, some cached strongly and some weakly. runProbe pings the service, sorts
 * the outcome into a reason bucket and has logProbe publish it through connectLanmerex and metrics.
 */
package app.ids

import android.app.Application
import androidx.room.Room
import app.di.ServiceHolder
import app.di.ServiceLocator
import dispatch.DispatcherSet
import app.domain.DomainServiceLoader
import app.network.result.DomainRepository
import app.search2.ClassifierCache
import app.search2.ContentClassifier
import app.search2.PolicyStore
import app.search2.RiskWords
import app.search2.SearchClassifier
import app.search2.SearchThrottle
import app.source.DataSource
import app.transcribe.VoiceTranscriber
import app.util2.PackageUtil
import com.lanmerex.TmExApp.maze.CancelWithIgnoreCallback
import com.lanmerex.config.ConfigHelper
import com.lanmerex.config.TuGlobalDatabase
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.Components.ForegroundDetector
import java.io.IOException
import java.io.InterruptedIOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 网络连接状态
 */
object NetworkProbeManager {
    /**
     * Flipped by init so listeners are registered only once per process.
     */
    private val started = AtomicBoolean(false)
    /**
     * 是否安装 Telegram
     * @return 是否安装 Telegram
     */
    @get:JvmStatic
    @Volatile
    var telegramInstalled: Boolean = false
        private set

    /**
     * 是否连接服务
     * @return 是否连接服务
     */
    @get:JvmStatic
    @Volatile
    var connectLanmerex: Boolean = false
        private set


    /**
     * 统计数据的合集
     * @return 统计数据的合集
     */
    @get:JvmStatic
    val metrics: Map<String, Boolean>
        get() = mapOf(
            "install_telegram" to telegramInstalled,
            "connect_lanmerex" to connectLanmerex
        )

    private val defaultLoginUrl = "https://app.example/issue/login"
    /**
     * Returned by getActiveRegisterUrl whenever registerUrlOverride is null or empty.
     */
    private val defaultRegisterUrl = "https://app.example/issue/register/en"

    /**
     * Non-null while a bootstrap fetch is running and cleared in its finally block;
     * refreshIssueUrls checks it to avoid a second concurrent fetch.
     */
    private var pollJob: Job? = null

    private val dataSource by lazy { DataSource() }

    /**
     * Built lazily by getDatabase under the object's lock.
     */
    private var database: TuGlobalDatabase? = null


    // 当前使用的地址
    var loginUrlOverride: String? = null
        /**
         * Set from the bootstrap response; while it is non-empty, refreshIssueUrls does nothing
         * until reset clears it.
         */
        private set

    var registerUrlOverride: String? = null
        private set

    /**
     * These cached classifiers are created on first request and all share the ClassifierCache
     * returned by getCachedRepo.
     */
    internal var cachedDao: SearchClassifier? = null

    internal var cachedLoader: ContentClassifier? = null

    private val stateCache = PolicyStore()

    internal var cachedRepo: ClassifierCache? = null

    private val dispatchHolder = SearchThrottle()

    /**
     * Held weakly, so an instance no caller still references may be collected and the next getter
     * call builds a fresh one.
     */
    private var cachedClientRef: WeakReference<VoiceTranscriber>? = null
    private var cachedStoreRef: WeakReference<RiskWords>? = null
    private var cachedRepositoryRef: WeakReference<DomainRepository>? = null

    fun init(application: Application) {
        // compareAndSet lets only the first caller continue; repeated or concurrent calls return
        // at once.
        if (!started.compareAndSet(false, true)) {
            return
        }
        telegramInstalled =
            PackageUtil.isPackageInstalled(application, "org.telegram.messenger")
        // Reuses the existing detector instance if there is one, otherwise constructs one for the
        // application.
        ForegroundDetector.getInstance()?.also {
            it.addListener(ForegroundListener())
        } ?: kotlin.run {
            ForegroundDetector(application).addListener(ForegroundListener())
        }

        // One delegate serves both events and routes them to onNotification.
        val observer = NotificationCenter.NotificationCenterDelegate { id, account, args ->
            onNotification(id, account, args)
        }
        NotificationCenter.getGlobalInstance().apply {
            addObserver(observer, NotificationCenter.languageChange)
            addObserver(observer, NotificationCenter.proxySettingsChanged)
        }
    }

    private val domainServiceLoader by lazy { DomainServiceLoader() }

    private val serviceHolder by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { ServiceLocator.createServiceHolder }

    private val dispatchers by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { DispatcherSet() }

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and the main-immediate
     * dispatcher means refresh results are written back on the main thread.
     */
    private val scope by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    }

    private val pinger by lazy { ServiceLocator.buildCommonBootstrap }

    /**
     * Synchronized so concurrent first calls build a single Room instance.
     */
    @Synchronized
    fun getDatabase(): TuGlobalDatabase {
        var tableDatabase = NetworkProbeManager.database
        if (tableDatabase == null) {
            tableDatabase = Room.databaseBuilder(
                ApplicationLoader.applicationContext,
                TuGlobalDatabase::class.java,
                "lanmerex_domain"
            ).build()
            NetworkProbeManager.database = tableDatabase
        }
        return tableDatabase
    }

    /**
     * Foreground refreshes the country resolver and the issue addresses; background only notifies
     * ConfigHelper.
     */
    class ForegroundListener : ForegroundDetector.Listener {
        override fun onBecameForeground() {
            dataSource.countryResolver.refresh()
            refreshIssueUrls()
        }

        override fun onBecameBackground() {
            ConfigHelper.onAppBackground()
        }
    }

    internal fun onNotification(
        id: Int,
        account: Int,
        args: Array<out Any?>?
    ) {
        // Any other id is ignored.
        when (id) {
            NotificationCenter.languageChange -> {
                reset()
            }
            NotificationCenter.proxySettingsChanged -> {
                ConfigHelper.reloadProxy()
            }
        }
    }

    fun refreshFrom() {
        refreshIssueUrls()
    }

    /**
     * 重置域名信息
     */
    fun reset() {
        loginUrlOverride = null
        registerUrlOverride = null
        // Cancelling first makes the job inactive, so the refresh below is not skipped by its
        // active-job check.
        pollJob?.cancel(CancelWithIgnoreCallback())
        refreshIssueUrls()
    }

    /**
     * 获取当前使用的注册地址
     * @return 获取当前使用的注册地址
     */
    fun getActiveRegisterUrl(): String = registerUrlOverride.takeUnless { it.isNullOrEmpty() } ?: defaultRegisterUrl

    @Synchronized
    fun getNetworkDao(): SearchClassifier {
        // getCachedRepo re-enters the same object lock, which is allowed, so the dao and the
        // loader end up sharing one repo.
        return cachedDao ?: SearchClassifier(repository = getCachedRepo(), dispatchHolder).also {
            cachedDao = it
        }
    }

    @Synchronized
    fun getCachedLoader(): ContentClassifier {
        return cachedLoader
            ?: ContentClassifier(getCachedRepo(), stateCache).also {
                cachedLoader = it
            }
    }

    @Synchronized
    fun getCachedRepo(): ClassifierCache {
        var repo = cachedRepo
        if (repo == null) {
            repo = ClassifierCache(NetworkProbeManager.dispatchers.io)
            cachedRepo = repo
        }
        return repo
    }

    @Synchronized
    fun getCachedClient(): VoiceTranscriber {
        // The cached client is reused only while it is still referenced and its isAvailable is
        // false; otherwise a new one is built for the transcribe API and cached weakly.
        val current = cachedClientRef?.get()?.takeIf { !it.isIdle() }
        // 客户端
        return current ?: VoiceTranscriber(
            NetworkProbeManager.dispatchers,
            NetworkProbeManager.getConfigSource().msgTranscribeApi
        ).also {
            cachedClientRef = WeakReference(it)
        }
    }

    @Synchronized
    fun getCachedStore(): RiskWords {
        var store = cachedStoreRef?.get()
        if (store == null) {
            store = RiskWords(NetworkProbeManager.getConfigSource().searchRiskWordsApi)
            cachedStoreRef = WeakReference(store)
        }
        return store
    }

    @Synchronized
    fun getCachedRepository(): DomainRepository {
        var repository = cachedRepositoryRef?.get()
        if (repository == null) {
            // getDatabase re-enters the same lock, so the repository always receives the single
            // Room instance.
            repository = DomainRepository(
                NetworkProbeManager.dispatchers,
                NetworkProbeManager.getDatabase()
            )
            cachedRepositoryRef = WeakReference(repository)
        }
        return repository
    }

    fun getConfigSource(): ServiceHolder  {
        return serviceHolder
    }

    fun provideDataSource(): DataSource = dataSource

    fun provideDomainServiceLoader(): DomainServiceLoader = domainServiceLoader

    fun provideDispatchers(): DispatcherSet = dispatchers


    private fun refreshIssueUrls() {
        // Only one fetch at a time.
        if (pollJob?.isActive == true) {
            return
        }

        // Once a login address is known, no further fetch happens until reset.
        if (!loginUrlOverride.isNullOrEmpty()) {
            return
        }

        // The scope is active unless it has been cancelled; reading it here also creates it on
        // first use.
        if (!scope.isActive) {
            return
        }

        pollJob = scope.launch {
            try {
                // The request runs on the IO dispatcher, and the assignments below run back on the
                // scope's main dispatcher.
                val response = withContext(dispatchers.io) {
                    getConfigSource().commonBootstrap.commonBootstrap()
                }

                // A null response or missing issuePages sets both overrides to null, so the
                // default register address is used and the next trigger fetches again.
                loginUrlOverride = response?.issuePages?.issueLogin
                registerUrlOverride = response?.issuePages?.issueRegister
            } catch (e: Throwable) {
                FileLog.e(e)
            } finally {
                // Cleared on success, failure or cancellation so a later trigger can launch again,
                // unless a newer fetch has already taken its place.
                if (pollJob === coroutineContext[Job]) {
                    pollJob = null
                }
            }
        }
    }

    @JvmStatic
    fun runProbe() {
        // Taken before the launch, so the elapsed time includes scheduling as well as the request.
        val start = System.nanoTime()
        var httpCode = 0
        var responseOk = false
        // Read once and passed to logProbe, which records it on success.
        val domainTimeout = ConfigHelper.domainTimeout

        try {
            // 启动异步请求，使用独立的协程异常处理器
            val handler = CoroutineExceptionHandler {_,_ ->
                // 静默处理异常以避免崩溃，结果在完成回调中记录。
            }
            // The handler absorbs the coroutine's exception so it goes no further; the outcome is
            // read from the completion cause instead.
            val job = scope.launch(dispatchers.io + handler) {
                val httpResult = pinger.networkProbe()
                httpCode = httpResult.code()

                // Falls back to the error body; use closes whichever one is present, and a null
                // leaves responseOk false.
                val source = httpResult.body() ?: httpResult.errorBody()
                source.use {
                    // Success needs HTTP 200, a body, and a JSON "message" field equal to "pong";
                    // malformed JSON throws JSONException, which becomes the completion cause.
                    responseOk = httpCode == HttpURLConnection.HTTP_OK && it != null &&
                        JSONObject(it.string()).opt("message") == "pong"
                }
            }

            // 完成后统一记录结果
            job.invokeOnCompletion { cause ->
                val errorType = when {
                    cause is CancellationException -> "cancelled"
                    // Checked before IOException because InterruptedIOException is a subclass; a
                    // SocketTimeoutException therefore lands in "timeout", not "connection_error".
                    cause is InterruptedIOException -> "timeout"
                    cause is IOException -> "connection_error"
                    cause is JSONException -> "invalid_response"
                    cause != null -> "request_error"
                    // With no exception, a 503 gives "http_error", a 200 with "pong" gives
                    // "success", and any other 200 gives "invalid_response".
                    httpCode != HttpURLConnection.HTTP_OK -> "http_error"
                    responseOk -> "success"
                    else -> "invalid_response"
                }
                logProbe(
                    start,
                    connected = responseOk && cause == null,
                    bucket = errorType,
                    httpCode = httpCode,
                    timeout = domainTimeout
                )
            }
        } catch (t: Throwable) {
            // Reached only if building the scope or launching throws; the request itself never
            // reaches this catch.
            logProbe(start, false, "setup_error", httpCode = httpCode, timeout = domainTimeout)
        }
    }

    private fun logProbe(
        start: Long,
        connected: Boolean,
        bucket: String,
        httpCode: Int,
        timeout: Long
    ) {
        val elapsed = System.nanoTime() - start
        // A fixed 5-second limit applied after the fact: a probe that succeeds in 6200 ms is
        // reported as connected=false with reason "timeout".
        val timedOut = elapsed > TimeUnit.SECONDS.toNanos(5)
        val success = connected && !timedOut
        // The metrics map reflects whichever probe finished last.
        connectLanmerex = success
        if (success)
            // Records the configured domain timeout, not the measured elapsed time.
            ConfigHelper.recordDelay(timeout)

        // A logging failure is caught here and again around FileLog, so nothing escapes from the
        // completion callback.
        runCatching {
            val message = buildString {
                append("connected=").append(success)
                append(" elapsedMs=").append(TimeUnit.NANOSECONDS.toMillis(elapsed))
                append(" reason=").append(if (timedOut) "timeout" else bucket)
                append(" httpCode=").append(httpCode)
            }
            if (success) {
                TLog.i("NetworkProbe", message)
            } else {
                TLog.w("NetworkProbe", message)
            }
        }.onFailure {
            runCatching { FileLog.e(it) }
        }
    }

    /**
     * The hub itself, for callers that reach it through an instance (Kotlin and Java).
     */
    @JvmField
    val instance: NetworkProbeManager = this

    @JvmStatic
    fun getInstance(): NetworkProbeManager = this

    /**
     * The shared dispatchers; the same set that provideDispatchers returns.
     */
    val stateAlias: DispatcherSet
        @JvmName("stateAliasOf") get() = dispatchers

    @JvmStatic
    fun getStateAlias(): DispatcherSet = dispatchers

    /**
     * Where results are handed back: the shared set's dispatcher (the main thread).
     */
    val dispatcher: kotlinx.coroutines.CoroutineDispatcher
        @JvmName("dispatcherOf") get() = dispatchers.dispatcher

    /**
     * The lazily built API holder (getConfigSource).
     */
    val configSource: ServiceHolder
        @JvmName("configSourceOf") get() = serviceHolder

    /**
     * The metrics as event parameters (install_telegram, connect_lanmerex).
     */
    @JvmStatic
    fun buildMetrics(): Map<String, Any> = metrics

    /**
     * Set by the HTTP layer when a backend answer arrived (true) or failed (false).
     */
    @JvmStatic
    fun setConnectLanmerex(connected: Boolean) {
        connectLanmerex = connected
    }

    @JvmStatic
    fun setConnected(connected: Boolean) = setConnectLanmerex(connected)

    /**
     * init for callers without the Application at hand.
     */
    fun init() = init(ApplicationLoader.applicationContext as Application)

    /**
     * The event store: Firebase Analytics events and user properties, each event carrying the
     * network and proxy state.
     */
    private val store by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { app.analytics4.AnalyticsReporter() }

    val storeAlias: app.analytics4.AnalyticsReporter
        @JvmName("storeAliasOf") get() = store

    @JvmStatic
    fun getStoreAlias(): app.analytics4.AnalyticsReporter = store

    /**
     * Logs one event for the account through the event store.
     */
    fun logEvent(name: String, params: android.os.Bundle?, account: Int) {
        store.logEvent(name, params, account)
    }

    /**
     * The shared dispatchers under the name the per-account holder reads them by
     * (AccountInstance2); its getConfig() is the worker dispatcher.
     */
    @JvmStatic
    fun getIssueConfig(): DispatcherSet = dispatchers

    /**
     * The API holder (getConfigSource): its per-kind getters hand out the search-entry, bot-search
     * and fallback services.
     */
    @JvmStatic
    fun getCache(): ServiceHolder = serviceHolder

    /**
     * The shared content classifier (getCachedLoader), which the message shield classifies with.
     */
    @JvmStatic
    fun getConfigRepository(): ContentClassifier = getCachedLoader()
}
