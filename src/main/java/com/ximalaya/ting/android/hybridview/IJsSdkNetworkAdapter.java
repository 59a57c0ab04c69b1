/*
 * A page's config request goes out with its app id, URL and args, and the answer arrives on the
 * callback. doStaticUpload reports one api call with its app id, URL, function name, time and
 * response.
 */
package com.ximalaya.ting.android.hybridview;

import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;

/**
 * What the JS SDK needs from the app's network side: api authorization, error and statistics
 * reports, and the SDK script that is injected into pages.
 */
public interface IJsSdkNetworkAdapter {
    void requestCheckJsSdkApiList(ConfigArgs configArgs, IJsSdkCallback<AuthorizedResult> jsSdkCallback);

    /**
     * Internal pages may call every api without a config.
     */
    boolean isInternalUrl(IJsSdkContainer container, String url);

    void postJsSdkActionError(String type, String message);

    void doStaticUpload(IJsSdkContainer container, String appId, String url, String function, long time, NativeResponse nativeResponse);

    String getAssetJsFilePath();
}
