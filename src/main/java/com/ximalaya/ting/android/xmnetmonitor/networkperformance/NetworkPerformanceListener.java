/*
 * Times the phases of each OkHttp call and reports one performance sample per attempt through the
 * callback held in NetworkPerformanceConfig. FACTORY gives each call its own listener, which
 * copies the enabled and debug flags when it is constructed. Phase start methods store wall-clock
 * timestamps, and the matching end methods turn them into durations. Every event then passes
 * through recordEvent, which reports and resets the collected fields when a terminal event arrives
 * or a new request start follows unfinished events. responseBodyEnd separately hands byte counts
 * to FlowMonitorManager.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkUtil;
import com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor.FlowMonitorManager;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkPerformanceListener extends EventListener {
	private static final String TAG = "b";
	/**
	 * A new listener per call keeps one call's timestamps and counters from mixing with another's.
	 */
	public static final Factory FACTORY = new Factory() {
		@Override
		public EventListener create(Call call) {
			return new NetworkPerformanceListener();
		}
	};

	private String url;
	private String host;
	/**
	 * A timestamp of zero means the phase has not started; each end event computes its duration
	 * only when its start was recorded.
	 */
	private long dnsStartTime;
	private long dnsDuration;
	private long connectStartTime;
	private long connectDuration;
	private long secureStartTime;
	private long secureEndTime;
	private long secureDuration;
	private long connectionAcquiredDuration;

	private long ttfbValue;
	private long requestHeadersStartTime;
	private long requestHeadersDuration;
	private long requestBodyStartTime;
	private long requestBodyDuration;

	private long responseHeadersStartTime;
	private long responseHeadersDuration;
	private long responseBodyStartTime;
	private long contentDuration;

	/**
	 * Collects event names since the last report; lastState holds the previous event's state, -1
	 * before the first event.
	 */
	private StringBuilder eventBuffer = new StringBuilder();
	private boolean firstEvent = true;
	private int lastState = -1;
	public int eventState;
	private static final Object LOCK = new Object();

	//数据
	private int responseCode;
	private String errorMessage;
	private long requestHeaderBytes;
	private long requestBodyBytes;
	private long responseHeaderBytes;
	private long responseBodyBytes;
	private String scheme;
	private boolean isDownload;
	/**
	 * One model object is refilled for every report this listener makes.
	 */
	private NetworkPerformanceModel model = new NetworkPerformanceModel();

	private boolean isEnabled;
	private boolean isDebug;

	private NetworkPerformanceListener() {
		// Read once, so a later stop or init does not affect calls already in flight.
		isEnabled = NetworkPerformanceConfig.getInstance().isEnabled();
		isDebug = NetworkPerformanceConfig.getInstance().isDebug();
	}

	/**
	 * Builds and sends a sample from the current fields, resetting them after any skip or a
	 * completed send; when disabled it returns at once and leaves the fields as they are.
	 */
	private void report() {
		if (!isEnabled){
			return;
		}
		// Any code of 400 or above, a recorded error message, or a missing url or scheme discards
		// the attempt.
		if (TextUtils.isEmpty(url) || responseCode >= 400 || !TextUtils.isEmpty(errorMessage) || TextUtils.isEmpty(scheme)) {
			reset();
			return;
		}
		String realHost;
		// A Host header captured by recordRequest takes precedence over the host parsed from the
		// url.
		if (!TextUtils.isEmpty(host)) {
			realHost = host;
		} else {
			realHost = NetworkUtil.extractHost(url);
		}
		// Hosts that are IP literals, contain a colon, or belong to a test environment are not
		// reported.
		if (TextUtils.isEmpty(realHost) || NetworkUtil.isIpAddress(realHost) || realHost.contains(":") || NetworkUtil.isTestEnvironment(realHost)) {
			reset();
			return;
		}

		boolean isExcluded = NetworkUtil.isNotMonitored(url);

		// The path is cut using the url's own host, not the Host header value held in realHost.
		String uriPath = NetworkUtil.extractPath(url,NetworkUtil.extractHost(url));
		if (isExcluded || TextUtils.isEmpty(uriPath)) {
			reset();
			return;
		}


		long dnsLookup = dnsDuration;
		// Connection time spans connectStart to connectionAcquired, so it includes any TLS
		// handshake in between; with a pooled connection no connectStart fires and it stays 0.
		long connect = connectionAcquiredDuration;
		long contentLoad = contentDuration;

		long requestTime = requestHeadersDuration;
		long requestBodyTime = requestBodyDuration;
		long responseHeaderTime = responseHeadersDuration;

		// Example: request headers 5 ms, body 10 ms and response headers 40 ms give ttfb 55; with
		// DNS 20 and connect 30, latency is 105.
		long ttfb = requestTime + requestBodyTime + responseHeaderTime;
		long latency = dnsLookup + connect + ttfb;
		// Wall-clock timestamps move backwards if the device clock changes, giving negative
		// durations; such samples are dropped.
		if (dnsLookup < 0 || connect < 0 || contentLoad < 0 || ttfb < 0 || latency < 0) {
			reset();
			return;
		}
		try {
			model.code = responseCode;
			// Joins scheme, host and path with ###; after an HTTP/2 connect the scheme part reads
			// http2.
			model.url = scheme + "###" + realHost + "###" + uriPath;
			model.dnsTime = dnsLookup;
			model.connectionTime = connect;
			model.ttfb = ttfb;
			model.contentTime = contentLoad;
			model.latency = latency;
			if(!TextUtils.isEmpty(errorMessage)){
				model.exceptionMessage = errorMessage;
			}
			model.requestHeaderCount = requestHeaderBytes;
			model.requestBodyCount = requestBodyBytes;
			model.responseHeaderCount = responseHeaderBytes;
			model.responseBodyCount = responseBodyBytes;

			if(isDebug){
				Logger2.info(TAG, "network performance : " + model.serialize());
			}
			ReportCallback reportCallback = NetworkPerformanceConfig.getInstance().getReportCallback();
			if (null != reportCallback) {
				reportCallback.report("network", "apm", "network", model);
			}
			reset();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns every timing and counter to its empty value so the next attempt on this call starts
	 * fresh. responseCode becomes 1000, and scheme falls back to http unless a later HTTP/2
	 * connect changes it.
	 */
	private void reset() {
		dnsStartTime = 0L;
		dnsDuration = 0L;
		connectStartTime = 0L;
		connectDuration = 0L;
		secureStartTime = 0L;
		secureEndTime = 0L;
		secureDuration = 0L;
		connectionAcquiredDuration = 0L;

		ttfbValue = 0L;
		requestHeadersStartTime = 0L;
		requestHeadersDuration = 0L;
		requestBodyStartTime = 0L;
		requestBodyDuration = 0L;

		responseHeadersStartTime = 0L;
		responseHeadersDuration = 0L;
		responseBodyStartTime = 0L;
		contentDuration = 0L;

		errorMessage = "";
		responseCode = 1000;
		requestHeaderBytes = 0L;
		requestBodyBytes = 0L;
		responseHeaderBytes = 0L;
		responseBodyBytes = 0L;

		scheme = "http";
	}

	// state: 0 = request start, 1 = intermediate event, 3 = call finished
	private void recordEvent(String event, int state) {
		// A terminal event right after another terminal event is neither buffered nor reported, so
		// connectFailed followed by callFailed produces one report.
		if (lastState != 3 || state != 3) {
			eventBuffer.append(event).append("\n");
		}

		// On a terminal event, report the attempt unless the previous event already ended it, then
		// start a new buffer.
		if (state == 3) {
			if (eventBuffer.length() > 0 && lastState != 3) {
				report();
			}
			eventBuffer = new StringBuilder();
		} else if (state == 0 && !firstEvent && lastState != 3) {
			if (eventBuffer.length() > 0) {
				report();
			}
			eventBuffer = new StringBuilder();
		}

		firstEvent = false;
		lastState = state;
	}

	/**
	 * Emits a state-0 event so recordEvent can close any earlier unfinished attempt; the Host
	 * header, when present, overrides the url host in report.
	 */
	public void recordRequest(Request request) {
		recordEvent("realStart", 0);
		host = request.header("Host");

		String type = request.header("requestType");
		// Without a requestType header, isDownload keeps its earlier value.
		if (!TextUtils.isEmpty(type)) {
			isDownload = "download".equals(type);
		}
	}

	//异常兜底
	public void recordRetryException(Throwable e) {
		errorMessage = e.getMessage();
		recordEvent("retryException", 3);
	}

	@Override
	public void callStart(Call call) {
		super.callStart(call);
		url = call.request().url().toString();
		scheme = call.request().url().scheme();
	}

	@Override
	public void dnsStart(Call call, String domainName) {
		super.dnsStart(call,domainName);
		dnsStartTime = System.currentTimeMillis();
		recordEvent("dnsStart", 1);
	}

	@Override
	public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
		super.dnsEnd(call, domainName, inetAddressList);
		if (dnsStartTime != 0L) {
			dnsDuration = System.currentTimeMillis() - dnsStartTime;
		}
		recordEvent("dnsEnd", 1);
	}

	@Override
	public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
		super.connectStart(call, inetSocketAddress, proxy);
		connectStartTime = System.currentTimeMillis();
		recordEvent("connectStart", 1);
	}

	@Override
	public void secureConnectStart(Call call) {
		super.secureConnectStart(call);
		recordEvent("secureConnectStart", 1);
	}

	@Override
	public void secureConnectEnd(Call call, Handshake handshake) {
		super.secureConnectEnd(call, handshake);
		recordEvent("secureConnectEnd", 1);
	}

	@Override
	public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
		super.connectEnd(call, inetSocketAddress, proxy, protocol);

		// Marks HTTP/2 connections so the reported url starts with http2.
		if (protocol == Protocol.HTTP_2) {
			scheme = "http2";
		}

		recordEvent("connectEnd", 1);
	}

	@Override
	public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol,
			IOException e) {
		super.connectFailed(call, inetSocketAddress, proxy, protocol, e);

		if (protocol == Protocol.HTTP_2) {
			scheme = "http2";
		}
		// connectFailed is terminal, so when a message is present report only resets the fields.
		if (!TextUtils.isEmpty(e.getMessage())) {
			errorMessage = e.getMessage();
		}
		recordEvent("connectFailed", 3);
	}

	@Override
	public void connectionAcquired(Call call, Connection connection) {
		super.connectionAcquired(call, connection);
		if (0L != connectStartTime) {
			connectionAcquiredDuration = System.currentTimeMillis() - connectStartTime;
		}
		recordEvent("connectionAcquired", 1);
	}

	@Override
	public void connectionReleased(Call call, Connection connection) {
		super.connectionReleased(call, connection);
		recordEvent("connectionReleased", 1);
	}

	@Override
	public void requestHeadersStart(Call call) {
		super.requestHeadersStart(call);
		requestHeadersStartTime = System.currentTimeMillis();
		recordEvent("requestHeadersStart", 1);
	}

	@Override
	public void requestHeadersEnd(Call call, Request request) {
		super.requestHeadersEnd(call, request);
		// Header size in bytes as computed by OkHttp's Headers.byteCount.
		requestHeaderBytes = request.headers().byteCount();
		if (0L != requestHeadersStartTime) {
			requestHeadersDuration = System.currentTimeMillis() - requestHeadersStartTime;
		}
		recordEvent("requestHeadersEnd", 1);
	}

	@Override
	public void requestBodyStart(Call call) {
		super.requestBodyStart(call);
		requestBodyStartTime = System.currentTimeMillis();
		recordEvent("requestBodyStart", 1);
	}

	@Override
	public void requestBodyEnd(Call call, long byteCount) {
		super.requestBodyEnd(call, byteCount);
		requestBodyBytes = byteCount;

		if (requestBodyStartTime != 0L) {
			requestBodyDuration = System.currentTimeMillis() - requestBodyStartTime;
		}
		recordEvent("requestBodyEnd", 1);
	}

	@Override
	public void responseHeadersStart(Call call) {
		super.responseHeadersStart(call);
		responseHeadersStartTime = System.currentTimeMillis();
		recordEvent("responseHeadersStart", 1);
	}

	@Override
	public void responseHeadersEnd(Call call, Response response) {
		super.responseHeadersEnd(call, response);

		// Codes of 400 and above make report drop the sample.
		responseCode = response.code();
		if (0L != responseHeadersStartTime) {
			responseHeadersDuration = System.currentTimeMillis() - responseHeadersStartTime;
		}
		responseHeaderBytes = response.headers().byteCount();

		recordEvent("responseHeadersEnd", 1);
	}

	@Override
	public void responseBodyStart(Call call) {
		super.responseBodyStart(call);
		responseBodyStartTime = System.currentTimeMillis();
		recordEvent("responseBodyStart", 1);
	}

	@Override
	public void responseBodyEnd(Call call, long byteCount) {
		super.responseBodyEnd(call, byteCount);
		responseBodyBytes = byteCount;
		if (responseBodyStartTime != 0L) {
			contentDuration = System.currentTimeMillis() - responseBodyStartTime;
		}

		String url = this.url;
		if (!TextUtils.isEmpty(url)) {
			String host = NetworkUtil.extractHost(url);
			if (!TextUtils.isEmpty(host)) {
				String uri;
				// Hosts containing xmcdn are counted under the single path group instead of per
				// path.
				if (host.contains("xmcdn")) {
					uri = "group";
				} else {
					uri = NetworkUtil.extractPath(url, host);
				}
				if (!TextUtils.isEmpty(uri)) {
					if (!NetworkUtil.isIpAddress(host) && !host.contains(":")) {
						// Example: response headers 200 bytes plus body 5000 give 5200 received;
						// request headers 300 plus body 0 give 300 sent.
						FlowMonitorManager.getInstance()
								.recordFlow(host, url, uri, responseHeaderBytes + responseBodyBytes, requestHeaderBytes + requestBodyBytes, isDownload);
					}
				}
			}
		}
		recordEvent("responseBodyEnd", 1);
	}

	@Override
	public void callEnd(Call call) {
		super.callEnd(call);
		recordEvent("callEnd", 3);
	}

	@Override
	public void callFailed(Call call, IOException e) {
		super.callFailed(call, e);
		// An earlier message, such as one from connectFailed, is kept rather than replaced.
		if (TextUtils.isEmpty(errorMessage) && !TextUtils.isEmpty(e.getMessage())) {
			errorMessage = e.getMessage();
		}
		recordEvent("callFailed", 3);
	}
}
