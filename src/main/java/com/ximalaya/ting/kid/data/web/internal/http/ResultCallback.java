/*
 * Turns OkHttp callbacks into calls on an ApiCallbacks listener. Status and body are mapped to a
 * cancel, login-required, permission, server or parse error, and a successful body is parsed by
 * Gson into the wrapper type W and handed to the subclass's deliver. Both callbacks lock the
 * handle given to setCallHandle and check whether it is cancelled before anything else, so the
 * handle must be set before the call runs. A userActiveTime cookie from one endpoint is kept in a
 * static field that WebClient adds to the cookies of later requests.
 */
package com.ximalaya.ting.kid.data.web.internal.http;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.domain.service.ApiCallbacks;
import com.ximalaya.ting.kid.domain.exception.BaseException;
import com.ximalaya.ting.kid.domain.exception.PermissionDenied;
import com.ximalaya.ting.kid.domain.exception.account.LoginRequired;
import com.ximalaya.ting.kid.domain.exception.common.NetworkAbnormally;
import com.ximalaya.ting.kid.domain.exception.common.ServerError;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResultCallback<T, W> extends CancelableCallback
        implements Callback {

    public static final String TAG = "d";
    public static final Gson gson = new Gson();
    /**
     * Zero means no value has been captured, and WebClient sends the cookie only when this is
     * non-zero.
     */
    public static long userActiveTime = 0;
    private ApiCallbacks.Callback2<T> listener;

    private static boolean activeTimeRecorded = false;

    public ResultCallback(ApiCallbacks.Callback2<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // If the handle reports cancelled, the listener gets onCancel instead of an error.
        synchronized (callHandle) {
            if (callHandle.isCancelled()) {
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            }

            if (listener != null) {
                logFailure(call, e);
                listener.onError(new NetworkAbnormally(e));
            }
        }
    }

    /**
     * The Call overloads only pull out the request url. Any Throwable raised while logging is
     * caught and printed, so logging never throws into the OkHttp callback.
     */
    public static void logFailure(Call call, IOException exception) {
        try {
            logFailure(call.request().url().toString(), exception);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void logFailure(Call call, String reason) {
        try {
            logFailure(call.request().url().toString(), reason);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Logs the message as url + ":" + the exception's toString.
     */
    public static void logFailure(String url, IOException exception) {
        try {
            XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                    .put("logType", "network")
                    .put("method", "onFailure")
                    .put("msg", url + ":" + exception));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void logFailure(String url, String reason) {
        try {
            XmLogger.log(XmLogger.Builder.buildLog("TingKid", "TingKid")
                    .put("logType", "network")
                    .put("method", "onFailure")
                    .put("msg", url + ":" + reason));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        synchronized (callHandle) {
            if (callHandle.isCancelled()) {
                if (listener != null) {
                    listener.onCancel();
                }
                return;
            }

            // The body can be read only once, so it is read here and reused for the login check,
            // the log entry and the error message.
            if (!response.isSuccessful()) {
                String body = response.body().string();
                // An expired-login body takes precedence over the status code, so a 401 with such
                // a body reports LoginRequired, not PermissionDenied.
                if (isLoginExpiredBody(body)) {
                    // 登录过期
                    if (listener != null)
                        listener.onError(new LoginRequired());
                    org.greenrobot.eventbus.EventBus.getDefault()
                            .post(new LoginRequired());
                    return;
                }
                logFailure(call, body);
                // Both 401 and 403 map to PermissionDenied. Any other code becomes ServerError;
                // for example, 500 with body {"msg":"busy"} gives ServerError(500, "busy").
                if (response.code() == 403 || response.code() == 401) {
                    if (listener != null) {
                        listener.onError(new PermissionDenied());
                    }

                } else if (listener != null) {
                    listener.onError(new ServerError(response.code(), parseMessage(body)));
                }
                return;
            }

            W warppedResult = null;
            String body = null;

            try {
                recordActiveTime(response);
                body = response.body().string();
                // Parses into the second type argument W. A failed read, a failed parse and an
                // exception thrown by deliver all end in the catch below.
                warppedResult = gson.fromJson(body, getWrapperClass());

                // Even with HTTP success, a wrapper with ret 50 is reported as expired login and
                // is not delivered.
                if (isLoginExpired(warppedResult)) {
                    if (listener != null) {
                        listener.onError(new LoginRequired());
                    }
                    org.greenrobot.eventbus.EventBus.getDefault().post(new LoginRequired());
                } else {
                    deliver(warppedResult, listener);
                }
            } catch (Exception e) {
                logFailure(call, body);
                Logger2.error(TAG, e);
                if (listener != null) {
                    BaseException wrapped = new BaseException(e);
                    listener.onError(wrapped);
                }
            }

            return;
        }
    }

    /**
     * Looks only at the age-group list path and parses that response's userActiveTime Set-Cookie
     * value as a long. A value that is not numeric throws inside the try and is logged, and the
     * previous value stays.
     */
    private void recordActiveTime(Response response) {
        try {
            HttpUrl httpUrl = response.request().url();
            String path = httpUrl.encodedPath();
            String target = "/mobile/album/ageCategory/queryAgeGroupList";
            if (!path.equals(target)) {
                Logger2.debug(TAG, "path:" + path);
                return;
            }
            if (activeTimeRecorded) {
                return;
            }

            List<Cookie> cookies = Cookie.parseAll(httpUrl, response.headers());
            if (cookies == null) {
                return;
            }

            for (Cookie cookie : cookies) {
                if (cookie.name().equals("userActiveTime")) {
                    // 记录活跃时间
                    userActiveTime = Long.valueOf(cookie.value());
                    break;
                }
            }
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Returns the body's "msg" field. It returns "" when that field is missing or when the body is
     * not a JSON object.
     */
    private String parseMessage(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            return jsonObject.optString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Any parse failure counts as not expired, so error bodies that are not JSON fall through to
     * the status-code mapping.
     */
    private boolean isLoginExpiredBody(String body) {
        try {
            W wrappedObj = gson.fromJson(body, getWrapperClass());
            return isLoginExpired(wrappedObj);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only a BaseWrapper whose ret is 50 counts as expired; a null result or any other type never
     * does.
     */
    private boolean isLoginExpired(W result) {
        if (result instanceof BaseWrapper
                && ((BaseWrapper) result).ret == 50) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads the second type argument of the direct generic superclass, so new ResultCallback<Foo,
     * FooWrapper>(l) {...} yields FooWrapper. A subclass that does not extend ResultCallback
     * directly with concrete arguments fails this cast.
     */
    protected Class<W> getWrapperClass() {
        return (Class<W>) ((ParameterizedType) this.getClass()
                .getGenericSuperclass()).getActualTypeArguments()[1];
    }

    /**
     * Subclasses unwrap the parsed wrapper and report to the listener, which may be null.
     */
    protected abstract void deliver(W obj, ApiCallbacks.Callback2<T> listener);


}
