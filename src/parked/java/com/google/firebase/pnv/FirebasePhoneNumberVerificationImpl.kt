/*
 * Reports which SIM slots support phone number verification. When TestSessionManager holds any
 * session, results are built locally and returned as an already completed Task, and the client is
 * never called. Otherwise the InternalFpnvClient Task is chained through handleTaskResult. That
 * method maps success with a transform and turns every failure into a failed Task carrying
 * FirebasePhoneNumberVerificationException.
 */
package com.google.firebase.pnv

import android.content.Context
import androidx.credentials.CredentialManager
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.pnv.FirebasePhoneNumberVerificationException.Companion.ERROR_PHONE_NUMBER_TEST_SESSION_INVALID
import com.google.firebase.pnv.FirebasePhoneNumberVerificationException.Companion.ERROR_PHONE_NUMBER_TOKEN_INVALID
import com.google.firebase.pnv.FirebasePhoneNumberVerificationException.Companion.ERROR_VERIFICATION_SUPPORT_INFO_FAILED
import app.lantetra.internal.ErrorMessages
import app.lantetra.internal.FpnvVerificationClient
import app.lantetra.internal.InternalFpnvClient
import app.lantetra.internal.SupportResultMapper
import app.lantetra.internal.TestSessionManager
import app.logging.TagLogger

internal class FirebasePhoneNumberVerificationImpl(
    private val context: Context,
    private val fpnvClient: InternalFpnvClient,
    private val credentialManager: CredentialManager,
    private val testSessionManager: TestSessionManager,
    private val appId: String,
    private val apiKey: String
) : FpnvVerificationClient {

    private val dispatcher: o0OoOoo.Oooo0o_2 = o0OoOoo.Oooo0oO_2.OooO0O0()

    override fun requestSupportInfo(): Task<List<VerificationSupportResult>> {
        LOGGER.logDebug("Getting Verification Support Info for all SIM slots")
        // Only slots 0 and 1 are queried through this entry point.
        val request = VerificationSupportRequest(listOf(0, 1))
        return fetchSupportForSims(request)

    }

    fun fetchSupportForSims(supportRequest: VerificationSupportRequest): Task<List<VerificationSupportResult>> {
        return if (testSessionManager.sessions.isNotEmpty()) {
            val simSlots = supportRequest.simSlots
            val sessions = testSessionManager.sessions
            if (sessions.isEmpty()) {
                throw FirebasePhoneNumberVerificationException(
                    ERROR_PHONE_NUMBER_TEST_SESSION_INVALID,
                    "Firebase PNV SDK is not in test mode.", null
                )
            }
            // In test mode every test session slot that was asked for is reported as supported.
            val testResults = sessions.indices
                .filter { simSlots.contains(it) }
                .map { VerificationSupportResult(it, "TestCarrier", 1) }
            // Result slots are session indices, not values stored in a session. With three
            // sessions and simSlots [0, 1], slots 0 and 1 come back. With one session, only slot 0
            // comes back. An empty simSlots gives an empty list.
            Tasks.forResult(testResults)
        } else {
            // continueWithTask runs the handler on both success and failure, so every backend
            // outcome goes through handleTaskResult.
            fpnvClient.requestVerificationSupportInfo(supportRequest).continueWithTask { task ->
                handleTaskResult(
                    task,
                    SupportResultMapper,
                    "Failed to fetch the Verification Support Info",
                    ERROR_VERIFICATION_SUPPORT_INFO_FAILED
                )
            }
        }
    }

    private fun <T, R> handleTaskResult(
        task: Task<T>,
        transform: (T) -> R,
        failureMessage: String,
        fallbackErrorCode: Int
    ): Task<R> {
        if (task.isSuccessful) {
            LOGGER.logDebug("Successfully completed the operation")
            return Tasks.forResult(transform(task.result))
        }
        LOGGER.logError("$failureMessage: ${task.exception}")
        val exception = task.exception
        val message = exception?.message
        // The substring match is checked before the ApiException status below, so it takes
        // priority. A null exception or null message skips it.
        return if (message != null && message.contains("test_number_token is invalid")) {
            LOGGER.logDebug("Backend rejected the test number token.")
            Tasks.forException(
                FirebasePhoneNumberVerificationException(
                    ERROR_PHONE_NUMBER_TOKEN_INVALID,
                    ErrorMessages.getErrorMessage(ERROR_PHONE_NUMBER_TOKEN_INVALID),
                    null
                )
            )
        } else {
            // For example, an ApiException with status code 7 gives errorCode 7. Any other
            // exception, or none, gives fallbackErrorCode, which is 55501 for the support-info
            // call. The original exception is not kept as the cause.
            val errorCode = if (exception is ApiException) exception.status.statusCode else fallbackErrorCode
            Tasks.forException(FirebasePhoneNumberVerificationException(errorCode, failureMessage, null))
        }
    }

    companion object {
        private val LOGGER: TagLogger =
            TagLogger("fpnvsdk", "FirebasePhoneNumberVerificationImpl")
    }
}
