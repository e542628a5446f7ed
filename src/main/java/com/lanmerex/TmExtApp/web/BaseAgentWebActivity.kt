/*
 * Shows a web page inside an activity. onCreate inflates the layout and creates the JsBridge, then
 * builds the web container through AgentWeb's builder chain and loads getStartUrl().
 * Navigation passes through a client that lets BridgeWebClient intercept URLs first, and a chrome
 * client that shows the page's title only when no title extra was given. The lifecycle and key
 * overrides forward to agentWeb, so they all rely on onCreate having run first.
 */
package com.lanmerex.TmExtApp.web

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import app.base2.BaseTmExtActivity
import jsbridge.BridgeWebClient
import jsbridge.JsBridge
import app.ui.binding.RightsItemBinding
import webcontainer.BaseChromeClient
import webcontainer.AgentWeb
import webcontainer.WebViewClient
import webcontainer.WebClientConfig
import weblayout.WebLayouts

abstract class BaseAgentWebActivity : BaseTmExtActivity() {
    @Suppress("PropertyName")
    lateinit var agentWeb: AgentWeb

    @Suppress("PropertyName")
    lateinit var binding: RightsItemBinding

    abstract fun getStartUrl(): String?

    val url: String? by lazy(UrlExtraProvider(this, "url", null))
    val pageTitle: String? by lazy(TitleExtraProvider(this, "Title", null))
    val fullScreen: Boolean? by lazy(FullScreenExtraProvider(this, "Full_Screen", null))

    /**
     * Called inside the onCreate builder chain after jsBridge is assigned, so the BridgeWebClient
     * built here wraps the bridge created just before.
     */
    fun createWebViewClient(): WebViewClient {
        return object : WebViewClient() {
            // webview 回调分发
            private val webCallback = BridgeWebClient(jsBridge)

            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                webCallback.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // The bridge sees every navigation first; true means it handled the URL and
                // default loading is skipped.
                if (webCallback.shouldOverrideUrlLoading(view, url)) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // The request-based overload routes the same way, passing the request URL as a
                // string.
                if (webCallback.shouldOverrideUrlLoading(view, request.url.toString())) {
                    return true
                }
                return super.shouldOverrideUrlLoading(view, request)
            }
        }
    }

    private val chromeClient: BaseChromeClient = object : BaseChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            // A non-empty Title extra wins over the page's title; WebActivity.launch passes an
            // empty string, so the title the page reports is shown.
            if (TextUtils.isEmpty(pageTitle)) {
                binding.title?.text = title
            }
        }
    }

    var jsBridge: JsBridge? = null
        private set

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("Info", "onResult:" + requestCode + " onResult:" + resultCode)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RightsItemBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.title?.text = pageTitle
        binding.avatar.setOnClickListener { finish() }
        val starT = System.currentTimeMillis()
        // Must exist before the builder below, since both createWebViewClient() and setJsBridge
        // use it.
        jsBridge = JsBridge(this)
        agentWeb =
            AgentWeb.from(this)
                .setParent(binding.container, LinearLayout.LayoutParams(-1, -1))
                .defaults()
                .setChromeClient(chromeClient)
                .setWebViewClient(createWebViewClient())
                .setJsBridge(jsBridge)
                .setErrorView(WebLayouts.errorView, -1)
                .setSecurityLevel(AgentWeb.SecurityLevel.STRICT_CHECK)
                .setOpenMode(WebClientConfig.OpenMode.ASK)
                .createWeb()
                .build()
                .ready()
                .go(getStartUrl())
        Log.i("Info", "init used time:" + (System.currentTimeMillis() - starT))
    }

    override fun onResume() {
        // The web lifecycle is notified before the activity's own handling on resume and pause,
        // but after it on destroy.
        agentWeb.webLifeCycle().onResume()
        super.onResume()
    }

    override fun onPause() {
        agentWeb.webLifeCycle().onPause()
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        agentWeb.webLifeCycle().onDestroy()
    }

    // 按键事件先交给网页处理
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // True consumes the event; otherwise the activity's default key handling runs.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    // 从 Intent extras 中按 key 读取参数，类型不符时返回默认值
    class UrlExtraProvider(
        private val activity: Activity,
        private val key: String,
        private val default: String?
    ) : () -> String? {
        override fun invoke(): String? {
            // A missing intent, no extras or an absent key all give null here and fall through to
            // the default.
            val value = activity.intent?.extras?.get(key)
            if (value is String) {
                return value
            }
            return default
        }
    }

    class TitleExtraProvider(
        private val activity: Activity,
        private val key: String,
        private val default: String?
    ) : () -> String? {
        override fun invoke(): String? {
            val value = activity.intent?.extras?.get(key)
            if (value is String) {
                return value
            }
            return default
        }
    }

    class FullScreenExtraProvider(
        private val activity: Activity,
        private val key: String,
        private val default: Boolean?
    ) : () -> Boolean? {
        override fun invoke(): Boolean? {
            val value = activity.intent?.extras?.get(key)
            // Only a real Boolean counts: a Full_Screen extra stored as the string "true" returns
            // the default, null.
            if (value is Boolean) {
                return value
            }
            return default
        }
    }

    companion object
}
