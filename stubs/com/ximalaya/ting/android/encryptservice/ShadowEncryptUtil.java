// Stand-in for the native library encrypt (EncryptUtil's native methods the app calls), as a Robolectric shadow: signatures StubServers.sign, a random device id per run.
package com.ximalaya.ting.android.encryptservice;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubservers.StubServers;

/**
 * The config centre stand-in signs its answers, and checks the app's requests, with the same rule.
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

    private final String uuid = UUID.randomUUID().toString();

    /** The device's uuid, one per run. */
    @Implementation
    protected String iMhvwLauir(Context context) {
        return uuid;
    }
}
