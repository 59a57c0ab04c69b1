/*
 * Switches network performance reporting on and off, both in this object and in the shared
 * NetworkPerformanceConfig singleton that NetworkPerformanceListener instances read. It also turns
 * caller-supplied metric maps into report calls. init enables reporting only for a present,
 * enabled config. initWithoutConfig enables it unconditionally. stop clears the flag in both
 * places.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import android.app.Application;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.apmbase.data.ApmRecord;

import java.util.Map;

public class NetworkPerformanceHandler {
	private ReportCallback reportCallback;
	private boolean enabled;

	public void init(Application application, ModuleConfig config, boolean isDebug, ReportCallback callback) {
		if (config != null) {
			ModuleConfig networkPerformanceConfig = config;
			// A null or disabled config leaves everything untouched, so an earlier enabled state
			// and callback stay in place.
			if (networkPerformanceConfig.isEnable()) {
				reportCallback = callback;
				enabled = true;
				NetworkPerformanceConfig.getInstance().setReportCallback(callback);
				NetworkPerformanceConfig.getInstance().setDebug(isDebug);
				NetworkPerformanceConfig.getInstance().setEnabled(config.isEnable());
			}
		}
	}

	/**
	 * Skips the config check and forces debug on, which makes each new listener log every model it
	 * reports.
	 */
	public void initWithoutConfig(Application application,ReportCallback callback){
		reportCallback = callback;
		enabled = true;
		NetworkPerformanceConfig.getInstance().setEnabled(true);
		NetworkPerformanceConfig.getInstance().setDebug(true);
		NetworkPerformanceConfig.getInstance().setReportCallback(callback);
	}

	/**
	 * Listeners already created keep the enabled value they read at construction; only listeners
	 * made afterwards see false.
	 */
	public void stop(Application application) {
		enabled = false;
		NetworkPerformanceConfig.getInstance().setEnabled(false);
	}

	public void reportMetrics(Map<String, Object> metrics){
		if(metrics == null || metrics.size() == 0){
			return;
		}
		// Every key must hold an Integer, and url a String. A missing key unboxes null and a wrong
		// type fails the cast; either exception is caught and printed, which drops the whole map.
		try{
			int reportCode = (int)metrics.get("code");
			String url = (String)metrics.get("url");
			int dnsTime = (int) metrics.get("dnsTime");
			int connectionTime = (int) metrics.get("connectionTime");
			int ttfb = (int) metrics.get("ttfb");
			int latency = (int) metrics.get("latency");
			int contentTime = (int) metrics.get("contentTime");
			int requestHeaderCount = (int) metrics.get("requestHeaderCount");
			int requestBodyCount = (int) metrics.get("requestBodyCount");
			int responseHeaderCount=  (int) metrics.get("responseHeaderCount");
			int responseBodyCount = (int) metrics.get("responseBodyCount");
			if(reportCode == 0 || TextUtils.isEmpty(url)){
				return;
			}

			NetworkPerformanceModel model = new NetworkPerformanceModel();
			model.code = reportCode;
			// The fixed socket and path segments fit the scheme###host###path layout the listener
			// uses, e.g. url "a.b" becomes "socket###a.b###path".
			model.url = "socket###"+url+"###path";
			model.dnsTime = dnsTime;
			model.connectionTime = connectionTime;
			model.ttfb = ttfb;
			model.contentTime = contentTime;
			model.latency = latency;
			model.requestHeaderCount = requestHeaderCount;
			model.requestBodyCount = requestBodyCount;
			model.responseHeaderCount = responseHeaderCount;
			model.responseBodyCount = responseBodyCount;
			// Values are still parsed when disabled; only the report is skipped, and that needs
			// both init with an enabled config, or initWithoutConfig, and a callback.
			if (enabled && reportCallback != null) {
				reportCallback.report(getModuleName(), "apm", "network", model);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	public String getModuleName() {
		return "network";
	}

	/**
	 * Always returns null; no record is adjusted here.
	 */
	public ApmRecord adjustRecord(ApmRecord record) {
		return null;
	}

}
