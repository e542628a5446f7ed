package com.lanmerex.util

import android.content.Context
import com.lanmerex.common.MainEntranceHelper
import launch.ILaunchActivity
import org.telegram.ui.ActionBar.BaseFragment

/**
 * Opens the fragment on the launch activity's stack: the context's own when it is one, else the
 * registered one. Nothing opens when there is no launch activity.
 */
fun startFragment(context: Context?, fragment: BaseFragment) {
    val host = context as? ILaunchActivity ?: MainEntranceHelper.getILaunchActivity() ?: return
    host.presentFragment(fragment)
}

@JvmName("startFragmentFrom")
fun Context.startFragment(fragment: BaseFragment) = startFragment(this, fragment)
