/*
 * Loads explore data for a screen, showing the disk cache first and then the network result, both
 * published through liveData on the main thread. Only one load job exists at a time: startLoad
 * returns early while job is set, and the completion handler clears it. loadState moves 0 → 1 on
 * start, 2 once cached data is shown, and back to 0 when the job ends. Successful remote data is
 * also written back to the local cache.
 */
package app.explore.viewmodel

import androidx.lifecycle.MutableLiveData
import app.explore.ExploreRepository
import com.lanmerex.config.ConfigHelper
import com.lanmerex.explore.bean.Explore
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog

internal class ExploreViewModel : AbstractLoader() {

    private val localRepo by lazy {
        ExploreRepository.localRepository()
    }

    private val remoteRepo by lazy {
        ExploreRepository.remoteRepository()
    }

    /**
     * SupervisorJob keeps the scope usable after a failed load, so later startLoad calls can
     * launch again.
     */
    private val scope = CoroutineScope(SupervisorJob())

    private var job: Job? = null

    private var loadState: Int = 0

    /**
     * Volatile because it is read and cleared inside the coroutine; clearing it on the first
     * attempt means the disk cache is read at most once per instance.
     */
    @Volatile
    private var shouldLoad: Boolean = true

    val liveData = MutableLiveData<Explore>()

    override fun hasJob(): Boolean {
        return job != null
    }

    var isStarted: Boolean = false
        private set

    fun isLoaded(): Boolean {
        return loadState == 2
    }

    fun cancelJob() {
        job?.cancel()
    }

    var listener: LoadListener? = null

    fun startLoad(builder: (() -> ConfigHelper.ConfigResult)? = null) {
        if (hasJob()){
            return
        }
        val action = builder?.invoke()
        isStarted = true
        // The cache is read only when nothing has been published yet.
        val value = liveData.value
        job = scope.launch(Dispatchers.Main + ConfigHelper.configContext(action) + CoroutineExceptionHandler { _, _ -> }) {
            val transData = ObjectRef<Explore?>()
            if (value == null && shouldLoad) {
                shouldLoad = false
                transData.element = localRepo.fetchExploreList()
            }
            // For example, on a first load with a cache file present, the cached Explore is shown
            // with loadState 2, and the remote result then replaces it.
            if (transData.element != null) {
                AndroidUtilities.runOnUIThread {
                    loadState = 2
                    liveData.value = transData.element
                }
            }
            // If this throws, the job fails and neither the cache write nor the update runs.
            val remoteData = remoteRepo.fetchExploreList()
            if (remoteData != null) {
                transData.element = remoteData
                // The cache write runs in its own scope, not as a child of job, so cancelJob does
                // not stop it.
                CoroutineScope(Dispatchers.Main).launch {
                    localRepo.markExploreRead(remoteData)
                }
                AndroidUtilities.runOnUIThread {
                    liveData.value = transData.element
                }
            }
        }
        // The handler posts to the UI thread and resets job so that a later startLoad can run.
        job!!.invokeOnCompletion {
            AndroidUtilities.runOnUIThread {
                loadState = 0
                job = null
                // Cancellation is not reported. A normal finish reaches onError with null,
                // reportable failures are logged and passed as null, and other failures are passed
                // as they are.
                if (it !is CancellationException) {
                    if (it != null && action?.tryHandle(it) == true) {
                        FileLog.e(it)
                        listener?.onError(null)
                    } else {
                        listener?.onError(it)
                    }
                }
            }
        }
        // Set after launch on the caller's thread, so the listener hears onStart once per launched
        // job.
        loadState = 1
        listener?.onStart()
    }

    /** Loads again (the page's retry when it has no categories), without a request setting. */
    fun reload() {
        startLoad()
    }
}
