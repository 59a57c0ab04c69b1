/*
 * Collects the app's network traffic and turns it into periodic flow reports. recordFlow posts
 * each request's byte counts to a background handler thread. There, FlowRunnable feeds
 * UrlFlowCollector. When the pending URL data grows or a minute passes, it drains that collector,
 * plus TrafficMonitor's whole-app counters in the main process, into one FlowUploadData snapshot
 * and saves it in the NetFileCache. The cache callbacks merge two stored snapshots by summing
 * totals and per-URL entries, check that stored text parses, and pass parsed reports to the
 * ReportCallback. init must run before start, and stop quits the thread and stops both collectors.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.xmnetmonitor.a.NetFileCache;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlowMonitorManager {

    private static final String TAG = "FlowMonitorManager";

    /**
     * Set once by init and never cleared, so any later init call is ignored, even after stop.
     */
    private volatile boolean initialized = false;

    /**
     * Volatile because recordFlow reads it on caller threads and FlowRunnable reads it on the
     * upload thread, while start and stop write it under the instance lock.
     */
    private volatile boolean started = false;

    /**
     * Only turns on the sendCostTest and receiveCostTest tallies in FlowRunnable.
     */
    private boolean testMode;
    private ReportCallback callback;
    private Context context;

    /**
     * File-backed store of serialized snapshots, created in init with cacheListener; FlowRunnable
     * saves to it and asks it to upload.
     */
    private NetFileCache flowCache;
    /**
     * 最后一次保存流量时间
     */
    private long lastSaveTime = System.currentTimeMillis();
    /**
     * Set in init and after each snapshot save; FlowRunnable saves a snapshot once more than 60
     * 000 ms have passed since this time.
     */
    private long lastUploadTime;
    /**
     * start replaces these when the thread is missing or dead, and stop clears them; recordFlow
     * copies both into locals before checking, so a concurrent stop cannot null them between check
     * and post.
     */
    private volatile HandlerThread uploadThread;
    private volatile Handler uploadHandler;

    /**
     * Read from the first value of the urlMergeNum custom setting in start and passed on to
     * UrlFlowCollector; stays 1 when the setting is absent.
     */
    private int urlMergeNum = 1;

    private FlowMonitorManager() {
    }

    public static FlowMonitorManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Ignores a null context. Keeps the application context so the singleton holds no
     * shorter-lived context. Stamps lastUploadTime so the first time-based save waits a minute.
     * Also initialises NetworkStatusManager, whose status events both collectors listen to. The
     * config argument is not read here.
     */
    synchronized void init(Context context, ModuleConfig config, boolean testMode, ReportCallback callback) {
        if (context == null) {
            return;
        }
        if (initialized) {
            return;
        }
        this.callback = callback;
        this.context = context.getApplicationContext();
        this.testMode = testMode;
        lastUploadTime = System.currentTimeMillis();
        flowCache = new NetFileCache(this.context, "flowdatacache", cacheListener);
        this.testMode = testMode;

        NetworkStatusManager.getInstance().init(context);
        initialized = true;
    }

    /**
     * Does nothing before init or with a null config. It may run again after stop: it recreates
     * the upload thread when needed and restarts the collectors, whose own started flags make
     * repeated starts no-ops.
     */
    synchronized void start(ModuleConfig config) {
        if (!initialized || config == null) {
            return;
        }
        if (config != null) {
            try {
                Map<String, List<String>> customSettingsMap = config.getCustomSettings();
                if (customSettingsMap != null && customSettingsMap.size() > 0) {
                    List<String> fileSettings = customSettingsMap.get("urlMergeNum");
                    if (fileSettings != null && fileSettings.size() > 0) {
                        String urlMergeNumStr = fileSettings.get(0);
                        if (!TextUtils.isEmpty(urlMergeNumStr)) {
                            // A non-numeric value throws NumberFormatException, which is caught
                            // below and leaves the earlier threshold in place; values below 1 are
                            // stored here but ignored by setUrlMergeThreshold.
                            urlMergeNum = Integer.valueOf(urlMergeNumStr);
                            UrlFlowCollector.getInstance().setUrlMergeThreshold(urlMergeNum);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (uploadThread == null || !uploadThread.isAlive()) {
            uploadThread = new HandlerThread("flow_upload");
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper());
        }
        // Whole-app byte counters are sampled only in the main process; other processes report
        // per-URL data only.
        if (ProcessUtils.isMainProcess(context)) {
            TrafficMonitor.getInstance().start(context);
        }
        UrlFlowCollector.getInstance().start(context);
        started = true;
    }


    /**
     * Leaves initialized set, so a later start works without init. Quitting the thread drops
     * FlowRunnable tasks still queued. Bytes counted since the last save stay in both collectors
     * until they are next drained.
     */
    synchronized void stop() {
        if (context == null) {
            return;
        }
        if (!initialized) {
            return;
        }
        if (ProcessUtils.isMainProcess(context)) {
            TrafficMonitor.getInstance().stop();
        }
        UrlFlowCollector.getInstance().stop();
        if (uploadThread != null) {
            uploadThread.quit();
            uploadThread = null;
            uploadHandler = null;
        }
        started = false;
    }

    /**
     * Cache callbacks that combine, check and deliver stored snapshot strings; each parses with
     * Gson and only prints exceptions.
     */
    private NetFileCache.CacheCallback cacheListener = new NetFileCache.CacheCallback() {

        @Override
        public String merge(String result1, String result2) {
            // Builds a result from two stored snapshots. Totals are summed and per-URL entries
            // merged through mergeFlowData. The time span runs from result1's start to result2's
            // end, so result1 is taken as the older one. On any failure, including a null object
            // parsed from empty text, it returns an empty string.
            try {
                Gson gson = new Gson();
                FlowUploadData object1 = gson.fromJson(result1, FlowUploadData.class);
                FlowUploadData object2 = gson.fromJson(result2, FlowUploadData.class);
                FlowUploadData result = new FlowUploadData();

                FlowData flowData = new FlowData();
                flowData.totalSendCost = new FlowData.FlowCostWithNetType();
                flowData.totalReceiveCost = new FlowData.FlowCostWithNetType();
                flowData.data = new ArrayList<>();
                mergeFlowData(flowData, object1.statistics, object2.statistics, true);
                result.statistics = flowData;

                // Outside the main process result.system stays null, so any system data in the
                // inputs is dropped.
                if (ProcessUtils.isMainProcess(context)) {
                    FlowData flowSystemData = new FlowData();
                    flowSystemData.totalReceiveCost = new FlowData.FlowCostWithNetType();
                    flowSystemData.totalSendCost = new FlowData.FlowCostWithNetType();
                    // false skips the per-URL lists, since TrafficMonitor's data carries only
                    // totals.
                    mergeFlowData(flowSystemData, object1.system, object2.system, false);
                    result.system = flowSystemData;
                }

                result.timeStart = object1.timeStart;
                result.timeEnd = object2.timeEnd;

                return result.serialize();
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }

        @Override
        public void send(String content) {
            try {
                // Test tallies restart at each delivery, so they count bytes since the last send.
                sendCostTest = 0;
                receiveCostTest = 0;
                Gson gson = new Gson();
                FlowUploadData data = gson.fromJson(content, FlowUploadData.class);
                if (callback != null) {
                    // The parsed object is reported under the flow name; if parsing fails, the
                    // error is only printed and nothing is reported.
                    callback.report("flow", "apm", "flow", data);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isValid(String report) {
            try {
                Gson gson = new Gson();
                gson.fromJson(report, FlowUploadData.class);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Adds the WiFi and mobile send and receive totals and totalCost of value1 and value2 into
     * result, whose cost holders must already exist; null inputs or holders are skipped. With
     * merge true, each value2 entry is summed into an entry with equal url and netType or
     * appended. Example: value1 {a, wifi, 100 received, 10 sent} and value2 {a, wifi, 50, 5} plus
     * {b, mobile, 7, 1} give {a, wifi, 150, 15} and {b, mobile, 7, 1}.
     */
    private void mergeFlowData(FlowData result, FlowData value1, FlowData value2, boolean merge) {
        if (value1 != null) {
            if (value1.totalSendCost != null) {
                result.totalSendCost.wifi += value1.totalSendCost.wifi;
                result.totalSendCost.mobile += value1.totalSendCost.mobile;
            }
            if (value1.totalReceiveCost != null) {
                result.totalReceiveCost.wifi += value1.totalReceiveCost.wifi;
                result.totalReceiveCost.mobile += value1.totalReceiveCost.mobile;
            }
            result.totalCost += value1.totalCost;
            if (merge) {
                List<FlowData.FlowUrlFlowData> value1List = value1.data;
                if (value1List != null && value1List.size() > 0) {
                    // result.data now refers to value1's own list, so value2 entries appended
                    // below go into that list.
                    result.data = value1List;
                }
            }
        }
        if (value2 != null) {
            if (value2.totalReceiveCost != null) {
                result.totalReceiveCost.wifi += value2.totalReceiveCost.wifi;
                result.totalReceiveCost.mobile += value2.totalReceiveCost.mobile;
            }
            if (value2.totalSendCost != null) {
                result.totalSendCost.wifi += value2.totalSendCost.wifi;
                result.totalSendCost.mobile += value2.totalSendCost.mobile;
            }
            result.totalCost += value2.totalCost;
            if (merge) {
                List<FlowData.FlowUrlFlowData> value2List = value2.data;
                // When value1 supplied no entries, value2's list is used as it is, which may be
                // null.
                if (result.data.size() > 0) {
                    if (value2List != null && value2List.size() > 0) {
                        for (FlowData.FlowUrlFlowData urlFlowData2 : value2List) {
                            boolean isMerge = false;
                            for (FlowData.FlowUrlFlowData urlFlowData1 : result.data) {
                                // Entries whose url contains http: are never combined and are
                                // always appended as separate items.
                                if (!urlFlowData1.url.contains("http:") && urlFlowData1.url.equals(urlFlowData2.url)
                                        && urlFlowData1.netType.equals(urlFlowData2.netType)) {
                                    urlFlowData1.receiveCost += urlFlowData2.receiveCost;
                                    urlFlowData1.sendCost += urlFlowData2.sendCost;
                                    isMerge = true;
                                    break;
                                }
                            }
                            if (!isMerge) {
                                result.data.add(urlFlowData2);
                            }
                        }
                    }
                } else {
                    result.data = value2.data;
                }
            }
        }
    }

    /**
     * Byte tallies kept only in test mode; they are only written to the log on save, and send
     * resets them.
     */
    private static long sendCostTest = 0;
    private static long receiveCostTest = 0;

    /**
     * May be called from any thread and only queues work. Calls before start, after stop, or while
     * the thread is dead are dropped without notice.
     */
    public void recordFlow(String requestId, String urlPath, String hostPath, long receiveCost, long sendCost, boolean isFromNetwork) {
        if (!started) {
            return;
        }
        Handler handler = uploadHandler;
        HandlerThread thread = uploadThread;
        if (handler == null || thread == null || !thread.isAlive()) {
            return;
        }
        // Each call becomes one task, so collector updates and cache saves run in posting order on
        // the single upload thread.
        handler.post(new FlowRunnable(requestId, urlPath, hostPath, receiveCost, sendCost, isFromNetwork));
    }

    /**
     * One recorded request, run on the upload thread. The only flowCache save and upload calls
     * here come from this run method.
     */
    class FlowRunnable implements Runnable {

        String url;
        String host;
        String path;
        long receiveCost;
        long sendCost;
        boolean requestFlag;

        FlowRunnable(String urlPath, String hostPath, String pathValue, long receiveData, long sendData, boolean isFromNetwork) {
            url = urlPath;
            host = hostPath;
            path = pathValue;
            receiveCost = receiveData;
            sendCost = sendData;
            requestFlag = isFromNetwork;
        }

        @Override
        public void run() {
            try {
                // Checked again because stop may run between posting and execution.
                if (!started) {
                    return;
                }
                if (testMode) {
                    sendCostTest += sendCost;
                    receiveCostTest += receiveCost;
                }

                UrlFlowCollector.getInstance().recordUrlFlow(url, host, path, receiveCost, sendCost, requestFlag);
                long urlCostTotal = UrlFlowCollector.getInstance().getCacheSize();
                // Upload trigger: pending URL key bytes plus the cache's reported size above 14 *
                // 1024 = 14336. Example: 9000 plus 6000 gives 15000, so the stored cache is
                // uploaded before the save check below.
                if ((urlCostTotal + flowCache.getCacheSize()) > 14 * 1024) {
                    Logger2.info(TAG, "(cacheSize + fileCache.getFileCacheSize()) > 14 * 1024) " + urlCostTotal + "   " + flowCache.getCacheSize());
                    flowCache.upload();
                }
                // Save trigger: more than 5 * 1024 = 5120 pending key bytes, or more than 60 000
                // ms since lastUploadTime. Both collectors are drained here, which zeroes their
                // counters.
                if (urlCostTotal > 5 * 1024 || ((System.currentTimeMillis() - lastUploadTime) > (1 * 60 * 1000))) {
                    FlowData flowData2 = null;
                    if (ProcessUtils.isMainProcess(context)) {
                        flowData2 = TrafficMonitor.getInstance().pollFlowData();
                    }
                    FlowData flowData1 = UrlFlowCollector.getInstance().getFlowData();
                    // With nothing to save, the window start moves forward but lastUploadTime
                    // stays, so later tasks keep entering this branch until traffic is recorded.
                    if (flowData1 == null && flowData2 == null) {
                        lastSaveTime = System.currentTimeMillis();
                        return;
                    }
                    FlowUploadData data = new FlowUploadData();
                    if (ProcessUtils.isMainProcess(context) && flowData2 != null) {
                        data.system = flowData2;
                    }
                    if (flowData1 != null) {
                        data.statistics = flowData1;
                    }
                    data.timeEnd = System.currentTimeMillis();
                    // Each snapshot spans from the previous save to now, so consecutive snapshots
                    // cover adjacent windows.
                    data.timeStart = lastSaveTime;

                    flowCache.save(data.serialize());
                    lastSaveTime = System.currentTimeMillis();
                    Logger2.info(TAG, "file cache save " + " sendCostTest " + sendCostTest + " receiveCostTest " + receiveCostTest + " systemCost" + TrafficMonitor.getInstance().systemCost);
                    lastUploadTime = System.currentTimeMillis();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger2.info(TAG, "FlowRunnable run " + e.toString());
            }
        }
    }

    /**
     * Holder idiom: the JVM creates the single instance on first use of getInstance, with class
     * initialisation making that thread-safe.
     */
    private static class InstanceHolder {
        private static FlowMonitorManager instance = new FlowMonitorManager();
    }
}
