/*
 * Checks that the network error monitor and the network performance handler send reports through a
 * ReportCallback only while the ModuleConfig given to init is enabled. Each test follows the same
 * order: init disabled and report, init enabled and report, then stop and report again. The
 * callback fills two lists, so each assertion reads what reached the reporter in order of arrival.
 * The performance half also reads the NetworkPerformanceConfig singleton, whose enabled flag
 * follows the latest init or stop.
 */
package com.ximalaya.ting.android.xmnetmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.apmbase.model.UploadPayload;
import com.ximalaya.ting.android.xmnetmonitor.networkerror.NetworkErrorMonitor;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceConfig;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceHandler;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The enable switch of a module's ModuleConfig, as the network monitors read it before they report. */
@RunWith(RobolectricTestRunner.class)
public class ModuleConfigSwitchTest {

    /**
     * JUnit builds a new test instance for every test method, so both lists start empty in each
     * test. Index i in paths and index i in reports belong to the same report.
     */
    private final List<String> paths = new ArrayList<>();
    private final List<UploadPayload> reports = new ArrayList<>();
    /**
     * Joins path, method and query with slashes, so one string comparison checks all three
     * arguments.
     */
    private final ReportCallback callback = (path, method, query, payload) -> {
        paths.add(path + "/" + method + "/" + query);
        reports.add(payload);
    };
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Only the enable flag is set; every other ModuleConfig field keeps its default.
     */
    private static ModuleConfig config(boolean enable) {
        ModuleConfig config = new ModuleConfig();
        config.setEnable(enable);
        return config;
    }

    /**
     * Builds the map that reportRequestError reads. ipType is always 0, so the cases differ only
     * in url, code and errorMessage.
     */
    private static Map<String, Object> request(String url, int code, String errorMessage) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("ipType", 0);
        data.put("code", code);
        data.put("errorMessage", errorMessage);
        return data;
    }

    @Test
    public void networkErrorsAreReportedOnlyWhileTheModuleIsEnabled() {
        NetworkErrorMonitor monitor = new NetworkErrorMonitor();

        // A 500 would be counted as an error, so an empty list here shows that the disabled switch
        // alone suppressed it.
        monitor.init(app, config(false), false, callback);
        monitor.reportRequestError(request("im.host", 500, null));
        assertTrue(reports.isEmpty());

        // The same monitor is initialised again, now enabled. Code 0 and an empty url still
        // produce no report, so those inputs are skipped before anything is recorded.
        monitor.init(app, config(true), false, callback);
        monitor.reportRequestError(request("im.host", 0, null));
        monitor.reportRequestError(request("", 500, null));
        assertTrue(reports.isEmpty());
        // These three calls produce the three reports. 502 gives error "502". A 200 with an
        // errorMessage still counts as an error, with the message as its type. A plain 200 counts
        // as one success with no error types.
        monitor.reportRequestError(request("im.host", 502, null));
        monitor.reportRequestError(request("im.host", 200, "timeout"));
        monitor.reportRequestError(request("im.host", 200, null));

        // Only the first path is checked. Every report uses the same callback and arguments.
        assertEquals("networkerror/apm/networkerror", paths.get(0));
        assertEquals(3, reports.size());
        JsonObject failed = record(0);
        assertEquals("im.host", failed.get("domain").getAsString());
        assertEquals(1, failed.get("errorNum").getAsInt());
        assertEquals("502", failed.getAsJsonArray("errorTypes").get(0).getAsJsonObject().get("error").getAsString());
        assertEquals("timeout", record(1).getAsJsonArray("errorTypes").get(0).getAsJsonObject().get("error").getAsString());
        assertEquals(1, record(2).get("successNum").getAsInt());
        assertEquals(0, record(2).getAsJsonArray("errorTypes").size());

        // After stop, a request that would otherwise be reported leaves the count at 3.
        monitor.stop(app);
        monitor.reportRequestError(request("im.host", 502, null));
        assertEquals(3, reports.size());
    }

    /**
     * Serialises the payload, parses it back with Gson and returns the first entry of
     * net_error_data. In this test every report carries a single record, at index 0.
     */
    private JsonObject record(int i) {
        return JsonParser.parseString(reports.get(i).serialize()).getAsJsonObject()
                .getAsJsonArray("net_error_data").get(0).getAsJsonObject();
    }

    @Test
    public void requestTimingsAreReportedOnlyWhileTheModuleIsEnabled() {
        // All nine timing and size values are Integer 7, so the boxed type is the only thing
        // changed at the line below.
        Map<String, Object> metrics = new HashMap<>();
        metrics.put("code", 200);
        metrics.put("url", "im.host");
        for (String key : new String[]{"dnsTime", "connectionTime", "ttfb", "latency", "contentTime",
                "requestHeaderCount", "requestBodyCount", "responseHeaderCount", "responseBodyCount"}) {
            metrics.put(key, 7);
        }

        // The singleton config reads disabled right after a disabled init, and no report is made.
        NetworkPerformanceHandler disabled = new NetworkPerformanceHandler();
        disabled.init(app, config(false), false, callback);
        disabled.reportMetrics(metrics);
        assertTrue(reports.isEmpty());
        assertFalse(NetworkPerformanceConfig.getInstance().isEnabled());

        NetworkPerformanceHandler handler = new NetworkPerformanceHandler();
        handler.init(app, config(true), false, callback);
        assertTrue(NetworkPerformanceConfig.getInstance().isEnabled());
        handler.reportMetrics(metrics);
        // With the module enabled, one call produces one report on the "network/apm/network" path.
        assertEquals("network/apm/network", paths.get(0));
        NetworkPerformanceModel model = (NetworkPerformanceModel) reports.get(0);
        // The reported url is not the raw url: it joins "socket", the host and "path" with "###".
        assertEquals("socket###im.host###path", model.url);
        assertEquals(7, model.ttfb);

        // a value of another boxed type drops the whole record
        metrics.put("ttfb", 7L);
        // Because ttfb is now a Long, this call adds nothing, and the report count stays at 1.
        handler.reportMetrics(metrics);
        // stop turns the singleton flag off again, so later tests start with it disabled.
        handler.stop(app);
        assertFalse(NetworkPerformanceConfig.getInstance().isEnabled());
        assertEquals(1, reports.size());
    }
}
