/*
 * Child-related web data source that keeps the user session and web client; the base class
 * receives the client's config and registers it with the shared URL builder.
 */
package com.ximalaya.ting.kid.data.web;

import com.ximalaya.ting.kid.data.web.internal.BaseDataSource;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.domain.service.ChildService;

public class ChildDataSource extends BaseDataSource implements ChildService {

    private UserSession session;
    private WebClient urlBuilder4;
    public ChildDataSource(UserSession session, WebClient urlBuilder4) {
        super(urlBuilder4.getConfig());
        this.urlBuilder4 = urlBuilder4;
        this.session = session;
    }
}
