// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, names as the code calls them): the SDK's entry; the carrier's number is this device's (TelephonyManager's line 1 number), and its sign-in page hands back a token for it.
package com.chuanglan.shanyan_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chuanglan.shanyan_sdk.view.ShanYanOneKeyActivity;

public class a_2 {

    /** Codes the SDK reports: ready (init, number pre-fetch), done (page opened, token), page closed by the user, no number. */
    public static final int READY = 1022;
    public static final int DONE = 1000;
    public static final int CLOSED = 1011;
    private static final int UNAVAILABLE = 1023;

    private static final a_2 INSTANCE = new a_2();

    private Context context;
    private com.chuanglan.shanyan_sdk.f.b config;
    private com.chuanglan.shanyan_sdk.e.g loginListener;
    private Activity page;

    public static a_2 a() {
        return INSTANCE;
    }

    public void a(Context context, String appId, com.chuanglan.shanyan_sdk.e.e listener) {
        this.context = context.getApplicationContext();
        listener.a(READY, "init ready");
    }

    public void a(com.chuanglan.shanyan_sdk.e.d listener) {
        if (number() == null) {
            listener.getPhoneInfoStatus(UNAVAILABLE, "no phone number on this device");
        } else {
            listener.getPhoneInfoStatus(READY, "number ready");
        }
    }

    public void a(com.chuanglan.shanyan_sdk.f.b config) {
        this.config = config;
    }

    /**
     * The listener is dropped and never called in this stub, unlike the SDK, which reports clicks
     * on its sign-in page to it.
     */
    public void a(com.chuanglan.shanyan_sdk.d.a_2 listener) {
    }

    /** Opens the sign-in page; its one-key button hands the token to loginListener, closing it hands CLOSED. */
    public void a(boolean autoFinish, com.chuanglan.shanyan_sdk.e.h openListener, com.chuanglan.shanyan_sdk.e.g loginListener) {
        if (number() == null) {
            openListener.a(UNAVAILABLE, "no phone number on this device");
            return;
        }
        this.loginListener = loginListener;
        context.startActivity(new Intent(context, ShanYanOneKeyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        openListener.a(DONE, "page opened");
    }

    /** Closes the sign-in page. */
    public void b() {
        if (page != null) {
            page.finish();
        }
    }

    /** This device's number, or null without one. */
    public String number() {
        String number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        return TextUtils.isEmpty(number) ? null : number;
    }

    public com.chuanglan.shanyan_sdk.f.b config() {
        return config;
    }

    /** The page shown (null once closed). */
    public void page(Activity page) {
        this.page = page;
    }

    public void result(int code, String result) {
        loginListener.a(code, result);
    }
}
