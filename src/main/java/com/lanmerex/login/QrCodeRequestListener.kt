package com.lanmerex.login

interface QrCodeRequestListener {
    fun onSuccess(qrCode: String)
}
