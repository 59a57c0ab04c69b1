/*
 * DataProvider whose constructor takes a context and an ApiConfig but keeps neither and adds no
 * behaviour.
 */
package com.ximalaya.huibenguan.android.data;

import android.content.Context;

import com.ximalaya.ting.kid.domain.service.ApiConfig;
import com.ximalaya.ting.kid.domain.service.DataProvider;

public class ContextDataProvider implements DataProvider {

    public ContextDataProvider(Context context, ApiConfig apiConfig) {
        super();
    }

}
