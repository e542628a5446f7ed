/*
 * Runs the shield-rule and user-config network requests on a background dispatcher and delivers
 * their results back on the main thread. Each public method hands a suspend block to doCall, which
 * calls the start listener, launches the block in a shared scope and then reports errors and
 * completion on the UI thread. Blocks call the Retrofit Port interface and turn a null response
 * body into NoResultCallback. requestConfig saves the fetched rules into userConfig instead of
 * returning them.
 */
package com.lanmerex.shield.business

import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.config.UserConfig
import com.lanmerex.mydisk.bean.SuccessResult
import com.lanmerex.shield.bean.PlanResult
import com.lanmerex.shield.bean.UpdateChangeRequest
import com.lanmerex.shield.bean.UpdateConfigRequest
import com.lanmerex.shield.bean.UpdateDialogsRequest
import com.lanmerex.shield.bean.UpdateWordRequest
import com.lanmerex.widget.ErrorListener
import com.lanmerex.widget.NoResultCallback
import com.lanmerex.widget.ProcessListener
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.FileLog
import org.telegram.ui.Schedules
import retrofit2.http.Body
import retrofit2.http.POST

class RemoteShieldPlanService(val userConfig: UserConfig) : BaseRepository() {

    /**
     * The SupervisorJob lets one failed request fail alone without cancelling the scope, so later
     * calls can still launch.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob())
    /**
     * Requests run on the ioWorker dispatcher, and any exception that escapes a request is logged
     * by the handler.
     */
    private val context: CoroutineContext =
        Schedules.ioWorker.asCoroutineDispatcher() + CoroutineExceptionHandler { _, e ->
            FileLog.e(e)
        }
    /**
     * The Port proxy is built once per service instance and shared by all requests.
     */
    private val serverInstance: Port = getService(Port::class.java)

    fun updateToggleChange(
        param: UpdateConfigRequest,
        callback: (SuccessResult) -> Unit,
        startListener: ProcessListener?,
        errorListener: ErrorListener?,
    ) {
        doCall(startListener, errorListener) {
            // A null body becomes NoResultCallback, which fails the job and reaches errorListener
            // through doCall's completion handler.
            val result = serverInstance.updateConfig(param) ?: throw NoResultCallback()
            // Launched as a child of the request coroutine, so the job completes only after the
            // callback has run, and onEnd comes after it.
            launch(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    fun updateWords(
        param: UpdateWordRequest,
        callback: (PlanResult) -> Unit,
        startListener: ProcessListener? = null,
        errorListener: ErrorListener? = null,
    ) {
        doCall(startListener, errorListener) {
            val result = serverInstance.updateWords(param) ?: throw NoResultCallback()
            launch(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    fun updateDialogs(
        param: UpdateDialogsRequest,
        callback: (PlanResult) -> Unit,
        startListener: ProcessListener?,
        errorListener: ErrorListener?,
    ) {
        doCall(startListener, errorListener) {
            val result = serverInstance.updateDialogs(param) ?: throw NoResultCallback()
            launch(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    fun updateToggle(
        param: UpdateChangeRequest,
        callback: (PlanResult) -> Unit,
        startListener: ProcessListener?,
        errorListener: ErrorListener?,
    ) {
        doCall(startListener, errorListener) {
            val result = serverInstance.updateToggle(param) ?: throw NoResultCallback()
            launch(Dispatchers.Main) {
                callback(result)
            }
        }
    }

    fun requestConfig(
        startListener: ProcessListener?,
        errorListener: ErrorListener?,
    ) {
        doCall(startListener, errorListener) {
            val config = serverInstance.requestShieldConfig() ?: throw NoResultCallback()
            // Reads the current shieldSt on the main thread and blocks this IO worker until that
            // read finishes.
            val now = runBlocking(Dispatchers.Main) {
                userConfig.shieldSt
            }
            // Hands over the fetched rules, the value read on the main thread and the request's
            // own coroutine scope.
            userConfig.updateShieldConfig(config, now, this)
        }
    }

    private fun doCall(
        startListener: ProcessListener?,
        errorListener: ErrorListener?,
        function: suspend CoroutineScope.() -> Unit,
    ) {
        // Uses the shared IO context with the logging handler.
        doCall(context, startListener, errorListener, function)
    }

    private fun doCall(
        context: CoroutineContext,
        startListener: ProcessListener?,
        errorListener: ErrorListener?,
        function: suspend CoroutineScope.() -> Unit,
    ) {
        // Called right away on the caller's thread, before the request starts.
        startListener?.onStart()
        val job = coroutineScope.launch(context = context) {
            function()
        }

        // With no listeners there is nothing to report, so no completion handler is registered.
        if (startListener != null || errorListener != null) {
            // 指定了EndListener或ErrorListener那么等待完成进行调用
            job.invokeOnCompletion { cause ->
                AndroidUtilities.runOnUIThread {
                    // Cancellation is not reported as an error. For example, a NoResultCallback
                    // failure calls onError first and then onEnd, while a cancelled job calls only
                    // onEnd.
                    if (errorListener != null && cause != null && cause !is CancellationException) {
                        errorListener.onError(cause)
                    }
                    startListener?.onEnd()
                }
            }
        }
    }

    /**
     * Retrofit endpoints. Each is a suspend POST whose nullable result is checked by the caller.
     */
    interface Port {

        @POST("/maskword/get_rules")
        suspend fun requestShieldConfig(): UserConfig.ShieldSt?

        @POST("/maskword/update_rule")
        suspend fun updateToggle(@Body param: UpdateChangeRequest): PlanResult?

        @POST("/maskword/update_entities")
        suspend fun updateDialogs(@Body param: UpdateDialogsRequest): PlanResult?

        @POST("/maskword/update_words")
        suspend fun updateWords(@Body param: UpdateWordRequest): PlanResult?

        @POST("/user/update_config")
        suspend fun updateConfig(@Body param: UpdateConfigRequest): SuccessResult?

    }

}
