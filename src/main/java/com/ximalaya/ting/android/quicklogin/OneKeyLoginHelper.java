/*
 * Static helpers around a one-key login SDK. preLogin makes an SDK call with the "appId" entry of
 * args. When that callback reports 1022, it makes a second SDK call, and a 1022 from that call
 * reaches onSuccess; any other code from either step goes to onFailure with the SDK's code and
 * text. oneKeyLogin may first pass a configuration object from a ValueProvider to the SDK. It then
 * starts login with two callbacks that both treat 1000 as success: one drives onSuccess or
 * onFailure, and the other parses the result JSON into OneKeyResponse for onPrepared or reports
 * onPreparedFailure.
 */
package com.ximalaya.ting.android.quicklogin;

import android.content.Context;

import com.chuanglan.shanyan_sdk.e.g;
import com.chuanglan.shanyan_sdk.e.h;
import com.google.gson.Gson;
import com.ximalaya.ting.android.quicklogin.model.OneKeyResponse;

import java.util.Map;

public class OneKeyLoginHelper {
    public static void preLogin(Context context, Map<String, String> args, LoginCallback callback) {
        // With null args no SDK call is made and the callback is never invoked.
        if (args != null) {
            com.chuanglan.shanyan_sdk.a_2.a().a(context, args.get("appId"), new com.chuanglan.shanyan_sdk.e.e() {
                @Override
                public void a(int code, String result) {
                    if (code == 1022) {
                        com.chuanglan.shanyan_sdk.a_2.a().a(new com.chuanglan.shanyan_sdk.e.d() {
                            @Override
                            public void getPhoneInfoStatus(int code, String result) {
                                if (code == 1022) {
                                    if (callback != null) {
                                        callback.onSuccess();
                                    }
                                } else if (callback != null) {
                                    callback.onFailure(code, result);
                                }
                            }
                        });
                    } else {
                        if (callback != null) {
                            callback.onFailure(code, result);
                        }
                    }
                }
            });
        }

    }

    public static void oneKeyLogin(ValueProvider provider, LoginListener listener) {
        com.chuanglan.shanyan_sdk.f.b b2 = null;
        if (provider != null) {
            Object temp = provider.get();
            // Anything other than this SDK type, including null from get(), skips the
            // configuration call below.
            if (temp instanceof com.chuanglan.shanyan_sdk.f.b) {
                b2 = (com.chuanglan.shanyan_sdk.f.b) temp;
            }
        }

        if (b2 != null) {
            com.chuanglan.shanyan_sdk.a_2.a().a(b2);
        }

        com.chuanglan.shanyan_sdk.a_2.a().a(false, new h() {
            @Override
            public void a(int code, String result) {
                if (listener != null) {
                    if (code == 1000) {
                        listener.onSuccess();
                    } else {
                        listener.onFailure(code, result);
                    }
                }
            }
        }, new g() {
            @Override
            public void a(int code, String result) {
                if (listener != null) {
                    if (code == 1000) {
                        // Because onPrepared takes a RequestParamsProvider, OneKeyResponse is one.
                        // A null result string makes Gson return null, which onPrepared then
                        // receives.
                        listener.onPrepared(new Gson().fromJson(result, OneKeyResponse.class));
                    } else {
                        listener.onPreparedFailure(code, result);
                    }
                }
            }
        });
    }

    public static void release() {
        com.chuanglan.shanyan_sdk.a_2.a().b();
    }
}
