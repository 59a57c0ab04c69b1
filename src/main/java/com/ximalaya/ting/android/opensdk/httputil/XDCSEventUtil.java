/*
 * Builds analytics events describing HTTP DNS and plain request outcomes and reports them through
 * the AnalyticsService registered in ServiceManager. Each event carries a string property map, a
 * current-time timestamp and an event type, which is NETWORKINFO for all but the trace device
 * event. The send methods wrap events in a record and report it. The create methods only build and
 * return an event, and sendHttpDnsEvent reports a list the caller has gathered. Reporting is
 * skipped silently when no service is registered.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import com.sina.util.dnscache.httpdns.DnsConfig;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.xdcs.AnalyticsService;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XDCSEventUtil {
    private static final String TAG = "XDCSEventUtil";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAIL = "fail";

    public XDCSEventUtil() {
    }

    /**
     * Reports as soon as a service exists, without the DnsConfig.enabled and service.isEnabled
     * checks that sendHttpDnsEvent and sendNormalRequestEvent apply.
     */
    public static void sendHttpDnsInitEvent(String requestUrl, String requestTs, String initResult, String httpDnsSwitch, String errorInfo) {
        XdcsEvent event = new XdcsEvent();
        // HashMap accepts null values, so null arguments are stored as null properties rather than
        // rejected.
        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_init");
        props.put("request_url", requestUrl);
        props.put("request_ts", requestTs);
        props.put("init_result", initResult);
        props.put("httpdns_switch", httpDnsSwitch);
        props.put("error_info", errorInfo);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        List<XdcsEvent> events = new ArrayList<>();
        events.add(event);
        Logger2.info("XDCSEventUtil", "sendHttpDnsInitEvent " + event);
        AnalyticsService service = ServiceManager.getInstance().getService(AnalyticsService.class);
        if(service != null) {
            service.reportRecord(XdcsRecord.createXdcsRecord(events));
        }

    }

    /**
     * Same single-event flow as the init event, with the domain, the failed IP, the check time and
     * the provider as properties.
     */
    public static void sendHttpDnsCheckIPEvent(String domain, String failIp, String checkTs, String provider) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_check_ip");
        props.put("domain", domain);
        props.put("fail_ip", failIp);
        props.put("check_ts", checkTs);
        props.put("provider", provider);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        List<XdcsEvent> events = new ArrayList<>();
        events.add(event);
        Logger2.info("XDCSEventUtil", "sendHttpDnsCheckIPEvent " + event);
        AnalyticsService service = ServiceManager.getInstance().getService(AnalyticsService.class);
        if(service != null) {
            service.reportRecord(XdcsRecord.createXdcsRecord(events));
        }

    }

    public static void sendHttpDnsEvent(List<XdcsEvent> events) {
        // A null or empty list returns before the service lookup. Otherwise the whole list goes
        // out as one record, but only when the service exists, DNS config is enabled and the
        // service reports itself enabled.
        if(events != null && events.size() != 0) {
            Logger2.info("XDCSEventUtil", "sendHttpDnsEvent : " + events.size());
            AnalyticsService service = ServiceManager.getInstance().getService(AnalyticsService.class);
            if(service != null && DnsConfig.enabled && service.isEnabled()) {
                service.reportRecord(XdcsRecord.createXdcsRecord(events));
            }

        }
    }

    /**
     * Builds an httpdns_request event without sending it; the caller decides when to report it.
     */
    public static XdcsEvent createXdcsEvent(String requestUrl, String requestResult, String requestSeq, String requestHost, String ua, String requestTs, String errorInfo) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_request");
        props.put("request_url", requestUrl);
        props.put("request_result", requestResult);
        props.put("request_seq", requestSeq);
        props.put("request_host", requestHost);
        props.put("ua", ua);
        props.put("request_ts", requestTs);
        props.put("error_info", errorInfo);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        Logger2.info("XDCSEventUtil", "createXdcsEvent " + event);
        return event;
    }

    /**
     * Sets no type property and uses the event type TRACE_DEVICE_ID. The event is neither logged
     * nor sent here.
     */
    public static XdcsEvent createXDCSEvent(String traceDeviceId) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("trace_device_id", traceDeviceId);
        event.props = props;
        event.setType("TRACE_DEVICE_ID");
        event.setTs(System.currentTimeMillis());
        return event;
    }

    /**
     * Extended form of the seven-argument builder, with the same keys plus request IP, status
     * code, protocol, origin protocol and exception.
     */
    public static XdcsEvent createXdcsEvent(String requestUrl, String requestResult, String requestSeq, String requestHost, String ua, String requestTs, String errorInfo, String requestIp, String statusCode, String protocol, String originProtocol, String exception) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("type", "httpdns_request");
        props.put("request_url", requestUrl);
        props.put("request_result", requestResult);
        props.put("request_seq", requestSeq);
        props.put("request_host", requestHost);
        props.put("ua", ua);
        props.put("request_ts", requestTs);
        props.put("error_info", errorInfo);
        props.put("request_ip", requestIp);
        props.put("status_code", statusCode);
        props.put("protocol", protocol);
        props.put("origin_protocol", originProtocol);
        props.put("exception", exception);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        Logger2.info("XDCSEventUtil", "createXdcsEvent " + event);
        return event;
    }

    /**
     * Shares the gating of sendHttpDnsEvent, so while DNS config is disabled the event is built
     * and logged but never reported.
     */
    public static void sendNormalRequestEvent(String requestUrl, String ua, String requestTs, String errorInfo) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("type", "normal_request");
        props.put("request_url", requestUrl);
        props.put("ua", ua);
        props.put("request_ts", requestTs);
        props.put("error_info", errorInfo);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        List<XdcsEvent> events = new ArrayList<>();
        events.add(event);
        Logger2.info("XDCSEventUtil", "sendNormalRequestEvent " + event);
        AnalyticsService service = ServiceManager.getInstance().getService(AnalyticsService.class);
        if(service != null && DnsConfig.enabled && service.isEnabled()) {
            service.reportRecord(XdcsRecord.createXdcsRecord(events));
        }

    }
}
