/*
 * Plain holder for token response fields; it does not extend BaseWrapper, so the fields sit at the
 * top level.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper;

public class SsoAuthWrapper {
    public int expires_in;
    public String access_token;
    public String refresh_token;
    public String scope;
    public long uid;
    public String device_id;
}
