/*
 * Service contract for reporting XdcsRecord entries, through reportRecord or reportImmediately,
 * and for recording named events with string data, behind an isEnabled check.
 */
package com.ximalaya.ting.android.routeservice.service.xdcs;

import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsRecord;
import com.ximalaya.ting.android.routeservice.base.IService;

public interface AnalyticsService extends IService {
    void reportRecord(XdcsRecord xdcsRecord);

    void recordEvent(String event, String data);

    boolean isEnabled();

    void reportImmediately(XdcsRecord xdcsRecord);
}
