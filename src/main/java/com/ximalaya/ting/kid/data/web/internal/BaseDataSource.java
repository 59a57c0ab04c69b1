/*
 * Base for web data sources: the constructor stores the app config and hands it to the shared URL
 * builder, which keeps only the first config it receives. ResponseHandler turns an HTTP response
 * into a result: failures become LoginRequired, PermissionDenied or ServerError, and a successful
 * body is parsed with Gson into the wrapper type W and passed to the subclass's convert.
 */
package com.ximalaya.ting.kid.data.web.internal;

import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.internal.http.GsonHolder;
import com.ximalaya.ting.kid.data.web.internal.wrapper.BaseWrapper;
import com.ximalaya.ting.kid.domain.exception.PermissionDenied;
import com.ximalaya.ting.kid.domain.exception.account.LoginRequired;
import com.ximalaya.ting.kid.domain.exception.common.ServerError;
import com.ximalaya.ting.kid.domain.service.ApiCallbacks;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据源基类
 *
 */
public abstract class BaseDataSource implements ApiCallbacks {

    protected final String tag = getClass().getSimpleName();
    protected AppConfig config;
    protected UrlBuilder urlBuilder;

    protected BaseDataSource(AppConfig config) {
        this.config = config;
        urlBuilder = UrlBuilder.getInstance();
        urlBuilder.setConfig(this.config);
    }

    public abstract static class ResponseHandler<R, W> {

        private Response response;

        public ResponseHandler(Response response) {
            this.response = response;
        }

        public R handle() throws Throwable {
            // Each branch reads the body only once, since a response body can be consumed only
            // once.
            if (!response.isSuccessful()) {
                String body = response.body().string();
                // A login-expired body (wrapper ret 50) is posted on the default EventBus before
                // throwing, so subscribers can react even when the caller ignores the error.
                if (isLoginExpiredBody(body)) {
                    EventBus.getDefault().post(new LoginRequired());
                    throw new LoginRequired();
                }
                // 401 and 403 map to PermissionDenied; any other failing code, e.g. 500, becomes
                // ServerError with the body's msg.
                if (response.code() != 403 && response.code() != 401) {
                    throw new ServerError(response.code(), extractErrorMessage(body));
                } else {
                    throw new PermissionDenied();
                }
            }

            String str = response.body().string();
            W w = GsonHolder.gson.fromJson(str, getWrapperType());

            if (isLoginExpired(w)) {
                EventBus.getDefault().post(new LoginRequired());
                throw new LoginRequired();
            }

            return convert(w);
        }

        /**
         * Bodies that fail to parse count as not expired, so the status-code mapping still
         * applies.
         */
        private boolean isLoginExpiredBody(String body) {
            try {
                return isLoginExpired(GsonHolder.gson.fromJson(body, getWrapperType()));
            } catch (Exception e) {
                return false;
            }
        }

        private boolean isLoginExpired(W w) {
            return w instanceof BaseWrapper && ((BaseWrapper) w).ret == 50;
        }

        private String extractErrorMessage(String json) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A missing msg gives an empty string, and invalid JSON also ends with an empty
                // string.
                return jsonObject.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return "";
        }

        @SuppressWarnings("unchecked")
        protected Class<W> getWrapperType() {
            // Reads W from the subclass's generic superclass, so the handler must be a direct
            // subclass, often anonymous, that names W as a plain class.
            Type type = getClass().getGenericSuperclass();
            ParameterizedType parameterizedType = (ParameterizedType) type;
            return (Class<W>) parameterizedType.getActualTypeArguments()[1];
        }

        protected abstract R convert(W w) throws Throwable;
    }
}
