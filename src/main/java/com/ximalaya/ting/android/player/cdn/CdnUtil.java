/*
 * Turns one CDN error into a single-event record: type and message become event properties,
 * stamped with the current time and reported through the registered AnalyticsService.
 */
package com.ximalaya.ting.android.player.cdn;

import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.xdcs.AnalyticsService;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Reports the play path's CDN errors to the statistics service, when one is registered. */
public class CdnUtil {

    public static void statToXDCSError(String type, String message) {
        XdcsEvent event = new XdcsEvent();
        Map<String, String> props = new HashMap<>();
        props.put("type", type);
        props.put("message", message);
        event.props = props;
        event.setTs(System.currentTimeMillis());
        event.setType("CDN");
        AnalyticsService service = ServiceManager.getInstance().getService(AnalyticsService.class);
        // Without a registered AnalyticsService the event is built and then dropped, with no
        // error.
        if (service != null) {
            // singletonList fixes the record at exactly this one event.
            service.reportRecord(XdcsRecord.createXdcsRecord(Collections.singletonList(event)));
        }
    }
}
