/*
 * Builds an HMAC-SHA256 request signature by signing
 * method|contentMd5|signedHeaders|canonicalParams with a Base64-decoded secret and returning it
 * Base64-encoded. sign first writes a fresh x-xfm-timestamp into the caller's headers map. That
 * timestamp is signed only if x-xfm-signature-headers lists it, and it is the value the caller's
 * map then carries.
 */
package com.ximalaya.ting.android.upload.e;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RequestSigner {

    public static String sign(Map<String,String> headers,Map<String,String> params,String httpMethod,String content,String secretKey){
        headers.put("x-xfm-timestamp",System.currentTimeMillis()+"");
        String signedHeaders = signedHeaders(headers);
        String canonicalHeaders = canonicalHeaders(params);
        String contentSign;
        if (!TextUtils.isEmpty(content)){
            contentSign = Base64.encodeToString(ByteHelper.md5(content.getBytes()), Base64.NO_WRAP);
        }else {
            contentSign = "";
        }
        // E.g. GET with no content, no signature-header list and params {b=2, A=1} gives
        // "GET|||a=1&b=2": params sort by their original case ("A" before "b") and are lowercased
        // only afterwards.
        String stringToSign = httpMethod + "|" + contentSign + "|" + signedHeaders + "|"+ canonicalHeaders;
        String signature = HmacUtils.hmacSha256Base64(stringToSign.getBytes(),Base64.decode(secretKey, Base64.NO_WRAP));
        return signature;
    }

    private static String canonicalHeaders(Map<String, String> headers) {
        if (headers == null || headers.isEmpty()) {
            return "";
        }
        Map<String,String> sortedMap = new TreeMap<>(headers);
        StringBuilder builder = new StringBuilder();
        String key;
        for (Map.Entry<String,String> entry : sortedMap.entrySet()) {
            key = entry.getKey();
            builder.append('&').append(key.toLowerCase()).append("=").append(entry.getValue() == null ? "":entry.getValue());
        }
        // substring(1) drops the leading '&' added before the first pair.
        return builder.substring(1);
    }

    private static String signedHeaders(Map<String,String> headers){
        //取出x-xfm-signature-headers里指定的需要被加密的header字段
        String signatureHeaders = headers.get("x-xfm-signature-headers");
        StringBuilder builder = new StringBuilder();
        Map<String,String> encodeHeaders = new TreeMap<>();
        if (!TextUtils.isEmpty(signatureHeaders)){
            // Names in the list are matched exactly and case-sensitively with no trimming, so
            // "host, x-xfm-timestamp" would not match x-xfm-timestamp because of the space.
            List<String> fields = Arrays.asList(signatureHeaders.split(","));
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (fields.contains(entry.getKey())){
                    encodeHeaders.put(entry.getKey(),entry.getValue());
                }
            }
        }
        if (encodeHeaders.isEmpty()){
            return "";
        }
        for (Map.Entry<String, String> encodeEntry : encodeHeaders.entrySet()) {
            builder.append('&').append(encodeEntry.getKey().toLowerCase()).append("=").append(encodeEntry.getValue() == null ? "":encodeEntry.getValue());
        }
        return builder.substring(1);
    }
}
