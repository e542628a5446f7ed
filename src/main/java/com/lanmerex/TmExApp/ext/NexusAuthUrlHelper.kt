/*
 * Exposes a singleton of the bridge's auth-web-URL interface and adds no members.
 */
package com.lanmerex.TmExApp.ext

import com.lanmerex.TmExtApp.bridge.bridgeinterface.IGetAuthWebUrl

object NexusAuthUrlHelper : IGetAuthWebUrl {

}
