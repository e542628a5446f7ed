/*
 * Provides static helpers to check for Android R or newer and to test whether a Uri has a path and
 * scheme.
 */
package com.lanmerex.TmExtApp.utils

import android.net.Uri
import android.os.Build
import android.text.TextUtils

object AndroidRCompatUtils {
    @JvmStatic
    fun isAndroidVersionROrMore(): Boolean {
        // Q is API 29, so this is true only from API 30 onward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q
    }

    @JvmStatic
    fun uriIsValid(uri: Uri?): Boolean {
        return if (uri == null) {
            false
        } else !TextUtils.isEmpty(uri.path) && !TextUtils.isEmpty(uri.scheme)
    }
}
