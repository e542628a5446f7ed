/*
 * Declares one call, tagged OooOOOO_2 with the path /evravio/bot_info, that takes GetBotInfoParams
 * marked OooO00o_2 and yields ProviderData through the OooO0o0_2 parameter.
 */
package search.ai.api;

import com.lanmerex.pp.ProviderData;
import com.lanmerex.server.GetBotInfoParams;

import o0OOoOOO.OooO0o0_2;

import o0OoOo0o.OooO00o_2;
import o0OoOo0o.OooOOOO_2;

public interface BotInfoApi {
    @OooOOOO_2("/evravio/bot_info")
    Object fetchBotInfo(@OooO00o_2 GetBotInfoParams params, OooO0o0_2<? super ProviderData> continuation);
}
