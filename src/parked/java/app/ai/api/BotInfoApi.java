/*
 * Declares one call to the bot-info path taking GetBotInfoParams plus a separately annotated
 * AccountTag, delivering ProviderData through the continuation.
 */
package app.ai.api;

import com.lanmerex.pp.ProviderData;
import com.lanmerex.server.GetBotInfoParams;

import o0OoO0oO.OooO0o0_2;

import app.bot.auth.CyvoRoInterceptor.AccountTag;

import o0o0Oo0o.OooO00o_2;
import o0o0Oo0o.OooOOOO_2;
import o0o0Oo0o.OooOo_2;

public interface BotInfoApi {
    @OooOOOO_2("/evravio/bot_info")
    Object requestBotInfo(@OooO00o_2 GetBotInfoParams getBotInfoParams, @OooOo_2 AccountTag account, OooO0o0_2<? super ProviderData> continuation);
}
