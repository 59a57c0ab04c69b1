/*
 * Creates and tears down the MemoryMonitor for the "memory" module, configured either from a
 * ModuleConfig in init or from the fixed debugger constants in initForDebugger. Each setup path
 * first stops, clears and unregisters any existing monitor and then builds a new one through
 * MemoryMonitorBuilder; release performs only the teardown. init reads an optional usageRate, a
 * size string and a JSON dump string from the config's exception map. init sets
 * DebuggerState.debuggerMode to false and initForDebugger sets it to true, while connectDebugger
 * is gated on DebuggerState.debuggerEnabled.
 */
package com.ximalaya.ting.android.mm;

import android.app.Application;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.apmbase.debugger.DebuggerCallback;
import com.ximalaya.ting.android.mm.MemoryMonitor.MemoryMonitorBuilder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 内存监控模块
 *
 */
public class ApmMemoryModule implements ApmModule {

    // 内存调试器参数
    // trim
    private static final float DEBUGGER_PARAM_TRIM_RATE = 0.5f;
    /**
     * Trim size passed to setSize in debugger mode, paired with the 0.5 usage rate above.
     */
    private static final int DEBUGGER_PARAM_TRIM_SIZE = 200;

    // dump
    private static final float DEBUGGER_PARAM_DUMP_RATE = 0.5f;
    /**
     * These three values and the dump rate above go to setDumpParams in this order: rate, leak
     * count threshold, threshold increment, object leak check number.
     */
    private static final int DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD = 1;
    private static final int DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD_INCREMENT = 3;
    private static final int DEBUGGER_PARAM_DUMP_LEAK_CHECK_NUM = 5;

    // interval
    private static final long DEBUGGER_PARAM_INTERVAL = TimeUnit.SECONDS.toMillis(10);

    // MemoryMonitor
    private MemoryMonitor mMemoryMonitor = null;

    @Override
    public void init(Application app, ModuleConfig config, boolean isDebug, MonitorReporter reporter) {
        AppMethodBeat.i(23831);
        // Tears down the old monitor before anything else, so calling init again, even with a
        // disabled config, leaves no old monitor running or registered.
        if (mMemoryMonitor != null) {
            mMemoryMonitor.stop();
            mMemoryMonitor.clear();
            mMemoryMonitor.unregister(app);
        }

        // When the module is disabled, the method returns after teardown and mMemoryMonitor still
        // references the stopped monitor.
        if (!config.isEnable()) {
            AppMethodBeat.o(23831);
            return;
        }

        // 复位调试器状态
        DebuggerState.debuggerMode = false;

        MemoryMonitorBuilder builder = new MemoryMonitorBuilder();

        builder.setDebug(isDebug);
        builder.setInterval(config.getSampleInterval());

        builder.setReporter(reporter);

        // Each value is applied only if it has the expected type: usageRate must be a Double (an
        // Integer 1 is ignored), while size and dump must be Strings.
        Map<String, Object> params = config.getException();
        if (params != null) {
            Object rateObj = params.get("usageRate");
            if (rateObj instanceof Double) {
                builder.setUsageRate((double) rateObj);
            }

            Object sizeObj = params.get("size");
            if (sizeObj instanceof String) {
                // A size of "200" becomes 200; an unparsable value such as "abc" becomes 0 through
                // getIntParams.
                builder.setSize(getIntParams(((String) sizeObj)));
            }

            Object dumpObj = params.get("dump");
            if (dumpObj instanceof String) {
                initDump((String) dumpObj, builder);
            }
        }

        mMemoryMonitor = builder.build(app, true);

        AppMethodBeat.o(23831);
    }

    /**
     * Parses a decimal int and falls back to 0 on NumberFormatException, after printing the stack
     * trace.
     */
    private int getIntParams(String source) {
        AppMethodBeat.i(23832);
        int result;

        try {
            result = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            AppMethodBeat.o(23832);
            return 0;
        }

        AppMethodBeat.o(23832);
        return result;
    }

    @Override
    public void initForDebugger(Application app, MonitorReporter reporter) {
        AppMethodBeat.i(23833);
        // 销毁原来的内存监控
        if (mMemoryMonitor != null) {
            mMemoryMonitor.stop();
            mMemoryMonitor.clear();
            mMemoryMonitor.unregister(app);
        }

        // 设置调试器状态
        DebuggerState.debuggerMode = true;

        // trim
        MemoryMonitorBuilder builder = new MemoryMonitorBuilder();
        // 10 seconds, converted to 10000 ms.
        builder.setInterval(DEBUGGER_PARAM_INTERVAL);

        builder.setSize(DEBUGGER_PARAM_TRIM_SIZE);
        builder.setUsageRate(DEBUGGER_PARAM_TRIM_RATE);

        // dump
        builder.setDumpEnable(true);
        builder.setDumpParams(DEBUGGER_PARAM_DUMP_RATE,
                DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD,
                DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD_INCREMENT,
                DEBUGGER_PARAM_DUMP_LEAK_CHECK_NUM);

        builder.setReporter(reporter);
        // The same build call as in init, but with the debugger constants in place of config
        // values and with dump always enabled.
        mMemoryMonitor = builder.build(app, true);

        AppMethodBeat.o(23833);
    }

    @Override
    public void release(Application app) {
        AppMethodBeat.i(23834);
        if (mMemoryMonitor != null) {
            mMemoryMonitor.stop();
            mMemoryMonitor.clear();
            mMemoryMonitor.unregister(app);
        }
        AppMethodBeat.o(23834);
    }

    @Override
    public String getModuleName() {
        return "memory";
    }

    @Override
    public void saveData(Map<String, Object> mapInfo) {

    }

    /**
     * 连接内存调试器。
     *
     * @return 调试器可用时返回调试器回调接口，
     * 否则返回null。
     */
    public DebuggerCallback connectDebugger(final DebuggerCallback callback) {
        AppMethodBeat.i(23835);
        if (!DebuggerState.debuggerEnabled) {
            AppMethodBeat.o(23835);
            return null;
        }

        // The caller's callback is returned wrapped in a DebuggerWrapper rather than as is.
        DebuggerCallback debuggerWrapper = new DebuggerWrapper(callback);
        AppMethodBeat.o(23835);
        return debuggerWrapper;
    }

    /**
     * Expects JSON such as
     * {"isEnable":true,"rate":0.5,"leakCountThreshold":1,"thresholdIncrement":3}; the builder is
     * changed only when isEnable is true and all required keys parse.
     */
    private void initDump(String dumpConfig, MemoryMonitorBuilder builder) {
        AppMethodBeat.i(23836);
        if (TextUtils.isEmpty(dumpConfig)) {
            AppMethodBeat.o(23836);
            return;
        }

        try {
            JSONObject jsonConfig = new JSONObject(dumpConfig);
            // A missing or non-boolean isEnable throws JSONException, which the outer catch
            // swallows, so dump stays disabled.
            boolean isEnable = jsonConfig.getBoolean("isEnable");
            if (isEnable) {
                double rate = jsonConfig.getDouble("rate");
                int leakCountThreshold = jsonConfig.getInt("leakCountThreshold");
                int thresholdIncrement = jsonConfig.getInt("thresholdIncrement");
                // Default used when the optional key is absent; it matches
                // DEBUGGER_PARAM_DUMP_LEAK_CHECK_NUM.
                int thresholdObjectLeakCheckNum = 5;
                try {
                    thresholdObjectLeakCheckNum = jsonConfig.getInt("thresholdObjectLeakCheckNum");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                builder.setDumpEnable(true);
                builder.setDumpParams(rate, leakCountThreshold, thresholdIncrement, thresholdObjectLeakCheckNum);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(23836);
    }

}
