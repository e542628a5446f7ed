/*
 * A FirebaseException that carries a numeric errorCode. When no cause is given, a new Throwable
 * whose message is ErrorMessages.getErrorMessage(errorCode) becomes the cause, so the cause is
 * never null.
 */
package com.google.firebase.pnv

import com.google.firebase.FirebaseException
import app.lantetra.internal.ErrorMessages

/**
 * An exception thrown by Firebase Phone Number Verification.
 */
class FirebasePhoneNumberVerificationException(
    val errorCode: Int,
    message: String,
    cause: Throwable?
) : FirebaseException(
    message,
    cause ?: Throwable(ErrorMessages.getErrorMessage(errorCode))
) {
    /**
     * These are the codes FirebasePhoneNumberVerificationImpl reports. Callers compare them
     * against errorCode.
     */
    companion object {
        /**
         * An error occurred while trying to get the Verification Support Info.
         */
        const val ERROR_VERIFICATION_SUPPORT_INFO_FAILED = 55501

        /**
         * The SDK is not in test mode.
         */
        const val ERROR_PHONE_NUMBER_TEST_SESSION_INVALID = 55505

        /**
         * Test number token is invalid.
         */
        const val ERROR_PHONE_NUMBER_TOKEN_INVALID = 55507
    }
}
