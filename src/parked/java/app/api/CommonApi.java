/*
 * Declares two continuation-based HTTP endpoints: one fetching Bootstrap data, and a network probe
 * that returns the raw body inside an ApiResponse.
 */
package app.api;

import com.lanmerex.config.data.Bootstrap;

import coroutines.Continuation2;

import responses.ApiResponse;

import http.Headers;
import http.RequestPath;

import okhttp3.ResponseBody;

public interface CommonApi {

    @RequestPath("/common/bootstrap")
    Object fetchBootstrap(Continuation2<? super Bootstrap> continuation);

    /**
     * These headers ask caches neither to store nor to serve a saved probe response.
     */
    @Headers("Cache-Control: no-cache, no-store")
    @RequestPath("/common/network_probe")
    Object fetchNetworkProbe(Continuation2<? super ApiResponse<ResponseBody>> continuation);

}
