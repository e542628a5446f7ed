/*
 * Context extensions that read colors and strings by resource id. A null receiver falls back to
 * the application context, so callers need no null check.
 */
package com.lanmerex.utils

import android.content.Context
import androidx.core.content.ContextCompat
import org.telegram.messenger.ApplicationLoader

fun Context?.safeGetColor(colorId: Int): Int {
    return ContextCompat.getColor(this ?: ApplicationLoader.getInstance().applicationContext, colorId)
}

fun Context?.safeGetString(stringId: Int): String {
    return (this ?: ApplicationLoader.getInstance().applicationContext).resources.getString(stringId)
}
