/*
 * Static logging facade that turns typed log records into header-plus-JSON lines and sends each
 * one either to a local log file or to an upload handler. Each record is a Builder whose head
 * reads time=..&&type=..&&subType=..&&sId=..[&&c={json}]&&logStr= and whose body is JSON followed
 * by a newline. The async path (log) goes through the debug listener, the debug echo, a size limit
 * and a closed-type filter, then writes through Log.d. The sync path (syncLog) checks the same
 * limits and then picks between uploadSyncLog and falling back to the async path. Control holds
 * the shared static switches, and init must run once before anything is written to disk.
 */
package com.ximalaya.ting.android.xmlog;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;
import com.ximalaya.ting.android.xmlog.action.IUploadHandler;
import com.ximalaya.ting.android.xmlog.debug.LogDebugger;
import com.ximalaya.ting.android.xmlog.manager.Log;
import com.ximalaya.ting.android.xmlog.manager.LogFileObserver;
import com.ximalaya.ting.android.xmlog.manager.Util;
import com.ximalaya.ting.android.xmlog.manager.Xlog;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class XmLogger {
    /**
     * Starts as a default config so Builder and the log paths can read it before init runs; the
     * first init call that gets past its guard replaces it.
     */
    private static XmLogConfig config = new XmLogConfig.Builder().build();
    private static LogFileObserver logFileObserver;
    /**
     * Set in milliseconds when the class loads and added to every head as sId=, so all records
     * from one process lifetime share it.
     */
    private static long sessionId = System.currentTimeMillis();
    /**
     * Types listed here are dropped on the async path; on the sync path they only produce a
     * realtimeUpload monitor record. Matching is on type alone.
     */
    private static List<String> closeWriteTypes;
    private static List<String> closeSyncLogUploadTypes;
    /**
     * 50 * 1024 = 51200 characters. A built record longer than this is replaced by a short
     * ctrace/xlog_bigMsg record that carries only type, subType and length.
     */
    private static int MAX_LOG_LENGTH = 50 * 1024;
    private static boolean notSend = false;
    private static boolean syncLogNotSend = false;
    /**
     * Set once under the class lock and cleared nowhere in this class, so a second init, even
     * after destroy, returns without doing anything.
     */
    private static AtomicBoolean initing=new AtomicBoolean(false);

    /**
     * Holds entries of the form type&subType. It is null when single-log debug is off; an empty
     * list while debug is on means every record is echoed.
     */
    private static ArrayList<String> debugTypeAndSubTypes;

    @SuppressWarnings("unused")
    public static final class Control {
        public static void setCloseWriteTypes(List<String> closeTypes) {
            XmLogger.closeWriteTypes = closeTypes;
        }

        public static boolean isCloseType(String type) {
            return closeWriteTypes != null && closeWriteTypes.contains(type);
        }

        /**
         * 同步日志不走sync上传
         *
         * @param syncUploadCloseTypes
         */
        public static void setSyncCloseTypes(List<String> syncUploadCloseTypes) {
            XmLogger.closeSyncLogUploadTypes = syncUploadCloseTypes;
        }

        /**
         * 是否需要关闭同步日志上传，不进入sync队列
         *
         * @param type
         * @param subType
         * @description: 可以设置
         * type/ subType, 指定type 下的subType
         * xxx/*, 指定所有xxx type
         * *\/subType, 指定所有subType
         */
        public static boolean isSyncCloseLogType(String type, String subType) {
            if (closeSyncLogUploadTypes == null) {
                return false;
            }
            if (closeSyncLogUploadTypes.contains(type + "/" + subType)) {
                return true;
            }
            if (closeSyncLogUploadTypes.contains(type + "/*")) {
                return true;
            }
            if (closeSyncLogUploadTypes.contains("*/" + subType)) {
                return true;
            }

            return false;
        }

        /**
         * @description: 是否禁止发送
         * @param notSend
         */
        public static void setNotSend(boolean notSend) {
            XmLogger.notSend = notSend;
        }

        public static void setSyncLogNotSend(boolean notSend) {
            XmLogger.syncLogNotSend = notSend;
        }

        public static boolean isNotSend() {
            return notSend;
        }

        /**
         * para: type&subType, type&*, *&subType, ...
         * @param debug
         * @param typeAndSubTypes  type&subType, type&*, *&subType, ..., 将打印 type等于type & subType等于subtype的日志
         */
        public static void setIfDebugSingleLog(boolean debug, String typeAndSubTypes, String tag) {
            if (config != null) {
                config.setSingleLogDebug(debug);
                // Turning debug off clears the filter, so a later enable always begins with a
                // fresh list.
                if (!debug) {
                    debugTypeAndSubTypes = null;
                } else {
                    debugTypeAndSubTypes = new ArrayList<>(5);
                    if (typeAndSubTypes != null) {
                        // Split only on commas with no trimming, so entries must not contain
                        // spaces; "a&b, c&d" yields " c&d", which never matches.
                        debugTypeAndSubTypes.addAll(Arrays.asList(typeAndSubTypes.split(",")));
                    }
                }
            }
        }

        public static boolean isSingleLogDebug() {
            if (config != null) {
                return config.isSingleLogDebug();
            }
            return false;
        }

        private static boolean checkSingleDebug(String type, String subType) {
            if (debugTypeAndSubTypes == null) {
                return false;
            }
            // Example: type "play" and subType "start" match "play&start", "*&start" or "play&*".
            // A "*&*" entry is not recognized.
            String dType = type + "&" + subType;
            String dSub = "*&" + subType;
            String dType2 = type + "&*";
            for (String m : debugTypeAndSubTypes) {
                if (dType.equals(m)) {
                    return true;
                }
                if (dSub.equals(m)) {
                    return true;
                }
                if (dType2.equals(m)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Gates both the Log.d write in asyncLog and every sync-path fallback to the file.
         */
        public static void enableLog(boolean enable) {
            config.setWritFileEnable(enable);
        }

        public static void enableSyncLog(boolean enable) {
            config.setSyncEnable(enable);
        }

        public static boolean isEnableAsyncLog() {
            return config.isWritFileEnable();
        }

        public static boolean isEnableSyncLog() {
            return config.isSyncEnable();
        }

        /**
         * Same value as the sId= field in every head built in this process.
         */
        public static long getSessionId() {
            return sessionId;
        }

        public static void setUploadHandler(IUploadHandler uploadHandler) {
            config.setUploadHandler(uploadHandler);
        }
    }

    public static void init(final Context context, final XmLogConfig config) {
        init(context, config, null);
    }

    /**
     * Null arguments return before the flag is set, so a later valid call can still initialize.
     * Only the first caller to reach the lock continues; config is assigned after the lock is
     * released.
     */
    public static void init(final Context context, final XmLogConfig config, ILogLibLoader libLoader) {

        if (context == null || config == null) {
            return;
        }
        synchronized (XmLogger.class){
            if(initing.get()){
                return;
            }else {
                initing.set(true);
            }
        }

        XmLogger.config = config;
        String processName = Util.getProcessName(context);
        String cacheDir ;
        String logDir ;
        // The handler's directories are used only when both are non-empty. Otherwise each process
        // gets its own folders under the app files dir, named from the process name.
        if(config !=null && config.getUploadHandler()!=null && !TextUtils.isEmpty(config.getUploadHandler().getCacheDir()) && !TextUtils.isEmpty(config.getUploadHandler().getFileDir())){
            cacheDir = config.getUploadHandler().getCacheDir();
            logDir = config.getUploadHandler().getFileDir();
        }else {
            cacheDir = context.getFilesDir().getPath() + "/xlog_" + processName;
            logDir = context.getFilesDir().getPath() + "/xloggo/xlog_" + processName;
        }
        // The public key is passed only when encryption is enabled. The file prefix "xmlog_" plus
        // the process name keeps processes apart.
        Xlog.open(true, 0, 0, cacheDir, logDir, "xmlog_" + processName, config.isEncryptEnable() ? config.getPubKey() : null, libLoader);
        Xlog.setConsoleLogOpen(false);
        // From here on, Log.d in asyncLog writes through Xlog. The console is turned off first so
        // records go only to the appender.
        Log.setLogImp(new Xlog());
        Xlog.checkLogDir();
        // The observer watches logDir and starts before the first scheduled flush.
        logFileObserver = new LogFileObserver(context, logDir, config);
        logFileObserver.startWatching();
        asyncFlush();
        LogDebugger.init(context, config);

    }

    public static XmLogConfig getConfig() {
        return config;
    }

    private static void asyncFlush() {
        if (logFileObserver != null) {
            // Schedules the first flush 15000 ms after init. manualFlushFile uses the same
            // observer with no delay.
            int delay = 15 * 1000;
            logFileObserver.asyncFlush(delay);
        }
    }

    /**
     * 异步日志, 尽量不要使用
     *
     * @param logContent
     */
    @Deprecated
    public static void log(String logContent) {
        if (logContent != null) {
            // Returns null when type=, subType= or logStr= is missing, or when parsing throws;
            // such input is dropped silently.
            Builder logBuilder = Builder.parseAllLog(logContent);
            if (logBuilder == null) {
                return;
            }
            log(logBuilder);
        }
    }

    //异步日志
    public static void log(Builder builder) {
        if(builder==null){
            return;
        }
        // The debug listener sees the builder before any size or closed-type filter, so it also
        // receives records that are never written.
        logToDebugListener(builder);
        asyncLog(builder.getType(), builder.getSubType(), builder.build());
    }

    public static void log(String type, String subType, String xContent) {
        // Empty type or subType drops the call silently.
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)) {
            log(type, subType, null, xContent);
        }
    }

    public static void log(String type, String subType, Map<String, String> expend, String xContent) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)) {
            // Text that does not look like a JSON object or array is ignored by setContent, so the
            // body becomes the empty map, "{}".
            Builder builder = Builder.buildLog(type, subType, expend).setContent(xContent);
            logToDebugListener(builder);
            asyncLog(type, subType, builder.build());
        }
    }

    private static void asyncLog(String type, String subType, String content) {
        // Runs before the size and closed-type checks, so the debug echo also shows records that
        // are then rejected.
        checkAndDebug(type, subType, content);
        if (content != null && content.length() > MAX_LOG_LENGTH) {
            // Goes back through log(Builder) and asyncLog; the replacement record is small, so it
            // does not trigger this branch again.
            log(
                    Builder.buildLog("ctrace", "xlog_bigMsg")
                            .putString("type", type)
                            .putString("subType", subType)
                            .putString("length", content.length() + "")
            );
            return;
        }
        if (Control.isCloseType(type)) {
            return;
        }
        if (config.isWritFileEnable()) {
            // The tag is empty because type and subType are already in the head, and the built
            // string already ends with a newline.
            Log.d("", content);
        }
    }

    /**
     * 同步日志, 尽量不要使用
     *
     * @param logContent
     */
    @Deprecated
    public static void syncLog(String logContent) {
        if (logContent != null) {
            // A string that cannot be parsed gives null and is skipped, so nothing is logged.
            Builder builder = Builder.parseAllLog(logContent);
            if (null != builder) {
                syncLog(builder);
            }
        }
    }

    public static void syncLog(Builder builder) {
        if(builder==null){
            return;
        }
        inSyncLog(builder.getType(), builder.getSubType(), builder);
    }

    public static void syncLog(String type, String subType, String xContent) {
        if (!TextUtils.isEmpty(type) && !TextUtils.isEmpty(subType)) {
            // Content that does not look like JSON is ignored by setContent, leaving an empty "{}"
            // body.
            inSyncLog(type, subType, Builder.buildLog(type,subType).setContent(xContent));
        }
    }

    /**
     * Emits an async xlogMonitor/realtimeUpload record that describes a sync record which was not
     * uploaded. metaId comes from the JSON body when the text mentions it; otherwise it stays 0,
     * and a parse error also leaves 0.
     */
    private static void monitorRealtimeUpload(Builder builder, String eventType, String reason) {
        if (builder == null || TextUtils.isEmpty(eventType) || reason == null) {
            return;
        }
        int metaId = 0;
        String log = builder.getLogContent();
        if (log != null && log.contains("metaId")) {
            try {
                JSONObject oj = new JSONObject(log);
                metaId = oj.optInt("metaId");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Goes through the async path, so this monitor record is itself subject to the closed-type
        // filter and the write switch.
        XmLogger.log(
                Builder.buildLog("xlogMonitor", "realtimeUpload")
                        .putString("state", eventType)
                        .putString("type", builder.type)
                        .putString("subType", builder.subType)
                        .putInt("metaId", metaId)
                        .putString("errorMsg", reason)
        );
    }

    private static void inSyncLog(String type, String subType, Builder builder) {
        // Built once up front; the same string feeds the debug echo and the size check, while the
        // upload handler gets the builder itself.
        String logContent = builder.build();
        logToDebugListener(builder);
        checkAndDebug(type, subType, logContent);

        // Oversized records are replaced by the bigMsg record on the async path and are never
        // uploaded.
        if (logContent != null && logContent.length() > MAX_LOG_LENGTH) {
            log(
                    Builder.buildLog("ctrace", "xlog_bigMsg")
                            .putString("type", type)
                            .putString("subType", subType)
                            .putString("length", logContent.length() + "")
            );
            return;
        }

        // Closed types are neither uploaded nor written, only reported with a monitor record.
        if (Control.isCloseType(type)) {
            monitorRealtimeUpload(builder, "4", "in black list");
            return;
        }
        if (config.isSyncEnable()) {
            if (config.getUploadHandler() != null) {
                // Upload needs all of these: sync enabled, a handler present, config.canUploadSync
                // true, syncLogNotSend false, and no match in the sync close list.
                if (config.canUploadSync() && !syncLogNotSend && !Control.isSyncCloseLogType(type, subType)) {
                    config.getUploadHandler().uploadSyncLog(builder);
                } else {
                    // Fallback: a sync-closed record gets a monitor record, then the file write
                    // depends on the write switch alone. Because it goes through log(builder), the
                    // debug listener and the debug echo run a second time for the same builder.
                    boolean writFileEnable = config.isWritFileEnable();
                    if (Control.isSyncCloseLogType(type, subType)) {
                        monitorRealtimeUpload(builder, "4", "in black list config.isWritFileEnable: " + writFileEnable);
                    }
                    if (writFileEnable) {
                        log(builder);
                    }
                }
            } else if (config.isWritFileEnable()) {
                // With no handler, sync records can only reach the file, and only when writing is
                // enabled.
                log(builder);
            }
        } else if (config.isWritFileEnable()) {
            log(builder);
        }
    }

    private static void checkAndDebug(String type, String subType, String logContent) {
        // Echo only happens when single-log debug is on and a handler exists to receive
        // onDebugLog.
        if (config.isSingleLogDebug() && config.getUploadHandler() != null) {
            if (Control.checkSingleDebug(type, subType)) {
                android.util.Log.d("XMLOG", logContent);
                config.getUploadHandler().onDebugLog(type, subType, logContent);
            } else if (debugTypeAndSubTypes == null || debugTypeAndSubTypes.size() == 0) {
                android.util.Log.d("XMLOG", logContent);
                config.getUploadHandler().onDebugLog(type, subType, logContent);
            }
        }
    }

    public static void destroy() {
        // Closes the Log appender; the initing flag stays set.
        Log.appenderClose();
    }

    public static void flush(boolean isSync) {
        // The flag is passed straight to the appender to choose a blocking or non-blocking flush.
        Log.appenderFlush(isSync);
    }

    public static void manualFlushFile() {
        if (logFileObserver != null) {
            // A delay of 0 asks the observer to flush right away instead of after init's 15 s.
            logFileObserver.asyncFlush(0);
        }
    }

    //内部checkDebugger
    private static void logToDebugListener(Builder builder) {
        if(builder==null){
            return;
        }
        // Every builder that reaches either log path passes through here before any filter runs.
        LogDebugger.onLog(builder);
    }



    /**
     * A record with a prebuilt head and one of two bodies: a key/value map, used by the public
     * factories, or a raw JSON string (contentStr), used by parseAllLog and setContent. When both
     * exist the raw string wins.
     */
    public static class Builder {
        private static final String LOG_CONTENT_PRE = "logStr=";
        private static final String TIME_PRE = "time=";
        private static final String SID_PRE = "sId=";
        private static final String TYPE_PRE = "type=";
        private static final String SUB_TYPE_PRE = "subType=";
        private static final String C_PRE = "c=";
        private static final String LOG_HEAD_SEPARATOR = "&&";
        private String head;
        private Map<String, Object> content;
        private String contentStr;
        String type;
        String subType;

        public String getType() {
            return type;
        }

        public String getSubType() {
            return subType;
        }

        public static Builder buildLog(String type, String subType, Map<String, String> expend) {
            return new Builder(type, subType, expend);
        }

        public static Builder buildLog(String type, String subType) {
            return new Builder(type, subType, null);
        }

        /**
         * Splits on "&&". The logStr= segment becomes the body and a c= segment is parsed as JSON
         * extensions; every other segment is copied into the head in order, and the first type=
         * and subType= are recorded. Example: "type=a&&subType=b&&logStr={}" gives head
         * "type=a&&subType=b&&sId=<session>&&logStr=" and body "{}"; no time= is added.
         */
        private static Builder parseAllLog(String log) {
            try {
                String[] logArr = log.split(LOG_HEAD_SEPARATOR);
                // Fewer than two segments cannot hold both a header and logStr, so the input is
                // rejected.
                if (logArr.length <= 1) {//长度要大于1, 实际至少type & content
                    return null;
                }
                String type = null;
                String subType = null;
                String content = null;
                StringBuilder headBuilding = new StringBuilder(16);
                Map<String, Object> headExpend = null;
                boolean hasSId = false;
                for (int i = 0; i < logArr.length; i++) {
                    String head = logArr[i];
                    if (head == null) {
                        continue;
                    }
                    // Only the logStr= prefix is compared without regard to case; the other
                    // prefixes must match exactly.
                    if (head.toLowerCase().startsWith(LOG_CONTENT_PRE.toLowerCase())) {
                        content = head.substring(LOG_CONTENT_PRE.length());
                    } else if (head.startsWith(C_PRE)) {
                        String headContent = head.substring(C_PRE.length());
                        JSONObject jsonObject = new JSONObject(headContent);
                        headExpend = new HashMap<>(4);
                        for (Iterator it = jsonObject.keys(); it != null && it.hasNext(); ) {
                            String key = (String) it.next();
                            Object o = jsonObject.get(key);
                            if (o == null) {
                                o = "";
                            }
                            headExpend.put(key, o);
                        }
                    } else {
                        headBuilding.append(head).append(LOG_HEAD_SEPARATOR);
                        if(head.startsWith(TYPE_PRE)&&type==null){
                            type=head.substring(TYPE_PRE.length());
                        }else if(head.startsWith(SUB_TYPE_PRE)&&subType==null){
                            subType=head.substring(SUB_TYPE_PRE.length());
                        } else if (head.startsWith(SID_PRE)) {
                            hasSId = true;
                        }
                    }
                }

                // Any of type, subType or body missing falls through to return null.
                if(type!=null && subType!=null && content!=null ){

                    if (!hasSId) {//确保sId存在，直接接在header后面，没做过多校验
                        // Added only when no sId= segment was present, so an existing sId from the
                        // input is kept.
                        headBuilding.append(SID_PRE).append(sessionId).append(LOG_HEAD_SEPARATOR);
                    }

                    Map<String, Object> hMap = new HashMap<>();
                    if (config.getExpendInquiry() != null) {
                        Map<String, Object> headAutoExpend = config.getExpendInquiry().logHeadExpend(type, subType);
                        if (headAutoExpend != null && headAutoExpend.size() > 0) {
                            hMap.putAll(headAutoExpend);
                        }
                    }
                    if (headExpend != null && headExpend.size() > 0) {
                        // Extensions parsed from the input are added after the inquiry's, so on
                        // the same key the input value wins.
                        hMap.putAll(headExpend);
                    }
                    if (hMap.size() > 0) {
                        headBuilding.append(C_PRE).append(new JSONObject(hMap).toString()).append(LOG_HEAD_SEPARATOR);
                    }
                    headBuilding.append(LOG_CONTENT_PRE);
                    return new Builder(type, subType, headBuilding.toString(), content);

                }

            } catch (Throwable t) {
                t.printStackTrace();
                return null;
            }
            return null;
        }

        /**
         * The timestamp is taken here, not in build. The inquiry extensions are merged first and
         * the caller's expend second, so expend wins on a shared key; a c= segment appears only
         * when the merged map is non-empty.
         */
        private Builder(String type, String subType, Map<String, String> expend) {
            this.type = type;
            this.subType = subType;
            this.head = TIME_PRE + System.currentTimeMillis() +
                    LOG_HEAD_SEPARATOR + TYPE_PRE + type +
                    LOG_HEAD_SEPARATOR + SUB_TYPE_PRE + subType;
            this.head += LOG_HEAD_SEPARATOR + SID_PRE + sessionId;
            Map<String, Object> headExpend = null;
            if (config.getExpendInquiry() != null) {
                headExpend = config.getExpendInquiry().logHeadExpend(type, subType);
            }
            if ((headExpend != null && headExpend.size() > 0) || (expend != null && expend.size() > 0)) {
                Map<String, Object> headPutMap = new HashMap<>(3);
                if (headExpend != null && headExpend.size() > 0) {
                    headPutMap.putAll(headExpend);
                }
                if (expend != null && expend.size() > 0) {
                    headPutMap.putAll(expend);
                }
                if (headPutMap.size() > 0) {
                    this.head += LOG_HEAD_SEPARATOR + C_PRE + new JSONObject(headPutMap).toString();
                }
            }
            this.head += LOG_HEAD_SEPARATOR + LOG_CONTENT_PRE;
            // Only this constructor creates the map. The parsing constructor leaves content null
            // and relies on contentStr.
            this.content = new HashMap<>();
        }

        private Builder(String type, String subType, String head, String content) {
            this.type = type;
            this.subType = subType;
            this.head = head;
            this.contentStr = content;
        }

        private void putObj(String k, Object v) {
            // Null keys are skipped here, but null values are stored, and JSONObject does not emit
            // null values.
            if(k==null){//Hashmap put null会当key等于null，作为一个value
                return;
            }
            this.content.put(k, v);
        }

        public Builder setContent(String content) {
            if (!TextUtils.isEmpty(content)) {
                // Accepted only if the text starts with { and ends with } or with }\n, or the same
                // with [ and ]. Anything else leaves the builder unchanged without reporting it.
                // Once set, this text replaces every put* value in build.
                if ((content.startsWith("{") && (content.endsWith("}") || content.endsWith("}\n"))) || (content.startsWith("[") && (content.endsWith("]") || content.endsWith("]\n")))) {
                    this.contentStr = content;
                }
            }
            return this;
        }


        public Builder put(String k, String v) {
            putObj(k, v);
            return this;
        }

        public Builder putString(String k, String v) {
            putObj(k, v);
            return this;
        }

        public Builder putInt(String k, int v) {
            putObj(k, v);
            return this;
        }

        public Builder putLong(String k, long v) {
            putObj(k, v);
            return this;
        }

        public Builder putFloat(String k, float v) {
            putObj(k, v);
            return this;
        }

        public Builder putDouble(String k, double v) {
            putObj(k, v);
            return this;
        }

        public Builder putBoolean(String k, boolean v) {
            putObj(k, v);
            return this;
        }

        public Builder putShort(String k, short v) {
            putObj(k, v);
            return this;
        }

        public Builder putByte(String k, byte v) {
            putObj(k, v);
            return this;
        }

        public Builder putChar(String k, char v) {
            putObj(k, v);
            return this;
        }

        /**
         * Null keys are skipped and null values become "". Boxed primitives and Strings are stored
         * as they are, while any other object is stored as its toString text, so it serializes as
         * a JSON string.
         */
        public Builder putObject(Map<String, Object> map) {
            if (map == null) {
                return this;
            }
            for (Map.Entry entry : map.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    content.put((String) entry.getKey(), "");
                    continue;
                }
                Object value=entry.getValue();
                if(value instanceof Integer||value instanceof String||value instanceof Long||
                        value instanceof Float||value instanceof Double||value instanceof Boolean||
                        value instanceof Short||value instanceof Byte|| value instanceof Character){
                    content.put((String) entry.getKey(), entry.getValue());
                }else {
                    content.put((String) entry.getKey(), value.toString());
                }
            }
            return this;
        }

        public Builder put(Map<String, String> map) {
            if (map == null) {
                return this;
            }
            for (Map.Entry entry : map.entrySet()) {
                if (entry.getKey() == null) {
                    continue;
                }
                if (entry.getValue() == null) {
                    content.put((String) entry.getKey(), "");
                    continue;
                }
                content.put((String) entry.getKey(), entry.getValue());
            }
            return this;
        }

        public String getHead() {
            return head;
        }

        /**
         * Returns the raw body when present; otherwise it serializes the map, without the trailing
         * newline that build adds.
         */
        public String getLogContent() {
            if (contentStr != null) {
                return contentStr;
            }
            if (content != null) {
                return new JSONObject(content).toString();
            }
            return null;
        }

        /**
         * Head plus body plus "\n". The newline separates records in the file, and it is counted
         * in the MAX_LOG_LENGTH check.
         */
        private String build() {
            if (contentStr != null) {
                return this.head + this.contentStr+"\n";
            }
            JSONObject jsonObject = new JSONObject(content);
            return this.head + jsonObject.toString()+"\n";
        }

        @Deprecated
        public String buildLogStr() {
            if (contentStr != null) {
                return this.head + this.contentStr+"\n";
            }
            JSONObject jsonObject = new JSONObject(content);
            return this.head + jsonObject.toString()+"\n";
        }


        public static Builder buildDebugLog(String content){
            // Same parser as the deprecated string overloads; it returns null on any parse
            // failure.
            return Builder.parseAllLog(content);
        }

        /**
         * Copies the head's c= extensions into the body JSON under key "c" for display. When there
         * is no c= segment, the body is a JSON array, or parsing fails, the plain body is
         * returned.
         */
        public String getDebugLog(){
            String content=getLogContent();
            try {
                if(!TextUtils.isEmpty(content)&& !TextUtils.isEmpty(head)){
                    String[]hs=head.split(Builder.LOG_HEAD_SEPARATOR);
                    for(String m:hs){
                        if(m.startsWith(C_PRE)){
                            JSONObject oJ=new JSONObject(content);
                            oJ.put("c",new JSONObject(m.replace(C_PRE,"")));
                            return oJ.toString();
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return content;
        }
    }

}
