/*
 * Runs the app's login and account network calls on a small background thread pool and hands the
 * parsed results back through callbacks. Each public flow builds a URL from LoginUrls and funnels
 * into doRequest. doRequest fetches the body through the supplied LoginRequester, checks the JSON
 * "ret" code, and lets an optional weakly held LoginListener react to a few special codes before
 * the typed parser runs. Most signed flows first fetch a one-time nonce, then add it and a
 * signature computed over the outgoing map. The password and SMS-send flows also pass through
 * RiskVerifier before the final POST.
 */
package com.ximalaya.ting.android.loginservice;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.parser.ResponseParser;
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.android.loginservice.base.LoginRequester;
import com.ximalaya.ting.android.loginservice.bindstrategy.AuthorizationInfo;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.OneKeyLoginModel;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.tool.risk.RiskVerifier;
import com.ximalaya.ting.android.tool.risk.RiskVerifyCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class LoginRequest {
    /**
     * Error code reported for any failure that is not a LoginException, such as a JSON parse
     * error, a Gson error or an I/O error raised by the requester.
     */
    public static int defaultRetCode = 603;
    /**
     * Handler bound to the main looper. Listener notifications and risk-verification errors are
     * posted through it, so they run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Every callback result and error from doRequest goes through this dispatcher, which is built
     * around the main-thread handler rather than called directly from the worker thread.
     */
    private static CallbackExecutor resultDispatcher = new CallbackExecutor(mainHandler);
    /**
     * Shared by every request in this class. Each request runs one blocking requester call on one
     * of these threads.
     */
    public static final ThreadPoolExecutor executor;
    private static WeakReference<LoginListener> listenerRef;

    static {
        final int cpuCount = Runtime.getRuntime().availableProcessors();
        // Clamps the core size to between 2 and 4. With 8 CPUs, min(7, 4) = 4 and max(2, 4) = 4.
        // With 1 CPU, min(0, 4) = 0, which is lifted to 2.
        final int corePoolSize = Math.max(2, Math.min(cpuCount - 1, 4));
        // With 8 CPUs this gives 8 * 2 + 1 = 17.
        final int maximumPoolSize = cpuCount * 2 + 1;
        final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();
        final ThreadFactory threadFactory = new ThreadFactory() {
            // Numbers the threads "LoginRequest #1", "#2" and so on, so they can be picked out in
            // thread dumps. The counter is atomic because the pool may create threads from several
            // threads at once.
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "LoginRequest #" + counter.getAndIncrement());
            }
        };
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 30, TimeUnit.SECONDS, workQueue, threadFactory);
        // Core threads also end after 30 seconds idle, so the pool holds no threads while no login
        // traffic is running.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * Only the reference is stored, so the listener can be garbage collected. Once it is
     * collected, doRequest treats the special ret codes as plain errors, and only ret 0 still
     * reaches the parser.
     */
    public static void setCallback(WeakReference<LoginListener> listener) {
        listenerRef = listener;
    }

    /**
     * Shorthand for doRequest with method "post". Work is queued and the method returns at once.
     */
    public static <T> void postRequest(final LoginRequester requester, final String url, final
    Map<String, String> params, final LoginCallbackBase<T> callback, final ResponseParser<T>
                                               parser) {
        doRequest(requester, url, params, callback, parser, "post");
    }

    public static <T> void getRequest(final LoginRequester requester, final String url, final
    Map<String, String> params, final LoginCallbackBase<T> callback, final ResponseParser<T>
                                              parser) {
        doRequest(requester, url, params, callback, parser, "get");
    }

    /**
     * Runs the request on the executor and reports exactly one outcome to the callback through
     * resultDispatcher: a parsed result, an API error carrying the server's ret and msg, or an
     * exception error. The method string must be "get" or "post". Any other value leaves response
     * null, so the JSON parse throws and the generic catch reports defaultRetCode.
     */
    public static <T> void doRequest(final LoginRequester requester,
                                     final String url,
                                     final Map<String, String> params,
                                     final LoginCallbackBase<T> callback,
                                     final ResponseParser<T> parser,
                                     final String method) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = null;
                    if ("get".equals(method)) {
                        response = requester.requestGet(url, params);
                    } else if ("post".equals(method)) {
                        response = requester.requestPost(url, params);
                    }
                    JSONObject object = new JSONObject(response);
                    // A missing "ret" reads as -1, which is not in the accepted set and so becomes
                    // an error.
                    int ret = object.optInt("ret", -1);
                    // Only these codes can lead to the parser. Any other ret, for example 1001, is
                    // posted as an error with the server "msg", or a fixed fallback text when msg
                    // is absent.
                    if (ret == 0 || ret == 20000 || ret == 20004 || ret == 33009 || ret == 20005 || ret == 20012) {
                        // && binds tighter than ||, so this reads (listener alive) || ret == 0.
                        // For example, ret 20004 with no live listener goes to the else branch as
                        // an error. ret 0 with no listener still enters, and handleRetCode then
                        // returns false straight away.
                        if (listenerRef != null && listenerRef.get() != null || ret == 0) {
                            if (!handleRetCode(requester, object, ret, response, url, params, callback, parser, method)) {
                                // The parser runs on the worker thread, and anything it throws is
                                // caught below and reported as an error instead of a result.
                                T result = parser.parse(response);
                                resultDispatcher.postResult(callback, result);
                            }
                        } else {
                            resultDispatcher.postError(ret, object.optString("msg", "网络请求失败"), callback);
                        }
                    } else {
                        resultDispatcher.postError(ret, object.optString("msg", "网络请求失败"), callback);
                    }
                } catch (LoginException e) {
                    resultDispatcher.postError(e.getCode(), e.getMessage(), callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultDispatcher.postError(defaultRetCode, e.getMessage(), callback);
                }
            }
        });
    }

    // Returns true when the listener takes over the response and the normal result must not be delivered
    private static <T> boolean handleRetCode(final LoginRequester requester,
                                             final JSONObject object,
                                             final int ret,
                                             final String response,
                                             final String url,
                                             final Map<String, String> params,
                                             final LoginCallbackBase<T> callback,
                                             final ResponseParser<T> parser,
                                             final String method) {
        if (listenerRef != null && listenerRef.get() != null) {
            // The strong local reference keeps the listener alive until the posted runnables have
            // run, even if the weak reference is cleared in the meantime.
            final LoginListener listener = listenerRef.get();
            if (ret == 20000) {
                final String msg = object.optString("msg");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(msg);
                    }
                });
            } else if (ret == 20004) {
                final LoginInfoModelNew info = new Gson().fromJson(response, LoginInfoModelNew
                        .class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginSuccess(info);
                    }
                });
            } else if (ret == 33009) {
                final LoginInfoModelNew info = new Gson().fromJson(response, LoginInfoModelNew
                        .class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Passes the complete original request, including callback and parser, so
                        // the listener can issue it again. No result is delivered here.
                        listener.onLoginWithParams(info, requester, url, params, callback,
                                parser, method);
                    }
                });
                return true;
            } else if (ret == 20012) {
                final LoginInfoModelNew info = new Gson().fromJson(response, LoginInfoModelNew
                        .class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onRegisterSuccess(info);
                    }
                });
                return true;
            } else if (ret == 20005) {
                final LoginInfoModelNew info = new Gson().fromJson(response, LoginInfoModelNew
                        .class);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBindSuccess(info);
                    }
                });
            } else if (object != null && object.optBoolean("toSetPwd", false)) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLogout();
                    }
                });
            }
        }
        return false;
    }

    /**
     * Exchanges a third-party authorization code for AuthorizationInfo. The endpoint is chosen by
     * the platform number after LoginConfig maps it.
     */
    public static void requestAuthorizationInfo(final LoginRequester requester,
                                                final int platform,
                                                final Map<String, String> params,
                                                final LoginCallbackBase<AuthorizationInfo>
                                                        callback) {
        postRequest(requester, LoginUrls.getInstance().getAccessByCodeUrl(LoginConfig
                .mapThirdPartyId(platform)), params, callback, new ResponseParser<AuthorizationInfo>() {
            @Override
            public AuthorizationInfo parse(String resultStr) throws Exception {
                return new Gson().fromJson(resultStr, AuthorizationInfo.class);
            }
        });
    }

    /**
     * Third-party login. The caller's params are sent unchanged, and the body is read as
     * LoginInfoModelNew.
     */
    public static void requestLoginInfo(final LoginRequester requester,
                                        final Map<String, String> params,
                                        final LoginCallbackBase<LoginInfoModelNew> callback) {
        postRequest(requester, LoginUrls.getInstance().getThirdPartyLoginUrl(), params, callback,
                new ResponseParser<LoginInfoModelNew>() {
                    @Override
                    public LoginInfoModelNew parse(String resultStr) throws Exception {
                        return new Gson().fromJson(resultStr, LoginInfoModelNew.class);
                    }
                });
    }

    /**
     * Same flow as requestAuthorizationInfo, but against the access-by-token URL, for binding an
     * account.
     */
    public static void requestBindAuthorizationInfo(final LoginRequester requester,
                                                    final int platform,
                                                    final Map<String, String> params,
                                                    final LoginCallbackBase<AuthorizationInfo> callback) {
        postRequest(requester, LoginUrls.getInstance().getAccessByTokenUrl(LoginConfig
                .mapThirdPartyId(platform)), params, callback, new ResponseParser<AuthorizationInfo>() {
            @Override
            public AuthorizationInfo parse(String resultStr) throws Exception {
                return new Gson().fromJson(resultStr, AuthorizationInfo.class);
            }
        });
    }

    /**
     * Password login. It encrypts the account and password, fetches a nonce, runs risk
     * verification, then posts a signed request to the password-login URL. params is changed in
     * place: "account" and "password" are replaced by their encrypted forms, so reusing the same
     * map for a second call would encrypt values that are already encrypted.
     */
    public static void loginWithRiskCheck(final FragmentActivity activity,
                                          final LoginRequester requester,
                                          final Map<String, String> params,
                                          final LoginCallbackBase<LoginInfoModelNew> callback) {
        if (params != null) {
            if (params.containsKey("account")) {
                params.put("account", FieldEncryptor.encrypt(params.get("account")));
            }
            if (params.containsKey("password")) {
                params.put("password", FieldEncryptor.encrypt(params.get("password")));
            }
        }
        fetchNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(final String nonce) {
                // An empty or null nonce, for example when the nonce endpoint answered with no
                // "nonce" field, is reported through onSuccess as a ret -1 model rather than as an
                // error.
                if (TextUtils.isEmpty(nonce)) {
                    notifyBusy(callback);
                    return;
                }
                RiskVerifier.getInstance().verify(activity, LoginIdProvider.getInstance().getPlatformIdFour(),
                        new RiskVerifyCallback() {
                            @Override
                            public void onVerifySuccess(String token) {
                                submit(token);
                            }

                            @Override
                            public void onVerifyFailed(final int code, final String message) {
                                // Failure code 2 ends the flow with an error on the main thread.
                                // Any other failure code still submits the login, just without an
                                // fdsOtp token.
                                if (2 == code) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                callback.onError(code, message);
                                            }
                                        }
                                    });
                                    return;
                                }
                                submit(null);
                            }

                            // Builds a new map holding only account, password, nonce and the
                            // optional fdsOtp, so other keys in the caller's params are not sent.
                            // The signature is computed from this map as it stands, so any field
                            // added after that line is not part of the signed input.
                            private void submit(String fdsOtp) {
                                Map<String, String> loginParams = new HashMap<>();
                                if (params != null) {
                                    loginParams.put("account", params.get("account"));
                                    loginParams.put("password", params.get("password"));
                                }
                                loginParams.put("nonce", nonce);
                                if (!TextUtils.isEmpty(fdsOtp)) {
                                    loginParams.put("fdsOtp", fdsOtp);
                                }
                                loginParams.put("signature", signParams(requester, loginParams));
                                postRequest(requester, LoginUrls.getInstance().getPwdLoginUrl(), loginParams, callback,
                                        new ResponseParser<LoginInfoModelNew>() {
                                            @Override
                                            public LoginInfoModelNew parse(String
                                                                                   resultStr) throws Exception {
                                                return new Gson().fromJson(resultStr, LoginInfoModelNew.class);
                                            }
                                        });
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Reports a temporary failure through onSuccess, with ret -1 and a "try again later" message,
     * so callers must check ret on success results too. With a null callback nothing is reported.
     */
    private static void notifyBusy(LoginCallbackBase<LoginInfoModelNew> callback) {
        if (callback != null) {
            LoginInfoModelNew model = new LoginInfoModelNew();
            model.setRet(-1);
            model.setMsg("请稍候再试");
            callback.onSuccess(model);
        }
    }

    /**
     * Same as notifyBusy, for flows whose callback expects LoginResult.
     */
    private static void notifyBusyResponse(LoginCallbackBase<LoginResult> callback) {
        if (callback != null) {
            LoginResult result = new LoginResult();
            result.setRet(-1);
            result.setMsg("请稍候再试");
            callback.onSuccess(result);
        }
    }

    /**
     * SMS quick login. params must not be null, because its "mobile" and "smsKey" are read without
     * a check. The mobile number is rewritten in place by encryptMobileField before the nonce is
     * fetched.
     */
    public static void smsLogin(final LoginRequester requester,
                                final Map<String, String> params,
                                final LoginCallbackBase<LoginInfoModelNew> callback) {
        encryptMobileField(params);
        fetchNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyBusy(callback);
                    return;
                }
                Map<String, String> loginParams = new HashMap<>();
                loginParams.put("mobile", params.get("mobile"));
                loginParams.put("smsKey", params.get("smsKey"));
                loginParams.put("nonce", nonce);
                loginParams.put("signature", signParams(requester, loginParams));
                postRequest(requester, LoginUrls.getInstance().getQuickLoginUrl(), loginParams, callback,
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String resultStr) throws Exception {
                                return new Gson().fromJson(resultStr, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * GETs a one-time nonce without parameters. The parser yields the "nonce" string only when ret
     * is 0, and null otherwise. A missing field gives an empty string, which every caller treats
     * as the busy case through TextUtils.isEmpty.
     */
    public static void fetchNonce(LoginRequester requester, LoginCallbackBase<String> callback) {
        getRequest(requester, LoginUrls.getInstance().getNonceUrl(), null, callback, new ResponseParser<String>() {
            @Override
            public String parse(String resultStr) throws Exception {
                JSONObject object = new JSONObject(resultStr);
                if (object.optInt("ret") == 0) {
                    return object.optString("nonce");
                }
                return null;
            }
        });
    }

    /**
     * Produces the "signature" value from the map's current contents. The boolean passed along is
     * true unless LoginConfig.environment equals 1.
     */
    private static String signParams(LoginRequester requester, Map<String, String> loginParams) {
        return LoginEncryptUtil.getInstance().encryptParams(requester.getContext(),
                1 != LoginConfig.environment, loginParams);
    }

    /**
     * Plain GET with the caller's params, parsed as BindStatusResult. No nonce or signature is
     * added.
     */
    public static void queryBindStatus(final LoginRequester requester, final Map<String, String>
            params, final LoginCallbackBase<BindStatusResult> callback) {
        getRequest(requester, LoginUrls.getInstance().getBindStatusUrl(), params, callback, new ResponseParser<BindStatusResult>() {
            @Override
            public BindStatusResult parse(String resultStr) throws Exception {
                return new Gson().fromJson(resultStr, BindStatusResult.class);
            }
        });
    }

    /**
     * Changes the map in place. If "encryptedMobile" is present, its value moves under "mobile" as
     * is, and that key is removed. Otherwise an existing "mobile" is encrypted. A null map is left
     * alone.
     */
    private static void encryptMobileField(Map<String, String> params) {
        if (params != null) {
            if (params != null && params.containsKey("encryptedMobile")) {
                params.put("mobile", params.remove("encryptedMobile"));
            } else if (params.containsKey("mobile")) {
                params.put("mobile", FieldEncryptor.encrypt(params.get("mobile")));
            }
        }
    }

    /**
     * Requests an SMS verification code, using the nonce, risk verification and signed POST flow.
     * biz picks the platform id handed to RiskVerifier and is also sent as the "biz" field.
     */
    public static void sendVerifyCode(final FragmentActivity activity,
                                      final int biz,
                                      final LoginRequester requester,
                                      final Map<String, String> params,
                                      final LoginCallbackBase<LoginResult> callback) {
        encryptMobileField(params);
        fetchNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyBusyResponse(callback);
                    return;
                }
                // Mapping: 1 gives PlatformIdOne, 2 or 3 gives PlatformIdThree, 4 gives
                // PlatformIdFive and 5 gives PlatformIdTwo. Any other biz leaves 0. For example,
                // biz = 3 verifies with PlatformIdThree and sends "biz"="3".
                long platformId = 0L;
                if (biz == 1) {
                    platformId = LoginIdProvider.getInstance().getPlatformIdOne();
                } else if (biz == 2 || biz == 3) {
                    platformId = LoginIdProvider.getInstance().getPlatformIdThree();
                } else if (biz == 4) {
                    platformId = LoginIdProvider.getInstance().getPlatformIdFive();
                } else if (biz == 5) {
                    platformId = LoginIdProvider.getInstance().getPlatformIdTwo();
                }
                RiskVerifier.getInstance().verify(activity, platformId, new RiskVerifyCallback() {
                    @Override
                    public void onVerifySuccess(String token) {
                        submit(token);
                    }

                    @Override
                    public void onVerifyFailed(final int code, final String message) {
                        if (2 == code) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onError(code, message);
                                    }
                                }
                            });
                            return;
                        }
                        submit(null);
                    }

                    // "mobile" is sent only when present in params. "sendType" is always put when
                    // params is non-null, even if its value is null.
                    private void submit(String fdsOtp) {
                        Map<String, String> loginParams = new HashMap<>();
                        if (params != null) {
                            if (params.containsKey("mobile")) {
                                loginParams.put("mobile", params.get("mobile"));
                            }
                            loginParams.put("sendType", params.get("sendType"));
                        }
                        loginParams.put("nonce", nonce);
                        if (!TextUtils.isEmpty(fdsOtp)) {
                            loginParams.put("fdsOtp", fdsOtp);
                        }
                        loginParams.put("biz", "" + biz);
                        loginParams.put("signature", signParams(requester, loginParams));
                        postRequest(requester, LoginUrls.getInstance().getSendSmsUrl(), loginParams, callback,
                                new ResponseParser<LoginResult>() {
                                    @Override
                                    public LoginResult parse(String resultStr) throws Exception {
                                        return new Gson().fromJson(resultStr, LoginResult.class);
                                    }
                                });
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Checks an SMS code. params and callback must both be non-null, because params is read
     * without a check and the empty-nonce branch calls callback.onSuccess directly.
     */
    public static void verifySmsCode(final LoginRequester requester, final Map<String, String> params,
                                     final LoginCallbackBase<VerifySmsResponse> callback) {
        encryptMobileField(params);
        fetchNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    // Busy reply built as a VerifySmsResponse with ret -1, the same shape
                    // notifyBusy uses for login models.
                    VerifySmsResponse response = new VerifySmsResponse();
                    response.setRet(-1);
                    response.setMsg("请稍候再试");
                    callback.onSuccess(response);
                    return;
                }
                Map<String, String> loginParams = new HashMap<>();
                if (params.containsKey("mobile")) {
                    loginParams.put("mobile", params.get("mobile"));
                }
                loginParams.put("code", params.get("code"));
                loginParams.put("nonce", nonce);
                loginParams.put("signature", signParams(requester, loginParams));
                postRequest(requester, LoginUrls.getInstance().getVerifySmsUrl(), loginParams, callback,
                        new ResponseParser<VerifySmsResponse>() {
                            @Override
                            public VerifySmsResponse parse(String resultStr) throws Exception {
                                return new Gson().fromJson(resultStr, VerifySmsResponse.class);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Unlike the other signed flows, this one signs and sends the caller's own map. "nonce" and
     * "signature" are added to params itself, so every key the caller put in is part of both the
     * signature and the request. A null params is posted as null, without nonce or signature.
     */
    public static void loginByMobileCode(final LoginRequester requester, Map<String, String> params,
                                         final LoginCallbackBase<LoginInfoModelNew> callback) {
        encryptMobileField(params);
        fetchNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyBusy(callback);
                    return;
                }
                if (params != null) {
                    params.put("nonce", nonce);
                    params.put("signature", signParams(requester, params));
                }
                postRequest(requester, LoginUrls.getInstance().getMobileBindUrl(), params,
                        callback,
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String resultStr) throws Exception {
                                return new Gson().fromJson(resultStr, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Validates a mobile login using "bizKey" and "smsKey" from params, which must not be null. No
     * mobile encryption runs here.
     */
    public static void loginByBizKey(final LoginRequester requester, final Map<String, String> params,
                                     final LoginCallbackBase<LoginInfoModelNew> callback) {
        fetchNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyBusy(callback);
                    return;
                }
                Map<String, String> loginParams = new HashMap<>();
                loginParams.put("bizKey", params.get("bizKey"));
                loginParams.put("smsKey", params.get("smsKey"));
                loginParams.put("nonce", nonce);
                loginParams.put("signature", signParams(requester, loginParams));
                postRequest(requester, LoginUrls.getInstance().getMobileValidateUrl(), loginParams,
                        callback,
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String resultStr) throws Exception {
                                return new Gson().fromJson(resultStr, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Appends "/" and the current time in milliseconds, so each check uses a different path. The
     * result is the "login" flag when ret is 0 and false otherwise. A non-zero ret outside
     * doRequest's accepted set arrives as an error instead.
     */
    public static void checkLoginStatus(final LoginRequester requester, final Map<String, String> params, final LoginCallbackBase<Boolean> callback) {
        getRequest(requester, LoginUrls.getInstance().getLoginCheckUrl() + "/" + System.currentTimeMillis(), params, callback, new ResponseParser<Boolean>() {
            @Override
            public Boolean parse(String resultStr) throws Exception {
                JSONObject object = new JSONObject(resultStr);
                if (object.optInt("ret") == 0) {
                    return object.optBoolean("login");
                }
                return false;
            }
        });
    }

    /**
     * Same parsing as fetchNonce, but against the auth-nonce URL used by the one-key flow.
     */
    public static void fetchLoginNonce(final LoginRequester requester, final LoginCallbackBase<String> callback) {
        getRequest(requester, LoginUrls.getInstance().getAuthNonceUrl(), null, callback, new ResponseParser<String>() {
            @Override
            public String parse(String resultStr) throws Exception {
                JSONObject object = new JSONObject(resultStr);
                if (object.optInt("ret") == 0) {
                    return object.optString("nonce");
                }
                return null;
            }
        });
    }

    /**
     * Exchanges a one-key login "token" for an OneKeyLoginModel. A wrapping callback turns any
     * non-zero ret into a ret -1 busy model, so on success the caller sees either ret 0 or -1.
     * params and callback must be non-null on these paths.
     */
    public static void oneKeyLogin(final LoginRequester requester, final Map<String, String> params, final LoginCallbackBase<OneKeyLoginModel> callback) {
        fetchLoginNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    OneKeyLoginModel model = new OneKeyLoginModel();
                    model.setRet(-1);
                    model.setMsg("请稍候再试");
                    callback.onSuccess(model);
                    return;
                }
                Map<String, String> loginParams = new HashMap<>();
                loginParams.put("token", params.get("token"));
                loginParams.put("nonce", nonce);
                loginParams.put("signature", signParams(requester, loginParams));
                postRequest(requester, LoginUrls.getInstance().getAuthP1Url(), loginParams,
                        new LoginCallbackBase<OneKeyLoginModel>() {
                            @Override
                            public void onSuccess(OneKeyLoginModel oneKeyLoginModel) {
                                if (oneKeyLoginModel != null && oneKeyLoginModel.getRet() == 0) {
                                    if (callback != null) {
                                        callback.onSuccess(oneKeyLoginModel);
                                    }
                                } else {
                                    OneKeyLoginModel model = new OneKeyLoginModel();
                                    model.setRet(-1);
                                    model.setMsg("请稍候再试");
                                    callback.onSuccess(model);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (callback != null) {
                                    callback.onError(code, message);
                                }
                            }
                        }, new ResponseParser<OneKeyLoginModel>() {
                            @Override
                            public OneKeyLoginModel parse(String resultStr) throws Exception {
                                return new Gson().fromJson(resultStr, OneKeyLoginModel.class);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Lightning login with the "mobile" and "key" pair. loginWithOneKey feeds it the values
     * returned by oneKeyLogin.
     */
    public static void loginByMobileKey(final LoginRequester requester, final Map<String, String> params, final LoginCallbackBase<LoginInfoModelNew> callback) {
        fetchNonce(requester, new LoginCallbackBase<String>() {
            @Override
            public void onSuccess(String nonce) {
                if (TextUtils.isEmpty(nonce)) {
                    notifyBusy(callback);
                    return;
                }
                Map<String, String> loginParams = new HashMap<>();
                loginParams.put("mobile", params.get("mobile"));
                loginParams.put("key", params.get("key"));
                loginParams.put("nonce", nonce);
                loginParams.put("signature", signParams(requester, loginParams));
                postRequest(requester, LoginUrls.getInstance().getLightningLoginUrl(), loginParams,
                        callback,
                        new ResponseParser<LoginInfoModelNew>() {
                            @Override
                            public LoginInfoModelNew parse(String resultStr) throws Exception {
                                return new Gson().fromJson(resultStr, LoginInfoModelNew.class);
                            }
                        });
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Two-step login: oneKeyLogin turns the token into a mobile and key, and loginByMobileKey then
     * signs those in. A non-zero ret from step one ends the flow with the busy model. oneKeyLogin
     * always delivers a non-null model on success, so the null check does not change the flow.
     */
    public static void loginWithOneKey(final LoginRequester requester,
                                       final Map<String, String> params,
                                       final LoginCallbackBase<LoginInfoModelNew> callback) {
        oneKeyLogin(requester, params, new LoginCallbackBase<OneKeyLoginModel>() {
            @Override
            public void onSuccess(OneKeyLoginModel oneKeyLoginModel) {
                if (oneKeyLoginModel != null) {
                    if (oneKeyLoginModel.getRet() != 0) {
                        notifyBusy(callback);
                        return;
                    }
                    // The double-brace map is an anonymous HashMap subclass that also keeps a
                    // reference to this enclosing callback object. loginByMobileKey only reads
                    // "mobile" and "key" from it.
                    loginByMobileKey(requester, new HashMap<String, String>() {{
                        put("mobile", oneKeyLoginModel.getMobile());
                        put("key", oneKeyLoginModel.getKey());
                    }}, callback);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (callback != null) {
                    callback.onError(code, message);
                }
            }
        });

    }
}
