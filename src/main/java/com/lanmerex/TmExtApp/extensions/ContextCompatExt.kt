package com.lanmerex.TmExtApp.extensions

import android.app.Activity

object ContextCompatExt {
    /** The outermost activity: an embedded activity's parent chain up to its top (SDProgressHUD attaches there). */
    @JvmStatic
    fun getRootActivity(activity: Activity): Activity {
        var root = activity
        while (root.parent != null) {
            root = root.parent
        }
        return root
    }
}
