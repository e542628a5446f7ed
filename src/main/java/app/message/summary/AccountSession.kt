/*
 * Lazily builds and caches one set of per-account helpers and switches them between foreground and
 * background behaviour. A foreground listener registered in the constructor, plus an initial
 * check, decides whether this account is the foreground one. onForeground and onBackground touch
 * only helpers that already exist, and each getter applies the current mode when it first builds
 * its helper. releaseAll cleans up and nulls every holder, so the next getter call builds a fresh
 * one. Instances come from a fixed ten-slot table keyed by account id.
 */
package app.message.summary

import app.cache.MapPageCache
import app.cache.MsgPromptSource
import app.cache.MsgSummaryProvider
import app.cache.PageCache
import app.ids.NetworkProbeManager
import app.evravio.forward.EvravioForwardManager
import app.cyvovan.SearchEntryManager as SearchEntryController
import app.cyvovan.SearchEntryRepository as SearchEntryManager
import app.messagefilter.MessageShieldService
import app.search2.DialogFolderTracker
import app.search2.ReportSink
import app.bot.session.CyvoVanSessionManager as CyvoVanSessionManager2
import app.bot.session.ContentModelLoader
import app.bot.session.DefaultConfig
import app.search2.SearchSessionRepository
import com.lanmerex.config.UserConfig
import com.lanmerex.maze.UserInForegroundHelp
import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.Components.ForegroundDetector
import java.lang.ref.WeakReference

/**
 * The constructor is private, so instances are created only through forAccount.
 */
class AccountSession private constructor(
    val accountId: Int,
) {

    /**
     * This is never replaced: it is activated and deactivated with the foreground state and
     * deactivated again by releaseAll.
     */
    private val queue = NetworkStateDomain(accountId)

    private var pagesHolder: EvravioForwardManager? = null

    private var cacheHolder: SearchEntryController? = null

    private var clientHolder: DialogFolderTracker? = null

    private var adsHelper: MapPageCache? = null

    private var tasks: CyvoVanSessionManager2? = null

    /**
     * Held weakly, so the provider can be collected and getWebHelper may return a new instance on
     * a later call.
     */
    private var helperRef: WeakReference<MsgSummaryProvider>? = null

    private var session: MessageShieldService? = null

    /**
     * Guards only the session field; the other holders are read and written without it.
     */
    private val lock = Any()

    var isForeground: Boolean = false


    /**
     * Each callback compares the foreground account at event time with this account and ignores
     * events for any other account.
     */
    init {
        val userForegroundHelp = UserInForegroundHelp
        userForegroundHelp.addListener(object : ForegroundDetector.Listener {
            override fun onBecameBackground() {
                val foregroundAccount = UserInForegroundHelp.getForegroundAccount()
                val mAccountId = accountId
                if (mAccountId == foregroundAccount) {
                    isForeground = false
                    onBackground()
                }
            }

            override fun onBecameForeground() {
                val foregroundAccount = UserInForegroundHelp.getForegroundAccount()
                val mAccountId = accountId
                if (mAccountId == foregroundAccount) {
                    isForeground = true
                    onForeground()
                }
            }
        })

        // The starting state is read directly, so a session created while its account is already
        // in the foreground starts active without waiting for a listener callback.
        var isForeground = userForegroundHelp.getForegroundAccount() == accountId
        this.isForeground = isForeground
        if (isForeground) {
            onForeground()
        }

        // The forward manager is built later on the UI thread, and it enables bulletins only if
        // isForeground is true when that runnable runs.
        AndroidUtilities.runOnUIThread(Runnable {
            getPagesHolder()
        })
    }

    fun getAdsHelper(): PageCache {
        var helper = adsHelper
        if (helper == null) {
            helper = MapPageCache()
            adsHelper = helper
        }
        return helper
    }

    /**
     * Each helper is cleaned up and then nulled, so any getter called afterwards builds a new one
     * instead of returning a released instance.
     */
    fun releaseAll() {
        adsHelper?.clear()
        adsHelper = null

        pagesHolder?.release()
        pagesHolder = null

        cacheHolder?.reset()
        cacheHolder = null

        tasks?.close()
        tasks = null

        clientHolder?.clearAll()
        clientHolder = null

        // The session is swapped out under the lock and stopObserving runs after the lock is
        // released, so the lock is never held during that call.
        synchronized(lock) {
            val s = session
            session = null
            s
        }?.stop()
        queue.deactivate()
        helperRef = null
    }

    /**
     * Only construction is locked. startObserving is called on every getSession call, outside the
     * lock, including when the instance already existed.
     */
    fun getSession(): MessageShieldService {
        val svc = synchronized(lock) {
            var s = session
            if (s == null) {
                val network = NetworkProbeManager.getInstance()
                s = MessageShieldService(
                    accountId,
                    UserConfig.getInstance(accountId).shieldMessageUpdateManager,
                    ContentModelLoader(network.stateAlias.stateStore),
                    network.stateAlias.stateStore,
                )
                session = s
            }

            s
        }

        svc.start()
        return svc
    }

    fun getPagesHolder(): EvravioForwardManager {
        var mgr = pagesHolder
        if (mgr == null) {
            mgr = EvravioForwardManager(accountId)
            // A holder built while in the foreground adopts that mode here, because onForeground
            // only reaches holders that already exist.
            if (isForeground) {
                mgr.enableBulletins()
            }
            pagesHolder = mgr
        }
        return mgr
    }

    fun getCacheHolder(): SearchEntryController {
        var childCreator = cacheHolder
        if (childCreator == null) {
            val networkManager = NetworkProbeManager.getInstance()
            childCreator = SearchEntryController(
                SearchEntryManager(
                    accountId,
                    false,
                    networkManager.configSource.entryConfig,
                    networkManager.stateAlias
                ),
                networkManager.stateAlias
            )
            if (isForeground) {
                childCreator.endEdit()
            }
            cacheHolder = childCreator
        }
        return childCreator
    }

    fun getWebHelper(): MsgPromptSource {
        var helper = helperRef?.get()
        if (helper == null) {
            helper = MsgSummaryProvider()
            helperRef = WeakReference(helper)
        }

        return helper
    }

    fun getClientHolder(): DialogFolderTracker {
        var h = clientHolder
        if (h == null) {
            h = DialogFolderTracker(accountId)
            clientHolder = h
        }
        return h
    }

    /**
     * Building this also builds the cache holder through getCacheHolder. The factory lambda
     * creates a new runner through createTaskRunner each time it is invoked.
     */
    internal fun getTasks(): CyvoVanSessionManager2 {
        var m = tasks
        if (m == null) {
            val networkManager: NetworkProbeManager = NetworkProbeManager.getInstance()
            m = CyvoVanSessionManager2(
                accountId,
                getCacheHolder(),
                networkManager.configSource.botApi,
                fallbackAdapterFactory = { DefaultConfig(networkManager.configSource.searchFallbackApi, networkManager.stateAlias) },
                dispatchers = networkManager.stateAlias
            )
            if (isForeground) {
                m.pause()
            }
            tasks = m
        }

        return m
    }

    /**
     * Holders that are still null are skipped; they receive the current mode when first created.
     */
    fun onForeground() {
        queue.activate()
        pagesHolder?.enableBulletins()
        cacheHolder?.endEdit()
        tasks?.pause()
    }

    /**
     * Clearing helperRef means the next getWebHelper call always builds a new provider.
     */
    fun onBackground() {
        queue.deactivate()
        pagesHolder?.disableBulletins()
        cacheHolder?.beginEdit()
        tasks?.resume()
        helperRef = null
    }

    /** The account's AI-analysis requests, one per chat (MessageAnalyzeFragment interrupts a chat's). */
    val defaultNetworkClient = RequestClient()

    companion object {
        /**
         * Indexed directly by accountId, so only ids 0 to 9 have a slot.
         */
        private val sessions: Array<AccountSession?> = arrayOfNulls<AccountSession>(10)

        /**
         * An accountId outside 0..9 throws ArrayIndexOutOfBoundsException. The slot is read once
         * without locking and read again under the class lock, so callers that race to create the
         * same slot get one instance.
         */
        fun forAccount(accountId: Int): AccountSession {
            var session = sessions[accountId]
            if (session == null) {
                synchronized(AccountSession::class.java) {
                    session = sessions[accountId]
                    if (session == null) {
                        session = AccountSession(accountId)
                        sessions[accountId] = session
                    }
                }
            }
            // The !! is needed because session is a local var that was assigned inside the block;
            // on this path it is always non-null.
            return session!!
        }

        /**
         * Never creates a session. Nothing here clears a slot, so after releaseAll the same
         * instance is still returned.
         */
        fun peekAccount(accountId: Int): AccountSession? {
            val session = sessions[accountId]
            return session
        }

        fun createTaskRunner(): ReportSink {
            val networkManager = NetworkProbeManager.getInstance()
            return SearchSessionRepository(
                networkManager.configSource.searchApi,
                networkManager.stateAlias
            )
        }
    }

}
