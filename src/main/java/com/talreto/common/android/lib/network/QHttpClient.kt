/*
 * Holds one process-wide HTTP setup: a shared header map, a list of extra interceptors, a base
 * URL, and the OkHttpClient and Retrofit built from them. initClient builds both clients, keeps
 * the OkHttpClient in mHttpClient and the Retrofit in mRetrofitClient, and the GET and POST
 * helpers send their requests through mHttpClient. The header map is read again on every request,
 * so header changes take effect even after init. The interceptor list and base URL are only read
 * while building, so they must be set before initClient, or initClient must be called again.
 * Before init, the getters throw and the request helpers do nothing (the sync ones return null).
 */
package com.talreto.common.android.lib.network

import com.facebook.stetho.okhttp3.StethoInterceptor
import com.talreto.common.android.lib.FineLib
import com.talreto.common.android.lib.util.UtilLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import java.util.Objects
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * desc: 网络请求客户端
 */
object QHttpClient {
	private const val USER_AGENT = "User-Agent"
	private const val COOKIE = "Cookie"
	
	/**
	 * Content type given to every body built by postSync and postAsync, including the empty body
	 * sent for a null or empty map.
	 */
	private val MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8")
	private var apiBaseUrl: String = ""
	
	/**
	 * Read by the header interceptor on each request, possibly on OkHttp worker threads while
	 * callers change it, which is why a concurrent map is used.
	 */
	private val mAddHeaders = ConcurrentHashMap<String, String>()
	/**
	 * Assigned only by initClient; getRetrofit throws until then.
	 */
	private var mRetrofitClient: Retrofit? = null
	/**
	 * Copied into the OkHttpClient builder only inside createHttpClient, so later additions or
	 * removals do not reach a client that is already built.
	 */
	private val mInterceptors = CopyOnWriteArrayList<Interceptor>()
	/**
	 * Used only by the Retrofit converter; the POST helpers serialize their maps with a plain new
	 * Gson() instead, so this date format does not apply to them.
	 */
	private val gson = GsonBuilder()
		.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS")
		.create()
	/**
	 * Set as a side effect of createHttpClient, so it is the same instance Retrofit uses.
	 */
	private var mHttpClient: OkHttpClient? = null
	
	/**
	 * Each call builds a new OkHttpClient and Retrofit from the current base URL, interceptors and
	 * debug flag, and replaces the previous ones. Retrofit rejects a base URL it cannot parse, so
	 * setApiBaseUrl must come first.
	 */
	fun initClient() {
		mRetrofitClient = createRetrofit()
	}
	
	/**
	 * 获取全局retrofitClient
	 */
	fun getRetrofit(): Retrofit {
		// Throws a NullPointerException with this message when initClient has not run yet.
		Objects.requireNonNull(mRetrofitClient, "QHttpClient is not init")
		return mRetrofitClient!!
	}
	
	/**
	 * 获取全局OkHttpClient
	 */
	fun getHttpClient(): OkHttpClient {
		Objects.requireNonNull(mHttpClient, "QHttpClient is not init")
		return mHttpClient!!
	}
	
	/**
	 * get, 同步请求. 主线程不可用
	 */
	@Throws(IOException::class)
	fun getSync(url: String, map: Map<String, Any?>?): Response? {
		// The query string is built by splitUrl; execute blocks until the response arrives and
		// throws IOException on network failure.
		val builder = Request.Builder().url(splitUrl(url, map))
		return mHttpClient?.run {
			newCall(builder.build()).execute()
		}
	}
	
	/**
	 * get, 异步请求. 主线程可用
	 */
	fun getAsync(url: String, map: Map<String, Any?>?, callback: Callback) {
		val builder = Request.Builder().url(splitUrl(url, map))
		mHttpClient?.run {
			newCall(builder.build()).enqueue(callback)
		}
	}
	
	/**
	 * post, 同步请求. 主线程不可用
	 */
	@Throws(IOException::class)
	fun postSync(url: String, map: Map<String, Any?>?): Response? {
		// A null or empty map still sends a POST, with an empty body; otherwise the map is sent as
		// JSON, for example mapOf("a" to 1) becomes {"a":1}.
		val builder = Request.Builder().url(url)
		if (map == null || map.isEmpty()) {
			builder.post(RequestBody.create(MEDIA_TYPE_JSON, ""))
		} else {
			builder.post(RequestBody.create(MEDIA_TYPE_JSON, Gson().toJson(map)))
		}
		return mHttpClient?.run {
			newCall(builder.build()).execute()
		}
	}
	
	/**
	 * post, 异步请求. 主线程可用
	 */
	fun postAsync(url: String, map: Map<String, Any?>?, callback: Callback) {
		val builder = Request.Builder().url(url)
		if (map == null || map.isEmpty()) {
			builder.post(RequestBody.create(MEDIA_TYPE_JSON, ""))
		} else {
			builder.post(RequestBody.create(MEDIA_TYPE_JSON, Gson().toJson(map)))
		}
		mHttpClient?.run {
			newCall(builder.build()).enqueue(callback)
		}
	}
	
	/**
	 * post, 异步请求. 主线程可用
	 */
	fun postAsync(request: Request.Builder, callback: Callback) {
		// Sends the caller's builder as it is; the shared headers are still added by the
		// interceptor from createHttpClient.
		mHttpClient?.run {
			newCall(request.build()).enqueue(callback)
		}
	}
	
	/**
	 * 拼接url
	 */
	fun splitUrl(url: String, map: Map<String, Any?>?): String {
		return if (map == null || map.isEmpty()) {
			url
		} else {
			val builder = StringBuilder()
			for ((key, value) in map) {
				builder.append(key)
					.append("=")
					.append(value)
					.append("&")
			}
			// Drops the "&" left after the last pair; the map is non-empty here, so the builder is
			// never empty.
			builder.deleteCharAt(builder.length - 1)
			"$url?$builder"
		}
	}
	
	/**
	 * 增加http Header
	 */
	fun addHeader(headKey: String, headValue: String): QHttpClient {
		// A key that is already present is overwritten, so each header name holds one value in the
		// map.
		mAddHeaders[headKey] = headValue
		return this
	}
	
	/**
	 * 批量增加http Header
	 */
	fun addHeaders(map: Map<String, String>): QHttpClient {
		mAddHeaders.putAll(map)
		return this
	}
	
	/**
	 * 移除http Header
	 */
	fun removeHeader(headKey: String): QHttpClient {
		mAddHeaders.remove(headKey)
		return this
	}
	
	/**
	 * 移除所有http Header
	 */
	fun removeAllHeaders(): QHttpClient {
		mAddHeaders.clear()
		return this
	}
	
	/**
	 * 替换单个Header, 不存在则新增
	 */
	fun replaceHeader(headKey: String, headValue: String): QHttpClient {
		// The key ends up mapped to headValue whether or not it was present before.
		if (mAddHeaders.containsKey(headKey)) {
			mAddHeaders.remove(headKey)
		}
		mAddHeaders[headKey] = headValue
		return this
	}
	
	/**
	 * 批量替换Header
	 */
	fun replaceHeaders(map: Map<String, String>): QHttpClient {
		// Clears every stored header, including User-Agent and Cookie, not only the keys present
		// in the new map.
		mAddHeaders.clear()
		mAddHeaders.putAll(map)
		return this
	}
	
	/**
	 * 设置基础url
	 */
	fun setApiBaseUrl(url: String): QHttpClient {
		// Read only by createRetrofit, so a change after initClient applies only to the next
		// initClient call.
		apiBaseUrl = url
		return this
	}
	
	/**
	 * 获取基础url
	 */
	fun getApiBaseUrl() = apiBaseUrl
	
	/**
	 * 获取 UA header
	 */
	fun getUserAgent() = mAddHeaders[USER_AGENT]
	
	/**
	 * 获取 Cookie header
	 */
	fun getCookie() = mAddHeaders[COOKIE]
	
	/**
	 * 获取Header
	 */
	fun getHeader(headKey: String): String? = mAddHeaders[headKey]
	
	/**
	 * 获取Header
	 */
	fun getHeaders(): Map<String, String> = mAddHeaders
	
	/**
	 * add interceptor
	 */
	fun addInterceptor(interceptor: Interceptor): QHttpClient {
		// Takes effect only on the next initClient call, for the reason given on mInterceptors.
		mInterceptors.add(interceptor)
		return this
	}
	
	/**
	 * add interceptor
	 */
	fun addInterceptors(addInterceptors: List<Interceptor>): QHttpClient {
		mInterceptors.addAll(addInterceptors)
		return this
	}
	
	/**
	 * remove interceptor
	 */
	fun removeInterceptor(interceptor: Interceptor): QHttpClient {
		mInterceptors.remove(interceptor)
		return this
	}
	
	/**
	 * remove all interceptor
	 */
	fun removeAllInterceptor(): QHttpClient {
		mInterceptors.clear()
		return this
	}
	
	/**
	 * 创建全局OkhttpClient
	 */
	private fun createHttpClient(): OkHttpClient {
		val builder = OkHttpClient.Builder().apply {
			// This interceptor is added first, so it runs before the logging interceptor and the
			// custom ones, and they all see the added headers.
			addInterceptor { chain ->
				val request = chain.request().newBuilder()
				for ((key, value) in mAddHeaders) {
					// Any User-Agent already on the request is removed so the stored one replaces
					// it; other keys use addHeader, which adds a second value when the request
					// already carries that header.
					if (key == "User-Agent") {
						request.removeHeader("User-Agent")
					}
					request.addHeader(key, value)
				}
				chain.proceed(request.build())
			}
		}
		
		// Only in debug builds: BODY-level logging runs as an application interceptor, and Stetho
		// runs as a network interceptor that sees the final wire request.
		if (FineLib.DEBUG) {
			//抓包工具Stetho
			val networkInterceptor: Interceptor = StethoInterceptor()
			
			//网络日志打印
			val logInterceptor = HttpLoggingInterceptor(
				HttpLoggingInterceptor.Logger { message -> UtilLog.v("OkHttp", message) })
			logInterceptor.level = HttpLoggingInterceptor.Level.BODY
			builder.addInterceptor(logInterceptor)
				.addNetworkInterceptor(networkInterceptor)
		}
		
		//添加其他拦截器
		for (mInterceptor in mInterceptors) {
			// Added after the logging interceptor, so changes these interceptors make to the
			// request are not in the logged request.
			builder.addInterceptor(mInterceptor)
		}
		
		return builder.build().also {
			mHttpClient = it
		}
	}
	
	
	/**
	 * 创建全局Retrofit
	 */
	private fun createRetrofit(): Retrofit {
		// Combines RxJava2 call adaptation and Gson conversion with the OkHttpClient built here,
		// which also sets mHttpClient.
		return Retrofit.Builder()
			.baseUrl(apiBaseUrl)
			.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
			.addConverterFactory(GsonConverterFactory.create(gson))
			.client(createHttpClient())
			.build()
	}
}
