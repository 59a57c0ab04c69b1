/*
 * Wraps the Retrofit ApiService from ServiceGenerator with one method per endpoint and builds JSON
 * bodies for the POST calls. Callers receive the Retrofit Observable and choose threading and
 * error handling themselves; no request is sent until they subscribe. Default arguments let
 * callers omit optional fields and paging values.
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

object ApiRepository {

    /**
     * Returns the bare Response<UserInfo> with no ResponseInfo wrapper, unlike most methods here,
     * so callers unwrap the body themselves; MainViewModel does this with attemptGetResponseBody.
     */
    fun fetchCurrentUser(): Observable<Response<UserInfo>> {
        return ServiceGenerator.getApiService().fetchCurrentUser()
    }

    /**
     * 修改用户信息
     * @param nickname: String?=null
     * @param userSex: String?=null
     * @param birthday: String?=null
     * @param babyHeaderUrl: String?=null
     */
    fun updateUserInfo(
        nickname: String? = null,
        userSex: String? = null,
        birthday: String? = null,
        babyHeaderUrl: String? = null
    ): Observable<Response<JsonObject>> {
        val body = JsonObject().apply {
            // productId is always 1 in the body. ApiService also puts productId=1 in this
            // endpoint's query string.
            addProperty("productId", 1)
            // Each optional field is added only when non-null, so omitted arguments leave the key
            // out. Example: updateUserInfo(nickname = "A") sends {"productId":1,"nickname":"A"}.
            nickname?.let { addProperty("nickname", it) }
            userSex?.let { addProperty("userSex", it) }
            birthday?.let { addProperty("birthday", it) }
            babyHeaderUrl?.let { addProperty("babyHeaderUrl", it) }
        }
        return ServiceGenerator.getApiService().updateUserInfo(body)
    }

    /**
     * 上传用户日志
     * @param uid: String
     * @param appVersion: String
     * @param brand: String
     * @param platform: String
     */
    fun uploadUserLog(
        uid: String,
        appVersion: String,
        brand: String,
        platform: String
    ): Observable<Response<JsonObject>> {
        val body = JsonObject().apply {
            // All four fields are always written, and every argument is non-null.
            addProperty("uid", uid)
            addProperty("appVersion", appVersion)
            addProperty("brand", brand)
            addProperty("platform", platform)
        }
        return ServiceGenerator.getApiService().uploadUserLog(body)
    }

    /**
     * 获取首页信息
     * @param pageNum: Int?
     * @param pageSize: Int?
     */
    fun fetchHomePage(
        pageNum: Int? = 1,
        pageSize: Int? = 10
    ): Observable<Response<ResponseInfo<HomePageInfo>>> {
        // The defaults ask for page 1 with 10 items. Passing null makes Retrofit leave that query
        // parameter out.
        return ServiceGenerator.getApiService().fetchHomePage(pageNum, pageSize)
    }

    /**
     * 获取离线配置信息
     * @param appName: String
     */
    fun fetchOfflineConfig(
        appName: String
    ): Observable<Response<ResponseInfo<OffLineResponse>>> {
        return ServiceGenerator.getApiService().fetchOfflineConfig(appName)
    }

    /**
     * 获取课程配置项
     */
    fun fetchCourseConfig(): Observable<Response<ResponseInfo<CourseConfigBean>>> {
        return ServiceGenerator.getApiService().fetchCourseConfig()
    }

    /**
     * 课程下单
     * @param config: CourseConfigBean
     */
    fun createCourseTradeOrder(
        config: CourseConfigBean
    ): Observable<Response<ResponseInfo<CourseTradeOrderBean>>> {
        val body = JsonObject().apply {
            // The config fields are copied as they are. If a field is null, Gson writes it as JSON
            // null instead of dropping the key, unlike updateUserInfo.
            addProperty("campID", config.campID)
            addProperty("albumID", config.albumID)
            addProperty("promoID", config.promoID)
            addProperty("presalePageRef", config.presalePageRef)
            addProperty("channelLv1", config.channelLv1)
            addProperty("channelLv2", config.channelLv2)
        }
        return ServiceGenerator.getApiService().createCourseTradeOrder(body)
    }

    /**
     * 查询课程订单状态
     * @param albumID: Long?
     */
    fun queryCourseStatus(
        albumID: Long?
    ): Observable<Response<ResponseInfo<CourseTradeOrderBean>>> {
        // A null albumID makes Retrofit omit the albumID query parameter.
        return ServiceGenerator.getApiService().queryCourseStatus(albumID)
    }

    /**
     * 获取伴听音频列表
     * @param page: String "latestLearned" or "all-" and a level, e.g. "all-L1"
     */
    fun fetchAccompanyAudios(
        page: String
    ): Observable<Response<ResponseInfo<AccompanyAudioBeanList>>> {
        // The page string goes out unchanged as the page query parameter, for example "all-L1".
        return ServiceGenerator.getApiService().fetchAccompanyAudios(page)
    }
}
