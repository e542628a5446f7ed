/*
 * Runs one search session: it builds a paged request from the current query and category, launches
 * it on an I/O coroutine, and on the main dispatcher merges each returned category's items into a
 * sectioned adapter attached to a composite adapter. Only one search job is tracked at a time, in
 * activeJob. A new first-page search cancels the running job with CancelWithIgnoreCallback, so
 * that job's end callback is skipped; a load-more call is dropped while a job runs.
 * launchSearchWith runs the start callback before the work, and on completion it sends errors and
 * end notifications back on the main thread. updateQuery resets paging and starts a fresh search
 * whenever the query or global flag changes.
 */
package app.search.state

import androidx.recyclerview.widget.RecyclerView
import dispatch.DispatcherSet
import app.list.CompositeAdapter
import section.Section
import section.SectionAdapter
import app.net.await.CallAwait
import app.net.await.ErrorProvider
import app.net.await.successBody
import app.search.api.SearchApi
import app.ui2.ErrorDispatcher
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import app.ui2.ProcessListenerList
import com.lanmerex.TmExApp.adapter.DomainContext
import com.lanmerex.TmExApp.maze.CancelWithIgnoreCallback
import com.lanmerex.label_manage.CommonResponse
import com.lanmerex.explore.bean.ExploreSearchRequest
import com.lanmerex.explore.bean.SearchCategoryResponse
import com.lanmerex.explore.bean.SessionSt
import com.lanmerex.tlog.TLog
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import org.telegram.messenger.FileLog
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

/**
 * Holds the mutable state and operational logic for a single search session.
 *
 * Responsible for:
 * - Managing the search [adapterData] ([SectionAdapter]) and its attached
 *   [sessionStore] ([CompositeAdapter]) backing the list UI
 * - Executing API requests via [searchFallbackApi]
 * - Inserting fetched results into [adapterData] in sorted category order via
 *   [categoryComparator], reusing the embedded [insertObserver]
 * - Tracking pagination ([nextCursor], [needsRefresh], [pageSize])
 * - Process lifecycle ([processListener]) and error delivery ([errorListener])
 * - Lifecycle: [reset], [copy]
 */
class SearchSession(
    searchCategory: String,
    private val searchFallbackApi: SearchApi,
    private val dispatchers: DispatcherSet,
) {


    /**
     * Supervisor scope for search jobs and their completion callbacks, so a failing child does not
     * cancel its siblings; reset cancels only the active job, never this scope.
     */
    private val ioScope = CoroutineScope(SupervisorJob())
    /**
     * Default context for launchSearch: the I/O dispatcher plus a handler that only logs uncaught
     * exceptions through FileLog.
     */
    private val sessionContext = dispatchers.io + SearchExceptionHandler(CoroutineExceptionHandler, this)

    /**
     * Current search text; a null or empty value makes search clear or keep results without
     * sending any request.
     */
    @JvmField
    var query: String? = null
    val searchCategory: String = searchCategory
    /**
     * Paging cursor sent with each request and replaced by the response's next value; updateQuery
     * and reset set it back to 0.
     */
    @JvmField
    var nextCursor: Int = 0
    @JvmField
    var pageSize: Int = DEFAULT_PAGE_SIZE
    /**
     * Set from updateQuery's global-search flag and sent as the third request argument; whether a
     * job is running is derived from activeJob instead.
     */
    @JvmField
    var isSearching: Boolean = false
    /**
     * Set true when a first-page search starts, and false when a load-more search starts or any
     * error arrives.
     */
    @JvmField
    var hasMore: Boolean = true
    /**
     * Set true by updateQuery and reset, false after an empty-query first search, and otherwise
     * copied from the response's hasMore; refreshIfStale pages forward only while it is true.
     */
    @JvmField
    var needsRefresh: Boolean = true

    /**
     * Separate scope used only by requestSessionUpdate; reset and cancelActiveJob do not touch it.
     */
    val scope: CoroutineScope = CoroutineScope(dispatchers.io)
    @JvmField
    val adapterData: SectionAdapter = SectionAdapter()
    val sessionStore: CompositeAdapter = CompositeAdapter()
    @JvmField
    val processListener: ProcessListenerList = ProcessListenerList()
    @JvmField
    val errorListener: ErrorDispatcher = ErrorDispatcher()

    /**
     * Only an exact "all" makes new sections carry their category name as a label.
     */
    private val isAllCategory = searchCategory == "all"

    // Orders sections by their category index
    private val categoryComparator = Comparator<Int> { a, b -> compareCategoryIndex(a, b) }

    // Section index for each category name
    private val categoryIndex: MutableMap<String, Int> = HashMap<String, Int>().apply {
        // Fixed indexes for the known categories. search appends unknown categories at the current
        // map size, so the first new one gets 4 and the next gets 5, which keeps them after the
        // fixed ones in sorted order.
        put("all", 0)
        put("channel", 1)
        put("group", 2)
        put("bot", 3)
    }
    /**
     * One visitor reused for every insert in search: its pending fields are set just before
     * visitItemById and cleared whenever a section is visited, so it must only be used from one
     * thread.
     */
    private val insertObserver = PendingInsert()
    private var activeJob: Job? = null

    init {
        adapterData.attach(sessionStore)
    }

    /**
     * Plain ascending order of section indexes, e.g. compare(1, 3) returns -1, placing channel
     * before bot.
     */
    private fun compareCategoryIndex(a: Int, b: Int): Int = when {
        a == b -> 0
        a > b -> 1
        else -> -1
    }

    /**
     * True only for the four fixed indexes 0..3; categories appended at run time fall outside this
     * range.
     */
    fun isValidCategory(categoryIndex: Int): Boolean {
        return categoryIndex in 0..3
    }

    fun logError(throwable: Throwable) {
        FileLog.e(throwable)
    }

    // Cancellations with CancelWithIgnoreCallback skip onEnd; other errors reach errorListener first
    private fun handleSearchError(
        errorListener: ErrorListener?,
        lifecycleListener: LifecycleListener?,
        e: Throwable?
    ) {
        // invokeOnCompletion may run on any thread, so the listener work is posted to the main
        // dispatcher on ioScope.
        ioScope.launch(dispatchers.mainImmediate) {
            // A null cause means normal completion and runs onEnd. A plain cancellation runs onEnd
            // without onError. A CancelWithIgnoreCallback cancellation suppresses onEnd. Any other
            // failure calls onError and then onEnd.
            val ignoreEnd = if (e == null) {
                false
            } else if (e is CancellationException) {
                e is CancelWithIgnoreCallback
            } else {
                errorListener?.onError(e)
                false
            }
            if (!ignoreEnd) {
                lifecycleListener?.onEnd()
            }
        }
    }

    /**
     * Appends the pending items to an existing section; every visited section is cast to
     * SearchSessionList, so adapterData must hold only that type.
     */
    private class PendingInsert : SectionAdapter.Visitor {
        var pendingType: Int = 0
        var pendingItems: List<SessionSt>? = null

        override fun visit(section: Section, observer: RecyclerView.AdapterDataObserver): Boolean {
            return applyPendingInsert(section as SearchSessionList, observer)
        }

        private fun applyPendingInsert(node: SearchSessionList, observer: RecyclerView.AdapterDataObserver): Boolean {
            var inserted = false
            val items = pendingItems
            // Only pendingType 1 inserts. The range starts at the section's previous ownCount:
            // with 5 existing items and 3 new ones, the observer is told of an insert at 5 with
            // count 3.
            if (pendingType == 1 && items != null) {
                val start = node.ownCount
                node.addSessionStates(items)
                observer.onItemRangeInserted(start, items.size)
                inserted = true
            }
            // Pending data is cleared after every visit, whether or not anything was inserted, so
            // the same list is never applied twice.
            pendingType = 0
            pendingItems = null
            return inserted
        }
    }

    /**
     * Registered under the CoroutineExceptionHandler key, so coroutines launched with
     * sessionContext find it as their exception handler.
     */
    private class SearchExceptionHandler(
        key: CoroutineContext.Key<*>,
        private val searchSession: SearchSession
    ) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            searchSession.logError(exception)
        }
    }

    /**
     * Stops any in-flight search and returns the session to its initial state.
     */
    fun reset() {
        // Cancelling with the ignore marker skips the old job's onEnd; hasMore and pageSize keep
        // their values.
        cancelActiveJob(true)
        query = null
        isSearching = false
        nextCursor = 0
        needsRefresh = true
        adapterData.clear()
    }

    fun cancelJob(job: Job) {
        job.cancel()
    }

    fun addProcessListener(processListener: LifecycleListener) {
        this.processListener.addListener(processListener)
    }

    fun cancelActiveJob(withIgnore: Boolean) {
        // activeJob is cleared at once, so getSearchStatus reports idle even before the cancelled
        // job finishes.
        activeJob?.let { job ->
            if (withIgnore) {
                cancelWithIgnore(job)
            } else {
                cancelJob(job)
            }
            activeJob = null
        }
    }

    fun cancelWithIgnore(job: Job) {
        job.cancel(CancelWithIgnoreCallback())
    }

    fun createChildAdapter(context: DomainContext): CompositeAdapter.ChildAdapter {
        return sessionStore.createChildAdapter(context)
    }

    /**
     * Creates a copy of this session's query, paging state and sections.
     */
    fun copy(): SearchSession {
        // The copy gets its own adapters, scopes and listener lists; hasMore, activeJob and
        // registered listeners are not carried over.
        val copy = SearchSession(searchCategory, searchFallbackApi, dispatchers)
        copy.query = query
        copy.isSearching = isSearching
        copy.nextCursor = nextCursor
        copy.pageSize = pageSize
        copy.needsRefresh = needsRefresh
        copy.categoryIndex.putAll(categoryIndex)

        // The same SearchSessionList instances are added to the copy, so both sessions share
        // section contents.
        val iterator = adapterData.sectionIterator()
        while (iterator.hasNext()) {
            val section = iterator.next() as SearchSessionList
            copy.adapterData.addSection(section)
        }

        return copy
    }

    fun launchSearch(
        lifecycleListener: LifecycleListener?,
        errorListener: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit,
    ): Job {
        return launchSearchOn(sessionContext, lifecycleListener, errorListener, call)
    }

    fun launchSearchOn(
        context: CoroutineContext,
        lifecycleListener: LifecycleListener?,
        errorListener: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit,
    ): Job {
        // The start callback is run on the main dispatcher.
        return launchSearchWith(context, dispatchers.main, lifecycleListener, errorListener, call)
    }

    fun launchSearchWith(
        context: CoroutineContext,
        contextOfStart: CoroutineContext,
        lifecycleListener: LifecycleListener?,
        errorListener: ErrorListener?,
        call: suspend CoroutineScope.() -> Unit,
    ): Job {
        // onStart runs on contextOfStart and finishes before call begins; search relies on this
        // order to build its request in onStart.
        val job = ioScope.launch(context) {
            withContext(contextOfStart) {
                lifecycleListener?.onStart()
            }
            call()
        }
        // Without any listener, no completion handler is attached, and failures reach only the
        // context's exception handler.
        if (lifecycleListener != null || errorListener != null) {
            job.invokeOnCompletion { throwable ->
                handleSearchError(errorListener, lifecycleListener, throwable)
            }
        }
        return job
    }

    fun getNodeAt(index: Int): Any = adapterData[index]

    fun requestSessionUpdate(sessionName: String) {
        // Sent on scope and not tracked; the outcome is only logged, and a null call, or a failed
        // result that is not an ErrorProvider, logs nothing.
        scope.launch {
            val request = JSONObject()
            request.put("linkname", sessionName)
            request.put("updateStat", -2)
            val call = searchFallbackApi.sessionUpdate(request)
            val result = call?.let { CallAwait.awaitCall(it) }
            val response = result?.successBody() as? CommonResponse
            if (response?.success == true) {
                TLog.d("SearchRepository", "requestSessionUpdate: success")
            } else if (result is ErrorProvider) {
                TLog.d("SearchRepository", "requestSessionUpdate:${result.error}")
            }
        }
    }

    /**
     * Status comes only from activeJob, which onEnd and cancelActiveJob set back to null.
     */
    fun getSearchStatus(): Int = if (activeJob == null) STATUS_IDLE else STATUS_SEARCHING

    fun getNodeCount(): Int = adapterData.size

    fun isStale(): Boolean = !needsRefresh

    fun refreshIfStale() {
        // Loads the next page only while needsRefresh is true.
        if (needsRefresh) search(true)
    }

    fun removeProcessListener(processListener: LifecycleListener) {
        this.processListener.removeListener(processListener)
    }

    fun search(isLoadMore: Boolean) {
        // A running search blocks load-more calls. A new first-page search cancels the running
        // one, and that job's onEnd is suppressed.
        if (getSearchStatus() != STATUS_IDLE) {
            if (isLoadMore) return
            activeJob?.let(::cancelWithIgnore)
            activeJob = null
        }

        val queryLength = query?.length ?: 0
        // An empty or null query never reaches the network. Listeners still get a start/end pair,
        // and a first-page call also clears the list and stops further paging.
        if (queryLength == 0) {
            processListener.onStart()
            if (!isLoadMore) {
                adapterData.clear()
                needsRefresh = false
            }
            processListener.onEnd()
            return
        }

        // Filled inside onStart before call runs, which is why the search body can assert it is
        // non-null.
        var params: ExploreSearchRequest? = null

        // A first-page search clears the existing sections before the request; load-more keeps
        // them so new items are appended.
        if (!isLoadMore) {
            adapterData.clear()
        }

        // onEnd sets activeJob back to null when the job completes; for an ignore-marked
        // cancellation, the canceller has already cleared it.
        activeJob = launchSearch(
            lifecycleListener = object : LifecycleListener {
                override fun onStart() {
                    hasMore = !isLoadMore

                    // Captures query, category, flag, cursor and page size when the job starts, so
                    // values changed before the coroutine starts are included.
                    params = ExploreSearchRequest(
                        query ?: "",
                        searchCategory,
                        isSearching,
                        nextCursor,
                        pageSize
                    )
                    processListener.onStart()
                }

                override fun onEnd() {
                    if (activeJob?.isActive != true) {
                        activeJob = null
                    }
                    processListener.onEnd()
                }
            },
            errorListener = object : ErrorListener {
                override fun onError(error: Throwable) {
                    // An error stops further paging by clearing hasMore before being forwarded to
                    // the session's own error dispatcher.
                    hasMore = false
                    this@SearchSession.errorListener.onError(error)
                }
            }
        ) {
            val response: SearchCategoryResponse = searchFallbackApi.search(params!!)
            // Results are applied on the main dispatcher, so the adapter and the shared
            // insertObserver are touched from one thread.
            withContext(dispatchers.main) {

                val result = response.sessions
                needsRefresh = response.hasMore
                this@SearchSession.nextCursor = response.next
                if (result != null) {
                    for (item in result) {
                        // Categories with a null or empty list are skipped, so no empty section is
                        // ever created.
                        if (item.sessionList.isNullOrEmpty()) continue
                        var sectionIndex = categoryIndex[item.category] ?: -1

                        insertObserver.pendingType = 1
                        insertObserver.pendingItems = item.sessionList

                        // When no existing section takes the items, a new section is built; an
                        // unknown category is first registered at the next free index.
                        if (!adapterData.visitItemById(sectionIndex, insertObserver)) {
                            val targetIndex = if (sectionIndex == -1) {
                                sectionIndex = categoryIndex.size
                                categoryIndex[item.category] = sectionIndex
                                sectionIndex
                            } else {
                                sectionIndex
                            }
                            val sectionList = SearchSessionList(
                                targetIndex,
                                if (isAllCategory) item.category else null
                            ).apply {
                                addSessionStates(item.sessionList)
                            }

                            // Placed by ascending index, e.g. a group section (2) lands between
                            // channel (1) and bot (3).
                            adapterData.insertSorted(null, sectionList, categoryComparator)
                        }
                    }
                }
            }
        }
    }

    fun updateQuery(query: String?, isGlobalSearch: Boolean) {
        // An unchanged query and flag do nothing, so repeated calls with the same text do not
        // restart the search.
        if (this.query != query || isSearching != isGlobalSearch) {
            this.query = query
            this.isSearching = isGlobalSearch
            nextCursor = 0
            needsRefresh = true
            search(false)
        }
    }

    companion object {
        private const val DEFAULT_PAGE_SIZE = 20
        /**
         * Returned by getSearchStatus: 0 when no job is tracked, -1 while one is.
         */
        private const val STATUS_IDLE = 0
        private const val STATUS_SEARCHING = -1
    }
}
