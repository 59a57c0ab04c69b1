/*
 * An OkHttp interceptor that sends each request down one of three routes: a URL returned by a
 * pluggable rewriter, addresses resolved through the HTTP-DNS cache, or a plain "old policy"
 * request, with a last retry against a static host-to-IP map. intercept picks the route and turns
 * failures into IOExceptions. getDnsCacheUrl walks the cached domain entries and retries each one,
 * checks audio responses, records and posts failure events, and ends with a base retry on the
 * original host. replaceIpThroughDnsResolver may swap an IP-literal URL for a host URL while the
 * call runs. Static state (the IP map, the persisted force flag and the trace counter) is shared
 * by every instance.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsCacheManager;
import com.sina.util.dnscache.DnsUtil;
import com.sina.util.dnscache.DomainInfo;
import com.sina.util.dnscache.model.DomainInfoWrapper;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.httputil.util.Util;
import com.ximalaya.ting.android.opensdk.util.BaseMmkvUtil;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceListener;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * 自定义DNS解析
 */
public class HttpDNSInterceptor implements Interceptor {
    private static final String TAG = "HttpDNSInterceptor";
    /**
     * Maps a host to a comma-separated IP list; it is read only by the last fallback in intercept,
     * which picks one entry at random when the list has several.
     */
    public static ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
    /**
     * Threshold for posting collected events: they are sent only when the list holds more than
     * this many, so at least 3 with the default of 2.
     */
    public static int EVENT_LIST_NUM = 2;
    /**
     * Fixed for the process lifetime; getTraceId appends an incrementing counter to it so that
     * every request gets a distinct trace header.
     */
    public static final String TRACE_UUID = UUID.randomUUID().toString();
    public static long sIncrementId = 0;
    private Context mContext;
    public static final String XM_TRACE_ID = "xmTraceId";
    /**
     * When false, none of the request paths adds the xmTraceId header.
     */
    public static boolean sIfNeedUseTraceId = true;
    /**
     * A plain HashSet with no synchronization; listeners are called on whatever thread runs the
     * successful request.
     */
    private Set<IDnsCacheListener> mDnsCacheListeners = new HashSet<>();
    /**
     * Static and assigned by each constructor call, so the last instance built decides where
     * setForceOpenDns persists the flag.
     */
    private static BaseMmkvUtil sBaseMmkvUtil;
    private static final String HOST_MMKV_FILE_DNS_COMMON = "HOST_MMKV_FILE_DNS_COMMON";
    private static final String KEY_FORCE_OPEN_DNS = "key_force_open_dns";
    private PlayResponseFileLegalCheck playResponseFileLegalCheck;

    /**
     * Loads the persisted force-open flag into the static field, which overwrites any value set in
     * memory before this instance existed.
     */
    public HttpDNSInterceptor(Context context) {
        mContext = context;
        sBaseMmkvUtil  = new BaseMmkvUtil(mContext, HOST_MMKV_FILE_DNS_COMMON);
        sForceOpenDns = sBaseMmkvUtil.getBoolean(KEY_FORCE_OPEN_DNS , false);
        playResponseFileLegalCheck = new PlayResponseFileLegalCheck();
    }
    
    //强制打开dns;
    private static boolean sForceOpenDns = false;
    
    /**
     * Takes effect in memory at once; the value is persisted only after some instance has built
     * the storage helper, otherwise it is lost on restart.
     */
    public static void setForceOpenDns(boolean forceOpenDns) {
        sForceOpenDns = forceOpenDns;
        if (sBaseMmkvUtil != null) {
            sBaseMmkvUtil.saveBoolean(KEY_FORCE_OPEN_DNS , forceOpenDns);
        }
    }

    public static boolean getForceOpenDns() {
        return sForceOpenDns;
    }

    /**
     * Receives the URL of the call as first issued and the URL that actually succeeded, after a
     * successful response on the DNS path.
     */
    public interface IDnsCacheListener {
        void onDnsCache(String url, String ip);
    }

    /**
     * Null listeners are ignored; duplicates collapse because the backing store is a set.
     */
    public void addDnsCacheListener(IDnsCacheListener listener) {
        if (listener != null) {
            mDnsCacheListeners.add(listener);
        }
    }

    public void removeDnsCacheListener(IDnsCacheListener listener) {
        if (listener != null && mDnsCacheListeners.contains(listener)) {
            mDnsCacheListeners.remove(listener);
        }
    }

    /**
     * Called from getDnsCacheUrl only after a successful response from a cached domain entry.
     */
    private void notifyDnsCacheListeners(String url, String ip) {
        if (mDnsCacheListeners.size() > 0) {
            for (IDnsCacheListener listener : mDnsCacheListeners) {
                listener.onDnsCache(url, ip);
            }
        }
    }

    /**
     * When set, getDnsCacheUrl hands it the full list of domain entries; a non-null response is
     * returned directly, null falls through to the built-in loop, and an exception ends the DNS
     * path with that exception.
     */
    interface IRequestInterceptor {
        Response onHandleCallBack(Interceptor.Chain chain, Request request, List<DomainInfo> domainInfos, String protocol, NetworkPerformanceListener performanceListener) throws IOException;
    }
    private IRequestInterceptor iRequestInterceptor;

    public void setRequestInterceptor(IRequestInterceptor requestInterceptor) {
        this.iRequestInterceptor = requestInterceptor;
    }

    /**
     * Passed to checkAudioFileLegal after the content type has passed; a false result expires the
     * entry's IP, and the loop then tries the next entry.
     */
    public interface IPlayResponseFileLegalCheck {
        /**
         * 音频完整性校验
         */
        boolean onPlayResponseFileLegalCheck(byte[] bytes , Response response , int checkStartPosition);
    }

    private IPlayResponseFileLegalCheck iPlayResponseFileLegalCheck;

    public void setPlayResponseFileLegalCheck(IPlayResponseFileLegalCheck playResponseFileLegalCheck) {
        this.iPlayResponseFileLegalCheck = playResponseFileLegalCheck;
    }

    /**
     * Returns a replacement URL, or an empty or null value to leave the request as it is.
     */
    public interface IRequestHandler {
       
        /**
         * request 调用前
         */
        String onRequestHandler(String url);
    }

    /**
     * A non-empty rewrite from this handler skips both the HTTP-DNS path and the static-map
     * fallback, so only the old-policy request is sent.
     */
    private IRequestHandler iRequestHandler;

    public void setRequestHandler(IRequestHandler iRequestHandler) {
        this.iRequestHandler = iRequestHandler;
    }

    /**
     * Returns a response or throws IOException. The DNS path is final unless the cache had no
     * entries for the URL; otherwise control falls to the old policy, and then to the static map
     * if the old policy threw.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkPerformanceListener networkPerformanceListener = null;
        // The performance listener can only be read from a RealInterceptorChain; on any other
        // chain it stays null and is passed on as null.
        if (chain instanceof RealInterceptorChain) {
            EventListener eventListener = ((RealInterceptorChain) chain).eventListener();
            if (eventListener instanceof NetworkPerformanceListener) {
                networkPerformanceListener = (NetworkPerformanceListener) eventListener;
            }
        }
        //{请求异常, idc为空的标记}
        Throwable[] throwables = new Throwable[]{null, null};
        //响应
        Response response = null;
        // throwables is shared with getDnsCacheUrl: slot 0 holds the most recent exception, and
        // slot 1 becomes non-null only when the cache returned no entries.
        Request request = chain.request();
        //url
        HttpUrl url = request.url();
        //urlString url转string
        String urlString = url.toString();
        //域名
        String host = url.host();
        //协议
        String protocol = url.scheme();
        //旧策略请求是否出现异常
        boolean isFirstSending = false;

        //请求是否被 iRequestHandler 改写
        boolean isSendAgain = false;
        //是否为 xmcdn 地址
        boolean isCdnUrl = false;
        try {
            Call call = chain.call();
            // Reads the URL of the call as first issued, not any rewrite; if this throws, the flag
            // stays false. For CDN URLs, any unsuccessful DNS-path response expires the IP.
            isCdnUrl = (call.request().url().toString().contains("xmcdn"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A rewrite keeps the original host in the tx-before-host header and sets isSendAgain,
        // which turns off the DNS branch and the map fallback.
        if (null != iRequestHandler) {
            String rewriteUrl = iRequestHandler.onRequestHandler(urlString);
            if (!TextUtils.isEmpty(rewriteUrl)) {
                isSendAgain = true;
                Request.Builder builder = request.newBuilder().url(rewriteUrl);
                builder.addHeader("tx-before-host", host);
                request = builder.build();
            }
        }
        String realUrlString;
        //未被 iRequestHandler 改写时走 httpDNS 策略
        if (!isSendAgain) {
            //改写地址
            realUrlString = ProtocolManager.getInstanse().handlerUrl(protocol, host, urlString);
            // The request is rebuilt only if ProtocolManager changed the URL; urlString keeps the
            // original for error messages and the map fallback, while realUrlString goes to
            // getDnsCacheUrl.
            if (!urlString.equals(realUrlString)) {
                request = request.newBuilder()
                        .url(realUrlString)
                        .build();
            }
            //协议判断
            if (!protocol.equals("https")) {
                // protocol is only a label for events and for the custom interceptor; any
                // non-https scheme is reported as "http1.1".
                protocol = "http1.1";
            }

            String userAgent = request.header("user-agent");
            // Replaces a missing user agent or the OkHttp default with the app's own; if none is
            // available, the request keeps what it had.
            if (TextUtils.isEmpty(userAgent) || userAgent.contains("okhttp")) {
                userAgent = Util.getUserAgent(mContext);
                if (!TextUtils.isEmpty(userAgent)) {
                    request = request.newBuilder().
                            header("user-agent", userAgent).
                            build();
                }
            }
            //首先更新httpDNS
            if (DnsCacheManager.getInstance().isHttpDnsEnabled()
                    && (!DnsAspect.getInstance().detectIfProxyExist(mContext) || sForceOpenDns)) {
                // Reached only when HTTP-DNS is enabled and no proxy is detected; sForceOpenDns
                // lets the DNS path run even when a proxy is present.
                Logger2.info(TAG, "useHttpDns " + urlString);
                HttpDnsErrorPostManager.getInstance().init(DnsCacheManager.getInstance().getErrorPostConfig());
                response = getDnsCacheUrl(realUrlString, chain, request, host, throwables, protocol, networkPerformanceListener, isCdnUrl);
                //返回数据
                if (null == throwables[1]) {
                    // With slot 1 unset, the DNS outcome is final: a response is returned, and
                    // null becomes an IOException carrying slot 0 if present. A read timeout
                    // therefore surfaces here rather than falling back.
                    if (response != null) {
                        return response;
                    } else {
                        if (null != throwables[0]) {
                            Throwable throwable1 = throwables[0];
                            throw new IOException(throwable1.toString() + "  URL:" + urlString, throwable1);
                        } else {
                            throw new IOException("application interceptor returned null" + "  URL:" + urlString);
                        }
                    }
                }
            }
        }


        //上面两个分支只有首次走httpdns才成立
        //如果前边的策略没走
        Logger2.info(TAG, "useOldPolicy " + urlString);

        // The old policy runs when the request was rewritten, HTTP-DNS is disabled, a proxy blocks
        // the DNS path, or the cache had no entries; the header records each of these states for
        // diagnosis.
        try {
            Request.Builder builder = request.newBuilder();
            builder.header("http_dns_address", new StringBuilder().
                    append("old_policy_domain" + ",d_s=").
                    append(DnsCacheManager.getInstance().isHttpDnsEnabled()).
                    append(";d_g=").
                    append(DnsCacheManager.getInstance().getDnsGroupState()).
                    append(";d_f=").
                    append(DnsCacheManager.getInstance().getDnsFailState()).
                    append(";d_i=").
                    append(DnsCacheManager.getInstance().getDnsIdcState()).
                    append(";p=").
                    append(DnsAspect.getInstance().detectIfProxyExist(mContext)).
                    append(";h=").
                    append(isSendAgain).
                    toString());

            if (sIfNeedUseTraceId) {
                builder.header("xmTraceId", getTraceId());
            }

            // Protocol and IDC switch hints are read from every response's headers, successful or
            // not.
            response = chain.proceed(builder.build());
            if (response != null && response.headers() != null) {
                GatewaySwitchManager.parseProtocolSwitch(host, response.headers());
                GatewaySwitchManager.parseIDCSwitch(host, response.headers());
            }

            // A non-successful response is kept rather than closed; isFirstSending stays false, so
            // it skips the map fallback and is returned at the end.
            if (response != null && response.isSuccessful()) {
                return response;
            }
        } catch (Throwable e) {
            // Set only when the old-policy request threw; it is one of the conditions for the
            // static-map fallback below.
            isFirstSending = true;
            if (response != null) {
                response.close();
            }
            response = null;
            //记录出错的异常
            throwables[0] = e;
        }

        //如果新的policy没有走或者出错了，并且没有代理用老的策略
        if (!isSendAgain && !DnsAspect.getInstance().detectIfProxyExist(mContext) && isFirstSending && (null == response || !response.isSuccessful()) && map.containsKey(host)) {
            // Needs an unrewritten request, no proxy, an old-policy exception and a map entry for
            // the host.
            try {
                Request.Builder builder = request.newBuilder();
                String oldPolicyIp = map.get(host);
                // With an entry of "a,b", the list is shuffled and its first element is used, so
                // either address may be chosen; with a single entry, that entry is used.
                String[] oldPolicyIps = oldPolicyIp.split(",");
                oldPolicyIp = oldPolicyIps[0];
                if (oldPolicyIps.length > 1) {
                    List<String> list = Arrays.asList(oldPolicyIps);
                    Collections.shuffle(list);
                    oldPolicyIp = list.get(0);
                }
                // Swaps the first occurrence of the host in the original URL for the chosen IP,
                // and the Host header keeps the domain name so the server still sees the original
                // host.
                builder.url(urlString.replaceFirst(host, oldPolicyIp));
                builder.header("http_dns_address", "old_policy_ip " + oldPolicyIp);
                builder.header("Host", host);
                if (sIfNeedUseTraceId) {
                    builder.header(XM_TRACE_ID, getTraceId());
                }
                return chain.proceed(builder.build());
            } catch (Throwable e) {
                if (response != null) {
                    response.close();
                    response = null;
                }
                //记录出错的异常
                throwables[0] = e;
            }
        }

        // Null here means every attempted path failed; the last recorded exception is wrapped so
        // the caller sees its cause and the URL.
        if (null == response) {
            //记录出错的异常
            if (null != throwables[0]) {
                Throwable throwable = throwables[0];
                throw new IOException(throwable.toString() + "  URL:" + urlString, throwable);
            } else {
                throw new IOException("application interceptor returned null" + "  URL:" + urlString);
            }
        }

        //返回数据
        return response;
    }

    /**
     * 获取httpDns
     */
    private Response getDnsCacheUrl(String url, Chain chain, Request request, String host, Throwable[] throwables, String protocol, NetworkPerformanceListener networkPerformanceListener, boolean isCdnUrl) {
        // Returns a response from a cached entry, a custom interceptor or the base retry; null
        // means failure, with slot 0 holding the exception, or slot 1 set when the cache had no
        // entries.
        Response response = null;
        DomainInfoWrapper domainInfoWrapper = null;
        try {
            // A lookup exception is swallowed and leaves the wrapper null, which is then handled
            // like an empty cache.
            domainInfoWrapper = DnsCacheManager.getInstance().getDomainInfoWrapper(url);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Counts attempts from 1; it is written into each event and, above 1, adds the retry
        // header. It is incremented once more for the base retry.
        int index = 0;
        // Raw list of event objects; success events are appended only when a failure is already
        // recorded, so a clean first success posts nothing.
        final List dataList = new ArrayList<>();
        //开始时间
        long startTime = 0;
        //IP
        String dnsIP = "";

        // Cleared as soon as entries exist, so only an empty or failed lookup returns with the
        // idc_is_null marker.
        boolean GoOldPolicy = true;
        //遍历domainInfos
        if (null != domainInfoWrapper && null != domainInfoWrapper.domainInfos && domainInfoWrapper.domainInfos.size() > 0) {
            GoOldPolicy = false;
            if (null != iRequestInterceptor) {
                //调用接口，上层处理
                try {
                    List<DomainInfo> list = domainInfoWrapper.domainInfos;
                    boolean flag = false;
                    for (DomainInfo domainInfo : list) {
                        if (domainInfo.host.equals(host)) {
                            flag = true;
                            break;
                        }
                    }
                    // Copies the list so that appending the original host never changes the
                    // cache's own list; the host is added as a plain entry only when no entry
                    // already uses it.
                    List<DomainInfo> domainInfoList = new ArrayList<DomainInfo>(list);
                    if (!flag) {
                        domainInfoList.add(new DomainInfo(host, url, host));
                    }
                    Response response1 = iRequestInterceptor.onHandleCallBack(chain, request, domainInfoList, protocol, networkPerformanceListener);
                    if (null != response1) {
                        return response1;
                    }
                } catch (Exception e) {
                    //不再走后续逻辑，由上层抛出异常
                    throwables[0] = e;
                    return null;
                }
            }
            //内容类型校验失败后改用 https 重试
            boolean useHttps = false;
            // Tries entries in cache order and stops at the first accepted response, a read
            // timeout, or a proxy-triggered break to the base retry.
            for (int index0 = 0; index0 < domainInfoWrapper.domainInfos.size(); index0++) {
                DomainInfo domainInfo = domainInfoWrapper.domainInfos.get(index0);
                //重试次数+1
                index++;
                //开始时间
                startTime = System.currentTimeMillis();
                String requestUrl = "";
                try {
                    Request.Builder builder = request.newBuilder();
                    String hostName = domainInfo.host;
                    requestUrl = domainInfo.url;
                    // A non-null result replaces the host and URL for this attempt only; the
                    // entry's IP is still used for headers and expiry.
                    DomainInfo netAgentInfo = replaceIpThroughDnsResolver(chain, domainInfo);
                    if (netAgentInfo != null) {
                        hostName = netAgentInfo.host;
                        requestUrl = netAgentInfo.url;
                    }
                    //ipv6
                    if (!TextUtils.isEmpty(domainInfo.ip) && domainInfo.ip.contains(":")) {
                        // An IP containing a colon is treated as IPv6 and logged with the ipType
                        // header.
                        builder.header("ipType", "1");
                        XmLogger.log("apm", "iptype", "{\"iptype\":1}");
                        Logger2.info(TAG, "logipv6");
                    }
                    if (!TextUtils.isEmpty(domainInfo.ip)) {
                        builder.header("http_dns_address",
                                new StringBuilder()
                                        .append("use_http_dns,")
                                        .append(domainInfo.ip)
                                        .toString());
                    }
                    //用解析出来的IP地址替换掉文件描述里边的host
                    builder.url(useHttps ? requestUrl.replaceFirst("http", "https") : requestUrl);
                    // The Host header carries the domain name while the URL may point at an IP.
                    // useHttps is set only after a failed content-type check.
                    builder.header("Host", hostName);
                    if (sIfNeedUseTraceId) {
                        builder.header(XM_TRACE_ID, getTraceId());
                    }
                    // Marks every attempt after the first as a retry.
                    if (index > 1) {
                        builder.header("xi-re", "true");
                    }
                    response = chain.proceed(builder.build());
                    if (response != null && response.headers() != null) {
                        GatewaySwitchManager.parseProtocolSwitch(domainInfo.host, response.headers());
                        GatewaySwitchManager.parseIDCSwitch(host, response.headers());
                    }
                    // dnsIP is looked up only when the entry URL's host is not an IPv4 literal,
                    // and it feeds later events.
                    if (!DnsUtil.isIpv4(DnsUtil.getHost(domainInfo.url))) {
                        dnsIP = DnsUtil.getHostAddress(domainInfo.url);
                    }
                } catch (Throwable e) {
                    // Any exception expires this entry's IP, records a fail event and reports the
                    // domain, unless the URL is one of the two excluded collector hosts.
                    response = null;
                    //记录出错的异常
                    throwables[0] = e;
                    Throwable cause = e.getCause();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(e.toString());
                    if (cause != null) {
                        stringBuilder.append(" ; cause = " + cause.toString());
                    }
                    //更新过期时间
                    DnsCacheManager.getInstance().updateIpExpireTime(domainInfo.ip, System.currentTimeMillis(), host);
                    //异常信息收集
                    dataList.add(XDCSEventUtil.createXdcsEvent(domainInfo.url, "fail", "" + index, domainInfo.host, request.header("user-agent"), "" + startTime, stringBuilder.toString(), dnsIP, "", protocol, protocol, e.getClass().getSimpleName()));
                    if (!url.contains("xdcs-collector") && !url.contains("mermaid.example") ) {
                        HttpDnsErrorPostManager.getInstance().putErrorDomain(host);
                        if (HttpDnsErrorPostManager.getInstance().needCompress(host)) {
                            HttpDnsErrorPostManager.getInstance().postCompressData(host, e.getClass().getName());
                        }
                    }
                    // A read timeout ends the whole DNS path at once with null and slot 0 set, so
                    // intercept throws instead of trying the remaining entries.
                    if (e instanceof SocketTimeoutException) {
                        String errMsg = e.getMessage();
                        if (!TextUtils.isEmpty(errMsg) && errMsg.toLowerCase().contains("read timed out")) {
                            //出现连接超时，并且为读取超时
                            return null;
                        }
                    }
                } finally {
                    // Removes the per-call data that replaceIpThroughDnsResolver stored under the
                    // same call hash, whether the attempt succeeded or threw.
                    DnsAspect.getInstance().removeData(chain.call().hashCode());
                }
                if (null != response) {
                    if (response.isSuccessful()) {
                        Call call = chain.call();
                        if (null != call.request() && null != call.request().url() && !TextUtils.isEmpty(call.request().url().toString())) {
                            String mainRequestUrl = call.request().url().toString();
                            if (!TextUtils.isEmpty(requestUrl)) {
                                // Listeners get the URL of the call as issued and the URL that
                                // answered, before the audio checks run.
                                notifyDnsCacheListeners(mainRequestUrl, requestUrl);
                            }
                        }
                        // A failed content-type check does not return the response; the loop
                        // closes this response and retries the next entry over https.
                        boolean checkResult = playResponseFileLegalCheck.checkAudioContentTypeLegal(requestUrl, response);
                        if (!checkResult) {
                            useHttps = true;
                            response.close();
                        } else {
                            if (checkResult) {
                                // Runs only when the content type passed; a failure expires the
                                // IP, and the loop moves on to the next entry.
                                checkResult = playResponseFileLegalCheck.checkAudioFileLegal(requestUrl, iPlayResponseFileLegalCheck, response);
                                if (!checkResult) {
                                    //改失败
                                    DnsCacheManager.getInstance().updateIpExpireTime(domainInfo.ip, System.currentTimeMillis(), host);
                                } else {
                                    // The event label switches to "http2" when the response was
                                    // negotiated over HTTP/2.
                                    String netWork = protocol;
                                    if (response.protocol() == Protocol.HTTP_2) {
                                        netWork = "http2";
                                    }
                                    if (dataList.size() > 0) {
                                        dataList.add(XDCSEventUtil.createXdcsEvent(domainInfo.url, "success", "" + index, domainInfo.host, request.header("user-agent"), "" + startTime, "", dnsIP, "" + response.code(), netWork, protocol, ""));
                                    }
                                    // For example, two failed entries and then one success give
                                    // three events, more than 2, so they are posted unless the
                                    // host is in compressed-error mode.
                                    if (!url.contains("xdcs-collector") && !url.contains("mermaid.example") && dataList.size() > EVENT_LIST_NUM && !HttpDnsErrorPostManager.getInstance().needCompress(host)) {
                                        XDCSEventUtil.sendHttpDnsEvent(dataList);
                                    }
                                    return response;
                                }
                            }
                        }
                    } else {
                        //错误收集
                        if (!url.contains("xdcs-collector") && !url.contains("mermaid.example") && response.code() > 400) {
                            // Only status codes above 400 count as domain errors here.
                            HttpDnsErrorPostManager.getInstance().putErrorDomain(host);
                            if (HttpDnsErrorPostManager.getInstance().needCompress(host)) {
                                HttpDnsErrorPostManager.getInstance().postCompressData(host, response.code() + "");
                            }
                        }
                        // A CDN URL expires the IP on any unsuccessful status; other URLs do so
                        // only above 600.
                        if (isCdnUrl || response.code() > 600) {
                            DnsCacheManager.getInstance().updateIpExpireTime(domainInfo.ip, System.currentTimeMillis(), host);
                        }

                        //是否使用老的策略
                        boolean isUsingGoOldPolicy = !ConstantsOpenSdk.isDebug && DnsAspect.getInstance().detectIfProxyExist(mContext);
                        // With a proxy present in non-debug builds, codes below 600 expire the IP
                        // and break to the base retry; without a proxy they are returned as they
                        // are. Codes of 600 and above go on to the next entry.
                        if (isUsingGoOldPolicy && response.code() < 600) {
                            //如果出错，并且使用老的策略的话
                            DnsCacheManager.getInstance().updateIpExpireTime(domainInfo.ip, System.currentTimeMillis(), host);
                            //走降级请求
                            break;
                        } else {
                            if (response.code() < 600) {
                                return response;
                            }
                        }
                    }
                }
            }
        }
        //说明进第一次失败 根本 没走到后面 就是domain==null or empty
        if (GoOldPolicy) {
            //记录出错的异常
            throwables[1] = new Exception("idc_is_null");
            // Slot 1 is set just above, which tells intercept to fall through to the old policy
            // rather than throw.
            return null;
        }
        //增加了降级策略 使用base
        index++;
        // Base retry after the entries are exhausted or a break, using the original URL and host.
        // For example, after two entries index becomes 3.
        response = null;
        try {
            Request.Builder builer = request.newBuilder();
            builer.url(url);
            builer.header("Host", host);
            builer.header("http_dns_address", "base_retry");
            if (sIfNeedUseTraceId) {
                builer.header(XM_TRACE_ID, getTraceId());
            }
            response = chain.proceed(builer.build());
            if (response != null && response.headers() != null) {
                GatewaySwitchManager.parseProtocolSwitch(host, response.headers());
                GatewaySwitchManager.parseIDCSwitch(host, response.headers());
            }
            // Recorded only when the base request did not throw, for the success event below.
            dnsIP = DnsUtil.getHostAddress(url);
        } catch (Throwable e) {
            //记录出错的异常
            throwables[0] = e;
            Throwable cause = e.getCause();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(e.toString());
            if (cause != null) {
                stringBuilder.append(" ; cause = " + cause.toString());
            }
            //错误收集
            if (!url.contains("xdcs-collector") && !url.contains("mermaid.example")) {
                HttpDnsErrorPostManager.getInstance().putErrorDomain(host);
                if (HttpDnsErrorPostManager.getInstance().needCompress(host)) {
                    HttpDnsErrorPostManager.getInstance().postCompressData(host, e.getClass().getName());
                }
            }
            //异常信息收集
            dataList.add(XDCSEventUtil.createXdcsEvent(url, "fail", "" + index, host, request.header("user-agent"), "" + startTime, stringBuilder.toString(), dnsIP, "", protocol, protocol, e.getClass().getSimpleName()));
        }
        if (null != response) {
            // Only a successful base response adds a success event; a failed status returns
            // without recording one.
            if (response.isSuccessful() && index > 1) {
                String netWork = protocol;
                if (response.protocol() == Protocol.HTTP_2) {
                    netWork = "http2";
                }
                //成功收集
                dataList.add(XDCSEventUtil.createXdcsEvent(url, "success", "" + index, host, request.header("user-agent"), "" + startTime, "", dnsIP, "" + response.code(), netWork, protocol, ""));
                if (!url.contains("xdcs-collector") && !url.contains("mermaid.example") && dataList.size() > EVENT_LIST_NUM && !HttpDnsErrorPostManager.getInstance().needCompress(host)) {
                    XDCSEventUtil.sendHttpDnsEvent(dataList);
                }
            }
        } else {
            // Events collected from failed entries and the failed base retry are posted together
            // once their count exceeds EVENT_LIST_NUM.
            if (!url.contains("xdcs-collector") && !url.contains("mermaid.example") && dataList.size() > EVENT_LIST_NUM && !HttpDnsErrorPostManager.getInstance().needCompress(host)) {
                XDCSEventUtil.sendHttpDnsEvent(dataList);
            }
        }
        // May be a non-successful response, which intercept returns as is; null means slot 0 holds
        // the cause.
        return response;
    }

    /**
     * Returns null unless ticket mode is on, no proxy is detected and the entry URL's host is an
     * IP literal; otherwise it rebuilds the entry with the host swapped in and registers the call
     * in DnsAspect. When ticket mode is off, cached SSL sessions are also cleared.
     */
    private DomainInfo replaceIpThroughDnsResolver(Chain chain, DomainInfo domainInfo) {
        //对于非ticket 把缓存的session 去掉.
        if (!GatewaySwitchManager.USE_TICKET) {
            SslCacheManager.clearSslCache();
        }
        if (!GatewaySwitchManager.USE_TICKET || DnsAspect.getInstance().detectIfProxyExist(mContext)) {
            return null;
        }
        if (domainInfo == null || TextUtils.isEmpty(domainInfo.url)) {
            return null;
        }
        //先做判空 是ip or 域名https
        String ip = DnsUtil.getHost(domainInfo.url);
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        // An IPv4 literal, or any host containing a colon, counts as an IP.
        boolean isIp = (DnsUtil.isIpv4(ip) || ip.contains(":")) ? true : false;
        if (!isIp) {
            return null;
        }

        String source = domainInfo.host;
        String key = domainInfo.key;
        String ipv4 = domainInfo.ip;
        String destination = domainInfo.url;

        //截取url
        String replace = null;
        // IPv6 addresses are bracketed, as URL syntax requires, before the URL is rewritten.
        if (DnsUtil.isIpv6(ipv4)) {
            replace = DnsUtil.replaceHost(destination, "[" + ipv4 + "]", source);
        } else {
            replace = DnsUtil.replaceHost(destination, ipv4, source);
        }
        //参数
        DnsAspect.getInstance().putData(chain.call().hashCode(), source, ipv4);
        //针对ipv6 加上一局【】；请求头得塞入sourcehost啊。。
        DomainInfo newDomainInfo = new DomainInfo(ipv4, replace, key, source);
        return newDomainInfo;
    }

    /**
     * Synchronized so that concurrent requests never share a counter value; the IDs are the UUID
     * followed by 1, 2, 3 and so on, with no separator.
     */
    public static synchronized String getTraceId() {
        sIncrementId++;
        return TRACE_UUID + sIncrementId;
    }

    /**
     * Prints a freshly generated random UUID to standard output, unrelated to TRACE_UUID.
     */
    public static void main(String[] args) {
        final UUID uuid = UUID.randomUUID();
        System.out.println(uuid.toString());
    }
}
