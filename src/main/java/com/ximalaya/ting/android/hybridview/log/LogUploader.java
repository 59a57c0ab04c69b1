/*
 * Queues hybrid-view error and page events, each with a bit flag, onto a dedicated handler thread,
 * where they are either passed to StatService for upload or written to a local log file. The
 * bitmask logFlag decides which events upload; any event not uploaded goes to the file only if its
 * bit is also in fileKeepLogFlag. On the handler thread, an LRU cache keyed by message and flag
 * drops repeats whose content equals the last uploaded one, and a host list suppresses messages
 * whose URL host matches. The send methods add an "actionId" entry to the caller's map before
 * queuing it.
 */
package com.ximalaya.ting.android.hybridview.log;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.ximalaya.ting.android.hybridview.service.StatService;
import com.ximalaya.ting.android.xmutil.LogFileWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * 日志上传模块
 */
public class LogUploader {

    /**
     * File suffixes, compared ignoring case, whose HTTP errors isMatchHttpErrorIgnoreFile reports
     * as ignorable.
     */
    private static final String[] ERROR_IGNORE_FILE_ARRAY = {"ico", "jpg", "jpeg", "png", "webp"};
    private static final int LRU_MAX_CACHE_SIZE = 10;

    HandlerThread handlerThread;

    LogHandler logHandler;
    /**
     * Maps each key to a SparseArray indexed by logFlag that holds the last uploaded item.
     * LruCache counts one unit per key, so at most cacheSize keys are kept, and an evicted key can
     * upload again.
     */
    LruCache<String, SparseArray<HybridViewLogItem>> uploadItemCache;
    /**
     * Exact host names whose messages are neither uploaded nor written to file.
     */
    List<String> hostUploadFilterList;
    LogFileWriter loggerFileKeeper;

    private boolean hasFileKeepInit;

    /**
     * Bits of events to upload. The default 7 is 1|2|4: page, component and HTTP errors. Console
     * (8) and open-page (16) events are left out.
     */
    private int logFlag = 7;
    /**
     * Bits of non-uploaded events to write to file. The default 0 writes nothing.
     */
    private int fileKeepLogFlag = 0;

    static final int LOG_FILE_KEEP = 2;
    static final int LOG_UPLOAD = 1;

    private LogUploader() {
        this(LRU_MAX_CACHE_SIZE);
    }

    /**
     * Each instance starts its own HandlerThread, and all cache access, filtering and output
     * happen in order on that thread.
     */
    public LogUploader(int cacheSize) {
        uploadItemCache = new LruCache<String, SparseArray<HybridViewLogItem>>(cacheSize);
        hostUploadFilterList = new ArrayList<String>();
        handlerThread = new HandlerThread("HybridView-LogUploader");
        handlerThread.start();
        logHandler = new LogHandler(handlerThread.getLooper(), this);
    }

    /**
     * Holder class, so the shared instance and its thread are created on the first getInstance
     * call.
     */
    private static class Inner{
        private static LogUploader instance = new LogUploader();
    }

    public static LogUploader getInstance(){
        return Inner.instance;
    }

    /**
     * Creates the file writer only once, choosing the external "hybrid" dir or internal files the
     * same way HybridViewLogger does, but with the name "hybrid_local_keep".
     */
    public void init(Context context) {
        if (hasFileKeepInit) return;
        String locPath;
        File logFile = context.getExternalFilesDir("hybrid");
        if (logFile != null) {
            locPath = logFile.getPath();
        } else {
            locPath = context.getFilesDir().getPath();
        }
        loggerFileKeeper = new LogFileWriter(locPath, "hybrid_local_keep");
        hasFileKeepInit = true;
    }

    /**
     * 设置日志上传开关
     */
    public void setLogFlag(int flag) {
        this.logFlag = flag;
    }

    /**
     * 设置写入本地日志文件开关
     */
    public void setFileKeepLogFlag(int flag) {
        this.fileKeepLogFlag = flag;
    }

    /**
     * 设置日志上传开关以及写入本地文件开关
     */
    public void setAllLogFlag(int logFlag, int fileKeepFlag) {
        this.logFlag = logFlag;
        this.fileKeepLogFlag = fileKeepFlag;
    }

    /**
     * Appends without removing duplicates and ignores a null list.
     */
    public void addFilterHost(List<String> hostList) {
        if (hostList == null) return;
        hostUploadFilterList.addAll(hostList);
    }

    /**
     * The key is parsed as a URL and its host must equal an entry exactly, so a host "a.b.c" does
     * not match an entry "b.c". Keys with no host never match.
     */
    public boolean filter(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) return false;
        for (String hostFilter : hostUploadFilterList) {
            if (TextUtils.equals(hostFilter, host)) {
                return true;
            }
        }
        return false;
    }

    public boolean isMatchHttpErrorIgnoreFile(String url){
        if (TextUtils.isEmpty(url)) return false;
        int index = url.lastIndexOf(".");
        if (index == -1) return false;
        String fileSuffix = url.substring(index + 1);
        boolean hasMatch = false;
        for (String errorIgnoreFile : ERROR_IGNORE_FILE_ARRAY) {
            if (fileSuffix.equalsIgnoreCase(errorIgnoreFile)) {
                hasMatch = true;
                break;
            }
        }
        return hasMatch;
    }

    /**
     * With the default flags, 8 is not in 7 and fileKeepLogFlag is 0, so console errors are
     * dropped.
     */
    public void sendConsoleError(String msg, Map<String, Object> content) {
        if (content == null || TextUtils.isEmpty(msg)) return;
        content.put("actionId", "h5consoleinfo");
        sendLogToUpload(8, msg, content);
    }

    /**
     * 发送组件错误日志
     */
    public void sendCompError(String msg, Map<String, Object> content) {
        if (content == null || TextUtils.isEmpty(msg)) return;
        content.put("actionId", "hybridpagefail");
        sendLogToUpload(2, msg, content);
    }

    /**
     * 发送HTTP错误日志
     */
    public void sendHttpError(String msg, Map<String, Object> content) {
        if (content == null || TextUtils.isEmpty(msg)) return;
        content.put("actionId", "hybridpagefail");
        sendLogToUpload(4, msg, content);
    }

    /**
     * 发送页面错误日志
     */
    public void sendPageError(String msg, Map<String, Object> content) {
        if (content == null || TextUtils.isEmpty(msg)) return;
        content.put("actionId", "hybridpagefail");
        sendLogToUpload(1, msg, content);
    }

    /**
     * Flag 16 is outside the default upload mask, so open-page events upload only after setLogFlag
     * adds it.
     */
    public void sendOpenPage(String msg, Map<String, Object> content) {
        if (content == null || TextUtils.isEmpty(msg)) return;
        content.put("actionId", "hybridopenpage");
        sendLogToUpload(16, msg, content);
    }

    /**
     * Uses flag 2 like sendCompError, so both share one dedup slot per key.
     */
    public void sendCompDown(String msg, Map<String, Object> content) {
        if (content == null || TextUtils.isEmpty(msg)) return;
        content.put("actionId", "compdown");
        sendLogToUpload(2, msg, content);
    }

    /**
     * Events whose flag is outside logFlag are handed to sendLogToSd, which filters them again.
     * Any with a matching bit are queued for upload.
     */
    public void sendLogToUpload(int logFlag, String key, Map<String, Object> content) {
        if (TextUtils.isEmpty(key)) return;
        if (!logOut(logFlag)) {
            sendLogToSd(logFlag, key, content);
            return;
        }
        Message message = logHandler.obtainMessage();
        message.what = LOG_UPLOAD;
        message.obj = new HybridViewLogItem(key, logFlag, content);
        logHandler.sendMessage(message);
    }

    public void sendLogToSd(int logFlag, String key, Map<String,Object> content) {
        if (TextUtils.isEmpty(key)) return;
        // Trace: flag 8 with fileKeepLogFlag 8 gives 8 & 8 = 8, which is queued; with the default
        // 0 the event is dropped.
        if ((fileKeepLogFlag & logFlag) == 0) return;
        Message message = logHandler.obtainMessage();
        message.what = LOG_FILE_KEEP;
        message.obj = new HybridViewLogItem(key, logFlag, content);
        logHandler.sendMessage(message);
    }

    /**
     * Caching comes before stat, so an identical item that arrives later is skipped, while a
     * filtered host is never cached.
     */
    private void logItemUpload(HybridViewLogItem itemLog) {
        if (itemLog == null) return;
        if (isCacheUploaded(itemLog)) return;
        if (filter(itemLog.key)) return;
        putToCache(itemLog);
        StatService.getInstance().stat(itemLog.content);
    }

    /**
     * Items already uploaded are skipped. File writes are not cached, so repeated identical items
     * are each written.
     */
    private void logItemFileKeep(HybridViewLogItem itemLog) {
        if (itemLog == null) return;
        if (isCacheUploaded(itemLog)) return;
        if (filter(itemLog.key)) return;
        logToSd(itemLog);
    }

    /**
     * A later item with the same key and flag replaces the earlier one, so dedup compares only
     * against the most recent upload.
     */
    private void putToCache(HybridViewLogItem item) {
        if (item == null || TextUtils.isEmpty(item.key)) return;
        SparseArray<HybridViewLogItem> itemLogs = uploadItemCache.get(item.key);
        if (itemLogs == null) {
            itemLogs = new SparseArray<HybridViewLogItem>();
            itemLogs.put(item.logFlag, item);
            uploadItemCache.put(item.key, itemLogs);
        } else {
            itemLogs.put(item.logFlag, item);
        }
    }

    private void logToSd(HybridViewLogItem item) {
        if (loggerFileKeeper != null) {
            try {
                // For key "u", flag 4 and content {a=1}, the line is "[u]\t4\t{a=1}". Null content
                // writes an empty third field.
                loggerFileKeeper.writeLog("[" + item.key + "]\t" + item.logFlag + "\t" + (item.content != null ? item.content.toString() : ""));
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private boolean logOut(int flag) {
        return (flag & logFlag) != 0;
    }

    /**
     * The flag picks the slot, and equals then compares key and content, so a repeat counts as a
     * duplicate only when its whole map, "actionId" included, is equal.
     */
    private boolean isCacheUploaded(HybridViewLogItem item) {
        if (item == null || TextUtils.isEmpty(item.key)) return false;
        SparseArray<HybridViewLogItem> itemLogs = uploadItemCache.get(item.key);
        if (itemLogs != null) {
            HybridViewLogItem itemLog = itemLogs.get(item.logFlag);
            if (itemLog != null && itemLog.equals(item)) {
                return true;
            }
        }
        return false;
    }

    static class LogHandler extends Handler {
        private LogUploader logUploader;

        public LogHandler(Looper looper, LogUploader logUploader) {
            super(looper);
            this.logUploader = logUploader;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages with any other code are ignored.
            switch (msg.what) {
                case LOG_UPLOAD:
                    logUploader.logItemUpload((HybridViewLogItem) msg.obj);
                    break;
                case LOG_FILE_KEEP:
                    logUploader.logItemFileKeep((HybridViewLogItem) msg.obj);
                    break;
            }
        }
    }

    /**
     * Inner, non-static class, so every item holds a reference to its LogUploader.
     */
    class HybridViewLogItem {
        String key;
        Map<String, Object> content;
        int logFlag;

        HybridViewLogItem(String key, int logFlag, Map<String, Object> content) {
            this.key = key;
            this.logFlag = logFlag;
            this.content = content;
        }

        /**
         * logFlag is not compared. Two items are equal when their keys match and both contents are
         * null or their maps are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            HybridViewLogItem that = (HybridViewLogItem) o;

            if (TextUtils.equals(key, that.key)) {
                return (content == null && that.content == null) || (content != null && content.equals(that.content));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields equals compares, which keeps the two consistent.
            return Arrays.hashCode(new Object[] { key, content });
        }

        @Override
        public String toString() {
            return "LogItem{" +
                    "key='" + key + '\'' +
                    ", content=" + content +
                    '}';
        }
    }

}
