/*
 * Builds the shared HTTP stack and hands out API service objects as dynamic proxies that forward
 * each interface call to a Retrofit implementation. A single OkHttpClient, Gson and default base
 * URL are created lazily on first use. init must therefore run before anything touches the client,
 * because the interceptor list is copied into the client only when it is built. Each service class
 * gets a base URL from its HostAddress annotation or the environment host, and a Retrofit object
 * cached per host. The timeout overload of getService instead caches a derived client per
 * service-and-timeouts key.
 */
package app.httpclient

import android.content.Context
import android.text.TextUtils
import android.util.Log
import app.config.env.EnvConfig
import app.json.JsonHelper
import cache.CacheCleaner
import com.google.gson.Gson
import com.lanmerex.TmExtApp.network.dispatcher.DispatcherFactory
import app.net.metrics.HttpEventListener
import app.annotation.HostAddress
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.network.gson.GsonConverterFactory
import okhttp3.ConnectionSpec
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONArray
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import retrofit2.Retrofit
import com.lanmerex.TmExtApp.network.UrlUtils.UrlUtils

object ApiClient {
    /**
     * Read on every lookup by the client's own Dns, so assigning a new resolver takes effect
     * without rebuilding the client, and null falls back to system DNS.
     */
    var dnsResolver: Dns? = object : Dns {
        override fun lookup(host: String): List<InetAddress> {
            if (EnvConfig.INSTANCE.isTestEnv) {
                return Dns.SYSTEM.lookup(host)
            } else {
                val result: MutableList<InetAddress> = ArrayList()

                val configInstance = FirebaseRemoteConfig.getInstance()
                val configString = configInstance.getString("api_dns")
                Log.d(javaClass.simpleName, "dns: $host, configString: $configString")
                // Only the environment's API host is pinned; any other host, and an empty config
                // value, goes to system DNS. For example, a config array of two IP strings yields
                // those two addresses in array order, and the system resolver is not consulted.
                if (host == EnvConfig.INSTANCE.getHost()) {
                    if (configString.isEmpty()) {
                        return Dns.SYSTEM.lookup(host) // default behaviour
                    }

                    // The config holds a JSON array of IP addresses for the API host
                    val array = JSONArray(configString)
                    for (i in 0 until array.length()) {
                        val ip: String = array.getString(i)
                        result.add(InetAddress.getByName(ip))
                    }
                    return result
                }

                return Dns.SYSTEM.lookup(host) // default behaviour
            }
        }
    }

    /**
     * Kotlin's default lazy is synchronized, so each of these values is built at most once, on
     * first access.
     */
    private val okHttpClientLazy: Lazy<OkHttpClient> = lazy { defaultHttpClient() }

    private val gsonLazy: Lazy<Gson> = lazy { defaultGson() }

    private val baseUrlLazy: Lazy<String> = lazy { buildBaseUrl() }



    /**
     * Per-host Retrofit objects, keyed by base URL string.
     */
    private val retrofitByHost: MutableMap<String, Retrofit> = ConcurrentHashMap()
    /**
     * Resolved base URL per service class name, so the annotation is read once per class.
     */
    private val serviceHostNames: MutableMap<String, String> = ConcurrentHashMap()
    private val clientsByKey: MutableMap<TimeoutClientKey, OkHttpClient> = ConcurrentHashMap()
    private val apiByKey: MutableMap<TimeoutClientKey, Retrofit> = ConcurrentHashMap()
    private val interceptors: MutableList<Interceptor> = ArrayList()

    /**
     * Set by the first init call; the volatile write makes the flag visible to other threads.
     */
    @Volatile
    private var interceptorsLoaded = false

    private val okHttpClient: OkHttpClient
        get() = okHttpClientLazy.value

    @get:JvmName("client")
    val client: OkHttpClient
        get() = okHttpClient

    @get:JvmName("defaultBaseUrl")
    val defaultBaseUrl: String
        get() = baseUrlLazy.value

    // Java-style accessors that the callers written in Kotlin call by name.
    fun getClient(): OkHttpClient = client

    fun getDefaultBaseUrl(): String = defaultBaseUrl

    private fun buildBaseUrl(): String {
        // Test builds use plain http, which works because createHttpClient also enables the
        // CLEARTEXT connection spec.
        val scheme = if (EnvConfig.INSTANCE.isTestEnv) "http" else "https"
        return scheme + "://" + EnvConfig.INSTANCE.getHost()
    }

    private val gson: Gson
        get() = gsonLazy.value

    fun getService(service: Class<*>): Any {
        return getServiceProxy(service)
    }

    private fun getServiceProxy(service: Class<*>): Any {
        val retrofit = getRetrofit(resolveHost(service))
        return createProxy(service, retrofit)
    }

    fun getService(
        service: Class<*>,
        connectTimeoutSeconds: Long,
        readTimeoutSeconds: Long,
        writeTimeoutSeconds: Long
    ): Any {
        val key = TimeoutClientKey(
            service,
            connectTimeoutSeconds,
            readTimeoutSeconds,
            writeTimeoutSeconds
        )

        // Reuse needs entries in both maps; otherwise a new client and Retrofit are built and
        // stored under the key.
        if (clientsByKey[key] != null) {
            val builder = apiByKey[key]
            if (builder != null) {
                return createProxy(service, builder)
            }
        }

        // newBuilder shares the base client's connection pool, dispatcher, interceptors and DNS,
        // so only the timeouts differ. Timeouts of (5, 30, 30) give a 5-second connect timeout
        // instead of the default 10.
        val client = okHttpClient.newBuilder()
            .connectTimeout(
                connectTimeoutSeconds,
                TimeUnit.SECONDS
            )
            .readTimeout(
                readTimeoutSeconds,
                TimeUnit.SECONDS
            )
            .writeTimeout(
                writeTimeoutSeconds,
                TimeUnit.SECONDS
            ).build()

        // Never empty, since resolveHost falls back to the default base URL.
        val host = resolveHost(service)
        val retrofit = Retrofit.Builder()
            .baseUrl(host)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .callFactory(NetworkHelper.wrapFactory(client))
            .build()

        clientsByKey[key] = client
        apiByKey[key] = retrofit

        return createProxy(service, retrofit)
    }

    /** getService with the timeouts, typed for the caller (BaseRepository). */
    @Suppress("UNCHECKED_CAST")
    fun <T> createService(
        service: Class<T>,
        connectTimeoutSeconds: Long,
        readTimeoutSeconds: Long,
        writeTimeoutSeconds: Long
    ): T = getService(service, connectTimeoutSeconds, readTimeoutSeconds, writeTimeoutSeconds) as T

    // Every call on the proxy is forwarded to a Retrofit implementation of the service
    private fun createProxy(serviceClass: Class<*>, retrofit: Retrofit): Any {
        // Callers receive only the proxy. On each call, the handler finds the method with the same
        // name and parameter types on the Retrofit-generated object and invokes it there.
        return Proxy.newProxyInstance(
            serviceClass.classLoader,
            arrayOf(serviceClass),
            InvocationHandler handler@{ _: Any?, method: Method, args: Array<Any?>? ->
                val realImpl: Any = retrofit.create(serviceClass) as Any
                val realClass: Class<*> = realImpl.javaClass
                val realMethod = realClass.getMethod(
                    method.name, *method.parameterTypes
                )
                // A no-argument method arrives with args as null, so the spread is skipped.
                if (args == null) {
                    return@handler realMethod.invoke(realImpl)
                }
                return@handler realMethod.invoke(realImpl, *args)
            })
    }

    /**
     * Data-class equality makes identical service and timeout values map to the same cached client
     * and Retrofit.
     */
    private data class TimeoutClientKey(
        val service: Class<*>,
        val connectTimeout: Long,
        val readTimeout: Long,
        val writeTimeout: Long
    )

    /**
     * An empty base URL means the default host; otherwise a Retrofit is built the first time a
     * host is seen and then reused.
     */
    private fun getRetrofit(baseUrl: String): Retrofit {
        val actualBaseUrl: String
        if (TextUtils.isEmpty(baseUrl)) {
            actualBaseUrl = defaultBaseUrl
        } else {
            actualBaseUrl = baseUrl
        }

        if (retrofitByHost[actualBaseUrl] == null) {
            retrofitByHost[baseUrl] = Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .callFactory(NetworkHelper.wrapFactory(okHttpClient))
                .build()
        }
        return retrofitByHost[actualBaseUrl]!!
    }

    private fun createHttpClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.dispatcher(
            DispatcherFactory
                .factory("Network")
        )
        // MODERN_TLS covers the https hosts and CLEARTEXT the http test host.
        val specs: MutableList<ConnectionSpec> = Arrays.asList(
            ConnectionSpec.MODERN_TLS,
            ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT)
                .build()
        )
        builder.connectionSpecs(specs)
        if (interceptors != null) {
            // Interceptors are copied when the client is built, so ones added by a later init
            // never reach an already built client.
            for (interceptor in interceptors) {
                builder.addInterceptor(interceptor)
            }
        }
        // Defaults are a 10-second connect timeout and 15-second read and write timeouts; the
        // timeout overload of getService overrides them per key.
        builder.connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .eventListenerFactory(HttpEventListener.FACTORY)


        // Delegates to the current dnsResolver at lookup time rather than capturing it at build
        // time.
        builder.dns(object : Dns {
            override fun lookup(hostname: String): List<InetAddress> {
                val resolver = dnsResolver
                return (if (resolver != null) resolver.lookup(hostname) else Dns.SYSTEM.lookup(hostname))
            }
        })

        return builder.build()
    }

    private fun defaultGson(): Gson {
        return JsonHelper.getGson()
    }

    private fun defaultHttpClient(): OkHttpClient {
        return createHttpClient()
    }

    /**
     * Only the first call has any effect; later calls are ignored even if they pass different
     * interceptors.
     */
    fun init(context: Context, interceptors: ArrayList<Interceptor>?) {
        if (!interceptorsLoaded) {
            interceptorsLoaded = true
            if (interceptors != null) {
                this.interceptors.addAll(interceptors)
            }
        }
    }

    /**
     * Resolution order: cached name, then a HostAddress value that UrlUtils.isUrl accepts, then
     * the default base URL.
     */
    private fun resolveHost(service: Class<*>?): String {
        var result = defaultBaseUrl
        try {
            if (service == null) {
                return result
            }

            if (serviceHostNames.containsKey(service.name)) {
                return serviceHostNames[service.name] ?: defaultBaseUrl
            }
            val hostAddress = service.getAnnotation(HostAddress::class.java)
            if (hostAddress != null) {
                val address = hostAddress.hostAddress
                if (UrlUtils.isUrl(address)) {
                    // An annotation value that isUrl rejects leaves the default in place, and that
                    // default is cached for the class.
                    result = address
                }
            }
            serviceHostNames[service.name] = result
        } catch (_: Exception) {
            // Any exception here returns the default without caching it, so the next call tries
            // again.
            return defaultBaseUrl
        }
        return result
    }

    fun launchCacheCleanup(context: Context) {
        // Fire-and-forget on the IO dispatcher; the caller does not wait for cleanup to finish.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                CacheCleaner.clean(context)
            } catch (e: Throwable) {
                // Failures are logged only when they carry a message; a throwable without one is
                // dropped silently.
                e.message?.let {
                    Log.e(javaClass.simpleName, it)
                }
            }
        }
    }
}
