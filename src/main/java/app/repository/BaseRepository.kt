/*
 * Base for repositories that obtain API services from ApiClient and wrap network calls in apiCall.
 * apiCall runs the block on the IO dispatcher, logs any exception and always rethrows it to the
 * caller. Subclasses opt into reporting client errors by overriding shouldReportError.
 */
package app.repository

import android.util.Log
import app.error.ErrorHandler
import app.httpclient.ApiClient
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import com.lanmerex.TmExtApp.network.reponse.VerifyErrorException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseRepository {

    /**
     * Delegates to ApiClient.createService with the timeouts passed in, and subclasses may
     * override it to supply the service differently.
     */
    open fun <T> getService(serviceClass: Class<T>,
                            connectTimeout: Long,
                            readTimeout: Long,
                            writeTimeout: Long): T {
        return ApiClient.createService(
            serviceClass,
            connectTimeout,
            readTimeout,
            writeTimeout
        )
    }

    // Runs the call on the IO dispatcher; client errors may be reported on the main dispatcher before rethrowing.
    suspend fun <T> apiCall(block: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            try {
                block()
            } catch (e: Exception) {
                e.message?.let {
                    Log.e("BaseRepository", "BaseRepository apiCall>>>$it")
                }
                e.printStackTrace()
                if (e is ClientErrorException) {
                    val errorMessage: CharSequence? = e.errorMessage
                    // A client error is reported only when all of these hold: its message is
                    // non-empty, shouldReportError returns true, and its errorCode is not one of
                    // the six listed. For example, code -6003 is never reported.
                    if (!errorMessage.isNullOrEmpty() && shouldReportError() &&
                        e.errorCode != -6029 && e.errorCode != -6003 && e.errorCode != -6028 &&
                        e.errorCode != -6010 && e.errorCode != -6011 && e.errorCode != -6012
                    ) {
                        withContext(Dispatchers.Main) {
                            // ErrorHandler.handle receives the enclosing coroutine scope and the
                            // exception, and runs on the main dispatcher.
                            ErrorHandler.handle(this, e)
                        }
                    }
                    throw e
                }
                if (e is VerifyErrorException) {
                    throw e
                }
                throw e
            }
        }
    }

    open fun <T> getCachedService(serviceClass: Class<T>): T {
        return ApiClient.getService(serviceClass) as T
    }

    /**
     * Returns false by default, so client errors are reported only when a subclass overrides this.
     */
    open fun shouldReportError(): Boolean {
        return false
    }


    /**
     * These are shared by all repositories, and nothing in this class reads or changes them.
     */
    companion object {
        @JvmField
        var initialized = AtomicBoolean(false)
        @JvmField
        var sequence = AtomicLong(0)
    }

    /** Frees what a repository holds when its owner is done with it; this base holds nothing. */
    open fun release() {
    }

    /** The shared client's service (ApiClient's default timeouts), for callers that give no timeouts. */
    open fun <T> getService(serviceClass: Class<T>): T {
        return getCachedService(serviceClass)
    }
}
