/*
 * Runs login flows over a shared LoginRequester set by init and reports each outcome to a
 * LoginInfoHandler. doLogin checks the activity, then takes one of three routes by type. Type 0
 * sends account and password through a risk-checked request, type 6 verifies an SMS code and then
 * logs in with the returned key, and any other type goes through a platform strategy. A platform
 * login then exchanges its authorization code (type 4) or binds its tokens (other types) for a
 * key, and fetchLoginInfo turns that key into the final login model. A failed request ends the
 * chain and, when a handler exists, reaches it as a LoginError.
 */
package com.ximalaya.ting.android.loginservice;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginCallbackBase;
import com.ximalaya.ting.android.loginservice.base.LoginCallbacks;
import com.ximalaya.ting.android.loginservice.base.LoginError;
import com.ximalaya.ting.android.loginservice.base.LoginRequester;
import com.ximalaya.ting.android.loginservice.base.LoginStrategy;
import com.ximalaya.ting.android.loginservice.base.StrategyFactory;
import com.ximalaya.ting.android.loginservice.bindstrategy.AuthorizationInfo;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;

import java.util.HashMap;
import java.util.Map;

public class LoginManager implements LoginCallbacks {

    /**
     * Null until init runs; every request below goes through it.
     */
    private LoginRequester loginDelegate;

    /**
     * The holder class defers creating the instance until the first getInstance call, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final LoginManager INSTANCE = new LoginManager();
    }

    public static LoginManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * The context is not kept; only the requester is stored, replacing any earlier one.
     */
    public void init(Context context, LoginRequester loginDelegate) {
        this.loginDelegate = loginDelegate;
    }

    public void loginWithCredentials(FragmentActivity from,
                                     String name,
                                     String pass,
                                     CompletionCallback callback) {
        // Type 6 routes name and pass into the SMS branch, where name is sent as the mobile number
        // and pass as the verification code.
        doLogin(6, null, from, new XmLoginInfo.InputLoginInfo(name, pass), callback);
    }

    public void loginByPlatform(int type,
                                StrategyFactory factory,
                                FragmentActivity from,
                                CompletionCallback callback) {
        // factory must be non-null, since getStrategy is called on it directly.
        doLogin(type, factory.getStrategy(type), from, null, callback);
    }

    private void doLogin(int type,
                         LoginStrategy loginStrategy,
                         FragmentActivity from,
                         XmLoginInfo.InputLoginInfo inputLoginInfo,
                         CompletionCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
        // A null or finishing activity ends the flow with error code 1 before any request is sent.
        boolean isValid = (from != null && !from.isFinishing());
        if (!isValid) {
            if (callback != null) {
                callback.onError(new LoginError(1, "activity不能为空！"));
            }
            return;
        }
        // callback must be a LoginInfoHandler or null, otherwise the cast throws
        // ClassCastException. Every later result goes to handler, and a null handler silently
        // drops them.
        LoginInfoHandler handler = (LoginInfoHandler) callback;
        if (type == 0) {
            // account and password login
            final Map<String, String> params = new HashMap<>();
            // This branch and the SMS branch read inputLoginInfo, so it must be non-null for types
            // 0 and 6.
            params.put("account", inputLoginInfo.getName());
            params.put("password", inputLoginInfo.getPass());
            final XmLoginInfo loginInfo = new XmLoginInfo();
            // Keeps the submitted credentials so that handleLoginInfo receives them alongside the
            // server's model.
            loginInfo.normalLoginInfo = new XmLoginInfo.NormalLoginInfo(params.get("account"), params.get("password"));
            LoginRequest.loginWithRiskCheck(from, loginDelegate, params, new LoginCallbackBase<LoginInfoModelNew>() {
                @Override
                public void onSuccess(LoginInfoModelNew info) {
                    if (handler != null) {
                        handler.handleLoginInfo(info, loginInfo);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (handler != null) {
                        handler.onError(new LoginError(code, message));
                    }
                }
            });
        } else if (type == 6) {
            // SMS code login: verify the code first, then log in with the returned key
            final Map<String, String> params = new HashMap<>();
            // The encrypted number takes precedence over the plain one; if both are empty, no
            // number key is sent and only the code goes out.
            if (!TextUtils.isEmpty(inputLoginInfo.getEncryptedName())) {
                params.put("encryptedMobile", inputLoginInfo.getEncryptedName());
            } else if (!TextUtils.isEmpty(inputLoginInfo.getName())) {
                params.put("mobile", inputLoginInfo.getName());
            }
            params.put("code", inputLoginInfo.getPass());
            final XmLoginInfo loginInfo = new XmLoginInfo();
            // Reads only the plain key, so when the encrypted number was used the recorded name is
            // null.
            loginInfo.normalLoginInfo = new XmLoginInfo.NormalLoginInfo(params.get("mobile"), params.get("code"));
            LoginRequest.verifySmsCode(loginDelegate, params, new LoginCallbackBase<VerifySmsResponse>() {
                @Override
                public void onSuccess(VerifySmsResponse response) {
                    // Success needs a response with ret 0 and a non-empty bizKey, which becomes
                    // smsKey for the second request. The number key is rebuilt with the same
                    // preference as above.
                    if (response != null && response.getRet() == 0 && !TextUtils.isEmpty(response.getBizKey())) {
                        Map<String, String> map = new HashMap<>();
                        if (!TextUtils.isEmpty(inputLoginInfo.getEncryptedName())) {
                            map.put("encryptedMobile", inputLoginInfo.getEncryptedName());
                        } else if (!TextUtils.isEmpty(inputLoginInfo.getName())) {
                            map.put("mobile", inputLoginInfo.getName());
                        }
                        map.put("smsKey", response.getBizKey());
                        LoginRequest.smsLogin(loginDelegate, map, new LoginCallbackBase<LoginInfoModelNew>() {
                            @Override
                            public void onSuccess(LoginInfoModelNew info) {
                                if (handler != null) {
                                    handler.handleLoginInfo(info, loginInfo);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                if (handler != null) {
                                    handler.onError(new LoginError(code, message));
                                }
                            }
                        });
                    } else {
                        if (handler != null) {
                            if (response != null) {
                                // A rejected response passes its ret through, with a default
                                // message when msg is empty; a null response becomes code -1.
                                handler.onError(new LoginError(response.getRet(), TextUtils.isEmpty(response.getMsg()) ? "服务端错误" : response.getMsg()));
                            } else {
                                handler.onError(new LoginError(-1, "服务端错误"));
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (handler != null) {
                        handler.onError(new LoginError(code, message));
                    }
                }
            });
        } else {
            // Other types hand the activity to the platform strategy, and only its success
            // continues to authorizeThirdParty with the same type.
            if (loginStrategy != null) {
                loginStrategy.login(from, inputLoginInfo, new LoginStrategy.LoginCallback() {
                    @Override
                    public void onError(LoginError error) {
                        if (handler != null) {
                            handler.onError(error);
                        }
                    }

                    @Override
                    public void onSuccess(XmLoginInfo loginInfo) {
                        authorizeThirdParty(type, loginInfo, handler);
                    }
                });
            }
        }
    }

    private void authorizeThirdParty(int type, XmLoginInfo loginInfo, LoginInfoHandler handler) {
        // Type 4 sends the platform's returned code to be exchanged for a key; every other type
        // binds its tokens through loginWithThirdParty.
        if (type == 4) {
            // this platform returns an authorization code that is exchanged for a key
            Map<String, String> params = new HashMap<>();
            // The server id comes from LoginConfig's table; with no entry for 4, the value sent is
            // "4".
            params.put("thirdpartyId", "" + LoginConfig.mapThirdPartyId(type));
            // authInfo must be non-null for this type, because its code is read directly.
            params.put("code", loginInfo.authInfo.getBackCode());
            LoginRequest.requestAuthorizationInfo(loginDelegate, type, params, new LoginCallbackBase<AuthorizationInfo>() {
                @Override
                public void onSuccess(AuthorizationInfo authorizationInfo) {
                    // Code 0 means the key is usable; a null body maps to error -1, and a non-zero
                    // code passes the server's code and message through.
                    if (authorizationInfo != null && authorizationInfo.getCode() == 0) {
                        fetchLoginInfo(authorizationInfo.getKey(), loginInfo, handler);
                    } else {
                        if (handler != null) {
                            if (authorizationInfo == null) {
                                handler.onError(new LoginError(-1, "请求异常"));
                            } else {
                                handler.onError(new LoginError(authorizationInfo.getCode(), authorizationInfo.getMsg()));
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (handler != null) {
                        handler.onError(new LoginError(code, message));
                    }
                }
            });
        } else {
            loginWithThirdParty(type, loginInfo, handler);
        }
    }

    /**
     * Final step shared by both platform routes: exchanges the key for the login model and hands
     * it to the handler together with the platform's login info.
     */
    private void fetchLoginInfo(String key, XmLoginInfo loginInfo, LoginInfoHandler handler) {
        Map<String, String> map = new HashMap<>();
        map.put("key", key);
        LoginRequest.requestLoginInfo(loginDelegate, map, new LoginCallbackBase<LoginInfoModelNew>() {
            @Override
            public void onSuccess(LoginInfoModelNew loginInfoModelNew) {
                if (handler != null) {
                    handler.handleLoginInfo(loginInfoModelNew, loginInfo);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (handler != null) {
                    handler.onError(new LoginError(code, message));
                }
            }
        });
    }

    private void loginWithThirdParty(int type, XmLoginInfo loginInfo, LoginInfoHandler handler) {
        Map<String, String> params = new HashMap<>();
        // Optional token fields are sent only when non-empty. accessToken is added whenever
        // authInfo exists, and without authInfo only thirdpartyId is sent.
        params.put("thirdpartyId", "" + LoginConfig.mapThirdPartyId(type));
        if (loginInfo.authInfo != null) {
            params.put("accessToken", loginInfo.authInfo.getAccess_token());
            if (!TextUtils.isEmpty(loginInfo.authInfo.getRefreshToken())) {
                params.put("refreshToken", loginInfo.authInfo.getRefreshToken());
            }
            if (!TextUtils.isEmpty(loginInfo.authInfo.getExpires_in())) {
                params.put("expireIn", loginInfo.authInfo.getExpires_in());
            }
            if (!TextUtils.isEmpty(loginInfo.authInfo.getOpenid())) {
                params.put("openId", loginInfo.authInfo.getOpenid());
            }
        }
        LoginRequest.requestBindAuthorizationInfo(loginDelegate, type, params, new LoginCallbackBase<AuthorizationInfo>() {
            @Override
            public void onSuccess(AuthorizationInfo authorizationInfo) {
                // Same result handling as the code exchange in authorizeThirdParty, leading to the
                // same fetchLoginInfo step.
                if (authorizationInfo != null && authorizationInfo.getCode() == 0) {
                    fetchLoginInfo(authorizationInfo.getKey(), loginInfo, handler);
                } else {
                    if (handler != null) {
                        if (authorizationInfo == null) {
                            handler.onError(new LoginError(-1, "请求异常"));
                        } else {
                            handler.onError(new LoginError(authorizationInfo.getCode(), authorizationInfo.getMsg()));
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String message) {
                if (handler != null) {
                    handler.onError(new LoginError(code, message));
                }
            }
        });
    }

    /**
     * Returns null before init has run.
     */
    public LoginRequester getLoginDelegate() {
        return loginDelegate;
    }
}
