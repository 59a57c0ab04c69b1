/*
 * Starts pre-requests when a page begins loading and records how each one ends. handleLoadStart
 * reads __prerequest_id__ from the page URL, asks configProvider for item configs and submits each
 * one. submitRequest registers the request under its page, then runs a cache-then-network
 * interceptor chain on the executor and posts the result through handler to a RequestListener.
 * With this manager as listener, onResponse and onError update states and onResponse forwards to
 * the request's callback. requestsByPage, states, handler and executor must be assigned before
 * submitting, as they are used without null checks.
 */
package com.ximalaya.prerequest;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ximalaya.prerequest.log.PreRequestLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import okhttp3.OkHttpClient;

public class PreRequestManager implements RequestListener {
    /**
     * Weak keys let a page that is no longer referenced elsewhere drop out together with its
     * request list.
     */
    WeakHashMap<LoadingPage, List<PreRequest>> requestsByPage;
    /**
     * Status per request; entries removed by cleanUp make later results for that request get
     * ignored.
     */
    Map<PreRequest, RequestState> states;

    RequestConfigProvider configProvider;

    OkHttpClient client;
    Handler handler;
    ThreadPoolExecutor executor;
    /**
     * When set, replaces the OkHttp network step in every chain.
     */
    RequestInterceptor interceptor;

    /**
     * 页面开始加载时调用，按 url 中的 __prerequest_id__ 提交预请求。
     */
    public boolean handleLoadStart(final LoadingPage webView) {

        final String currentUrl = webView.getLoadUrl();
        if (TextUtils.isEmpty(currentUrl)) {
            return false;
        }

        final Uri uri = Uri.parse(currentUrl);

        PreRequestLogger.getInstance().write("onLoadStart url:" + currentUrl);


        final String requestId = uri.getQueryParameter("__prerequest_id__");
        if (TextUtils.isEmpty(requestId)) {
            return false;
        }

        // Returns true only when a provider exists and gives at least one config; a failing submit
        // is logged and does not change the result.
        if (configProvider != null) {
            final List<RequestItemConfig> configs = configProvider.getConfigs(requestId);
            if (configs == null || configs.isEmpty()) {
                PreRequestLogger.getInstance().write("onLoadStart no request Item Configs");
                return false;
            }

            for (int i = 0; i < configs.size(); i++) {
                try {
                    // The full page URL, not the extracted id, is passed on as preRequestId and
                    // reaches CacheInterceptor.
                    submitRequest(webView, currentUrl, configs.get(i), this);
                } catch (Exception e) {
                    PreRequestLogger.getInstance().write("submitRequest error:" + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else {
            return false;
        }

        return true;

    }

    public Future<PreResponse> submitRequest(final LoadingPage loadingPage, final String preRequestId, final RequestItemConfig itemConfig, final RequestListener listener) throws Exception {
        final PreRequest preRequest = new PreRequest(itemConfig.url);
        PreRequestLogger.getInstance().write("request start url:" + itemConfig.url + ",itemConfig.regexp:" + itemConfig.regexp);
        // Tracking happens before the task is queued, so cleanUp can flag the request even before
        // its task runs.
        trackRequest(loadingPage, preRequest);

        Callable task = new Callable() {
            @Override
            public Object call() throws Exception {
                return doRequest();
            }

            public PreResponse doRequest() throws Exception {
                try {


                    preRequest.regexp = itemConfig.regexp;

                    List<RequestInterceptor> interceptors = new ArrayList<>();

                    // The cache interceptor is first and the network step last in the chain.
                    interceptors.add(new CacheInterceptor(preRequestId));

                    // An injected interceptor takes the place of the network step; otherwise the
                    // OkHttpClient is created on first use and reused.
                    if (interceptor == null) {
                        if (client == null) {
                            client = new OkHttpClient();
                        }
                        interceptors.add(new OkHttpRequester(client));
                    } else {
                        interceptors.add(interceptor);
                    }

                    final InterceptorChain interceptorChain = new InterceptorChain(preRequest, interceptors);
                    final PreResponse response = interceptorChain.proceed();

                    PreRequestLogger.getInstance().write("request end:" + itemConfig.url+ ",response:" + response.responseCode+ ",msg:" + response.message+ ",result:" + response.body);

                    if (listener != null) {
                        // Listener calls are posted to handler, so they run on its thread rather
                        // than on the executor worker.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                listener.onResponse(response);
                            }
                        });
                    }

                    return response;
                } catch (Exception e) {
                    e.printStackTrace();
                    PreRequestLogger.getInstance().write("submitRequest error:" + e.getMessage());
                    if (listener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(preRequest, e);
                            }
                        });
                    }
                    // Rethrowing makes the returned Future fail with the same exception.
                    throw e;
                }

            }
        };
        return executor.submit(task);
    }

    private void trackRequest(final LoadingPage loadingPage, PreRequest preRequest) {
        final List<PreRequest> list = requestsByPage.get(loadingPage);
        if (list == null) {
            List<PreRequest> andr = new ArrayList<>();
            andr.add(preRequest);
            requestsByPage.put(loadingPage, andr);
        } else {
            list.add(preRequest);
        }
        // A new state starts as pending (status 1).
        states.put(preRequest, new RequestState());

    }


    @Override
    public void onResponse(PreResponse response) {

        // No state means the request was cleaned up or never tracked, so the result is dropped and
        // no callback runs.
        RequestState state = states.get(response.request);
        if (state == null) {
            return;
        }
        PreRequest request = response.request;
        state.endTime = System.currentTimeMillis();
        state.response = response;
        // Only code 0 counts as success; -1 from cancel or errors and any HTTP failure code set
        // status 2 and call onFailure.
        if (response.responseCode != 0) {
            state.status = 2;
            PreRequestLogger.getInstance().write("onLoad error:" + response.message);
            if (request.callback != null) {
                request.callback.onFailure(response.responseCode, response.message);
            }

        } else {
            state.status = 3;
            PreRequestLogger.getInstance().write("onLoad success:" + response.body);

            if (request.callback != null) {
                request.callback.onSuccess(response);
            }
        }
    }

    @Override
    public void onError(PreRequest preRequest, Exception e) {
        // Records the failure with code -1, but unlike onResponse does not call the request's
        // callback.
        RequestState state = states.get(preRequest);
        if (state == null) {
            return;
        }

        PreRequestLogger.getInstance().write("onLoad onError:" + e.getMessage());

        state.endTime = System.currentTimeMillis();
        state.status = 2;
        state.response = new PreResponse(-1, e.getMessage(), preRequest);
    }

    public void release(LoadingPage webView) {
        cleanUp(webView);
    }

    public void cleanUp(LoadingPage webView) {
        if (webView == null) {
            return;
        }
        PreRequestLogger.getInstance().write("cleanUp called");
        List<PreRequest> requests = requestsByPage.get(webView);
        if (requests == null || requests.isEmpty()) {
            return;
        }
        // The requests stay in requestsByPage; the cancelled flag only stops OkHttpRequester if it
        // is checked before the network call starts.
        for (PreRequest request : requests) {
            states.remove(request);
            request.cancelled = true;
        }
    }
}
