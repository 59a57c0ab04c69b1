/*
 * Aggregates per-request network outcomes into per-(domain, service) success and error counts,
 * then hands each batch to a file cache or straight to the report callback. recordResult posts
 * each outcome as an ErrorRecordTask onto a dedicated HandlerThread. That task filters the
 * outcome, updates errorCache and, once maxCacheTime has passed or more than maxCacheCount entries
 * have built up, serializes a NetDataModel. The file cache's callbacks merge a new batch into
 * stored data, validate stored text, and send a batch with its time window stamped. init must run
 * before applyConfig, which starts the thread; stop quits it.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.apmbase.model.UploadPayload;
import com.ximalaya.ting.android.xmnetmonitor.a.NetFileCache;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkUtil;
import com.ximalaya.ting.android.xmutil.Logger2;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkErrorDataManager {
    private ReportCallback uploadCallback;
    private boolean initialized;
    private static volatile NetworkErrorDataManager instance;
    /**
     * Counters since the last flush, one entry per (domain, service) pair. It is written on the
     * upload thread and cleared after each flush. The copy-on-write list lets other threads
     * iterate it while it changes without ConcurrentModificationException.
     */
    private List<NetworkErrorModel> errorCache = new CopyOnWriteArrayList<>();
    /**
     * Unlike errorCache, it is cleared only in send(), so it tallies everything counted since the
     * last upload and should equal the merged file data.
     */
    private List<NetworkErrorModel> verifyList = new CopyOnWriteArrayList<>();//该列表缓存store和上报直接数据的校验
    /**
     * Gates recordResult; applyConfig sets it after the upload thread exists, and stop clears it.
     */
    private volatile boolean started;
    /**
     * Checked inside each task on the upload thread, so records queued before stop() are dropped
     * when they run.
     */
    private boolean enabled = false;
    /**
     * Wall-clock time of the first record since the last report; 0 means none recorded yet, and
     * send() or the direct-report path resets it.
     */
    private long firstRecordTime;
    private NetFileCache cacheStore;
    private boolean fileCacheEnabled = false;
    /**
     * Volatile because recordResult reads the handler and thread without holding the lock that
     * applyConfig and stop use.
     */
    private volatile Handler uploadHandler;
    private volatile HandlerThread uploadThread;
    private boolean uploadPending = false;
    private Context context;

    /**
     * Callbacks the NetFileCache uses to combine stored and new batch JSON, to upload a batch and
     * to check stored text.
     */
    private NetFileCache.CacheCallback cacheListener = new NetFileCache.CacheCallback() {
        @Override
        public String merge(String originData, String newData) {
            try {
                Gson gson = new Gson();
                NetDataModel originModel = gson.fromJson(originData, NetDataModel.class);
                NetDataModel newModel = gson.fromJson(newData, NetDataModel.class);
                // The full merge runs only when both batches have entries; otherwise the branch
                // below returns whichever side is non-empty.
                if (originModel.net_error_data != null && originModel.net_error_data.size() > 0
                        && newModel.net_error_data != null && newModel.net_error_data.size() > 0) {
                    for (NetworkErrorModel originErrorModel : originModel.net_error_data) {
                        boolean isNew = false;
                        for (NetworkErrorModel newErrorModel : newModel.net_error_data) {
                            // Matching a new entry is labelled isNew, but here it means the origin
                            // entry was folded in and must not be appended again.
                            if (originErrorModel.domain.equals(newErrorModel.domain) &&
                                    originErrorModel.service.equals(newErrorModel.service)
                            ) {
                                isNew = true;
                                newErrorModel.errorNum += originErrorModel.errorNum;
                                newErrorModel.successNum += originErrorModel.successNum;
                                // When the new entry has no error types it takes the origin
                                // entry's list as is; otherwise types are merged one by one by
                                // error string.
                                if (newErrorModel.errorTypes == null ||
                                        newErrorModel.errorTypes.size() == 0) {
                                    newErrorModel.errorTypes = originErrorModel.errorTypes;
                                } else {
                                    if (originErrorModel.errorTypes != null && originErrorModel.errorTypes.size() > 0) {
                                        for (NetworkErrorModel.ErrorType originErrorType : originErrorModel.errorTypes) {
                                            boolean isExist = false;
                                            for (NetworkErrorModel.ErrorType newErrorType : newErrorModel.errorTypes) {
                                                if (originErrorType.error.equals(newErrorType.error)) {
                                                    isExist = true;
                                                    newErrorType.num += originErrorType.num;
                                                    break;
                                                }
                                            }
                                            if (!isExist) {
                                                newErrorModel.errorTypes.add(originErrorType);
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        if (!isNew) {
                            newModel.net_error_data.add(originErrorModel);
                        }
                    }
                    // Diagnostic only: the merged list should equal verifyList's running tally; a
                    // mismatch is logged, and the merged result is returned either way.
                    if (fileCacheEnabled) {
                        if (!isCacheEqual(newModel.net_error_data, verifyList)) {
                            Logger2.logDeprecated("not equal ");
                            Logger2.logDeprecated("not equal originData " + originData);
                            Logger2.logDeprecated("not equal newData " + newData);
                            Logger2.logDeprecated("not equal mergedata " + gson.toJson(newModel.net_error_data));
                            Logger2.logDeprecated("not equal hostDataListTest " + gson.toJson(verifyList));

                        } else {
                            Logger2.logDeprecated("neterrorcache mergeToFileCache data  data data equal");
                        }
                    }
                    return gson.toJson(newModel);
                } else {
                    if (originModel.net_error_data != null && originModel.net_error_data.size() > 0) {
                        return originData;
                    } else if (newModel.net_error_data != null && newModel.net_error_data.size() > 0) {
                        return newData;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            // Reached when both batches parse but neither has entries.
            return "";
        }

        @Override
        public void send(String data) {//发送单次结果上报
            // Without a callback the batch is discarded silently.
            if (uploadCallback != null) {
                try {
                    Gson gson = new Gson();
                    NetDataModel model = new Gson().fromJson(data, NetDataModel.class);
                    // The stored timeStart is replaced by the in-memory firstRecordTime, and the
                    // window ends now. Resetting firstRecordTime lets the next record start a new
                    // window.
                    model.timeStart = firstRecordTime;
                    model.timeEnd = System.currentTimeMillis();
                    firstRecordTime = 0;
                    String dataStr = gson.toJson(model);
                    UploadModel uploadModel = new UploadModel(dataStr);
                    uploadCallback.report("networkerror", "apm", "networkerror", uploadModel);
                    if (fileCacheEnabled) {
                        //上报后，对数据进行验证
                        if (isCacheEqual(model.net_error_data, verifyList)) {
                            Logger2.logDeprecated("neterrorcache  upload data  data data equal");
                        }
                        verifyList.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public boolean isValid(String data) {  //判断数据能否解析为NetDataModel
            try {
                // Only a thrown exception marks the data invalid; the parsed result is discarded.
                new Gson().fromJson(data, NetDataModel.class);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    };
    /**
     * Flush threshold measured in distinct (domain, service) entries, not in individual requests.
     */
    private int maxCacheCount = 100;
    /**
     * Monotonic baseline starting at construction, so the first time-based flush comes at least
     * maxCacheTime later and is unaffected by wall-clock changes.
     */
    private long lastUploadElapsed = SystemClock.elapsedRealtime();
    /**
     * In milliseconds, compared against elapsedRealtime differences.
     */
    private int maxCacheTime = 60 * 1000;//1 分钟上报一次

    private NetworkErrorDataManager() {


    }

    public static NetworkErrorDataManager getInstance() {
        if (instance == null) {
            synchronized (NetworkErrorDataManager.class) {
                if (instance == null) {
                    instance = new NetworkErrorDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * Only the first call takes effect; its context, callback and file-cache flag stay for the
     * life of the singleton, and later calls are ignored.
     */
    synchronized void init(Context context, ReportCallback reportCallback, boolean fileCacheEnabled) {
        if (!initialized) {
            NetworkStatusManager.getInstance().init(context);
            this.uploadCallback = reportCallback;
            this.fileCacheEnabled = fileCacheEnabled;
            this.context = context;
            cacheStore = new NetFileCache(context, "neterrorcache", cacheListener);
            initialized = true;


        }
    }

    /**
     * Does nothing before init or with a null config. Otherwise it applies the enable flag and
     * cache limits, then makes sure the upload thread is running.
     */
    public synchronized void applyConfig(ModuleConfig moduleConfig) {

        if (!initialized) {
            return;
        }
        if (moduleConfig == null) {
            return;
        }
        enabled = moduleConfig.isEnable();

        Map<String, List<String>> configMaps = moduleConfig.getCustomSettings();
        if (configMaps != null && configMaps.size() > 0) {
            try {
                // Only the first value of each setting is read. A non-numeric value throws, and
                // the catch below also skips any setting after it.
                List<String> cacheCountList = configMaps.get("cacheCount");
                if (cacheCountList != null && cacheCountList.size() > 0) {
                    String cacheCountStr = cacheCountList.get(0);
                    if (!TextUtils.isEmpty(cacheCountStr)) {
                        if (maxCacheCount > 10) {
                            maxCacheCount = Integer.valueOf(cacheCountStr);
                        }
                    }
                }
                List<String> cacheTimeList = configMaps.get("cacheTime");
                if (cacheTimeList != null && cacheTimeList.size() > 0) {
                    String cacheTimeStr = cacheTimeList.get(0);
                    if (!TextUtils.isEmpty(cacheTimeStr)) {
                        if (maxCacheTime > 20 * 1000) {
                            maxCacheTime = Integer.valueOf(cacheTimeStr);
                        }
                    }
                }
                Logger2.info("NetworkErrorDataManager", "set from configure , cacheCount = " + maxCacheCount + "cacheTime = " + maxCacheTime);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An alive thread is reused, so repeated calls do not create extra threads; a thread quit
        // by stop() is replaced.
        if (uploadThread == null || !uploadThread.isAlive()) {
            uploadThread = new HandlerThread("net_error_upload");
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper());

        }
        // Set only after the handler exists, so recordResult finds a usable handler once started
        // is true.
        started = true;

    }

    public synchronized void stop() {
        if (!initialized) {
            return;
        }
        enabled = false;
        // quit() drops tasks still queued; counts already in errorCache stay in memory until a
        // later flush.
        if (this.uploadThread != null) {
            this.uploadThread.quit();
            this.uploadThread = null;
            this.uploadHandler = null;
        }
        started = false;
    }

    /**
     * Report payload that carries pre-serialized JSON and asks for full sampling.
     */
    public static class UploadModel extends UploadPayload {
        private String dataStr;


        @Override
        public boolean fullSampling() {
            return true;
        }

        UploadModel(String dataStr) {
            this.dataStr = dataStr;
        }


        @Override
        public String serialize() {
            return dataStr;
        }
    }

    /**
     * Cheap and non-blocking for callers; all filtering and counting happens in ErrorRecordTask on
     * the upload thread.
     */
    public void recordResult(String domain, String serviceId, boolean isSuccess, String errorString, String protocol, int ipType) {
        if (!started) {
            return;
        }
        // The volatile fields are copied to locals so a concurrent stop() that nulls them cannot
        // cause a null dereference between the check and the post.
        Handler handler = uploadHandler;
        HandlerThread thread = uploadThread;
        if (handler != null && thread != null && thread.isAlive()) {
            handler.post(new ErrorRecordTask(domain, serviceId, isSuccess, errorString, protocol, ipType));
        }
    }

    /**
     * Order-insensitive comparison: the sizes must match, and each test entry needs a reference
     * entry with the same domain, service, both counts and error types. Error types match by error
     * string and count, whatever their order.
     */
    private boolean isCacheEqual(List<NetworkErrorModel> testList, List<NetworkErrorModel> refencceList) {

        // Equal sizes plus every test entry being found means each reference entry is matched too,
        // provided the keys are unique in each list.
        if (testList.size() != refencceList.size()) {
            Logger2.logDeprecated("neterrorcache data not equal : list size not equal");
            return false;
        }
        for (NetworkErrorModel testModel : testList) {
            boolean isExist = false;
            for (NetworkErrorModel refenceModel : refencceList) {
                if (refenceModel.domain.equals(testModel.domain) &&
                        refenceModel.service.equals(testModel.service) && refenceModel.successNum == testModel.successNum
                        && refenceModel.errorNum == testModel.errorNum
                        && refenceModel.errorTypes.size() == testModel.errorTypes.size()) {
                    for (NetworkErrorModel.ErrorType refenceErrorType : refenceModel.errorTypes) {
                        boolean errorTypeEquals = false;
                        for (NetworkErrorModel.ErrorType testErrorType : testModel.errorTypes) {
                            if (testErrorType.num == refenceErrorType.num && testErrorType.error.equals(refenceErrorType.error)) {
                                errorTypeEquals = true;
                                break;
                            }
                        }
                        if (!errorTypeEquals) {
                            Logger2.logDeprecated("neterrorcache data not equal " + refenceErrorType.toString());
                            return false;
                        }
                    }
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                Logger2.logDeprecated("neterrorcache data not equal " + testModel.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Same aggregation as ErrorRecordTask, applied to verifyList without ipType, so verifyList
     * mirrors every counted record.
     */
    private void addToVerifyList(String domain, String serviceId, boolean isSuccess, String errorString, String protocol) {
        boolean isExist = false;
        for (NetworkErrorModel model : verifyList) {
            if (model.domain.equals(domain) && model.service.equals(serviceId)) {
                if (!isSuccess) {
                    model.errorNum++;

                    for (NetworkErrorModel.ErrorType errorType : model.errorTypes) {
                        if (errorType.error.equals(errorString)) {
                            isExist = true;
                            errorType.num++;
                            break;
                        }
                    }
                    if (!isExist) {
                        NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                        errorType.error = errorString;
                        errorType.num++;
                        model.errorTypes.add(errorType);
                    }
                } else {
                    model.successNum++;
                }
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            NetworkErrorModel model = new NetworkErrorModel();
            model.domain = domain;
            model.service = serviceId;
            model.protocol = protocol;
            if (isSuccess) {
                model.successNum++;
            } else {
                model.errorNum++;
                NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                errorType.error = errorString;
                errorType.num++;
                model.errorTypes.add(errorType);
            }
            verifyList.add(model);

        }
    }

    /**
     * One request outcome, captured on the caller's thread and applied to errorCache on the upload
     * thread, which keeps all errorCache writes on one thread.
     */
    class ErrorRecordTask implements Runnable {
        String domain;
        String serviceId;
        boolean isSuccess;
        String errorString;
        String protocol;
        int ipType;

        ErrorRecordTask(String domain, String serviceId, boolean isSuccess, String errorString, String protocol, int ipType) {
            this.domain = domain;
            this.serviceId = serviceId;
            this.isSuccess = isSuccess;
            this.errorString = errorString;
            this.protocol = protocol;
            this.ipType = ipType;
        }

        @Override
        public void run() {
            if (!enabled) {
                return;
            }
            if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(serviceId)) {
                return;
            }
            if (NetworkUtil.isTestEnvironment(domain)) {
                return;
            }

            // A failure is only counted when it has an error string, since error types are keyed
            // by that string.
            if (!isSuccess && TextUtils.isEmpty(errorString)) {  //失败请求没有错误信息则不上报
                return;
            }

            // Hosts given as IP addresses, or containing a colon such as a port, are skipped so
            // entries are keyed by host name only.
            if (NetworkUtil.isIpAddress(domain) || domain.contains(":")) {
                return;
            }

            Logger2.info("NetworkErrorDataManager", "host " + domain + " serviceId" + serviceId + " isSuccess " + isSuccess + " errorString " + errorString + " protocol " + protocol + " ipType " + ipType);
            boolean isExist = false;

            // Finds the entry for this (domain, service); isExist first tracks whether the error
            // type exists and then is set true for the entry itself.
            for (NetworkErrorModel model : errorCache) {
                if (model.domain.equals(domain) && model.service.equals(serviceId)) {
                    // ipType is sticky: once any record for the pair reports 1, the entry keeps 1.
                    if (ipType == 1) {
                        model.ipType = 1;
                    }
                    if (!isSuccess) {
                        model.errorNum++;

                        for (NetworkErrorModel.ErrorType errorType : model.errorTypes) {
                            if (errorType.error.equals(errorString)) {
                                isExist = true;
                                errorType.num++;
                                break;
                            }
                        }
                        if (!isExist) {
                            NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                            errorType.error = errorString;
                            errorType.num++;
                            model.errorTypes.add(errorType);
                        }
                    } else {
                        model.successNum++;
                    }
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                NetworkErrorModel model = new NetworkErrorModel();
                model.domain = domain;
                model.service = serviceId;
                model.protocol = protocol;
                model.ipType = ipType;
                if (isSuccess) {
                    model.successNum++;
                } else {
                    model.errorNum++;
                    NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                    errorType.error = errorString;
                    errorType.num++;
                    model.errorTypes.add(errorType);
                }
                errorCache.add(model);
            }
            if (fileCacheEnabled) {
                addToVerifyList(domain, serviceId, isSuccess, errorString, protocol);
            }
            // Marks the start of the reporting window with the first record after a reset.
            if (firstRecordTime == 0) {
                firstRecordTime = System.currentTimeMillis();
            }

            boolean shouldSave = false;
            if (errorCache.size() > 0) {
                long currentElapsedTime = SystemClock.elapsedRealtime();
                // Flushes when more than maxCacheTime ms have passed since the last flush, or when
                // there are more than maxCacheCount entries. With the defaults that is after 60000
                // ms, or on the 101st distinct pair.
                if (currentElapsedTime - lastUploadElapsed > maxCacheTime || errorCache.size() > maxCacheCount) {
                    shouldSave = true;
                }
            }


            if (shouldSave) {
                String dataStr;
                Gson gson = new Gson();
                // The baseline is reset before writing, so the next window starts now even if
                // saving fails.
                lastUploadElapsed = SystemClock.elapsedRealtime();
                NetDataModel model = new NetDataModel();
                // errorCache itself is serialized here; that must happen before errorCache.clear()
                // below.
                model.net_error_data = errorCache;
                model.timeStart = firstRecordTime;
                model.timeEnd = System.currentTimeMillis();
                model.version = NetworkUtil.getAppVersion(context);
                dataStr = gson.toJson(model);
                // With a file cache the batch goes through the merge callback above.
                // firstRecordTime is left set here, because send() stamps and resets it.
                if (cacheStore != null) {
                    cacheStore.save(dataStr);
                } else {
                    UploadModel uploadModel = new UploadModel(dataStr);
                    firstRecordTime = 0;
                    if (uploadCallback != null) {
                        uploadCallback.report("networkerror", "apm", "networkerror", uploadModel);
                    }
                }
                // Counts start again from zero; the file cache or the report now holds the flushed
                // totals.
                errorCache.clear();
            }

        }
    }
}
