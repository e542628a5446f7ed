package app.api;

import com.lanmerex.TmExApp.api.bot.data.CyvoRoInfo;

import http.Body;
import http.Endpoint;

import call.ApiCall;

import org.json.JSONObject;

public interface AuthApi {

    /**
     * The payload is the request body, and the reply is read as CyvoRoInfo.
     */
    @Endpoint("/auth/login_web_app")
    ApiCall<CyvoRoInfo> loginWebApp(@Body JSONObject payload);
}
