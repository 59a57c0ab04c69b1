/*
 * Reports IM network samples on a background HandlerThread that starts lazily. Each report posts a
 * task. The task first sends any sample cached under "imNetwork", then the given map; both are
 * converted through PCPerfModel.InnerModel and passed to the ReportCallback. Every task cancels
 * the pending shutdown and schedules a new one 60 seconds later on the main looper, so the thread
 * stops after a minute without reports and the next report starts it again. ensureThread and
 * release both run under this object's lock.
 */
package com.ximalaya.ting.android.xmnetmonitor.im;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.ReportCallback;
import com.ximalaya.ting.android.apmbase.service.CacheStore;
import com.ximalaya.ting.android.apmbase.service.ObservableCache;
import com.ximalaya.ting.android.apmbase.service.ServiceRegistry;

import java.util.Map;

class PCMonitor {

    /**
     * Volatile plus double-checked locking creates a single instance even when several threads
     * call getInstance at once.
     */
    private static volatile PCMonitor instance;

    public static PCMonitor getInstance() {
        if (instance == null) {
            synchronized (PCMonitor.class) {
                if (instance == null) {
                    instance = new PCMonitor();
                }
            }
        }
        return instance;
    }

    private CacheStore cache;
    private ReportCallback reporter;
    private boolean enabled;
    private boolean debug;

    private PCMonitor() {
    }

     /**
      * Null arguments leave the previous cache or reporter in place.
      */
     void init(Context context, ReportCallback reporter) {
        if (context != null) {
            cache = ServiceRegistry.getInstance().create(ObservableCache.class, "apm_data_cache", context);
        }
        if (reporter != null) {
            this.reporter = reporter;
        }
        if (debug) Log.d(ImModule.MODULE_NAME, "PCMonitor is init success");
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean isDisabled() {
        // Reporting needs all three: the enabled flag, a cache and a reporter.
        return !enabled || cache == null || reporter == null;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * 必须释放 thread & handler
     */
    synchronized void release() {
        // quitSafely exists only from API 18; on older versions the thread is not quit, and the
        // fields are simply cleared.
        if (reportThread != null && Build.VERSION.SDK_INT >= 18) {
            reportThread.quitSafely();
        }
        reportThread = null;
        reportHandler = null;
        if (debug) Log.d(ImModule.MODULE_NAME, "PCMonitor is release");
    }

    private HandlerThread reportThread;
    private Handler reportHandler;

    private void ensureThread() {
        if (reportThread == null) {
            reportThread = new HandlerThread("apm_im_net");
            reportThread.start();
            if (debug) Log.d(ImModule.MODULE_NAME, "report thread start");
        }
        if (reportHandler == null) {
            // getLooper waits until the started thread has prepared its looper.
            reportHandler = new Handler(reportThread.getLooper());
        }
    }

    /**
     * The token marks the shutdown messages, so removeMessages cancels only those messages.
     */
    private static final Object REPORT_TOKEN = new Object();
    private Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1 && msg.obj == REPORT_TOKEN) {
                if (debug) Log.d(ImModule.MODULE_NAME, "report thread is release from main");
                // This runs on the main thread while reports may be calling ensureThread on
                // another thread; both hold the monitor lock.
                release();
            }
            // Returning false lets the Handler run its own handleMessage as well.
            return false;
        }
    });

    void report(final Map<String, Object> data) {
        if (debug)
            Log.d(ImModule.MODULE_NAME, "report data: " + new Gson().toJson(data) + " , current status: " + " enable: " + enabled + " isDisable: " + isDisabled());
        // While disabled, data is dropped rather than cached.
        if (isDisabled()) {
            return;
        }
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                // Cancels the scheduled shutdown; a new one is scheduled at the end of this task.
                mainHandler.removeMessages(1, REPORT_TOKEN);

                PCPerfModel perfModel = new PCPerfModel();
                // The cached entry is removed only after a successful report; if conversion or
                // reporting throws, the entry stays and is tried again on the next report.
                String json = cache.read(ImModule.MODULE_NAME);
                PCPerfModel.InnerModel innerModel = null;
                if (json != null && !json.isEmpty()) {
                    try {
                        Gson gson = new Gson();
                        innerModel = gson.fromJson(json, PCPerfModel.InnerModel.class);
                        if (innerModel != null) {
                            innerModel.to(perfModel);
                            reporter.report("imNetwork", "apm", innerModel.subType, perfModel);
                            cache.remove(ImModule.MODULE_NAME);
                            if (debug) Log.d(ImModule.MODULE_NAME, "log data from cache: " + perfModel.serialize());
                        }
                    } catch (Exception ex) {
                        if (debug) {
                            Log.d(ImModule.MODULE_NAME, "apm im get cache has error: " + ex.getMessage());
                            ex.printStackTrace();
                        }
                        perfModel.clear();
                    }
                }

                if (data != null && !data.isEmpty()) {
                    try {
                        perfModel.clear();
                        // The cached InnerModel is reused but cleared, so cached values do not
                        // fill fields that the map omits.
                        if (innerModel == null) {
                            innerModel = new PCPerfModel.InnerModel();
                        } else {
                            innerModel.clear();
                        }

                        // of fills the fields, with dataTime defaulting to now. to throws
                        // IllegalStateException for an unknown _subType, which the catch below
                        // absorbs.
                        innerModel.of(data).to(perfModel);
                        reporter.report("imNetwork", "apm", innerModel.subType, perfModel);
                        if (debug) Log.d(ImModule.MODULE_NAME, "log data from map: " + perfModel.serialize());
                    } catch (Exception exception) {
                        if (debug) {
                            Log.d(ImModule.MODULE_NAME, "apm im report has error: " + exception.getMessage());
                            exception.printStackTrace();
                        }
                        perfModel.clear();
                    }
                    // Both branches schedule the same shutdown, so even an empty report pushes it
                    // 60 seconds further out.
                    Message message = mainHandler.obtainMessage(1, REPORT_TOKEN);
                    mainHandler.sendMessageDelayed(message, 60 * 1000);
                } else {
                    Message message = mainHandler.obtainMessage(1, REPORT_TOKEN);
                    mainHandler.sendMessageDelayed(message, 60 * 1000);
                }

            }
        };
        // Holding the lock stops release on the main thread from clearing the handler between
        // ensureThread and post.
        synchronized (this) {
            ensureThread();
            reportHandler.post(task);
        }
    }
}
