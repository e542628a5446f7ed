/*
 * Two callbacks, onConfirm and onCancel, handed to the stop-loading view.
 */
package com.lanmerex.login

interface StopLoadingListener {
    fun onConfirm()

    fun onCancel()
}
