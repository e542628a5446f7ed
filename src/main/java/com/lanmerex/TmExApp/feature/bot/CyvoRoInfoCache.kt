/*
 * Returns the current account's CyvoRoLocalInfo from AuthServer as a JSON string. If the local
 * store has nothing, it asks AuthServer to load and reads once more. Null means there is no active
 * account or no info.
 */
package com.lanmerex.TmExApp.feature.bot

import android.util.Log

import com.lanmerex.TmExApp.api.bot.data.CyvoRoLocalInfo
import com.lanmerex.TmExApp.feature.TGAccount
import com.lanmerex.TmExApp.feature.tg.AuthServer
import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetNexusCyvoRoInfo
import com.lanmerex.json.JSON

import org.json.JSONObject

object CyvoRoInfoCache :IGetNexusCyvoRoInfo{

    /**
     * True when AuthServer already holds info for the account; no loading is tried.
     */
    fun isNexusBotAuthed(account:Int):Boolean{
        val cache = AuthServer.getAuthInfo(account)
        return cache != null
    }

    override fun getNexusCyvoRoInfoString(): String? {
        Log.d("Nexus-CyvoRoInfoCache", "----getNexusCyvoRoInfoString---")
        if(!TGAccount.isAccountActivated()){
            return null
        }
        val account = TGAccount.currentAccount
        var cache = AuthServer.getAuthInfo(account)

        if (cache == null) {
            Log.d("Nexus-CyvoRoInfoCache", "----getNexusCyvoRoInfoString not in local，get from server")
            // The second read sees data only if loadAuthInfo has filled the store by the time it
            // returns; otherwise this call yields null.
            AuthServer.loadAuthInfo(account)
            cache = AuthServer.getAuthInfo(account)
        }
        val result = toJsCyvoRoInfoData(cache)
        return if (result!=null) {
            JSON.toJSONString(result)
        } else {
            null
        }
    }

    /**
     * Wraps the info under one "data" key; a null input gives null, not an empty object.
     */
    fun toJsCyvoRoInfoData(data: CyvoRoLocalInfo?): JSONObject?{
        if(data != null){
            return JSONObject().apply {
                put("data",data)
            }
        }
        return null
    }

}
