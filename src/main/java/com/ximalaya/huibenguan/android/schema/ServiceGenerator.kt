/*
 * Builds and caches the Retrofit ApiService. Each request passes an interceptor that adds a shared
 * cookie and app headers. In debug builds the client also replaces the User-Agent, logs full
 * bodies and adds a Stetho network interceptor. The builders are set up once when the object is
 * first used, and getApiService then builds the client and caches the service.
 */
package com.ximalaya.huibenguan.android.schema

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.google.gson.GsonBuilder
import com.ximalaya.huibenguan.android.MainApplication
import com.ximalaya.huibenguan.android.tool.StateUtils
import com.ximalaya.huibenguan.android.tool.WebUtils2
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {

    private val TAG = ServiceGenerator::class.java.simpleName
    /**
     * getClientBuilder hands this builder out. Interceptors added to it before the first
     * getApiService call end up in the cached client.
     */
    private val clientBuilder: OkHttpClient.Builder = OkHttpClient.Builder()
            .addInterceptor { chain -> interceptWithHeaders(chain) }

    private val secondClientBuilder: OkHttpClient.Builder = OkHttpClient.Builder().addInterceptor { chain -> interceptWithCommonHeaders(chain) }
    private val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
            .create()
    /**
     * getBaseUrl runs here during object initialisation, so the host is fixed by the state at
     * first access, and later state changes are ignored.
     */
    private val retrofitBuilder = Retrofit.Builder()
            .baseUrl(getBaseUrl())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))

    /**
     * Runs after the properties above. In clientBuilder the order is headers, User-Agent, then
     * logging, so the logged request already carries them.
     */
    init {
        if (FineLib.DEBUG) {
            val networkInterceptor = StethoInterceptor()
            val logging = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
                override fun log(message: String) {
                    UtilLog.v("OkHttp",message)
                }
            })
            logging.level = HttpLoggingInterceptor.Level.BODY
            clientBuilder.addInterceptor { chain -> interceptUserAgent(chain) }
            clientBuilder.addInterceptor(logging)
            clientBuilder.addNetworkInterceptor(networkInterceptor)
            secondClientBuilder.addInterceptor(logging)
            secondClientBuilder.addNetworkInterceptor(networkInterceptor)
        }
    }

    private fun interceptWithHeaders(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        addCommonHeaders(requestBuilder)
        return chain.proceed(requestBuilder.build())
    }

    fun getClientBuilder(): OkHttpClient.Builder {
        return clientBuilder
    }

    private fun interceptWithCommonHeaders(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        addCommonHeaders(requestBuilder)
        return chain.proceed(requestBuilder.build())
    }


    /**
     * States 1 and 2 each pick their own host. Any other value, such as 0, falls to the last one.
     */
    private fun getBaseUrl(): String {
        return when {
            StateUtils.getState() == 1 -> "https://m.service.example"
            StateUtils.getState() == 2 -> "https://m.uat.service.example"
            else -> "https://m.test.service.example"
        }
    }

    private fun interceptUserAgent(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // Removed first because addHeader appends, which would otherwise leave two User-Agent
        // values.
        requestBuilder.removeHeader("User-Agent")
        requestBuilder.addHeader("User-Agent", WebUtils2.getUserAgent(MainApplication.instance))
        return chain.proceed(requestBuilder.build())
    }

    /**
     * Builds a fresh client from the shared builder, reflecting its interceptors at that moment.
     */
    private fun <S> createService(serviceClass: Class<S>): S {
        val client = clientBuilder.build()
        val retrofit = retrofitBuilder.client(client).build()
        return retrofit.create(serviceClass)
    }

    @Volatile
    private var cachedApiService: ApiService? = null

    fun getApiService(): ApiService {
        if (cachedApiService == null) {
            cachedApiService = createService(ApiService::class.java)
        }
        return cachedApiService!!
    }

    /**
     * addHeader appends, so any matching headers already on the request are sent alongside these.
     */
    private fun addCommonHeaders(requestBuilder: Request.Builder) {
        requestBuilder
                .addHeader("Cookie", WebUtils2.getCommonCookies(MainApplication.instance))
                .addHeader("app-version", "1.5.4")
                .addHeader("app-os", "android")
                .addHeader("app-channel", "cpb")
    }
}
