/*
 * Sends single debug logs to a checkout endpoint while single-log debug mode is on. uploadRawLog
 * parses a "&&"-separated string into a LogEntry. A cached-pool task puts that entry on a queue of
 * 150 and starts SyncRunnable on a lazily built one-thread executor, which attaches the global
 * common JSON and posts each entry. setDebug switches the mode through XmLogger and, when
 * enabling, asks the server for the device config, whose type and subType pairs are handed back to
 * XmLogger. The constructor stores itself in a static field so setDebug can reach the last created
 * uploader.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.httpclient.AbstractHttpHandler;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpExecutor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SyncLogUploader extends UploadController {
    private UploadEnvironment host;
    private Context context;
    /**
     * Read when the device config response arrives, so a config that returns after debug was
     * turned off is not applied.
     */
    protected static boolean debug;

    private BlockingQueue<LogEntry> logQueue;
    private ExecutorService cachedExecutor;
    private ThreadPoolExecutor syncExecutor;

    /**
     * The last constructed uploader, used by the static setDebug; null until one is built.
     */
    private static SyncLogUploader instance;

    /**
     * One parsed log. head keeps the plain fields rejoined with "&&", extras holds the "c=" JSON
     * as a map, and logStr holds the text that sendLog parses as a JSON object.
     */
    private class LogEntry {
        public String type, subType;
        Map<String, Object> extras;
        public StringBuilder head;
        public String logStr;

        public LogEntry(String type, String subType, StringBuilder head, Map<String, Object> extras, String logStr) {

            this.type = type;
            this.subType = subType;
            this.head = head;
            this.logStr = logStr;
            this.extras = extras;
        }
    }

    public SyncLogUploader(Context context, UploadEnvironment host) {
        this.host = host;
        this.context = context;
        cachedExecutor = Executors.newCachedThreadPool();
        // Capacity 150; a full queue blocks the pool thread doing the put, not the caller.
        logQueue = new LinkedBlockingQueue<>(150);
        instance = this;
    }

    /**
     * Turning debug on while an instance exists also starts a device config request; failures
     * while setting up that request are only printed.
     */
    public static void setDebug(boolean debug) {
        SyncLogUploader.debug = debug;
        XmLogger.Control.setIfDebugSingleLog(debug, null, null);
        if (debug && instance != null) {
            try {
                instance.pullDeviceConfig();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadRawLog(String type, String subType, String logContent) {
        parseAndEnqueue(logContent);
    }

    /**
     * Adds type and subType as query parameters; for example, "play" and "start" give
     * "...?type=play&subType=start".
     */
    public String buildCheckoutUrl(String type, String subType) {
        String url = "http://mermaid.test.example/collector/api/checkout/v1";
        return url + "?type=" + type + "&subType=" + subType;
    }

    /**
     * For example, "type=a&&subType=b&&logStr={...}" gives head "type=a&&subType=b&&", type a,
     * subType b and the logStr text. Input with fewer than two parts is ignored. Any exception,
     * such as one from a null input or bad "c=" JSON, drops the log without sending it.
     */
    private void parseAndEnqueue(String logContent) {
        try {
            String[] items = logContent.split("&&");
            if (items.length <= 1) {
                return;
            }

            StringBuilder head = new StringBuilder(4 * 4);
            Map<String, Object> extras = null;
            String logStr = null;
            String type = null, subType = null;
            for (int i = 0; i < items.length; ++i) {
                String item = items[i];
                if (item == null) {
                    continue;
                }
                // The logStr prefix matches in any letter case, and its 7 characters are cut off.
                if (item.toLowerCase().startsWith("logStr=".toLowerCase())) {
                    logStr = item.substring(7);
                } else if (item.startsWith("c=")) {
                    String content = item.substring(2);
                    JSONObject jsonObj = new JSONObject(content);
                    extras = new HashMap<>(4);
                    Iterator<String> keys = jsonObj.keys();
                    while (keys != null && keys.hasNext()) {
                        String key = keys.next();
                        Object valueObj = jsonObj.get(key);
                        if (valueObj == null) {
                            valueObj = "";
                        }
                        extras.put(key, valueObj);
                    }
                } else {
                    head.append(item);
                    head.append("&&");
                    // Only the first type= and subType= values are kept, but every plain item is
                    // added to head.
                    if (item.startsWith("type=") && type == null) {
                        type = item.substring(5);
                    } else if (item.startsWith("subType=") && subType == null) {
                        subType = item.substring(8);
                    }
                }
            }

            // param is always a new map, empty when there were no extras, so sendLog sees an empty
            // map rather than null.
            Map<String, Object> param = new HashMap<>();
            if (extras != null && extras.size() > 0) {
                param.putAll(extras);
            }

            enqueue(new LogEntry(type, subType, head, param, logStr));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the cached pool, so the put and the trigger never block the caller.
     */
    private class QueuePutTask implements Callable {
        private BlockingQueue<LogEntry> queue;
        private LogEntry record;

        @Override
        public Object call() throws Exception {
            return putAndTrigger();
        }

        public QueuePutTask(BlockingQueue<LogEntry> queue, LogEntry record) {
            this.queue = queue;
            this.record = record;
        }

        /**
         * The loop runs only while single-log debug is on. If it is off, the record is discarded;
         * if on, the loop retries until put succeeds and then starts a drain. An interrupt sets
         * the thread's flag again before the loop repeats.
         */
        public Void putAndTrigger() {
            while (XmLogger.Control.isSingleLogDebug()) {
                try {
                    queue.put(record);
                    runSyncTask();
                    break;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Once sync logging is found off, the pool is shut down. Because isShutdown then stays true,
     * every later entry is refused even if sync logging is turned on again.
     */
    private void enqueue(LogEntry entry) {
        if (XmLogger.Control.isEnableSyncLog() && !cachedExecutor.isShutdown()) {
            cachedExecutor.submit(new QueuePutTask(logQueue, entry));
        } else {
            cachedExecutor.shutdown();
        }
    }

    /**
     * Double-checked creation of one executor with at most one thread and an unbounded task queue,
     * so drains never overlap. Each put queues another SyncRunnable, and the extra ones find the
     * queue empty and end at once.
     */
    private void runSyncTask() {
        if (syncExecutor == null) {
            synchronized (this) {
                if (syncExecutor == null) {
                    syncExecutor = new ThreadPoolExecutor(0, 1,
                            0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable runnable) {
                                    return new Thread(runnable, "xmlog 同步线程");
                                }
                            }
                    );
                }
            }
        }

        syncExecutor.execute(new SyncRunnable());
    }

    private class SyncRunnable implements Runnable {

        @Override
        public void run() {
            // Drains until the queue is empty. An entry whose getGlobal call fails is dropped, and
            // the check calls run before the common JSON is built for each entry.
            while (logQueue.size() > 0) {
                try {
                    LogEntry entry = logQueue.take();
                    Global global = null;
                    try {
                        global = host.getGlobal();
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    // If getGlobal threw, the entry was skipped above, so global is set here.
                    global.checkAppId();
                    global.checkDeviceId();
                    global.checkVersion();
                    global.checkChannel();
                    String common = global.createJsonStr();
                    sendLog(entry, common);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void configureHttpClient() {
        OkHttpClient client = host != null ? host.getHttpClient() : null;
        if (client == null) {
            HttpExecutor.getInstance().setConfig(HttpClientConfig.getInstance(context));
        } else {
            HttpClientConfig config = new HttpClientConfig.Builder(context).setOkHttpClient(client).build();
            HttpExecutor.getInstance().setConfig(config);
        }
    }

    /**
     * Builds a JSON object of head, common and logStr, appending the extras to the entry's head as
     * "c=" plus their JSON. A logStr that is null or not a JSON object throws, and the entry is
     * not sent; all errors are only printed.
     */
    private void sendLog(LogEntry entry, String common) {
        try {
            configureHttpClient();
            JSONObject jsonObject = new JSONObject();
            if (entry.extras != null && entry.extras.size() > 0) {
                JSONObject jsonObj = new JSONObject(entry.extras);
                entry.head.append("c=").append(jsonObj.toString());
            }

            jsonObject.put("head", entry.head.toString());
            jsonObject.put("common", new JSONObject(common));
            jsonObject.put("logStr", new JSONObject(entry.logStr));

            String bodyString = jsonObject.toString();
            // The serialized object is passed to the request through cacheTag.
            Response response = HttpExecutor.getInstance()
                    .newRequest(buildCheckoutUrl(entry.type, entry.subType))
                    .cacheTag(bodyString).
                    execute();
            int statusCode = response.code();
            Map<String, String> headers = null;
            if (XlogUploader.getInstance().isEnabled()) {
                headers = XlogUploader.headersToMap(response.headers());
            }

            String result = null;
            // Success is judged by HTTP status only; the body is logged but not parsed.
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
                Log.i("debugLog", "上报成功" + result);
            } else {
                Log.e("debugLog", "上报失败！");
            }

            // realtime false marks this record as coming from the debug path rather than from
            // batch uploads.
            if (XlogUploader.getInstance().isEnabled()) {
                XlogUploader.UploadRecord record = new XlogUploader.UploadRecord();
                record.realtime = false;
                record.body = jsonObject.toString();
                record.url = buildCheckoutUrl(entry.type, entry.subType);
                record.statusCode = statusCode;
                record.response = result;
                record.setHeaders(headers);
                XlogUploader.getInstance().upload(record);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts appId, deviceId and os to the device config endpoint. It throws back to setDebug when
     * getGlobal throws or returns null; request errors and non-string results are ignored.
     */
    private void pullDeviceConfig() throws Exception {
        if (host == null) {
            return;
        }
        configureHttpClient();

        Map<String, Object> param = new HashMap<>(3);
        Global global = host.getGlobal();
        param.put("appId", global.getAppId());
        param.put("deviceId", global.getDeviceId());
        param.put("os", "android");
        HttpExecutor.getInstance()
                .newRequest("http://cms.example/mermaid-data-manager/api-public/deviceConfig").
                params(param)
                .post(new AbstractHttpHandler() {
                    @Override
                    protected void handleResult(int respCode, Object respContent) {

                    }

                    @Override
                    protected void handleSuccess(int respCode, Object respContent) {
                        if (!(respContent instanceof String)) {
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject((String) respContent);
                            JSONArray items = jsonObject.optJSONArray("data");
                            // Builds one "type&subType," pair per item, with "*" for a missing or
                            // empty field; for example, [{type:a},{type:b,subType:c}] gives
                            // "a&*,b&c,".
                            if (items != null && items.length() > 0) {
                                StringBuilder builder = new StringBuilder(items.length() * 4 + 1);
                                JSONObject item;
                                for (int i = 0; i < items.length(); ++i) {
                                    item = (JSONObject) items.get(i);
                                    String type = item.optString("type");
                                    if ("".equals(type)) {
                                        type = "*";
                                    }

                                    String subType = item.optString("subType");
                                    if ("".equals(subType)) {
                                        subType = "*";
                                    }
                                    builder.append(type).append("&");
                                    builder.append(subType).append(",");
                                }

                                if (SyncLogUploader.debug) {
                                    XmLogger.Control.setIfDebugSingleLog(true, builder.toString(), null);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    protected void handleError(Exception e) {

                    }
                });
    }

}
