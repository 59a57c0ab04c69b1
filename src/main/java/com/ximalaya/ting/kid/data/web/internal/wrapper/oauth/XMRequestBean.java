/*
 * Holds the fields of a request and turns them into a signed query string. A caller fills the bean
 * through its setters, then calls sign or signV2 with a RequestAdapter that supplies JSON
 * serialization and hashing. The chosen generator builds "key=value" pairs from the non-empty
 * fields, stores them in paramStr, and hashes them with osClientSecret appended. sign then adds
 * "&sig=..." to paramStr. ParamsBean and SessionBean travel as JSON strings rather than as
 * flattened pairs, and paramStr holds the signed query only after a sign call, because each
 * generator overwrites it.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class XMRequestBean {

    private String intent;
    private String osRefreshToken;
    private String osClientSecret;
    private ParamsBean params;
    private String sig;
    private SessionBean session;
    private String sid;
    /**
     * Query string without the secret. The generators write it and sign or signV2 extend it with
     * sig, so reading it before signing returns whatever setParamStr last stored, which is null by
     * default.
     */
    private String paramStr;

    private String ptfId;
    private String thirdOpenId;

    /**
     * Extra pairs added through putCustomField. Only generateParamStrV2 reads them, and there they
     * replace a built-in key of the same name.
     */
    private Map<String, String> customFields = new HashMap<>();


    public SessionBean getSession() {
        return session;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setSession(SessionBean session) {
        this.session = session;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public ParamsBean getParams() {
        return params;
    }

    public void setParams(ParamsBean params) {
        this.params = params;
    }

    public String getSig() {
        return sig;
    }


    /**
     * The order matters: getSign rebuilds paramStr as a side effect, and only then is sig
     * appended, so "intent=login&sid=abc" becomes "intent=login&sid=abc&sig=<hash>". Calling sign
     * again rebuilds paramStr first, so sig is not appended twice.
     */
    public void sign(RequestAdapter adapter) {
        sig = getSign(adapter);
        paramStr += "&sig=" + sig;
    }

    /**
     * Works like sign but uses the sorted V2 string, which also carries the custom fields and
     * leaves out ssoToken.
     */
    public void signV2(RequestAdapter adapter) {
        sig = getSignV2(adapter);
        paramStr += "&sig=" + sig;
    }

    public String getPtfId() {
        return ptfId;
    }

    public void setPtfId(String ptfId) {
        this.ptfId = ptfId;
    }

    public String getThirdOpenId() {
        return thirdOpenId;
    }

    public void setThirdOpenId(String thirdOpenId) {
        this.thirdOpenId = thirdOpenId;
    }

    private String ssoToken;
    private String thirdUid;
    private String thirdAccessToken;
    private String thirdRefreshToken;
    private String thirdScope;
    /**
     * Zero counts as unset, so this value is left out of both signing strings.
     */
    private int thirdAccessTokenExpiresTime;

    public String getThirdUid() {
        return thirdUid;
    }

    public String getSsoToken() {
        return ssoToken;
    }

    public void setSsoToken(String ssoToken) {
        this.ssoToken = ssoToken;
    }

    public void setThirdUid(String thirdUid) {
        this.thirdUid = thirdUid;
    }

    public String getThirdAccessToken() {
        return thirdAccessToken;
    }

    public void setThirdAccessToken(String thirdAccessToken) {
        this.thirdAccessToken = thirdAccessToken;
    }

    public String getThirdRefreshToken() {
        return thirdRefreshToken;
    }

    public void setThirdRefreshToken(String thirdRefreshToken) {
        this.thirdRefreshToken = thirdRefreshToken;
    }

    public String getThirdScope() {
        return thirdScope;
    }

    public void setThirdScope(String thirdScope) {
        this.thirdScope = thirdScope;
    }

    public int getThirdAccessTokenExpiresTime() {
        return thirdAccessTokenExpiresTime;
    }

    public void setThirdAccessTokenExpiresTime(int thirdAccessTokenExpiresTime) {
        this.thirdAccessTokenExpiresTime = thirdAccessTokenExpiresTime;
    }

    public String getOsClientSecret() {
        return osClientSecret;
    }

    public void setOsClientSecret(String osClientSecret) {
        this.osClientSecret = osClientSecret;
    }

    public String getOsRefreshToken() {
        return osRefreshToken;
    }

    public void setOsRefreshToken(String osRefreshToken) {
        this.osRefreshToken = osRefreshToken;
    }

    public String getParamStr() {
        return paramStr;
    }

    public void setParamStr(String paramStr) {
        this.paramStr = paramStr;
    }

    /**
     * A later put with the same key overwrites the earlier value. These pairs take part only in
     * signV2.
     */
    public void putCustomField(String key, String value) {
        customFields.put(key, value);
    }

    /**
     * Device and client parameters. The generators serialize the whole object through
     * RequestAdapter.toJson and send it as the single "params" value.
     */
    public static class ParamsBean {
        private String appVersion;
        private String deviceId;
        private long dt;
        private String lat;
        private String lng;
        private String osAccessToken;
        private String osClientId;
        private String productId;
        private String romVersion;
        private String sn;
        private String speakerVersion;
        private int sysType;
        private String sysVersion;
        private String xn;
        /**
         * Defaults to 1 unless a caller sets it.
         */
        private int deviceType = 1;

        public String getOs_client_id() {
            return osClientId;
        }

        public void setOs_client_id(String osClientId) {
            this.osClientId = osClientId;
        }

        public String getOs_access_token() {
            return osAccessToken;
        }

        public void setOs_access_token(String osAccessToken) {
            this.osAccessToken = osAccessToken;
        }

        public int getDevice_type() {
            return deviceType;
        }

        public void setDevice_type(int deviceType) {
            this.deviceType = deviceType;
        }

        public String getProduct_id() {
            return productId;
        }

        public void setProduct_id(String productId) {
            this.productId = productId;
        }

        public String getSn() {
            return sn;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public String getXn() {
            return xn;
        }

        public void setXn(String xn) {
            this.xn = xn;
        }

        public String getDevice_id() {
            return deviceId;
        }

        public void setDevice_id(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }

        public int getSysType() {
            return sysType;
        }

        public void setSysType(int sysType) {
            this.sysType = sysType;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public String getSysVersion() {
            return sysVersion;
        }

        public void setSysVersion(String sysVersion) {
            this.sysVersion = sysVersion;
        }

        public String getSpeakerVersion() {
            return speakerVersion;
        }

        public void setSpeakerVersion(String speakerVersion) {
            this.speakerVersion = speakerVersion;
        }

        public String getRomVersion() {
            return romVersion;
        }

        public void setRomVersion(String romVersion) {
            this.romVersion = romVersion;
        }

        public long getDt() {
            return dt;
        }

        public void setDt(long dt) {
            this.dt = dt;
        }
    }

    /**
     * Holds a session id that is serialized to JSON as the "session" value, separately from the
     * top-level sid field.
     */
    public static class SessionBean {
        private String sid;

        public String getSid() {
            return sid;
        }

        public void setSid(String sid) {
            this.sid = sid;
        }
    }

    /**
     * Lets the caller choose the JSON and hash implementations. If toJson returns an empty string,
     * the nested bean is dropped from the signing string.
     */
    public interface RequestAdapter {
        String toJson(Object object);

        String md5(String content);
    }

    /**
     * Hashes the V1 string and logs the result at info level. Building that string also rewrites
     * paramStr, so calling this method on its own changes paramStr without appending sig.
     */
    public String getSign(RequestAdapter adapter) {
        String sign = adapter.md5(generateParamStr(adapter));
        Log.i("XMRequestBean", sign);
        return sign;
    }

    /**
     * Hashes the sorted V2 string. Like getSign, it rewrites paramStr and leaves sig off it.
     */
    public String getSignV2(RequestAdapter adapter) {
        String sign = adapter.md5(generateParamStrV2(adapter));
        Log.i("XMRequestBean", sign);
        return sign;
    }

    /**
     * Appends each non-empty field in a fixed order with a trailing "&" and ignores customFields.
     * At least one pair must be present: on an empty builder the delete below would start at -1,
     * and StringBuilder throws StringIndexOutOfBoundsException.
     */
    private String generateParamStr(RequestAdapter adapter) {
        StringBuilder builder = new StringBuilder();


        if (!TextUtils.isEmpty(intent)) {
            builder.append("intent=").append(intent).append("&");
        }
        if (!TextUtils.isEmpty(osRefreshToken)) {
            builder.append("osRefreshToken=").append(osRefreshToken).append("&");
        }
        if (params != null) {
            // The serialized JSON is appended as-is, without escaping, so any "&" or "=" inside it
            // passes straight into the string.
            String sn = adapter.toJson(params);
            if (!TextUtils.isEmpty(sn)) {
                builder.append("params=").append(sn).append("&");
            }
        }
        if (!TextUtils.isEmpty(ptfId)) {
            builder.append("ptfId=").append(ptfId).append("&");
        }
        if (session != null) {
            String sn = adapter.toJson(session);
            if (!TextUtils.isEmpty(sn)) {
                builder.append("session=").append(sn).append("&");
            }
        }
        if (!TextUtils.isEmpty(sid)) {
            builder.append("sid=").append(sid).append("&");
        }
        if (!TextUtils.isEmpty(ssoToken)) {
            builder.append("ssoToken=").append(ssoToken).append("&");
        }
        if (!TextUtils.isEmpty(thirdAccessToken)) {
            builder.append("thirdAccessToken=").append(thirdAccessToken).append("&");
        }
        if (thirdAccessTokenExpiresTime != 0) {
            builder.append("thirdAccessTokenExpiresTime=").append(thirdAccessTokenExpiresTime).append("&");
        }
        if (!TextUtils.isEmpty(thirdRefreshToken)) {
            builder.append("thirdRefreshToken=").append(thirdRefreshToken).append("&");
        }
        if (!TextUtils.isEmpty(thirdScope)) {
            builder.append("thirdScope=").append(thirdScope).append("&");
        }
        if (!TextUtils.isEmpty(thirdOpenId)) {
            builder.append("thirdOpenId=").append(thirdOpenId).append("&");
        }
        if (!TextUtils.isEmpty(thirdUid)) {
            builder.append("thirdUid=").append(thirdUid).append("&");
        }
        // This strips the final "&" left by the last appended pair.
        builder.delete(builder.length() - 1, builder.length());
        // paramStr is captured before the secret is added, so the secret is hashed but never
        // stored. For example, intent "login", sid "abc" and secret "s" sign
        // "intent=login&sid=abc&osClientSecret=s", while paramStr stays "intent=login&sid=abc".
        setParamStr(builder.toString());
        if (!TextUtils.isEmpty(osClientSecret)) {
            builder.append("&").append("osClientSecret=").append(osClientSecret);
        }
        return builder.toString();
    }

    /**
     * Collects the same fields as V1 except ssoToken into a TreeMap. The pairs therefore come out
     * sorted by case-sensitive String order of the keys, whatever the insertion order, e.g.
     * "intent", then "sid", then "thirdUid".
     */
    private String generateParamStrV2(RequestAdapter adapter) {
        Map<String, String> map = new TreeMap<>();

        if (!TextUtils.isEmpty(intent)) {
            map.put("intent", intent);
        }
        if (!TextUtils.isEmpty(osRefreshToken)) {
            map.put("osRefreshToken", osRefreshToken);
        }
        if (params != null) {
            String sn = adapter.toJson(params);
            if (!TextUtils.isEmpty(sn)) {
                map.put("params", sn);
            }
        }
        if (!TextUtils.isEmpty(ptfId)) {
            map.put("ptfId", ptfId);
        }
        if (session != null) {
            String sn = adapter.toJson(session);
            if (!TextUtils.isEmpty(sn)) {
                map.put("session", sn);
            }
        }
        if (!TextUtils.isEmpty(sid)) {
            map.put("sid", sid);
        }
        if (!TextUtils.isEmpty(thirdAccessToken)) {
            map.put("thirdAccessToken", thirdAccessToken);
        }
        if (thirdAccessTokenExpiresTime != 0) {
            map.put("thirdAccessTokenExpiresTime", thirdAccessTokenExpiresTime + "");
        }
        if (!TextUtils.isEmpty(thirdRefreshToken)) {
            map.put("thirdRefreshToken", thirdRefreshToken);
        }
        if (!TextUtils.isEmpty(thirdScope)) {
            map.put("thirdScope", thirdScope);
        }
        if (!TextUtils.isEmpty(thirdOpenId)) {
            map.put("thirdOpenId", thirdOpenId);
        }
        if (!TextUtils.isEmpty(thirdUid)) {
            map.put("thirdUid", thirdUid);
        }

        // Custom fields are applied after the built-in ones, so a custom key such as "sid"
        // replaces the bean's own value.
        for (Map.Entry<String, String> entry: customFields.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }

        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry: map.entrySet()) {
            builder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        // The empty-input rule from V1 holds here too: with no built-in or custom pairs, the start
        // index is -1 and the delete throws.
        builder.delete(builder.length() - 1, builder.length());

        setParamStr(builder.toString());

        // The secret goes after paramStr is captured and always comes last, outside the sorted
        // order.
        if (!TextUtils.isEmpty(osClientSecret)) {
            builder.append("&").append("osClientSecret=").append(osClientSecret);
        }
        return builder.toString();
    }
}
