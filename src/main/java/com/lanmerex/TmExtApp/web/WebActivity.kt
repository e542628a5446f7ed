/*
 * Loads the URL from the url extra through the base web activity, registers the bridge handlers
 * built by WebBridge, and chooses a full-screen or windowed layout. The companion functions build
 * the intent with the same extra keys the base class providers read.
 */
package com.lanmerex.TmExtApp.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.lanmerex.TmExtApp.web.js.JSBridgeMap

class WebActivity : BaseAgentWebActivity() {
    override fun getStartUrl(): String? {
        return url
    }

    override fun isTransparentStatusBarEnabled(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so jsBridge and agentWeb already exist when handlers are
        // registered.
        injectJsInterfaces(JSBridgeMap.getInjectBridges(agentWeb, this))

        if (isFullScreen()) {
            hideLoadingView()
        } else {
            showBottomSheet { }
            // Windowed pages get padding for the system bars, because the status bar is
            // transparent here.
            binding.root.fitsSystemWindows = true
        }
    }

    // 参数为 true 或链接中带 fullscreen=1 时全屏
    private fun isFullScreen(): Boolean {
        // Example: a false extra with a url containing fullscreen=1 still returns true; a null url
        // without a true extra returns false.
        if (fullScreen == true) return true

        url?.let { pageUrl ->
            return pageUrl.contains("fullscreen=1")
        }

        return false
    }

    private fun injectJsInterfaces(interfaces: Map<String, BridgeHandler>?) {
        interfaces?.forEach {
            jsBridge?.register(it.key, it.value)
        }
    }

    private fun hideLoadingView() {
        showBottomSheet { }
        binding.infoLayout?.visibility = View.GONE
    }

    companion object {
        // The names the callers use for the two openers below.
        fun startWebActivity(activity: Activity, url: String, title: String?, fullScreen: Boolean) =
            launchWithTitle(activity, url, title ?: "", fullScreen)

        fun startWithTitle(activity: Activity, url: String, title: String?, fullScreen: Boolean) =
            launchWithTitle(activity, url, title ?: "", fullScreen)

        fun openPage(activity: Activity, url: String, title: String?, fullScreen: Boolean) =
            launchWithTitle(activity, url, title ?: "", fullScreen)

        fun startFullScreenWebActivity(activity: Activity, url: String) = launch(activity, url)

        val launcher = Launcher

        object Launcher {
            fun launch(activity: Activity, url: String) = WebActivity.launch(activity, url)

            fun launchWithTitle(activity: Activity, url: String, title: String?, fullScreen: Boolean) =
                WebActivity.launchWithTitle(activity, url, title ?: "", fullScreen)

            /** Opens from any context (the page gets a task of its own). */
            fun open(context: Context, url: String, title: String?, fullScreen: Boolean) {
                context.startActivity(
                    Intent(context, WebActivity::class.java).apply {
                        putExtra("url", url)
                        putExtra("Title", title ?: "")
                        putExtra("Full_Screen", fullScreen)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                )
            }
        }

        fun launch(activity: Activity, url: String) {
            // Always opens full screen with an empty title, so the page's own title is shown.
            launchWithTitle(activity, url, "", true)
        }

        fun launchWithTitle(
            activity: Activity,
            url: String,
            title: String,
            fullScreen: Boolean
        ) {
            activity.startActivity(
                Intent(activity, WebActivity::class.java).apply {
                    putExtra("url", url)
                    putExtra("Title", title)
                    putExtra("Full_Screen", fullScreen)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            )
        }
    }
}
