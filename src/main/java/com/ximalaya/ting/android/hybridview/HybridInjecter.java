/*
 * Injects the bundled ya/ya.js script into a container's WebView by loading it as a javascript:
 * URL. Nothing happens unless rejectOldYaJs is true. mUseCache then chooses between reading the
 * asset on every call and reading it once into a static string that later injections reuse. Both
 * flags are public statics and are false by default.
 */
package com.ximalaya.ting.android.hybridview;

import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.component.utils.StreamUtils;
import com.ximalaya.ting.android.hybridview.utils.WebUtils;

import java.io.IOException;
import java.io.InputStream;

public class HybridInjecter {

    public static boolean mUseCache;
    public static boolean rejectOldYaJs;

    private static final String TAG = "HybridInjecter";

    public static void injectJavascript(IHybridContainer container) {
        if (!rejectOldYaJs) {
            return;
        }
        if (mUseCache) {
            injectJavascriptUseCache(container);
        } else {
            InputStream is = null;
            try {
                long startTime = System.currentTimeMillis();
                is = HybridEnv.getAppContext().getAssets().open("ya/ya.js");
                String code = StreamUtils.copyStreamToString(is);
                Log.e("HybridInjecter", " read time : " + (System.currentTimeMillis() - startTime));
                WebUtils.loadJavasctiptCode(container.getWebView(), "javascript:" + code);

                Log.e("HybridInjecter", "inject time: " + (System.currentTimeMillis() - startTime));
                Log.e("HybridInjecter", "加载----------: ");
            } catch (IOException e) {
                // Only read failures are caught here, so an exception from the WebView load
                // reaches the caller, unlike in the cached path.
                Log.e(TAG, "inject script:'" + "ya/ya.js" + "' failed", e);
            } finally {
                StreamUtils.closeQuietly(is);
            }

        }
    }

    private static String injectJs;

    public static void injectJavascriptUseCache(IHybridContainer container) {
        if (!rejectOldYaJs) {
            return;
        }
        long startTime = System.currentTimeMillis();
        // The script is read only while the cached string is empty, so a failed read is retried on
        // the next injection.
        if (TextUtils.isEmpty(injectJs)) {
            InputStream is = null;
            try {
                is = HybridEnv.getAppContext().getAssets().open("ya/ya.js");
                injectJs = StreamUtils.copyStreamToString(is);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(is);
            }
            Log.e(TAG, "read time: " + (System.currentTimeMillis() - startTime));
        }

        // Any exception while loading into the WebView is logged rather than thrown.
        try {
            startTime = System.currentTimeMillis();
            WebUtils.loadJavasctiptCode(container.getWebView(), "javascript:" + injectJs);
            Log.e(TAG, "inject time: " + (System.currentTimeMillis() - startTime));
        } catch (Exception e) {
            Log.e(TAG, "inject script:'" + "ya/ya.js" + "' failed", e);
        }
    }
}
