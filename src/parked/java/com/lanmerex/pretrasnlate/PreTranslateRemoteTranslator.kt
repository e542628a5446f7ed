/*
 * Sends one message text with its entities to a remote translation server and reports the outcome
 * through the registered listener. doSingleTranslate parses entities, posts beginTranslate to the
 * UI thread, then starts an IO coroutine that calls the server with a TranslateResultCallback.
 * That callback reads this object's listener field when it delivers the result. Cancellation is
 * passed to the server by token code.
 */
package com.lanmerex.pretrasnlate

import com.lanmerex.TmExtApp.api.repository.BaseRepository
import com.lanmerex.language.net.RemoteTranslateServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.telegram.messenger.AndroidUtilities
import org.telegram.messenger.MediaDataController
import org.telegram.messenger.UserConfig
import org.telegram.tgnet.TLRPC

class PreTranslateRemoteTranslator : BaseRepository(), TranslateStrategy {

    /**
     * Internal so that TranslateResultCallback can read it. Only the last registered listener is
     * kept, and when it is null, results are dropped.
     */
    internal var translateListener: TranslateListener? = null

    private val remoteTranslateServer: RemoteTranslateServer by lazy {
        RemoteTranslateServer()
    }

    override fun registerTranslateListener(translateListener: TranslateListener) {
        this.translateListener = translateListener
    }

    override fun doSingleTranslate(translateInfo: TranslateInfo) {
        // These entities are also handed to the callback, which uses them to restore animated
        // emoji in the translated text.
        val entities = MediaDataController.getInstance(UserConfig.selectedAccount).getEntities(arrayOf(translateInfo.msgToTranslate), true)
        AndroidUtilities.runOnUIThread {
            translateListener?.beginTranslate()
        }
        val translateEntities = ArrayList<TLRPC.TL_textWithEntities>()
        translateEntities.add(TLRPC.TL_textWithEntities().apply {
            text = translateInfo.msgToTranslate.toString()
            this.entities = entities

        })
        GlobalScope.launch(Dispatchers.IO) {
            // Blocks the IO worker for one second before the request is sent.
            Thread.sleep(1000)
            remoteTranslateServer.translate(translateEntities,translateInfo.toLang, translateInfo.tokenCode,TranslateResultCallback(entities,this@PreTranslateRemoteTranslator))
        }
    }

    override fun cancelTranslate(tokenCode: Int) {
        remoteTranslateServer.cancel(tokenCode)
    }
}
