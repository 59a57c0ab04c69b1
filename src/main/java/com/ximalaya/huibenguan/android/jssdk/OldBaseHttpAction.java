/*
 * Turns a JS request description into an HTTP request, runs it asynchronously and reports the
 * outcome to JS through the action callback. httpGet, httpPost and httpPut build header and
 * parameter maps from the JSON, and getRequest picks a builder by method and body kind. exec then
 * registers the request in three static maps and sends it. A completion path (returnToJs, or
 * success and error for the RequestHandler route) removes the callback, answers JS once and
 * unregisters the request. The maps are shared by every instance and container, and release drops
 * a container's pending entries, so late responses find no callback and are ignored.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.ting.android.hybridview.HybridAPI;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.http.datastruct.HttpNatvieResponse;
import com.ximalaya.ting.android.opensdk.httputil.BaseBuilder;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.httputil.IHttpCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OldBaseHttpAction extends BaseAction implements RequestHandler<String> {

    private static final String TAG = "OldBaseHttpAction";
    /**
     * Maps each request to the JS callback that must get its result. Removing the entry is what
     * ensures a request is answered at most once.
     */
    private static Map<Request, BaseJsSdkAction.AsyncCallback> requestMap = new HashMap<>();
    /**
     * Lists the requests still pending for each container, so release can drop them all when that
     * container is destroyed or reset.
     */
    private static Map<IHybridContainer, List<Request>> containerListMap = new HashMap<>();
    /**
     * Maps each request to the context needed when its response arrives: container, url, dataType,
     * component and page id.
     */
    private static Map<Request, Holder> reqHolderMap = new HashMap<>();


    /**
     * Adds every caller header plus a user-agent made of the hybrid env user agent, a space, and
     * CommonRequestM's user agent when one is available. For example, "UA1" and "UA2" give "UA1
     * UA2". If CommonRequestM throws, only the env part is used. The user-agent is also written
     * into the passed map, so the caller's headers map changes.
     */
    private Request.Builder addHeader(Request.Builder builder, Map<String, String> headers) {
        if (builder == null) {
            return null;
        }

        if (headers == null) {
            headers = new HashMap<>();
        }

        String cookie = "";
        try {
            cookie = CommonRequestM.getInstance().getUserAgent();
        } catch (Exception e) {
        }

        // Removing first stops any user-agent already on the builder from being sent beside the
        // one built here.
        builder.removeHeader("user-agent");
        //自定义的UserAgent，另加上CommonRequestM提供的UserAgent
        headers.put("user-agent", HybridEnv.getUserAgent() + (TextUtils.isEmpty(cookie) ? "" : (" " + cookie)));
        // addHeader appends rather than replaces, so a name already on the builder gains an extra
        // value.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * Picks the builder from type, which is matched case-insensitively against post, get or put.
     * For post and put, a String body is sent as application/json, a map as form fields, and null
     * as an empty form. For get, the map becomes query parameters. Any other type leaves the
     * builder null, and null is returned with no callback. A XimalayaException from a builder
     * reports a failure to the callback and also returns null.
     */
    private Request getRequest(Holder holder, Object data, String type, Class<?> cls, Map<String, String> headers, BaseJsSdkAction.AsyncCallback callback) {
        String url = holder.url;
        Request request = null;
        try {
            Request.Builder builder = null;
            if ("post".equalsIgnoreCase(type)) {
                if (data != null && data instanceof String) {
                    String post = (String) data;
                    builder = BaseBuilder.urlPost(url, post, "application/json");
                } else if (data != null) {
                    Map<String, String> post = (Map<String, String>) data;
                    if (post != null) {
                        builder = BaseBuilder.urlPost(url, post);
                    }
                } else {
                    builder = BaseBuilder.urlPost(url, new HashMap<String, String>());
                }
            } else if ("get".equalsIgnoreCase(type)) {
                if (data != null) {
                    Map<String, String> params = (Map<String, String>) data;
                    builder = BaseBuilder.urlGet(url, params);
                } else {
                    builder = BaseBuilder.urlGet(url);
                }
            } else if ("put".equalsIgnoreCase(type)) {
                if (data != null && data instanceof String) {
                    String post = (String) data;
                    builder = BaseBuilder.urlPut(url, post, "application/json");
                } else if (data != null) {
                    Map<String, String> post = (Map<String, String>) data;
                    if (post != null) {
                        builder = BaseBuilder.urlPut(url, post);
                    }
                } else {
                    builder = BaseBuilder.urlPut(url, new HashMap<String, String>());
                }
            }

            if (builder != null) {
                // The common headers are applied first, so the user-agent removal in addHeader
                // acts on whatever that step set.
                builder = CommonRequestM.getInstance().addHeader(builder, headers);
                builder = addHeader(builder, headers);
                request = builder.build();
            }
        } catch (XimalayaException e) {
            if (callback != null) {
                callback.callback(NativeResponse.fail(e.getErrorCode(), e.getMessage()));
            }
        }
        return request;
    }

    protected void httpPost(IHybridContainer container, JSONObject data, BaseJsSdkAction.AsyncCallback asyncCallback, Component component, String pageId) {
        httpPost(container, data, asyncCallback, "post", component, pageId);
    }

    /**
     * PUT follows the POST path; only the type string differs.
     */
    protected void httpPut(IHybridContainer container, JSONObject data, BaseJsSdkAction.AsyncCallback asyncCallback, Component component, String pageId) {
        httpPost(container, data, asyncCallback, "put", component, pageId);
    }

    /**
     * Content-Type decides the body format. Only the exact key Content-Type, whose value contains
     * application/json, makes the data field go out as raw text. Otherwise the data object's
     * values become form fields. For example, header {"Content-Type":"application/json"} with data
     * {"a":1} posts the text {"a":1}, and without that header it posts a=1. The key check is
     * case-sensitive, so content-type has no effect.
     */
    private void httpPost(IHybridContainer container, JSONObject data, BaseJsSdkAction.AsyncCallback asyncCallback, String type, Component component, String pageId) {
        Holder holder = new Holder(container, data, component, pageId);
        JSONObject headerObj = data.optJSONObject("header");
        Map<String, String> headers = new HashMap<>();
        boolean isJson = false;
        if (headerObj != null) {
            Iterator<String> iterator = headerObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = "";
                if (headerObj.has(key)) {
                    // Header values of any JSON type are sent in their toString form; for example,
                    // 5 becomes "5".
                    value = headerObj.opt(key).toString();
                }
                if ("Content-Type".equals(key)) {
                    if (!TextUtils.isEmpty(value) && value.contains("application/x-www-form-urlencoded")) {
                        isJson = false;
                    } else if (!TextUtils.isEmpty(value) && value.contains("application/json")) {
                        isJson = true;
                    }
                }
                headers.put(key, value);
            }
        }
        Request req = null;
        if (isJson) {
            // optString turns a JSON object into its text, so data may be given as an object or as
            // a string. If data is missing, the body is empty.
            String postData = data.optString("data");
            req = getRequest(holder, postData, type, null, headers, asyncCallback);
        } else {
            Map<String, String> postData = new HashMap<>();
            JSONObject postDataObj = data.optJSONObject("data");
            if (postDataObj != null) {
                Iterator<String> iterator = postDataObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // Nested values become their string or JSON text form. A missing data object
                    // gives an empty form.
                    postData.put(key, postDataObj.optString(key));
                }
            }
            req = getRequest(holder, postData, type, null, headers, asyncCallback);
        }
        // exec returns at once when getRequest gave null. A builder exception has already been
        // reported by then.
        exec(container, holder, req, asyncCallback);
    }

    /**
     * Builds headers the same way as httpPost but never looks at Content-Type, and data fields
     * always become query parameters.
     */
    protected void httpGet(IHybridContainer container, JSONObject data, BaseJsSdkAction.AsyncCallback asyncCallback, Component component, String pageId) {
        Holder holder = new Holder(container, data, component, pageId);
        JSONObject headerObj = data.optJSONObject("header");
        Map<String, String> headers = new HashMap<>();
        if (headerObj != null) {
            Iterator<String> iterator = headerObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = "";
                if (headerObj.has(key)) {
                    value = headerObj.opt(key).toString();
                }
                headers.put(key, value);
            }
        }
        Map<String, String> getData = new HashMap<>();
        JSONObject getDataObj = data.optJSONObject("data");
        if (getDataObj != null) {
            Iterator<String> iterator = getDataObj.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                getData.put(key, getDataObj.optString(key));
            }
        }
        Request req = getRequest(holder, getData, "get", null, headers, asyncCallback);
        exec(container, holder, req, asyncCallback);
    }

    @Override
    public void onDestroy(IHybridContainer container) {
        super.onDestroy(container);
        // Once this container's entries are dropped, responses that arrive after destroy find no
        // callback and are discarded.
        this.release(container);
    }

    @Override
    public void reset(IHybridContainer container) {
        super.reset(container);
        // Reset clears pending requests the same way, so answers to requests made before the reset
        // are discarded.
        this.release(container);
    }

    private void exec(IHybridContainer container, Holder holder, Request request, BaseJsSdkAction.AsyncCallback callback) {
        if (request == null) {
            return;
        }
        // The request is registered in all maps before doAsync, so the response handlers can
        // always find its callback and holder.
        requestMap.put(request, callback);
        List<Request> requestList = containerListMap.get(container);
        if (requestList == null) {
            requestList = new ArrayList<>();
            containerListMap.put(container, requestList);
        }
        requestList.add(request);
        reqHolderMap.put(request, holder);
        BaseCall.getInstanse().doAsync(request, new IHttpCallBack() {
            @Override
            public void onFailure(int code, String error) {
                returnToJs(request, code, error, -1);
            }

            @Override
            public void onResponse(Response response) {
                // contentLength is -1 when the length is unknown. size then falls back to the
                // character count of the body text, which can differ from the byte count.
                long size = response.body().contentLength();
                BaseResponse baseResponse = new BaseResponse(response);
                try {
                    String responseString = baseResponse.getResponseBodyToString();
                    if (size <= 0) {
                        size = responseString.length();
                    }
                    int code = baseResponse.getStatusCode();
                    // JS receives the trimmed body text.
                    responseString = responseString.trim();
                    returnToJs(request, code, responseString, size);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A body read failure is reported with code -1, a fixed message and size -1.
                    returnToJs(request, -1, "数据解析异常", -1);
                }
            }
        });
    }

    /**
     * Works out ret, code and msg for JS. ret is -1 only when code equals
     * BaseCall.ERROR_CODE_DEFALUT; otherwise ret is 0 and the status goes in code. For a JSON
     * object body, msg is its msg field, and a ret of RequestError.CODE_GOTO_LOGIN changes code to
     * 401. For status 400 or above with no msg field, msg is the whole body; below 400 it stays
     * empty. Example: status 200 with body {"ret":50,"msg":"x"} gives ret 0, code 401 and msg "x",
     * and is logged as httpfail.
     */
    private void returnToJs(Request request, int code, String response, long size) {
        if (requestMap == null || requestMap.isEmpty() || request == null) {
            return;
        }
        // Taking the callback out first makes any second completion for the same request do
        // nothing.
        BaseJsSdkAction.AsyncCallback callback = requestMap.remove(request);
        if (callback == null) {
            return;
        }
        int ret = 0;
        String msg = response;
        if (code == BaseCall.ERROR_CODE_DEFALUT) {
            ret = -1;
            msg = response;
        } else {
            String resMsg = "";
            if (!TextUtils.isEmpty(response) && response.trim().startsWith("{")) {
                msg = response;
                try {
                    JSONObject resJson = new JSONObject(response);
                    resMsg = resJson.optString("msg", "");
                    // ret为需要登录的错误码时，上报给js侧的状态码转换为401
                    if (resJson.has("ret") && resJson.optInt("ret") == RequestError.CODE_GOTO_LOGIN) {
                        code = 401;
                    }
                } catch (JSONException e) {
                }
            }
            if (code >= 400 && TextUtils.isEmpty(resMsg)) {
                resMsg = msg;
            }
            msg = resMsg;
        }
        Holder holder = reqHolderMap.get(request);
        if (holder == null) {
            return;
        }
        NativeResponse nativeResponse = null;
        if ("string".equals(holder.respType)) {
            // A dataType of string selects the HttpNatvieResponse form with the extra argument 1.
            // Any other or missing dataType uses the plain form. The raw body is passed either
            // way.
            nativeResponse = new HttpNatvieResponse(ret, code, msg, response, 1);
        } else {
            nativeResponse = new HttpNatvieResponse(ret, code, msg, response);
        }
        callback.callback(nativeResponse);
        Map<String, Object> stat = new HashMap<>();
        stat.put("compid", holder.component == null ? "" : holder.component.getID());
        stat.put("compv", holder.component == null ? "" : holder.component.getVersion());
        stat.put("pageid", holder.scheme);
        stat.put("url", holder.url);
        stat.put("jsv", HybridAPI.jsVersion());
        String actionId = "";
        // Reaching httpsuc needs ret 0 and code below 400, and it records the size. Everything
        // else is httpfail and records msg and code.
        if (ret == 0 && code < 400) {
            actionId = "httpsuc";
            stat.put("note", "statucode = " + code);
            stat.put("size", size);
            statics(actionId, stat);
        } else {
            actionId = "httpfail";
            stat.put("note", msg);
            stat.put("code", code);
            statics(actionId, stat);
        }
        // Unregistering comes last, so the holder is still there for the stats above.
        releaseRequest(holder.container, request);
    }

    /**
     * Writes the stats only as a debug log line.
     */
    private static void statics(String actionId, Map<String, Object> stat) {
        UtilLog.INSTANCE.d(TAG, "actionId = " + actionId + " events = " +
                stat.toString());
    }

    /**
     * Used on the RequestHandler route. It parses ret and msg from the result, which default to 0
     * and empty when the text isn't a JSON object, then answers on the main thread. ret 0 gives a
     * success response holding the raw JSON. Any other ret gives a response with ret, msg and the
     * JSON. A dataType of string adds the argument 1 in both cases.
     */
    @Override
    public void success(final Request request, final String json) {
        int ret = 0;
        String msg = "";
        try {
            JSONObject object = new JSONObject(json);
            ret = object.optInt("ret", 0);
            msg = object.optString("msg", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int retFinal = ret;
        final String msgFinal = msg;
        final boolean isRetEqualZero = retFinal == 0;
        // The map removal and the callback run on the main looper, not on the caller's thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty map means no request is waiting, so this one was already answered or
                // released.
                if (OldBaseHttpAction.requestMap.isEmpty()) {
                    return;
                }
                BaseJsSdkAction.AsyncCallback callback = OldBaseHttpAction.requestMap.remove(request);
                if (callback != null) {
                    Holder holder = reqHolderMap.get(request);
                    NativeResponse resp = isRetEqualZero ? "string".equals(holder.respType) ? NativeResponse.success(json, 1) : NativeResponse.success(json) : "string".equals(holder.respType) ? new NativeResponse(retFinal, msgFinal, json, 1) : new NativeResponse(retFinal, msgFinal, json);
                    callback.callback(resp);
                    releaseRequest(holder.container, request);
                }
            }
        });
    }

    /**
     * Sends a failure with the given code and text on the main thread. Removing the callback from
     * the map keeps it to one answer per request.
     */
    @Override
    public void error(final Request request, final int code, final String error) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (OldBaseHttpAction.requestMap.isEmpty()) {
                    return;
                }
                BaseJsSdkAction.AsyncCallback callback = requestMap.remove(request);
                if (callback != null) {
                    Holder holder = reqHolderMap.get(request);
                    callback.callback(NativeResponse.fail(code, error));
                    releaseRequest(holder.container, request);
                }
            }
        });
    }

    /**
     * Removes the holder and the container's list entry; the caller has already removed the
     * callback. If the holder is already gone, the list is left as it is.
     */
    private void releaseRequest(IHybridContainer container, Request request) {
        if (request == null || reqHolderMap.isEmpty()) {
            return;
        }
        Holder holder = reqHolderMap.remove(request);
        if (holder == null) {
            return;
        }
        List<Request> requestList = containerListMap.get(container);
        if (requestList == null || requestList.isEmpty()) {
            return;
        }
        requestList.remove(request);
    }

    /**
     * Drops the callbacks and holders for every request the container still has, then the list
     * itself. Network calls are not cancelled here; their results simply find no callback.
     */
    protected void release(IHybridContainer container) {
        List<Request> requestList = containerListMap.get(container);
        if (requestList == null) {
            return;
        }
        for (Request request : requestList) {
            requestMap.remove(request);
            reqHolderMap.remove(request);
        }
        containerListMap.remove(container);
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    /**
     * Snapshot of the JS call taken before sending. The url, dataType (respType), component and
     * page id (scheme) are read back when the response arrives.
     */
    private static class Holder {

        private IHybridContainer container;
        private String respType;
        private String cacheType;
        private String url;
        private Component component;
        private String scheme;
        private long start;

        Holder(IHybridContainer container, JSONObject request, Component component, String pageId) {
            this.container = container;
            this.url = request.optString("url");
            this.respType = request.optString("dataType");
            this.cacheType = request.optString("cache");
            this.component = component;
            this.scheme = pageId;
        }
    }
}
