/*
 * Talks to a server's mask-word rule endpoints and keeps a local JSON copy of the rule list for
 * one account. Each public call runs its work through launchRequest with the caller's loading and
 * error listeners, calls a ShieldApi method obtained from getApi, and hands the parsed reply to a
 * callback on IssueManager's dispatcher. A null API or a missing reply field is turned into a
 * NoResultCallbackException thrown inside the request block, and in that case the callback is not
 * called. Rule lists from the network and from the cache file both pass through
 * removePlansWithoutLocalId before a handler sees them, and saveRules writes the same file that
 * loadRules reads.
 */
package app.shield.maskword

import app.json.JsonHelper
import app.users.AbstractCachedLoader
import app.dialogsync.IssueManager
import com.lanmerex.config.UserConfig
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.shield.bean.EntitySt
import com.lanmerex.shield.bean.PlanResult
import com.lanmerex.shield.bean.RemoveRuleResult
import com.lanmerex.shield.bean.RulesResult
import com.lanmerex.shield.bean.ShieldPlan
import com.lanmerex.shield.bean.UpdateChangeRequest
import com.lanmerex.shield.bean.UpdateConfigRequest
import com.lanmerex.shield.bean.UpdateDialogsRequest
import com.lanmerex.shield.bean.UpdateWordRequest
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.LoadingListener
import com.lanmerex.widget.NoResultCallbackException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONObject
import retrofit2.http.Body
import retrofit2.http.POST
import java.io.File

/**
 * The account id in userConfig selects which account's cache directory holds the saved rules.
 */
class ShieldRuleManager(
    private val userConfig: UserConfig
) : AbstractCachedLoader<ShieldRuleManager.ShieldApi>() {

    override fun createApi(): ShieldApi? {
        return createService(ShieldApi::class.java)
    }

    /**
     * Changes the given result in place: plans whose localId is null are dropped and the rest are
     * sorted ascending by localId, so plans with localIds 3, null and 1 come out as 1 then 3. A
     * null list is left as it is.
     */
    private fun removePlansWithoutLocalId(result: RulesResult) {
        val list = result.list ?: return

        // Filtering a fresh ArrayList leaves the list object the result already held untouched.
        val copy = ArrayList(list).apply {
            removeIf { it.localId == null }
        }
        result.list = copy.sortedBy { it.localId }
    }

    /**
     * Returns null when the account has no file cache directory; callers read and write the
     * returned path as a single file, not as a folder.
     */
    private fun getShieldDir(): File? {
        val fileCacheDir = org.telegram.messenger.UserConfig.getInstance(userConfig.accountId).getFileCacheDir() ?: return null
        return File(fileCacheDir, "shield")
    }

    fun createRule(
        handler: (ShieldPlan) -> Unit,
        loadingListener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        // A missing API, a missing reply or a reply without shieldPlan all end in the throw below;
        // runBlocking returns Unit, so a handler call never triggers it.
        launchRequest(loadingListener, errorListener) {
            getApi()?.createRule()?.shieldPlan?.let {
                // runBlocking makes the request block wait until the handler has finished on the
                // dispatcher.
                runBlocking(IssueManager.instance.dispatcher) {
                    handler(it)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    fun mergeRule(
        words: List<String>,
        entitySt: EntitySt,
        result: ((ShieldPlan) -> Unit)?,
        loadingListener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        launchRequest(loadingListener, errorListener) {
            // The request body carries the words under "maskwords" and the entity under
            // "entityInfo".
            val ruleParams = JSONObject().apply {
                put("maskwords", words)
                put("entityInfo", entitySt)
            }
            getApi()?.mergeRule(ruleParams)?.shieldPlan?.let {
                runBlocking(IssueManager.instance.dispatcher) {
                    result?.invoke(it)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    fun removeRules(
        idxList: List<Any>,
        result: ((List<ShieldPlan>) -> Unit)?,
        loadingListener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        launchRequest(loadingListener, errorListener) {
            val removeParams = JSONObject().apply {
                put("idxList", idxList)
            }
            // The reply is read through shieldPlanList, so a null list counts as no result.
            getApi()?.removeRules(removeParams)?.shieldPlanList?.let {
                runBlocking(IssueManager.instance.dispatcher) {
                    result?.invoke(it)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    /**
     * Pages through rules starting at fromIndex, 100 per request unless pageSize says otherwise.
     */
    fun fetchRules(
        fromIndex: Long,
        pageSize: Int = 100,
        handler: (RulesResult, Boolean) -> Unit,
        loadingListener: LoadingListener? = null,
        errorListener: ErrorListener? = null
    ) {
        launchRequest(loadingListener, errorListener) {
            val fetchParams = JSONObject().apply {
                put("fromId", fromIndex)
                put("limit", pageSize)
            }
            getApi()?.getRules(fetchParams)?.let {
                removePlansWithoutLocalId(it)
                runBlocking(IssueManager.instance.dispatcher) {
                    // The flag is false here and true in loadRules, so the handler can tell a
                    // network page from the cached copy.
                    handler(it, false)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    fun loadRules(
        handler: (RulesResult, Boolean) -> Unit,
        loadingListener: LoadingListener?,
        errorListener: ErrorListener?
    ): Job {
        return launchRequest(loadingListener, errorListener) {
            // Holds a read or parse failure so that it is rethrown only after the handler has run.
            var loadErrorInWork: Throwable? = null
            val rulesResult = try {
                // A null cache directory makes this throw, which the catch turns into an empty
                // result plus a stored error.
                getShieldDir()!!.source().buffer().use { reader ->
                    val builder = StringBuilder()
                    var line: String? = reader.readUtf8Line()
                    while (line != null) {
                        // Lines are appended without separators, so every line break in the file
                        // is dropped before parsing.
                        builder.append(line)
                        line = reader.readUtf8Line()
                    }
                    JsonHelper.parseObject(builder.toString(), RulesResult::class.java) ?: RulesResult()
                }
            } catch (error: Throwable) {
                // Any Throwable, such as a missing file or bad JSON, gives the handler an empty
                // RulesResult.
                loadErrorInWork = error
                RulesResult()
            }

            // The handler always gets the cached rules (or an empty result) before a read error is rethrown.
            removePlansWithoutLocalId(rulesResult)

            runBlocking(IssueManager.instance.dispatcher) {
                handler(rulesResult, true)
            }

            // The request still ends with the stored failure, after the handler has already
            // received the fallback result.
            loadErrorInWork?.let { throw it }
        }
    }

    fun saveRules(
        rulesResult: RulesResult,
        loadingListener: LoadingListener? = null,
        errorListener: ErrorListener? = null
    ): Job {
        return launchRequest(loadingListener, errorListener) {
            // Without a cache directory the save is skipped silently and no error is thrown.
            val shieldDir = getShieldDir() ?: return@launchRequest
            // The file is created when missing; if createNewFile returns false nothing is written,
            // otherwise the sink replaces any earlier content with the new JSON.
            if (shieldDir.exists() || shieldDir.createNewFile()) {
                shieldDir.sink().buffer().use { writer ->
                    writer.writeUtf8(JsonHelper.toJSONString(rulesResult))
                }
            }
        }
    }

    fun updateEntities(
        param: UpdateDialogsRequest,
        callback: (PlanResult) -> Unit,
        loadingListener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        launchRequest(loadingListener, errorListener) {
            getApi()?.updateEntities(param)?.let {
                // launch starts the callback as a separate coroutine on the dispatcher, so unlike
                // the runBlocking calls above this block does not wait for it; launch returns a
                // Job, so the throw below fires only when the API or the reply is null.
                launch(IssueManager.instance.dispatcher) {
                    callback(it)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    fun updateRule(
        param: UpdateChangeRequest,
        callback: (PlanResult) -> Unit,
        loadingListener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        launchRequest(loadingListener, errorListener) {
            getApi()?.updateRule(param)?.let {
                launch(IssueManager.instance.dispatcher) {
                    callback(it)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    fun updateWords(
        param: UpdateWordRequest,
        callback: (PlanResult) -> Unit,
        loadingListener: LoadingListener? = null,
        errorListener: ErrorListener? = null
    ) {
        launchRequest(loadingListener, errorListener) {
            getApi()?.updateWords(param)?.let {
                launch(IssueManager.instance.dispatcher) {
                    callback(it)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    fun updateConfig(
        param: UpdateConfigRequest,
        callback: (SuccessResult) -> Unit,
        loadingListener: LoadingListener?,
        errorListener: ErrorListener?
    ) {
        launchRequest(loadingListener, errorListener) {
            getApi()?.updateConfig(param)?.let {
                launch(IssueManager.instance.dispatcher) {
                    callback(it)
                }
            } ?: throw NoResultCallbackException()
        }
    }

    /**
     * Retrofit interface built by createApi; each endpoint is a suspending POST whose reply is
     * read as the named result type.
     */
    interface ShieldApi {
        @POST("/maskword/update_rule")
        suspend fun updateRule(@Body body: UpdateChangeRequest): PlanResult

        @POST("/maskword/remove_rules")
        suspend fun removeRules(@Body body: JSONObject): RemoveRuleResult

        @POST("/user/update_config")
        suspend fun updateConfig(@Body body: UpdateConfigRequest): SuccessResult

        /**
         * Creating a rule sends no body; the reply supplies the new plan.
         */
        @POST("/maskword/create_rule")
        suspend fun createRule(): PlanResult

        @POST("/maskword/update_words")
        suspend fun updateWords(@Body body: UpdateWordRequest): PlanResult

        @POST("/maskword/update_entities")
        suspend fun updateEntities(@Body body: UpdateDialogsRequest): PlanResult

        @POST("/maskword/get_rules")
        suspend fun getRules(@Body body: JSONObject): RulesResult

        @POST("/maskword/merge_rule")
        suspend fun mergeRule(@Body body: JSONObject): PlanResult
    }

}
