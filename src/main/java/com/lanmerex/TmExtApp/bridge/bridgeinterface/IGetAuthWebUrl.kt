/*
 * Declares no members, so implementing it requires no method bodies.
 */
package com.lanmerex.TmExtApp.bridge.bridgeinterface

interface IGetAuthWebUrl
{

}
