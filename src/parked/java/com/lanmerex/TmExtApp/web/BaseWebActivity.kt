/*
 * Hosts a web page in an activity. onCreate inflates the layout, shows the Title extra, creates a
 * WebHandler and builds mAgentWeb through a chained builder that takes the content layout, the
 * chrome client, a new web client and the handler, and ends with getPageUrl(). The web client
 * sends finished pages and URL overrides through a PageHandler built around webHandler. The chrome
 * client fills the header only when no Title extra was given. Lifecycle and key events are
 * forwarded to mAgentWeb, so onCreate must run before any of them.
 */
package com.lanmerex.TmExtApp.web

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import app.base.BaseTmExtActivity
import app.ui.binding.RightsItemBinding
import com.just.agentweb.OooO0o0_2
import com.just.agentweb.OooOo0O_2
import com.just.agentweb.OooooOO_2
import com.just.agentweb.o00o0O_2
import app.ids.LayoutIds
import jsbridge.PageHandler
import jsbridge.WebHandler

abstract class BaseWebActivity : BaseTmExtActivity() {
	/**
	 * Null until onCreate assigns it, which happens before the web client captures it.
	 */
	protected var webHandler: WebHandler? = null
		private set

	// Intent extras, read once on first access
	val url: String? by lazy {
		intent?.extras?.get("url") as? String;
	}
	val titleText: String? by lazy {
		intent?.extras?.get("Title") as? String
	}
	/**
	 * Null when the extra is missing or not a Boolean, because as? yields null instead of
	 * throwing.
	 */
	val fullScreen: Boolean? by lazy {
		intent?.extras?.get("Full_Screen") as? Boolean
	}

	/**
	 * Subclasses supply the address passed at the end of the builder chain in onCreate.
	 */
	abstract fun getPageUrl(): String?;
	lateinit var binding: RightsItemBinding;
	lateinit var mAgentWeb: OooO0o0_2;

	private val chromeClient = object : OooooOO_2() {
		override fun onReceivedTitle(view: WebView, title: String) {
			super.onReceivedTitle(view, title)
			// A non-empty Title extra wins; with no extra and a page title of "Home", the header
			// shows "Home".
			if (TextUtils.isEmpty(titleText)) {
				binding.titleText?.text = title
			}
		}
	}

	/**
	 * PageHandler captures webHandler's value when this object is created, so call this only after
	 * webHandler is assigned.
	 */
	private fun createWebClient() = object : o00o0O_2() {
		private val pageHandler = PageHandler(webHandler)

		override fun onPageFinished(view: WebView, url: String) {
			super.onPageFinished(view, url)

			pageHandler.onPageFinished(view, url)
		}

		override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)
		}

		override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
			// PageHandler decides first, and the default handling runs only when it returns false;
			// the request-based overload below follows the same rule.
			return pageHandler.shouldOverrideUrlLoading(view, url) || super.shouldOverrideUrlLoading(
				view, url)
		}

		override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
			if (pageHandler.shouldOverrideUrlLoading(view, request.url.toString())) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, request)
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		Log.i("Info", "onResult:" + requestCode + " onResult:" + resultCode)
		super.onActivityResult(requestCode, resultCode, data)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		binding = RightsItemBinding.inflate(layoutInflater)
		setContentView(binding.root)

		binding.titleText?.text = titleText
		binding.icon.setOnClickListener {
			closeActivity(this, it)
		}

		val before = System.currentTimeMillis()

		// Assigned before createWebClient() is evaluated in the chain below, so the PageHandler
		// receives a non-null handler.
		webHandler = WebHandler(this).run { this }

		// LayoutParams(-1, -1) makes the web content fill contentLayout, since -1 is MATCH_PARENT
		// in both directions.
		mAgentWeb = OooO0o0_2.OooOo0(this).Oooo(
			binding.contentLayout, LinearLayout.LayoutParams(-1, -1)).OooO00o().OooO0o(
			chromeClient).OooO0oo(createWebClient()).OooO0oO(webHandler).OooO0OO(
			LayoutIds.pageLayout, -1).OooO0o0(OooO0o0_2.OooO0oO.STRICT_CHECK).OooO0Oo(
			OooOo0O_2.OooO0Oo_2.ASK).OooO0O0().OooO00o().OooO0O0().OooO00o(getPageUrl())

		val after = System.currentTimeMillis()
		Log.i("Info", "init used time:" + (after - before))
	}

	override fun onResume() {
		// The web view resumes before the superclass. onPause pauses it first, and onDestroy calls
		// super first.
		mAgentWeb.OooOOOO().onResume()
		super.onResume()
	}

	override fun onDestroy() {
		super.onDestroy()
		mAgentWeb.OooOOOO().onDestroy()
	}

	private fun closeActivity(activity: BaseWebActivity, view: View?) {
		activity.finish()
	}

	override fun onPause() {
		mAgentWeb.OooOOOO().onPause()
		super.onPause()
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		// When mAgentWeb.OooOOo returns true, the key counts as handled; otherwise the normal
		// Activity handling runs.
		return mAgentWeb.OooOOo(keyCode, event) || super.onKeyDown(keyCode, event)
	}

	companion object
}
