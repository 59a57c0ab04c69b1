/*
 * A single tracing engine turns UI and manual tracking events into JSON upload records. Producers
 * post events to one high-priority handler thread, so events are handled one at a time in arrival
 * order. Until a config model has loaded, handleEvent parks events in a bounded pending list;
 * setConfigModel later replays them. processEvent matches each event against the config by event
 * type, builds an UploadEvent, and passes it to saveAndUpload, which hands the JSON to the
 * TraceConfig callback. Config version checks and downloads report back as handler messages, and
 * RetryScheduler retries failures with growing delays. init must run first, because most paths
 * dereference traceConfig; loadConfig then starts the remote checks.
 */
package com.ximalaya.ting.android.xmtrace;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.ximalaya.ting.android.time.ServerTimeSync;
import com.ximalaya.ting.android.xmtrace.cache.EventDedup;
import com.ximalaya.ting.android.xmtrace.cache.PageTracker;
import com.ximalaya.ting.android.xmtrace.cache.UbtSourceManager;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.UbtLocalSourceModel;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.storage.EventDatabase;
import com.ximalaya.ting.android.xmtrace.utils.AppUtils;
import com.ximalaya.ting.android.xmtrace.utils.HttpUtils;
import com.ximalaya.ting.android.xmtrace.utils.TraceLogger;
import com.ximalaya.ting.android.xmtrace.utils.TraceUtils;
import com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog;
import com.ximalaya.ting.android.xmutil.NetworkChangeListener;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.SystemServiceUtils;
import com.ximalaya.ting.android.xmutil.lifecycle.AppStateListener;
import com.ximalaya.ting.android.xmutil.lifecycle.XmAppHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.IOException;
import java.lang.ref.Reference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Holds all engine state for the process. The only instance comes from getInstance through
 * SingletonHolder, because the constructor is private.
 */
public class XMTraceApi {
    /**
     * Built once in the static initializer and passed to the aspect hook each time the trace
     * setting dialog is shown.
     */
    private static JoinPoint.StaticPart showDialogJoinPoint;
    /**
     * Runs on the dedicated thread started in the constructor. Event handling, config results,
     * page retries and database clearing all run here serially.
     */
    private TraceHandler eventHandler;
    /**
     * 上传配置文件实体类
     */
    private volatile ConfigDataModel configModel;
    /**
     * Events that arrive before the config is ready. The list is created lazily and capped at 150
     * entries by addPendingEvent, and setConfigModel replays and clears it.
     */
    private CopyOnWriteArrayList<Event> pendingEvents;
    /**
     * Created lazily by ensureExecutor and used only for the debug HTTP uploads in uploadAsync.
     */
    private ThreadPoolExecutor uploadExecutor;
    /**
     * Returned by getEventCallback; nothing in this class assigns it.
     */
    private EventCallback eventCallback;
    private TraceReporter traceCallback;
    /**
     * Set by init; callbacks, cid, URLs and switches are all read through it.
     */
    private TraceConfig traceConfig;
    private DebugListener debugListener;
    /**
     * 是否强制打开埋点日志
     */
    private boolean traceForced = false;
    /**
     * Recomputed by init and initSdk, and one of the inputs to isReady.
     */
    private boolean sdkReady = true;
    /**
     * 配置文件初始化是否完成
     */
    private boolean configLoaded = false;
    /**
     * 1-配置文件和bundle两个资源是否初始化完成;
     */
    private AtomicIntegerArray initState = new AtomicIntegerArray(2);
    /**
     * 是否使用缓存配置文件
     */
    private boolean fromCache = false;
    /**
     * 异步资源同步锁
     */
    private final Object lock = new Object();
    /**
     * sdk初始化基础资源是否初始化完成
     */
    private AtomicBoolean initDone = new AtomicBoolean(false);
    /**
     *  是否是启动之后第一次进入前台
     */
    private boolean isStartUp = true;
    /**
     * When true, saveAndUpload also hands each serialized event to uploadListener. It is persisted
     * under "dev_debug" by setDevDebug.
     */
    private boolean devDebug;
    /**
     * When true, saveAndUpload also posts each event over HTTP on the upload executor. It is
     * persisted under "upload_debug".
     */
    private boolean uploadDebug;
    private boolean dialogTraceEnabled = true;
    private boolean autoTraceEnabled = true;
    /**
     * Starts at construction time, so the first missing-config warning can appear only after 10
     * seconds have passed.
     */
    private long lastConfigWarnTime = System.currentTimeMillis();
    private boolean isTestEnv = false;
    private boolean clickTraceOn = true;
    private boolean initPending = true;
    /**
     * Set by loadConfig; it stops a second call from repeating the server-time sync, the version
     * check or the network listener registration.
     */
    private volatile boolean started = false;
    private Context appContext;
    /**
     * Wall-clock time of the last network-triggered version check, used to throttle checks to one
     * per 2000 ms.
     */
    private long lastNetworkUploadTime = 0;
    private Handler uiHandler;
    /**
     * Page-show events whose data provider had no data yet, keyed by page object string, so a
     * later event for the same page replaces the earlier one.
     */
    private ConcurrentMap<String, Event> pendingPageEvents = new ConcurrentHashMap<>();
    private Gson gson = new Gson();
    /**
     * Mirrors the persisted "clear_db_cache" flag, read during initSdk in non-production builds.
     */
    private boolean dbCacheCleared = false;
    private long lastDataTime = -1;
    private UploadListener uploadListener;
    private String appKey;
    /**
     * Server time of the last foreground entry, or of init. The background handler subtracts it
     * from the current time and then resets it to 0.
     */
    private long backgroundTime = 0;
    /**
     * Holds "background" or "lockScreen" after the app leaves the foreground, and is reset to null
     * on the next foreground.
     */
    private String lastBackState = null;

    static {
        // Runs before sdkStartTime below is assigned, because static initializers execute in
        // textual order.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        // The Factory describes the call to TraceSettingDialog.show(FragmentManager, String) that
        // showTraceSettingDialog later wraps.
        Factory factory = new Factory("XMTraceApi.java", XMTraceApi.class);
        showDialogJoinPoint = factory.makeSJP("method-call", factory.makeMethodSig("1", "show", "com.ximalaya.ting.android.xmtrace.view.TraceSettingDialog", "androidx.fragment.app.FragmentManager:java.lang.String", "manager:tag", "", "void"), 2523);
    }

    /**
     * Server time taken once, when the class initializes; every UploadEvent built here carries it
     * unchanged.
     */
    private static long sdkStartTime = ServerTimeSync.getServerTime();

    /**
     * 要启动ubt，确保事件的有序性，handler线程的优先级尽可能高
     */
    private XMTraceApi() {
        // One HandlerThread at maximum priority. Its Looper processes messages first in, first
        // out, which keeps event order for everything sent to eventHandler.
        HandlerThread thread = new HandlerThread("xm_trace_event_thread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        eventHandler = new TraceHandler(thread.getLooper());
    }

    /**
     * 静态内部类方式实现单例
     */
    private static class SingletonHolder {
        /**
         * The JVM initializes the holder class lazily and exactly once, so the first getInstance
         * call creates the instance without explicit locking.
         */
        public static XMTraceApi instance = new XMTraceApi();
    }

    /**
     * 服务初始化
     *
     * @param context
     * @param config
     */
    public void init(Context context, TraceConfig config) {
        // init stores the context, the config and the device id, then checks the master switch. If
        // the switch is off or local reporting is disabled, it marks init done with sdkReady
        // false, so isReady stays false unless tracing is forced and dispatch drops every event.
        appContext = context;
        isTestEnv = TraceUtils.isDebuggable(context);
        traceConfig = config;
        appKey = config.getDeviceId();
        isStartUp = true;
        sdkReady = checkSwitch();
        if (!sdkReady) {
            initDone.set(true);
            sdkReady = false;
            return;
        } else {
            // Copies the callback's upload switch into the config only when tracing is enabled.
            config.setEnabled(config.getCallback().isUploadEnabled());
        }
        if (!config.shouldReportLocally()) {
            sdkReady = false;
            initDone.set(true);
            return;
        }
        initSdk(context);
        // Runs only after initSdk has completed on the success path.
        config.setUploadEnabled(AppUtils.getExploreSwitch(), false);
    }

    public static XMTraceApi getInstance() {
        return SingletonHolder.instance;
    }

    public boolean isTestEnv() {
        return isTestEnv;
    }

    public boolean isEventAllowed(String eventId) {
        // Gives false when init has not run; processEvent uses it to decide whether to copy the
        // original view id.
        return traceConfig != null && traceConfig.isInWhitelist(eventId);
    }

    /**
     * 点击事件是否上报，默认true
     */
    public boolean isClickTraceOn() {
        return clickTraceOn;
    }

    public boolean isExposureEnabled() {
        // Defaults to true when no config is set, so exposure tracking stays on before init.
        return traceConfig == null || traceConfig.isExposureEnabled();
    }

    public boolean isPageTraceEnabled() {
        return traceConfig == null || traceConfig.isPageTraceEnabled();
    }

    /**
     * 仅限内部使用
     */
    public boolean isDialogTraceEnabled() {
        return dialogTraceEnabled;
    }

    /**
     * 仅限内部使用
     */
    public boolean isAutoTraceEnabled() {
        return autoTraceEnabled;
    }

    /**
     * 是否用到缓存文件
     *
     * @return
     */
    public boolean hasLocalConfig() {
        return fromCache;
    }

    /**
     * Order matters here. trimCacheVersion adjusts the timeout, initLifecycle sends the startUp
     * event while sdkReady is already true from init, and loadConfigModel reads the cached config
     * on the handler thread. initDone is set last, so isInitDone becomes true only after
     * everything else.
     */
    protected void initSdk(Context context) {
        TraceLogger.logDebug("XMTraceApi", "init start");

        trimCacheVersion(traceConfig);
        initLifecycle();

        loadConfigModel();


        PluginAgent.initScreenValue(context);

        sdkReady = true;

        // In non-production builds, a false "clear_db_cache" flag queues a one-time upload and
        // clear of the stored events; clearDbCache then sets the flag to true. Production builds
        // reset the flag to false, so a later non-production run clears again.
        if (!traceConfig.isProduction()) {
            //删除数据库缓存
            dbCacheCleared = TraceConfig.getBoolean(context, "clear_db_cache", false);
            if (!dbCacheCleared) {
                eventHandler.sendMessage(eventHandler.obtainMessage(TraceHandler.MSG_CLEAR_DB_CACHE));
            }
        } else {
            TraceConfig.saveBoolean(context, "clear_db_cache", false);
        }

        initDone.set(true);
        TraceLogger.logDebug("XMTraceApi", "init finish");
    }

    public void loadConfig() {
        // Only the first call syncs server time, requests a native config version check and
        // registers the network listener. Later calls only set started again.
        if (!started) {
            ServerTimeSync.syncServerTime();
            requestConfig(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, getConfig().getAppVersion(), null));
            registerNetworkListener();
        }
        started = true;
    }

    public boolean isInitDone() {
        return initDone.get();
    }

    boolean isReady() {
        // traceForced makes this true even when init disabled tracing or never ran.
        return (sdkReady && traceConfig != null && traceConfig.shouldReportLocally()) || traceForced;
    }

    @SuppressWarnings("unused")
    public int getLocalCid() {
        return traceConfig.getServiceType();
    }

    public void trackEvent(String s, String elementPath, Map<String, Object> extMap) {
        if (traceConfig != null)
            traceConfig.getCallback().traceEvent(s, elementPath, extMap);
    }

    public Context getContext() {
        return appContext;
    }

    public void setLocalCid(final int cid) {
        // Acts only for a valid cid that differs from the current one. It persists the new cid and
        // clears the stored events, so no queued record keeps the old cid.
        if (traceConfig != null && traceConfig.isValidServiceType(cid) && cid != traceConfig.getServiceType()) {
            traceConfig.saveServiceType(getContext(), cid);
            EventDatabase.getInstance(appContext).clearEvents();
        }
    }

    /**
     * 检测数据埋点开关
     */
    private boolean checkSwitch() {
        return traceConfig.getCallback().isEnabled();
    }

    private void trimCacheVersion(TraceConfig config) {
        if (config == null) return;

        // The callback value is used as a timeout only when it is 30 or more. For example, 45
        // calls setTimeout(45), while 20 leaves the timeout unchanged.
        int maxSize = config.getCallback().getEnvironment();
        if (maxSize >= 30) {
            config.setTimeout(maxSize);
        }
    }

    /**
     * Synchronized with shouldUpdateVersion and addPendingEvent. Pending events are re-posted as
     * MSG_TRACE_EVENT_DATA, and handleEvent checks them again, so each one is either processed or
     * queued again.
     */
    public synchronized void setConfigModel(ConfigDataModel configModel) {
        this.configModel = configModel;
        if (pendingEvents != null && pendingEvents.size() > 0) {
            for (Event event : pendingEvents) {
                // Stops replaying as soon as tracing is not ready or there is no handler; the list
                // is then left uncleared.
                if (!isReady() || getEventHandler() == null) return;
                getEventHandler().sendMessage(eventHandler.obtainMessage(TraceHandler.MSG_TRACE_EVENT_DATA, event));
            }
            pendingEvents.clear();
        }
    }

    /**
     * Decides whether a native version reported by the server should be downloaded. The checks run
     * in a fixed order, and the first match decides the result.
     */
    private synchronized boolean shouldUpdateVersion(ConfigInfo.VersionInfo info) {
        // initState slot 0 is incremented only by the loadConfigModel task. A value of 1 with no
        // model means the one cached load found nothing, so a download is forced.
        if (initState.get(0) == 1 && configModel == null) return true;

        if (!ConfigDownloader.hasDownloadedConfig()) {
            return true;
        }

        // A missing or empty version value returns false here, before the cid check. A higher cid
        // therefore cannot force a download without a URL.
        if (info == null || TextUtils.isEmpty(info.versionValue)) return false;

        // A newer config id always wins. For example, remote cid 4 against current cid 3 returns
        // true.
        if (info.cid > traceConfig.getCurrentCid()) {
            return true;
        }


        // Any other difference from the stored version info is cached as pending and triggers a
        // download.
        if (!info.equals(traceConfig.getVersionInfo())) {
            traceConfig.setCachedVersionInfo(info);
            return true;
        }

        return false;
    }

    private synchronized void addPendingEvent(Event event) {
        if (pendingEvents == null) {
            pendingEvents = new CopyOnWriteArrayList<>();
        }
        // Once 150 events are waiting, each further event is dropped without notice until
        // setConfigModel empties the list.
        if (pendingEvents.size() >= 150) return;
        pendingEvents.add(event);
    }

    public TraceHandler getEventHandler() {
        return eventHandler;
    }

    Handler getUiHandler() {
        return uiHandler;
    }

    private void onConfigFailed(boolean isBundle, int type) {

    }

    /**
     * Without a network or a version info, only the retry counter is incremented and nothing is
     * scheduled. Otherwise the work runs through AppUtils.postTask. An empty download value is
     * reported as an error; any other value becomes a DownloadTask whose result the handler's
     * MSG_DOWNLOAD_BUNDLE case consumes.
     */
    private void downloadBundle(final ConfigInfo.VersionInfo versionInfo) {
        if (!TraceUtils.isNetworkAvailable(appContext) || versionInfo == null) {
            RetryScheduler.getInstance().increaseRetry();
            return;
        }
        AppUtils.postTask(new Runnable() {
            @Override
            public void run() {
                String versionValue = versionInfo.versionValue;
                if (TextUtils.isEmpty(versionValue)) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("os", versionInfo.getBundle() + "");
                    map.put("result", "");
                    if (!TextUtils.isEmpty(versionInfo.bundleVersion))
                        map.put("version", versionInfo.bundleVersion);
                    map.put("errMsg", "download url is null");
                    map.put("cid", versionInfo.cid);
                    map.put("localCid", getConfig().getCurrentCid());
                    ConfigDownloader.reportTraceConfig(getConfig(), map);
                    return;
                }
                // The bundle name is fixed here, so failure reports from the handler show the same
                // name.
                versionInfo.setBundle("mainApp");
                ConfigDownloader.enqueueDownload(new ConfigDownloader.DownloadTask(versionInfo, versionValue, traceConfig.getCacheFileName(), false));
            }
        });
    }

    /**
     * An empty argument list counts as a failed attempt for RetryScheduler. Any other list is sent
     * as one batch with the app version, device id and CDN URL.
     */
    private void requestConfig(ConfigInfo.OsInfo... osInfos) {
        if (osInfos == null || osInfos.length <= 0) {
            RetryScheduler.getInstance().increaseRetry();
            return;
        }
        ConfigDownloader.checkVersions(getConfig().getAppVersion(), getConfig().getDeviceId(), getConfig().getCdnUrl(), Arrays.asList(osInfos));
    }

    public TraceConfig getConfig() {
        return traceConfig;
    }

    /**
     * Reads the cached config and installs it even when it is null, then marks the config as
     * loaded. On the main thread the load is posted to the event handler, so the disk read runs
     * off the main thread; on any other thread it runs inline.
     */
    private void loadConfigModel() {
        configLoaded = false;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ConfigDataModel config = ConfigDownloader.loadConfig(traceConfig, appContext);
                // This counter must be incremented before setConfigModel, because
                // shouldUpdateVersion reads it under the same lock.
                initState.addAndGet(0, 1);
                if (config != null) config.initLogicPages();
                setConfigModel(config);
                configLoaded = true;
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (getEventHandler() != null)
                getEventHandler().post(task);
        } else {
            task.run();
        }
    }

    @SuppressWarnings("unused")
    public void trackParamError(Map<String, Object> extMap) {
        if (traceConfig != null)
            traceConfig.getCallback().traceEvent("trace", "paramErr", extMap);
    }

    private void registerNetworkListener() {
        // Invalid or null network types are ignored. Valid changes trigger a native version check
        // at most once per 2000 ms; for example, changes at 0 ms and 1500 ms cause one check, and
        // a change at 2500 ms causes a second.
        NetworkType.addNetworkChangeListener(new NetworkChangeListener() {
            @Override
            public void onNetworkChanged(Context context, Intent intent, NetworkType.NetWorkType availableNetWorkType, int netWorkState) {
                if (availableNetWorkType == null || availableNetWorkType == NetworkType.NetWorkType.NETWORKTYPE_INVALID)
                    return;
                long now = System.currentTimeMillis();
                long interval = now - lastNetworkUploadTime;
                if (interval > 2000) {
                    lastNetworkUploadTime = now;
                    requestConfig(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, getConfig().getAppVersion(), null));
                }
            }
        });
    }

    /**
     * Both a model and the loaded flag are required. Otherwise the event is queued and replayed
     * later by setConfigModel. Exceptions from processEvent are logged, so a single bad event does
     * not stop the handler thread.
     */
    private void handleEvent(Event event) {
        if (configModel == null || !configLoaded) {
            addPendingEvent(event);

            if (event.getEventType() == 1) {
                ConfigModel.ExposureEvent exposureEvent = event.exposureEvent;
            }

            Map<String, String> logTag = event.logTag;
            return;
        }

        try {
            processEvent(event);
        } catch (Exception e) {
            TraceUtils.logError(e);
        }
    }

    /**
     * Applies only before loadConfig has run, at most once every 10 seconds, and shows a toast
     * only in debuggable builds.
     */
    private void warnIfNoConfig() {
        if (!started) {
            long now = System.currentTimeMillis();
            if (now - lastConfigWarnTime > 10000) {
                lastConfigWarnTime = now;
                if (isTestEnv()) {
                    AppUtils.showToast(appContext, "SDK还没调用配置文件检测更新，请检查checkTrace()方法是否已调用");
                }
            }
        }
    }

    /**
     * Synchronized and run on the handler thread. The event is stamped with the current cid, and a
     * branch is chosen by event type. Each branch either returns early, when the event was
     * uploaded another way or dropped, or leaves an uploadEvent for the common tail at the end.
     */
    private synchronized void processEvent(Event event) throws Exception {

        warnIfNoConfig();
        event.setCid(traceConfig.getCurrentCid());
        UploadEvent uploadEvent = null;
        switch (event.getEventType()) {
            // Type 0, view clicks. Without a matching config, the callback is told with a null
            // payload and uploadViewClick sends a generic record. A matched click gets a full
            // UploadEvent, with exploreType removed and currPage taken from the trigger page when
            // it is present.
            case 0: {
                event.findViewTraceConfigAndPackData(configModel);
                if (event.logTag != null && event.trackEvent == null) {
                    Map<String, Object> logMap = new HashMap<>();
                    for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                        logMap.put(entry.getKey(), entry.getValue());
                    }
                    logMap.put("step", "find_null " + traceConfig.getVersionInfo());
                    logMap.put("viewId", event.getViewId());
                    logMap.put("time", "" + ServerTimeSync.getServerTime());
                    traceConfig.getCallback().traceEvent("clickEvent", "click", logMap);
                }
                if (event.trackEvent == null) {
                    traceConfig.getCallback().uploadEvent(event.getViewId(), event.getPageId(), event.getPageTitle(), null);
                    uploadViewClick(event);
                    return;
                }
                uploadEvent = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId, event.trackEvent.metaId, event.getProperties(), false, sdkStartTime, event.greses, PluginAgent.getSeq(), event.getCid());
                uploadEvent.removeProps("exploreType");
                String triggerPage = event.getTriggerPage();
                if (!TextUtils.isEmpty(triggerPage)) {
                    uploadEvent.addProps("currPage", triggerPage);
                }
                if (event.logTag != null) {
                    Map<String, Object> logMap = new HashMap<>();
                    for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                        logMap.put(entry.getKey(), entry.getValue());
                    }
                    logMap.put("step", "realEvent");
                    logMap.put("viewId", event.getViewId());
                    logMap.put("time", "" + ServerTimeSync.getServerTime());
                    traceConfig.getCallback().traceEvent("clickEvent", "click", logMap);
                }
                traceConfig.getCallback().uploadEvent(event.getViewId(), event.getPageId(), event.getPageTitle(), uploadEvent);
                break;
            }
            // Type 1, page exposure. A page show with a provider but no data asks once; if the
            // provider gives null, the event is cached and a 3-second retry chain starts, while
            // processing of this event continues below. A page hide pairs with the cached show for
            // the same page and sends it through handleWaitingPage.
            case 1:
                if (event.exposureEvent.isShowPage()) {
                    AutoTraceHelper.IDataProvider dataProvider = event.getDataProvider();
                    if (dataProvider != null && event.getPageAppendData() == null
                            && event.exposureEvent.isShowPage()) {
                        Object appendData = dataProvider.getData();
                        if (appendData != null) {
                            event.setPageAppendData(appendData);
                        } else {
                            cachePageEvent(event);
                            schedulePageRetry();
                        }
                    }
                } else {
                    Event pageEvent = removePageEvent(event.getPageObjStringValue());
                    if (pageEvent != null) {
                        AutoTraceHelper.IDataProvider dataProvider = pageEvent.getDataProvider();
                        if (dataProvider != null && pageEvent.getPageAppendData() == null) {
                            Object appendData = dataProvider.getData();
                            if (appendData != null) {
                                pageEvent.setPageAppendData(appendData);
                            }
                        }
                        handleWaitingPage(pageEvent);
                    }
                }
                // Pages with no config fall back to a generic record, unless they are common
                // pages. Invalid events, events still waiting and events without a name produce
                // nothing.
                boolean findConfig = event.findPageEventConfigAndParseValue(configModel);
                if (!findConfig) {
                    if (!event.getIsCommonPage()) {
                        event.parsePageTraceData();
                        uploadViewClick(event);
                    }
                    return;
                } else if (event.isInvalid()) {
                    return;
                }
                if (event.exposureEvent == null || event.exposureEvent.isNeedWaiting()) {
                    return;
                }
                if (event.exposureEvent.name == null) {
                    return;
                }
                // With no config attributes, the cached copy is dropped, so the retry chain cannot
                // send the same page a second time through handleWaitingPage.
                if ((event.exposureEvent.attrs == null || event.exposureEvent.attrs.size() <= 0)) {
                    if (event.getDataProvider() != null)
                        removePageEvent(event.getPageObjStringValue());
                }

                uploadEvent = new UploadEvent(event.exposureEvent.name, event.getClientTime(), event.exposureEvent.dataId, event.exposureEvent.metaId, event.getProperties(), false, sdkStartTime, event.greses, PluginAgent.getSeq(), event.getCid());
                // Only page shows get currPage and prevPage from PageTracker.
                if (event.exposureEvent.isShowPage()) {
                    String currPage = PageTracker.getCurrentPageName();
                    if (!TextUtils.isEmpty(currPage)) {
                        uploadEvent.addProps("currPage", currPage);
                    }
                    String prevPage = PageTracker.getLastPageName();
                    if (!TextUtils.isEmpty(prevPage)) {
                        uploadEvent.addProps("prevPage", prevPage);
                    }
                }
                break;
            // Type 2, scroll events. EventDedup can suppress a repeat for the same page key.
            case 2:
                event.findAndParseScrollEvent();
                if (event.trackEvent != null) {
                    uploadEvent = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId, event.trackEvent.metaId, event.getProperties(), false, sdkStartTime, event.greses, PluginAgent.getSeq(), event.getCid());
                    if (!EventDedup.shouldUpload(event.getPageKey(), uploadEvent)) {
                        return;
                    }
                }
                break;
            // Types 3 and 4 are dialog clicks and dialog exposures. Each uploads only when its
            // config lookup found a match.
            case 3:
                event.findAndParseDialogTraceEvent(configModel);
                if (event.trackEvent != null) {
                    uploadEvent = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId,
                            event.trackEvent.metaId, event.getProperties(), false, sdkStartTime, event.greses, PluginAgent.getSeq(), event.getCid());
                }
                break;
            case 4:
                event.findAndParseDialogViewEvent(configModel);
                if (event.dialogExposure != null) {
                    uploadEvent = new UploadEvent(event.dialogExposure.name, event.getClientTime(), event.dialogExposure.dataId, event.dialogExposure.metaId, event.getProperties(), false, sdkStartTime, event.greses, PluginAgent.getSeq(), event.getCid());
                }
                break;
            // Type 5 copies propsM and the previous trace id from the event itself and sets mt to
            // 1000. The tail skips setUbtTraceId for this type, so those ids are not overwritten.
            case 5:
                uploadEvent = new UploadEvent(event.trackEvent.name, event.getClientTime(), event.trackEvent.dataId, event.trackEvent.metaId, null, false, sdkStartTime, event.greses, PluginAgent.getSeq(), event.getCid());
                uploadEvent.propsM = event.propsM;
                uploadEvent.ubtPrevTraceId = event.ubtPrevTraceId;
                uploadEvent.mt = 1000;
                if (!EventDedup.shouldUpload(event.getPageKey(), uploadEvent)) {
                    return;
                }
                break;
            // Type 6 always takes the generic record path.
            case 6:
                uploadViewClick(event);
                return;
            // Type 7, scroll depth. It uploads only when parsing reports a match, using the
            // event's own service id and ids.
            case 7:
                if (event.findAndParseScrollDepthsEvent()) {
                    uploadEvent = new UploadEvent(event.getServiceId(), event.getClientTime(), event.dataId, event.metaId, event.getProperties(), false, sdkStartTime, event.greses, PluginAgent.getSeq(), event.getCid());
                }
                break;
            default:
                break;
        }

        // The common tail attaches trace ids, the source and the match type. For whitelisted
        // metaIds it records the original view id, preferring the element path and using the trace
        // key when that path is empty.
        if (uploadEvent != null) {
            if (event.getEventType() != 5) {
                uploadEvent.setUbtTraceId(event.ubtTraceId, event.ubtPrevTraceId);
            }
            uploadEvent.setUbtSource(event.ubtSource);
            TraceUtils.TraceInfo wrapView = event.getWrapView();
            if (wrapView != null) {
                uploadEvent.matchType = wrapView.reserved;
            }
            if (wrapView != null && isEventAllowed(String.valueOf(event.metaId))) {
                if (TextUtils.isEmpty(wrapView.elementPath)) {
                    uploadEvent.oriViewId = wrapView.traceKey;
                } else {
                    uploadEvent.oriViewId = wrapView.elementPath;
                }
            }
            saveAndUpload(uploadEvent);
        }
    }

    /**
     * Builds a record with dataId and metaId 0, so saveAndUpload always routes it as "noTrack".
     * The key is the element path if present, else the view id, else the page id. For example,
     * view id "v1" with element path "a/b" gives key "a/b".
     */
    private void uploadViewClick(Event event) {
        if (!isDialogTraceEnabled()) return;
        String key;
        if (!TextUtils.isEmpty(event.getViewId())) {
            key = event.getViewId();
        } else {
            key = event.getPageId();
        }
        TraceUtils.TraceInfo wrapView = event.getWrapView();
        if (wrapView != null && !TextUtils.isEmpty(wrapView.elementPath)) {
            key = wrapView.elementPath;
        }
        if (TextUtils.isEmpty(key)) return;
        // One fixed activity name is excluded, so it never produces a generic record.
        if (TextUtils.equals(key, "com.ximalaya.ting.android.host.activity.WelComeActivity")) {
            return;
        }
        UploadEvent uploadEvent = new UploadEvent(event.getServiceId(), event.getClientTime(), 0, 0, event.getProperties(), false, sdkStartTime, event.greses, event.getSeq(), event.getCid());
        uploadEvent.key = key;
        // Only click and dialogClick records get the current page name.
        if (TextUtils.equals(event.getServiceId(), "click") ||
                TextUtils.equals(event.getServiceId(), "dialogClick")) {
            String currPage = PageTracker.getCurrentPageName();
            if (!TextUtils.isEmpty(currPage)) {
                uploadEvent.addProps("currPage", currPage);
            }
        }
        saveAndUpload(uploadEvent);
    }

    /**
     * Emits a page event that was waiting for data. Nothing is sent when no page config matches or
     * when the parsed event has no name.
     */
    private void handleWaitingPage(Event event) throws Exception {
        ConfigModel.ExposureEvent exposureEvent = event.findPageConfig(configModel);
        if (exposureEvent == null) return;

        event.parseWaitingPageEvent(exposureEvent);
        if (event.exposureEvent.name == null) return;

        // A sequence number of 0 means none was assigned, so the current global sequence is taken
        // at emission time.
        if (event.getSeq() == 0) {
            event.setSeq(PluginAgent.getSeq());
        }
        UploadEvent uploadEvent = new UploadEvent(event.exposureEvent.name, event.getClientTime(), event.exposureEvent.dataId, event.exposureEvent.metaId, event.getProperties(), false, sdkStartTime, event.greses, event.getSeq(), event.getCid());
        // currPage and prevPage are added only for a pageview that is a page show.
        if (TextUtils.equals(event.getServiceId(), "pageview") && event.exposureEvent.isShowPage()) {
            String currPage = PageTracker.getCurrentPageName();
            if (!TextUtils.isEmpty(currPage)) {
                uploadEvent.addProps("currPage", currPage);
            }
            String prevPage = PageTracker.getLastPageName();
            if (!TextUtils.isEmpty(prevPage)) {
                uploadEvent.addProps("prevPage", prevPage);
            }
        }
        uploadEvent.setUbtTraceId(event.ubtTraceId, event.ubtPrevTraceId);
        uploadEvent.setUbtSource(event.ubtSource);
        saveAndUpload(uploadEvent);
    }

    /**
     * Null is ignored; any earlier entry for the same page object string is replaced.
     */
    private void cachePageEvent(Event event) {
        if (event == null) return;
        pendingPageEvents.put(event.getPageObjStringValue(), event);
    }

    /**
     * Each call starts its own chain on the handler. Every 3000 ms the chain retries and
     * reschedules itself while any page event is still cached.
     */
    private void schedulePageRetry() {
        getEventHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                retryPendingPageEvents();

                if (!pendingPageEvents.isEmpty()) {
                    schedulePageRetry();
                }
            }
        }, 3000);
    }

    /**
     * Events without a provider are sent as they are, and events whose provider now has data are
     * sent with it. Both are removed, while events still without data stay for the next round.
     * ConcurrentHashMap iterators allow removal during the loop.
     */
    private void retryPendingPageEvents() {
        if (pendingPageEvents.size() == 0) return;
        for (Map.Entry<String, Event> entry : pendingPageEvents.entrySet()) {
            Event event = entry.getValue();
            AutoTraceHelper.IDataProvider dataProvider = event.getDataProvider();
            if (dataProvider == null) {
                sendPageEvent(event);
                removePageEvent(entry.getKey());
                continue;
            }
            Object data = dataProvider.getData();
            if (data != null) {
                event.setPageAppendData(data);
                sendPageEvent(event);
                removePageEvent(entry.getKey());
            }
        }
    }

    /**
     * Goes through MSG_PAGE_EVENT_DATA, so the page is emitted by handleWaitingPage on the handler
     * thread.
     */
    private void sendPageEvent(Event event) {
        if (getEventHandler() == null) return;
        getEventHandler().sendMessage(getEventHandler().obtainMessage(TraceHandler.MSG_PAGE_EVENT_DATA, event));
    }

    public Event removePageEvent(String pageObjStringValue) {
        return pendingPageEvents.remove(pageObjStringValue);
    }

    /**
     * @param uploadEvent
     * @return 尝试toJson3次
     */
    private String toJson3(UploadEvent uploadEvent) {
        // Tries Gson serialization up to 3 times and stops at the first non-empty result. The
        // failure is reported to the config error channel only when every attempt fails and an
        // exception was caught. The caller drops the event when the result is null or empty.
        String data = null;
        Exception errInfo = null;
        for (int i = 3; i > 0; i--) {
            try {
                data = gson.toJson(uploadEvent);
                if (!TextUtils.isEmpty(data)) {
                    break;
                }

            } catch (Exception e) {
                errInfo = e;
                TraceUtils.logError(e);
            }
        }
        if (TextUtils.isEmpty(data) && errInfo != null) {
            Map<String, Object> errData = new HashMap<>();
            errData.put("result", "saveAndUploadData uploadEvent toJson fail metaid: " + uploadEvent.metaId);
            errData.put("errMsg", TraceUtils.replaceNewlines(errInfo.getMessage()) + "");
            errData.put("localCid", getConfig().getCurrentCid());
            ConfigDownloader.reportTraceConfig(getConfig(), errData);
        }
        return data;
    }

    /**
     * Synchronized, so the debug hooks and the callback hand-off stay in order. The JSON is built
     * once and reused for the callback, while the debug HTTP path serializes the event again.
     */
    private synchronized void saveAndUpload(UploadEvent event) {
        if (event == null) return;
        String json = toJson3(event);

        if (TextUtils.isEmpty(json)) return;
        if (uploadDebug) {
            uploadAsync(event);
        }
        if (devDebug) {
            if (uploadListener != null) uploadListener.onUpload(event);
        }
        if (traceConfig != null && traceConfig.getCallback() != null) {
            // Real-time upload needs a non-zero metaId, reporting enabled, and the metaId listed
            // in realTimeMetaIdMap. Everything else goes through the batched uploadRecord, tagged
            // "noTrack" when metaId is 0.
            boolean isRealTime = event.metaId != 0 && this.traceConfig.isReportEnabled() && ConfigDataModel.realTimeMetaIdMap.containsKey(event.metaId);
            if (isRealTime) {
                traceConfig.getCallback().logRecord("vtTrack", event.serviceId, json);
            } else {
                traceConfig.getCallback().uploadRecord(event.metaId == 0 ? "noTrack" : "vtTrack", event.serviceId, json);
            }
        } else {
            // Without a config or callback the event is only logged, not sent anywhere.
            TraceLogger.logError("XMTraceApi", "埋点配置未初始化，未能上报数据到xlog");
        }
    }

    /**
     * 清除数据库缓存，上传缓存数据
     *
     * @throws Exception
     */
    private void clearDbCache() throws Exception {
        // Stored rows are uploaded before the table is cleared. The flag is persisted only when
        // both steps finish without an exception.
        EventDatabase dbHelper = EventDatabase.getInstance(appContext);
        uploadDbEvents(dbHelper);

        dbHelper.clearEvents();
        TraceConfig.saveBoolean(appContext, "clear_db_cache", true);
    }

    private void uploadDbEvents(EventDatabase dbHelper) {
        // This drains the database in batches of 200 by recursion. A full batch of 200 triggers
        // another pass, and a smaller batch means the table is drained.
        List<String> contents = dbHelper.getRecentContents(200);
        int cnt = contents.size();
        if (cnt <= 0) return;
        Gson gson = new Gson();
        for (String content : contents) {
            // Each row is parsed only to read serviceId; the raw stored JSON is forwarded
            // unchanged.
            UploadEvent oriData = gson.fromJson(content, UploadEvent.class);
            traceConfig.getCallback().uploadRecord("vtTrack", oriData.serviceId, content);
        }
        contents.clear();
        // If the delete fails, recursion stops. The next pass would otherwise read and resend the
        // same rows.
        if (!dbHelper.deleteRecent(cnt)) return;
        if (cnt >= 200) {
            uploadDbEvents(dbHelper);
        }
    }

    /**
     * Uses double-checked creation under lock. With a core size of 0, a maximum of 1 and an
     * unbounded queue, debug uploads run one at a time on a single thread, which exits as soon as
     * it is idle.
     */
    private void ensureExecutor() {
        if (uploadExecutor == null) {
            synchronized (lock) {
                if (uploadExecutor == null) {
                    uploadExecutor = new ThreadPoolExecutor(
                            0, 1, 0L,
                            TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable runnable) {
                                    return new Thread(runnable, "上传埋点数据线程");
                                }
                            });
                }
            }
        }
    }

    private void uploadAsync(UploadEvent event) {
        ensureExecutor();
        uploadExecutor.execute(new UploadRunnable(event));
    }

    /**
     * Type 6 is sent while isStartUp is still true and type 7 after a return from the background.
     * dispatch sends type 6 for immediate upload. When the top activity is on the lock screen, the
     * event is flagged with isLockExposed.
     */
    private void reportStartUp() {
        boolean isLockScreen = TraceUtils.isLockScreen(AppUtils.getTopActivity());
        EventBuilder builder;
        if (isStartUp) {
            builder = new EventBuilder().startUp(6);
        } else {
            builder = new EventBuilder().startUp(7);
        }
        builder.addParam("ubtSdkVersion", "2.1.46");

        if (isLockScreen) builder.addParam("isLockExposed", "true").send();
        else builder.send();
    }

    /**
     * Sends the first startUp event right away and registers the foreground and background
     * callbacks. The first foreground after init does not report again, because isStartUp is still
     * true then; it only sets isStartUp to false.
     */
    private void initLifecycle() {
        XmAppHelper.getApp();
        reportStartUp();
        backgroundTime = ServerTimeSync.getServerTime();
        XmAppHelper.addAppStateListener(new AppStateListener() {
            @Override
            public void onForeground(Intent intent) {
                backgroundTime = ServerTimeSync.getServerTime();
                TraceLogger.logDebug("XMTraceApi", "应用进入前台------");
                if (!isStartUp) reportStartUp();
                isStartUp = false;
                lastBackState = null;
                // The screen-switch message is sent only while tracing is ready.
                if (isReady() && getEventHandler() != null) {
                    getEventHandler().sendMessage(eventHandler.obtainMessage(TraceHandler.MSG_SCREEN_SWITCH, 9, 0));
                }
            }

            @Override
            public void onBackground(Intent intent) {
                TraceHelper.markIntentLaunch(intent);
                // The lock state is read immediately on the callback thread, before the posted
                // work runs.
                final boolean isScreenOff = TraceUtils.isLockScreen(AppUtils.getTopActivity());

                // Posted to the handler so the background report is ordered with the other events.
                getEventHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isReady() && getEventHandler() != null) {
                            getEventHandler().sendMessage(eventHandler.obtainMessage(TraceHandler.MSG_SCREEN_SWITCH, 16, 0));
                        }

                        // A true result means the app was sent to the background with the
                        // screen on, and false means the screen was locked.
                        boolean isScreenOn = isScreenOn();
                        if (isScreenOn) lastBackState = "background";
                        else lastBackState = "lockScreen";

                        // Measures from the last foreground entry, then resets the start to 0.
                        // Seconds are rounded up: 1500 ms gives 2. Values outside the open range 0
                        // to 86,400,000 ms are dropped, which includes a second background without
                        // a foreground between, since the start is then 0.
                        long background_duration_time = ServerTimeSync.getServerTime() - backgroundTime;
                        backgroundTime = 0;
                        if (background_duration_time > 0 && background_duration_time < 24 * 60 * 60 * 1000) {
                            long time = (long) Math.ceil(background_duration_time / 1000.0);
                            if (isScreenOff) {
                                new EventBuilder().setMetaId(10548).setServiceId("background").addParam("isLockExposed", "true").addParam("durationTime", time + "").send();
                            } else {
                                new EventBuilder().setMetaId(10548).setServiceId("background").addParam("durationTime", time + "").send();
                            }
                        }

                        TraceLogger.logDebug("XMTraceApi", "应用进入后台------" + String.valueOf(isScreenOn));
                    }
                });
            }
        });
    }

    /**
     * Clears the RN config cache and the config's cached files; a null context does nothing.
     */
    public void updateContext(Context context) {
        if (context == null) return;
        RNConfigStore.getInstance().clearCache(context);
        if (traceConfig != null) {
            traceConfig.clearCachedFiles(context);
        }
    }

    private boolean isScreenOn() {
        return SystemServiceUtils.isScreenOn(appContext);
    }

    public TraceReporter getTraceCallback() {
        return traceCallback;
    }

    public boolean isDevDebug() {
        return devDebug;
    }

    /**
     * Persists only on change. Every call with true enqueues a fetch of the track config URL, even
     * when the flag was already on.
     */
    public void setUploadDebug(boolean finalManager) {
        if (uploadDebug != finalManager) {
            uploadDebug = finalManager;
            TraceConfig.saveBoolean(appContext, "upload_debug", finalManager);
        }
        if (finalManager) {
            ConfigDownloader.enqueueUrlFetch(this.traceConfig.getTrackConfigUrl());
        }
    }

    public boolean isUploadDebug() {
        return uploadDebug;
    }

    /**
     * 默认为false
     */
    public void setDevDebug(boolean finalManager) {
        // The listener is notified and the value persisted only when the flag actually changes.
        if (finalManager != this.devDebug) {
            this.devDebug = finalManager;
            if (debugListener != null) debugListener.onDebugChanged(finalManager);
            TraceConfig.saveBoolean(appContext, "dev_debug", finalManager);
        }
    }

    /**
     * Anything other than a FragmentActivity is ignored. The aspect hook runs in finally, so it
     * fires even if show throws.
     */
    public void showTraceSettingDialog(Activity act) {
        if (!(act instanceof FragmentActivity)) return;
        TraceSettingDialog dialog = new TraceSettingDialog();
        FragmentManager fm = ((FragmentActivity) act).getSupportFragmentManager();
        JoinPoint message = Factory.makeJP(showDialogJoinPoint, this, dialog, fm, "trace_menu_dialog");
        try {
            dialog.show(fm, "trace_menu_dialog");
        } finally {
            PluginAgent.aspectOf().afterDFShow(message);
        }
    }

    public EventCallback getEventCallback() {
        return eventCallback;
    }

    /**
     * Messages reach the UI handler, with what set to 3, only when tracing is forced and a UI
     * handler exists.
     */
    public void postLogMessage(String msg) {
        if (traceForced && uiHandler != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(3, msg));
        }
    }

    /**
     * Generic event hook, exposed only through getEventCallback.
     */
    public interface EventCallback {
        void onEvent(int type, Object... params);
    }

    /**
     * Receives every saved event while devDebug is on.
     */
    public interface UploadListener {
        void onUpload(UploadEvent event);
    }

    /**
     * Notified by setDevDebug only when the value changes.
     */
    public interface DebugListener {
        void onDebugChanged(boolean finalManager);
    }

    /**
     * Serializes the event with a fresh Gson and posts it to the track name URL. IOException is
     * logged; other exceptions are not caught here.
     */
    private class UploadRunnable implements Runnable {
        UploadEvent event;

        UploadRunnable(UploadEvent event) {
            this.event = event;
        }

        @Override
        public void run() {
            try {
                HttpUtils.postJson(traceConfig.getTrackNameUrl(), new Gson().toJson(event), traceConfig.getCallback());
            } catch (IOException e) {
                TraceUtils.logError(e);
            }
        }
    }

    public interface TraceReporter {
        void report(String message, String aid, String errType, int code);
    }

    /**
     * One shared counter and kind for all config retries. increaseRetry raises the count,
     * scheduleRetry posts a single delayed attempt, and a successful check or download calls
     * resetRetry.
     */
    static class RetryScheduler {
        static RetryScheduler instance = new RetryScheduler();
        private int retryKind = 0;
        private int retryCount = 0;

        static RetryScheduler getInstance() {
            return instance;
        }

        /**
         * Does nothing without a handler or while the count is 0 or below.
         */
        public void scheduleRetry(int kind) {
            this.retryKind = kind;

            if (XMTraceApi.getInstance().getEventHandler() == null) return;
            long delay = getRetryDelay();
            if (delay == 0) return;

            XMTraceApi.getInstance().getEventHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // If the device is offline when the runnable fires, the attempt is skipped and
                    // nothing new is scheduled.
                    if (!TraceUtils.isNetworkAvailable(XMTraceApi.getInstance().getContext())) return;
                    // retryKind is read when the runnable fires. A later scheduleRetry with
                    // another kind therefore changes what earlier pending runnables do. Kind 1
                    // repeats the version check, and any other kind re-downloads the stored
                    // version.
                    if (retryKind == 1) {
                        XMTraceApi.getInstance().requestConfig(new ConfigInfo.OsInfo(ConfigInfo.TYPE_NATIVE, XMTraceApi.getInstance().getConfig().getAppVersion(), null));
                    } else {
                        XMTraceApi.getInstance().downloadBundle(XMTraceApi.getInstance().getConfig().getVersionInfo());
                    }
                }
            }, delay);
        }


        void resetRetry() {
            resetCount();
        }

        void increaseRetry() {
            retryCount++;
        }

        void resetCount() {
            retryCount = 0;
        }

        /**
         * Delays grow with the count: 1 gives 2 minutes, 2 gives 4, 3 gives 8, and 4 or more gives
         * 20.
         */
        private long getRetryDelay() {
            if (retryCount <= 0) return 0;
            if (retryCount == 1) return 2 * 60 * 1000;
            if (retryCount == 2) return 4 * 60 * 1000;
            if (retryCount == 3) return 8 * 60 * 1000;
            return 20 * 60 * 1000;
        }
    }

    /**
     * Dispatches every message for the event thread by what code. MSG_SCREEN_SWITCH and unknown
     * codes fall into default and are ignored.
     */
    class TraceHandler extends Handler {
        private static final int MSG_DATA = 1;
        private static final int MSG_CONFIG_MODEL = 2;
        private static final int MSG_TRACE_EVENT_DATA = 4;
        private static final int MSG_PRIVATE_EVENT_DATA = 5;
        private static final int MSG_PAGE_EVENT_DATA = 52;
        private static final int MSG_CONFIG_CHECK_FAILED = 50;
        private static final int MSG_CLEAR_DB_CACHE = 51;
        private static final int MSG_CHECK_UPDATE = 49;
        private static final int MSG_DOWNLOAD_BUNDLE = 48;
        private static final int MSG_SCREEN_SWITCH = 8;

        TraceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DATA:
                    // A non-model payload still marks the config as loaded. handleEvent keeps
                    // queuing anyway while configModel is null.
                    if (!(msg.obj instanceof ConfigDataModel)) {
                        configLoaded = true;
                        return;
                    }
                    ConfigDataModel model = ((ConfigDataModel) msg.obj).initLogicPages();
                    setConfigModel(model);
                    configLoaded = true;
                    break;
                // Swaps the model and replays pending events without touching configLoaded.
                case MSG_CONFIG_MODEL:
                    if (!(msg.obj instanceof ConfigDataModel)) return;
                    setConfigModel(((ConfigDataModel) msg.obj).initLogicPages());
                    break;

                case MSG_TRACE_EVENT_DATA:
                    if (!(msg.obj instanceof Event)) return;
                    Event event = (Event) msg.obj;
                    handleEvent(event);
                    break;
                // Exceptions while emitting a waiting page are logged, so the handler thread keeps
                // running.
                case MSG_PAGE_EVENT_DATA:
                    if (!(msg.obj instanceof Event)) return;
                    Event pageEvent = (Event) msg.obj;
                    try {
                        handleWaitingPage(pageEvent);
                    } catch (Exception e) {
                        TraceUtils.logError(e);
                    }
                    break;
                // Events built by EventBuilder arrive here already complete, so they skip config
                // matching and go straight to saveAndUpload.
                case MSG_PRIVATE_EVENT_DATA:
                    if (!(msg.obj instanceof UploadEvent)) return;
                    UploadEvent uploadEvent = (UploadEvent) msg.obj;
                    saveAndUpload(uploadEvent);
                    break;
                case MSG_CHECK_UPDATE:
                    // The payload must be a 3-element array holding the success flag, the
                    // requested OsInfo and the VersionInfos; any other length is ignored.
                    Object[] objs = (Object[]) msg.obj;
                    if (objs.length != 3) break;
                    boolean isSuccess = (boolean) objs[0];
                    ConfigInfo.OsInfo osInfo = (ConfigInfo.OsInfo) objs[1];
                    ConfigInfo.VersionInfos versionInfos = null;
                    if (isSuccess && objs[2] != null) {
                        versionInfos = (ConfigInfo.VersionInfos) objs[2];
                    }
                    // A failed native check raises the count and schedules a kind-1 retry. For
                    // example, after the third consecutive failure the next check runs 8 minutes
                    // later.
                    if (!isSuccess && osInfo.type == ConfigInfo.TYPE_NATIVE) {
                        RetryScheduler.getInstance().increaseRetry();
                        RetryScheduler.getInstance().scheduleRetry(1);
                    }
                    if (versionInfos == null || versionInfos.data == null) {
                        break;
                    }
                    // versionInfos is non-null only after a successful check that returned data,
                    // so the retry count resets only then.
                    RetryScheduler.getInstance().resetRetry();
                    for (ConfigInfo.VersionInfo info : versionInfos.data) {
                        if (info.type == ConfigInfo.TYPE_NATIVE) {
                            // Slot 1 of initState records that a native version entry was
                            // received.
                            initState.set(1, 2);
                            if (shouldUpdateVersion(info)) downloadBundle(info);
                        } else if (info.type == ConfigInfo.TYPE_RN) {
                            RNConfigStore.getInstance().updateConfigVersion(info.getBundle(), info);
                        }
                    }
                    RNConfigStore.getInstance().markReady();
                    break;
                case MSG_CONFIG_CHECK_FAILED:
                    onConfigFailed(false, 0);
                    break;
                case MSG_DOWNLOAD_BUNDLE:
                    if (!(msg.obj instanceof ConfigDownloader.DownloadTask)) return;
                    ConfigDownloader.DownloadTask downloadTask = (ConfigDownloader.DownloadTask) msg.obj;

                    // errCode 0 means success. A normal download installs the model and stores the
                    // version info both in memory and on disk; a polling download updates
                    // RNConfigStore instead. Both reset the retry count.
                    if (downloadTask.errCode == 0) {
                        if (!downloadTask.isPolling) {
                            if (downloadTask.configModel != null) {
                                setConfigModel(downloadTask.configModel.initLogicPages());
                                traceConfig.setVersionInfo(downloadTask.versionInfo);
                                traceConfig.saveVersionInfo(getContext(), downloadTask.versionInfo);
                            }
                        } else {
                            RNConfigStore.getInstance().updateVersion(downloadTask.versionInfo);
                        }
                        RetryScheduler.getInstance().resetRetry();
                    } else {
                        // A failed normal download raises the count, schedules a kind-2 retry and
                        // reports the details. A failed polling download is only reported.
                        if (!downloadTask.isPolling) {
                            RetryScheduler.getInstance().increaseRetry();
                            RetryScheduler.getInstance().scheduleRetry(2);
                            Map<String, Object> map = new HashMap<>();
                            map.put("os", downloadTask.versionInfo.getBundle() + "");
                            map.put("result", downloadTask.errCode + "， isRn:" + downloadTask.isPolling);
                            if (!TextUtils.isEmpty(downloadTask.versionInfo.bundleVersion))
                                map.put("version", downloadTask.versionInfo.bundleVersion);
                            map.put("errMsg", downloadTask.errMsg);
                            map.put("cid", downloadTask.versionInfo.cid);
                            if (!TextUtils.isEmpty(downloadTask.url)) {
                                map.put("value", downloadTask.url);
                            }
                            map.put("localCid", getConfig().getCurrentCid());
                            traceConfig.getCallback().traceEvent("download", "traceConfig", map);
                        } else {
                            Map<String, Object> map = new HashMap<>();
                            map.put("os", downloadTask.versionInfo.getBundle() + "");
                            map.put("result", downloadTask.errCode);
                            if (!TextUtils.isEmpty(downloadTask.versionInfo.bundleVersion))
                                map.put("version", downloadTask.versionInfo.bundleVersion);
                            map.put("errMsg", downloadTask.errMsg);
                            map.put("cid", downloadTask.versionInfo.cid);
                            if (!TextUtils.isEmpty(downloadTask.url)) {
                                map.put("value", downloadTask.url);
                            }
                            traceConfig.getCallback().traceEvent("download", "traceConfig", map);
                        }
                    }
                    break;

                // Exceptions are logged so the handler thread survives; the persisted flag then
                // stays unset.
                case MSG_CLEAR_DB_CACHE:
                    try {
                        clearDbCache();
                    } catch (Exception e) {
                        TraceUtils.logError(e);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fluent builder for manual events that bypass config matching. Two static fields are shared
     * by all builders: currPageInfo holds the last built pageview, and pageStartMap records each
     * page's start time so pageExit can compute the duration. For example, a start at 10,000 ms
     * and an exit at 14,200 ms gives 4.2, reported as "5".
     */
    @SuppressWarnings("NullableProblems")
    public static class EventBuilder {
        private static PageStartInfo currPageInfo;
        private static ConcurrentMap<String, PageStartInfo> pageStartMap = new ConcurrentHashMap<>();
        private String serviceId;
        private int metaId;
        /**
         * Defaults to 6, so only an explicit startUp(7) avoids immediate upload in dispatch.
         */
        private int startUpType = 6;
        private List<ConfigModel.GRes> greses;
        private Reference<View> viewRef = null;
        private Map<String, String> params = new HashMap<>();
        private boolean uploadAtOnce = false;
        private String pageId;

        public EventBuilder(int metaId, String serviceId) {
            this.metaId = metaId;
            this.serviceId = serviceId;
        }

        /**
         * Starts with metaId -1, which build rejects unless a valid id is set later.
         */
        public EventBuilder() {
            this(-1, null);
        }

        public EventBuilder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public EventBuilder setMetaId(int metaId) {
            this.metaId = metaId;
            return this;
        }

        /**
         * Splits the decoded parameter on '&' and reads the currPage= and srcModule= parts. The
         * seq= part is parsed only to validate it, and its value is discarded. For example,
         * "currPage=home&srcModule=banner&seq=12" sets the previous page to "home" and the module
         * to "banner". Parse errors are reported, and parts read before the error are still
         * applied.
         */
        public static void setH5TraceInfo(String seqStr) {
            /**h5卡片带过来的代码逻辑**/
            if (TextUtils.isEmpty(seqStr)) return;

            String currPage = null;
            String srcModule = null;
            try {
                seqStr = AppUtils.decodeParam(seqStr);
                String[] dataArray = seqStr.split("&");
                for (String data : dataArray) {
                    if (data.startsWith("currPage=")) {
                        currPage = data.substring("currPage=".length());
                    } else if (data.startsWith("srcModule=")) {
                        srcModule = data.substring("srcModule=".length());
                    } else if (data.startsWith("seq=")) {
                        Long.valueOf(data.substring("seq=".length()));
                    }
                }
            } catch (Throwable e) {
                XMTraceApi xmTraceApi = XMTraceApi.getInstance();
                TraceConfig config = xmTraceApi.getConfig();
                Map<String, Object> map = new HashMap<>();
                map.put("result", "data : " + seqStr);
                map.put("errMsg", "setH5TackInfo err : " + e.getMessage());
                map.put("cid", config.getCurrentCid());
                map.put("localCid", config.getCurrentCid());
                ConfigDownloader.reportTraceConfig(config, map);
            }
            if (currPage != null) {
                Event.setExternalPrePageStr(currPage);
            }
            // srcModule is passed on even when it is null.
            Event.setSrcModuleStr(srcModule);
        }

        public static String getSrcModule() {
            return Event.getSrcModuleStr();
        }

        /**
         * The last built pageview takes priority over Event's current page. Any exception gives
         * "".
         */
        private String getCurrPage() {
            try {
                if (currPageInfo != null) return currPageInfo.pageId;
                return Event.getCurrPageStr();
            } catch (Throwable e) {
                TraceUtils.logError(e);
                return "";
            }
        }

        /**
         * Besides returning the last pageview's id, this also records it as the external previous
         * page.
         */
        private String getPrevPage() {
            if (currPageInfo != null) {
                Event.setExternalPrePageStr(currPageInfo.pageId);
                return currPageInfo.pageId;
            } else {
                return "";
            }
        }

        /**
         * Uses a fixed service id and metaId. Type 6 adds fromBack "0" and type 7 adds "1"; other
         * types add no flag.
         */
        public EventBuilder startUp(int type) {
            serviceId = "startUp";
            metaId = 1050;
            startUpType = type;
            if (type == 6) {
                params.put("fromBack", "0");
            } else if (type == 7) {
                params.put("fromBack", "1");
            }
            return this;
        }

        public EventBuilder pageView(int metaId, String pageId) {
            return pageView(metaId, pageId, null);
        }

        /**
         * The external current page is updated when this is called, before build or send runs.
         */
        public EventBuilder pageView(int metaId, String pageId, Map<String, String> extMap) {
            serviceId = "pageview";
            this.metaId = metaId;
            this.pageId = pageId;
            params.put("currPage", pageId);
            if (extMap != null) {
                params.putAll(extMap);
            }
            Event.setExternalCurrPage(pageId);
            return this;
        }

        public EventBuilder pageExit(int metaId) {
            return pageExit(metaId, (Map<String, String>) null);
        }

        /**
         * currPage is taken when this is called. An extMap durationTime is kept only when build
         * finds no matching pageview start, because a found start overwrites it.
         */
        public EventBuilder pageExit(int metaId, Map<String, String> extMap) {
            serviceId = "pageExit";
            this.metaId = metaId;
            params.put("currPage", getCurrPage());
            if (extMap != null && extMap.size() > 0) {
                params.putAll(extMap);
            }
            return this;
        }

        public EventBuilder click(int metaId) {
            return click(metaId, null, null);
        }

        /**
         * A non-null currModule also becomes the global source module, which a later pageview
         * reports as prevModule.
         */
        public EventBuilder click(int metaId, String currModule, Map<String, String> extMap) {
            serviceId = "click";
            this.metaId = metaId;
            if (extMap != null) {
                params.putAll(extMap);
            }
            if (currModule != null) {
                params.put("currModule", currModule);
                Event.setSrcModuleStr(currModule);
            }
            return this;
        }

        public EventBuilder addParam(String s, String data) {
            params.put(s, data);
            return this;
        }

        /**
         * Validation comes first: an empty serviceId or a metaId of 0 or less throws in debuggable
         * builds and returns null otherwise. The three known service ids then get their extra
         * fields.
         */
        public UploadEvent build() {
            if (TextUtils.isEmpty(serviceId)) {
                if (TraceUtils.isDebuggable(getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 serviceId 不能为空！");
                } else {
                    return null;
                }
            }

            if (metaId <= 0) {
                if (TraceUtils.isDebuggable(getInstance().getContext())) {
                    throw new NullPointerException("埋点创建失败 metaId 不能是小于等于0 的数字！");
                } else {
                    return null;
                }
            }

            switch (serviceId) {
                case "pageExit": {
                    if (TextUtils.isEmpty(pageId)) {
                        pageId = getCurrPage();
                    }
                    // A null page id, possible only when the current-page fallback is null, drops
                    // the event.
                    String pageObjStringValue = pageId;
                    if (pageObjStringValue == null) {
                        return null;
                    }
                    PageStartInfo startInfo = pageStartMap.remove(pageObjStringValue);
                    if (startInfo != null) {
                        // Elapsed seconds are rounded up from elapsedRealtime differences. With no
                        // recorded start, durationTime defaults to "0".
                        long exitTime = (long) Math.ceil((SystemClock.elapsedRealtime() - startInfo.startTime) / 1000.0);
                        params.put("durationTime", exitTime + "");
                    } else {
                        if (!params.containsKey("durationTime")) {
                            params.put("durationTime", "0");
                        }
                    }
                }
                break;
                case "pageview": {
                    params.put("pageShowNum", "1");
                    PageTracker.onPageStarted(params.get("currPage"));
                    // getPrevPage must run before currPageInfo is replaced below; otherwise
                    // prevPage would equal the page being shown. A non-empty PageTracker name then
                    // overrides it.
                    params.put("prevPage", getPrevPage());
                    String prevPageName = PageTracker.getLastPageName();
                    if (!TextUtils.isEmpty(prevPageName)) {
                        params.put("prevPage", prevPageName);
                    }
                    String previousPageName = PageTracker.getPreviousPageName();
                    if (!TextUtils.isEmpty(previousPageName)) {
                        params.put("lastPage", previousPageName);
                    }
                    String curr = getSrcModule();
                    if (curr != null) {
                        params.put("prevModule", curr);
                    }
                    PageStartInfo startInfo = new PageStartInfo(pageId, SystemClock.elapsedRealtime());
                    pageStartMap.put(pageId, startInfo);
                    currPageInfo = startInfo;
                }
                break;
                case "click": {
                    // A click without currPage takes it from PageTracker. The module is saved even
                    // when it is null.
                    if (TextUtils.isEmpty(params.get("currPage"))) {
                        String currPage = PageTracker.getCurrentPageName();
                        params.put("currPage", currPage);
                    }
                    Event.saveCurrModule(params.get("currModule"));
                }
                break;
            }

            // Any event still lacking currPage gets the fallback from getCurrPage.
            if (TextUtils.isEmpty(params.get("currPage"))) {
                params.put("currPage", getCurrPage());
            }

            // Manual events get the current server time, dataId 0, cid 0 and the global sequence.
            UploadEvent event = new UploadEvent(serviceId, ServerTimeSync.getServerTime(), 0, metaId, params, true, sdkStartTime, greses, PluginAgent.getSeq(), 0);
            event.setUbtSource(UbtSourceManager.buildUbtSources());
            // The view trace id and the click source are applied only when a referenced view is
            // still alive.
            if (viewRef != null && viewRef.get() != null && params.containsKey("ubtTraceId")) {
                AutoTraceHelper.setUbtTraceId(viewRef.get(), params.get("ubtTraceId"));
            }
            switch (serviceId) {
                case "click": {
                    UbtSourceManager.attachUploadSource(viewRef != null ? viewRef.get() : null, event);
                }
                break;
            }
            // Trace ids come from the source model when one can be created for this view and
            // metaId.
            UbtLocalSourceModel sourceEntity = UbtSourceManager.createSourceModel(viewRef != null ? viewRef.get() : null, metaId);
            if (sourceEntity != null) {
                event.setUbtTraceId(sourceEntity.ubtTraceId, sourceEntity.ubtPrevTraceId);
            }
            if (viewRef == null || viewRef.get() == null) {
                TraceLogger.logDebug("", "refView is null");
            }
            return event;
        }

        public void send() {
            UploadEvent event = build();
            dispatch(event);
        }

        /**
         * Null events are dropped, and so are events sent while tracing is not ready or without a
         * handler. Type-6 startUp events are marked for immediate upload. Posting as
         * MSG_PRIVATE_EVENT_DATA orders them with every other event on the handler thread.
         */
        public void dispatch(UploadEvent event) {
            if (event == null)
                return;
            if (XMTraceApi.getInstance() == null || !XMTraceApi.getInstance().isReady() || XMTraceApi.getInstance().getEventHandler() == null) {
                return;
            }
            if ("startUp".equals(event.serviceId) && startUpType == 6) {
                event.setUploadAtOnce(true);
            }
            if (uploadAtOnce) {
                event.setUploadAtOnce(true);
            }
            XMTraceApi.getInstance().getEventHandler().sendMessage(XMTraceApi.getInstance().getEventHandler().obtainMessage(TraceHandler.MSG_PRIVATE_EVENT_DATA, event));
        }

    }

    /**
     * Start times come from elapsedRealtime, so page durations are not affected by wall-clock
     * changes.
     */
    private static class PageStartInfo {
        public PageStartInfo(String pageId, long time) {
            this.pageId = pageId;
            this.startTime = time;
        }

        public String pageId;
        public long startTime;
    }


}
