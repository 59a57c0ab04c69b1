package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import java.util.ArrayList;
import java.util.List;

/**
 * Batch of per-domain, per-service counters, with its collection time window and app version,
 * serialized with Gson.
 */
public class NetDataModel {
    List<NetworkErrorModel> net_error_data = new ArrayList<>();
    long timeStart;
    long timeEnd;
    String version;
}
