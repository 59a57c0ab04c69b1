/*
 * Resolves whitelisted hosts to candidate addresses from an HTTP DNS service and keeps those
 * addresses fresh. init checks its parameters, fills process-wide statics and starts a background
 * thread that builds the caches, router and executor; until that thread sets initialized, every
 * query returns an empty or zero result. resolveDomain reads the cached model for each IDC group,
 * queues a fetch on a single-thread executor when a model is missing or expired, and assembles a
 * capped, ordered address list. A timer and finished fetches submit SpeedTestTask, which pings
 * cached IPs and writes latency and success counts back to the caches. The environment code
 * decides which endpoint URLs the builders return.
 */
package com.sina.util.dnscache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sina.util.dnscache.cache.DbCache;
import com.sina.util.dnscache.cache.DbCacheImpl;
import com.sina.util.dnscache.executor.DnsExecutor;
import com.sina.util.dnscache.httpdns.DnsConfig;
import com.sina.util.dnscache.httpdns.IpStatCache;
import com.sina.util.dnscache.httpdns.IpStatCacheImpl;
import com.sina.util.dnscache.model.DomainDetail;
import com.sina.util.dnscache.model.DomainInfoWrapper;
import com.sina.util.dnscache.model.DomainModel;
import com.sina.util.dnscache.model.HttpDnsPack;
import com.sina.util.dnscache.model.IdcGroup;
import com.sina.util.dnscache.model.IpModel;
import com.sina.util.dnscache.net.CheckIpUtil;
import com.sina.util.dnscache.net.init.NetInitializer;
import com.sina.util.dnscache.ping.IcmpPinger;
import com.sina.util.dnscache.ping.Pinger;
import com.sina.util.dnscache.speedcache.SpeedCache;
import com.sina.util.dnscache.speedcache.SpeedCacheImpl;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.ProcessUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * dns缓存管理器.
 */
public class DnsCacheManager {

    private static final String TEST_CHECK_IP_URL = "http://checkip-test.example/checkIP";
    private static final String UAT_CHECK_IP_URL = "http://checkip-uat.example/checkIP";
    private static final String PROD_CHECK_IP_URL = "http://checkip.example/checkIP";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile DnsCacheManager instance = null;
    private static String channel;
    private static String appName = "";
    private static String appId = "";
    public static Context context;
    /**
     * Set to false by init outside the main process; the init thread then picks the second
     * preferences file instead of the main one.
     */
    public static boolean enabledFlag = true;
    /**
     * Compared with ENVIRONMENT_ONLINE (1), ENVIRONMENT_TEST (4) and ENVIRONMENT_UAT (6); any
     * other value gets the same URLs as online, except in buildInitUrls, buildInitUrlsHttp and
     * getCheckIpUrlsHttps.
     */
    public static int environment = 1;
    public static CookieProvider cookieProvider;
    /**
     * Stays null until the init thread has run, so getPrefs can return null shortly after init.
     */
    private SharedPreferences prefs;
    private DbCache dbCache = null;
    private SpeedCache speedCache = null;
    private IpStatCache ipStatCache = null;
    private Pinger pinger = null;
    private DnsRefreshController ipSelector;
    /**
     * key --> domain, task
     */
    private ConcurrentHashMap<String, DnsTask> pendingTasks = new ConcurrentHashMap<>();
    private int ttl = 1;
    private boolean dnsEnabled = true;
    private boolean httpDnsEnabled = true;


    /**
     * Only setTimerRunning changes this; isEnabled stays false until it is set, so resolveDomain
     * returns nothing before then.
     */
    private boolean started = false;
    /**
     * Volatile because the init thread writes it and caller threads read it without locking; the
     * init thread sets it last, after every component exists.
     */
    private volatile boolean initialized = false;
    private volatile boolean initializing = false;

    private Timer timer = null;

    /**
     * Runs on the Timer thread and hands the actual pinging to DnsExecutor, so a slow ping never
     * delays the timer schedule.
     */
    private TimerTask speedTestTask = new TimerTask() {
        @Override
        public void run() {
            long currentTimeMillis = System.currentTimeMillis();
            if (!DnsConfig.enabled) {
                return;
            }
            // Rate limit shared with nothing else: with timerThresholdMillis at 60000, a run is
            // submitted only when more than 59997 ms have passed since the last submitted run.
            if (currentTimeMillis - lastTimerTime > IcmpPinger.timerThresholdMillis - 3) {
                lastTimerTime = currentTimeMillis;
                DnsExecutor.getInstance().execute(new SpeedTestTask());
            }
        }
    };

    /**
     * Maps an IP to the time it was last pinged; it is shared by timer-driven and fetch-driven
     * SpeedTestTask runs so that the same IP is not pinged twice within refreshIntervalMillis.
     */
    private Map<String, Long> lastTestTimes = new ConcurrentHashMap<>();

    private String gslbAli = "dns-a.example";
    private String gslbTx = "dns-b.example";
    private String backupIp = "203.0.113.10";
    private String backupIp2 = "203.0.113.11";
    /**
     * pickDomains sets this again during init, so a value given to setDefaultDomain before that
     * thread runs is overwritten.
     */
    private String defaultDomain = gslbAli;
    private List<String> backupDomains = new ArrayList<>();
    private long lastTimerTime;
    /**
     * Used by resolveDomain to filter IPs and domains through isValid, and filled by recordResult
     * with a ttl per url.
     */
    private TimedHostCache ipCache;

    /**
     * The synchronized check makes repeated init calls start only one init thread; initializing is
     * never cleared, so a second call returns at once even after initialization has finished.
     */
    private void startInit() {
        synchronized (DnsCacheManager.this) {
            if (initialized || initializing) {
                return;
            }
            initializing = true;
        }
        Thread t = new Thread("dnscache init") {
            @Override
            public void run() {
                // Must run first because the URL builders read gslbAli, gslbTx and backupIp.
                pickDomains();

                // enabledFlag was already set by init before this thread started, so the choice of
                // preferences file reflects the process type.
                if (enabledFlag) {
                    prefs = context.getSharedPreferences("HttpDNSConstantsJson_main", Context.MODE_PRIVATE);
                } else {
                    prefs = context.getSharedPreferences("HttpDNSConstantsJson_player", Context.MODE_PRIVATE);
                }

                DnsUtils.init();

                domainStore = new IdcRouter();
                ipCache = new TimedHostCache();
                // One worker with a queue of 10; with DiscardPolicy a fetch submitted while the
                // queue is full is dropped without an exception.
                executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, new LinkedBlockingDeque(10), new ThreadPoolExecutor.DiscardPolicy());
                dbCache = DbCacheImpl.getInstance();
                speedCache = SpeedCacheImpl.getInstance();
                pinger = new IcmpPinger();

                ipSelector = new DnsRefreshController();
                ipSelector.init(context);

                ipStatCache = new IpStatCacheImpl();
                // Set only after every field above is assigned; methods that check initialized can
                // therefore use these fields without further null checks.
                initialized = true;
            }
        };
        t.start();
    }


    /**
     * Double-checked locking: the unsynchronized read keeps later calls lock-free, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static DnsCacheManager getInstance() {
        if (null == instance) {
            synchronized (DnsCacheManager.class) {
                if (instance == null)
                    instance = new DnsCacheManager();
            }
        }
        return instance;
    }

    private DnsCacheManager() {

    }


    /**
     * Passes an empty channel, which init ignores, so channel stays at its previous value and the
     * URLs send device=android when none was ever set.
     */
    public static void initWithDefaultChannel(Context context, String appName, String appId, CookieProvider cookieProvider) {
        init(context, appName, appId, "", cookieProvider);
    }

    /*
        初始化
     */
    public static void init(Context context, String appName, String appId, String channel, CookieProvider cookieProvider) {
        // Checks and assignments come before startInit so that the statics are filled before any
        // query could pass the initialized check; a null context, app name or app id throws before
        // any state changes.
        if (context == null) {
            throw new RuntimeException("dnscache init params context can not be null!!!");
        }
        if (TextUtils.isEmpty(appName)) {
            throw new RuntimeException("dnscache init params app name can not be null");
        }
        DnsCacheManager.appName = appName;
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("dnscache init params app id can not be null");
        }
        DnsCacheManager.appId = appId;

        //如果不是主进程
        if (!ProcessUtils.isMainProcess(context)) {
            enabledFlag = false;
        }
        DnsCacheManager.context = context.getApplicationContext();
        // Returns at once; the work happens on the init thread, so queries made right after init
        // may still see initialized as false.
        DnsCacheManager.getInstance().startInit();

        //初始化网络模块
        NetInitializer.init();

        //渠道优先SDK自定义
        if (!TextUtils.isEmpty(channel)) {
            // An empty or null channel leaves the earlier value in place instead of clearing it.
            DnsCacheManager.channel = channel;
        }

        //设置获取Cookie
        DnsCacheManager.cookieProvider = cookieProvider;
    }

    /*
        全局获取prefs
     */
    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * Package-private switch read by isEnabled and isStarted; it does not start or stop the Timer
     * itself.
     */
    void setTimerRunning(boolean set) {
        started = set;
    }

    private IdcRouter domainStore;

    /**
     * 获取domain store 对象
     */
    public IdcRouter getDomainStore() {
        return domainStore;
    }

    /**
     * 获取 TimedHostCache
     */
    public TimedHostCache getIpCache() {
        return ipCache;
    }

    /**
     * Deduplicates fetches per alias: pendingTasks holds at most one task per domain, and the task
     * removes its own entry when it finishes.
     */
    private void fetchDomainAsync(final String domain, final boolean immediate, final DomainCallback callback, final String url) {
        DnsTask task = pendingTasks.get(domain);
        // The first request for a domain creates and registers a task; later requests only reuse
        // it.
        if (task == null) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Thread.currentThread().setName("Get Http Dns Data");
                    requestDomainData(domain, callback, url);
                    // Removal comes after requestDomainData returns, so calls made during the
                    // fetch take the else branch instead of queuing a duplicate.
                    pendingTasks.remove(domain);
                    // immediate comes from resolveDomain when the host's cache was not fresh, so
                    // newly fetched IPs are pinged right away instead of waiting for the timer.
                    if (immediate && DnsConfig.enabled) {
                        DnsExecutor.getInstance().execute(new SpeedTestTask());
                    }
                }
            };
            task = new DnsTask(runnable);
            pendingTasks.put(domain, task);
            task.execute(executor);
        } else {
            long timestamp = task.getTimestamp();
            // The timestamp is set only when the task is built, so once 30 seconds have passed,
            // every later call resubmits the same runnable until the running task removes the
            // entry.
            long now = System.currentTimeMillis();
            //半分钟强制刷新
            if ((now - timestamp) > 30 * 1000) {
                task.execute(executor);
            }
        }
    }

    /**
     * Hosts outside DnsRefreshController.whitelist are never resolved here; resolveDomain returns
     * an empty result for them.
     */
    private boolean isWhitelisted(String domain) {
        return DnsRefreshController.whitelist.contains(domain);
    }

    /**
     * The callback is not called when requestPack returns null; it gets the parsed model on
     * success and null when any exception is thrown.
     */
    private void requestDomainData(String domain, DomainCallback callback, String url) {
        try {
            HttpDnsPack pack = ipStatCache.requestPack(domain, url);
            if (pack == null) {
                return;
            }
            DomainModel model = dbCache.parsePack(pack);
            if (callback != null)
                callback.onResult(model);
        } catch (Exception e) {
            if (callback != null)
                callback.onResult(null);
        }
    }

    /**
     * Starts at once and then repeats every DnsConfig.refreshIntervalMillis; each tick still goes
     * through the DnsConfig.enabled check and the rate limit in speedTestTask.
     */
    void startTimer() {
        timer = new Timer();
        Logger2.info("startTimer",  DnsConfig.refreshIntervalMillis + "");
        timer.schedule(speedTestTask, 0, DnsConfig.refreshIntervalMillis);
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getTtl() {
        return ttl;
    }

    /**
     * Does nothing before the init thread has set dbCache; after clearing, DnsUtils.init runs
     * again to reset its own state.
     */
    public void clearCache() {
        if (null != dbCache) {
            dbCache.clear();
            DnsUtils.init();
        }
    }

    public void setDefaultDomain(String domain) {
        this.defaultDomain = domain;
    }

    /**
     * Each call makes two random choices: which of the two hosts is the primary gslbAli and which
     * is gslbTx, and which backup address is used; defaultDomain follows the primary.
     */
    private void pickDomains() {
        if (new Random().nextBoolean()) {
            gslbAli = "dns-a.example";
            gslbTx = "dns-b.example";
        } else {
            gslbAli = "dns-b.example";
            gslbTx = "dns-a.example";
        }
        if (new Random().nextBoolean()) {
            backupIp = "203.0.113.10";
        } else {
            backupIp = "203.0.113.11";
        }
        defaultDomain = gslbAli;
    }

    /**
     * Online returns both gslb hosts with the primary first; test and UAT return one fixed URL
     * each.
     */
    public List<String> getCheckIpUrlsHttp() {
        List<String> checkUrls = new ArrayList<>();
        if (DnsCacheManager.ENVIRONMENT_ONLINE == DnsCacheManager.environment) {
            checkUrls.add("http://" + gslbAli + "/dns-cloud/checkIP");
            checkUrls.add("http://" + gslbTx + "/dns-cloud/checkIP");
            return checkUrls;
        }
        if (DnsCacheManager.ENVIRONMENT_TEST == DnsCacheManager.environment) {
            checkUrls.add(TEST_CHECK_IP_URL);
            return checkUrls;
        }
        if (DnsCacheManager.ENVIRONMENT_UAT == DnsCacheManager.environment) {
            checkUrls.add(UAT_CHECK_IP_URL);
            return checkUrls;
        }
        // An unrecognised environment, for example 2, gets the same pair as online.
        checkUrls.add("http://" + gslbAli + "/dns-cloud/checkIP");
        checkUrls.add("http://" + gslbTx + "/dns-cloud/checkIP");
        return checkUrls;
    }

    /**
     * Ignores environment: the two HTTPS hosts come in random order and the plain-HTTP backup IP
     * is always last.
     */
    public List<String> getCheckIpUrlsHttps() {
        List<String> checkUrls = new ArrayList<>();
        if (new Random().nextBoolean()) {
            checkUrls.add("https://" + gslbAli + "/dns-cloud/checkIP");
            checkUrls.add("https://" + gslbTx + "/dns-cloud/checkIP");
            checkUrls.add("http://" + backupIp + "/dns-cloud/checkIP");
        } else {
            checkUrls.add("https://" + gslbTx + "/dns-cloud/checkIP");
            checkUrls.add("https://" + gslbAli + "/dns-cloud/checkIP");
            checkUrls.add("http://" + backupIp + "/dns-cloud/checkIP");
        }
        return checkUrls;
    }

    /**
     * Returns the init endpoint URLs in order of preference. Query values are concatenated without
     * encoding, and "e" is appended to version, so version "3" is sent as version=3e.
     */
    List<String> buildInitUrls(String version, String domainType) {
        List<String> urls = new ArrayList<>();
        if (DnsCacheManager.ENVIRONMENT_ONLINE == DnsCacheManager.environment) {
            // Online tries HTTPS on both gslb hosts first and then plain HTTP to the backup IP.
            urls.add("https://" + gslbAli + "/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
            urls.add("https://" + gslbTx + "/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
            urls.add("http://" + backupIp + "/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        } else if (DnsCacheManager.ENVIRONMENT_TEST == DnsCacheManager.environment) {
            urls.add("http://checkip-test.example/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        } else if (DnsCacheManager.ENVIRONMENT_UAT == DnsCacheManager.environment) {
            urls.add("http://checkip-uat.example/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        } else {
            // Unlike getCheckIpUrlsHttp, an unrecognised environment here uses fixed hosts in a
            // fixed order, not the randomly picked ones.
            urls.add("http://dns-b.example/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
            urls.add("http://dns-a.example/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        }
        return urls;
    }

    /**
     * Same query as buildInitUrls but over plain HTTP; online gives only the two gslb hosts, with
     * no backup IP.
     */
    List<String> buildInitUrlsHttp(String version, String domainType) {
        List<String> urls = new ArrayList<>();
        if (DnsCacheManager.ENVIRONMENT_ONLINE == DnsCacheManager.environment) {
            urls.add("http://" + gslbAli + "/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
            urls.add("http://" + gslbTx + "/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        } else if (DnsCacheManager.ENVIRONMENT_TEST == DnsCacheManager.environment) {
            urls.add("http://checkip-test.example/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        } else if (DnsCacheManager.ENVIRONMENT_UAT == DnsCacheManager.environment) {
            urls.add("http://checkip-uat.example/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        } else {
            urls.add("http://dns-b.example/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
            urls.add("http://dns-a.example/dns-cloud/httpdns/v3/init/" + domainType + "?app=" + appName + "&appId=" + appId + "&device=" + (channel != null ? channel : "android") + "&version=" + version + "e");
        }
        return urls;
    }

    /**
     * Values matched against environment; UAT is 6 and online is 1.
     */
    private final static int ENVIRONMENT_TEST = 4;
    private final static int ENVIRONMENT_UAT = 6;
    private final static int ENVIRONMENT_ONLINE = 1;

    /**
     * Any environment other than test or UAT, including unrecognised values, gets the online
     * collector.
     */
    public String getRealtimeUrl() {
        if (DnsCacheManager.ENVIRONMENT_ONLINE == DnsCacheManager.environment) {
            return "http://collector.example/api/v1/realtime";
        } else if (DnsCacheManager.ENVIRONMENT_TEST == DnsCacheManager.environment) {
            return "http://collector-test.example/api/v1/realtime";
        } else if (DnsCacheManager.ENVIRONMENT_UAT == DnsCacheManager.environment) {
            return "http://collector-uat.example/api/v1/realtime";
        } else {
            return "http://collector.example/api/v1/realtime";
        }
    }

    public DomainInfoWrapper getDomainInfo(String resolve) {
        return resolveDomain(resolve, null);
    }

    /**
     * Only a PROTOCOL of exactly "1" gives 1; null, empty or any other string gives 0, and so does
     * a call before initialization.
     */
    public int getProtocol(String url) {
        if (!initialized) {
            return 0;
        }
        if (domainStore != null) {
            DomainDetail d = domainStore.getDomainDetail(url);
            if (d != null) {
                if (!TextUtils.isEmpty(d.PROTOCOL)) {
                    if (d.PROTOCOL.equals("0")) {
                        return 0;
                    } else if (d.PROTOCOL.equals("1")) {
                        return 1;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Synchronized so that the updates to the three caches for one result are not interleaved with
     * another thread's; the url always gets its ttl in ipCache, while the ip goes to
     * dbCache.recordIp and domainStore.disableIpv6 only for whitelisted urls.
     */
    public synchronized void recordResult(String url, long ttl, String ip) {
        if (!initialized) {
            return;
        }
        if (ipCache != null) {
            ipCache.put(url, ttl);
        }
        if (DnsUtils.isWhitelisted(url)) {
            if (dbCache != null) {
                dbCache.recordIp(ip, url);
            }
            if (domainStore != null) {
                domainStore.disableIpv6(ip);
            }
        }
    }

    /**
     * 获取备选域名列表
     */
    public List<String> getBackupDomains() {
        return backupDomains;
    }

    /**
     * 解析地址
     *
     * @param url 域名
     * @return 解析地址对象，域名解析地址更新过程是异步，这里返回的地址不保证是最新的，
     * 调用者需要根据自己选择逻辑，如可设置当前缓存地址不可用时调用这个选项
     */
    public DomainInfoWrapper resolveDomain(String url, final DomainCallback callback) {
        // An empty wrapper is the result of every early exit, so callers must treat an empty
        // domainInfos as "no cached answer".
        DomainInfoWrapper domainInfoWrapper = new DomainInfoWrapper();
        // Before initialization the callback is never called; the later early exits call it once
        // with null.
        if (!initialized) {
            return domainInfoWrapper;
        }
        if (!isEnabled()) {
            if (null != callback) {
                callback.onResult(null);
            }
            return domainInfoWrapper;
        }
        if (null == context) {
            if (null != callback) {
                callback.onResult(null);
            }
            return domainInfoWrapper;
        }
        // The whitelist check and all lookups use the normalized host, while the original url is
        // passed on to DomainInfo so entries keep the caller's form.
        String host = DnsUtils.normalizeDomain(url);
        if (!isWhitelisted(host)) {
            if (callback != null) {
                callback.onResult(null);
            }
            return domainInfoWrapper;
        }

        DomainDetail domainDetail = domainStore.getDomainDetail(host);
        // With a callback, a missing or empty IDC group list ends the call with onResult(null);
        // without a callback, an empty list goes on and yields an empty wrapper.
        if ((domainDetail == null || domainDetail.IDC_GROUP.size() == 0) && callback != null) {
            callback.onResult(null);
            return domainInfoWrapper;
        }
        if (domainDetail == null) {
            return domainInfoWrapper;
        }

        int selectedCount = 0;

        // A copy is passed, so whatever selectIdcGroups does to the list cannot change
        // domainDetail.IDC_GROUP.
        List<IdcGroup> idcGroupList = domainStore.selectIdcGroups(host, new ArrayList<>(domainDetail.IDC_GROUP));

        for (IdcGroup idcGroup : idcGroupList) {
            String alias = idcGroup.domain;
            if (TextUtils.isEmpty(alias)) {
                continue;
            }
            // A missing model and an expiring model that dbCache no longer reports as valid both
            // schedule a fetch; either way the current model, if any, is still used below, so the
            // answer may be stale.
            DomainModel model = dbCache.getModel(alias);
            if (model == null) {
                // When the host is not fresh in dbCache, the fetch also starts a speed test on
                // completion.
                boolean immediate = !((DbCacheImpl) dbCache).isFresh(host);
                fetchDomainAsync(alias, immediate, callback, host);
            }
            if (model != null && model.hasExpire && !dbCache.isValid(alias)) {
                boolean immediate = !((DbCacheImpl) dbCache).isFresh(host);
                fetchDomainAsync(alias, immediate, callback, host);
            }
            if (model != null && model.ipModelArr != null && model.ipModelArr.size() > 0) {

                // Iterates a snapshot so that concurrent speed-test updates to model.ipModelArr
                // cannot affect this loop.
                List<IpModel> ipModels = new CopyOnWriteArrayList<>(model.ipModelArr);
                List<String> ips = new ArrayList<>();
                if (ipModels.size() > 0) {
                    try {
                        for (IpModel ipModel : ipModels) {
                            // selectedCount is shared by the IPs, backup domains and aliases of
                            // all groups, so maxIpsPerDomain caps the total; for example, with a
                            // cap of 3 and two IPs taken from the first group, only one more entry
                            // can follow.
                            if (selectedCount >= DnsConfig.maxIpsPerDomain) {
                                break;
                            }
                            // An IP is taken only when ipCache.isValid returns false for it; blank
                            // IPs and null entries are skipped.
                            if (ipModel != null && !TextUtils.isEmpty(ipModel.ip) && !ipCache.isValid(ipModel.ip)) {
                                ips.add(ipModel.ip);
                                selectedCount++;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Over HTTPS only entries that CheckIpUtil reports as really checked remain;
                    // then at most maxDomainsPerRequest from this group are added, for example the
                    // first 2 of 3.
                    if (ips.size() > 0) {
                        List<DomainInfo> temp = DomainInfo.createList(ips, url, host, alias);
                        List<DomainInfo> finalDomainInfoList = new ArrayList<>();
                        // The test is a substring match on the whole url, not a check of its
                        // scheme.
                        if (url.contains("https")) {
                            for (DomainInfo domainInfo : temp) {
                                if (domainInfo != null && !TextUtils.isEmpty(domainInfo.domain) && CheckIpUtil.getInstance().isRealChecked(domainInfo.domain)) {
                                    finalDomainInfoList.add(domainInfo);
                                }
                            }
                            if (finalDomainInfoList.size() > 0) {
                                if (finalDomainInfoList.size() > DnsConfig.maxDomainsPerRequest) {
                                    List<DomainInfo> finalFinalList = new ArrayList<>();
                                    for (int i = 0; i < DnsConfig.maxDomainsPerRequest; i++) {
                                        finalFinalList.add(finalDomainInfoList.get(i));
                                    }
                                    domainInfoWrapper.domainInfos.addAll(finalFinalList);
                                } else {
                                    domainInfoWrapper.domainInfos.addAll(finalDomainInfoList);
                                }
                            }
                        } else {
                            // The non-HTTPS path applies the same per-group limit without the
                            // check, so the limit applies to each group and not to the whole
                            // result.
                            if (temp.size() > DnsConfig.maxDomainsPerRequest) {
                                List<DomainInfo> finalFinalList = new ArrayList<>();
                                for (int i = 0; i < DnsConfig.maxDomainsPerRequest; i++) {
                                    finalFinalList.add(temp.get(i));
                                }
                                domainInfoWrapper.domainInfos.addAll(finalFinalList);
                            } else {
                                domainInfoWrapper.domainInfos.addAll(temp);
                            }
                        }
                    }
                }
            }
            // Backup domains come after the group's IPs and before the group's own alias, and each
            // uses up one slot of the shared cap.
            if (!TextUtils.isEmpty(idcGroup.backupDomain)) {
                String[] backups = DnsUtils.splitBackupDomains(idcGroup.backupDomain);
                for (String backup : backups) {
                    if (!ipCache.isValid(backup)) {
                        if (selectedCount >= DnsConfig.maxIpsPerDomain) {
                            break;
                        }
                        domainInfoWrapper.domainInfos.add(DomainInfo.create(backup, url, host));
                        selectedCount++;
                    }
                }
            }
            // The alias is added only when ipCache.isValid returns false for it; otherwise the
            // next group is tried without using up a slot.
            if (ipCache.isValid(idcGroup.domain)) {
                continue;
            }
            // Once the cap is reached, no later group is looked at.
            if (selectedCount >= DnsConfig.maxIpsPerDomain) {
                break;
            }
            domainInfoWrapper.domainInfos.add(DomainInfo.create(idcGroup.domain, url, host));
            selectedCount++;
        }
        // Sorting happens once, after all groups, so the final order can differ from the order of
        // the groups.
        sortDomainInfos(domainInfoWrapper);
        return domainInfoWrapper;
    }

    /**
     * Rebuilds the list with whitelisted domains first and drops null entries.
     */
    private void sortDomainInfos(DomainInfoWrapper domainInfoWrapper) {
        if (domainInfoWrapper == null) {
            return;
        }
        List<DomainInfo> domainInfos = domainInfoWrapper.domainInfos;
        List<DomainInfo> temp = new ArrayList<>();
        for (DomainInfo domainInfo : domainInfos) {
            if (null != domainInfo) {
                if (DnsUtils.isWhitelisted(domainInfo.domain)) {
                    // Inserting at index 0 reverses the order among whitelisted entries while the
                    // others keep theirs: [a(whitelisted), b, c(whitelisted)] becomes [c, a, b].
                    temp.add(0, domainInfo);
                } else {
                    temp.add(domainInfo);
                }
            }
        }
        domainInfoWrapper.domainInfos = temp;
    }

    /**
     * 检查HttpDns功能是否打开。
     */
    public boolean isEnabled() {
        // All three flags must be true; started defaults to false, so resolution stays off until
        // setTimerRunning(true) is called.
        return dnsEnabled && httpDnsEnabled && started;
    }

    public boolean isDnsEnabled() {
        return dnsEnabled;
    }

    public boolean isHttpDnsEnabled() {
        return httpDnsEnabled;
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 允许或禁用DNS功能。
     *
     * @param enabled true允许DNS功能，false 禁用DNS功能。
     */
    public void setDnsEnabled(boolean enabled) {
        this.dnsEnabled = enabled;
    }

    public void setHttpDnsEnabled(boolean enabled) {
        this.httpDnsEnabled = enabled;
    }

    /**
     * 检测域名是否需要更新
     */
    public boolean shouldRefresh(long configTimeStamp) {
        // Returns false before initialization; afterwards the decision belongs to
        // DnsRefreshController.
        if (!initialized) {
            return false;
        }
        if (ipSelector != null) {
            return ipSelector.shouldRefresh(configTimeStamp);
        }
        return false;
    }

    /**
     * 清除某个域名解析缓存
     *
     * @param hostName 域名
     */
    public void removeDomain(String hostName) {
        // Before initialization the call is dropped; afterwards the host name is handed to
        // domainStore.parseRules.
        if (!initialized) {
            return;
        }
        if (domainStore != null) {
            domainStore.parseRules(hostName);
        }
    }

    public int getDomainTtl(String url) {
        if (!initialized) {
            return 0;
        }
        if (domainStore != null) {
            // Any count below 1, including negative values, is reported as 0.
            int i = domainStore.getLogCompressCount(url);
            if (i < 1) {
                return 0;
            } else {
                return i;
            }
        }
        return 0;
    }

    /**
     * 轮询间隔
     */
    public int getSpeedTestInterval() {
        // Intervals shorter than one minute are reported as 0, for example 30000 gives 0 and
        // 120000 gives 120000.
        if (!initialized) {
            return 0;
        }
        int res = DnsConfig.speedTestIntervalMillis;
        if (res < 60 * 1000) {
            return 0;
        } else {
            return res;
        }
    }

    /**
     * Called at most once for each path through resolveDomain's early exits; fetches that finish
     * later may call it again with the fetched model or null.
     */
    public interface DomainCallback {
        void onResult(DomainModel model);
    }

    /**
     * Wraps a fetch runnable with its creation time, which fetchDomainAsync uses for the 30-second
     * resubmit rule.
     */
    static class DnsTask {
        public Runnable task;
        public long timestamp;

        public DnsTask(Runnable task) {
            this.task = task;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * Anything the executor throws when submitting, including after shutdown, is printed and
         * dropped, so the caller never sees a failed submission.
         */
        public void execute(ThreadPoolExecutor executor) {
            try {
                executor.execute(task);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private ThreadPoolExecutor executor;

    /**
     * Run from the timer and after immediate fetches, always on DnsExecutor; it uses the dbCache,
     * speedCache and pinger built by the init thread.
     */
    class SpeedTestTask implements Runnable {
        @Override
        public void run() {
            Thread.currentThread().setName("DNSCache-SpeedTestTask");
            // Works on the list returned by dbCache.getAllModels; the IpModel objects in it are
            // updated in place.
            ArrayList<DomainModel> models = dbCache.getAllModels();
            testIpSpeeds(models);
        }

        private void testIpSpeeds(ArrayList<DomainModel> arr) {
            for (int i = 0; i < arr.size(); i++) {
                DomainModel model = arr.get(i);
                if (model == null) {
                    continue;
                }
                CopyOnWriteArrayList<IpModel> ipModels = model.ipModelArr;
                if (ipModels == null || ipModels.size() < 1) {
                    continue;
                }
                for (int j = 0; j < ipModels.size(); j++) {
                    IpModel ipModel = ipModels.get(j);
                    try {
                        // The time is recorded before the ping is sent, so an IP whose ping fails
                        // is still skipped until refreshIntervalMillis has passed.
                        if (lastTestTimes.containsKey(ipModel.ip)) {
                            Long time = lastTestTimes.get(ipModel.ip);
                            long now = System.currentTimeMillis();
                            if ((now - time) < DnsConfig.refreshIntervalMillis) {
                                continue;
                            }
                        }
                        lastTestTimes.put(ipModel.ip, System.currentTimeMillis());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // A result of -1 or lower counts as a failure; any other value is taken as the
                    // round-trip time.
                    int ping = pinger.ping(ipModel.ip, model.domain);
                    boolean pingResult = ping > -1;
                    if (pingResult) {
                        // 正常
                        ipModel.rtt = String.valueOf(ping);
                        // The counters are kept as decimal strings, so each update parses the old
                        // value, adds one and writes it back as text.
                        ipModel.success_num = String.valueOf((Integer.valueOf(ipModel.success_num) + 1));
                        ipModel.finally_success_time = String.valueOf(System.currentTimeMillis());
                    } else {
                        //异常
                        ipModel.rtt = String.valueOf(9999);
                        ipModel.err_num = String.valueOf((Integer.valueOf(ipModel.err_num) + 1));
                        ipModel.finally_fail_time = String.valueOf(System.currentTimeMillis());
                    }
                }
                // Each model is written to both caches after all of its IPs are done, including
                // models whose IPs were all skipped by the rate limit.
                speedCache.store(model);
                dbCache.update(model);
            }

        }
    }

    /**
     * The implementation passed to init is kept in the static cookieProvider field and replaces
     * any earlier one, even when null is passed.
     */
    public interface CookieProvider {
        String getCommonCookieInner();
    }
}
