/*
 * Lazily opens one shared TelegramContentClassifier, lends it to callers and closes it once nobody
 * is using it. withClassifier calls loadClassifier, which opens or reuses the instance under the
 * mutex and counts one more user. It then runs the block on the worker dispatcher, and
 * releaseClassifier removes the user and either schedules an idle close or closes at once. Failed
 * opens and failed runs start an exponential cooldown, and new opens return null until it ends.
 * chunk separately splits an index range into parallel pieces, throttled by a semaphore shared
 * across instances.
 */
package app.search2

import com.galvoto.telegramclassifier.TelegramContentClassifier
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock
import org.telegram.messenger.ApplicationLoader

class ClassifierCache(private val workerDispatcher: CoroutineDispatcher) {
    val version = "1.6.0:3:39059474dc4dba72faa4e8a20a29d851db4e761541c82a5d45616dce9e11c155"
    private val scope = CoroutineScope(SupervisorJob()+workerDispatcher)
    private val mutex = Mutex()
    private var classifier: TelegramContentClassifier?=null
    private var backoffStep = 0
    private var expiresAt = 0L
    /**
     * Number of callers currently holding the classifier; the idle close only acts when it is
     * zero.
     */
    private var successCount = 0
    /**
     * Bumped on every open and close so a scheduled idle close can tell whether the instance it
     * captured was replaced.
     */
    private var generation = 0L
    /**
     * Set after a run fails; while true, loadClassifier returns null and the last release closes
     * the classifier with a cooldown.
     */
    private var loading = false
    private var disabled = false
    private var job: Job?=null
    /**
     * Returns null when disabled, after a failed run, or while cooling down with no open instance;
     * otherwise it reuses or opens the classifier and counts a user. Any pending idle close is
     * cancelled first because a new user is arriving.
     */
    private suspend fun loadClassifier(): TelegramContentClassifier?{
        mutex.withLock{
            if(disabled) return null
            job?.cancel()
            job = null
            if(loading) return null
            val coolingDown = System.currentTimeMillis()<expiresAt
            val needOpen = classifier==null
            if(needOpen&&coolingDown) return null
            val current:TelegramContentClassifier = if(needOpen){
                // The mutex stays held across model installation and opening, so concurrent
                // callers wait instead of opening a second instance.
                val result = withContext(workerDispatcher){
                    try{
                        val context = ApplicationLoader.applicationContext
                        val modelFile = ModelInstaller.installModel(context!!,workerDispatcher)
                        val loaded = TelegramContentClassifier.createClassifier(context,modelFile.absolutePath)
                        if(loaded!=null){
                            classifier = loaded
                            loading = false
                            backoffStep = 0
                            expiresAt = 0L
                            generation += 1L
                            return@withContext loaded
                        }
                    }catch(e:Throwable){
                        if(e is CancellationException) throw e
                    }
                    // Exponential backoff before the next open attempt: 1s, 2s, 4s ... capped at 30s
                    backoffStep = min(backoffStep+1,6)
                    val backoffDelay = min(1000L shl (backoffStep-1),30_000L)
                    expiresAt = System.currentTimeMillis()+backoffDelay
                    null
                } ?: return null
                result
            } else classifier!!
            successCount += 1
            return current
        }
    }
    private fun closeClassifier(startCooldown:Boolean){
        job?.cancel()
        job = null
        classifier?.close()
        classifier = null
        loading = false
        generation += 1L
        // The idle close passes false, leaving expiresAt alone so the next open can start at once.
        if(startCooldown){
            backoffStep = min(backoffStep+1,6)
            val backoffDelay = min(1000L shl (backoffStep-1),30_000L)
            expiresAt = System.currentTimeMillis()+backoffDelay
        }
    }
    // Closes the classifier after 3 minutes without users, unless it was replaced meanwhile
    private fun launchIdleTask(loaded:TelegramContentClassifier){
        job?.cancel()
        val batchGeneration = generation
        job = scope.launch{
            delay(180_000L)
            mutex.withLock{
                if(successCount==0&&classifier===loaded&&generation==batchGeneration) closeClassifier(startCooldown = false)
            }
        }
    }
    private suspend fun releaseClassifier(loaded:TelegramContentClassifier){
        mutex.withLock{
            // max keeps the count at zero or above even if releases outnumber loads.
            successCount = max(0,successCount-1)
            if(successCount>0) return
            // Normally the last user schedules an idle close; after a failed run or when disabled
            // it closes right away, with a cooldown only for the failure case.
            if(!loading&&!disabled){
                launchIdleTask(loaded)
            }else if(classifier===loaded){
                closeClassifier(startCooldown = loading&&!disabled)
            }
        }
    }

    suspend fun <T> withClassifier(block:suspend (TelegramContentClassifier)->T):T?{
        // NonCancellable lets an open that has started finish under the mutex even if the caller
        // is cancelled.
        val loaded = withContext(NonCancellable){
            loadClassifier()
        }?:return null
        try {
            return withContext(workerDispatcher){ block(loaded) }
        }catch(e:Throwable){
            if(e is CancellationException) throw e
            // A failed run marks the classifier so it is closed with a cooldown on release
            withContext(NonCancellable){
                mutex.withLock{
                    loading = true
                }
            }
            return null
        }finally {
            // Release runs even on cancellation, so every counted user is uncounted.
            withContext(NonCancellable){
                releaseClassifier(loaded)
            }
        }
    }
    // Splits [0, total) into up to 6 ranges and runs block on each range in parallel
    suspend fun <T>chunk(total:Int,block:suspend(Int,Int)->T):List<GalvoToRange<T>>{
        require(total>0)
        // Totals under 16 run as one range; otherwise there are up to six ranges, fewer on
        // machines with fewer cores.
        val count = if(total<16) 1 else min(Runtime.getRuntime().availableProcessors(),min(6,total))
        // Integer division spreads the remainder: total 100 with 6 ranges gives bounds 0, 16, 33,
        // 50, 66, 83, 100, contiguous and non-overlapping.
        val ranges = List(count){i->i*total/count until (i+1)*total/count}
        return coroutineScope{ ranges.map{range->
            async{
                // Each range holds a permit while it runs, so at most six blocks run at once
                // across all callers.
                retryPolicy.acquire()
                try{
                    val from = range.first
                    // to is exclusive, matching the until bounds above.
                    val to = range.last+1
                    GalvoToRange(from,to,block(from,to))
                }finally{retryPolicy.release()}
            }
        }.awaitAll() }
    }
    // Shared across all instances to limit concurrent chunk work
    companion object{val retryPolicy = Semaphore(6)}
}
