/*
 * Default verification config where both hooks do nothing, the cache time is 30 × 1000 = 30000,
 * and saved keys are a URL's domain, so every page on one domain shares a key.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.utils.UrlUtil;

public class DefaultVerifyConfig implements IJsVerifyConfig {
    public static final int CACHE_EXPIRE_TIME = 30*1000;

    @Override
    public void onConfigStart(IJsSdkContainer container) {

    }

    @Override
    public void onConfigReset(IJsSdkContainer container) {

    }

    @Override
    public int getUrlVerifyCacheTime() {
        return CACHE_EXPIRE_TIME;
    }

    @Override
    public String getSavedKeyFromUrl(IJsSdkContainer container, String url) {
        return UrlUtil.getDomainFromUrl(url);
    }
}
