/*
 * Loads the JavaScript SDK file named by the network adapter from the app's assets and injects it
 * into a WebView. It also reads the SDK's version string out of the same file. The script text and
 * the version are kept in static fields, so later calls skip the asset read, and useCache picks
 * between that cached path and rereading the asset on every injection. The remaining helpers check
 * whether a container's fragment and activity are still alive, and compare two file URLs.
 */
package com.ximalaya.ting.android.hybridview.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.IJsSdkNetworkAdapter;
import com.ximalaya.ting.android.hybridview.JsSdkCoreManager;
import com.ximalaya.ting.android.hybridview.JsSdkLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JsSdkUtil {
    private static String jsSdkVersion;
    private static String injectJs;
    /**
     * When true, injectJavascript delegates to injectJavascriptCache, which keeps the script in
     * injectJs after a successful read. When false, the asset is reread on every injection.
     */
    public static boolean useCache = true;
    private static final String TAG = "WebUtils";
    /**
     * Matches a version entry such as version: '2.3.1' or version:"2.3.1": at most one whitespace
     * after the colon, then exactly three dotted numbers in quotes.
     */
    private static Pattern pattern = Pattern.compile("version:\\s?('|\")[0-9]+\\.[0-9]+\\.[0-9]+('|\")");

    public static void loadJavaScriptCode(WebView webView, String javaScript) {
        if (webView != null) {
            // evaluateJavascript exists only from API 19. Older versions, and an
            // IllegalStateException from it, fall back to loadUrl with the same string. The
            // injection methods here pass it with a javascript: prefix, the form loadUrl needs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                try {
                    webView.evaluateJavascript(javaScript, null);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    webView.loadUrl(javaScript);
                }
            } else {
                webView.loadUrl(javaScript);
            }
        }
    }

    /**
     * 注入JS
     *
     * @param webView
     */
    public static void injectJavascript(WebView webView) {
        if (useCache) {
            injectJavascriptCache(webView);
            return;
        }
        // inject javascript
        IJsSdkNetworkAdapter networkAdapter = JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter();
        // Without an adapter or an asset path, nothing is injected.
        String asset = networkAdapter != null ? networkAdapter.getAssetJsFilePath() : null;
        if (TextUtils.isEmpty(asset))
            return;

        InputStream inputStream = null;
        try {
            long last = System.currentTimeMillis();
            Context context = JsSdkCoreManager.getInstance().getContext();
            if (context == null)
                return;
            inputStream = context.getAssets().open(asset);
            String jsSdk = IOUtil.copyStreamToString(inputStream);
            long time = (System.currentTimeMillis() - last);
            JsSdkLogger.d(TAG, " read time : " + time);
            loadJavaScriptCode(webView, "javascript:" + jsSdk);
            JsSdkLogger.d(TAG, "inject time: " + (System.currentTimeMillis() - last));
        } catch (IOException e) {
            JsSdkLogger.e(TAG, "inject script:'" + asset + "' failed", e);
        } finally {
            IOUtil.closeQuietly(inputStream);
        }
    }

    public static void injectJavascriptCache(WebView webView) {
        long last = System.currentTimeMillis();
        // The asset is read only while injectJs is empty. A failed read leaves it empty, so the
        // next call tries again.
        if (TextUtils.isEmpty(injectJs)) {
            InputStream inputStream = null;
            String asset = JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter() != null ? JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter().getAssetJsFilePath() : null;
            if (TextUtils.isEmpty(asset))
                return;
            try {

                inputStream = JsSdkCoreManager.getInstance().getContext().getAssets().open(asset);
                injectJs = IOUtil.copyStreamToString(inputStream);
                long time = (System.currentTimeMillis() - last);
                JsSdkLogger.d(TAG, " read time : " + time);
            } catch (IOException e) {
                JsSdkLogger.e(TAG, "inject script:'" + asset + "' failed", e);
            } finally {
                IOUtil.closeQuietly(inputStream);
            }
        }
        // Exceptions from the WebView are printed and swallowed, so injection never throws to the
        // caller.
        try {
            long last2 = System.currentTimeMillis();
            loadJavaScriptCode(webView, "javascript:" + injectJs);
            JsSdkLogger.d(TAG, "inject time: " + (System.currentTimeMillis() - last2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String getJsSdkVersion() {
        if (TextUtils.isEmpty(jsSdkVersion)) {
            // The default is assigned before any lookup. When no asset path is set, no match is
            // found or reading fails, 1.0.0 is kept, and later calls return it without reading the
            // asset again.
            jsSdkVersion = "1.0.0";
            InputStream inputStream = null;
            String asset = JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter() != null ? JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter().getAssetJsFilePath() : null;
            if (TextUtils.isEmpty(asset))
                return jsSdkVersion;
            try {
                inputStream = JsSdkCoreManager.getInstance().getContext().getAssets().open(asset);
                String jsSdk = IOUtil.copyStreamToString(inputStream);
                Matcher matcher = pattern.matcher(jsSdk);
                if (matcher.find()) {
                    String version = matcher.group();
                    if (!TextUtils.isEmpty(version)) {
                        // Stripping every character except digits and dots turns the match
                        // version: '2.3.1' into 2.3.1.
                        jsSdkVersion = version.replaceAll("[^0-9.]", "");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeQuietly(inputStream);
            }
        }
        return jsSdkVersion;
    }


    /**
     * 检查IJsSdkContainer 是否可用
     * @param jsSdkContainer
     * @return
     */
    public static boolean checkUseble(IJsSdkContainer jsSdkContainer) {
        // A container is usable only when it has a non-null WebView and its attached fragment
        // passes checkLifecycle.
        if (jsSdkContainer == null || jsSdkContainer.getWebView() == null)
            return false;
        return checkLifecycle(jsSdkContainer.getAttachFragment());
    }

    /**
     * 检查IJsSdkContainer 是否在活动中
     * @param jsSdkContainer
     * @return
     */
    public static boolean checkLifecycle(IJsSdkContainer jsSdkContainer) {
        if (jsSdkContainer == null)
            return false;
        return checkLifecycle(jsSdkContainer.getAttachFragment());
    }

    /**
     * 检查Fragment 是否可用
     * @param fragment
     * @return
     */
    public static boolean checkLifecycle(Fragment fragment) {
        boolean available = true;
        // A missing, removing or detached fragment, or an activity that is finishing or
        // restricted, fails the check immediately.
        if (fragment == null || fragment.isRemoving()|| fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getActivity().isRestricted()) {
            return false;
        }
        // Activity.isDestroyed exists from API 17. Below that, or if the call throws, the fragment
        // counts as available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                if (fragment.getActivity().isDestroyed()) {
                    available = false;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
        return available;
    }

    public static boolean fileUriNotSame(String pageUrl, String url) {
        return pageUrl != null && pageUrl.startsWith("file") && url != null && url.startsWith("file")
                && !pageUrl.equals(url) && pageUrl.length() > 8 && url.length() > 8;
    }
}
