/*
 * Loads an Explore value into LiveData, first from a local server when nothing is cached yet, then
 * from a remote server whose result is also written back locally. loadData starts one IO coroutine
 * at a time, and currentJob serves as the busy flag until the completion handler clears it on the
 * UI thread. currentLoading is 1 while loading, 2 after local data is posted, and 0 once the job
 * ends.
 */
package com.lanmerex.explore.repository

import androidx.lifecycle.MutableLiveData
import com.lanmerex.explore.bean.Explore
import com.lanmerex.explore.server.ExploreServer
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities

class ExploreRepository : BaseRepository() {
    private var currentJob: Job? = null

    internal var currentLoading: Int = 0


    private var _loaded: Boolean = false
    val loaded: Boolean
        get() = _loaded

    var loadingListener: LoadingListener? = null

    internal val localServer: ExploreServer by lazy { ExploreServer.createLocalServer() }

    internal val remoteServer: ExploreServer by lazy { ExploreServer.createRemoteServer() }

    private val coroutineScope = CoroutineScope(SupervisorJob())

    @Volatile
    internal var needLoadLocal = true

    val data = MutableLiveData<Explore>()


    fun loadData() {
        if (isLoading()) {
            return
        }
        _loaded = true
        val cached = data.value
        // The current LiveData value is read here on the calling thread, before the coroutine
        // starts.
        currentJob = coroutineScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, _ ->
            // do nothing
        }) {
            var explore: Explore? = null
            if (cached == null && needLoadLocal) {
                // The flag is cleared before the request, so a failing or empty local read is not
                // retried by later loads.
                needLoadLocal = false
                explore = localServer.requestExplore()
            }
            if (explore != null) {
                AndroidUtilities.runOnUIThread {
                    currentLoading = 2
                    data.value = explore
                }
            }
            remoteServer.requestExplore()?.let { result ->
                explore = result
                // The upload runs in its own scope, so cancel() does not stop it.
                CoroutineScope(Dispatchers.IO).launch {
                    localServer.uploadExplore(result)
                }
                AndroidUtilities.runOnUIThread {
                    data.value = explore
                }
            }
        }
        currentJob!!.invokeOnCompletion {
            AndroidUtilities.runOnUIThread {
                currentLoading = 0
                currentJob = null
                // The throwable is null on success; a cancelled load skips onEnd.
                if (it !is CancellationException) {
                    loadingListener?.onEnd(it)
                }
            }
        }
        currentLoading = 1
        loadingListener?.onStart()
    }

    fun isLoading(): Boolean {
        return currentJob != null
    }

    fun isFinishLoadedCache(): Boolean {
        // The value is 2 only during a load whose local result has been posted.
        return currentLoading == 2
    }

    fun cancel() {
        currentJob?.cancel()
    }
}
