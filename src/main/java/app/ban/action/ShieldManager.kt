/*
 * Keeps a user's shield plans and ad-filter settings in step between the remote ShieldApi and a
 * per-account cache file, running each operation as a coroutine started through CoroutineHost.
 * Network calls run on Dispatchers.IO, with the config context from getPlanConfig when one is
 * given, and results are handed back on NetworkProbeManager's stateAlias dispatcher. The job field
 * chains cache work so that launchRulesSave, resetPlanJob and loadRulesFromCache see it in
 * submission order. The launching methods report failure through an ErrorListener, while the
 * suspend methods catch errors themselves and return null or false, always rethrowing
 * cancellation.
 */
package app.ban.action

import android.app.Dialog
import android.util.AtomicFile
import app.bot.auth.AccountTag
import app.ids.NetworkProbeManager
import app.json.JsonHelper
import app.list.CoroutineHost
import app.ui2.ErrorListener
import app.ui2.LifecycleListener
import com.lanmerex.config.ConfigHelper
import com.lanmerex.config.UserConfig
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.shield.bean.AdFilterConfigResult
import com.lanmerex.shield.bean.EntitySt
import com.lanmerex.shield.bean.PlanResult
import com.lanmerex.shield.bean.RemoveRuleResult
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.bean.UpdateAdFilterRequest
import com.lanmerex.shield.bean.UpdateChangeRequest
import com.lanmerex.shield.bean.UpdateConfigRequest
import com.lanmerex.shield.bean.UpdateDialogsRequest
import com.lanmerex.shield.bean.UpdateWordRequest
import com.lanmerex.tlog.TLog
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.buffer
import okio.source
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref

class ShieldManager(val userConfig: UserConfig) : CoroutineHost() {
    /**
     * Tail of the chain of cache-file jobs; each new link joins the previous one before running,
     * and loadRulesFromCache waits on whichever link is current when its coroutine reaches the
     * join.
     */
    private var job: Job? = null

    override fun createValue(): ShieldApi = getCachedService(ShieldApi::class.java)
    private val cachedService get() = getValue2()
    private val shieldApi get() = cachedService as ShieldApi?
    fun getApiService(): Any? = getValue2()
    private fun getCacheFile(): File? = shieldDir
    private fun RulesResult.filterRulesResult() = correctPlans()
    private fun deliverShieldPlans(batchAction: (PlanResult) -> Unit, plans: List<ShieldPlan>) =
        plans.forEach { batchAction(PlanResult(it)) }

    companion object {
        fun getCacheFile(manager: ShieldManager): File? = manager.shieldDir
    }

    /**
     * 获取预案操作的配置，非当前选中账号时返回 null
     * @param dialog 可为 null
     */
    fun getPlanConfig(key: ConfigHelper.ConfigKey, dialog: Dialog? = null): ConfigHelper.ConfigResult? =
        if (userConfig.accountId == org.telegram.messenger.UserConfig.selectedAccount) ConfigHelper.getConfig(key, dialog = dialog) else null

    /**
     * config 与 cb 均为空时直接返回原错误回调，否则包装一层
     * @param cb 出错时先执行的自定义回调
     */
    fun withCallback(
        config: ConfigHelper.ConfigResult?, error: ErrorListener?, cb: Runnable? = null
    ): ErrorListener? = if (config == null && cb == null) error else object : ErrorListener {
        // Runs cb before forwarding, so the custom step happens even when error is null; config
        // only decides whether wrapping is needed and is not used inside the wrapper.
        override fun onError(e: Throwable) {
            cb?.run()
            error?.onError(e)
        }
    }

    // 追加一个等待上一个任务结束的任务
    fun resetPlanJob() {
        // The new job only waits for the old one, so later chained work such as a cache read
        // cannot start before a pending save finishes; it passes no lifecycle or error listener.
        val oldJob = job
        job = launch(null, null) { oldJob?.join() }
    }

    /**
     * 启动工作
     * @param handle 工作内容
     */
    fun launchPlanJob(
        config: ConfigHelper.ConfigResult?,
        lifecycle: LifecycleListener?,
        error: ErrorListener?,
        cb: Runnable? = null,
        handle: suspend CoroutineScope.() -> Unit
    ): Job = launch(lifecycle, withCallback(config, error, cb)) {
        // Adding the config context to IO lets handle read that config from its coroutine context;
        // anything thrown here reaches the listener built by withCallback.
        withContext(Dispatchers.IO + ConfigHelper.configContext(config)) {
            handle()
        }
    }

    // 去掉没有本地 id 的预案，并按本地 id 排序
    private fun RulesResult.correctPlans() {
        // Copies the list so the original list object is not mutated; a null list leaves the
        // result untouched.
        val plans = ArrayList(list ?: return)
        val iterator = plans.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().localId == null) {
                iterator.remove()
            }
        }
        // Example: local ids 3, null, 1 become 1, 3, because entries without a local id are
        // removed before sorting and cannot end up in the result.
        list = plans.sortedBy { it.localId }
    }

    /**
     * 读取本地预案
     * @param handler 在主线程收到结果，读取不到时为空结果
     * @param lifecycle 可以为空
     */
    fun loadRulesFromCache(
        handler: suspend (RulesResult) -> Unit, lifecycle: LifecycleListener?, error: ErrorListener?
    ) = launch(lifecycle, error) {
        // Starts as an empty result so the handler still receives something when the file is
        // missing, unreadable or parses to null.
        var result = RulesResult()
        try {
            // Waits for pending chained saves so the read sees the latest written content.
            job?.join()
            val file = shieldDir ?: return@launch
            // Reads through the same AtomicFile that launchRulesSave writes, so a read sees either
            // the old or the new full content; openRead throws when no file exists, which runs the
            // finally block and then reaches the error listener.
            AtomicFile(file).openRead().source().buffer().use { source ->
                val builder = StringBuilder()
                // Lines are joined without separators; for JSON that only drops whitespace between
                // tokens, because raw line breaks cannot appear inside strings.
                var line = source.readUtf8Line()
                while (line != null) {
                    builder.append(line)
                    line = source.readUtf8Line()
                }
                result = JsonHelper.fromJson(builder.toString(), RulesResult::class.java) ?: return@launch
            }
        } finally {
            // The finally block runs on every exit, including the early returns and exceptions, so
            // the handler is always called once with whatever result was reached.
            result.correctPlans()
            withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                handler(result)
            }
        }
    }

    /**
     * 重新拉取预案并同步
     * @param userId 用户id
     * @param pageSize 每页数量
     * @param handler 在主线程收到拉取结果
     * @param config 可为空
     * @param reconcile 处理拉取到的数据
     */
    fun launchRuleSync(
        userId: Long,
        pageSize: Int = 100,
        handler: suspend (RulesResult) -> Unit,
        lifecycle: LifecycleListener? = null,
        error: ErrorListener? = null,
        config: ConfigHelper.ConfigResult? = null,
        reconcile: suspend (RulesResult) -> Unit
    ): Job = launch(lifecycle, withCallback(config, error)) {
        // reconcile runs on IO before the handler sees the data; a missing service or null
        // response throws NoResultCallbackException, so the handler is skipped and the error path
        // is taken.
        val result = withContext(Dispatchers.IO + ConfigHelper.configContext(config)) {
            val service = cachedService as ShieldApi? ?: throw NoResultCallbackException()
            // Only one page of pageSize entries is requested; nothing here asks for further pages.
            val rules = service.getRules(JSONObject().put("user_id", userId).put("page_size", pageSize))
                ?: throw NoResultCallbackException()
            reconcile(rules)
            rules
        }
        withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
            handler(result)
        }
    }

    /**
     * 写入新的规则
     * @param rulesResult 写入的规则数据
     * @param lifecycle 生命周期
     * @param error 错误回调
     */
    fun launchRulesSave(
        rulesResult: RulesResult,
        lifecycle: LifecycleListener? = null,
        error: ErrorListener? = null
    ): Job? {
        val oldJob = job
        // Chains the write after the previous job so concurrent saves land in call order and the
        // last call wins.
        job = launch(lifecycle, error) {
            oldJob?.join()
            val file = shieldDir ?: return@launch
            val atomicFile = AtomicFile(file)
            // startWrite writes to a new file; finishWrite commits it in one step, and failWrite
            // drops the partial data before the IOException is rethrown to the error listener.
            val stream = atomicFile.startWrite()
            try {
                stream.write(JsonHelper.toJson(rulesResult).toByteArray())
                atomicFile.finishWrite(stream)
            } catch (e: IOException) {
                atomicFile.failWrite(stream)
                throw e
            }
        }
        return job
    }

    /**
     * 获取广告过滤配置，结果在主线程回调
     */
    fun fetchAdFilterConfig(userId: Long, onResult: (AdFilterConfigResult) -> Unit): Job {
        // No lifecycle or error listener is passed: every failure is only logged by exception
        // class name, and onResult is not called for it.
        return launch(null, null) {
            try {
                val config = (cachedService as ShieldApi?)
                    ?.getAdFilter(JSONObject(), AccountTag(this@ShieldManager.userConfig.accountId, userId))
                // A response without enabled is treated like no response.
                if (config == null || config.enabled == null) {
                    TLog.e("ShieldPlan", "Missing ad filter configuration")
                    return@launch
                }
                withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                    onResult(config)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                TLog.e("ShieldPlan", "Ad filter fetch failed: ${e::class.java.simpleName}")
            }
        }
    }


    /**
     * 提交新的用户屏蔽配置，防空
     */
    suspend fun updateAdFilter(userId: Long, request: UpdateAdFilterRequest?): AdFilterConfigResult? =
        withContext(Dispatchers.IO) {
            // Returns null for a missing service, a null response or any failure, so callers
            // cannot tell these cases apart.
            try {
                (cachedService as ShieldApi?)?.updateAdFilter(request, AccountTag(userConfig.accountId, userId))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                TLog.e("ShieldPlan", "Ad filter update failed: ${e::class.java.simpleName}")
                null
            }
        }

    /**
     * 更新全局配置，防空
     * @param dataCallback 出错时收到异常
     */
    suspend fun updateGlobalConfig(
        request: UpdateConfigRequest?, config: ConfigHelper.ConfigResult?, dataCallback: ((Exception) -> Unit)?
    ): Boolean = withContext(Dispatchers.IO + ConfigHelper.configContext(config)) {
        // True only when the response exists and success is exactly true; a null service or
        // response gives false without calling dataCallback, which runs only on an exception.
        try {
            (cachedService as ShieldApi?)?.updateConfig(request)?.success == true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            TLog.e("ShieldPlan", "Global shield update failed: ${e::class.java.simpleName}")
            dataCallback?.invoke(e)
            false
        }
    }

    /**
     * 创建新的预案
     * @param lifecycle 可以为空
     */
    fun createPlan(handler: (ShieldPlan) -> Unit, lifecycle: LifecycleListener?, error: ErrorListener?) {
        // The config is null for a non-selected account, in which case withCallback passes the
        // error listener through unchanged.
        launchPlanJob(getPlanConfig(ConfigHelper.ConfigKey.SHIELD_CREATE_PLAN), lifecycle, error) {
            val service = cachedService as ShieldApi? ?: throw NoResultCallbackException()
            val result = service.createRule()?.shieldPlan ?: throw NoResultCallbackException()
            withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                handler(result)
            }
        }
    }

    /**
     * 合并预案
     */
    fun mergeWords(
        words: List<String>,
        entitySt: EntitySt,
        handler: ((ShieldPlan) -> Unit)?,
        lifecycle: LifecycleListener?,
        error: ErrorListener?,
        dialog: Dialog?,
        cb: Runnable?
    ) {
        // cb runs before error on failure, whether or not a config was found.
        launchPlanJob(getPlanConfig(ConfigHelper.ConfigKey.SHIELD_MERGE_PLAN, dialog), lifecycle, error, cb) {
            val service = cachedService as ShieldApi? ?: throw NoResultCallbackException()
            // entitySt is serialised by JsonHelper and re-parsed so it is nested as a JSON object
            // rather than a string.
            val request = JSONObject()
                .put("words", JSONArray(words))
                .put("entity", JSONObject(JsonHelper.toJson(entitySt)))
            val result = service.mergeRule(request)?.shieldPlan ?: throw NoResultCallbackException()
            withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                handler?.invoke(result)
            }
        }
    }

    /**
     * 移除规则
     */
    fun removePlans(
        idxList: List<Int>, handler: ((RemoveRuleResult) -> Unit)?, lifecycle: LifecycleListener?, error: ErrorListener?
    ) {
        launchPlanJob(getPlanConfig(ConfigHelper.ConfigKey.SHIELD_REMOVE_PLAN), lifecycle, error) {
            val service = cachedService as ShieldApi? ?: throw NoResultCallbackException()
            // idxList carries the given indexes as they are; an empty list or duplicate entries
            // are sent unchanged.
            val result = service.removeRules(JSONObject().put("idxList", JSONArray(idxList)))
                ?: throw NoResultCallbackException()
            withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                handler?.invoke(result)
            }
        }
    }

    /**
     * 依次提交规则、关键词和会话的修改，每步提交前在主线程由 chooser 确认
     */
    suspend fun uploadRules(
        change: UpdateChangeRequest?,
        words: UpdateWordRequest?,
        entities: UpdateDialogsRequest?,
        chooser: (() -> Boolean)?,
        planAction: ((ShieldPlan) -> Unit)?,
        config: ConfigHelper.ConfigResult? = null,
        dataCallback: ((Exception) -> Unit)? = null
    ): ShieldPlan? {
        return withContext(Dispatchers.IO + ConfigHelper.configContext(config)) {
            try {
                // A missing service returns null without calling dataCallback.
                val service = cachedService as ShieldApi? ?: return@withContext null
                var plan: ShieldPlan? = null
                // Steps run in fixed order change, words, entities, each skipped when its request
                // is null; chooser is asked on the stateAlias dispatcher before each step, and a
                // null chooser counts as yes.
                if (change != null) {
                    if (!withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                            chooser?.invoke() ?: true
                        }) {
                        // Declining aborts with null even though earlier steps are already
                        // committed; e.g. with change and entities set, a no on the second
                        // question leaves the changed rule saved, planAction already told, and the
                        // return value null.
                        return@withContext null
                    }
                    // A null response also aborts the remaining steps and returns null.
                    val changed = service.updateRule(change)?.shieldPlan ?: return@withContext null
                    plan = changed
                    withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                        planAction?.invoke(changed)
                    }
                }

                if (words != null) {
                    if (!withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                            chooser?.invoke() ?: true
                        }) {
                        return@withContext null
                    }
                    val changed = service.updateWords(words)?.shieldPlan ?: return@withContext null
                    plan = changed
                    withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                        planAction?.invoke(changed)
                    }
                }

                if (entities != null) {
                    if (!withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                            chooser?.invoke() ?: true
                        }) {
                        return@withContext null
                    }
                    val changed = service.updateEntities(entities)?.shieldPlan ?: return@withContext null
                    plan = changed
                    withContext(NetworkProbeManager.instance.stateAlias.dispatcher) {
                        planAction?.invoke(changed)
                    }
                }
                // The plan from the last step that ran, or null when all three requests were null.
                plan
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                TLog.e("ShieldPlan", "Rule upload failed: ${e::class.java.simpleName}")
                dataCallback?.invoke(e)
                null
            }
        }
    }

    /**
     * 修改预案的关键词
     */
    fun updateWords(
        param: UpdateWordRequest, callback: (PlanResult) -> Unit, lifecycle: LifecycleListener? = null, error: ErrorListener? = null
    ) {
        // Unlike the other plan operations, this uses no plan config and no withCallback wrapper.
        launch(lifecycle, error) {
            val service = cachedService as ShieldApi? ?: throw NoResultCallbackException()
            val result = service.updateWords(param) ?: throw NoResultCallbackException()
            // The callback is started as a child coroutine on the dispatcher instead of awaited
            // with withContext; it still belongs to this job, so cancelling the job can stop it.
            launch(NetworkProbeManager.instance.stateAlias.dispatcher) {
                callback(result)
            }
        }
    }

    private val shieldDir: File?
        get() {
            // Per-account path named shield under the account's cache directory; null when that
            // directory is unavailable, and both the read and the save then return without
            // touching any file.
            val cacheDir = org.telegram.messenger.UserConfig.getInstance(userConfig.accountId).fileCacheDir ?: return null
            return File(cacheDir, "shield")
        }

    /**
     * Remote calls made through cachedService; every result is nullable and callers treat null as
     * failure, either by throwing NoResultCallbackException or by returning null or false. The
     * ad-filter calls also take an AccountTag built from the account id and user id.
     */
    interface ShieldApi {
        @retrofit2.http.POST("/maskword/get_rules")
        suspend fun getRules(@retrofit2.http.Body data: JSONObject): RulesResult?

        @retrofit2.http.POST("/maskword/create_rule")
        suspend fun createRule(): PlanResult?

        @retrofit2.http.POST("/maskword/merge_rule")
        suspend fun mergeRule(@retrofit2.http.Body data: JSONObject): PlanResult?

        @retrofit2.http.POST("/maskword/update_rule")
        suspend fun updateRule(@retrofit2.http.Body data: UpdateChangeRequest): PlanResult?

        @retrofit2.http.POST("/maskword/update_words")
        suspend fun updateWords(@retrofit2.http.Body data: UpdateWordRequest): PlanResult?

        @retrofit2.http.POST("/maskword/update_entities")
        suspend fun updateEntities(@retrofit2.http.Body data: UpdateDialogsRequest): PlanResult?

        @retrofit2.http.POST("/maskword/remove_rules")
        suspend fun removeRules(@retrofit2.http.Body data: JSONObject): RemoveRuleResult?

        @retrofit2.http.POST("/user/update_config")
        suspend fun updateConfig(@retrofit2.http.Body data: UpdateConfigRequest?): SuccessResult?

        @retrofit2.http.POST("/maskword/get_adfilter")
        suspend fun getAdFilter(@retrofit2.http.Body data: JSONObject, @retrofit2.http.Tag user: AccountTag): AdFilterConfigResult?

        @retrofit2.http.POST("/maskword/update_adfilter")
        suspend fun updateAdFilter(
            @retrofit2.http.Body data: UpdateAdFilterRequest?, @retrofit2.http.Tag user: AccountTag
        ): AdFilterConfigResult?
    }

    /*
     * Holds small helper classes that each capture their arguments and run the work later through a
     * suspend invoke. Most pass a captured list, plan or config result to a callback. Others run a
     * callback inside the config's coroutine context, route errors through an optional config result,
     * delete the cache file once a job finishes, and fetch a merged plan before calling back on a
     * dispatcher.
     */

    class ListCallbackLambda<T>(private val callback: ((List<T?>) -> Unit)?, private val list: List<T?>) {
        /**
         * A null callback makes this a no-op, and the list is passed as captured.
         */
        suspend fun invoke(): Unit {
            callback?.invoke(list)
        }
    }

    class LocalIdComparator : Comparator<ShieldPlan> {
        override fun compare(p0: ShieldPlan, p1: ShieldPlan): Int {
            // Sorts ascending by localId: for localIds 3 and 1 the result is positive, so the plan
            // with 1 comes first.
            return compareValues(p0.localId, p1.localId)
        }
    }

    class PlanNotifyLambda(private val callback: (ShieldPlan) -> Unit, private val plan: ShieldPlan) {
        suspend fun invoke(): Unit {
            callback.invoke(plan)
        }
    }

    class ConfigQueryLambda(private val configResult: ConfigHelper.ConfigResult, private val callback: suspend CoroutineScope.() -> Unit) {
        // The callback runs with the caller's scope, inside the config's coroutine context.
        suspend fun invoke(scope: CoroutineScope): Unit {
            withContext(ConfigHelper.getCoroutineContext(configResult)) {
                callback.invoke(scope)
            }
        }
    }

    class ErrorCallbackWrapper(
            private val runnable: Runnable?,
            private val configResult: ConfigHelper.ConfigResult?,
            private val listener: ErrorListener?
    ) : ErrorListener {

        override fun onError(error: Throwable) {
            // The runnable always runs first, before the error reaches any listener.
            runnable?.run()

            if (configResult == null) {
                listener?.onError(error)
            } else {
                // With a config result, the error goes to handleError with a lambda that forwards
                // it to the listener.
                configResult.handleError(error) { notifyError(listener, error) }
            }
        }

        companion object {
            fun notifyError(listener: ErrorListener?, throwable: Throwable) {
                listener?.onError(throwable)
            }
        }
    }

    class DeleteCacheFileLambda(private val job: Job?, private val shieldManager: ShieldManager) {
        suspend fun invoke(): Unit {
            // Waiting on the job means the file is not deleted while that job still runs; a null
            // job deletes at once.
            job?.join()
            val file = getCacheFile(shieldManager)
            // A null file means there is nothing to delete.
            if (file != null) {
                AtomicFile(file).delete()
            }
        }
    }

    class FetchPlanLambda(
            private val maskWords: List<String>,
            private val entity: EntitySt,
            private val shieldManager: ShieldManager,
            private val callback: ((ShieldPlan) -> Unit)?
    ) {
        suspend fun invoke(): Unit {
            val jsonObj = JSONObject()
            jsonObj.put("words", JSONArray(maskWords))
            jsonObj.put("entity", JSONObject(JsonHelper.toJson(entity)))

            val result = shieldManager.getApiService() as ShieldApi?
            val plan = result?.mergeRule(jsonObj)?.shieldPlan ?: throw NoResultCallbackException()

            // The callback runs on the dispatcher from the network probe's current state, not on
            // the caller's context.
            withContext(NetworkProbeManager.getInstance().getStateAlias().getDispatcher(), {
                callback?.invoke(plan)
            })
        }
    }

    class ShieldConfigLambda(
            private val callback: (AdFilterConfigResult) -> Unit,
            private val result: AdFilterConfigResult
    ) {
        suspend fun invoke(): Unit {
            // The result reaches the callback exactly as it was captured.
            callback.invoke(result)
        }
    }

    /*
     * Removes and fetches shield rules through shieldApi, then passes the results to caller callbacks
     * on the NetworkProbeManager dispatcher. When loading, the fetch runs inside a context built from
     * a ConfigResult, and filterRulesResult runs on the result. The result then goes on only if the
     * caller's suspend filter accepts it. A missing api or a null response becomes a
     * NoResultCallbackException instead of a null result. Caching waits for an optional job and then
     * writes the rules as JSON through AtomicFile.
     */

    @Throws(NoResultCallbackException::class)
    private suspend fun removeRulesAndNotify(idxList: List<*>, batchAction: (PlanResult) -> Unit) {
        val params = JSONObject().apply { put("idxList", idxList) }
        // A null shieldApi and a null response both throw here, as does a null plan list on the
        // next line.
        val result = shieldApi?.removeRules(params) ?: throw NoResultCallbackException()
        val shieldPlan = result.shieldPlanList ?: throw NoResultCallbackException()
        // Plans are delivered on the probe dispatcher rather than on the caller's context.
        withContext(NetworkProbeManager.instance.dispatcher) {
            deliverShieldPlans(batchAction, shieldPlan)
        }
    }

    @Throws(NoResultCallbackException::class)
    private suspend fun loadRules(
        fromId: Long, limit: Int, config: ConfigHelper.ConfigResult,
        filter: suspend (RulesResult) -> Boolean,
        onLoad: (RulesResult, Boolean) -> Unit
    ) {
        val params = JSONObject().apply {
            put("fromId", fromId)
            put("limit", limit)
        }

        // Only the fetch runs under the config-derived context.
        val rule = withContext(ConfigHelper.createContext(config)) {
            fetchRules(params)
        }

        rule.filterRulesResult()


        withContext(NetworkProbeManager.instance.dispatcher) {
            applyRules(filter, rule, onLoad)
        }
    }

    private suspend fun applyRules(
        filter: suspend (RulesResult) -> Boolean,
        result: RulesResult,
        onApply: (RulesResult, Boolean) -> Unit
    ) {
        // A rejected result is dropped without any callback. An accepted one is flagged false,
        // while notifyCallback passes true.
        if (filter(result)) {
            onApply(result, false)
        }
    }

    @Throws(NoResultCallbackException::class)
    private suspend fun fetchRules(params: JSONObject): RulesResult {
        val api = shieldApi ?: throw NoResultCallbackException()
        return api.getRules(params) ?: throw NoResultCallbackException()
    }

    private suspend fun notifyCallback(
        callback: (RulesResult, Boolean) -> Unit,
        result: Ref.ObjectRef<RulesResult>
    ) = callback(result.element, true)

    @Throws(IOException::class)
    private suspend fun writeRuleCache(job: Job?, rule: RulesResult) {
        // Wait for a pending job before touching the cache file
        job?.join()

        // A missing cache location fails before any file is opened.
        val file = getCacheFile() ?: throw IOException("Rule cache directory unavailable")
        val atomicFile = AtomicFile(file)
        val content = JsonHelper.toJsonString(rule).toByteArray()

        val stream = atomicFile.startWrite()
        try {
            stream.write(content)
            atomicFile.finishWrite(stream)
        } catch (error: Exception) {
            atomicFile.failWrite(stream)
            TLog.e("ShieldPlan", "Rule cache write failed: ${error.javaClass.simpleName}")
            throw error
        }
    }

    private fun deliverPlan(batchAction: (PlanResult) -> Unit, plan: PlanResult) = batchAction(plan)

    private fun <T> invokeCallback(callback: () -> T) = callback()
}
