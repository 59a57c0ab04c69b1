// Stand-in for the native library login_encrypt (LoginEncryptUtil's native methods), as a Robolectric shadow: fields are URL-safe Base64, signatures StubServers.sign.
package com.ximalaya.ting.android.loginservice;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.ximalaya.ting.android.encryptservice.ShadowEncryptUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The passport stand-in decodes the fields and checks the signature with the same rules.
 */
@Implements(LoginEncryptUtil.class)
public class ShadowLoginEncryptUtil {

    /** No library to load. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    /** The signature of the sorted "key=value&" pairs. */
    @Implementation
    protected String Pprzfphalc(Context context, boolean get, String sb) {
        return ShadowEncryptUtil.signPairs(sb);
    }

    /** One login field (mobile, account, password). */
    @Implementation
    protected String jpyXBQyEFD(String text) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
