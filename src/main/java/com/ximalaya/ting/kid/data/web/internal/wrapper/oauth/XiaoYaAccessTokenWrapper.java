/*
 * Maps the public fields of an access-token response onto an XmlyAuth2SsoTokenBean, with
 * access_token becoming the token.
 */
package com.ximalaya.ting.kid.data.web.internal.wrapper.oauth;

import com.ximalaya.ting.kid.data.web.internal.wrapper.Convertible;

public class XiaoYaAccessTokenWrapper implements Convertible<XmlyAuth2SsoTokenBean> {

    public String access_token;

    public long expires_in;

    public String refresh_token;

    public long uid;

    public String device_id;

    public String scope;

    @Override
    public XmlyAuth2SsoTokenBean convert() {
        XmlyAuth2SsoTokenBean xmlyAuth2SsoTokenBean = new XmlyAuth2SsoTokenBean();
        xmlyAuth2SsoTokenBean.setToken(access_token);
        // Numeric fields become strings, so an expires_in or uid left at zero yields "0" rather
        // than null.
        xmlyAuth2SsoTokenBean.setExpiresIn(String.valueOf(expires_in));
        xmlyAuth2SsoTokenBean.setRefreshToken(refresh_token);
        xmlyAuth2SsoTokenBean.setUid(String.valueOf(uid));
        xmlyAuth2SsoTokenBean.setDeviceId(device_id);
        xmlyAuth2SsoTokenBean.setScope(scope);
        return xmlyAuth2SsoTokenBean;
    }
}
