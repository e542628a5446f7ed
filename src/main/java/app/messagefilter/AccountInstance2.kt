/*
 * Holds one lazily built set of per-account services, keyed by account id, and keeps them in step
 * with whether that account is the foreground one. The companion hands out a single instance per
 * id. Construction registers a foreground listener and resumes at once if the account is already
 * current. Each getter builds its service on first use and, in the foreground, puts it straight
 * into the state resumeSafe would set. safeRelease tears everything down and nulls the fields, so
 * later getters build fresh services.
 */
package app.messagefilter

import com.lanmerex.config.UserConfig
import com.lanmerex.maze.UserInForegroundHelp

import java.lang.ref.WeakReference

import app.cache.ConcurrentItemCache
import app.cache.FilterStore
import app.cache.ItemCache
import app.cache.MsgPromptApi

import app.evravio.forward.EvravioForwardManager

import app.bot.session.ContentModelLoader
import app.bot.session.DefaultConfig
import app.bot.session.CyvoVanSessionManager
import app.bot.session.SearchResultSink
import app.search2.DialogFolderTracker as SessionHelper

import app.cyvovan.SearchEntryManager
import app.cyvovan.SearchEntryRepository

import app.ids.NetworkProbeManager as IssueManager

import org.telegram.messenger.AndroidUtilities
import org.telegram.ui.Components.ForegroundDetector

class AccountInstance2(
    val accountId: Int
) {
    /**
     * Activated on resume and deactivated on pause and on release.
     */
    private val stateStore = NetworkStateTracker(accountId)

    /**
     * Guards only dataStore; the other lazy fields are read and written without it.
     */
    private val lock = Any()

    companion object InstanceFactory {
        // There are ten slots, so getInstance and peekInstance need accountId in 0..9; any other
        // id throws ArrayIndexOutOfBoundsException.
        private val instances = arrayOfNulls<AccountInstance2>(10)

        private fun pauseInstance(accountInstance: AccountInstance2) {
            accountInstance.safePause()
        }

        private fun setInForeground(accountInstance: AccountInstance2, value: Boolean) {
            accountInstance.inForeground = value
        }

        private fun resumeInstance(accountInstance: AccountInstance2) {
            accountInstance.resumeSafe()
        }

        private fun initOnUiThread(accountInstance: AccountInstance2) {
            accountInstance.getRecentTracker()
        }

        fun getInstance(accountId: Int): AccountInstance2 {
            // Reads the slot without locking, then checks again under the class lock, so two
            // threads racing for the same id end up sharing one instance.
            return instances[accountId] ?: synchronized(AccountInstance2::class.java) {
                instances[accountId] ?: AccountInstance2(accountId).also {
                    instances[accountId] = it
                }
            }
        }

        // Returns null until getInstance has been called for this id, and never creates anything.
        fun peekInstance(accountId: Int): AccountInstance2? {
            return instances[accountId]
        }
    }

    private var sessionHelper: SessionHelper? = null
    private var cache: ConcurrentItemCache? = null
    private var recentTracker: EvravioForwardManager? = null
    private var player: SearchEntryManager? = null
    private var musicService: CyvoVanSessionManager? = null
    private var dataStore: MessageShieldService? = null
    private var weakStore: WeakReference<FilterStore>? = null

    private var inForeground = false

    init {
        val foregroundDetector = UserInForegroundHelp
        foregroundDetector.addListener(object : ForegroundDetector.Listener {
            override fun onBecameForeground() {
                // The listener hears app-wide foreground changes, so each instance acts only while
                // it is the current account.
                if (accountId == UserInForegroundHelp.currentAccount) {
                    setInForeground(this@AccountInstance2, true)
                    resumeInstance(this@AccountInstance2)
                }
            }

            override fun onBecameBackground() {
                if (accountId == UserInForegroundHelp.currentAccount) {
                    setInForeground(this@AccountInstance2, false)
                    pauseInstance(this@AccountInstance2)
                }
            }
        })

        // Covers an account that is already current when created, since no foreground event will
        // arrive for it.
        if (foregroundDetector.currentAccount == accountId) {
            inForeground = true
            resumeSafe()
        }

        // Posted rather than run inline, so the forward manager is first built on the UI thread.
        AndroidUtilities.runOnUIThread {
            initOnUiThread(this@AccountInstance2)
        }
    }


    fun getCache(): ItemCache {
        return cache ?: ConcurrentItemCache().also { cache = it }
    }

    fun safeRelease() {
        cache?.clear()
        cache = null

        recentTracker?.release()
        recentTracker = null

        player?.reset()
        player = null

        musicService?.close()
        musicService = null

        sessionHelper?.clearAll()
        sessionHelper = null

        // Reads the old value and clears the field under the lock, then stops it outside the lock;
        // also returns its receiver, so if dataStore held S, S.stop() runs after the field is
        // already null.
        synchronized(lock) {
            dataStore.also {
                dataStore = null
            }
        }?.stop()

        stateStore.deactivate()
        weakStore = null
    }

    private fun resumeSafe() {
        stateStore.activate()
        recentTracker?.enableBulletins()
        player?.endEdit()
        musicService?.pause()
    }

    /**
     * Also drops the filter store reference, so the next getFilterStore builds a new FilterStore.
     */
    private fun safePause() {
        stateStore.deactivate()
        recentTracker?.disableBulletins()
        player?.beginEdit()
        musicService?.resume()
        weakStore = null
    }

    fun getSessionHelper(): SessionHelper {
        return sessionHelper ?: SessionHelper(accountId).also { sessionHelper = it }
    }

    fun getDataStore(): MessageShieldService {
        // start() runs on every call, on both a new and an existing service, outside the lock.
        return synchronized(lock) {
            dataStore ?: MessageShieldService(
                accountId,
                UserConfig.getInstance(accountId).shieldMessageUpdateManager,
                ContentModelLoader(IssueManager.getIssueConfig().getConfig()),
                IssueManager.getIssueConfig().getConfig()
            ).also { dataStore = it }
        }.also { it.start() }
    }

    fun getRecentTracker(): EvravioForwardManager {
        return recentTracker ?: EvravioForwardManager(accountId)
            .also {
                // A tracker built while in the foreground missed the resumeSafe call, so it gets
                // the same state here.
                if (inForeground) {
                    it.enableBulletins()
                }
                recentTracker = it
            }
    }

    fun getPlayer(): SearchEntryManager {
        return player ?: SearchEntryManager(
            SearchEntryRepository(
                accountId,
                false,
                IssueManager.getCache().getEntryCache(),
                IssueManager.getIssueConfig()
            ), 
            IssueManager.getIssueConfig()
        )
            .also {
                if (inForeground) {
                    it.endEdit()
                }
                player = it
            }
    }

    internal fun getMusicService(): CyvoVanSessionManager {
        // Building this service also builds the player through getPlayer; the fallback factory
        // makes a new DefaultConfig each time it is invoked.
        return musicService ?: CyvoVanSessionManager(
            accountId = accountId,
            cyvoVanManageService = getPlayer(),
            searchEntitiesApi = IssueManager.getCache().getSessionCache(),
            fallbackAdapterFactory = { getDefaultConfig() },
            dispatchers = IssueManager.getIssueConfig()
        )
            .also {
                if (inForeground) {
                    it.pause()
                }
                musicService = it
            }
    }

    private fun getDefaultConfig(): SearchResultSink {
        return DefaultConfig(IssueManager.getCache().getResultCache(), IssueManager.getIssueConfig())
    }

    fun getFilterStore(): MsgPromptApi {
        // The store is held weakly, so once it is collected or dropped by a pause, the next call
        // returns a fresh one.
        return (weakStore?.get() ?: FilterStore().also { weakStore = WeakReference(it) })
    }

}
