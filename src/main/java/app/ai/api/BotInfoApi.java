/*
 * Declares one call to the bot-info path taking GetBotInfoParams plus a separately annotated
 * AccountTag, delivering ProviderData through the continuation.
 */
package app.ai.api;

import com.lanmerex.pp.ProviderData;
import com.lanmerex.server.GetBotInfoParams;

import kotlin.coroutines.Continuation;

import app.bot.auth.AccountTag;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Tag;

public interface BotInfoApi {
    @POST("/evravio/bot_info")
    Object requestBotInfo(@Body GetBotInfoParams getBotInfoParams, @Tag AccountTag account, Continuation<? super ProviderData> continuation);
}
