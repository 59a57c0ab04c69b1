/*
 * Listener-related web data source that passes the app config to its base class, which also
 * registers it with the shared URL builder, and keeps the given callback.
 */
package com.ximalaya.ting.kid.data.web;

import com.ximalaya.ting.kid.data.web.config.AppConfig;
import com.ximalaya.ting.kid.data.web.internal.BaseDataSource;
import com.ximalaya.ting.kid.domain.service.ListenerService;
import com.ximalaya.ting.kid.domain.service.listener.Callback;

public class ListenerDataSource extends BaseDataSource implements ListenerService {

    private com.ximalaya.ting.kid.domain.service.listener.Callback listener;

    public ListenerDataSource(AppConfig config, com.ximalaya.ting.kid.domain.service.listener.Callback listener) {
        super(config);
        this.listener = listener;
    }
}
