package com.lanmerex.common

import android.view.View
import app.scope.ViewScopes
import kotlinx.coroutines.CoroutineScope

/**
 * The coroutine scope bound to [view]'s window attachment (cancelled when it is detached).
 */
fun getViewScope(view: View): CoroutineScope = ViewScopes.getViewScope(view)
