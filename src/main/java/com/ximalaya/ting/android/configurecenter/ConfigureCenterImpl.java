/*
 * Serves configuration values merged from two stores: an AB-test store whose per-key payloads take
 * precedence, and a batch store of grouped items used as the fallback. init must come first to
 * install the signature creator, the HTTP config, the storage directory and the update pool;
 * update and handlePushInfo then drive both stores, which share callbackHandler and their ready
 * flags with this class. handleResult sets each store's flag and, once both are set, records
 * fetched, reportMode and lastResult and calls onSuccess or onError. Synchronous getters resolve
 * on the calling thread and throw NonException or return a default, while async queries resolve on
 * one query thread, park in asyncCallbacks while nothing is cached, and are delivered on the main
 * thread. AB-sourced reads may be reported through the signature's onLog by FeedbackReporter tasks
 * on the update pool.
 */
package com.ximalaya.ting.android.configurecenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.ICreateSignature;
import com.ximalaya.ting.android.configurecenter.exception.ConfigException;
import com.ximalaya.ting.android.configurecenter.exception.NoCreateSignatureException;
import com.ximalaya.ting.android.configurecenter.exception.NonException;
import com.ximalaya.ting.android.configurecenter.model.Item;
import com.ximalaya.ting.android.configurecenter.model.Plan;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 中心管理类
 */

public class ConfigureCenterImpl implements IConfigureCenter {
    /**
     * Holder idiom: the single instance is created lazily and thread-safely on first getInstance
     * call, by JVM class initialisation.
     */
    private static class InstanceHolder {
        public static ConfigureCenterImpl instance = new ConfigureCenterImpl();
    }

    /**
     * Private so getInstance is the only way in; the field initialisers, including both stores,
     * run as part of this constructor.
     */
    private ConfigureCenterImpl() {
    }

    public static ConfigureCenterImpl getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Null until init; in this class only reportFeedback submits work to it, through submitUpdate.
     */
    private ThreadPoolExecutor updateExecutor;//执行更新的线程池
    /**
     * Not created by init: it is built on the first async query by initQueryExecutor.
     */
    private ThreadPoolExecutor queryExecutor;//执行异步查询任务的线程池
    /**
     * Starts at 1; switchEnvironment changes it and wipes caches, while setEnvironment only
     * assigns it.
     */
    private int environment = 1;//环境(测试、正式环境)
    private Handler handler = new Handler(Looper.getMainLooper());//主线程的handler，主要用于在主线程发起config回调
    /**
     * Null until init: checkSignature then rejects update and handlePushInfo, and FeedbackReporter
     * logs nothing.
     */
    private ICreateSignature signature;//签名
    /**
     * Set once both abTestReady and configReady are true; after that, late registrants are invoked
     * immediately instead of waiting.
     */
    private AtomicBoolean fetched = new AtomicBoolean(false);//最终的被通知后为true 标识配置拉取有了结果，影响回调执行时机
    /**
     * Handed to abTestStore at construction; handleResult sets whichever flag it is given, and
     * notification waits until this and configReady are both true.
     */
    private AtomicBoolean abTestReady = new AtomicBoolean(false);//标识abTest的配置拉取是否完成，影响回调执行时机
    /**
     * The batch store's counterpart of abTestReady, handed to batchStore at construction.
     */
    private AtomicBoolean configReady = new AtomicBoolean(false);//标识普通的配置拉取是否完成，影响回调执行时机
    /**
     * Reset to false at the start of every fetchConfig, so a late ConfigureCallback sees the
     * latest completed result.
     */
    private boolean lastResult = false;//标识最近一次的配置更新结果是true还是false。用于配置被更新后但回调还未注册前存储此变量

    /**
     * Must be initialised before batchStore and abTestStore, because field initialisers run in
     * order and both stores receive this handler.
     */
    private FetchResultHandler callbackHandler = new FetchResultNotifier(this);//更新回调执行的handler
    /**
     * Backs the fallback of every getter and the push-driven group reload, and is the only store
     * asked whether a cache exists when async queries are parked.
     */
    private final ConfigManager batchStore = new ConfigManager(callbackHandler, configReady);
    /**
     * Supplies the per-key payloads that override batch items, plus the plans, bucket ids and
     * fingerprint.
     */
    private final AbTestConfigLoader abTestStore = new AbTestConfigLoader(callbackHandler, abTestReady);
    /**
     * Null until the first completed fetch or the first FeedbackReporter run fills it from
     * sys/itemReadReport; the value "off" stops reports before any task is queued.
     */
    private String reportMode = null;//上报模式
    /**
     * Copy-on-write so the list can be iterated while callbacks register or unregister from other
     * threads; register skips a callback already present.
     */
    final CopyOnWriteArrayList<ConfigFetchCallback> fetchCallbacks = new CopyOnWriteArrayList<ConfigFetchCallback>();
    /**
     * Receive onResult with lastResult; registration follows the same duplicate rule as
     * fetchCallbacks.
     */
    final CopyOnWriteArrayList<ConfigureCallback> configureCallbacks = new CopyOnWriteArrayList<ConfigureCallback>();
    /**
     * Parked async queries keyed by their callback, so one callback holds at most one parked query
     * and a newer query replaces an older one with the same callback.
     */
    final ConcurrentHashMap<AsyncConfigCallback, AsyncQuery> asyncCallbacks = new ConcurrentHashMap<>();

    @Override
    public long getLastUpdateTime() {
        // Example: batch time 5000 and AB time 3000 give 3000.
        long lastUpdateTime = batchStore.getLastUpdateTime();
        long abLastUpdateTime = abTestStore.getLastUpdateTime();
        // The older of the two stores' timestamps, so the result reflects the least recently
        // refreshed source.
        return Math.min(lastUpdateTime, abLastUpdateTime);
    }

    /**
     * Changing the value also wipes both stores' local caches through removeConfigSettings, so
     * nothing cached under the old environment is left to serve.
     */
    @Override
    public void switchEnvironment(Context context, int now) {
        // Only a real change clears local caches; setting the same value again keeps stored
        // settings.
        if (now != environment) {
            environment = now;
            removeConfigSettings(context);
        }
    }

    /**
     * Returns this so calls can be chained.
     */
    @Override
    public IConfigureCenter init(final Context appContext, final ICreateSignature creator) {
        // init must run before update or handlePushInfo, otherwise checkSignature throws and
        // submitUpdate silently drops work because updateExecutor is still null.
        signature = creator;
        HttpClientConfig httpClientConfig = HttpClientConfig.getInstance(appContext);
        // The shared HTTP executor gets a config built from appContext before either store can
        // make a request through update.
        HttpExecutor.getInstance().setConfig(httpClientConfig);
        batchStore.setSignatureCreator(creator);
        abTestStore.setSignatureCreator(creator);
        // Runs before initUpdateExecutor, so the directory is already set when the first update
        // task can be submitted.
        ConfigStorage.initFilesDir(appContext);
        // Creates updateExecutor only on the first init; a second init keeps the pool but replaces
        // the signature creator and the HTTP config.
        initUpdateExecutor();
        return this;
    }

    /**
     * Lazy single-thread pool; core size 0 lets its only thread die after one idle second, and the
     * unbounded queue keeps queries in submission order.
     */
    private synchronized void initQueryExecutor() {
        if (queryExecutor == null) {
            synchronized (ConfigureCenterImpl.getInstance()) {
                if (queryExecutor == null) {
                    queryExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "configure_center_async_query_thread");
                        }
                    });
                }
            }
        }
    }

    /**
     * Double-checked creation under the class lock; init is its only caller in this class.
     */
    private void initUpdateExecutor() {
        if (updateExecutor == null) {
            synchronized (ConfigureCenterImpl.class) {
                if (updateExecutor == null) {
                    // Two core threads always stay alive; with an unbounded LinkedBlockingQueue
                    // the pool never grows past 2, so the max of 5 and the keep-alive have no
                    // effect.
                    updateExecutor = new ThreadPoolExecutor(2, 5, 5, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "configure center update thread");
                        }
                    });
                }
            }
        }
    }

    /**
     * Package-private entry point for background work on the update pool.
     */
    void submitUpdate(Runnable r) {
        // Tasks submitted before init are discarded, not queued.
        if (r != null && updateExecutor != null) {
            updateExecutor.execute(r);
        }
    }

    @Override
    public void update(final Context context, String... groups) throws NoCreateSignatureException {
        // Throws NoCreateSignatureException only when groups is non-empty and no signature creator
        // has been set.
        fetchConfig(context, false, groups);
    }

    private void fetchConfig(final Context context, boolean needCallbacks, String... groups)
            throws NoCreateSignatureException {
        // A null or empty group list does nothing: no signature check and no fetch, so no
        // callbacks fire either.
        if (groups != null && groups.length > 0) {
            lastResult = false;
            // lastResult is reset before the signature check, so even a call that then throws
            // leaves lastResult false.
            checkSignature();
            // Order matters: AB plans are fetched before the batch refresh, and the fingerprint
            // is fetched afterwards.
            abTestStore.fetchPlans(context);
            batchStore.refresh(context, groups);//分组更新
            abTestStore.fetchFingerprint(context);
        }
    }

    @Override
    public void handlePushInfo(final Context context, String content) throws NoCreateSignatureException {
        // Unlike update, the signature is checked before content is looked at, so even empty
        // content throws when init has not run.
        checkSignature();
        try {
            // Malformed JSON lands in the catch blocks below; it is printed and nothing is
            // refreshed.
            JSONObject jsonObject = new JSONObject(content);
            // Push payload: "triggerABTestDiff" refreshes AB data, "changeGroupNames" lists the
            // groups to reload; either may be absent.
            boolean changeType = jsonObject.optBoolean("triggerABTestDiff", false);
            if (changeType) {
                // Runs before the group reload; if it throws, the catch below skips the reload as
                // well.
                abTestStore.refresh(context);
            }
            JSONArray nameArray = jsonObject.optJSONArray("changeGroupNames");
            if (nameArray != null && nameArray.length() > 0) {
                // Example: {"changeGroupNames":["a","b"]} yields groups {"a","b"}, and an empty
                // array reloads nothing.
                String[] groups = new String[nameArray.length()];
                for (int i = 0; i < nameArray.length(); i++) {
                    String groupName = nameArray.getString(i);
                    groups[i] = groupName;
                }
                // loadGroups rather than refresh: a push reloads only the named groups and skips
                // the AB plan and fingerprint fetches that fetchConfig makes.
                batchStore.loadGroups(context, groups);
            }

        } catch (JSONException e) {
            // JSONException must be caught before the broader Exception; both handlers only print,
            // so the caller gets no sign that the push was ignored.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Deprecated
    public void registerConfigFetchCallback(ConfigFetchCallback callback) {
        // Registering the same callback twice stores it once, but after a completed fetch each
        // registration invokes it again.
        if (callback != null && !fetchCallbacks.contains(callback)) {
            fetchCallbacks.add(callback);
        }
        // Runs on the caller's thread, unlike the normal notification path, so a late registrant
        // may be invoked synchronously here.
        if (callback != null && fetched.get()) {//回调已经执行过了，又添加了回调。说明回调执行已经错过了，这里主动触发回调
            // Invoked whatever lastResult holds; unlike registerConfigureCallback, no result is
            // passed.
            callback.onUpdateSuccess();
        }
    }

    @Override
    public void unRegisterConfigFetchCallback(ConfigFetchCallback callback) {
        // Null is ignored, and removing a callback that was never registered changes nothing.
        if (callback != null) {
            fetchCallbacks.remove(callback);
        }
    }

    @Override
    public void registerConfigureCallback(ConfigureCallback callback) {
        if (callback != null && !configureCallbacks.contains(callback)) {
            configureCallbacks.add(callback);
        }
        // While a later fetch is in flight, fetched is still true but fetchConfig has reset
        // lastResult, so a callback registered then receives onResult(false) at once.
        if (callback != null && fetched.get()) {//回调已经执行过了，又添加了回调。说明回调执行已经错过了，这里主动触发回调
            callback.onResult(lastResult);
        }
    }

    @Override
    public void unRegisterConfigureCallback(ConfigureCallback callback) {
        if (callback != null) {
            configureCallbacks.remove(callback);
        }
    }

    @Override
    public void removeAsyncConfigCallback(AsyncConfigCallback callback) {
        // ConcurrentHashMap.remove throws on a null key, so callers must pass a non-null callback.
        asyncCallbacks.remove(callback);
    }

    /**
     * The defaulting getters map every NonException, whether missing key or unparsable value, to
     * defaultV.
     */
    @Override
    public boolean getBool(String groupName, String key, boolean defaultV) {
        try {
            return getBool(groupName, key);
        } catch (NonException e) {
            return defaultV;
        }
    }

    @Override
    public int getInt(String groupName, String key, int defaultV) {
        try {
            return getInt(groupName, key);
        } catch (NonException e) {
            return defaultV;
        }
    }

    @Override
    public float getFloat(String groupName, String key, float defaultV) {
        try {
            return getFloat(groupName, key);
        } catch (NonException e) {
            return defaultV;
        }
    }

    @Override
    public String getString(String groupName, String key, String defaultV) {
        try {
            return getString(groupName, key);
        } catch (NonException e) {
            return defaultV;
        }
    }

    /**
     * Deprecated; reads only the batch store, ignores AB payloads, reports no feedback, and
     * returns null for a missing item or any conversion error.
     */
    @Override
    @Deprecated
    public Enum getEnum(String groupName, String key) {
        Item item = batchStore.getItem(groupName, key);
        if (item != null) {
            try {
                return item.getEnum();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same pattern as getEnum: batch store only, null when the item is missing or cannot be
     * converted.
     */
    @Override
    public List getList(String groupName, String key) {
        Item item = batchStore.getItem(groupName, key);
        if (item != null) {
            try {
                return item.getList();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Same pattern as getEnum: batch store only, null when the item is missing or cannot be
     * converted.
     */
    @Override
    public Map getMap(String groupName, String key) {
        Item item = batchStore.getItem(groupName, key);
        if (item != null) {
            try {
                return item.getMap();
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public JSONObject getJson(String groupName, String key) {
        // AB payloads take priority over batch items in every getter; a payload that is not valid
        // JSON falls back to the batch item.
        String jsonString = getCachedValue(groupName, key);
        if (jsonString != null) {
            try {
                return new JSONObject(jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Item item = batchStore.getItem(groupName, key);
        if (item != null) {
            try {
                // item.getJson may throw; that and a malformed batch string both end as null, and
                // this path reports no feedback.
                return new JSONObject(item.getJson());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return null;
    }

    /**
     * Same precedence as getJson, but the AB payload is returned unparsed even if it is not valid
     * JSON; defaultV covers only a missing or failing batch item.
     */
    @Override
    public String getJsonString(String groupName, String key, String defaultV) {
        String jsonString = getCachedValue(groupName, key);
        if (jsonString != null) {
            return jsonString;
        }
        Item item = batchStore.getItem(groupName, key);
        if (item == null) {
            return defaultV;
        }
        try {
            return item.getJson();
        } catch (Exception e) {
            e.printStackTrace();
            return defaultV;
        }
    }

    @Override
    public Item getItemSetting(String groupName, String key) {
        Item item = batchStore.getItem(groupName, key);
        // Only items with metaType up to 4 are reported; reportFeedback with isAB false returns
        // immediately, so this currently sends nothing.
        if (item != null && item.metaType <= 4) {
            try {

                String val = item.getString(null);
                reportFeedback(groupName, key, val, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    @Override
    public boolean getBool(String groupName, String key) throws NonException {
        String jsonString = getCachedValue(groupName, key);
        try {
            // An empty or unparsable AB payload is ignored and lookup falls through to the batch
            // store instead of failing.
            if (!TextUtils.isEmpty(jsonString)) {
                // Boolean.valueOf never throws and gives true only for "true" in any case, so
                // "yes" gives false and any non-empty AB payload always wins here.
                boolean ret = Boolean.valueOf(jsonString);
                reportFeedback(groupName, key, String.valueOf(ret), true);
                return ret;
            }
        } catch (Exception e) {
        }
        Item item = batchStore.getItem(groupName, key);
        if (item == null) {
            // Missing from both stores: the defaulting overload turns this into defaultV.
            throw new NonException();
        }
        try {
            boolean ret = item.getBool();
            reportFeedback(groupName, key, String.valueOf(ret), false);
            return ret;
        } catch (Exception e) {
            throw new NonException();
        }
    }

    @Override
    public int getInt(String groupName, String key) throws NonException {
        String jsonString = getCachedValue(groupName, key);
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                // Integer.valueOf throws for text such as "1.5" or " 2"; the exception is
                // swallowed and the batch item is tried.
                int ret = Integer.valueOf(jsonString);
                reportFeedback(groupName, key, String.valueOf(ret), true);
                return ret;
            }
        } catch (Exception e) {
        }
        Item item = batchStore.getItem(groupName, key);
        if (item == null) {
            throw new NonException();
        }
        try {
            int ret = item.getInt();
            reportFeedback(groupName, key, String.valueOf(ret), false);
            return ret;
        } catch (Exception e) {
            throw new NonException();
        }
    }

    @Override
    public float getFloat(String groupName, String key) throws NonException {
        String jsonString = getCachedValue(groupName, key);
        try {
            if (!TextUtils.isEmpty(jsonString)) {
                // Float.valueOf trims whitespace and accepts forms like "1e3", giving 1000.0,
                // while "abc" throws and falls through to the batch item.
                float ret = Float.valueOf(jsonString);
                reportFeedback(groupName, key, String.valueOf(ret), true);
                return ret;
            }
        } catch (Exception e) {
        }
        Item item = batchStore.getItem(groupName, key);
        if (item == null) {
            throw new NonException();
        }
        try {
            float ret = item.getFloat();
            reportFeedback(groupName, key, String.valueOf(ret), false);
            return ret;
        } catch (Exception e) {
            throw new NonException();
        }
    }

    @Override
    public String getString(String groupName, String key) throws NonException {
        String jsonString = getCachedValue(groupName, key);
        // Unlike the typed getters, an empty AB string is returned as is, because only null falls
        // through.
        if (jsonString != null) {
            reportFeedback(groupName, key, jsonString, true);
            return jsonString;
        }
        Item item = batchStore.getItem(groupName, key);
        if (item == null) {
            throw new NonException();
        }
        try {
            // Any failure of the item's conversion is turned into NonException.
            String ret = item.getString();
            reportFeedback(groupName, key, ret, false);
            return ret;
        } catch (Exception e) {
            throw new NonException();
        }
    }

    /**
     * Non-throwing lookup used to read sys/itemReadReport; it skips reportFeedback, so reading the
     * report mode never queues a report of its own.
     */
    private String getStringValue(String groupName, String key) {
        String jsonString = getCachedValue(groupName, key);
        if (jsonString != null) {
            return jsonString;
        }
        Item item = batchStore.getItem(groupName, key);
        if (item != null) {
            try {
                return item.getString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void getJsonByAsync(String groupName, String key, AsyncConfigCallback callback) {
        // valueType 10 resolves to a JSONObject; 4 resolves to a string. See the switch in
        // AsyncValueResolver.
        AsyncQuery asyncQuery = new AsyncQuery(groupName, key, callback, 10);
        executeAsyncQuery(asyncQuery);
    }

    @Override
    public void getJsonStringByAsync(String groupName, String key, AsyncConfigCallback callback) {
        AsyncQuery asyncQuery = new AsyncQuery(groupName, key, callback, 4);
        executeAsyncQuery(asyncQuery);
    }


    /**
     * Lazily creates the query pool before the first execute.
     */
    private void executeAsyncQuery(AsyncQuery asyncQuery) {
        if (queryExecutor == null) {
            initQueryExecutor();
        }
        // Also used to resubmit queries that were parked until the fetch finished.
        queryExecutor.execute(new AsyncValueResolver(asyncQuery));
    }

    // 供FetchResultNotifier重新提交等待中的异步查询
    static void resubmitAsyncQuery(ConfigureCenterImpl dispatcher, AsyncQuery asyncQuery) {
        dispatcher.executeAsyncQuery(asyncQuery);
    }

    @Override
    public void setEnvironment(int environment) {
        // Unlike switchEnvironment, the local caches are kept.
        this.environment = environment;
    }

    @Override
    public int getEnvironment() {
        return environment;
    }

    @Override
    public String getXABTestBucketIds(Context context) {
        return abTestStore.loadBucketIds(context);
    }

    @Override
    public void removeConfigSettings(Context context) {
        // Clears the AB cache, then the batch cache; fetched and lastResult are left unchanged.
        abTestStore.clearCache(context);
        batchStore.clearLocalCache(context);
    }

    @Override
    public String getFpData(Context context) {
        return abTestStore.loadFingerprint(context);
    }

    @Override
    public void upDateFp(Context context) {
        if (abTestStore != null) {
            // Fetches only the fingerprint, with no signature check, unlike update.
            abTestStore.fetchFingerprint(context);
        }
    }

    private void checkSignature() throws NoCreateSignatureException {
        if (signature == null) {
            // 1015 is the key whose message is looked up in ConfigException.ERR_MESSAGE_MAP.
            throw new NoCreateSignatureException(1015, ConfigException.ERR_MESSAGE_MAP.get(1015));
        }
    }

    /**
     * Any exception from the AB store is printed and treated as no payload, so every lookup then
     * falls back to the batch store.
     */
    private String getCachedValue(String groupName, String key) {
        try {
            return abTestStore.getPayload(groupName, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mutable carrier for one async lookup: the request fields, then the result in data; the same
     * object passes through the resolver, the parking map and the notifier.
     */
    static class AsyncQuery {
        public String groupName;
        public String name;
        public AsyncConfigCallback callback;
        public int valueType;
        /**
         * Written by AsyncValueResolver just before posting; stays null when nothing resolved.
         */
        public Object data;
        /**
         * Set by FetchResultNotifier before resubmission, so a second null result is delivered
         * instead of parked again.
         */
        public AtomicBoolean completed;

        public AsyncQuery(String groupName, String key, AsyncConfigCallback callback, int valueType) {
            this.groupName = groupName;
            this.name = key;
            this.callback = callback;
            this.valueType = valueType;
            completed = new AtomicBoolean(false);
        }
    }


    /**
     * A query without a callback is not parked, since nothing could receive its result.
     */
    private void addAsyncCallback(AsyncQuery query) {
        if (query.callback != null) {
            asyncCallbacks.put(query.callback, query);
        }
    }

    private Handler getHandler() {
        return handler;
    }


    /**
     * Runs on the query thread; resolves one query and either parks it or posts it to the main
     * thread.
     */
    private class AsyncValueResolver implements Runnable {
        private AsyncQuery query;

        public AsyncValueResolver(AsyncQuery query) {
            this.query = query;
        }

        @Override
        public void run() {
            if (query == null) {
                return;
            }
            // When an AB payload exists the batch item is not read, so types 7, 10 and 888 yield
            // null in that case.
            String s = getCachedValue(query.groupName, query.name);
            Item item = null;
            if (s == null) {
                // Goes through getItemSetting rather than batchStore.getItem, so its metaType
                // check also runs for async reads.
                item = getItemSetting(query.groupName, query.name);
            }
            Object result = null;
            try {
                switch (query.valueType) {
                    case 1:
                        if (item != null) {
                            result = item.getBool();
                        } else {
                            // With neither a payload nor an item, s is null and
                            // Boolean.valueOf(null) gives false, so a bool query is delivered as
                            // false and never parked.
                            result = Boolean.valueOf(s);
                        }
                        break;
                    case 2:
                        if (item != null) {
                            result = item.getInt();
                        } else {
                            // Integer.valueOf(null) throws, so with neither source the result
                            // stays null and the query may be parked; Float.valueOf(null) below
                            // throws as well.
                            result = Integer.valueOf(s);
                        }
                        break;
                    case 3:
                        if (item != null) {
                            result = item.getFloat();
                        } else {
                            result = Float.valueOf(s);
                        }
                        break;
                    case 4:
                        // json也用getJsonString拿
                        if (item != null) {
                            result = item.getString();
                        } else {
                            result = s;
                        }
                        break;
                    case 7:
                        if (item != null) {
                            result = item.getMap();
                        }
                        break;
                    case 10:
                        if (item != null) {
                            // Malformed item JSON throws here; the exception is swallowed and the
                            // result stays null.
                            result = new JSONObject(item.getJson());
                        }
                        break;
                    case 888:
                        if (item != null) {
                            result = item;
                        }
                        break;
                }
            } catch (Exception e) {
            }
            // A null result is parked only while no batch cache exists and the fetch has not
            // finished; otherwise it is delivered, possibly as null. Parse errors also land here
            // as null.
            if (result == null && !batchStore.hasCache() && !query.completed.get()) {
                // A parked query is not retried here; it waits in asyncCallbacks until it is
                // resubmitted through resubmitAsyncQuery.
                addAsyncCallback(query);
            } else {
                query.data = result;
                // Callbacks are always delivered on the main thread.
                getHandler().post(new AsyncCallbackNotifier(query));
            }
        }
    }

    private class AsyncCallbackNotifier implements Runnable {
        private AsyncQuery query;

        AsyncCallbackNotifier(AsyncQuery query) {
            this.query = query;
        }

        @Override
        public void run() {
            if (query != null && query.callback != null) {
                // Unregistered before delivery so a later notification pass does not resubmit the
                // same query.
                ConfigureCenterImpl.getInstance().removeAsyncConfigCallback(query.callback);
                // The callback receives null data when nothing resolved.
                query.callback.onData(query.groupName, query.name, query.data);
            }
        }
    }

    /**
     * Non-static, so handleResult reads the ready flags and writes fetched, reportMode and
     * lastResult of the enclosing instance; subclasses supply onSuccess and onError.
     */
    abstract class FetchResultHandler {
        /**
         * Example: the AB store finishes with ok true and only abTestReady is set, so nothing is
         * notified; the batch store then finishes with ok false, both flags are true, lastResult
         * becomes false and onError runs. A null flag only re-checks both flags.
         */
        void handleResult(boolean ok, AtomicBoolean flag) {
            if (flag != null) {
                flag.set(true);
            }
            // Both flags must be true; the second store to finish triggers the notification,
            // carrying only its own ok value.
            if (abTestReady.get() && configReady.get()) {
                // Set before onSuccess or onError run, so a callback registered from inside them
                // is invoked at once by its register method.
                fetched.set(true);
                // Reloaded on every completed fetch so a changed report mode takes effect.
                reportMode = ConfigureCenterImpl.this.getStringValue("sys", "itemReadReport");
                if (ok) {
                    lastResult = true;
                    onSuccess();
                } else {
                    lastResult = false;
                    onError();
                }
            }
        }

        protected abstract void onSuccess();

        protected abstract void onError();
    }

    /**
     * Runs only cheap checks on the calling thread; the plan lookup and the mode switch are left
     * to FeedbackReporter. A null value passes the length check.
     */
    private void reportFeedback(String groupName, String name, String value, boolean isAB) {
        if (!isAB) {
            return;
        }
        if ("itemReadReport".equals(name)) {//上报模式显然不应该传上去上报
            return;
        }
        // Values longer than 16 characters are never reported.
        if (value != null && value.length() > 16) {
            return;
        }
        // A null reportMode passes here; FeedbackReporter resolves it on the worker thread.
        if ("off".equals(reportMode)) {
            return;
        }
        submitUpdate(new FeedbackReporter(groupName, name, value, isAB));
    }

    /**
     * Runs on the update pool; the plan check comes before the mode switch, so an AB read whose
     * plan lacks report is dropped in every mode.
     */
    class FeedbackReporter implements Runnable {
        String groupName;
        String name;
        String value;
        boolean fromAbTest;

        public FeedbackReporter(String groupName, String name, String value, boolean fromAbTest) {
            this.groupName = groupName;
            this.name = name;
            this.value = value;
            this.fromAbTest = fromAbTest;
        }

        @Override
        public void run() {

            // Reads the field once; on a miss the mode is resolved and stored, and later completed
            // fetches overwrite it in handleResult.
            String mode = reportMode;
            if (mode == null) {
                mode = ConfigureCenterImpl.this.getStringValue("sys", "itemReadReport");
                if (mode == null) {
                    // Default when "sys"/"itemReadReport" is unset: report AB-sourced reads only.
                    mode = "onlyab";
                }
                reportMode = mode;
            }
            boolean check = true;
            // Non-AB reads skip the plan lookup and stay reportable.
            if (fromAbTest && abTestStore != null) {
                try {
                    Plan plan = abTestStore.findPlan(groupName, name);
                    // AB reads are reported only when their plan exists and has report set; a
                    // lookup exception keeps check true.
                    check = plan != null && plan.report;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (!check) {
                return;
            }
            // Modes: all, onlyab, onlyfootball (non-AB only); any other value, including "off",
            // drops the report.
            switch (mode) {
                case "all":
                    break;
                case "onlyab":
                    if (!fromAbTest) {
                        return;
                    }
                    break;
                case "onlyfootball":
                    if (fromAbTest) {
                        return;
                    }
                    break;
                default:
                    return;
            }

            // Without a signature creator nothing is logged; otherwise the report is a three-entry
            // map passed to onLog as configFeedback.
            if (signature != null) {
                Map<String, Object> data = new HashMap<>(3);
                data.put("groupName", groupName);
                data.put("name", name);
                data.put("value", value);
                signature.onLog("configFeedback", "configFeedback", data);
            }
        }
    }
}
