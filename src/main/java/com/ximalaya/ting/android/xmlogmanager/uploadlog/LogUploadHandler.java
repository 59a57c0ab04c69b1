/*
 * Sends finished log files to the upload server as multipart POSTs and adjusts its own upload
 * pacing from what the server replies. All upload work runs on one HandlerThread. Static triggers,
 * uploadFileList, the app-to-background listener and a self-rearming timer all post messages to
 * UploadMessageHandler, which flushes the logger and calls uploadFiles. uploadFiles builds a batch
 * limited by file count and bytes, adds encoded global params and a pending-bytes count, then
 * reads response headers. These headers set nextDelaySeconds, the timer period, biIntervalMs and
 * write switches. Files the server names as received are deleted, and the rest are sent in a
 * recursive follow-up batch.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.manager.FileUtil;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmutil.Logger2;
import com.ximalaya.ting.android.xmutil.lifecycle.AppStateListener;
import com.ximalaya.ting.android.xmutil.lifecycle.XmAppHelper;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class LogUploadHandler extends UploadController implements IUploadHandler {
    /**
     * The constructor prefixes this with the package name and passes the result as the permission
     * a broadcaster must hold to reach the receiver.
     */
    public static String uploadAction = ".xmlog.XMLOGUPLOAD";

    /**
     * Collects real-time log entries from uploadSyncLog, is flushed whenever the app goes to
     * background, and shares this class's upload handler.
     */
    private final AsyncLogUploader syncLogUploader;
    /**
     * Receives the raw event entries passed to onDebugLog.
     */
    private final SyncLogUploader debugLogWriter;

    static private String logTag = "LogUploadHandler";
    //单次上报最大文件数
    static private int maxIndex = 10;
    /**
     * Set by every constructor, so triggerUpload always reaches the most recently built handler
     * and does nothing before the first one exists.
     */
    static private LogUploadHandler instance;
    //单次上报最大bytes
    static private int maxBatchBytes = 64 * 880;
    /**
     * When set, it gets the whole pending list before each batch is built, including the follow-up
     * batches of the recursive call.
     */
    static private UploadFileListener uploadListener;

    private static String uploadDirName = "xmlog_upload";
    /**
     * Resolved once here, while each request calls getUploadUrl() again when it is built.
     */
    private String uploadUrl;
    private UploadMessageHandler handler;

    private Context context;
    private UploadEnvironment config;
    //日志文件路径
    private String cacheDir;
    private String fileDir;
    /**
     * flushAndUpload lists this directory for the files to send.
     */
    private String tmpDir;
    private String uploadDir;
    private String processName;
    //服务器下发字段：上报日志文件时间间隔，单位s
    private int nextDelaySeconds = 0;
    /**
     * Minimum gap for background-triggered uploads, set from the xlog.bi header in seconds and
     * never below 15000.
     */
    private int biIntervalMs = 15000;
    /**
     * Time the last background upload was posted, not when it finished; checked by
     * isTimeIntervalPassed.
     */
    private long lastUploadTime = 0;

    /**
     * Current period of the repeating timer; 0 until the first scheduleUpload, then at least
     * 15000.
     */
    private int timerIntervalMs = 0;

    private boolean enabled = false;

    /**
     * The handler thread and handler must exist before AsyncLogUploader, which takes the handler,
     * and before scheduleUpload, which posts to it.
     */
    public LogUploadHandler(Context appContext, UploadEnvironment config) {
        this.config = config;
        context = appContext;
        processName = Util.getProcessName(context);
        uploadUrl = getUploadUrl();
        String filesDir = getFilesDirPath(context);
        // The directories are keyed by process name, so each process of the app writes and uploads
        // its own logs.
        cacheDir = filesDir + "/xlog_" + processName;
        fileDir = filesDir + "/xloggo/xlog_" + processName;
        tmpDir = filesDir + "/xloggo/tmp_xlog_" + processName;

        uploadAction = appContext.getPackageName() + uploadAction;
        HandlerThread handlerThread = new HandlerThread("XmLog_upload_thread");
        handlerThread.setPriority(Thread.MAX_PRIORITY);
        handlerThread.start();
        handler = new UploadMessageHandler(handlerThread.getLooper());
        syncLogUploader = new AsyncLogUploader(appContext
                , config, handler);
        debugLogWriter = new SyncLogUploader(appContext, config);
        XlogUtils.initDebuggable(context);
        UploadReceiver receiver = new UploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ximalaya.ting.android.XMLog");

        // Only senders holding the uploadAction permission can deliver the action to this
        // receiver.
        appContext.registerReceiver(receiver, filter, uploadAction, null);
        setInstance();
        // The first timed flush-and-upload runs 25 s after construction; later periods come from
        // server headers.
        scheduleUpload(25000);
        registerEventListener();
    }

    private void registerEventListener() {
        XmAppHelper.addAppStateListener(new AppStateListener() {
            @Override
            public void onForeground(Intent intent) {
            }

            @Override
            public void onBackground(Intent intent) {
                Logger2.error("logUpload", "lh--" + biIntervalMs + " " + delayMillis);
                if (syncLogUploader != null) {
                    syncLogUploader.flush();
                }
                if (isTimeIntervalPassed()) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(Constants.MSG_ID_PUSH_BACKGROUND_BI));
                    }
                    lastUploadTime = System.currentTimeMillis();
                }
            }
        });
    }

    private void setInstance() {
        instance = this;
    }

    @Override
    public String getCacheDir() {
        return cacheDir;
    }

    @Override
    public String getFileDir() {
        return fileDir;
    }

    @Override
    public String getUploadDir() {
        return uploadDir;
    }

    //获取是否可以上传文件
    @Override
    public boolean canUpdate() {
        // All four must hold; isUploadAllowed adds the server delay and the 15 s minimum gap on
        // top of canUpload.
        return config != null && config.isUploadEnabled() && isUploadAllowed()
                && XlogUtils.isNetworkAvailable(context);
    }

    @Override
    public boolean canUploadSyncLog() {
        return syncLogUploader != null && syncLogUploader.canUpload2();
    }

    //获取应用内部文件目录
    private static String getFilesDirPath(Context context) {
        File filesDir = context.getFilesDir();
        return filesDir.getPath();
    }

    static void triggerUpload() {
        if (instance != null) {
            instance.requestUpload();
        }
    }

    /**
     * The throttle is checked on the caller's thread before posting; flushAndUpload checks it
     * again through canUpdate on the upload thread.
     */
    private void requestUpload() {
        if (!isUploadAllowed()) {
            // don't need flush
            return;
        }
        if (handler == null) {
            return;
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(Constants.MSG_ID_FLUSH_AND_UPLOAD);
            handler.sendMessage(msg);
        }
    }

    @Override
    public synchronized void uploadFileList(List<File> list) {
        if (list == null
                || list.size() <= 0)
            return;

        if (config == null) {
            return;
        }

        if (handler == null) {
            Log.e(logTag, "初始化未完成或者初始化错误，请检查初始化流程");
            return;
        }

        handler.sendMessage(handler.obtainMessage(Constants.MSG_ID_PUSH_FILE, list));
    }

    @Override
    public void uploadSyncLog(XmLogger.Builder builder) {
        if (syncLogUploader != null) {
            syncLogUploader.addLog(builder);
        }
    }

    @Override
    public void onDebugLog(String event, String content, String md5) {
        if (debugLogWriter != null) {
            debugLogWriter.uploadRawLog(event, content, md5);
        }
    }

    @Override
    public String getGlobalParams() {
        // Returns null when canUpload is false, when there is no Global, or when reading or
        // serializing it throws.
        if (canUpload()) {
            Global global;
            try {
                global = config.getGlobal();

                if (global != null)
                    return new Gson().toJson(global);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Starting from the configured client via newBuilder keeps its other settings and only
     * replaces timeouts: 30 s connect, 60 s write, 20 s read.
     */
    private OkHttpClient createHttpClient() {
        OkHttpClient httpClient = null;
        if (config != null) {
            httpClient = config.getHttpClient();
        }
        return httpClient != null
                ? httpClient.newBuilder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build()
                : new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS).build();
    }

    /**
     * 0 cancels the pending timer and leaves timerIntervalMs unchanged; any other value replaces
     * the pending timer, and values under 15000 become 15000, e.g. 5000 → 15000 ms.
     */
    private void scheduleUpload(int delayMs) {
        if (delayMs == 0) {
            handler.removeMessages(Constants.MSG_ID_TIMER_FLUSH_AND_UPLOAD);
            return;
        }

        handler.removeMessages(Constants.MSG_ID_TIMER_FLUSH_AND_UPLOAD);
        if (delayMs < 15000) {
            timerIntervalMs = 15000;
        } else if (delayMs != timerIntervalMs) {
            timerIntervalMs = delayMs;
        }
        if (timerIntervalMs >= 15000) {
            handler.sendMessageDelayed(handler.obtainMessage(Constants.MSG_ID_TIMER_FLUSH_AND_UPLOAD), timerIntervalMs);
        }
    }

    /**
     * Makes the logger write out buffered content first, then uploads every file in tmpDir
     * starting at index 0.
     */
    private void flushAndUpload() throws Exception {
        if (canUpdate()) {
            XmLogger.manualFlushFile();

            List<File> fileList = FileUtil.getAllFile(tmpDir);
            if (fileList != null && fileList.size() > 0) {
                uploadFiles(fileList, 0);
            }
        }
    }

    /**
     * Example: last request at delayMillis = 1,000,000 with nextDelaySeconds = 30 is blocked until
     * now ≥ 1,030,000, then the delay is reset to 0; independently any time before delayMillis +
     * 15000 is blocked; delayMillis 0 imposes neither limit.
     */
    private boolean isUploadAllowed() {
        //判断服务器下发的下次上传时间间隔是否满足
        boolean timeLimit = true;

        //这个逻辑是，当下次上传的时间在有效期内，就不予上报，如果下次上传时间已经过有效期，就置0不再限制
        long now = System.currentTimeMillis();
        if (nextDelaySeconds > 0 && delayMillis > 0) {
            if (delayMillis + nextDelaySeconds * 1000 <= now) {
                timeLimit = true;
                nextDelaySeconds = 0;
            } else {
                timeLimit = false;
            }
        }

        //设置至少间隔15秒进行上报
        boolean timeLimit2 = true;
        long deltaTime = delayMillis + 15 * 1000;
        if (delayMillis > 0 && (now - deltaTime) < 0) {
            timeLimit2 = false;
        }

        return canUpload() && timeLimit && timeLimit2;
    }

    /**
     * Example with biIntervalMs 15000: a request sent 10 s ago gives false even if the last
     * background post was long ago; both gaps must be at least 15 s.
     */
    private boolean isTimeIntervalPassed() {
        boolean limit = false;
        if (biIntervalMs > 0) {
            long now = System.currentTimeMillis();
            if ((now - (delayMillis + biIntervalMs)) >= 0
                    && (now - (lastUploadTime + biIntervalMs)) >= 0) {
                limit = true;
            }
        }

        return limit;
    }

    //如果文件一次传不完，则递归继续上传
    //可能导致递归栈溢出，需要用迭代
    private void uploadFiles(List<File> list, int i) throws Exception {
        if (XmLogger.Control.isNotSend())
            return;

        if (uploadListener != null) {
            uploadListener.onBeforeUpload(list);
        }

        MediaType mediaType = MediaType.parse("application/octet-stream");
        MultipartBody.Builder requestBuilder = new MultipartBody.Builder();
        requestBuilder.setType(MultipartBody.FORM);

        StringBuilder builder = XlogUploader.getInstance().isEnabled()
                ? new StringBuilder()
                : null;

        int index = i;
        int currentIndex = 0;
        //本次发送字节数
        long sendBytes = 0;
        //文件总字节数
        long totalBytes = 0;
        // The loop runs over every remaining file even after the batch is full, so totalBytes
        // covers all of them for the pending field.
        for (; i < list.size(); i++) {
            File f = list.get(i);

            if (!f.exists() || !f.isFile())
                continue;

            totalBytes += f.length();
            // Once maxIndex files are in the batch, later files only add to totalBytes.
            if (currentIndex < maxIndex) {
                //检查超过160k的文件，直接删除
                if (f.length() > 160 * 1024) {
                    // Files over 160 * 1024 = 163840 bytes are deleted without being sent.
                    f.delete();
                    continue;
                }
                //检查单次上报最大bytes
                if (sendBytes + f.length() >= maxBatchBytes
                        && currentIndex >= 1)
                    continue;
                // Example with the 56320 limit: two 30000-byte files give 60000 ≥ 56320, so the
                // second is skipped and stays on disk.
                RequestBody fileBody = RequestBody
                        .create(mediaType, f);
                requestBuilder.addFormDataPart("file", f.getName(), fileBody);

                // Per-file info is gathered only when XlogUploader is enabled, for the diagnostic
                // record sent after the request.
                if (builder != null) {
                    if (XlogManager.getInstance().getConfig() != null && XlogManager.getInstance().getConfig().getFileInfoProvider() != null) {
                        String result = XlogManager.getInstance().getConfig().getFileInfoProvider().getFileInfo(f);
                        if (!TextUtils.isEmpty(result)) {
                            builder.append(result).append("\n");
                        }
                    }
                }

                //记录单次上报累计bytes与下次上传的起始索引
                sendBytes += f.length();
                currentIndex++;
                index++;
            } else {
                //已达单次上报最大文件数，剩余文件从index处继续上传
            }
        }

        // No sendable file means no request, so delayMillis and the server-driven settings stay as
        // they were.
        if (currentIndex == 0) {
            // no files
            return;
        }

        //get global params and send
        Global global = config.getGlobal();
        if (global == null) {
            //没有global内容，则不再进行上传
            return;
        }
        global.checkAppId();
        global.checkDeviceId();
        global.checkVersion();
        global.checkChannel();
        //记录上次上传时间
        global.setSendTime(System.currentTimeMillis());
        String json = XlogUtils.globalToJson(global);
        // The global JSON is gzipped and passed through GlobalParamEncoder keyed by the server
        // URL; when the JSON is empty the "g" part is left out and the request still goes.
        if (!TextUtils.isEmpty(json)) {
            //加入globalparam
            String key = config.getServerUrl();
            if (key == null)
                key = "";
            requestBuilder.addFormDataPart("g", null, RequestBody.create(
                    null, GlobalParamEncoder.encode(
                            XlogUtils.gzipString(json, "UTF-8"), key)));

            if (builder != null) {
                builder.append("global=").append(json);
            }
        }

        //发送剩余待上传的字节数，不足时发0
        final String sendBytesStr = String.valueOf(
                (totalBytes - sendBytes) <= 0 ? 0 : (totalBytes - sendBytes));
        // Bytes of existing files left out of this batch, e.g. total 100000 and sent 40000 gives
        // "60000".
        requestBuilder.addFormDataPart("pending", sendBytesStr);


        int code = 0;
        String body = null;
        Map<String, String> headers = null;

        RequestBody requestBody = requestBuilder.build();
        Request request = new Request.Builder()
                .url(getUploadUrl())
                .header("Content-Type", "text/html; charset=utf-8;")
                .post(requestBody)
                .build();
        Response response = null;
        boolean updateDir = false;
        try {
            updateUploadTime();
            OkHttpClient client = createHttpClient();
            // Stamped before executing, so the 15 s gap and the server delay count from the
            // request start even when it fails.
            delayMillis = System.currentTimeMillis();
            response = client.newCall(request).execute();

            // The switch is re-read on every response and is checked at the top of uploadFiles.
            if ("true".equals(response.header(Constants.HEADER_X_LOG_SEND, null))) {
                XmLogger.Control.setNotSend(true);
            } else {
                XmLogger.Control.setNotSend(false);
            }

            String authorization = response.header(authorizationHeader, null);
            if (!TextUtils.isEmpty(authorization)) {
                uploadSwitch = authorization;
            }

            //设置进行文件输出的类型
            String outputTypes = response.header(Constants.HEADER_X_LOG_TYPES, null);
            // The header is a comma-separated list of write types to close; the "__null__" marker
            // leaves the current setting alone.
            if (outputTypes != null && !Constants.NULL.equals(outputTypes)) {
                XmLogger.Control.setCloseWriteTypes(Arrays.asList(outputTypes.split(",")));
            }

            String nextUploadTime = response.header(Constants.HEADER_X_LOG_NEXT_TIME, null);
            if (nextUploadTime != null) {
                try {
                    // A non-numeric value is ignored and the previous delay is kept.
                    nextDelaySeconds = Integer.valueOf(nextUploadTime);
                } catch (Exception ignore) {
                }
            }

            String tiStr = response.header(Constants.HEADER_X_LOG_TI, null);
            if (tiStr != null) {
                try {
                    // Seconds become ms with a 15000 floor; only when that value is already ≥
                    // 15000 and the user is new does the new-user header replace it. Example: "20"
                    // with new-user "60" gives 60000, with new-user "10" gives 15000.
                    int ti = Integer.parseInt(tiStr) * 1000;
                    if (ti < 15000) {
                        ti = 15000;
                    } else if (XmLogger.getConfig().isNewUser()) {
                        String newUserTiStr = response.header(Constants.HEADER_X_LOG_NEW_USER_TI, null);
                        if (newUserTiStr != null) {
                            ti = Integer.parseInt(newUserTiStr);
                            if (ti > 15) {
                                ti = ti * 1000;
                            } else {
                                ti = 15000;
                            }
                        } else {
                            ti = 15000;
                        }
                    }
                    // A malformed value skips rescheduling, so any timer set earlier keeps
                    // running.
                    scheduleUpload(ti);
                } catch (Exception e) {

                }
            } else {
                // Without the header the period becomes 10 * 60 * 1000 = 600000 ms.
                scheduleUpload(10 * 60 * 1000);
            }

            String biStr = response.header(Constants.HEADER_X_LOG_BI, null);
            if (biStr != null) {
                try {
                    // Example: "30" → 30000 ms, "10" → 15000 ms.
                    int bi = Integer.parseInt(biStr);
                    if (bi > 15) {
                        biIntervalMs = bi * 1000;
                    } else {
                        biIntervalMs = 15000;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            code = response.code();
            headers = XlogUploader.getInstance().isEnabled()
                    ? XlogUploader.headersToMap(response.headers())
                    : null;
            if (response.isSuccessful()) {
                retryCount = 0;
                body = response.body().string();

                JSONObject jsonObject = new JSONObject(body);
                // The body must be JSON with a "msg" string; otherwise the exception reaches the
                // generic catch below and is handled as a failed upload.
                String msg = jsonObject.getString("msg");
                // A delay from the header wins over "nextDelay" in the body.
                if (nextDelaySeconds <= 0)
                    nextDelaySeconds = jsonObject.optInt("nextDelay", 0);

                // Only the files the server lists as received are deleted; the rest stay for a
                // later pass, and the next batch follows only when no server delay is set.
                String[] names = msg.split(",");
                for (String n : names) {
                    for (File f : list) {
                        if (n.equals(f.getName()) && f.exists()) {
                            f.delete();
                            break;
                        }
                    }
                }

                //如果当前没有上传完，继续上传剩余文件
                if (index < list.size() && index > 0 && nextDelaySeconds <= 0)
                    uploadFiles(list, index);

                // A server delay of 1–9 s becomes 2d + 10, e.g. 5 → 20; this runs after the
                // follow-up decision, which any positive delay has already stopped.
                if (nextDelaySeconds > 0 && nextDelaySeconds < 10) {
                    nextDelaySeconds += (10 + nextDelaySeconds);
                }
            } else {
                //上传失败，重置下次上传间隔并检查日志目录
                nextDelaySeconds = 0;
                retryCount += 1;
                body = null;
                updateDir = true;
            }

            if (builder != null) {
                XlogUploader.UploadRecord record = new XlogUploader.UploadRecord();
                record.realtime = false;
                record.body = builder.toString();
                record.url = getUploadUrl();
                record.statusCode = code;
                record.response = body;
                record.setHeaders(headers);
                XlogUploader.getInstance().upload(record);
            }
        } catch (UnSupportOptionException e) {
            if (XlogUtils.isDebuggable(context)) {
                throw e;
            }
        } catch (IOException e) {
            //上传失败，重置下次上传间隔并检查日志目录
            nextDelaySeconds = 0;
            retryCount += 1;
            updateDir = true;
        } catch (Exception e) {
            //上传失败，重置下次上传间隔并检查日志目录
            nextDelaySeconds = 0;
            retryCount += 1;
            updateDir = true;

            if (e instanceof UnSupportOptionException) {
                throw e;
            }
        } finally {
            // The log directory is checked only after a failed request.
            if (updateDir) {
                Xlog.checkLogDir();
            }

            // Closing in finally frees the response on every path, including rethrown exceptions.
            if (response != null) {
                response.close();
            }
        }
    }

    private static class Constants {
        static final String HEADER_X_LOG_SEND = "xlog.send";

        static final String HEADER_X_LOG_TYPES = "xlog.write";

        //触发上传标志
        static final int MSG_ID_FLUSH_AND_UPLOAD = 16;
        static final int MSG_ID_PUSH_FILE = 8;
        static final int MSG_ID_TIMER_FLUSH_AND_UPLOAD = 17;
        static final int MSG_ID_PUSH_BACKGROUND_BI = 18;
        static final int MSG_ID_PUSH_SWITCH_BI = 19;
        static final String NULL = "__null__";

        static final String HEADER_X_LOG_NEXT_TIME = "xlog.nextDelay";
        static final String HEADER_X_LOG_BI = "xlog.bi";
        static final String HEADER_X_LOG_TI = "xlog.ti";
        static final String HEADER_X_LOG_NEW_USER_TI = "x-xlog-new-user-ti";
    }

    /**
     * Messages are handled one at a time on the upload thread, so two uploads never run at once.
     */
    class UploadMessageHandler extends Handler {
        public UploadMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == Constants.MSG_ID_PUSH_FILE) {
                    Logger2.error("logUpload", "lh--文件改变触发上报");
                    //文件改变时触发判断是否要上报文件
                    Object obj = msg.obj;
                    if (obj != null)
                        uploadFiles((List<File>) obj, 0);
                } else if (msg.what == Constants.MSG_ID_FLUSH_AND_UPLOAD) {
                    //触发刷新并上报
                    flushAndUpload();
                } else if (msg.what == Constants.MSG_ID_PUSH_BACKGROUND_BI) {
                    Logger2.error("logUpload", "lh--退后台触发上报");
                    flushAndUpload();
                } else if (msg.what == Constants.MSG_ID_PUSH_SWITCH_BI) {
                    Logger2.error("logUpload", "lh--切换环境触发上报");
                    flushAndUpload();
                } else if (msg.what == Constants.MSG_ID_TIMER_FLUSH_AND_UPLOAD) {
                    Logger2.error("logUpload", "lh--时间间隔触发上报");
                    // The timer re-arms before uploading, so the period continues even if the
                    // upload throws; a response may replace it with a new period.
                    if (timerIntervalMs >= 15000) {
                        scheduleUpload(timerIntervalMs);
                    }
                    flushAndUpload();
                }
            } catch (Exception e) {
                e.printStackTrace();

                // Only code 5 in a debuggable build escalates to a RuntimeException on the upload
                // thread; everything else is only printed.
                if (e instanceof UnSupportOptionException) {
                    UnSupportOptionException cause = (UnSupportOptionException) e;
                    if (cause.getCode() == 5) {
                        if (XlogUtils.isDebuggable(context)) {
                            throw new RuntimeException(e.getMessage());
                        }
                    }
                }
            }

        }
    }

    /**
     * Flushes the log and uploads the finished log files now.
     */
    public static void uploadLogs(int timeLimitMinutes) {
        // Goes through the same throttle as requestUpload, so the call may post nothing.
        triggerUpload();
    }

    /**
     * Most files sent in one upload.
     */
    public static void setUploadLimit(int maxFiles) {
        // Static, so it applies to every later batch of every instance.
        maxIndex = maxFiles;
    }

    public static void setDebugLogEnabled(boolean value) {
        SyncLogUploader.setDebug(value);
    }
}
