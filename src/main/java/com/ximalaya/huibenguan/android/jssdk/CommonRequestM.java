/*
 * Sends HTTP POST requests for the app through the open SDK's BaseBuilder and BaseCall on top of
 * OkHttp. All async overloads funnel into the ten-argument basePostRequest. It checks URL length,
 * builds the request on a single background thread, adds the common headers and hands it to
 * doAsync. doAsync parses the body with a ResponseParser and posts the result or error through
 * ExecutorDeliveryM on the main-thread handler. The sync variants build and run the request on the
 * caller's thread and return the body string or null. A holder-class singleton provides the
 * instance whose addHeader supplies cookies, Accept and a cached user agent.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.huibenguan.android.tool.WebUtils2;
import com.ximalaya.ting.android.loginservice.parser.ResponseParser;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.upload.b.UploadClient;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class CommonRequestM implements UploadClient.HeaderInjector {
    /**
     * Set by init to the application context, so it does not hold on to an activity.
     */
    protected static Context mContext;
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Delivers success and error callbacks on the main thread through mHandler.
     */
    protected static ExecutorDeliveryM delivery = new ExecutorDeliveryM(mHandler);
    protected static final Gson sGson = new Gson();
    /**
     * Cached app version; it stays empty until getVersionName succeeds.
     */
    private String mVersionName = "";

    /**
     * Cached user-agent string, built once by getUserAgent.
     */
    private String mUserAgent = "";
    /**
     * A single worker, so request preparation for async posts happens one at a time in submission
     * order; the network call itself is then asynchronous inside BaseCall.
     */
    private static ExecutorService mExecutorService = ThreadUtil.newSingleThreadExecutor("commonrequest_pretreatment_thread");

    public CommonRequestM() {
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialization makes
     * that creation thread-safe.
     */
    private static class HolderClass {
        private final static CommonRequestM instance = new CommonRequestM();
    }

    public static CommonRequestM getInstance() {
        return HolderClass.instance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * The shortest form. It chains through the overloads with no body, DEFAULT_TIMEOUT,
     * "application/json", no tag, no extra headers and the URL length check on.
     */
    public static <T> void basePostRequest(final String url, final Map<String, String> specificParams, final IDataCallBack<T> callback,
                                           final ResponseParser<T> successCallBack) {
        basePostRequest(url, specificParams, callback, successCallBack, null);
    }

    public static <T> void basePostRequest(String url, final Map<String, String> specificParams, IDataCallBack<T> callback,
                                           ResponseParser<T> successCallBack, final String postStr, int timeOut) {
        // Defaults the media type to "application/json", which only matters when postStr is
        // non-empty.
        basePostRequest(url, specificParams, callback, successCallBack, postStr, timeOut, "application/json");
    }

    public static <T> void basePostRequest(String url, final Map<String, String> specificParams, IDataCallBack<T> callback,
                                           ResponseParser<T> successCallBack, final String postStr, String tag, int timeOut) {
        basePostRequest(url, specificParams, callback, successCallBack, postStr, tag, timeOut, "application/json");
    }

    public static <T> void basePostRequest(String url, final Map<String, String> specificParams, IDataCallBack<T> callback,
                                           ResponseParser<T> successCallBack, final String postStr, int timeOut, String mediaType) {
        basePostRequest(url, specificParams, callback, successCallBack, postStr, null, timeOut, mediaType);
    }

    public static <T> void basePostRequest(String url, final Map<String, String> specificParams, IDataCallBack<T> callback,
                                           ResponseParser<T> successCallBack, final String postStr, String tag, int timeOut, String mediaType) {
        basePostRequest(url, specificParams, callback, successCallBack, postStr, tag, timeOut, mediaType, null, true);
    }

    public static <T> void basePostRequest(final String url, final Map<String, String> specificParams, IDataCallBack<T> callback,
                                           final ResponseParser<T> successCallBack, final String postStr, String tag,
                                           int timeOut, String mediaType, Map<String, String> headers, boolean checkUrlValid) {


        // The length check runs only when checkUrlValid is true. A rejected URL gets error 1015
        // directly on the calling thread, not through delivery, and a null callback means nothing
        // is reported.
        if (!checkUrlValid || checkUrlValid(url)) {
            final String realTag = tag;
            final int realTimeOut = timeOut;
            final String realMediaType = mediaType;
            final Map<String, String> realHeader = headers;
            final Runnable realRunnable = new Runnable() {
                @Override
                public void run() {
                    Request request;
                    try {
                        // An empty postStr sends specificParams as a form post; otherwise postStr
                        // is the raw body with realMediaType.
                        Request.Builder builder = TextUtils.isEmpty(postStr) ? BaseBuilder.urlPost(url,
                                specificParams) : BaseBuilder.urlPost(url, postStr, realMediaType);
                        request = getInstance().addHeader(builder, specificParams, url, realHeader).tag(realTag).build();
                    } catch (XimalayaException e) {
                        if (callback != null) {
                            delivery.postError(e.getErrorCode(), e.getErrorMessage(), callback);
                        }
                        return;
                    }
                    // A tag starting with "page_load" wraps the caller's callback in an
                    // OkHttpDataCallback that also carries the URL and tag.
                    if (realTag != null && realTag.startsWith("page_load")) {
                        OkHttpDataCallback<T> callbackNew = new OkHttpDataCallback<>(callback, url, realTag);
                        doAsync(request, url, specificParams, callbackNew, successCallBack, postStr, realTimeOut, null);
                    } else {
                        doAsync(request, url, specificParams, callback, successCallBack, postStr, realTimeOut, null);
                    }
                }
            };

            final Runnable runnable = realRunnable;
            // Runs on the single executor, so the header work (cookie lookup, version lookup)
            // happens off the caller's thread.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        } else if (callback != null) {
            String exceptionMsg = "请求失败，URL 超过" + BaseBuilder.URL_MAX_LENGTH + "b";
            callback.onError(1015, exceptionMsg);
        }
    }

    /**
     * Blocks the calling thread. It returns null when the URL is too long, when the request cannot
     * be built, when the call throws, or when the body cannot be read.
     */
    public static String basePostRequestSync(String url, final Map<String, String> specificParams, final String postStr, String mediaType, final Map<String, String> headers, boolean checkUrlValid) {
        if (!checkUrlValid || checkUrlValid(url)) {
            Response response;
            Request request;
            try {
                Request.Builder builder = TextUtils.isEmpty(postStr) ? BaseBuilder.urlPost(url,
                        specificParams) : BaseBuilder.urlPost(url, postStr, mediaType);
                request = getInstance().addHeader(builder, specificParams, url, headers).build();
            } catch (Exception e) {
                return null;
            }
            try {
                response = BaseCall.getInstanse().doSync(request);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            if (response != null) {
                BaseResponse returnResponse = new BaseResponse(response);
                try {
                    return returnResponse.getResponseBodyToString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static <T> void basePostRequest(final String url, final Map<String, String> specificParams, IDataCallBack<T> callback,
                                           ResponseParser<T> successCallBack, final String postStr) {
        basePostRequest(url, specificParams, callback, successCallBack, postStr, BaseCall.DEFAULT_TIMEOUT);
    }

    public static <T> void basePostRequest(final String url, final Map<String, String> specificParams, IDataCallBack<T> callback,
                                           ResponseParser<T> successCallBack, final String postStr, String tag) {
        basePostRequest(url, specificParams, callback, successCallBack, postStr, tag, BaseCall.DEFAULT_TIMEOUT);
    }

    /**
     * JsonUtil.toJson turns the map into JSON, and the result is posted as a JSON body with no
     * form parameters.
     */
    public static <T> void basePostRequestParmasToJson(final String url, final Map<String, String> specificParams, final IDataCallBack<T> callback,
                                                       final ResponseParser<T> successCallBack) {

        JsonUtil.toJson(specificParams, new JsonUtil.IResult() {
            @Override
            public void execute(String json) {
                basePostRequest(url, null, callback, successCallBack, json, BaseCall.DEFAULT_TIMEOUT);
            }
        });

    }

    /**
     * Errors from building headers are thrown to the caller; network or read failures return null
     * instead.
     */
    public static String basePostRequestParamsToJsonSync(String url, Map<String, String> specificParams) throws XimalayaException {
        final String json = new Gson().toJson(specificParams);
        Request request;
        try {
            Request.Builder builder = BaseBuilder.urlPost(url, json,
                    "application/json");
            request = getInstance().addHeader(builder, specificParams, url).build();
        } catch (XimalayaException e) {
            throw e;
        }
        Response response;
        try {
            response = BaseCall.getInstanse().doSync(request);
        } catch (Exception e) {
            e.printStackTrace();
            response = null;
        }
        if (response != null) {
            BaseResponse returnResponse = new BaseResponse(response);
            try {
                String result = returnResponse.getResponseBodyToString();
                try {
                    // The parse is only a check: a body that is not valid JSON is still returned,
                    // and the failure is just printed.
                    new JSONObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return result;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static <T> void doAsync(Request request, String url, Map<String, String> specificParams,
                                    IDataCallBack<T> callback, ResponseParser<T> successCallBack, int timeOut) {
        doAsync(request, url, specificParams, callback, successCallBack, null, timeOut, null);
    }

    private static <T> void doAsync(Request request, String url, Map<String, String> specificParams,
                                    IDataCallBack<T> callback, ResponseParser<T> successCallBack, int timeOut, IDataCallBack<T> realErrorMessageCallback) {
        doAsync(request, url, specificParams, callback, successCallBack, null, timeOut, realErrorMessageCallback);
    }

    private static <T> void doAsync(Request request, String url, Map<String, String> specificParams,
                                    IDataCallBack<T> callback, ResponseParser<T> successCallBack, String postStr, int timeOut, IDataCallBack<T> realErrorMessageCallback) {
        // With no callback the response is closed at once so its connection is released. With a
        // callback but no parser, the body is read and nothing is posted.
        BaseCall.getInstanse().doAsync(request, new IHttpCallBack() {
            @Override
            public void onResponse(final Response response) {
                if (callback != null) {
                    BaseResponse returnResponse = new BaseResponse(response);
                    String result = "";
                    try {
                        result = returnResponse.getResponseBodyToString();
                        if (successCallBack != null) {
                            T t = successCallBack.parse(result);
                            delivery.postSuccess(callback, t, response.headers());
                        }
                    } catch (Exception e) {
                        // Parse or read exceptions show their message only in debug builds and a
                        // generic text otherwise. realErrorMessageCallback always gets the raw
                        // message, and an empty message gives the generic "request failed" text to
                        // both.
                        Logger2.debugMessage("XIMALAYASDK", "response json str:" + result);
                        String errorMessage;
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            errorMessage = ConstantsOpenSdk.isDebug ? e.getMessage() : "数据异常";
                            delivery.postError(BaseCall.ERROR_CODE_DEFALUT, errorMessage, callback);
                            if (realErrorMessageCallback != null) {
                                delivery.postError(BaseCall.ERROR_CODE_DEFALUT, e.getMessage(), realErrorMessageCallback);
                            }
                        } else {
                            errorMessage = "网络请求失败";
                            delivery.postError(BaseCall.ERROR_CODE_DEFALUT, errorMessage, callback);
                            if (realErrorMessageCallback != null) {
                                delivery.postError(BaseCall.ERROR_CODE_DEFALUT, errorMessage, realErrorMessageCallback);
                            }
                        }
                    }

                } else {
                    response.close();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Transport failures go through onFailureHandle with isPost true.
                onFailureHandle(errorCode, errorMsg, request.url().toString(), specificParams, callback,
                        successCallBack, true);
            }
        }, timeOut);
    }

    /**
     * Only errorCode, errorMsg and callback affect what is posted here, and an empty message is
     * replaced by the default failure text.
     */
    public static <T> void onFailureHandle(int errorCode, String errorMsg, String url, Map<String, String> specificParams,
                                           IDataCallBack<T> callback, ResponseParser<T> successCallBack, boolean isPost) {
        if (TextUtils.isEmpty(errorMsg)) {
            errorMsg = "网络请求失败";
        }
        delivery.postError(errorCode, errorMsg, callback);
    }

    /**
     * Builds "ting_" + version + "(" + encoded model + ",Android" + SDK level + ")". For example,
     * 3.2.0, "Pixel 7" and 33 give "ting_3.2.0(Pixel+7,Android33)". If the version lookup throws,
     * nothing is cached.
     */
    public String getUserAgent() throws XimalayaException {
        if (!TextUtils.isEmpty(mUserAgent)) {
            return mUserAgent;
        }

        StringBuilder userAgent = new StringBuilder();
        userAgent.append("ting_");
        userAgent.append(this.getVersionName());
        userAgent.append("(");
        try {
            userAgent.append(URLEncoder.encode(Build.MODEL, "utf-8"));
        } catch (UnsupportedEncodingException e) {
        }
        userAgent.append(",");
        userAgent.append("Android" + Build.VERSION.SDK_INT);
        userAgent.append(")");
        mUserAgent = userAgent.toString();
        return mUserAgent;
    }

    /**
     * It reads versionName from the package manager once and caches it. A failed lookup or an
     * empty name throws code 600 and leaves the cache empty, so the next call tries again.
     */
    public String getVersionName() throws XimalayaException {
        if (TextUtils.isEmpty(mVersionName)) {
            try {
                MainApplication application = MainApplication.Companion.getInstance();
                mVersionName = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                throw new XimalayaException(600, "getVersionNameError");
            }
        }
        if (TextUtils.isEmpty(mVersionName)) {
            throw new XimalayaException(600, "getVersionNameError");
        } else {
            return mVersionName;
        }
    }

    /**
     * A null URL passes. A URL longer than BaseBuilder.URL_MAX_LENGTH characters is logged and
     * rejected.
     */
    private static boolean checkUrlValid(String url) {
        if (url != null) {
            if (url.length() > BaseBuilder.URL_MAX_LENGTH) {
                String logMsg = "请求失败，URL超过限制大小：" + url;
                Logger2.printToConsole(logMsg);
                return false;
            }
        }
        return true;
    }

    public Request.Builder addHeader(Request.Builder builder, Map<String, String> specificParams, String url) throws XimalayaException {
        return addHeader(builder, specificParams, url, null);
    }

    /**
     * The fixed headers are set first and caller headers are applied afterwards with header(),
     * which replaces same-named values, so callers can override Cookie or user-agent. A header
     * that OkHttp rejects is printed and skipped without stopping the others.
     */
    public Request.Builder addHeader(Request.Builder builder, Map<String, String> specificParams, String url, Map<String, String> specificHttpHeads) throws XimalayaException {
        // The cookies come from WebUtils2's common cookies for the application.
        Request.Builder headerBuilder = builder.header("Cookie", WebUtils2.getCommonCookies(MainApplication.Companion.getInstance()))
                .header("Cookie2", "$version=1").header("Accept", "*/*")
                .header("user-agent", getInstance().getUserAgent());

        if(specificHttpHeads != null){
            for (Map.Entry<String, String> entry : specificHttpHeads.entrySet()) {
                if(entry != null){
                    try {
                        headerBuilder.header(entry.getKey(), entry.getValue());
                    }catch (Throwable t){
                        t.printStackTrace();
                    }
                }
            }
        }
        return headerBuilder;
    }

    public Request.Builder addHeader(Request.Builder builder, Map<String, String> specificParams) throws XimalayaException {
        return addHeader(builder, specificParams, null);
    }

    @Override
    public Request.Builder addHeader(Request.Builder builder) throws XimalayaException {
        return addHeader(builder, null, null);
    }


}
