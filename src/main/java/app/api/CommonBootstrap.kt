/*
 * The backend's /common endpoints that NetworkProbeManager calls: the bootstrap with the help
 * page ("issue page") addresses, and the reachability probe, which answers {"message":"pong"}.
 * The probe is read raw (code and body), so it also works on a Retrofit without converters.
 */
package app.api

import com.lanmerex.config.data.Bootstrap
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Headers
import retrofit2.http.POST

interface CommonBootstrap {

    @POST("/common/bootstrap")
    suspend fun commonBootstrap(): Bootstrap?

    /**
     * Caches must neither store nor serve a saved probe answer.
     */
    @Headers("Cache-Control: no-cache, no-store")
    @POST("/common/network_probe")
    suspend fun networkProbe(): Response<ResponseBody>
}
