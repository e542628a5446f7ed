/*
 * Builds one shared OkHttp client and hands out Retrofit-backed implementations of service
 * interfaces through dynamic proxies. init must run before the client is first used, because the
 * lazily built client copies the registered interceptors only once. On each proxy call, a base URL
 * is chosen, a Retrofit for that URL is fetched from the cache or created, and the real service
 * method is invoked reflectively. DNS lookups for the configured API host can be redirected to an
 * address list from Firebase Remote Config.
 */
package com.lanmerex.TmExtApp.network

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanmerex.TmExtApp.NexusExtensions.TAG
import com.lanmerex.TmExtApp.config.NetWorkConfig
import com.lanmerex.TmExtApp.network.UrlUtils.UrlUtils
import com.lanmerex.TmExtApp.network.annotation.UrlHostAnnotation
import com.lanmerex.TmExtApp.network.converter.GsonConverterFactory
import com.lanmerex.TmExtApp.network.dispatcher.DispatcherFactory
import com.lanmerex.TmExtApp.network.listener.HttpEventListener
import com.lanmerex.TmExtApp.network.reveiver.NetworkMonitor
import com.lanmerex.json.JSON
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.net.InetAddress
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.ConnectionSpec
import okhttp3.Dns
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.json.JSONArray
import retrofit2.Retrofit

object NexusHttpEngine {

    /**
     * Set by the first init call so that later calls return at once without adding interceptors
     * again.
     */
    @Volatile
    private var init = false

    /**
     * Built on first access; interceptors added to mInterceptors after that point never reach this
     * client.
     */
    private val mHttpClient: OkHttpClient by lazy { buildHttpClient() }

    private val mGson by lazy(JSON::getGson)

    //默认请求host
    val mDefaultHost by lazy {
        "${if (NetWorkConfig.testModel) "http" else "https"}://${NetWorkConfig.apiHost}"
    }

    private val mRetrofitMap: MutableMap<String, Retrofit> = ConcurrentHashMap()

    /**
     * Keyed by interface class name, so each class's annotation is read and checked once.
     */
    private val mServiceHostCacheMap: MutableMap<String, String> = ConcurrentHashMap()

    // 拦截器列表
    private val mInterceptors: MutableList<Interceptor> = ArrayList()

    //自定义dns
    private var dns: Dns? = object : Dns {
        // For the API host with a non-empty api_dns value, the value is parsed as a JSON array of
        // host strings and each is resolved with InetAddress.getByName. A malformed value throws
        // from JSONArray and is not caught here. Every other host goes to system DNS.
        override fun lookup(hostname: String): List<InetAddress> {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val configString = remoteConfig.getString("api_dns")
            Log.d(TAG, "dns: $hostname, configString: $configString")
            if (hostname == NetWorkConfig.apiHost && configString.isNotEmpty()) {
                val hostnames = mutableListOf<InetAddress>()
                val jsonArray = JSONArray(configString)
                for (i in 0 until jsonArray.length()) {
                    val inetAddress = InetAddress.getByName(jsonArray.getString(i))
                    hostnames.add(inetAddress)
                }
                return hostnames
            }
            return Dns.SYSTEM.lookup(hostname)
        }
    }

    /**
     * An empty baseUrl falls back to mDefaultHost, and the built Retrofit is stored under that
     * host for reuse.
     */
    private fun getRetrofitInstance(baseUrl: String): Retrofit {
        var host = baseUrl
        if (TextUtils.isEmpty(host)) {
            host = mDefaultHost
        }
        if (mRetrofitMap[host] == null) {
            val retrofit = Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(GsonConverterFactory.create(mGson))
                .client(mHttpClient)
                .build()
            mRetrofitMap[host] = retrofit
        }
        return mRetrofitMap[host]!!
    }

    /**
     * Returns the annotation's hostAddress when UrlUtils.isUrl accepts it. A null class, a missing
     * annotation or a rejected value yields mDefaultHost.
     */
    private fun <T> getServiceHostUrl(serviceClass: Class<T>?): String {
        var hostUrl = mDefaultHost
        if (serviceClass == null) {
            return hostUrl
        }

        try {
            if (mServiceHostCacheMap.containsKey(serviceClass.name)) {
                return mServiceHostCacheMap[serviceClass.name] ?: mDefaultHost
            }

            val urlHostAnnotation = serviceClass.getAnnotation(
                UrlHostAnnotation::class.java
            )
            if (urlHostAnnotation != null) {
                val hostAddress = urlHostAnnotation.hostAddress
                if (UrlUtils.isUrl(hostAddress)) {
                    hostUrl = hostAddress
                }
            }
            mServiceHostCacheMap[serviceClass.name] = hostUrl
        } catch (ignore: Exception) {
            hostUrl = mDefaultHost
        }

        return hostUrl
    }

    fun init(context: Context, interceptors: ArrayList<Interceptor>?) {
        if (init) return
        init = true

        interceptors?.let { mInterceptors.addAll(interceptors) }

        // A failed monitor registration is only logged; init still counts as done.
        kotlin.runCatching {
            NetworkMonitor.register(context)
        }.onFailure {
            it.message?.let { msg ->
                Log.e(TAG, msg)
            }
        }
    }

    fun getOkhttpClient(): OkHttpClient {
        return mHttpClient
    }

    fun getDns(): Dns? {
        return dns
    }

    /**
     * 构建OKHTTP 客户端
     */
    private fun buildHttpClient(): OkHttpClient {
        // 构建 okhttp 客户端
        val builder = OkHttpClient.Builder()
        // 自定义分发器
        val dispatcher = DispatcherFactory.factory("Network")
        builder.dispatcher(dispatcher)
        val spec: MutableList<ConnectionSpec> = ArrayList()
        spec.add(ConnectionSpec.MODERN_TLS)

        // The cleartext spec lets plain http base URLs connect, which mDefaultHost uses in
        // testModel.
        spec.add(ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build())

        builder.connectionSpecs(spec)

        mInterceptors.forEach { interceptor ->
            builder.addInterceptor(interceptor)
        }

        // 设置超时时间
        builder.connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .eventListenerFactory(HttpEventListener.factory)

        // 自定义dns
        builder.dns(object : Dns {
            // Reads the dns field on every lookup and uses system DNS only when it is null.
            override fun lookup(hostname: String) = if (dns != null) {
                dns!!.lookup(hostname)
            } else {
                Dns.SYSTEM.lookup(hostname)
            }
        })

        return builder.build()
    }

    /**
     * 创建接口实现
     */
    fun <I> createSyncAPI(service: Class<I>):I {
        return createWrapperAPI(service)
    }

    private fun <I> createWrapperAPI(serviceClass: Class<I>):I {
        return Proxy.newProxyInstance(serviceClass.classLoader,
                arrayOf<Class<*>>(serviceClass)) { o: Any?, method: Method, args: Array<Any>? ->
            val obj = getRetrofitInstance(getServiceHostUrl(serviceClass)).create(serviceClass)
            val objClass: Class<out Any> = (obj as Any).javaClass
            // The target is found by name and parameter types. Exceptions thrown by it arrive
            // wrapped in InvocationTargetException.
            val m: Method = objClass.getMethod(method.name, *method.parameterTypes)
            if (args == null) {
                m.invoke(obj)
            } else {
                m.invoke(obj, *args)
            }
        } as I
    }

    /**
     * A service object for the interface, as the service locator asks for it. Each call goes to
     * the backend host as configured at that moment (defaultBaseUrl).
     */
    fun getService(service: Class<*>): Any =
        Proxy.newProxyInstance(service.classLoader, arrayOf<Class<*>>(service)) { _, method: Method, args: Array<Any>? ->
            val obj = getRetrofitInstance(defaultBaseUrl).create(service)
            val m: Method = (obj as Any).javaClass.getMethod(method.name, *method.parameterTypes)
            if (args == null) m.invoke(obj) else m.invoke(obj, *args)
        }

    /**
     * Same instance as getOkhttpClient, so accessing either triggers the lazy build.
     */
    val client: OkHttpClient
        get() = mHttpClient

    /**
     * The backend's base URL, read from NetWorkConfig on every access.
     */
    val defaultBaseUrl: String
        get() = "${if (NetWorkConfig.testModel) "http" else "https"}://${NetWorkConfig.apiHost}"
}
