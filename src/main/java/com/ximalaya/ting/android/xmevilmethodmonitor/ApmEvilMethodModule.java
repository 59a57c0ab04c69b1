/*
 * Reports slow main-thread methods: on the main thread it installs a listener on AppMethodBeat and
 * starts tracing, and release stops that tracing, also on the main thread. Each slow-method
 * callback is handed to the work handler. There it is checked, packed into an EvilMethodModel with
 * an MD5 signature of the stack text, logged, and passed to the reporter under type "apm" and
 * subtype "evilmethod". The debugger hooks do nothing.
 */
package com.ximalaya.ting.android.xmevilmethodmonitor;

import android.app.Application;
import android.os.Looper;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.ApmModule;
import com.ximalaya.ting.android.apmbase.util.ProcessUtils;
import com.ximalaya.ting.android.apmbase.MonitorReporter;
import com.ximalaya.ting.android.xmuimonitorbase.util.HandlerUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.apmbase.debug.DebuggerCallback;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;

public class ApmEvilMethodModule implements ApmModule {
    private static final String TAG = "ApmEvilMethodModule";
    private static final String CHAR_0 = "0";
    public static final String TYPE = "apm";
    public static final String SUB_TYPE = "evilmethod";

    @Override
    public void init(final Application application, ModuleConfig config, boolean isDebug, final MonitorReporter reporter) {
        // A null application, a null config or a disabled config returns before the listener is
        // installed or tracing is started.
        if (application == null || config == null || !config.isEnable()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The listener is a static field, so a second init replaces the previous listener,
                // and the reporter captured by the newest init receives all later events.
                AppMethodBeat.evilMethodListener = new AppMethodBeat.EvilMethodListener() {
                    @Override
                    public void onEvilMethod(final String stack, final int stackKey, final long duration, final long extral) {
                        // Posting to the work handler keeps the process-name lookup, hashing and
                        // reporting off the thread that raised the callback.
                        HandlerUtils.getWorkHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                EvilMethodModel evilMethodModel = new EvilMethodModel();
                                // The process name is looked up before the validity check, so it
                                // is computed even for events that are then dropped.
                                evilMethodModel.processName = ProcessUtils.getProcessName(application);
                                try {
                                    // Events with an empty stack, a zero stackKey or a zero
                                    // duration are discarded without any log or report.
                                    if (TextUtils.isEmpty(stack) || stackKey == 0 || duration == 0) {
                                        return;
                                    }
                                    evilMethodModel.stackKey = stackKey;
                                    evilMethodModel.stack = stack;
                                    evilMethodModel.duration = duration;
                                    // The extra value is stored as its decimal text, so 12 becomes
                                    // "12".
                                    evilMethodModel.extral = extral + "";
                                    // Identical stack text always yields the same 32-character
                                    // signature, so repeats of one stack share a key.
                                    evilMethodModel.signature = md5(stack);

                                    Logger.log(TAG, evilMethodModel.toString());

                                    // getModuleName returns SUB_TYPE, so the module name and the
                                    // subtype are both "evilmethod".
                                    reporter.report(getModuleName(), TYPE, SUB_TYPE, evilMethodModel);

                                } catch (Exception e) {
                                    // An exception while building or reporting the model is
                                    // printed, and that event is lost.
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                };

                // The listener is assigned in this same main-thread run, before start() is called.
                AppMethodBeat.getInstance().start();
            }
        };
        // run on the main thread, posting there if called from elsewhere
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            HandlerUtils.getMainHandler().post(runnable);
        }
    }

    @Override
    public void initForDebugger(Application application, MonitorReporter reporter) {
    }

    @Override
    public void release(Application application) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Stopping uses the same main-thread dispatch as init. The static listener is left
                // in place.
                AppMethodBeat.getInstance().stop();
            }
        };
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            HandlerUtils.getMainHandler().post(runnable);
        }
    }

    @Override
    public String getModuleName() {
        return SUB_TYPE;
    }

    /**
     * No debugger connection is offered, so callers always get null.
     */
    public DebuggerCallback connectDebugger(DebuggerCallback callback) {
        return null;
    }

    @Override
    public void saveData(Map<String, Object> debuggerData) {

    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes, padded to 32
     * characters. A null input returns null, and if MessageDigest.getInstance throws, the input
     * comes back unchanged.
     */
    private static String md5(String string) {
        if (string != null) {
            byte[] hash;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(string.getBytes());
                hash = digest.digest();
                // Signum 1 makes BigInteger read the 16 hash bytes as a positive number, but
                // toString(16) drops leading zero digits.
                string = (new BigInteger(1, hash)).toString(16);
                // left-pad the hex string to 32 characters
                StringBuilder builder = new StringBuilder();
                // For example, a hash whose hex form starts with "00" prints as 30 characters, so
                // two zeros are prepended to restore 32.
                for (int i = 32 - string.length(); i > 0; --i) {
                    builder.append("0");
                }
                builder.append(string);
                string = builder.toString();
            } catch (Exception e) {
                Logger.logError("md5加密出错" + e.getMessage());
            }
        }
        return string;
    }
}
