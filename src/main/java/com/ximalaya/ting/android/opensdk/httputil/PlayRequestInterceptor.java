/*
 * Retries a play request across the candidate DomainInfo list in order, but only when the request
 * carries a retryType header. Each attempt rewrites the URL and Host, using the candidate's IP
 * where DNS resolution allows it. Failed attempts are recorded with DnsCacheManager and collected
 * as XDCS events. The events are sent when a later candidate succeeds or after every candidate
 * fails, and in the second case an IOException follows.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.sina.util.dnscache.DnsCacheManager;
import com.sina.util.dnscache.DnsUtils;
import com.sina.util.dnscache.DomainInfo;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 播放请求，重写该方法做请求重试
 */
public class PlayRequestInterceptor implements HttpDNSInterceptor.IRequestInterceptor {


    @Override
    public Response onHandleCallBack(Interceptor.Chain chain,
                                     Request request,
                                     List<DomainInfo> domainInfoList,
                                     String useLocalDnsServer,
                                     NetworkPerformanceListener listener
    ) throws IOException {
        String retryType = request.header("retryType");
        if (TextUtils.isEmpty(retryType)) {
            // Without the header, the request is not handled here and null is returned.
            return null;
        }
        // The marker header is stripped so it is not sent to the server.
        request = request.newBuilder()
                .removeHeader("retryType")
                .build();
        List<XdcsEvent> reportInfos = new ArrayList<>();
        String errorMessage = "play request fail";
        String address = "";
        int count = 0;
        for (DomainInfo item : domainInfoList) {
            count++;
            long startTime = System.currentTimeMillis();
            Response response = null;
            String exceptionInfo;
            try {
                Request.Builder requestBuilder = request.newBuilder();
                String host = item.host;
                String url = item.url;
                // When no replacement is returned, the candidate's own host and URL are used.
                DomainInfo newDomainInfo = replaceIpThroughDnsResolver(chain, item);
                if (newDomainInfo != null) {
                    host = newDomainInfo.host;
                    url = newDomainInfo.url;
                }
                requestBuilder.url(url);
                requestBuilder.header("Host", host);
                response = chain.proceed(requestBuilder.build());
                String resolvedIp = DnsUtils.getResolvedIp(item.url);
                if (!DnsUtils.isIp(resolvedIp)) {
                    // address is not reset between attempts, so a value found here is also carried
                    // into later events.
                    address = DnsUtils.getDnsDetail(item.url);
                }
            } catch (Throwable e) {
                // The attempt is recorded as failed, and a failure event is built with the
                // exception and its cause.
                DnsCacheManager.getInstance().recordFailure(item.ip, System.currentTimeMillis(), item.host);
                Throwable cause = e.getCause();
                StringBuilder msgBuilder = new StringBuilder();
                msgBuilder.append(e.toString());
                if (cause != null) {
                    msgBuilder.append(" ; cause = ").append(cause.toString());
                }
                exceptionInfo = msgBuilder.toString();
                XdcsEvent xdcsEvent = XDCSEventUtil.createXdcsEvent(
                        item.url, "fail", "" + count, item.host, request.header("user-agent"), "" + startTime,
                        exceptionInfo, address, ""
                        , useLocalDnsServer, useLocalDnsServer
                        , e.getClass().getSimpleName()
                );
                reportInfos.add(xdcsEvent);
                // The last exception's event text becomes the message of the final IOException.
                errorMessage = xdcsEvent.toString();
            }
            if (response != null) {
                boolean ifRetry = true;
                // downloadDataForPlay succeeds only on 206 Partial Content, and
                // commonRequestForPlay on any 2xx. Any other retryType never counts as success
                // here.
                if ("downloadDataForPlay".equals(retryType) && response.code() == 206) {
                    ifRetry = false;
                } else if ("commonRequestForPlay".equals(retryType) && response.isSuccessful()) {
                    ifRetry = false;
                }

                if (!ifRetry) {
                    // Events are sent only when an earlier candidate failed. For example, success
                    // on the second candidate reports the first candidate's failure.
                    if (count > 1) {
                        XDCSEventUtil.sendHttpDnsEvent(reportInfos);
                    }
                    return response;
                }
                //响应码是403时，直接返回，不进行重试
                if (response.code() == 403) {
                    return response;
                }

                //响应码在500~599之间重试
                if (response.code() < 600 && response.code() >= 500) {
                    ifRetry = true;
                } else {
                    ifRetry = false;
                }

                if (!ifRetry) {
                    String protocol = useLocalDnsServer;
                    // The event's protocol field is "http2" for HTTP/2 responses and the
                    // useLocalDnsServer value otherwise.
                    if (response.protocol() == Protocol.HTTP_2) {
                        protocol = "http2";
                    }
                    reportInfos.add(
                            XDCSEventUtil.createXdcsEvent(
                                    item.url, "fail", "" + count,
                                    item.host, request.header("user-agent"),
                                    "" + startTime, "", address, ""
                                            + response.code()
                                    , protocol, useLocalDnsServer, ""
                            )
                    );
                }
                // The rejected response is closed before the next candidate is tried, so its
                // connection is released.
                response.close();
            }
            DnsCacheManager.getInstance().recordFailure(item.ip, System.currentTimeMillis(), item.host);
        }
        // An empty candidate list reaches here directly, sends an empty list and throws "play
        // request fail".
        XDCSEventUtil.sendHttpDnsEvent(reportInfos);
        throw new IOException(errorMessage);
    }

    /**
     * 使用dns server 将域名解析为ip，返回替换后的域名信息
     */
    private DomainInfo replaceIpThroughDnsResolver(Interceptor.Chain chain, DomainInfo singlegoDomainInfo) {
        // The SSL cache is cleared whenever the switch is off.
        if (!GatewaySwitchManager.USE_TICKET) {
            SslCacheManager.clearSslCache();
        }
        boolean httpDnsOn = GatewaySwitchManager.USE_TICKET;
        // No rewrite is done when the switch is off or a proxy is detected.
        if (!httpDnsOn || DnsAspect.getInstance().detectIfProxyExist(DnsAspect.sContext)) {
            return null;
        }
        if (singlegoDomainInfo == null) {
            return null;
        }
        if (TextUtils.isEmpty(singlegoDomainInfo.url)) {
            return null;
        }
        String resolvedIp = DnsUtils.getResolvedIp(singlegoDomainInfo.url);
        if (TextUtils.isEmpty(resolvedIp)) {
            return null;
        }
        // The resolved value only gates the rewrite; it is accepted when it is an IPv4 address or
        // contains ':'. The URL is then built from the candidate's own ip field.
        if (DnsUtils.isIp(resolvedIp) || resolvedIp.contains(":")) {
            String host = singlegoDomainInfo.host;
            String key = singlegoDomainInfo.extra;
            String ip = singlegoDomainInfo.ip;
            String url = singlegoDomainInfo.url;
            String replaceUrl;
            if (DnsUtils.isIpv6(ip)) {
                // IPv6 literals are bracketed, as URL syntax requires.
                replaceUrl = DnsUtils.replaceUrlHost(url, "[" + ip + "]", host);
            } else {
                replaceUrl = DnsUtils.replaceUrlHost(url, ip, host);
            }
            // Records the host-to-IP mapping under the hash code of the current call.
            DnsAspect.getInstance().putData(chain.call().hashCode(), host, ip);
            return new DomainInfo(ip, replaceUrl, key, host);
        } else {
            return null;
        }
    }
}
