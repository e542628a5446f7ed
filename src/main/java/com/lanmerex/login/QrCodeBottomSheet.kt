/*
 * Bottom sheet that shows a login QR code and keeps it fresh. Building the view registers the
 * sheet as QrCodeLoginManager's request listener. It also starts a single-thread scheduler that
 * asks the manager for a new login token every 28 seconds. Each URL passed to onSuccess is drawn
 * as a 200×200 black-and-white QR bitmap. Detaching from the window sets a stop flag, shuts the
 * scheduler down and clears the listener, so no further scheduled requests run.
 */
package com.lanmerex.login

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import java.util.HashMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.telegram.messenger.R
import org.telegram.messenger.databinding.BottomSheetQrcodeLoginBinding
import org.telegram.tgnet.ConnectionsManager
import org.telegram.ui.ActionBar.BottomSheet

open class QrCodeBottomSheet(
    private val connectionsManager: ConnectionsManager,
    context: Context
) : BottomSheet(context, true),
    QrCodeRequestListener {

    companion object

    private lateinit var binding: BottomSheetQrcodeLoginBinding

    private var executor:ScheduledExecutorService? = null

    private var isDestroy = false

    init {
        // createView runs in the initializer, so the binding, the listener and the refresh task
        // all exist once the constructor returns.
        setCustomView(createView(getContext()))
    }

    private fun createView(context: Context):View{
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        binding = BottomSheetQrcodeLoginBinding.inflate(inflater, null, false)
        initView()
        QrCodeLoginManager.setQrCodeRequestListener(this)
        beginRefreshTask()
        return binding.root
    }

    private fun beginRefreshTask(){
        executor = Executors.newSingleThreadScheduledExecutor()
        // The first run starts at once, then repeats every 28 seconds on the executor's own
        // thread, not the UI thread.
        executor?.scheduleAtFixedRate({
            requestQrCode()
        },0,28,TimeUnit.SECONDS)
    }

    private fun requestQrCode(){
        // Skips a run that fires after detach but before the executor has stopped.
        if (isDestroy){
            return
        }
        QrCodeLoginManager.getQrCodeLoginToken(connectionsManager)
    }

    private fun initView(){
        binding.close.setOnClickListener {
            dismiss()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isDestroy = true
        // shutdown cancels the pending periodic runs but lets a request that is already running
        // finish.
        executor?.shutdown()
        QrCodeLoginManager.clearQrRequestListener()

    }

    override fun onSuccess(qrcodeUrl: String) {
        showQrCode(qrcodeUrl)
    }

    private fun showQrCode(qrcodeUrl:String){
        val writer = QRCodeWriter()
        val hints: MutableMap<EncodeHintType, Any> = HashMap()
        hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.M
        hints[EncodeHintType.MARGIN] = 0
        var bitmap:Bitmap? = null
        // Tries QR versions 5, 6 and 7 in that order and keeps the first one that encodes. A URL
        // too long for a version makes encode throw, and the loop moves on to the next version.
        for (i in 5..7) {
            try {
                hints[EncodeHintType.QR_VERSION] = i
                val matrix = writer.encode(qrcodeUrl, BarcodeFormat.QR_CODE, 200, 200, hints)
                // Fills pixels in row-major order: index it maps to column it % 200 and row it /
                // 200, so index 401 becomes column 1, row 2. Set modules are black and the rest
                // are white.
                bitmap = Bitmap.createBitmap(IntArray(200 * 200) { if (matrix.get(it % 200, it / 200)) context.resources.getColor(R.color.black) else context.resources.getColor(R.color.white) }, 200, 200, Bitmap.Config.ARGB_8888)
            } catch (e: Exception) {
                // 继续尝试下一个更高的版本
            }
            if (bitmap != null) {
                break // 当找到合适的版本时立即退出循环
            }
        }
        // If all three versions fail, bitmap stays null and the image view is cleared.
        binding.qrcode.setImageBitmap(bitmap)
        binding.qrcodeLogo.visibility = View.VISIBLE
    }

}
