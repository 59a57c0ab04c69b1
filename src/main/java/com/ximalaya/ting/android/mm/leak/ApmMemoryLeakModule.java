/*
 * Connects KOOM heap analysis to the APM module framework and turns each finished heap report into
 * leak events. init installs an uploader on KOOM. The uploader reads the report file, parses it
 * with Gson into a HeapReport, and passes completed reports to uploadLeakInfo. uploadLeakInfo
 * sends one LeakModel for each qualifying Activity or Fragment GC path, then one LeakDetail
 * holding the raw JSON. appendVersion and appendLeakInfo build each model's leakPath text. The uid
 * and device id in that text come from static fields set by setUidAndDeviceId.
 */
package com.ximalaya.ting.android.mm.leak;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.kwai.koom.javaoom.KOOM;
import com.kwai.koom.javaoom.report.HeapReportUploader;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.AppUtils;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ApmMemoryLeakModule implements ApmModule {

    private static final String TAG = "ApmMemoryLeakModule";

    private static final String LEAK_TYPE_NAME = "memoryLeak";
    private static final String LEAK_DETAIL_TYPE_NAME = "memoryLeakDetail";
    private static final String MODULE_NAME = "memoryLeak";
    /**
     * Static and read by appendLeakInfo each time a path is formatted; until setUidAndDeviceId
     * runs, the text gets "null" for the device id and 0 for the uid.
     */
    private static String sDeviceId;
    private static long sUid;

    /**
     * Only reports formatted after this call carry the new values, because they are read at format
     * time rather than copied at init.
     */
    public static void setUidAndDeviceId(long uid, String deviceId) {
        sUid = uid;
        sDeviceId = deviceId;
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void init(Application app, ModuleConfig config, boolean debuggerHasConnected, final MonitorReporter monitorReporter) {
        AppMethodBeat.i(23782);
        if (app == null || config == null || monitorReporter == null) {
            AppMethodBeat.o(23782);
            return;
        }

        // API levels below 26 (Android 8.0) get no monitor at all; release checks the same bound
        // before touching KOOM.
        if (Build.VERSION.SDK_INT < 26) {
            Logger.log(TAG, "version low ,not init memory leak monitor");
            AppMethodBeat.o(23782);
            return;
        }

        // A disabled config or a non-main process returns without starting KOOM, so no uploader
        // exists and nothing is reported from it.
        if (config.isEnable() && AppUtils.isMainProcess(app)) {
            KOOM.init(app);
            // Only reports whose analysisDone flag is set are forwarded; a missing file, empty
            // text or unfinished analysis sends nothing.
            KOOM.getInstance().setHeapReportUploader(new HeapReportUploader() {
                @Override
                public void upload(File reportFile) {
                    AppMethodBeat.i(23824);
                    try {
                        if (reportFile.exists()) {
                            String json = readFileContent(reportFile);
                            if (!TextUtils.isEmpty(json)) {
                                HeapReport heapReport = new Gson().fromJson(json, HeapReport.class);
                                if (heapReport != null && heapReport.analysisDone) {
                                    uploadLeakInfo(heapReport, app, monitorReporter, json);
                                }
                            }
                        }
                    } catch (Throwable e){
                        // Any failure in reading, parsing or reporting is printed and swallowed
                        // here, so it does not propagate out of upload.
                        e.printStackTrace();
                    }
                    AppMethodBeat.o(23824);
                }
            });
        }
        AppMethodBeat.o(23782);
    }

    /**
     * A GC path is reported only if its leakReason contains Activity or Fragment, its path list is
     * non-empty, and its last item has a non-empty reference. That reference becomes
     * leakComponent. Example: three paths where only one names Fragment and qualifies give one
     * memoryLeak event plus one memoryLeakDetail. A null or empty gcPaths list sends nothing, not
     * even the detail.
     */
    private void uploadLeakInfo(HeapReport heapReport, Context app, MonitorReporter monitorReporter, String json) {
        AppMethodBeat.i(23783);
        if (app == null) {
            AppMethodBeat.o(23783);
            return;
        }

        List<HeapReport.GCPath> gcPaths = heapReport.gcPaths;
        if (gcPaths != null && gcPaths.size() > 0) {
            for (HeapReport.GCPath gcPath : gcPaths) {
                LeakModel leakInfo = new LeakModel();
                leakInfo.processName = app.getPackageName();
                if (gcPath != null && !TextUtils.isEmpty(gcPath.leakReason)) {

                    if (gcPath.leakReason.contains("Activity") || gcPath.leakReason.contains("Fragment")) {

                        List<HeapReport.GCPath.PathItem> pathItemList = gcPath.path;
                        if (pathItemList != null && pathItemList.size() > 0) {
                            HeapReport.GCPath.PathItem lastPathItem = pathItemList.get(pathItemList.size() - 1);

                            if (lastPathItem != null && !TextUtils.isEmpty(lastPathItem.reference)) {
                                leakInfo.leakComponent = lastPathItem.reference;

                                // leakPath is one flat string with '#' as separator, with the path
                                // and info blocks each wrapped in marker pairs, e.g.
                                // leakPath*****#declaredClass:A#   reference:b#
                                // referenceType:c#leakPath*****#info*****#...info*****#.
                                StringBuilder stringBuilder = new StringBuilder();
                                stringBuilder.append("leakPath*****");
                                stringBuilder.append('#');
                                for (HeapReport.GCPath.PathItem pathItem : pathItemList) {
                                    stringBuilder.append("declaredClass:")
                                            .append(pathItem.declaredClass)
                                            .append('#');
                                    stringBuilder.append("   reference:")
                                            .append(pathItem.reference)
                                            .append('#');
                                    stringBuilder.append("   referenceType:")
                                            .append(pathItem.referenceType)
                                            .append('#');
                                }
                                stringBuilder.append("leakPath*****");
                                stringBuilder.append('#');
                                stringBuilder.append("info*****");
                                stringBuilder.append('#');
                                // Without runningInfo the info block is still written, but it is
                                // empty and leakInfo.version stays null.
                                HeapReport.RunningInfo runningInfo = heapReport.runningInfo;
                                if (runningInfo != null) {
                                    appendVersion(leakInfo, runningInfo, stringBuilder);
                                    appendLeakInfo(runningInfo, stringBuilder, gcPath);
                                }
                                stringBuilder.append("info*****");
                                stringBuilder.append('#');
                                leakInfo.leakPath = stringBuilder.toString();
                                // Reported inside the loop, so a report with two qualifying
                                // Activity paths produces two memoryLeak events.
                                if(monitorReporter != null){
                                    monitorReporter.report(MODULE_NAME, "apm",LEAK_TYPE_NAME,leakInfo);
                                    Logger.log(TAG, "memory_leak " + leakInfo.serialize());
                                }
                            }
                        }
                    }
                }
            }

            // The raw JSON goes out once per report, after the per-path events, whether or not any
            // path qualified, as long as gcPaths was non-empty.
            if (monitorReporter != null && !TextUtils.isEmpty(json)) {
                LeakDetail leakDetail = new LeakDetail();
                leakDetail.detail = json;
                monitorReporter.report(MODULE_NAME, "apm", LEAK_DETAIL_TYPE_NAME, leakDetail);
            }
        }

        AppMethodBeat.o(23783);
    }

    /**
     * Sets version and the happenVersion entry only for a non-empty appVersion, trimmed to four
     * parts by getVersionFour.
     */
    private void appendVersion(LeakModel leakInfo, HeapReport.RunningInfo runningInfo, StringBuilder stringBuilder) {
        AppMethodBeat.i(23784);
        if (runningInfo != null) {
            String appVersion = runningInfo.appVersion;
            if (!TextUtils.isEmpty(appVersion)) {
                String version = getVersionFour(appVersion);
                if(!TextUtils.isEmpty(version)){
                    leakInfo.version = version;
                    stringBuilder.append("happenVersion:").append(version);
                }
            }
        }
        AppMethodBeat.o(23784);
    }

    /**
     * uploadTime is taken now, at upload, while happenTime is the report's own nowTime;
     * uploadLeakInfo has already checked that runningInfo and gcPath are non-null.
     */
    private void appendLeakInfo(HeapReport.RunningInfo runningInfo, StringBuilder stringBuilder, HeapReport.GCPath gcPath) {
        AppMethodBeat.i(23785);
        stringBuilder.append("happenTime:")
                .append(runningInfo.nowTime)
                .append("#");
        stringBuilder.append("uploadTime:")
                .append(System.currentTimeMillis())
                .append("#");
        stringBuilder.append("jvmMax:")
                .append(runningInfo.jvmMax)
                .append("#");
        stringBuilder.append("jvmUsed:")
                .append(runningInfo.jvmUsed)
                .append("#");
        stringBuilder.append("pss:")
                .append(runningInfo.pss)
                .append("#");
        stringBuilder.append("usageSeconds:")
                .append(runningInfo.usageSeconds)
                .append("#");
        stringBuilder.append("uid:")
                .append(sUid)
                .append("#");
        stringBuilder.append("deviceId:")
                .append(sDeviceId)
                .append("#");
        stringBuilder.append("instanceCount:")
                .append(gcPath.instanceCount)
                .append("#");
        stringBuilder.append("leakReason:")
                .append(gcPath.leakReason)
                .append("#");
        AppMethodBeat.o(23785);
    }

    public DebuggerCallback connectDebugger(DebuggerCallback debuggerCallback) {
        return null;
    }

    /**
     * Applies the same API 26 bound as init, but not its enable or main-process checks.
     */
    @Override
    public void release(Application application) {
        AppMethodBeat.i(23786);
        if (Build.VERSION.SDK_INT < 26) {
            AppMethodBeat.o(23786);
            return;
        }
        if (KOOM.getInstance() != null) {
            KOOM.getInstance().stop();
        }
        AppMethodBeat.o(23786);
    }

    /**
     * Lines are joined without their line breaks. On an IOException, the text read so far
     * (possibly empty) is returned, and an empty result is skipped by the uploader's isEmpty
     * check.
     */
    private String readFileContent(File file) {
        AppMethodBeat.i(23787);
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String s;

            while ((s = reader.readLine()) != null) {
                stringBuilder.append(s);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the reader is released even when reading fails partway.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            AppMethodBeat.o(23787);
        }
        return stringBuilder.toString();
    }

    @Override
    public void initForDebugger(Application app, MonitorReporter monitorReporter) {
    }

    @Override
    public void saveData(Map<String, Object> data) {
    }

    public String getVersionFour(String version){
        AppMethodBeat.i(23788);
        if(!TextUtils.isEmpty(version)){
            // The dot is escaped because split takes a regular expression, where a bare dot
            // matches any character.
            String[] split = version.split("\\.");
            if(split != null && split.length > 3){
                StringBuilder stringBuilder = null;
                for(int i = 0; i < 4; i ++){
                    if ( stringBuilder == null){
                        stringBuilder = new StringBuilder();
                    } else {
                        stringBuilder.append(".");
                    }
                    stringBuilder.append(split[i]);
                }
                if (stringBuilder != null){
                    version = stringBuilder.toString();
                }
            }
        }
        AppMethodBeat.o(23788);
        return version;
    }
}
