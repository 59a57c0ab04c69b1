/*
 * Web data source that keeps the session, a store, the encryption helper, a URL provider and a web
 * client, and turns target URLs into redirect URLs.
 */
package com.ximalaya.ting.kid.data.web;

import android.content.Context;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.kid.data.DataStoreCompat;
import com.ximalaya.ting.kid.data.web.internal.BaseDataSource;
import com.ximalaya.ting.kid.data.web.internal.http.WebClient;
import com.ximalaya.ting.kid.domain.service.WebService;

import java.util.HashSet;
import java.util.Set;

public class WebDataSource extends BaseDataSource implements WebService {

    private UserSession session;
    private DataStoreCompat store;
    private EncryptUtil encryptor;
    private final ServiceMarker urlProvider;
    private WebClient urlBuilder2;

    private Set<Object> pendingTasks;

    /**
     * Field initializers run after the base constructor, so config is already set here and the
     * constructor can use this context for the encryptor.
     */
    private Context context = config.getContext();

    public WebDataSource(UserSession session, ServiceMarker provider, WebClient urlBuilder2) {
        super(urlBuilder2.getConfig());
        this.urlBuilder2 = urlBuilder2;
        this.session = session;
        urlProvider = provider;
        store = new DataStoreCompat(config.getContext());
        encryptor = EncryptUtil.getInstance(context);
        pendingTasks = new HashSet<>();
    }
    /**
     * 将 url 编码为可重定向的 url
     */
    @Override
    public String getRedirectUrl(String targetUrl) {
        // Uses the shared builder, whose config is the first one any data source set.
        return urlBuilder.getRedirectUrl(targetUrl);
    }
}
