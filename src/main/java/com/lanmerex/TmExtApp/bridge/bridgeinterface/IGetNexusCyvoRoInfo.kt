/*
 * Provider whose string TgBridgeManager returns unchanged from getAuthLoginInfoString.
 */
package com.lanmerex.TmExtApp.bridge.bridgeinterface

fun interface IGetNexusCyvoRoInfo
{
	fun getNexusCyvoRoInfoString(): String?
}
