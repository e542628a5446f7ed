/*
 * Holds process-wide, lazily built services and the issue login and register page addresses. The
 * addresses start as built-in defaults and are replaced by values from a bootstrap fetch. The
 * fetch runs as a single coroutine tracked by syncJob: init starts it, and every return to the
 * foreground retries it until a login address is known. A language change clears both overrides,
 * cancels any running fetch and starts a new one. Getters lock on the object, so strongly held
 * services are built once and weakly held ones are rebuilt after collection.
 */
package app.dialogsync

import android.app.Application
import androidx.room.Room
import com.lanmerex.TmExApp.maze.CancelWithIgnoreCallback
import com.lanmerex.config.TuGlobalDatabase
import dispatch.DispatcherSet
import app.bot.session.ClassifierManager
import app.bot.session.ContentModelLoader
import app.bot.session.SearchRiskRepository
import app.filter.ChatFilterCache
import app.transcribe.VoiceTranscriber
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import repository.IssueRepositories
import repository.IssueRepository
import storage.FileStore
import org.telegram.messenger.ApplicationLoader
import org.telegram.messenger.FileLog
import org.telegram.messenger.NotificationCenter
import org.telegram.ui.Components.ForegroundDetector

/**
 * 全局单例:持有 issue 页面 URL、数据库及各仓库实例。
 *
 * 内部用 [ForegroundDetector] + [NotificationCenter] 监听 app 切前台/语言变更,
 * 触发 [startSyncIfNeeded] 重新从 bootstrap 拉取 issue 页面 URL。
 */
object IssueManager {

    private val config = DispatcherSet()
    private const val loginUrl: String = "https://app.example/issue/login"
    private const val registerUrl: String = "https://app.example/issue/register/en"

    /**
     * SupervisorJob keeps the scope active when one fetch fails, so the isActive guard in
     * startSyncIfNeeded does not block later fetches; the overrides are written on the main
     * dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + config.mainImmediate)
    private var loginUrlOverride: String? = null
    private var registerUrlOverride: String? = null

    /**
     * Weakly held; getFileStore builds a new FileStore once the old one has been collected.
     */
    private var fileStoreRef: WeakReference<FileStore>? = null

    // 弱引用持有,被回收后下次访问重新创建
    private var pageRef: WeakReference<SearchRiskRepository>? = null
    private var sessionRef: WeakReference<VoiceTranscriber>? = null

    /**
     * These three are held strongly once built, so each is created at most once per process under
     * the object lock.
     */
    private var issueRepository: ClassifierManager? = null
    private var configRepository: ContentModelLoader? = null
    private var database: TuGlobalDatabase? = null

    private var syncJob: Job? = null
    private val cacheLazy: Lazy<IssueRepository> = lazy { defaultCache() }

    private fun defaultCache(): IssueRepository = IssueRepositories.defaultRepository()


    // 同步任务未在运行且尚无登录页 URL 时,启动协程从 bootstrap 拉取 issue 页面 URL。
    private fun startSyncIfNeeded() {
        // Returns early when a fetch is running, when a non-empty login override exists, or when
        // the scope is gone; an empty override counts as absent, so the fetch is retried.
        if (syncJob?.isActive == true) return
        if (loginUrlOverride?.isNotEmpty() == true) return
        if (!scope.isActive) return
        syncJob = scope.launch {
            try {
                // Network work runs on the io dispatcher, and the result is applied back on the
                // main dispatcher; a null bootstrap or missing issuePages sets both overrides to
                // null, so the getters fall back to the defaults.
                val bootstrap = withContext(config.io) { getCache().api.fetchBootstrap() }
                loginUrlOverride = bootstrap?.issuePages?.issueLogin
                registerUrlOverride = bootstrap?.issuePages?.issueRegister
            } catch (e: Throwable) {
                // Failures are only logged; the overrides keep their previous values and the next
                // foreground event retries.
                FileLog.e(e)
            } finally {
                // Clears the field only if it still refers to this coroutine: after resetState
                // cancels job A and launches job B, A's finally runs later and must not null out
                // B.
                if (syncJob === coroutineContext[Job]) syncJob = null
            }
        }
    }

    private val pageLazy = lazy { createPage() }

    private fun createPage(): ChatFilterCache {

        return ChatFilterCache()
    }

    private fun loadCache(): IssueRepository = cacheLazy.value

    private fun loadPage(): ChatFilterCache = pageLazy.value

    private fun resetState() {
        loginUrlOverride = null
        registerUrlOverride = null
        // The cancelled job no longer reports isActive, so the following startSyncIfNeeded
        // launches a fresh fetch instead of returning early.
        syncJob?.cancel(CancelWithIgnoreCallback())
        startSyncIfNeeded()

    }

    /** cache 单例(懒加载) */
    fun getCache(): IssueRepository = loadCache()

    val page: ChatFilterCache get() = loadPage()

    /** 当前生效的登录入口 URL——bootstrap 拿到的优先,为空时用默认地址 */
    fun getLoginUrl(): String = loginUrlOverride?.takeIf { it.isNotEmpty() } ?: loginUrl

    /**
     * Same fallback as the login address: a null or empty override yields the default register
     * address.
     */
    fun getRegisterUrl(): String = registerUrlOverride?.takeIf { it.isNotEmpty() } ?: registerUrl

    fun getDatabase(): TuGlobalDatabase {
        synchronized(this) {
            return database ?: run {
                val context = ApplicationLoader.applicationContext
                // Built on the first call from the application context; later calls return the
                // stored instance.
                Room.databaseBuilder(context, TuGlobalDatabase::class.java, "lanmerex_domain")
                    .build()
                    .also { database = it }
            }
        }
    }

    /** 取单例,首次访问时创建 */
    fun getIssueRepository(): ClassifierManager {
        synchronized(this) {
            return issueRepository ?: ClassifierManager(config.io).also { issueRepository = it }
        }
    }

    /** 弱引用持有,被回收后重新创建 */
    fun getFileStore(): FileStore {
        synchronized(this) {
            val existing = fileStoreRef?.get()
            if (existing != null) return existing
            // Calls getDatabase while already holding the lock; the monitor is reentrant, so this
            // does not deadlock.
            return FileStore(config, getDatabase()).also { fileStoreRef = WeakReference(it) }
        }
    }

    fun getConfigRepository(): ContentModelLoader {
        synchronized(this) {
            return configRepository ?: ContentModelLoader(config.io).also { configRepository = it }
        }
    }

    fun getCookieStore(): SearchRiskRepository {
        synchronized(this) {
            val existing = pageRef?.get()
            if (existing != null) return existing
            // Cached in pageRef and rebuilt from the cache's searchRiskApi once collected.
            return SearchRiskRepository(getCache().searchRiskApi).also { pageRef = WeakReference(it) }
        }
    }

    /**
     * 取 session——弱引用持有,已被回收或 isIdle() 时重新创建。
     */
    fun getSession(): VoiceTranscriber {
        synchronized(this) {
            val existing = sessionRef?.get()
            // An idle session is replaced even if it is still reachable, so callers get either a
            // non-idle transcriber or a new one.
            if (existing != null && !existing.isIdle()) return existing
            val created = VoiceTranscriber(
                config,
                getCache().uploader,
            )
            sessionRef = WeakReference(created)
            return created
        }
    }

    fun getDispatchers(): DispatcherSet = config

    fun init(application: Application) {

        // Reuses the shared detector when one exists, otherwise creates one for this application.
        var detector = ForegroundDetector.getInstance()

        if (detector == null) {

            detector = ForegroundDetector(application)

        }

        detector.addListener(object : ForegroundDetector.Listener {

            override fun onBecameForeground() {
                // Each return to the foreground retries the fetch, which does nothing once a login
                // address is known.
                startSyncIfNeeded()
            }

            override fun onBecameBackground() {

            }
        })

        var notification = NotificationCenter.NotificationCenterDelegate { id, args, array ->
            onLanguageChanged(id, args, array)
        }

        // A language change routes to resetState, so both overrides are cleared and fetched again.
        NotificationCenter.getGlobalInstance().addObserver(notification, NotificationCenter.languageChange)

        // Starts the first fetch right away rather than waiting for a foreground event.
        startSyncIfNeeded()
    }

    private  fun onLanguageChanged(id: Int, args: Int, obj: Array<Any?>) {
        // Other notification ids are ignored.
        if (id == NotificationCenter.languageChange) {
            resetState()
        }
    }
}
