/*
 * Buffers log builders and uploads them in gzip batches to the realtime endpoint, pacing uploads
 * by a minimum gap, server-sent delays and retry backoff. addLog hands each builder to a single
 * producer thread, which puts it on a bounded queue of 200 and calls scheduleUpload.
 * scheduleUpload either posts itself to the Handler until the gap has passed or runs
 * BatchFlushTask on a one-thread worker. That task drains the queue into pendingBatch, prefixes
 * global parameters, compresses and encodes the text, and sends it through uploadBatch, whose
 * response headers retune the gap, the delay and the logger switches. Failed batches and backlog
 * above 150 go to the local logger or are dropped, depending on the async-log switch, and are
 * reported as monitor events before a retry flush is posted.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.httpclient.HttpClientConfig;
import com.ximalaya.ting.httpclient.HttpExecutor;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

class AsyncLogUploader extends UploadController {

    /**
     * Source of global parameters, the server URL, the HTTP client and the upload-enabled switch.
     */
    private UploadEnvironment host;
    private Context context;

    /**
     * Holds logs between the producer thread and BatchFlushTask; with a capacity of 200, put
     * blocks the producer thread when the queue is full.
     */
    private BlockingQueue<PendingLog> logQueue;
    private ExecutorService singleExecutor;
    private ThreadPoolExecutor workerExecutor;
    /**
     * Minimum milliseconds between the last upload time (delayMillis) and the next flush. The
     * server can replace it through the x-xlog-async-gap header, and a value of 0 turns off both
     * the gap wait and rescheduleFlush.
     */
    private long asyncGapMs = 100;
    /**
     * Server-requested wait in seconds after the last upload; while it and delayMillis are both
     * positive, shouldUploadNow checks only this wait.
     */
    private int remoteDelaySeconds;
    /**
     * Entries of the batch being sent. BatchFlushTask fills it, and uploadBatch, recordResult and
     * markBatchSuccess read it on the worker thread; it is cleared after each attempt.
     */
    private ArrayList<PendingLog> pendingBatch = new ArrayList<>(50);

    private Handler handler;
    private String deviceInfo;
    /**
     * True while a delayed scheduleUpload is posted to the handler, so repeat calls return early;
     * cleared when that posting runs and after every BatchFlushTask.
     */
    private boolean scheduled = false;

    AsyncLogUploader(Context context, UploadEnvironment host, Handler handler) {
        this.host = host;
        this.deviceInfo = getRealtimeUrl();
        // The producer thread serializes enqueueing, so a full queue blocks this thread rather
        // than the caller of addLog.
        singleExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                return new Thread(runnable, "同步日志生产线程");
            }
        });

        initWorker();
        logQueue = new LinkedBlockingQueue<>(200);
        this.context = context;
        this.handler = handler;
    }

    public void addLog(XmLogger.Builder builder) {
        enqueueLog(builder);
    }

    private static class PendingLog {
        XmLogger.Builder builder;

        PendingLog(XmLogger.Builder builder) {
            this.builder = builder;
        }
    }

    private class EnqueueTask implements Runnable {
        PendingLog entry;

        EnqueueTask(PendingLog entry) {
            this.entry = entry;
        }

        @Override
        public void run() {
            try {
                // put waits for space in the 200-slot queue; a flush is started only when none is
                // already posted.
                logQueue.put(entry);
                if (scheduled == false) {
                    scheduleUpload();
                }
            } catch (InterruptedException e) {
                // If interrupted while waiting, the entry is written to the local logger instead
                // and reported with state 1 and the first line of the message.
                XmLogger.log(entry.builder);
                reportRealtimeUpload(entry.builder, "1", firstLine(e.getMessage()));
                e.printStackTrace();
            }
        }
    }

    private void enqueueLog(final XmLogger.Builder builder) {
        PendingLog entry = new PendingLog(builder);
        singleExecutor.execute(new EnqueueTask(entry));
    }

    /**
     * Emits an xlogMonitor/realtimeUpload event for one log, carrying the state code this class
     * passes, the log's type and subType, and its metaId. States are 0 on success, 1 on failure, 2
     * or 3 when the log goes to the local logger (3 while a server delay is active), and 5 when it
     * is dropped over the cache limit. A null builder, an empty type or a null message skips the
     * event.
     */
    private static void reportRealtimeUpload(XmLogger.Builder builder, String type, String message) {
        if (builder == null || TextUtils.isEmpty(type) || message == null) {
            return;
        }

        int metaId = 0;
        String logContent = builder.getLogContent();
        // metaId is read only when the content mentions it and parses as a JSON object; otherwise
        // it stays 0.
        if (logContent != null && logContent.contains("metaId")) {
            try {
                JSONObject jsonObject = new JSONObject(logContent);
                metaId = jsonObject.optInt("metaId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        XmLogger.Builder xlog = XmLogger.Builder.buildLog("xlogMonitor", "realtimeUpload")
                .putString("state", type)
                .putString("type", builder.getType())
                .putString("subType", builder.getSubType())
                .putInt("metaId", metaId)
                .putString("errorMsg", message);

        XmLogger.log(xlog);
    }

    /**
     * Keeps the text before the first newline; for example, "timeout\nat X" gives "timeout". Null
     * or empty input gives "", and "\n" alone splits into an empty array, so it is returned
     * unchanged.
     */
    private static String firstLine(String text) {
        if (TextUtils.isEmpty(text)) return "";
        if (text.contains("\n")) {
            String[] arr = text.split("\n");
            if (arr != null && arr.length > 0)
                text = arr[0];
        }

        return text;
    }

    /**
     * Synchronized because it is called from the producer thread, the handler and the worker
     * thread.
     */
    private synchronized void scheduleUpload() {
        if (scheduled)
            return;

        if (asyncGapMs > 0) {
            // A negative gap means asyncGapMs has not elapsed since delayMillis. For example,
            // delayMillis 10,000, a gap of 100 and now at 10,050 give -50, so the call reposts
            // itself 50 ms later. Without a handler it just returns and waits for the next
            // trigger.
            long gap = System.currentTimeMillis()
                    - (delayMillis + asyncGapMs);
            if (gap < 0) {
                if (handler != null) {
                    scheduled = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scheduled = false;
                            scheduleUpload();
                        }
                    }, Math.abs(gap));
                }
                return;
            }
        }

        // With no upload yet, the current time becomes the reference that the gap check and
        // canUpload measure from.
        if (delayMillis <= 0) {
            delayMillis = System.currentTimeMillis();
        }

        workerExecutor.execute(new BatchFlushTask());
    }

    private class BatchFlushTask implements Runnable {
        @Override
        public void run() {
            try {
                // An empty queue ends the run; the finally block still clears scheduled.
                if (logQueue.size() <= 0) {
                    return;
                }

                // When uploading is not yet allowed, the queue is trimmed to 150 so new logs keep
                // room below the capacity of 200, and then a retry flush is posted.
                if (!shouldUploadNow()) {
                    if (logQueue.size() > 150) {
                        // With async logging off, the excess entries are dropped and reported with
                        // state 5. Otherwise they go to the local logger and are reported with
                        // state 3 if a server delay is active, else state 2.
                        if (!XmLogger.Control.isEnableAsyncLog()) {
                            while (logQueue.size() > 150) {
                                PendingLog entry = logQueue.take();
                                reportRealtimeUpload(entry.builder, "5", "more than max cache");
                            }
                            return;
                        }

                        while (logQueue.size() > 150) {
                            PendingLog entry = logQueue.take();
                            XmLogger.log(entry.builder);
                            if (delayMillis > 0 && remoteDelaySeconds > 0) {
                                reportRealtimeUpload(entry.builder, "3", "delay log");
                            } else {
                                reportRealtimeUpload(entry.builder, "2", "delay log");
                            }
                        }
                    }
                    rescheduleFlush();
                    return;
                }

                // Drains until the queue is empty or the text reaches 50 * 1024 * 1024 =
                // 52,428,800 characters. The check runs before each append, so the last log can
                // pass the limit. Each log ends with a newline so lines stay separate.
                pendingBatch.clear();
                StringBuilder datas = new StringBuilder();
                while (logQueue.size() > 0 && datas.length() < 50 * 1024 * 1024) {
                    PendingLog entry = logQueue.take();
                    pendingBatch.add(entry);
                    String logStr = entry.builder.buildLogStr();
                    datas.append(logStr);
                    if (!logStr.endsWith("\n")) {
                        datas.append("\n");
                    }
                }

                if (datas.length() > 0) {
                    // A failing getGlobal is only printed; the batch is then sent without the
                    // global prefix and with a size of 0.
                    Global global = null;
                    try {
                        global = host.getGlobal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String globalStr = null;
                    int globalSize = 0;
                    if (global != null) {
                        globalStr = XlogUtils.globalToJson(global);
                        try {
                            globalSize = globalStr.getBytes("UTF-8").length;
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }

                    String content;
                    if (globalStr != null) {
                        content = globalStr + datas.toString();
                    } else {
                        content = datas.toString();
                    }
                    XlogUploader.UploadRecord uploadRecord = null;
                    // The plain text is kept for XlogUploader only when it is enabled.
                    if (XlogUploader.getInstance().isEnabled()) {
                        uploadRecord = new XlogUploader.UploadRecord();
                        uploadRecord.body = content;
                    }
                    // The global JSON's UTF-8 byte length goes in as a short beside the combined
                    // text; a null result from gzipWithHeader skips the upload.
                    byte[] data = XlogUtils.gzipWithHeader(content, (short) globalSize, "UTF-8");
                    if (data != null) {
                        data = GlobalParamEncoder.encode(data, host.getServerUrl());
                        uploadBatch(data, uploadRecord);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Always clears scheduled, even after exceptions, so a later scheduleUpload can
                // run.
                scheduled = false;
            }
        }
    }

    /**
     * Points the shared HttpExecutor at the host's OkHttpClient, or at the default config built
     * from the context when there is no host or client. It runs before each request because the
     * executor is a single shared instance.
     */
    private void applyHttpConfig() {
        OkHttpClient client = host != null ? host.getHttpClient() : null;
        if (client == null) {
            HttpExecutor.getInstance().setConfig(HttpClientConfig.getInstance(context));
        } else {
            HttpClientConfig config = new HttpClientConfig.Builder(context).setOkHttpClient(client).build();
            HttpExecutor.getInstance().setConfig(config);
        }
    }

    /**
     * Sends one encoded batch, applies the control headers of the response, and records success or
     * failure for the entries in pendingBatch. It then sets delayMillis to now, so the next gap is
     * measured from this attempt.
     */
    private void uploadBatch(byte[] body, XlogUploader.UploadRecord uploadRecord) {
        int code;
        Response response = null;
        String result;
        Map<String, String> respHeaders;
        try {
            applyHttpConfig();
            resetUploadTime();
            response = HttpExecutor.getInstance()
                    .newRequest(getRealtimeUrl())
                    .addBytes("log", null, body)
                    .execute();

            String delayString;
            // An empty or absent header clears the server delay; an unparsable one keeps the
            // previous value.
            delayString = response.header("x-xlog-r-delay", null);
            if (TextUtils.isEmpty(delayString)) {
                remoteDelaySeconds = 0;
            } else {
                try {
                    remoteDelaySeconds = Integer.parseInt(delayString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A comma list of types passed to XmLogger as sync close types; for example, "a,b"
            // gives [a, b].
            String closeTypes = response.header("x-xlog-m-b", null);
            if (closeTypes != null) {
                List<String> cTypes = Arrays.asList(closeTypes.split(","));
                if (cTypes.size() > 0) {
                    XmLogger.Control.setSyncCloseTypes(cTypes);
                }
            }

            // A non-negative integer replaces asyncGapMs; negative or unparsable values keep the
            // current gap.
            delayString = response.header("x-xlog-async-gap", null);
            if (delayString != null) {
                try {
                    int second = Integer.parseInt(delayString);
                    if (second >= 0) {
                        this.asyncGapMs = second;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Only the exact text "true" turns on the not-send flag. Any other present value turns
            // it off, and an absent header leaves it unchanged.
            delayString = response.header("x-xlog-send", null);
            if (delayString != null) {
                if ("true".equals(delayString)) {
                    XmLogger.Control.setSyncLogNotSend(true);
                } else {
                    XmLogger.Control.setSyncLogNotSend(false);
                }
            }

            code = response.code();
            respHeaders = null;
            if (XlogUploader.getInstance().isEnabled()) {
                respHeaders = XlogUploader.headersToMap(response.headers());
            }

            result = null;
            // HTTP success alone is not enough: the JSON body must have ret 0 to reset retryCount
            // and report success, and any other ret counts as a failure.
            if (response != null && response.isSuccessful()) {
                result = response.body().string();
                JSONObject jsonObj = new JSONObject(result);
                if (jsonObj.getInt("ret") == 0) {
                    this.retryCount = 0;
                    markBatchSuccess();
                } else {
                    recordResult("1", "response success ret : " + jsonObj.getInt("ret"));
                }
            } else if (response != null) {
                recordResult("1", "response code : " + response.code());
            }

            // delayMillis marks this attempt even after a failure, so the gap and the backoff
            // count from here; leftover logs trigger another scheduleUpload.
            pendingBatch.clear();
            delayMillis = System.currentTimeMillis();
            if (logQueue.size() > 0) {
                scheduleUpload();
            }

            if (uploadRecord != null) {
                uploadRecord.realtime = true;
                uploadRecord.url = getRealtimeUrl();
                uploadRecord.statusCode = code;
                uploadRecord.response = result;
                uploadRecord.setHeaders(respHeaders);
                XlogUploader.getInstance().upload(uploadRecord);
            }
        } catch (IOException e) {
            // An exception before the batch is cleared leaves pendingBatch filled, so recordResult
            // logs and reports every entry; the finally block clears it in any case.
            recordResult("1", firstLine(e.getMessage()));
        } catch (Exception e) {
            recordResult("1", firstLine(e.getMessage()));
        } finally {
            if (pendingBatch.size() > 0) {
                pendingBatch.clear();
            }
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Handles a failed attempt. With async logging on, each batch entry is written to the local
     * logger and reported with the given state. retryCount then grows, which feeds the
     * scheduleNextUpload backoff, and a retry flush is posted.
     */
    private void recordResult(String state, String message) {
        if (XmLogger.Control.isEnableAsyncLog()
                && pendingBatch.size() > 0) {
            for (PendingLog pl : pendingBatch) {
                XmLogger.log(pl.builder);
                reportRealtimeUpload(pl.builder, state, message);
            }
        }
        retryCount++;
        rescheduleFlush();
    }

    private void markBatchSuccess() {
        if (pendingBatch.size() > 0) {
            for (PendingLog pl : pendingBatch) {
                reportRealtimeUpload(pl.builder, "0", "success");
            }
        }
    }

    /**
     * One worker thread with an unbounded task queue, so flushes run one at a time in order; the
     * core timeout lets the thread end after 2 idle seconds.
     */
    private void initWorker() {
        workerExecutor =
                new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new ThreadFactory() {
                            @Override
                            public Thread newThread(Runnable runnable) {
                                return new Thread(runnable, "xmlog 同步线程");
                            }
                        });
        workerExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Removing the earlier posting first keeps at most one flushTask pending; with the default gap
     * of 100, the retry runs 3,100 ms later.
     */
    private void rescheduleFlush() {
        if (handler != null && asyncGapMs > 0 && logQueue.size() > 0) {
            handler.removeCallbacks(flushTask);
            handler.postDelayed(flushTask, asyncGapMs + 3000);
        }
    }

    Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            scheduleUpload();
        }
    };

    /**
     * Requests an upload now, still subject to the gap check and shouldUploadNow.
     */
    void flush() {
        scheduleUpload();
    }

    /**
     * Checks the environment: a host must exist and allow uploading, and a network must be
     * available.
     */
    boolean canUpload2() {
        return host != null
                && host.isUploadEnabled()
                && XlogUtils.isNetworkAvailable(context);
    }

    /**
     * With a server delay in force, only that timer decides, and host and network are not checked.
     * For example, a last upload at 1,000,000 ms and a 30 s delay allow uploads from 1,030,000 ms.
     * Otherwise both the backoff timer and the environment must allow it.
     */
    private boolean shouldUploadNow() {
        boolean val = true;
        if (delayMillis > 0 && remoteDelaySeconds > 0) {
            return delayMillis + (remoteDelaySeconds * 1000)
                    - System.currentTimeMillis() <= 0;
        } else {
            //canUpload  只判断是否超过定时延迟
            // canUpload2 判断是否具备上报环境
            if (canUpload() == false
                    || canUpload2() == false) {
                val = false;
            }

            return val;
        }
    }

    /**
     * nextUploadTime is an offset added to delayMillis, and it is recomputed from retryCount only
     * when not positive. For example, retryCount 0 gives 0, so upload is allowed as soon as
     * delayMillis is reached.
     */
    @Override
    protected boolean canUpload() {
        if (nextUploadTime <= 0) {
            scheduleNextUpload();
        }

        return System.currentTimeMillis() >= nextUploadTime + delayMillis;
    }

    @Override
    protected void scheduleNextUpload() {
        // Backoff by retry count: 1 gives 20 s, 2 gives 40 s, and 3 or more gives 80 s, each plus
        // a random part. For example, retryCount 1 with a random value of 5,000 gives 25,000 ms
        // after delayMillis.
        if (retryCount == 0) {
            nextUploadTime = 0;
        } else if (retryCount == 1) {
            nextUploadTime = 20000 + randomDelay();
        } else if (retryCount == 2) {
            nextUploadTime = 40000 + randomDelay();
        } else if (retryCount >= 3) {
            nextUploadTime = 80000 + randomDelay();
        }
    }

    /**
     * nextInt(60000) yields 0 to 59,999, and the modulo maps 59,999 to 0, so the result lies
     * between 0 and 59,998 ms.
     */
    @Override
    protected long randomDelay() {
        Random random = new Random(System.currentTimeMillis());
        long val = random.nextInt(60000) % 59999;
        return val;
    }
}
