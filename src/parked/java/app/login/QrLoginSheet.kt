/*
 * Shows a login QR code in a bottom sheet and keeps it refreshed. Construction inflates the
 * layout, sets its localized texts and registers the sheet with QrLoginManager as the result
 * listener. startRefreshTask starts a single-thread scheduler that asks
 * QrLoginManager.exportLoginToken for a token right away and then every 28 seconds. The url comes
 * back through onSuccess, is encoded into a bitmap and shown, and then reportReady runs. Detaching
 * from the window sets isDestroy, shuts the scheduler down, unregisters the listener and drops
 * reportReady, so later ticks request nothing and readiness is no longer reported.
 */
package app.login

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import com.google.zxing.EncodeHintType
import com.lanmerex.widget.TouchFeedback
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import qrcode.QrErrorLevel
import qrencode.QrCodeBuilder
import perf.PerfLogger
import org.telegram.messenger.LocaleController
import org.telegram.messenger.R
import org.telegram.messenger.databinding.BottomSheetQrcodeLoginBinding
import org.telegram.tgnet.ConnectionsManager
import org.telegram.tgnet.TLRPC
import org.telegram.ui.ActionBar.BottomSheet

/**
 * Implementing TokenCallback lets the login manager hand results back to this sheet through
 * onSuccess or onError.
 */
abstract class QrLoginSheet(val connectionsManager: ConnectionsManager, context: Context) :
    BottomSheet(context, true), TokenCallback {

    /**
     * Set once on detach and never cleared; it blocks new token requests, the ready callback and a
     * restart of the refresh task.
     */
    private var isDestroy: Boolean = false
    /**
     * Null until startRefreshTask runs; after detach it stays non-null but shut down.
     */
    private var executor: ScheduledExecutorService? = null
    private var binding: BottomSheetQrcodeLoginBinding? = null
    /**
     * Run only after a non-null bitmap is shown while the sheet is still attached.
     */
    var reportReady: Runnable? = null

    init {
        // createView runs during init, so binding is set before any method that dereferences it
        // with !!.
        setCustomView(createView(this.context))
    }

    private fun scheduleRefresh() {
        executor = Executors.newSingleThreadScheduledExecutor()
        // With an initial delay of 0 the first request fires immediately, then every 28 s, on the
        // executor's background thread.
        executor!!.scheduleAtFixedRate(
            { runRefresh() }, 0, REQUEST_QR_CODE_PERIOD_S, TimeUnit.SECONDS
        )
    }

    private fun runRefresh() {
        requestQrCode()
    }

    private fun requestQrCode() {
        if (isDestroy) return

        // Passes this sheet as the callback, so the result arrives in onSuccess or onError.
        QrLoginManager.exportLoginToken(connectionsManager, false, this)
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    private fun renderQrCode(url: String) {
        val builder = QrCodeBuilder()

        var bitmap: Bitmap? = null
        val hints = HashMap<EncodeHintType, Any>()
        // Medium error correction and zero margin hold for every version tried below.
        hints[EncodeHintType.ERROR_CORRECTION] = QrErrorLevel.M
        hints[EncodeHintType.MARGIN] = 0
        // Try QR versions 5 to 7 until one can encode the url
        for (version in 5..7) {
            try {
                // The same hints map is reused; only the version entry changes between passes.
                hints[EncodeHintType.QR_VERSION] = version
                bitmap = builder.encode(
                    url,
                    QR_CODE_SIZE_PX,
                    QR_CODE_SIZE_PX,
                    hints,
                    null,
                    0.75f,
                    context.resources.getColor(R.color.white),
                    context.resources.getColor(R.color.black)
                )
            } catch (e: Exception) {
                continue
            }
            if (bitmap != null) {
                break
            }
        }
        // If no version succeeded, bitmap is null and the image view is cleared.
        binding!!.qrcode.setImageBitmap(bitmap)
        binding!!.qrcodeLogo.visibility = View.VISIBLE
        if (bitmap != null) {
            if (!isDestroy) {
                reportReady?.run()
            }
        }
    }


    private fun createView(context: Context): View {
        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val start = System.currentTimeMillis()
        binding = BottomSheetQrcodeLoginBinding.inflate(inflater, null, false)
        // Logs the inflate time in milliseconds under the runtime class name, which is a subclass
        // because this class is abstract.
        PerfLogger.logDuration(System.currentTimeMillis() - start, javaClass.simpleName)
        initView()
        // Registered here and removed again in onDetachedFromWindow.
        QrLoginManager.setResultListener(this)
        return binding!!.root
    }

    private fun initView() {

        binding!!.title.text = LocaleController.getString("scan_qr_code", R.string.scan_qr_code)
        binding!!.howToScan.text = LocaleController.getString("how_to_scan", R.string.how_to_scan)
        binding!!.close.text = LocaleController.getString("Close", R.string.Close)
        TouchFeedback.touchFeedback(binding!!.close)

        binding!!.close.setOnClickListener { onCloseClicked(it) }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // The flag is set first, so a tick that is already running returns early in requestQrCode.
        isDestroy = true

        // shutdown stops future periodic runs but lets a run already in progress finish.
        executor?.shutdown()

        QrLoginManager.removeResultListener(this)

        reportReady = null
    }

    /**
     * Errors are ignored; the next scheduled tick simply requests again.
     */
    override fun onError(err: TLRPC.TL_error) {
    }

    override fun onSuccess(qrcodeUrl: String) {
        renderQrCode(qrcodeUrl)
    }

    fun startRefreshTask() {
        // Only the first call starts the scheduler; later calls, or calls after detach, do
        // nothing.
        if (executor == null && !isDestroy) {
            scheduleRefresh()
        }
    }

    companion object {
        private const val QR_CODE_SIZE_PX = 200
        private const val REQUEST_QR_CODE_PERIOD_S = 28L
    }
}
