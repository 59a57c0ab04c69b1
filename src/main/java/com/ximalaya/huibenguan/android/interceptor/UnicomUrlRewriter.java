/*
 * Rewrites URLs of a fixed set of media hosts onto a carrier's free-traffic proxy host. This
 * happens only when the signed-in account is flagged for free traffic and the device is on mobile
 * data of the operator checked in rewrite. A NetworkMonitor listener registered in the constructor
 * stores the latest Network under the object's lock. rewrite reads it through the synchronized
 * getNetwork. hostPaths maps each supported host to the path prefix placed before the original
 * path on the proxy host.
 */
package com.ximalaya.huibenguan.android.interceptor;

import android.text.TextUtils;

import com.ximalaya.huibenguan.android.MainApplication;
import com.ximalaya.ting.kid.baseutils.Logger2;
import com.ximalaya.ting.kid.baseutils.UrlRewriter;
import com.ximalaya.ting.kid.baseutils.network.Network;
import com.ximalaya.ting.kid.baseutils.network.NetworkMonitor;
import com.ximalaya.ting.kid.data.web.UserSession;
import com.ximalaya.ting.kid.domain.model.account.Account;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * 联通免流适配
 */
public class UnicomUrlRewriter implements UrlRewriter {
    private static final String logTag= "c";

    private Network network;//网络状态
    private Map<String, String> hostPaths = new HashMap<>();//联通免流key保存列表
    private NetworkMonitor.NetworkListener networkListener = new NetworkMonitor.NetworkListener() {
        @Override
        public void onNetworkChanged(Network network) {
            synchronized (UnicomUrlRewriter.this) {
                UnicomUrlRewriter.this.network = network;
            }
        }
    };
    /**
     * Field initializers run before the constructor body, so both the monitor and the listener
     * exist when the constructor registers them.
     */
    private NetworkMonitor networkMonitor = NetworkMonitor.getInstance(MainApplication.Companion.getInstance());

    public UnicomUrlRewriter() {
        networkMonitor.addListener(networkListener);

        // This host gets a hand-written prefix instead of one derived by registerHost.
        hostPaths.put("fdfs.assets.example", "/uc/fdfsxm");//联通免流默认
        registerHost("audio.pay.assets.example");//联通免流新增
        registerHost("download.assets.example");
        registerHost("imagev2.assets.example");
        registerHost("vod.assets.example");
    }

    /**
     * Drops the last dot-separated label and appends the rest in reverse order; for example
     * "vod.assets.example" splits into three labels, i runs from 1 down to 0, and the result is
     * "/assets/vod".
     */
    private void registerHost(String host) {
        String[] hostElements = host.split("\\.");

        StringBuilder pathBuilder = new StringBuilder();
        for (int i = hostElements.length - 2; i >= 0; i--) {
            pathBuilder.append("/").append(hostElements[i]);
        }
        hostPaths.put(host, pathBuilder.toString());
    }

    @Override
    public String rewrite(String originalUrl) {
        // Null or empty input comes back unchanged.
        if (TextUtils.isEmpty(originalUrl)) {
            return originalUrl;
        }

        //判断免流适配
        Network network = getNetwork();
        Account account = UserSession.getInstance().getAccount();
        // The account flag is checked before the network state, so logged-out users always keep
        // the original URL.
        if (account == null || !account.isUnicomFreeFlowAccount()) {
            return originalUrl;
        }

        // network is null before the first callback; the original URL is kept then.
        if (network == null || !network.isMobile()) {
            return originalUrl;
        }

        if (network.operator != Network.Operator.UNICOM) {
            return originalUrl;
        }

        try {
            URI uri = new URI(originalUrl);
            // The lookup uses the authority, which includes any user info and port, so
            // "vod.assets.example:8080" matches no key and is left alone.
            String proxyHostPath = hostPaths.get(uri.getAuthority());
            if (proxyHostPath == null) {
                return originalUrl;
            }

            URI proxyUri = new URI("http", uri.getUserInfo(),
                    "partner.iread.wo.com.cn", uri.getPort(),
                    proxyHostPath + uri.getPath(), null, null);
            String proxyUrl = proxyUri.toString();
            if (uri.getRawQuery() != null) {
                proxyUrl += "?" + uri.getRawQuery();
            }
            if (uri.getRawFragment() != null) {
                proxyUrl += "#" + uri.getRawFragment();
            }
            Logger2.log(logTag, "src:" + originalUrl + ", dest:" + proxyUrl);
            return proxyUrl;
        } catch (Exception e) {
            Logger2.error(logTag, e);
            return originalUrl;
        }
    }

    private synchronized Network getNetwork() {
        return network;
    }
}
