/*
 * Runs repository calls on the IO dispatcher and may toast certain client errors. apiCall executes
 * the supplied block, logs and prints any exception, then rethrows it unchanged whatever its type,
 * so callers still see every failure. A toast appears only for a ClientErrorException with a
 * non-empty message, when isFilterErrorToast is true and the code is not excluded. getService
 * delegates to NexusHttpEngine.
 */
package com.lanmerex.TmExtApp.api.repository

import android.util.Log
import com.lanmerex.TmExtApp.NexusExtensions.shortToast
import com.lanmerex.TmExtApp.network.NexusHttpEngine
import com.lanmerex.TmExtApp.network.reponse.ClientErrorException
import com.lanmerex.TmExtApp.network.reponse.VerifyErrorException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class BaseRepository {
    suspend fun <T> apiCall(
        generateFunction: suspend () -> T
    ): T {
        return withContext(Dispatchers.IO) {
            try {
                return@withContext generateFunction()
            } catch (e: Exception) {
                e.message?.let {
                    Log.e("BaseRepository", "BaseRepository apiCall>>>$it")
                }
                e.printStackTrace()
                when (e) {
                    is ClientErrorException -> {
                        // Example: errCode -6003 never toasts; errCode -5000 with a message toasts
                        // only if a subclass makes isFilterErrorToast return true.
                        if (e.errMessage()
                                .isNullOrEmpty() == false && isFilterErrorToast() && e.errCode() != -6029
                            && e.errCode() != -6003 && e.errCode() != -6028 && e.errCode() != -6010 && e.errCode() != -6011
                            && e.errCode() != -6012
                        ) {
                            // The toast runs on the Main dispatcher, then control returns to IO
                            // before the rethrow.
                            withContext(Dispatchers.Main) {
                                this.shortToast(e)
                            }
                        }
                        throw e
                    }

                    is VerifyErrorException -> {
                        throw e
                    }

                    else -> {
                        throw e
                    }
                }
            }
        }
    }

    open fun isFilterErrorToast(): Boolean {
        return false
    }

    open fun <S> getService(
        serviceClass: Class<S>
    ): S = NexusHttpEngine.createSyncAPI(serviceClass)

    companion object {
        var netWorkState = AtomicBoolean(false)
        var networkServerDelay = AtomicLong(0)
    }

}
