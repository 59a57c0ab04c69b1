/*
 * Connects FPS monitoring to the APM module lifecycle. init proceeds only in the main process and
 * only with a non-null config and reporter. It then sets the debug flag and, on the main thread,
 * starts the UI monitor core and the FpsTracker singleton before handing the tracker its config.
 * initForDebugger builds a fixed config and goes through init, so the same guards apply. release
 * stops and releases the tracker and then the UI monitor core. Each exit path closes
 * AppMethodBeat.o with the id its entry passed to AppMethodBeat.i.
 */
package com.ximalaya.ting.android.apm.trace;

import android.app.Application;
import android.os.Looper;

import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.apmbase.util.ProcessUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmuimonitorbase.util.MainHandler;

import java.util.HashMap;
import java.util.Map;

public class ApmFPSModule implements ApmModule
{
    /**
     * Static and mutable, so each init call that passes both guards overwrites it for every user
     * of this class.
     */
    public static boolean DEBUG = false;

    public static final String APM_MODULE_NAME = "apm";
    public static final String FPS_MODULE_NAME = "fps";

    @Override
    public void init(final Application application, final ModuleConfig config, boolean debug, final  MonitorReporter reporter)
    {
        AppMethodBeat.i(24163);
        // Other processes return here, before DEBUG or TraceSetup are touched.
        if (!ProcessUtils.isMainProcess(application))
        {
            AppMethodBeat.o(24163);
            return;
        }

        if (config == null || reporter == null)
        {
            AppMethodBeat.o(24163);
            return;
        }

        // Set before the runnable is built or posted, so TraceSetup already has the flag when the
        // tracker starts.
        DEBUG = debug;
        TraceSetup.setDebug(DEBUG);

        //使用xmuimonitor需要初始化
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                AppMethodBeat.i(24168);
                com.ximalaya.ting.android.xmuimonitorbase.core.UiMonitorCore.getInstance().init();
                com.ximalaya.ting.android.xmuimonitorbase.core.UiMonitorCore.getInstance().start();
                // The tracker is started with the reporter and application first, and only then
                // given the config.
                FpsTracker.getInstance().start(reporter, application);
                FpsTracker.getInstance().setConfig(config);
                AppMethodBeat.o(24168);
            }
        };

        // On the main thread the work runs synchronously and is done when init returns. From any
        // other thread it is only queued, so init returns before monitoring starts.
        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            r.run();
        } else
        {
            MainHandler.getInstance().post(r);
        }
        AppMethodBeat.o(24163);
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter reporter)
    {
        AppMethodBeat.i(24164);
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        config.setSampleInterval(20000L);
        Map<String, Object> map = new HashMap<>();
        map.put("skippedCount", 30);
        config.setException(map);
        // Passes debug as true, turning on DEBUG and TraceSetup's debug flag.
        init(application, config, true, reporter);
        AppMethodBeat.o(24164);
    }

    @Override
    public void release(Application application)
    {
        AppMethodBeat.i(24165);
        Runnable r = new Runnable()
        {
            @Override
            public void run()
            {
                AppMethodBeat.i(24157);
                // The tracker is stopped and released before the UI monitor core it was started on
                // is released.
                FpsTracker.getInstance().stop();
                FpsTracker.getInstance().release();
                com.ximalaya.ting.android.xmuimonitorbase.core.UiMonitorCore.getInstance().release();
                AppMethodBeat.o(24157);
            }
        };

        if (Thread.currentThread() == Looper.getMainLooper().getThread())
        {
            r.run();
        } else
        {
            MainHandler.getInstance().post(r);
        }
        AppMethodBeat.o(24165);
    }

    @Override
    public String getModuleName()
    {
        return FPS_MODULE_NAME;
    }

    public DebuggerCallback connectDebugger(DebuggerCallback callback)
    {
        return null;
    }

    @Override
    public void saveData(Map<String, Object> map)
    {

    }

}
