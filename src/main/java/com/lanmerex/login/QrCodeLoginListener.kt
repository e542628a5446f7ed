/*
 * Callbacks for QR login progress: token export, successful authorization and timeout.
 */
package com.lanmerex.login

import org.telegram.tgnet.TLRPC

interface QrCodeLoginListener {

    fun beginExportLoginToken(exported:Boolean)

    fun onSuccess(authorization: TLRPC.TL_auth_authorization)

    fun onLoginTimeOut()

}
