/*
 * A process-wide singleton maps each WebView to the config state of its page: the saved URL and
 * app key from onConfigStart, the authorized flag from onConfigResult, and a text log of both
 * steps. Starting a config replaces any earlier state for that WebView, so authorization is lost
 * until a new result arrives; reset removes the state. verifyTheApi allows a call when it is the
 * config call, when the adapter reports the page URL as internal, or when an authorized config
 * exists whose saved URL equals the caller's.
 */
package com.ximalaya.ting.android.hybridview.provider.common;

import com.tencent.smtt.sdk.WebView;
import com.ximalaya.ting.android.hybridview.IJsSdkContainer;
import com.ximalaya.ting.android.hybridview.IJsSdkNetworkAdapter;
import com.ximalaya.ting.android.hybridview.JsSdkCoreManager;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps, per WebView, the api authorization that the page got through common.config, and answers
 * whether a call may run. Internal pages and the config call itself always may.
 */
public class JsApiVerifier {
    private static final JsApiVerifier INSTANCE = new JsApiVerifier();

    /**
     * Weak keys let an entry go away once its WebView is collected; reads and writes of the map go
     * through synchronized methods.
     */
    private final Map<WebView, PageConfig> configs = new WeakHashMap<>();

    private static class PageConfig {
        String configUrl;
        String appKey;
        boolean authorized;
        /**
         * Grows by one entry per step; for example, saved URL u followed by a granted result gives
         * start:u;authorized;.
         */
        final StringBuilder optRecord = new StringBuilder();
    }

    public static JsApiVerifier getInstance() {
        return INSTANCE;
    }

    private synchronized PageConfig get(IJsSdkContainer container) {
        return container == null || container.getWebView() == null ? null : configs.get(container.getWebView());
    }

    public synchronized void onConfigStart(IJsSdkContainer container, String savedUrl, String appKey) {
        PageConfig config = new PageConfig();
        config.configUrl = savedUrl;
        config.appKey = appKey;
        config.optRecord.append("start:").append(savedUrl).append(';');
        configs.put(container.getWebView(), config);
    }

    public synchronized void onConfigResult(IJsSdkContainer container, boolean authorized) {
        PageConfig config = get(container);
        // A result for a WebView with no config, for example one reset before the answer came, is
        // ignored.
        if (config != null) {
            config.authorized = authorized;
            config.optRecord.append(authorized ? "authorized;" : "refused;");
        }
    }

    public synchronized void reset(IJsSdkContainer container) {
        if (container != null && container.getWebView() != null) {
            configs.remove(container.getWebView());
        }
    }

    public boolean verifyTheApi(IJsSdkContainer container, String savedUrl, String service, String action) {
        if ("common".equals(service) && "config".equals(action)) {
            return true;
        }
        IJsSdkNetworkAdapter adapter = JsSdkCoreManager.getInstance().getIJsSdkNetworkAdapter();
        if (adapter != null && container != null && container.getWebView() != null
                && adapter.isInternalUrl(container, container.getWebView().getUrl())) {
            return true;
        }
        PageConfig config = get(container);
        // The match is exact: a config saved for one URL does not authorize calls saved under
        // another, and a refused or pending config authorizes nothing.
        return config != null && config.authorized && savedUrl != null && savedUrl.equals(config.configUrl);
    }

    public boolean hasConfigInWebView(IJsSdkContainer container) {
        return get(container) != null;
    }

    public boolean containsConfigUrl(IJsSdkContainer container, String savedUrl) {
        PageConfig config = get(container);
        return config != null && savedUrl != null && savedUrl.equals(config.configUrl);
    }

    public String getConfigUrl(IJsSdkContainer container) {
        PageConfig config = get(container);
        return config == null ? "" : config.configUrl;
    }

    public String getVerifiedAppKey(IJsSdkContainer container, String savedUrl) {
        PageConfig config = get(container);
        // Needs both the authorized flag and the same saved URL; otherwise the answer is the empty
        // string.
        return config != null && config.authorized && containsConfigUrl(container, savedUrl) ? config.appKey : "";
    }

    public String getOptRecordString(IJsSdkContainer container) {
        PageConfig config = get(container);
        return config == null ? "" : config.optRecord.toString();
    }
}
