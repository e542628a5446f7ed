package com.lanmerex.util

import android.content.Context
import com.lanmerex.utils.safeGetString as stringOf

/**
 * A string resource read through [context], or through the application when it is null.
 */
fun safeGetString(context: Context?, stringId: Int): String = context.stringOf(stringId)
