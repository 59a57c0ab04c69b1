/*
 * Helpers for JS-SDK call statistics. One sends a statistics marker response through a callback.
 * The other turns a call's outcome into a map of reporting fields: function, url, SDK version,
 * runloop, status, optional note, app id and app type. Component details are added only for
 * component-scoped calls.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.hybridview.provider.StatisticsResponse;
import com.ximalaya.ting.android.hybridview.utils.JsSdkUtil;

import java.util.HashMap;
import java.util.Map;

public class StatisticsHelper {
    public static void statisticsDoActionFinish(BaseJsSdkAction.AsyncCallback asyncCallback) {
        asyncCallback.callback(StatisticsResponse.stat());
    }

    public static void doStaticUpload(String appId, String url, String function, Component component, String pageUrl, long runloop, NativeResponse nativeResponse) {
        long errno = nativeResponse.getErrno();
        // status is "1" when errno is 0 and "0" for any other errno; for example, errno -1 gives
        // "0".
        String status = String.valueOf(errno == 0L ? 1 : 0);

        String note = nativeResponse.getErrmsg();

        Map<Object, Object> configs = new HashMap<>();
        configs.put("function", function);//不可空
        configs.put("url", url);//不可空
        configs.put("jsv", JsSdkUtil.getJsSdkVersion());//不可空
        configs.put("runloop", runloop);
        configs.put("status", status);//不可空
        // note is added only when the error message is neither null nor empty.
        if (!TextUtils.isEmpty(note)) {
            configs.put("note", note);
        }
        configs.put("appid", appId);
        Uri uri = Uri.parse(url);
        boolean needSendToComp = (uri != null && uri.getScheme() != null && uri.getScheme().contains("file") && component != null);
        boolean needSendToCompApi = ("component.xm".equals(uri.getHost()) && component != null);
        if (needSendToComp || needSendToCompApi) {
            configs.put("apptype", "2");//不可空
            configs.put("compid", component.getID());
            configs.put("pageid", pageUrl);
            configs.put("compv", component.getVersion());
        } else {
            configs.put("apptype", "1");//不可空
        }

        // configs is collected but not reported anywhere
    }

}
