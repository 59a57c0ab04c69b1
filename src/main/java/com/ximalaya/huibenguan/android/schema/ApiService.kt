/*
 * Declares the Retrofit endpoints that ApiRepository calls. Each function maps to one HTTP path:
 * @Query arguments are appended to the URL and @Body objects are serialized as JSON. Every call
 * returns an Observable of the full Response, so status and headers stay readable; most payloads
 * also sit inside ResponseInfo.
 */
package com.ximalaya.huibenguan.android.schema

import com.talreto.common.android.lib.network.ResponseInfo
import com.google.gson.JsonObject
import com.ximalaya.huibenguan.android.model.info.AccompanyAudioBeanList
import com.ximalaya.huibenguan.android.model.info.CourseConfigBean
import com.ximalaya.huibenguan.android.model.info.CourseTradeOrderBean
import com.ximalaya.huibenguan.android.model.info.HomePageInfo
import com.ximalaya.huibenguan.android.model.info.UserInfo
import com.ximalaya.huibenguan.android.model.offline.OffLineResponse
import io.reactivex.Observable
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    /**
     * With a leading slash, Retrofit resolves each path against the host root and ignores any path
     * segment in the base URL.
     */
    @GET("/ort/front/user/current/app")
    fun fetchCurrentUser(): Observable<Response<UserInfo>>

    /**
     * productId=1 is fixed in the query string, in addition to the body field that ApiRepository
     * adds.
     */
    @POST("/ort/front/user/info?productId=1")
    fun updateUserInfo(@Body body: JsonObject): Observable<Response<JsonObject>>

    @POST("/ort/front/userlog/log")
    fun uploadUserLog(@Body body: JsonObject): Observable<Response<JsonObject>>

    @GET("/ort/home/query/homeInfo")
    fun fetchHomePage(
        @Query("pageNum") pageNum: Int?,
        @Query("pageSize") pageSize: Int?
    ): Observable<Response<ResponseInfo<HomePageInfo>>>

    /**
     * Sits under a different root than the /ort endpoints but uses the same base host.
     */
    @GET("/xmkp-h5offline-platform/h5Offline/app/config")
    fun fetchOfflineConfig(
        @Query("appName") appName: String
    ): Observable<Response<ResponseInfo<OffLineResponse>>>

    @GET("/ort/course/config")
    fun fetchCourseConfig(): Observable<Response<ResponseInfo<CourseConfigBean>>>

    @POST("/ort/course/trade/order")
    fun createCourseTradeOrder(@Body body: JsonObject): Observable<Response<ResponseInfo<CourseTradeOrderBean>>>

    @GET("/ort/course/trade/status")
    fun queryCourseStatus(
        @Query("albumID") albumID: Long?
    ): Observable<Response<ResponseInfo<CourseTradeOrderBean>>>

    @GET("/ort/accompany/audio/list")
    fun fetchAccompanyAudios(
        @Query("page") page: String
    ): Observable<Response<ResponseInfo<AccompanyAudioBeanList>>>
}
