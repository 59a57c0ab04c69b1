/*
 * Checks how getSignedParams builds a signature. It drops any earlier "signature" entry, sorts the
 * remaining keys and joins them as key=value pairs with &. It then appends & and the account
 * secret, and hashes the UTF-8 bytes with MD5. The result must equal the lowercase 32-digit hex of
 * that digest.
 */
package com.ximalaya.ting.android.xmpushservice;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XmPushManagerTest {

    @Test
    public void paramsAreSignedSortedWithTheSecretAndWithoutAnEarlierSignature() throws Exception {
        PushAccount account = new PushAccount();
        account.secret = "s3cret";
        // The config is set on the shared singleton, and only the secret is filled in.
        XmPushManager.getInstance().setConfig(account, null);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("provider", "xiaomi");
        params.put("msgId", "42");
        params.put("signature", "old");

        byte[] digest = MessageDigest.getInstance("MD5")
                .digest("msgId=42&provider=xiaomi&s3cret".getBytes("UTF-8"));
        // BigInteger with signum 1 keeps the digest positive, and %032x pads it with leading
        // zeros. Without the padding, a digest that begins with zero nibbles would give fewer than
        // 32 characters.
        String expected = String.format("%032x", new BigInteger(1, digest));
        assertEquals(expected, XmPushManager.getInstance().getSignedParams(null, params));
    }
}
