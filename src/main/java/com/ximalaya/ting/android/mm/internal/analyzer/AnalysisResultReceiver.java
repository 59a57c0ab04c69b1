/*
 * Receives memory-analysis result broadcasts that carry a list of leak paths. It drops empty paths
 * and paths containing any of a fixed set of framework references, then reports the rest as a
 * LeakPathInfo under "memory"/"apm"/"leak_path". Afterwards it deletes the hprof file and its
 * "-key" companion on a background thread. The receiver must be registered with register before
 * unregister is called.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.mm.internal.ProcessUtil;
import com.ximalaya.ting.android.mm.leak.LeakPath;
import com.ximalaya.ting.android.mm.leak.LeakPathInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.ArrayList;

public class AnalysisResultReceiver extends BroadcastReceiver {

    /**
     * May be null; in that case filtering still runs and the file is still deleted, but nothing is
     * reported.
     */
    private MonitorReporter reporter;

    public AnalysisResultReceiver(MonitorReporter reporter) {
        this.reporter = reporter;
    }

    public void register(Application app) {
        AppMethodBeat.i(23988);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ximalaya.ting.android.mm.analysis.result.ACTION");

        // The permission argument limits delivery to senders that hold it; the null handler runs
        // onReceive on the main thread.
        app.registerReceiver(this, intentFilter,
                "com.ximalaya.ting.android.mm.internal.analyzer.receiver.permission_send", null);

        AppMethodBeat.o(23988);
    }

    public void unregister(Application app) {
        AppMethodBeat.i(23989);
        // Context.unregisterReceiver throws IllegalArgumentException if this receiver is not
        // currently registered.
        app.unregisterReceiver(this);
        AppMethodBeat.o(23989);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(23990);
        if (intent == null) {
            AppMethodBeat.o(23990);
            return;
        }

        if ("com.ximalaya.ting.android.mm.analysis.result.ACTION".equals(intent.getAction())) {
            ArrayList<LeakPath> paths = intent.getParcelableArrayListExtra("path_list");
            if (paths == null) {
                AppMethodBeat.o(23990);
                return;
            }

            // 进行一次过滤
            ArrayList<LeakPath> filteredList = new ArrayList<>();
            // Matching is by substring, so a path that contains any listed reference anywhere, for
            // example through java.lang.Thread.contextClassLoader, is dropped.
            for (LeakPath path : paths) {
                if (path != null && !TextUtils.isEmpty(path.path)
                        && !path.path.contains("android.view.inputmethod.InputMethodManager")
                        && !path.path.contains("java.lang.Thread.<Java Local>")
                        && !path.path.contains("android.os.HandlerThread.<Java Local>")
                        && !path.path.contains("android.view.WindowManagerGlobal.sDefaultWindowManager")
                        && !path.path.contains("android.os.HandlerThread.contextClassLoader")
                        && !path.path.contains("com.ximalaya.ting.android.xmloader.XMApplication.mLoadedApk")
                        && !path.path.contains("java.lang.Thread.contextClassLoader")) {
                    filteredList.add(path);
                }
            }

            // The method returns here when every path was filtered out, so no report is sent and
            // the hprof file is not deleted either.
            if (filteredList.size() == 0) {
                AppMethodBeat.o(23990);
                return;
            }

            LeakPathInfo leakPathInfo = new LeakPathInfo();
            leakPathInfo.processName = ProcessUtil.getProcessName();
            leakPathInfo.pathList = filteredList;
            // Both times default to 0 when the sender omits them.
            leakPathInfo.analysisStartTime = intent.getLongExtra("start_time", 0L);
            leakPathInfo.analysisEndTime = intent.getLongExtra("end_time", 0L);

            if(reporter != null){
                reporter.report("memory", "apm", "leak_path", leakPathInfo);
            }

            // 删除hprof文件
            String hprofFilePath = intent.getStringExtra(
                    "hprof_file_path");
            // Deletion runs on AsyncTask's serial executor, off the main thread that onReceive
            // runs on.
            AsyncTask.execute(new DeleteFileTask(hprofFilePath));
        }

        AppMethodBeat.o(23990);
    }

    /**
     * Deletes one hprof file and then its companion key file, named by appending "-key" to the
     * path (for example a.hprof and a.hprof-key).
     */
    private final class DeleteFileTask implements Runnable {
        private String path;

        DeleteFileTask(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            AppMethodBeat.i(23728);
            try {
                // A null or empty path deletes nothing; the finally block still runs.
                if (TextUtils.isEmpty(path)) {
                    return;
                }

                File file = new File(path);
                File key = new File(path + "-key");
                if (file.exists()) {
                    // 先删除hprof文件，删除成功后才删除key文件
                    if (file.delete() && key.exists()) {
                        key.delete();
                    }
                }
            }finally {
                AppMethodBeat.o(23728);
            }
        }
    }
}
