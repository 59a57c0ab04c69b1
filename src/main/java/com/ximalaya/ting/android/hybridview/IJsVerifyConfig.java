/*
 * Two URLs that map to the same saved key share one authorization, so the choice of key sets how
 * widely an authorization applies.
 */
package com.ximalaya.ting.android.hybridview;

/**
 * How api authorization is keyed and kept for a page.
 */
public interface IJsVerifyConfig {
    void onConfigStart(IJsSdkContainer container);

    void onConfigReset(IJsSdkContainer container);

    /**
     * How long, in milliseconds, an authorization stays valid.
     */
    int getUrlVerifyCacheTime();

    /**
     * The key a page URL's authorization is saved under.
     */
    String getSavedKeyFromUrl(IJsSdkContainer container, String url);
}
