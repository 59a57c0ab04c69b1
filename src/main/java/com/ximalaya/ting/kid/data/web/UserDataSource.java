/*
 * User-related web data source that keeps the user session and web client, passing the client's
 * config to the base class so the shared URL builder gets configured.
 */
package com.ximalaya.ting.kid.data.web;

import com.ximalaya.ting.kid.data.web.internal.BaseDataSource;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.domain.service.UserService;

public class UserDataSource extends BaseDataSource implements UserService {

    private UserSession session;
    private WebClient urlBuilder3;
    public UserDataSource(UserSession session, WebClient urlBuilder3) {
        super(urlBuilder3.getConfig());
        this.urlBuilder3 = urlBuilder3;
        this.session = session;
    }
}
