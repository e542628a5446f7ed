/*
 * Shows a bottom sheet holding a login QR code and refreshes it by polling for a new login token.
 * startPolling posts a runnable that immediately asks QrLoginHelper for a token for this sheet and
 * then re-posts itself every 28 seconds. The results arrive in onLoginUrl or onLoginError. Each
 * result closes the analytics event opened when polling started and sets status. Once the sheet
 * leaves the window, the dismissed flag stops polling and blocks further reporting.
 */
package login

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import app.analytics2.EventTracker
import androidx.core.view.isVisible
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import app.ui2.SkinViewHelper
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.TelegramQRCodeWriter
import org.telegram.messenger.databinding.BottomSheetQrcodeLoginBinding
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BottomSheet

open class QrLoginBottomSheet(connectionsManager: ConnectionsManager, cxt: Context) :
    BottomSheet(cxt, true) {
    private lateinit var binding: BottomSheetQrcodeLoginBinding
    private var pollRunnable: Runnable? = null
    val connectionsManager: ConnectionsManager = connectionsManager
    /**
     * Set only in onDetachedFromWindow and never reset, so a detached sheet cannot start polling
     * again.
     */
    private var dismissed = false
    var loginListener: LoginAnalytics? = null
    var loginToken: LoginAnalytics.PendingEvent? = null
    /**
     * Goes from "loading" to "success" or "fail" with the latest result, and stays unchanged once
     * the sheet is dismissed.
     */
    var status: String = "loading"
    var onQrReadyCallback: Runnable? = null

    /**
     * The view is built in the constructor, so binding is ready before any token result can
     * arrive.
     */
    init {
        val contentView = createView(context)
        setCustomView(contentView)
    }

    private fun createView(cxt: Context): View? {
        val inflate = cxt.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val time = System.currentTimeMillis()
        binding = BottomSheetQrcodeLoginBinding.inflate(inflate, null, false)
        EventTracker.instance.trackViewInflate(System.currentTimeMillis() - time, javaClass.simpleName)
        initView()
        return binding.root
    }

    private fun initView() {
        binding.title.text = LocaleController.getString("scan_qr_code", R.string.scan_qr_code)
        binding.howToScan.text = LocaleController.getString("how_to_scan", R.string.how_to_scan)
        binding.close.text = LocaleController.getString("Close", R.string.Close)
        SkinViewHelper.instance.applyRippleBackground(binding.close)
        binding.close.setOnClickListener { dismiss() }
    }


    fun generateQrCode(url: String?) {
        val writer = TelegramQRCodeWriter()
        // Hints are medium error correction and no quiet zone, with a 200x200 bitmap drawn with
        // the white and black colours.
        val qrcodeHint = HashMap<EncodeHintType, Any>()
        qrcodeHint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M)
        qrcodeHint.put(EncodeHintType.MARGIN, 0)
        var bitmap: Bitmap? = null
        // Try QR versions 5 to 7 until one of them encodes successfully
        for (version in 5..7) {
            // Encoding errors are swallowed, so a URL too long for version 7 leaves bitmap null
            // and the image cleared.
            try {
                qrcodeHint.put(EncodeHintType.QR_VERSION, version)
                bitmap = writer.encode(
                    url,
                    200,
                    200,
                    qrcodeHint,
                    null,
                    0.75f,
                    context.resources.getColor(R.color.white),
                    context.resources.getColor(R.color.black)
                )
            } catch (e: Exception) {
            }
            if (bitmap != null) {
                break
            }
        }
        binding.qrcode.setImageBitmap(bitmap)
        // The logo is shown whether or not encoding succeeded.
        binding.qrcodeLogo.isVisible = true
        // The image is still set after dismissal, but the event and callback are only fired while
        // the sheet is showing.
        if (!dismissed) {
            status = if (bitmap != null) "success" else "fail"
            loginListener?.finishEventWithSuccess(
                loginToken, null, bitmap != null)
            if (bitmap != null && onQrReadyCallback != null) {
                onQrReadyCallback!!.run()
            }
        }
    }

    open fun onLoginUrl(qrcodeUrl: String) {
        generateQrCode(qrcodeUrl)
    }

    open fun onLoginError(err: TLRPC.TL_error) {
        if (!dismissed) {
            status = "fail"
            loginListener?.finishEventWithSuccess(loginToken, err, false)
        }
    }

    /**
     * Clearing pollRunnable also stops a run in progress from rescheduling, since each run checks
     * that it is still the current runnable.
     */
    fun cancelPoll() {
        if (pollRunnable != null) {
            AndroidUtilities.cancelRunOnUIThread(pollRunnable)
        }
        pollRunnable = null
    }

    fun startPolling() {
        // The guard prevents overlapping poll loops and restarts after dismissal. A second call
        // while polling keeps the existing loop and event.
        if (pollRunnable != null || dismissed) {
            return
        }
        loginToken = loginListener?.startEvent("login_qr_popup_show")
        pollRunnable = object : Runnable {
            override fun run() {
                // The identity check makes stale runnables, whether cancelled or replaced, exit
                // without requesting a token.
                if (pollRunnable == this) {
                    QrLoginHelper.instance.requestLoginToken(
                        connectionsManager,
                        false,
                        this@QrLoginBottomSheet
                    )
                    // The check is repeated because requestLoginToken may cancel polling.
                    // Otherwise a new token is requested every 28000 ms.
                    if (pollRunnable == this) {
                        AndroidUtilities.runOnUIThread(this, 28000)
                    }

                }
            }
        }
        // The first run is posted without delay, so the first token request follows right after
        // startPolling.
        AndroidUtilities.runOnUIThread(pollRunnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        dismissed = true
        cancelPoll()
        onQrReadyCallback = null
    }
}
