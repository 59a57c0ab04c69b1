/*
 * Supplies the hybrid framework's network hooks. API permission checks always succeed, and URLs
 * are judged internal by their host. Action errors and statistics uploads are only written to the
 * log, and the bridge script is read from a fixed asset path.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.net.Uri;
import android.text.TextUtils;

import com.talreto.common.android.lib.util.UtilLog;
import com.ximalaya.huibenguan.android.tool.StateUtils;
import com.ximalaya.ting.android.hybridview.IJsSdkCallback;
import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.IJsSdkNetworkAdapter;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.model.AuthorizedResult;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;

import java.util.Locale;

public class JsSdkNetworkAdapter implements IJsSdkNetworkAdapter {
    private static final String TAG = "JSSDK";
    public static final String ASSET_JS_FILE_PATH = "ya/ly.js";

    @Override
    public void requestCheckJsSdkApiList(ConfigArgs configArgs, IJsSdkCallback<AuthorizedResult> jsSdkCallback) {
        if(jsSdkCallback != null) {
            jsSdkCallback.onSuccess(new AuthorizedResult(0, "success"));
        }
    }

    @Override
    public boolean isInternalUrl(IJsSdkContainer container, String url) {
        if(TextUtils.isEmpty(url)) {
            return false;
        }

        // Any URL containing "localhost" counts as internal when StateUtils.isStateOne() is false,
        // and this is checked before the host is parsed.
        if(!StateUtils.isStateOne()&&url.contains("localhost")){
            return true;
        }

        Uri loadUri = Uri.parse(url);
        String schemes = loadUri.getHost();
        // URLs without a host, such as relative paths, are never internal.
        if (schemes == null) {
            return false;
        }
        // Lowercasing with Locale.ROOT keeps the comparison independent of device language; the
        // suffix check needs the leading dot, so a host that merely ends in the same letters does
        // not match.
        schemes = schemes.toLowerCase(Locale.ROOT);
        return schemes.equals("publisher.example") || schemes.endsWith(".publisher.example");
    }

    @Override
    public void postJsSdkActionError(String s, String s1) {
        UtilLog.INSTANCE.e(TAG, s + " : " + s1);
    }

    @Override
    public void doStaticUpload(IJsSdkContainer container, String appId, String url, String
            function, long time, NativeResponse nativeResponse) {
        UtilLog.INSTANCE.e(TAG, "appId " + appId + " url " + url +
                " function " + function + " nativeResponse " + nativeResponse.toString());
    }

    @Override
    public String getAssetJsFilePath() {
        return ASSET_JS_FILE_PATH;
    }
}
