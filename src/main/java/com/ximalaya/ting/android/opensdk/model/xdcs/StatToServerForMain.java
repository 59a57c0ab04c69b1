/*
 * Records network request statistics for analytics. HTTP DNS events are buffered in an in-memory
 * list and reported together as one batch record, while normal requests are reported at once as a
 * single-event record. Each event carries a map of string properties, the current wall-clock time
 * and the NETWORKINFO type. Reporting goes through the AnalyticsService looked up from
 * ServiceManager, and if that lookup returns null the events are dropped.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

import com.ximalaya.ting.android.player.xdcs.IStatToServer;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.xdcs.AnalyticsService;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StatToServerForMain implements IStatToServer {
    private static final String TAG = "IStatToServer";

    /**
     * Buffer of pending HTTP DNS events, filled by addHttpDnsEvent and emptied only by
     * endAllHttpDnsRequest.
     */
    private List<XdcsEvent> mEventList = new ArrayList<>();

    @Override
    public void addHttpDnsEvent(String requestUrl, String requestResult, String requestSeq, String requestHost,
                                String userAgent, String requestTs, String errorInfo) {
        XdcsEvent event = new XdcsEvent();

        Map<String, String> prop = new HashMap<>();
        prop.put("type", "httpdns_request");
        prop.put("request_url", requestUrl);
        prop.put("request_result", requestResult);
        prop.put("request_seq", requestSeq);
        prop.put("request_host", requestHost);
        prop.put("ua", userAgent);
        prop.put("request_ts", requestTs);
        prop.put("error_info", errorInfo);
        event.props = prop;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");
        Logger2.info(TAG, "addHttpDnsEvent " + event);
        if (mEventList != null) {
            mEventList.add(event);
        }
    }

    @Override
    public void addEndHttpDnsRequest(String requestUrl, String requestResult, String requestSeq, String requestHost,
                                     String userAgent, String requestTs, String errorInfo) {
        // An end event that arrives with nothing buffered is dropped rather than queued. With one
        // event already buffered, the append makes two, so the flush below sends both, for example
        // the start and end of one lookup.
        if (mEventList != null && mEventList.size() > 0) {
            addHttpDnsEvent(requestUrl, requestResult, requestSeq, requestHost, userAgent, requestTs, errorInfo);
            endAllHttpDnsRequest();
        }
    }

    @Override
    public void statNormalRequest(String requestUrl, String userAgent, String requestTs, String errorInfo) {
        XdcsEvent event = new XdcsEvent();

        Map<String, String> prop = new HashMap<>();
        prop.put("type", "normal_request");
        prop.put("request_url", requestUrl);
        prop.put("ua", userAgent);
        prop.put("request_ts", requestTs);
        prop.put("error_info", errorInfo);
        event.props = prop;
        event.setTs(System.currentTimeMillis());
        event.setType("NETWORKINFO");

        // Unlike HTTP DNS events, this event bypasses mEventList and is wrapped in its own
        // one-element list, so it is reported immediately.
        List<XdcsEvent> eventList = new ArrayList<>();
        eventList.add(event);

        AnalyticsService analyticsService = ServiceManager.getInstance().getService(AnalyticsService.class);
        if (analyticsService != null) {
            analyticsService.reportRecord(XdcsRecord.createXdcsRecord(eventList));
        }
    }

    @Override
    public void endAllHttpDnsRequest() {
        // A lone queued event is never reported; at least two must be buffered before the whole
        // list goes out, and the list is cleared afterwards so that later calls send only new
        // events.
        if (mEventList != null && mEventList.size() > 1) {
            Logger2.info(TAG, "sendHttpDnsEvent : " + mEventList.size());
            AnalyticsService analyticsService = ServiceManager.getInstance().getService(AnalyticsService.class);
            if (analyticsService != null) {
                // A copy is passed because the buffer is cleared right after this. The clear also
                // runs when no AnalyticsService was found, which discards the batch.
                analyticsService.reportRecord(XdcsRecord.createXdcsRecord(new ArrayList<>(mEventList)));
            }
            mEventList.clear();
        }
    }
}
