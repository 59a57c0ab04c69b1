// Stand-in for the native library encrypt (EncryptUtil's native methods the app calls), as a Robolectric shadow: signatures StubServers.sign, strings URL-safe Base64, a random device id per run.
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubservers.StubServers;

/**
 * The config centre stand-in signs its answers with the same rule, which the app checks through
 * signParams.
 */
@Implements(EncryptUtil.class)
public class ShadowEncryptUtil {

    /** The signature of the first length key/value pairs. */
    @Implementation
    protected String OltMYdHEgW(Context context, String[] keyArr, String[] valArr, int length) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < length; i++) {
            params.put(keyArr[i], valArr[i]);
        }
        return StubServers.sign(params);
    }

    /** The signature of a sorted "key=value&..." string (the upload token request's). */
    @Implementation
    protected String oiiuqercTQ(Context context, String paramsStr) {
        return signPairs(paramsStr);
    }

    /** {@link StubServers#sign} of the pairs in a "key=value&..." string. */
    public static String signPairs(String paramsStr) {
        Map<String, String> params = new HashMap<>();
        for (String pair : paramsStr.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return StubServers.sign(params);
    }

    /** A string for the page's util.encrypt: URL-safe Base64, the field rule of login_encrypt's stand-in. */
    @Implementation
    protected String kkMGImQhtF(Context context, String s) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private final String uuid = UUID.randomUUID().toString();

    /** The device's uuid, one per run. */
    @Implementation
    protected String iMhvwLauir(Context context) {
        return uuid;
    }
}
